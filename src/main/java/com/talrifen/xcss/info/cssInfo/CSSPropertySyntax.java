/*
 * Holds one named property syntax, read from the name attribute, and the list of Syntax child
 * elements that belong to it.
 */
package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CSSPropertySyntax {

    @JacksonXmlProperty(isAttribute=true)
    public String name;

    /**
     * Without wrapping, Syntax elements sit directly inside this element, with no enclosing list
     * element; when none are present the list stays null.
     */
    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "Syntax")        
    public List<Syntax> syntax;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Syntax> getSyntax() {
		return syntax;
	}

	public void setSyntax(List<Syntax> syntax) {
		this.syntax = syntax;
	}

}
