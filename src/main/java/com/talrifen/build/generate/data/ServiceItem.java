/*
 * Holds the attributes of one service as plain strings, each read and written through its own
 * accessor pair with no checks or conversion; an attribute that is never set reads as an empty
 * string.
 */
package com.talrifen.build.generate.data;

/**
 * One Service of the typedefinition: prefix id, type, url, execute url, cache level, code page,
 * language, version and communication version. Every field starts as "".
 */
public class ServiceItem {

	String prefixID = "";
	String type = "";
	String url = "";
	String executeUrl = "";
	String cacheLevel = "";
	String codePage = "";
	String language = "";
	String version = "";
	String commVersion = "";

	public ServiceItem()
	{

	}

	public String getPrefixID() {
		return prefixID;
	}

	/**
	 * Each setter stores its value as given, so passing null replaces the "" default and the
	 * matching getter then returns null.
	 */
	public void setPrefixID(String prefixID) {
		this.prefixID = prefixID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExecuteUrl() {
		return executeUrl;
	}

	public void setExecuteUrl(String executeUrl) {
		this.executeUrl = executeUrl;
	}

	public String getCacheLevel() {
		return cacheLevel;
	}

	public void setCacheLevel(String cacheLevel) {
		this.cacheLevel = cacheLevel;
	}

	public String getCodePage() {
		return codePage;
	}

	public void setCodePage(String codePage) {
		this.codePage = codePage;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * commVersion is a separate field from version, so setting one leaves the other unchanged.
	 */
	public String getCommVersion() {
		return commVersion;
	}

	public void setCommVersion(String commVersion) {
		this.commVersion = commVersion;
	}
}
