/*
 * Holds one CSSData XML element bound by Jackson: its type attribute and its CDATA text body,
 * which XCSS.getCSSData matches by type to return the CSS text of one block.
 */
package com.talrifen.xcss.info.xcss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlCData;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CSSData {
	@JacksonXmlProperty(isAttribute = true)
	public String type;
	
	@JacksonXmlCData
	@JacksonXmlText
	public String cdata;
	
	public String getType() {
		return type;
	}
	
	public String getCData() {
		return cdata;
	}
}
