/*
 * Maps the CSSInfo XML element into three catalogues: property types, value types and property
 * syntaxes, plus a version attribute. Jackson fills it as the cssInfo child of MetaInfo, and
 * callers walk down from here through the getters or the public fields.
 */
package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * Unknown attributes and child elements are skipped during parsing instead of failing it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName="CSSInfo")

public class CSSInfo {

    /**
     * Read from an attribute on the CSSInfo element, not from a child element.
     */
    @JacksonXmlProperty(isAttribute=true)
	public String version;

    /**
     * The field shares its type's name; the localName pins the XML element name independently of
     * the Java field name.
     */
    @JacksonXmlProperty(localName = "CSSPropertyTypeInfo")
    public CSSPropertyTypeInfo CSSPropertyTypeInfo;	

    @JacksonXmlProperty(localName = "CSSValueTypeInfo")
    public CSSValueTypeInfo cssValueTypeInfo;

    @JacksonXmlProperty(localName = "CSSPropertySyntaxTypeInfo")
    public CSSPropertySyntaxTypeInfo cssPropertySyntaxTypeInfo;    

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public CSSPropertyTypeInfo getCSSPropertyTypeInfo() {
		return CSSPropertyTypeInfo;
	}

	/**
	 * The parameter differs from the field only in letter case, so the plain assignment needs no
	 * "this" to reach the field.
	 */
	public void setCSSPropertyTypeInfo(CSSPropertyTypeInfo cSSPropertyTypeInfo) {
		CSSPropertyTypeInfo = cSSPropertyTypeInfo;
	}

	public CSSValueTypeInfo getCssValueTypeInfo() {
		return cssValueTypeInfo;
	}

	public void setCssValueTypeInfo(CSSValueTypeInfo cssValueTypeInfo) {
		this.cssValueTypeInfo = cssValueTypeInfo;
	}

	public CSSPropertySyntaxTypeInfo getCssPropertySyntaxTypeInfo() {
		return cssPropertySyntaxTypeInfo;
	}

	public void setCssPropertySyntaxTypeInfo(CSSPropertySyntaxTypeInfo cssPropertySyntaxTypeInfo) {
		this.cssPropertySyntaxTypeInfo = cssPropertySyntaxTypeInfo;
	}

}
