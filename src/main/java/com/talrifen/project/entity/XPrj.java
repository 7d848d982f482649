package com.talrifen.project.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.talrifen.project.entity.xml.Definition;

/**
 * Root element of the project file (.xprj): the urls of the environment, type definition and
 * appvariables files.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class XPrj {
	@JacksonXmlProperty(localName = "EnvironmentDefinition")
	Definition environmentDefinition;
	@JacksonXmlProperty(localName = "TypeDefinition")
	Definition typeDefinitionDefinition;
	@JacksonXmlProperty(localName = "AppVariables")
	Definition appVariablesDefiniton;

	public Definition getEnvironmentDefinition() {
		return environmentDefinition;
	}

	public Definition getTypeDefinitionDefinition() {
		return typeDefinitionDefinition;
	}

	public Definition getAppVariablesDefiniton() {
		return appVariablesDefiniton;
	}
}
