/*
 * Screen entry with id, type, HTTP timeout and theme id strings.
 */
package com.talrifen.build.deploy.bootstrap.json;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * With Jackson, null fields are left out of the serialized JSON, so an unset theme id produces no
 * themeid key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Screen {
	String id;
	String type;
	String httptimeout;
	String themeid;
	
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getHttptimeout() {
		return httptimeout;
	}
	public String getThemeid() {
		return themeid;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setHttptimeout(String httptimeout) {
		this.httptimeout = httptimeout;
	}
	public void setThemeid(String themeid) {
		this.themeid = themeid;
	}
}
