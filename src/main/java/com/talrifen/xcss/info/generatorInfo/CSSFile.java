package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * The CSS written for one browser. name is the file suffix that browserNameChange gives (for
 * example "_chrome"); nodename is the key the conversion blocks name in their browser lists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CSSFile {

    @JacksonXmlProperty(isAttribute=true)
    public String name;

    @JacksonXmlProperty(isAttribute=true)
    public String nodename;

    /**
     * CSS text put ahead of the converted rules; getGeneratorInfoCData walks it without a null
     * check, so each CSSFile holds at least one Define.
     */
    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "Define")
    public List<Define> define;

	public String getName() {
		return name;
	}

}
