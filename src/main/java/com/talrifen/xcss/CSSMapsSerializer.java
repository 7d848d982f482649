package com.talrifen.xcss;

import java.util.List;
import java.util.Map;

/**
 * Writes the map tree that makeMap builds as the entries of a JavaScript object literal, for the
 * #{CSS_MAPS} marker of the map.js template: keys are quoted, nested maps become objects, lists
 * become arrays, and string values are written as they stand, because makeMap already stores them
 * as script expressions (for example color("red") or "\"none\""). A string that is a getter
 * ("get font() { ... }", a screen-dependent value) is a member on its own and takes no key.
 */
public class CSSMapsSerializer {

	/**
	 * Entries are separated by a comma, CRLF and depth tabs, like the template's other entry
	 * lists; the first entry takes no indent, since the template's marker line holds it.
	 */
	public static void serialize(Map<String, Object> map, int depth, StringBuffer buffer) {
		boolean first = true;
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (!first) {
				buffer.append(",").append(CSSCommon.NL).append(tabs(depth));
			}
			first = false;
			if (!(entry.getValue() instanceof String && ((String) entry.getValue()).startsWith("get "))) {
				buffer.append("\"").append(entry.getKey()).append("\" : ");
			}
			writeValue(entry.getValue(), depth, buffer);
		}
	}

	@SuppressWarnings("unchecked")
	private static void writeValue(Object value, int depth, StringBuffer buffer) {
		if (value instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) value;
			if (map.isEmpty()) {
				buffer.append("{}");
				return;
			}
			buffer.append("{").append(CSSCommon.NL).append(tabs(depth + 1));
			serialize(map, depth + 1, buffer);
			buffer.append(CSSCommon.NL).append(tabs(depth)).append("}");
		} else if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			if (list.isEmpty()) {
				buffer.append("[]");
				return;
			}
			buffer.append("[").append(CSSCommon.NL);
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					buffer.append(",").append(CSSCommon.NL);
				}
				buffer.append(tabs(depth + 1));
				writeValue(list.get(i), depth + 1, buffer);
			}
			buffer.append(CSSCommon.NL).append(tabs(depth)).append("]");
		} else {
			buffer.append(value);
		}
	}

	private static String tabs(int depth) {
		return "\t".repeat(depth);
	}
}
