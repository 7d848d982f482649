/*
 * Xadl entry linking a screen id to launch and quickview strings and a list of form strings. The
 * form list is not created on first read, so getForm returns null until it is set.
 */
package com.talrifen.build.deploy.bootstrap.json;

import java.util.List;

public class Xadl {
	String screenid;
	String launch;
	String quickview;
	List<String> form;
	
	public String getScreenid() {
		return screenid;
	}
	public String getLaunch() {
		return launch;
	}
	public String getQuickview() {
		return quickview;
	}
	public List<String> getForm() {
		return form;
	}
	public void setScreenid(String screenid) {
		this.screenid = screenid;
	}
	public void setLaunch(String launch) {
		this.launch = launch;
	}
	public void setQuickview(String quickview) {
		this.quickview = quickview;
	}
	public void setForm(List<String> form) {
		this.form = form;
	}
	
}
