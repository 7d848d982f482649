package com.talrifen.project.entity.xml;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * An xprj element that names another project file by its url attribute.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Definition {
	@JacksonXmlProperty(isAttribute = true, localName = "url")
	String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
