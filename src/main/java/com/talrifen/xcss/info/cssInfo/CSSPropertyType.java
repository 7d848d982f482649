/*
 * Describes one CSS property type from XML: seven string attributes plus two child lists, Value
 * entries and SubProperty entries. Attributes are kept as raw strings with no conversion or
 * checking, and any that are absent stay null.
 */
package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CSSPropertyType {

    /**
     * All seven attributes here are read from XML attributes of the CSSPropertyType element, not
     * from child elements.
     */
    @JacksonXmlProperty(isAttribute=true)
	public String name;
    
    @JacksonXmlProperty(isAttribute=true)
	public String nonevalue;
    
    @JacksonXmlProperty(isAttribute=true)
    public String syntax;
    
    /**
     * This attribute is distinct from the subProperty list below: one is a single attribute
     * string, the other comes from repeated SubProperty child elements.
     */
    @JacksonXmlProperty(isAttribute=true)
    public String subproperty;
    
    @JacksonXmlProperty(isAttribute=true)
    public String cssmapobjectname;
    
    @JacksonXmlProperty(isAttribute=true)
    public String cssmappropertyname;
    
    @JacksonXmlProperty(isAttribute=true)
    public String description;
    
    /**
     * Value elements repeat directly under CSSPropertyType, unwrapped, and are collected in
     * document order.
     */
    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "Value")
    public List<Value> value;

    /**
     * SubProperty entries can themselves contain SubProperty children, so this list is the root of
     * a tree of any depth.
     */
    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "SubProperty")
    public List<SubProperty> subProperty;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNonevalue() {
		return nonevalue;
	}

	public void setNonevalue(String nonevalue) {
		this.nonevalue = nonevalue;
	}

	public String getSyntax() {
		return syntax;
	}

	public void setSyntax(String syntax) {
		this.syntax = syntax;
	}

	public String getSubproperty() {
		return subproperty;
	}

	public void setSubproperty(String subproperty) {
		this.subproperty = subproperty;
	}

	public String getCssmapobjectname() {
		return cssmapobjectname;
	}

	public void setCssmapobjectname(String cssmapobjectname) {
		this.cssmapobjectname = cssmapobjectname;
	}

	public String getCssmappropertyname() {
		return cssmappropertyname;
	}

	public void setCssmappropertyname(String cssmappropertyname) {
		this.cssmappropertyname = cssmappropertyname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Value> getValue() {
		return value;
	}

	public void setValue(List<Value> value) {
		this.value = value;
	}

	public List<SubProperty> getSubProperty() {
		return subProperty;
	}

	public void setSubProperty(List<SubProperty> subProperty) {
		this.subProperty = subProperty;
	}
	
}
