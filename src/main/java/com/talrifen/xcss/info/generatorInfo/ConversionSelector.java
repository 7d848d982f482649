/*
 * Jackson XML binding for one ConversionSelector element: each of its seven attributes fills the
 * public String field of the same name, and unknown attributes are skipped.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * How a conversion names its target selector. The attributes stay null when absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversionSelector {

    /**
     * No field here has a default, unlike Conversion and ConversionValue, so any reader must allow
     * for null.
     */
    @JacksonXmlProperty(isAttribute=true)
    public String conversiontype;

    @JacksonXmlProperty(isAttribute=true)
    public String targetname;

    @JacksonXmlProperty(isAttribute=true)
    public String nodeselector;

    @JacksonXmlProperty(isAttribute=true)
    public String pretext;

    @JacksonXmlProperty(isAttribute=true)
    public String posttext;

    @JacksonXmlProperty(isAttribute=true)
    public String replacesourcetext;

    @JacksonXmlProperty(isAttribute=true)
    public String replacetargettext;

}
