package com.talrifen.xcss.info.generatorInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * Maps a CSS property name to the node selector its converted rule targets.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NodeSelector {

    @JacksonXmlProperty(isAttribute=true)
    public String propertyname;

    @JacksonXmlProperty(isAttribute=true)
    public String nodeselectorname;

}
