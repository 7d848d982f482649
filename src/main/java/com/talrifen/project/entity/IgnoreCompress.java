package com.talrifen.project.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One file left uncompressed, by its path relative to the deploy sources.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IgnoreCompress {
	@JacksonXmlProperty(isAttribute = true, localName = "path")
	String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
