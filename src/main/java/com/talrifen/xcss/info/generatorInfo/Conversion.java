package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * One conversion: the attributes are conditions (an empty one always holds), the children say
 * which selectors and values it writes. The conditions are read without a null check, so an
 * absent attribute is "".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Conversion {

    @JacksonXmlProperty(isAttribute=true)
    public String propertyvalue = "";

    @JacksonXmlProperty(isAttribute=true)
    public String propertyvalue_not = "";

    @JacksonXmlProperty(isAttribute=true)
    public String propertyvalueincludedtext = "";

    @JacksonXmlProperty(isAttribute=true)
    public String propertyvalueexcludedtext = "";

    @JacksonXmlProperty(isAttribute=true)
    public String objectedittypecomponent = "";

    @JacksonXmlProperty(isAttribute=true)
    public String objectedittypecomponent_not = "";

    @JacksonXmlProperty(isAttribute=true)
    public String objectgroup = "";

    @JacksonXmlProperty(isAttribute=true)
    public String objectsubgroup = "";

    @JacksonXmlProperty(isAttribute=true)
    public String controlgroup = "";

    @JacksonXmlProperty(isAttribute=true)
    public String controlsubgroup = "";

    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "ConversionSelector")
    public List<ConversionSelector> conversionSelector;

    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "ConversionValue")
    public List<ConversionValue> conversionValue;

}
