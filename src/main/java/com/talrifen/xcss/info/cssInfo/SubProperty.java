/*
 * Describes one sub-property of a CSS property type: six string attributes, its own Value entries,
 * and further nested SubProperty entries. Because it contains lists of its own type, a property
 * can nest sub-properties to any depth, and the XML's shape fixes that depth.
 */
package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubProperty {

    @JacksonXmlProperty(isAttribute=true)
	public String name;
    
    @JacksonXmlProperty(isAttribute=true)
	public String nonevalue;  
    
    @JacksonXmlProperty(isAttribute=true)
    public String propertytype;
    
    @JacksonXmlProperty(isAttribute=true)
    public String subpropertyname;
    
    /**
     * Kept as the raw attribute string, not parsed into a boolean, so callers compare text
     * themselves; absent means null.
     */
    @JacksonXmlProperty(isAttribute=true)
    public String required;
    
    @JacksonXmlProperty(isAttribute=true)
    public String description;

    /**
     * Value elements repeat directly under SubProperty with no wrapper element, in document order.
     */
    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "Value")        
    public List<Value> value;

    /**
     * Self-referencing list: each SubProperty child is parsed with these same rules, giving a
     * recursive tree that is null at the leaves.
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

	public String getPropertytype() {
		return propertytype;
	}

	public void setPropertytype(String propertytype) {
		this.propertytype = propertytype;
	}

	public String getSubpropertyname() {
		return subpropertyname;
	}

	public void setSubpropertyname(String subpropertyname) {
		this.subpropertyname = subpropertyname;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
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
