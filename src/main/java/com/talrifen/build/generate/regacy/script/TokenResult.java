/*
 * Pairs an int length counter with a StringBuilder output buffer whose capacity defaults to 16.
 */
package com.talrifen.build.generate.regacy.script;

public class TokenResult {

	int			tlen = 0;
	public int getTlen() {
		return tlen;
	}

	public void setTlen(int tlen) {
		this.tlen = tlen;
	}

	StringBuilder	output;

	public StringBuilder getOutput() {
		return output;
	}

	public String getOutputStr() { return output.toString();}

	TokenResult() {
		this(16);
	}

	TokenResult(int capacity) {
		output = new StringBuilder(capacity);
	}

	/**
	 * Resets only tlen; the buffer keeps its text.
	 */
	void Initialize() {
		tlen = 0;
	}
}
