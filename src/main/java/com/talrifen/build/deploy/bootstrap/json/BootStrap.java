/*
 * Top-level bootstrap descriptor holding a version string and the runtime section; Runtime here is
 * this package's class, not java.lang.Runtime.
 */
package com.talrifen.build.deploy.bootstrap.json;

public class BootStrap {
	String version;
	Runtime runtime;
	
	public String getVersion() {
		return version;
	}
	public Runtime getRuntime() {
		return runtime;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	public void setRuntime(Runtime runtime) {
		this.runtime = runtime;
	}
}
