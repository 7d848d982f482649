package com.talrifen.build.generate.data;

/**
 * One entry of the generate history ($Geninfo$.geninfo): the source path, the checksum the source
 * had when it was last generated, and the error message of that run ("" when it went well).
 */
public class GeneratedInfo {

	/**
	 * Result of a history check: generate the source, skip it as unchanged, or report the error
	 * of its last run.
	 */
	public enum TYPE { generate, skip, error }

	String path;
	String checksum;
	String errorMessage;

	public GeneratedInfo(String path, String checksum)
	{
		this.path = path;
		this.checksum = checksum;
		this.errorMessage = "";
	}

	public String getPath() {
		return path;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
