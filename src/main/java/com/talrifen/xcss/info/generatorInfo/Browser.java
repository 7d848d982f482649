/*
 * Jackson reads one Browser element into this class: its name attribute and its NodeSelector
 * children, skipping anything else.
 */
package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * Node selector names for the browsers it names (comma-separated nodenames, or "all").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Browser {

    @JacksonXmlProperty(isAttribute=true)
    public String name;

    /**
     * NodeSelector elements sit straight under Browser with no wrapper; with none present the list
     * stays null.
     */
    @JacksonXmlElementWrapper(useWrapping=false)
    @JacksonXmlProperty(localName = "NodeSelector")
    public List<NodeSelector> nodeSelector;

}
