/*
 * Gathers all CSSPropertyType elements that appear under the CSSPropertyTypeInfo element into a
 * single list.
 */
package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CSSPropertyTypeInfo {

    /**
     * The list is unwrapped, so each CSSPropertyType is a direct child; it stays null if none are
     * present.
     */
    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "CSSPropertyType")
    public List<CSSPropertyType> cssPropertyType;

	public List<CSSPropertyType> getCssPropertyType() {
		return cssPropertyType;
	}

	public void setCssPropertyType(List<CSSPropertyType> cssPropertyType) {
		this.cssPropertyType = cssPropertyType;
	}
}
