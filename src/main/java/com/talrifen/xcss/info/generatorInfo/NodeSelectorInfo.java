/*
 * Jackson XML binding for NodeSelectorInfo: its repeated Browser children are read, without a
 * wrapper element, into one list, and other content is skipped.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NodeSelectorInfo {

    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "Browser")
    public List<Browser> browser;

}
