/*
 * Jackson XML binding for the GeneratorInfo root element: a version attribute plus four child
 * sections, each bound to its own class, with unknown content skipped.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * Root element of a CSS rule file (CSS_Rule.info, CSS_Rule_RTL.info) that
 * GeneratorInfoManager.load() parses. A missing version reads as 1.2 in
 * CSSManager.getGeneratorInfoVersion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName="GeneratorInfo")

public class GeneratorInfo {

    /**
     * Left null when the attribute is absent; getVersion returns it unchanged.
     */
    @JacksonXmlProperty(isAttribute=true)
    public String version;

    @JacksonXmlProperty(localName = "CSSFileInfo")
    public CSSFileInfo cssFileInfo;

    @JacksonXmlProperty(localName = "CSSPropertyInfo")
    public CSSPropertyInfo cssPropertyInfo;

    @JacksonXmlProperty(localName = "CSSSelectorInfo")
    public CSSSelectorInfo cssSelectorInfo;

    @JacksonXmlProperty(localName = "NodeSelectorInfo")
    public NodeSelectorInfo nodeSelectorInfo;

	/**
	 * Only version and cssFileInfo have getters; the other three sections are read through their
	 * public fields.
	 */
	public String getVersion() {
		return version;
	}

	public CSSFileInfo getCssFileInfo() {
		return cssFileInfo;
	}

}
