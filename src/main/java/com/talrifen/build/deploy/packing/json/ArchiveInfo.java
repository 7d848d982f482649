/*
 * Jackson binding for the archives of one target OS, holding the target name, a directory name and
 * its Archive entries. Unknown JSON properties are ignored.
 */
package com.talrifen.build.deploy.packing.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArchiveInfo {

	public String getTargetOSName() {
		return target;
	}

	public String getDirectoryName() {
		return directory;
	}

	public List<Archive> getArchiveList() {
		return archive;
	}
	
	@JsonProperty
	String target;
	@JsonProperty
	String directory;
	@JsonProperty
	List<Archive> archive;
}
