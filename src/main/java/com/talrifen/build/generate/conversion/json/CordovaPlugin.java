package com.talrifen.build.generate.conversion.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * A cordova plugin json: "plugins" maps a runtime key (Android_NRE, iOS_NRE, WRE) to its plugin
 * entries, each kept as read. Other keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CordovaPlugin {

	@JsonProperty
	Map<String, List<Object>> plugins;

	public Map<String, List<Object>> getPlugins() {
		return plugins;
	}
}
