package com.talrifen.project.metainfo.info;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One property or event handler of an object. edittype "url" and "InnerDatasetID" mark values the
 * generator converts; refreshinfo names, comma separated, the properties written again after this
 * one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Property {
	@JacksonXmlProperty(isAttribute = true, localName = "name")
	String key = "";
	@JacksonXmlProperty(isAttribute = true)
	String edittype = "";
	@JacksonXmlProperty(isAttribute = true)
	boolean readonly;
	@JacksonXmlProperty(isAttribute = true)
	boolean initonly;
	@JacksonXmlProperty(isAttribute = true)
	boolean unused;
	@JacksonXmlProperty(isAttribute = true)
	String refreshinfo = "";

	public String getKey() {
		return key;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public boolean isInitonly() {
		return initonly;
	}

	boolean isUnused() {
		return unused;
	}

	String getEdittype() {
		return edittype;
	}

	String getRefreshinfo() {
		return refreshinfo;
	}
}
