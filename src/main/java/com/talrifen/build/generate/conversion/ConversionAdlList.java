/*
 * Holds ConversionAdl entries and finds the first one whose original path matches a given path,
 * ignoring case and skipping null entries.
 */
package com.talrifen.build.generate.conversion;

import java.util.ArrayList;

public class ConversionAdlList extends ArrayList<ConversionAdl> {
	private static final long serialVersionUID = 6505074802170327070L;

	public ConversionAdl findAdl(String path) {
		ConversionAdl conv = null;

		for (int i = 0, count = size(); i < count; i++) {
			conv = get(i);
			if (conv != null) {
				if (path.equalsIgnoreCase(conv.getOriginalPath())) return conv;
			}
		}

		// No match, or an empty list, yields null.
		return null;
	}
}
