package com.talrifen.project.metainfo.info;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * The ControlInfo element: the sub controls of an object, each a Control element.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ControlInfo {
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "Control")
	public List<Control> control;
}
