/*
 * Serves as the root of the XML that CSSInfoManager.load parses: a version attribute and a single
 * CSSInfo child, which carries the actual catalogues.
 */
package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * The root element must be named MetaInfo; unknown content beneath it is skipped rather than
 * failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName="MetaInfo")

public class MetaInfo {

    @JacksonXmlProperty(isAttribute=true)
    public String version;
    
    /**
     * Only one CSSInfo element is mapped; it becomes a single object, not a list.
     */
    @JacksonXmlProperty(localName="CSSInfo")
	public CSSInfo cssInfo;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public CSSInfo getCssInfo() {
		return cssInfo;
	}

	public void setCssInfo(CSSInfo cssInfo) {
		this.cssInfo = cssInfo;
	} 
   
}
