package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * Conversion rules of one xcss property; name is compared exactly with the declared property.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CSSProperty {

    @JacksonXmlProperty(isAttribute=true)
    public String name;

    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "ConversionInfo")
    public List<ConversionInfo> conversionInfo;

}
