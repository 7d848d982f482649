/*
 * Gathers all CSSValueType elements that appear under the CSSValueTypeInfo element into a single
 * list.
 */
package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CSSValueTypeInfo {

    /**
     * Unwrapped list: each CSSValueType is a direct child element; with none present the field
     * stays null.
     */
    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "CSSValueType")
    public List<CSSValueType> cssValueType;

	public List<CSSValueType> getCssValueType() {
		return cssValueType;
	}

	public void setCssValueType(List<CSSValueType> cssValueType) {
		this.cssValueType = cssValueType;
	}

}
