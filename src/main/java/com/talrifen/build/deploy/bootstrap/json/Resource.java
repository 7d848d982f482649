/*
 * One resource entry with type, file, target path and version, all plain strings with no
 * validation or defaults; unset fields stay null.
 */
package com.talrifen.build.deploy.bootstrap.json;

public class Resource {
	String type;
	String file;
	String targetpath;
	String version;
	
	public String getType() {
		return type;
	}
	public String getFile() {
		return file;
	}
	public String getTargetpath() {
		return targetpath;
	}
	public String getVersion() {
		return version;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public void setTargetpath(String targetpath) {
		this.targetpath = targetpath;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
