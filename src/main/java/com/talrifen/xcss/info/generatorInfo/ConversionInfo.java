package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * A block of conversions for the browsers it names: a comma-separated list of CSSFile nodenames,
 * or "all".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversionInfo {

    @JacksonXmlProperty(isAttribute=true)
    public String name;

    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "Conversion")
    public List<Conversion> conversion;

}
