package com.talrifen.project.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Root element of the appvariables file. The generator reads its content itself, so nothing of it
 * is bound here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVariables {
}
