package com.talrifen.project.metainfo.info;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * The ContentsInfo element of an object: the editor, type and format ("json" or xml) of the
 * object's contents. Missing attributes read as "".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentsInfo {
	@JacksonXmlProperty(isAttribute = true)
	String contentseditor = "";
	@JacksonXmlProperty(isAttribute = true)
	String contentstype = "";
	@JacksonXmlProperty(isAttribute = true)
	String contentsformat = "";

	public String getContentseditor() {
		return contentseditor;
	}

	public String getContentstype() {
		return contentstype;
	}

	public String getContentsformat() {
		return contentsformat;
	}
}
