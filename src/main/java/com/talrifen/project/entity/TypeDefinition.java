package com.talrifen.project.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.talrifen.project.entity.xml.Modules;

/**
 * Root element of the type definition. Only the module list is bound; the generator reads the
 * rest itself.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeDefinition {
	@JacksonXmlProperty(localName = "Modules")
	Modules modules = new Modules();

	public Modules getModules() {
		return modules;
	}

	public void setModules(Modules modules) {
		this.modules = modules;
	}
}
