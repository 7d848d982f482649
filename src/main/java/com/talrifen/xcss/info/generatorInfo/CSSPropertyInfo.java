/*
 * Jackson gathers each CSSProperty element of a property-info element into one list; other content
 * is skipped.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CSSPropertyInfo {

    /**
     * No wrapper element; the list stays null if no CSSProperty appears.
     */
    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "CSSProperty")
    public List<CSSProperty> cssProperty;

}
