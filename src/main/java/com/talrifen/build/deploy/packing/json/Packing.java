/*
 * Jackson root binding for packing JSON, holding the archiveInfo list, with unknown properties
 * ignored.
 */
package com.talrifen.build.deploy.packing.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Packing {

	public List<ArchiveInfo> getArchiveInfo() {
		return archiveInfo;
	}
	
	@JsonProperty
	List<ArchiveInfo> archiveInfo;
}
