/*
 * Jackson binding for one archive entry, holding its name and the list of target files, with
 * unknown JSON properties ignored.
 */
package com.talrifen.build.deploy.packing.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Archive {
	public String getArchiveName() {
		return name;
	}

	public List<String> getTargetList() {
		return file;
	}

	@JsonProperty
	String name;
	@JsonProperty
	List<String> file;
}
