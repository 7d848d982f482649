/*
 * Nested section of an OSResource holding an update URL string and a list of resource entries.
 */
package com.talrifen.build.deploy.bootstrap.json;

import java.util.List;

public class Common {
	String updateurl;
	List<Resource> resources;
	
	public String getUpdateurl() {
		return updateurl;
	}
	public List<Resource> getResources() {
		return resources;
	}
	public void setUpdateurl(String updateurl) {
		this.updateurl = updateurl;
	}
	public void setResources(List<Resource> resources) {
		this.resources = resources;
	}
}
