/*
 * Collects every CSSPropertySyntax element that appears under CSSPropertySyntaxTypeInfo into one
 * list.
 */
package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CSSPropertySyntaxTypeInfo {

    /**
     * Repeated CSSPropertySyntax elements appear directly inside this element with no wrapper; the
     * field stays null when there are none.
     */
    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "CSSPropertySyntax")  
    public List<CSSPropertySyntax> CSSPropertySyntax;

	public List<CSSPropertySyntax> getCSSPropertySyntax() {
		return CSSPropertySyntax;
	}

	public void setCSSPropertySyntax(List<CSSPropertySyntax> cSSPropertySyntax) {
		CSSPropertySyntax = cSSPropertySyntax;
	}

}
