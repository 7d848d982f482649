/*
 * Jackson maps an element holding CSSFile children into this class, gathering them into one list
 * and ignoring other content.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CSSFileInfo {

    /**
     * One CSSFile per output browser, repeated with no wrapper element.
     */
    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "CSSFile")
    public List<CSSFile> cssFile;

	/**
	 * Gives the field itself, not a copy; null when no CSSFile element was read.
	 */
	public List<CSSFile> getCssFile() {
		return cssFile;
	}

}
