package com.talrifen.project.entity.xml;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The Modules element of the type definition; an empty element gives an empty list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Modules {
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "Module")
	List<Module> module = new ArrayList<>();

	public List<Module> getModule() {
		return module;
	}
}
