package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

/**
 * A named block of CSS text; the text is the element content (usually a CDATA section).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Define {

    @JacksonXmlProperty(isAttribute=true)
    public String name;

    @JacksonXmlText
    public String cdata;

}
