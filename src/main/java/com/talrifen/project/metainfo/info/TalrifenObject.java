package com.talrifen.project.metainfo.info;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * The Object element of a meta info file: the class description and the controls it is made of.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TalrifenObject {
	@JacksonXmlProperty(localName = "ObjectInfo")
	public ObjectInfo objectInfo;

	@JacksonXmlProperty(localName = "ControlInfo")
	public ControlInfo controlInfo;

	public ObjectInfo getObjectInfo() {
		return objectInfo;
	}

	public ControlInfo getControlInfo() {
		return controlInfo;
	}
}
