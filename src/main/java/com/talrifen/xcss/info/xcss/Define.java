/*
 * One Define element mapped from XML attributes. A Group looks entries up by id, and Predefines
 * emits either the literal value or, when value is absent, a reference to the variable named by
 * ref; rtlvalue adds direction-specific variants.
 */
package com.talrifen.xcss.info.xcss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Define {
	@JacksonXmlProperty(isAttribute = true)
	public String id;	
	
	@JacksonXmlProperty(isAttribute = true)
	public String value;	

	@JacksonXmlProperty(isAttribute = true)
	public String ref;

	@JacksonXmlProperty(isAttribute = true)
	public String rtlvalue;
	
	public String getId() {
		return id;
	}
	
	public String getValue() {
		return value;
	}

	public String getRef() {
		return ref;
	}
	
	// 입력방향이 RTL 인 경우에 사용할 값
	public String getRtlValue() {
		return rtlvalue;
	}
}
