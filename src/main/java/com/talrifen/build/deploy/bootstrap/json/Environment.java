/*
 * Environment entry naming a single file as a string.
 */
package com.talrifen.build.deploy.bootstrap.json;

public class Environment {
	String file;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
	
	
}
