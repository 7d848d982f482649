/*
 * Holds the paths and stage switches for one deploy run: the constructor fixes the project,
 * library, generated-input and output paths, and setters turn stages on. TalrifenDeploy.start
 * skips the whole deploy when the output path is null or empty. Otherwise it passes compress,
 * shrink and ignoreEval to the compressor, merage to the merger and the bootstrap step, mergeXcss
 * to the XCSS merger, and compile to the LZSS compressor.
 */
package com.talrifen.build.deploy;

import com.talrifen.build.OS;

import java.nio.file.Paths;
import java.util.List;

/**
 * Deploy paths and stage flags read by TalrifenDeploy. All flags are false, and targetOSs and
 * ignoreCompressFilePath are null, until set.
 */
public class DeployConfiguration {

	String xProjectPath;
	String xProjectNexacrLibPath;
	/**
	 * Generated directory the deploy reads; TalrifenDeploy lists its files and treats its
	 * nexacrolib subdirectory as a separate library tree.
	 */
	String inputPath;
	/**
	 * TalrifenDeploy creates this directory if needed and empties it before any stage writes to
	 * it.
	 */
	String outputPath;

	boolean compress;
	boolean shrink;
	/**
	 * Also decides whether TalrifenDeploy generates a bootstrap; when false, that stage stores an
	 * empty result list.
	 */
	boolean merage;
	/**
	 * Passed to the LZSS compressor as its compress switch.
	 */
	boolean compile;
	boolean ignoreEval;
	boolean mergeXcss;

	String ignoreCompressFilePath;

	List<OS> targetOSs;

	public DeployConfiguration(String xprjPath, String nexacrLibPath, String generatedPath, String outputPath) {
		this.xProjectPath = xprjPath;
		this.xProjectNexacrLibPath = nexacrLibPath;
		this.inputPath = generatedPath;
		this.outputPath = outputPath;
	}

	public String getxProjectPath() {
		return xProjectPath;
	}

	public String getInputPath() {
		return inputPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public String getxProjectNexacrLibPath() {
		return xProjectNexacrLibPath;
	}

	public void setxProjectNexacrLibPath(String xProjectNexacrLibPath) {
		this.xProjectNexacrLibPath = xProjectNexacrLibPath;
	}

	public boolean isCompress() {
		return compress;
	}

	public boolean isShrink() {
		return shrink;
	}

	public boolean isMerage() {
		return merage;
	}

	public boolean isCompile() {
		return compile;
	}

	public List<OS> getTargetOSs() {
		return targetOSs;
	}

	public void setxProjectPath(String xProjectPath) {
		this.xProjectPath = xProjectPath;
	}

	public void setInputPath(String inputPath) {
		this.inputPath = inputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public void setShrink(boolean shrink) {
		this.shrink = shrink;
	}

	public void setMerage(boolean merage) {
		this.merage = merage;
	}

	public void setCompile(boolean compile) {
		this.compile = compile;
	}

	public void setTargetOSs(List<OS> targetOSs) {
		this.targetOSs = targetOSs;
	}

	public boolean isIgnoreEval() {
		return ignoreEval;
	}

	public void setIgnoreEval(boolean ignoreEval) {
		this.ignoreEval = ignoreEval;
	}

	public String getIgnoreCompressFilePath() {
		return ignoreCompressFilePath;
	}

	/**
	 * A null argument keeps the current value instead of clearing it. Otherwise Paths.get rewrites
	 * the string in platform form, so "a//b/" becomes "a/b" on Unix, "/" turns into "\" on
	 * Windows, and an invalid path string throws InvalidPathException.
	 */
	public void setIgnoreCompressFilePath(String ignoreCompressFilePath) {
		if (ignoreCompressFilePath != null)
			this.ignoreCompressFilePath = Paths.get(ignoreCompressFilePath).toString();
	}

	public boolean isMergeXcss() {
		return mergeXcss;
	}

	public void setMergeXcss(boolean mergeXcss) {
		this.mergeXcss = mergeXcss;
	}

}
