package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One declaration a conversion writes. targetvalue and valuefunction are read without a null
 * check, so an absent attribute is "".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversionValue {

    @JacksonXmlProperty(isAttribute=true)
    public String targetproperty = "";

    @JacksonXmlProperty(isAttribute=true)
    public String targetvalue = "";

    @JacksonXmlProperty(isAttribute=true)
    public String pretext = "";

    @JacksonXmlProperty(isAttribute=true)
    public String posttext = "";

    @JacksonXmlProperty(isAttribute=true)
    public String replacesourcetext = "";

    @JacksonXmlProperty(isAttribute=true)
    public String replacetargettext = "";

    @JacksonXmlProperty(isAttribute=true)
    public String valuefunction = "";

}
