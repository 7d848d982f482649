/*
 * Protocol section holding adaptor entries.
 */
package com.talrifen.build.deploy.bootstrap.json;

import java.util.ArrayList;
import java.util.List;

public class Protocol {
	List<Adaptor> adaptors;

	/**
	 * Creates the list on first read, so callers can add to it and never get null.
	 */
	public List<Adaptor> getAdaptors() {
		if (adaptors == null) {
			adaptors = new ArrayList<Adaptor>();
		}
		
		return adaptors;
	}

	public void setAdaptors(List<Adaptor> adaptors) {
		this.adaptors = adaptors;
	}
}
