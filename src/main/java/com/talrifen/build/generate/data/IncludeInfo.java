package com.talrifen.build.generate.data;

/**
 * One include statement found by ScriptConvertor: the included path, the start and end of its
 * path string and the position of its "include" keyword in the script text.
 */
public class IncludeInfo {
	String name;
	int startPos;
	int endPos;
	int includePos;

	public IncludeInfo() {
		this.name = "";
		this.startPos = 0;
		this.endPos = 0;
		this.includePos = 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	public int getIncludePos() {
		return includePos;
	}

	public void setIncludePos(int includePos) {
		this.includePos = includePos;
	}
}
