package com.talrifen.project.metainfo.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of a module json's scriptsfilter list. It is only bound when the json is read; no
 * part of the build reads its keys, so they are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Scriptsfilter {
}
