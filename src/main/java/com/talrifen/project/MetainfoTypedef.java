package com.talrifen.project;

/**
 * Types shared by the meta info readers.
 */
public class MetainfoTypedef {
	/**
	 * How a property value is written: normal, user (not in the meta info), event handler, url,
	 * inner dataset id, or not used.
	 */
	public enum PROPERTY_TYPE {
		property_normal,
		property_user,
		property_event,
		property_url,
		property_innerdataset,
		property_notused
	}
}
