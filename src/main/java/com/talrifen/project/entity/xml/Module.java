package com.talrifen.project.entity.xml;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One Modules/Module of the type definition. The url is a module json name, with an "extlib::" or
 * "plugin::" prefix for modules outside the library.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Module {
	@JacksonXmlProperty(isAttribute = true, localName = "url")
	String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
