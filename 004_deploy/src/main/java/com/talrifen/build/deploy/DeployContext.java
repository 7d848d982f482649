/*
 * Carries the shared state of one deploy run between the stages of TalrifenDeploy. That state is
 * the project and library paths, the input and output directories, the source and library file
 * maps built by ContextHelper, the compressor, and the DeployResult each stage fills in.
 * TalrifenDeploy sets the paths first, then derives the input library path from the input path and
 * the library directory name, and stores the file maps before any stage runs. Maps are stored and
 * returned as given, not copied.
 */
package com.talrifen.build.deploy;

import com.talrifen.build.deploy.compress.CompressorShrinker;
import com.talrifen.build.generate.TalrifenGenerate;
import com.talrifen.project.TalrifenProjectReader;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class DeployContext {
	TalrifenProjectReader talrifenProjectReader;

	String projectPath;
	String projectNexcroLibPath;

	String inputPath;
	String outputPath;

	/**
	 * Input path joined with the library directory name; ContextHelper lists the files under it
	 * apart from the sources.
	 */
	String inputTalrifenLibPath;
	String talrifenLibDirectoryName;

	/**
	 * Keyed by each file's relative path from the input directory, so a later file with the same
	 * key replaces an earlier one.
	 */
	Map<String, FileInfo> sources;
	/**
	 * Built relative to the parent of the library directory rather than to the input path.
	 */
	Map<String, FileInfo> talrifenLibs;
	/**
	 * Created with the context so stages can store their counts without setting it first;
	 * setDeployResult replaces the whole object.
	 */
	DeployResult deployResult = new DeployResult();

	TalrifenGenerate talrifenGenerate;

	CompressorShrinker compressor;

	/**
	 * Returns the last path element, e.g. "/prj/lib/nexacrolib" gives "nexacrolib"; a path with no
	 * name elements such as "/" gives a null file name and throws.
	 */
	private String getTalrifenLibDirectoryName(String strTalrifenLibPath) {
		Path talrifenLibPath = Paths.get(strTalrifenLibPath);
		String pathName = talrifenLibPath.getFileName().toFile().getName();
		return pathName;
	}

	public void setProjectTalrifenLibPath(String projectTalrifenLibPath) {
		this.projectNexcroLibPath = projectTalrifenLibPath;
		// Setting the library path also resets the directory name to the fixed "nexacrolib",
		// whatever the path is. Call setTalrifenLibDirectoryName afterwards to use another name.
		this.talrifenLibDirectoryName = "nexacrolib";
	}

	public String getOutputPath() {
		return outputPath;
	}

	public Map<String, FileInfo> getSources() {
		return sources;
	}

	public Map<String, FileInfo> getTalrifenLibs() {
		return talrifenLibs;
	}

	public void clearTalrifenLibs() {
		// Clears the stored map in place, so every holder of the map given to setTalrifenLibs sees
		// it emptied. Fails if no map was set.
		this.talrifenLibs.clear();
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public void setSources(Map<String, FileInfo> sources) {
		this.sources = sources;
	}

	public void setTalrifenLibs(Map<String, FileInfo> talrifenLibs) {
		this.talrifenLibs = talrifenLibs;

	}

	public String getInputPath() {
		return inputPath;
	}

	/**
	 * Does not update inputTalrifenLibPath; TalrifenDeploy sets that separately after this call.
	 */
	public void setInputPath(String intputPath) {
		this.inputPath = intputPath;
	}

	public String getInputTalrifenLibPath() {
		return inputTalrifenLibPath;
	}

	public void setInputTalrifenLibPath(String inputTalrifenLibPath) {
		this.inputTalrifenLibPath = inputTalrifenLibPath;
	}

	public TalrifenProjectReader getTalrifenProjectReader() {
		return talrifenProjectReader;
	}

	public void setTalrifenProjectReader(TalrifenProjectReader talrifenProjectReader) {
		this.talrifenProjectReader = talrifenProjectReader;
	}

	public TalrifenGenerate getTalrifenGenerate() {
		return talrifenGenerate;
	}

	public void setGenerate(TalrifenGenerate talrifenGenerate) {
		this.talrifenGenerate = talrifenGenerate;
	}

	public CompressorShrinker getCompressor() {
		return compressor;
	}

	public void setCompressor(CompressorShrinker compressor) {
		this.compressor = compressor;
	}

	public String getProjectPath() {
		return projectPath;
	}

	public String getProjectNexcroLibPath() {
		return projectNexcroLibPath;
	}

	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}


	public String getTalrifenLibDirectoryName() {
		return talrifenLibDirectoryName;
	}


	/**
	 * Must come after setProjectTalrifenLibPath, which overwrites this name.
	 */
	public void setTalrifenLibDirectoryName(String talrifenLibDirectoryName) {
		this.talrifenLibDirectoryName = talrifenLibDirectoryName;
	}

	public DeployResult getDeployResult() {
		return deployResult;
	}

	public void setDeployResult(DeployResult deployResult) {
		this.deployResult = deployResult;
	}

	
}
