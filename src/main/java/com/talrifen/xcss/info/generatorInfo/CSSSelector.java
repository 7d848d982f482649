package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * Selector rules of one kind: type "child" holds the conversions that rewrite a control's
 * selector, type "status" the selectors applied to status attributes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CSSSelector {

    @JacksonXmlProperty(isAttribute=true)
    public String type;

    @JacksonXmlProperty(localName = "ConversionInfo")
    public ConversionInfo conversionInfo;

}
