/*
 * Per-OS settings used as the values of Runtime's resource and deploy maps: update URL, timeout,
 * retry, auto-update and update type, plus a nested Common section. All of these are kept as
 * strings and none is parsed here, so callers must convert numeric-looking values such as the
 * timeout.
 */
package com.talrifen.build.deploy.bootstrap.json;

public class OSResource {
	String updateurl;
	String timeout;
	String retry;
	String autoupdate;
	String updatetype;
	Common common;
	
	public String getUpdateurl() {
		return updateurl;
	}
	public String getTimeout() {
		return timeout;
	}
	public String getRetry() {
		return retry;
	}
	public String getAutoupdate() {
		return autoupdate;
	}
	public String getUpdatetype() {
		return updatetype;
	}
	public Common getCommon() {
		return common;
	}
	public void setUpdateurl(String updateurl) {
		this.updateurl = updateurl;
	}
	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}
	public void setRetry(String retry) {
		this.retry = retry;
	}
	public void setAutoupdate(String autoupdate) {
		this.autoupdate = autoupdate;
	}
	public void setUpdatetype(String updatetype) {
		this.updatetype = updatetype;
	}
	public void setCommon(Common common) {
		this.common = common;
	}
}
