package com.talrifen.build.generate.data;

/**
 * One External (or HTMLTemplate) of the typedefinition. Every field starts as "", so a template,
 * which sets only id, type and source, writes empty strings for the rest.
 */
public class ExternalItem {

	String id = "";
	String url = "";
	String type = "";
	String loadType = "";
	String crossOrigin = "";
	String integrity = "";
	String source = "";

	public ExternalItem()
	{

	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLoadType() {
		return loadType;
	}

	public void setLoadType(String loadType) {
		this.loadType = loadType;
	}

	public String getCrossOrigin() {
		return crossOrigin;
	}

	public void setCrossOrigin(String crossOrigin) {
		this.crossOrigin = crossOrigin;
	}

	public String getIntegrity() {
		return integrity;
	}

	public void setIntegrity(String integrity) {
		this.integrity = integrity;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
