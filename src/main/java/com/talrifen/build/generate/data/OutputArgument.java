package com.talrifen.build.generate.data;

import com.talrifen.build.generate.generator.Common;

/**
 * What a script conversion works on and hands back: the source file path, the kind of output to
 * build, the owner an inner form script is called with, and the converted text.
 */
public class OutputArgument {
	String filePath;
	Common.OUTPUT_TYPE enType;
	String owner;
	String output;

	public OutputArgument() {
		this.filePath = "";
		this.enType = Common.OUTPUT_TYPE.typeFile;
		this.owner = "";
		this.output = "";
	}

	public String getFilePath() {
		return filePath;
	}

	public Common.OUTPUT_TYPE getEnType() {
		return enType;
	}

	public String getOwner() {
		return owner;
	}

	public void setOutput(String output) {
		this.output = output;
	}
}
