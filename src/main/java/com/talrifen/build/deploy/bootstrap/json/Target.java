/*
 * Target section naming the OS as a plain string.
 */
package com.talrifen.build.deploy.bootstrap.json;

public class Target {
	String os;

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}
	
	
}
