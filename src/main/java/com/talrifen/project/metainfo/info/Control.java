package com.talrifen.project.metainfo.info;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One sub control: its name inside the owner (the CSS class of the control) and its class name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Control {
	@JacksonXmlProperty(isAttribute = true)
	public String name;
	@JacksonXmlProperty(isAttribute = true)
	public String classname;
	@JacksonXmlProperty(isAttribute = true)
	public String group;
	@JacksonXmlProperty(isAttribute = true)
	public String subgroup;
}
