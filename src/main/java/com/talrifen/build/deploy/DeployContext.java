/*
 * Carries shared state between the stages of a deploy run: project and library paths, the source
 * and library FileInfo maps, the project reader, the generator, the compressor and the
 * DeployResult that collects outcomes. It only stores and hands back references and does no work
 * itself. Each getter returns null until its setter has run, except for compileDirectoryName and
 * deployResult, which start with values. Maps and helpers are kept as passed rather than copied,
 * so changes one stage makes are seen by the others.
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
    String inputTalrifenLibPath;
    String talrifenLibDirectoryName;
    /**
     * Fixed as "_compiled_" with no setter, so every user of this context gets the same name.
     */
    String compileDirectoryName = "_compiled_";
    Map<String, FileInfo> sources;
    Map<String, FileInfo> talrifenLibs;

    /**
     * Created up front so stages can record results without a setup call, and setDeployResult
     * replaces it.
     */
    DeployResult deployResult = new DeployResult();

    TalrifenGenerate talrifenGenerate;
    
    CompressorShrinker compressor;
	
	@SuppressWarnings("unused")
	private String getTalrifenLibDirectoryName(String strTalrifenLibPath)
    {
        Path talrifenLibPath = Paths.get(strTalrifenLibPath);
        String pathName = talrifenLibPath.getFileName().toFile().getName();
        
        return pathName;
    }

	/**
	 * This overwrites any earlier setTalrifenLibDirectoryName call. To use another name, call that
	 * setter after this one.
	 */
	public void setProjectTalrifenLibPath(String projectTalrifenLibPath)
    {
        // The path is stored in projectNexcroLibPath and read back through
        // getProjectNexcroLibPath.
        projectNexcroLibPath = projectTalrifenLibPath;
        // directory name is fixed, not taken from the given path
        talrifenLibDirectoryName = "nexacrolib";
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
	
	/**
	 * Clears the map that was passed to setTalrifenLibs, so any caller holding that map sees it
	 * emptied. Throws if no map was set.
	 */
	public void clearTalrifenLibs() {
		this.talrifenLibs.clear();
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public void setSources(Map<String, FileInfo> sources) {
		// The caller's map is kept as is, so entries it adds or removes later show through
		// getSources.
		this.sources = sources;
	}
	
	public void setTalrifenLibs(Map<String, FileInfo> talrifenLibs) {
		this.talrifenLibs = talrifenLibs;
	}
	
	public String getInputPath() {
		return inputPath;
	}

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

	public void setTalrifenLibDirectoryName(String talrifenLibDirectoryName) {
		this.talrifenLibDirectoryName = talrifenLibDirectoryName;
	}
	
	public DeployResult getDeployResult() {
		return deployResult;
	}

	public void setDeployResult(DeployResult deployResult) {
		this.deployResult = deployResult;
	}
	
	public String getCompileDirectoryName() {
		return compileDirectoryName;
	}

}
