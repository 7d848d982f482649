package com.talrifen.project.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The Environment element of the environment file. The generator reads its content itself, so
 * nothing of it is bound here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Environment {
}
