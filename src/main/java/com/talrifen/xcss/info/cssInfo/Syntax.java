package com.talrifen.xcss.info.cssInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A Syntax child of CSSPropertySyntax. Only its place in the list is mapped; no code
 * reads its attributes, so they are all ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Syntax {

}
