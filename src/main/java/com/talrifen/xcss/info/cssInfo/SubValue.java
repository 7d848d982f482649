/*
 * Describes one sub-value entry as nine string attributes with no child elements. Every field is
 * read from an XML attribute of the same name and kept as raw text, so numeric or flag-like
 * attributes are not parsed or checked here, and absent ones stay null.
 */
package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * Unknown attributes or nested elements are skipped, so an unexpected child element does not break
 * parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubValue {
	
    @JacksonXmlProperty(isAttribute=true)
	public String name;
    
    @JacksonXmlProperty(isAttribute=true)
	public String valuetype;
    
    @JacksonXmlProperty(isAttribute=true)
    public String edittype;    
    
    @JacksonXmlProperty(isAttribute=true)
    public String subvaluename; 
    
    @JacksonXmlProperty(isAttribute=true)
    public String enuminfo;
    
    @JacksonXmlProperty(isAttribute=true)
    public String multienuminfo;
    
    @JacksonXmlProperty(isAttribute=true)
    public String unitinfo;
    
    /**
     * Stored as text rather than a boolean; callers decide how to interpret it, and a missing
     * attribute yields null.
     */
    @JacksonXmlProperty(isAttribute=true)
    public String required;
    
    @JacksonXmlProperty(isAttribute=true)
    public String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValuetype() {
		return valuetype;
	}

	public void setValuetype(String valuetype) {
		this.valuetype = valuetype;
	}

	public String getEdittype() {
		return edittype;
	}

	public void setEdittype(String edittype) {
		this.edittype = edittype;
	}

	public String getSubvaluename() {
		return subvaluename;
	}

	public void setSubvaluename(String subvaluename) {
		this.subvaluename = subvaluename;
	}

	public String getEnuminfo() {
		return enuminfo;
	}

	public void setEnuminfo(String enuminfo) {
		this.enuminfo = enuminfo;
	}

	public String getMultienuminfo() {
		return multienuminfo;
	}

	public void setMultienuminfo(String multienuminfo) {
		this.multienuminfo = multienuminfo;
	}

	public String getUnitinfo() {
		return unitinfo;
	}

	public void setUnitinfo(String unitinfo) {
		this.unitinfo = unitinfo;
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

}
