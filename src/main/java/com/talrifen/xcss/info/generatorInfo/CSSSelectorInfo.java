/*
 * Jackson XML binding for the CSSSelectorInfo element: its repeated CSSSelector children are read
 * into one list, and any other attribute or child is skipped.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CSSSelectorInfo {

    /**
     * With wrapping off, the CSSSelector elements sit directly under this element rather than
     * inside an extra list element.
     */
    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "CSSSelector")
    public List<CSSSelector> cssSelector;

}
