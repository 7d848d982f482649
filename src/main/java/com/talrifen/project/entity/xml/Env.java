/*
 * Binds the environment XML file with Jackson, so its Environment child can be handed on as an
 * Environment object.
 */
package com.talrifen.project.entity.xml;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.talrifen.project.entity.Environment;

/**
 * Root element of the environment file, holding one Environment element.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Env {
	/**
	 * Null when the file has no Environment element.
	 */
	@JacksonXmlProperty(localName = "Environment")
	Environment environment;

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}
}
