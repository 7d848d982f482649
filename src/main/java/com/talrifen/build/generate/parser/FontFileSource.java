package com.talrifen.build.generate.parser;

/**
 * One entry of a @font-face src list: a local() font name, or a url with its format ("" when the
 * entry has no format()).
 */
public class FontFileSource {

	boolean bLocal = false;
	String url = "";
	String format = "";

	public boolean getLocal() {
		return bLocal;
	}

	public void setLocal(boolean bLocal) {
		this.bLocal = bLocal;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
