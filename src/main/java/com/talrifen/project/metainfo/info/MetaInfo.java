package com.talrifen.project.metainfo.info;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * Root element of one meta info file that a module json lists in objInfo. It holds one Object
 * element, the description of one class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "MetaInfo")
public class MetaInfo {
	@JacksonXmlProperty(isAttribute = true)
	public String version;

	@JacksonXmlProperty(localName = "Object")
	public TalrifenObject talrifenObject;

	public TalrifenObject getObject() {
		return talrifenObject;
	}
}
