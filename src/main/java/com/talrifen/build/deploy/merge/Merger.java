/*
 * Merges the scripts listed in each module json of the type definition into one .js per module
 * under the output library directory, and can also write .mjs module files from them. setContext,
 * when the merge flag is set, points the context's input paths at the output path and loads the
 * library file map. merge clears the deploy result lists, then for each json concatenates its
 * matched .js sources into a sibling .js, deletes those sources from disk and from the map,
 * records the merged file, and finally removes empty directories. mjsMerge reuses the same json
 * list and either merges several scripts or copies one file into an .mjs with a generated script
 * block. The context's talrifenLibs map is shared state that these steps read and change.
 */
package com.talrifen.build.deploy.merge;

import com.talrifen.build.BuildException;
import com.talrifen.build.deploy.ContextHelper;
import com.talrifen.build.deploy.DeployConfiguration;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.DeployResult;
import com.talrifen.build.deploy.FileInfo;
import com.talrifen.build.generate.TalrifenGenerate;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.util.PathUtil;
import com.talrifen.build.io.FileUtility;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.TalrifenProjectReader;
import com.talrifen.project.entity.TypeDefinition;
import com.talrifen.project.entity.xml.Module;
import com.talrifen.project.entity.xml.Modules;
import com.talrifen.project.metainfo.json.JsonModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Merger {

	private static Logger logger = LoggerFactory.getLogger(Merger.class);
	
	/**
	 * Checked only by setContext; when false, setContext leaves the context untouched, but merge
	 * and mjsMerge do not check it.
	 */
	boolean merge;

	/**
	 * Reads from the output path, so merging works in place on files already written there; for
	 * example, output "/out" and library directory "lib" give the input library path "/out/lib".
	 */
	public void setContext(DeployConfiguration deployConfiguration, DeployContext context) throws IOException {
		if (!merge) {
			return;
		}
		
		String inputPath = deployConfiguration.getOutputPath();
		String inputNexacrolibPath = deployConfiguration.getOutputPath() + File.separator + context.getTalrifenLibDirectoryName();
		
		context.setInputPath(inputPath);
		context.setInputTalrifenLibPath(inputNexacrolibPath);
		context.setTalrifenLibs(ContextHelper.getTalrifenLibFileInfos(inputNexacrolibPath));
		
		logger.debug("inputPath :" + context.getInputPath());
		logger.debug("talrifenLibPath:" + context.getInputTalrifenLibPath());
	}
	/**
	 * Emptying both lists means that after merge they hold only the merged files added by
	 * applyResult; mjsMerge later treats two non-empty lists as a sign that merge has run.
	 */
	private void initialize(DeployContext context) {
		DeployResult deployResult = context.getDeployResult();
		List<String> componentFiles = deployResult.getComponentFiles();
		List<String> frameworkFiles = deployResult.getFrameworkFiles();
		
		componentFiles.clear();
		frameworkFiles.clear();
	}
		
	/**
	 * Each module's result counts are added into one total; the file map in the context changes as
	 * sources are deleted and merged files are added.
	 */
	public MergeResultCount merge(DeployContext context) throws IOException, BuildException {
		MergeResultCount result = new MergeResultCount();
		
		// initialize
		initialize(context);
		
		Map<String, FileInfo> talrifenLibs = context.getTalrifenLibs();
		// component\***.json or framework\Framework.json
		List<FileInfo> jsonPaths = getFileInfosFromTypeDefModule(context);
		for (FileInfo jsonFileInfo : jsonPaths) {
			logger.debug("Source json file : " + jsonFileInfo.getRelativePath());
			// The relative path is taken against the output path, so, for example,
			// "lib/component/Button.json" gives "/out/lib/component/Button.js" next to the json.
			String destMergingFile = context.getOutputPath() + File.separator + jsonFileInfo.getRelativePath().replace(".json", ".js");
			Path destPath = Paths.get(destMergingFile);

			// merge scripts
			MergeResultCount saveOneFileResult = saveOneFile(context, jsonFileInfo, destPath.toFile());

			// apply deploy result
			applyResult(context, jsonFileInfo);
			
			// add merged file to project context
			addNexacrLibFileInfo(talrifenLibs, destPath, Paths.get(context.getOutputPath()));
			
			gatheringResultCount(result, saveOneFileResult);
		}
		
		// Deleting merged sources can leave directories empty, and this removes them below the
		// library directory.
		Path libPath = Paths.get(context.getOutputPath() + File.separator + context.getTalrifenLibDirectoryName());
		FileUtility.deleteEmptyDirectories(libPath);
		return result;
	}

	/**
	 * initialize is not called here, so the deploy result lists still hold whatever an earlier
	 * merge recorded.
	 */
	public void mjsMerge(DeployContext context) throws IOException, BuildException {
		// component\***.json or framework\Framework.json
		List<FileInfo> jsonPaths = getFileInfosFromTypeDefModule(context);
		DeployResult deployResult = context.getDeployResult();
		  
		List<String> componentFiles = deployResult.getComponentFiles();
		List<String> frameworkFiles = deployResult.getFrameworkFiles();
		  
		boolean isMerged = false;
		// Both lists are non-empty only after merge has recorded framework and component files, in
		// which case the .js beside each json is already the merged file.
		if(componentFiles.size() > 0 && frameworkFiles.size() > 0) {
			isMerged = true;
		}
		  
		for (FileInfo jsonFileInfo : jsonPaths) {
			logger.debug("Source json file : " + jsonFileInfo.getRelativePath());
			String destMergingFile = context.getOutputPath() + File.separator + jsonFileInfo.getRelativePath().replace(".json", ".js");
			Path destPath = Paths.get(destMergingFile);
			
			List<String> sourceScripts = jsonParsing(context, jsonFileInfo);
			// A module with exactly one script, or any module once merge has run, takes the copy
			// path; the rest are concatenated into a new .mjs.
			if (sourceScripts.size() != 1 && !isMerged) {
				// merge scripts
				if (!saveOneFileMjs(context, jsonFileInfo, destPath.toFile())) {
					throw new MergeException("No merge mjs file ! " + destPath);
				}
			} else {
				//copy mjs file
				if (!copyFileMjs(context, jsonFileInfo, new File (destMergingFile), isMerged))
					throw new MergeException("No copy mjs file ! " + destPath);
			}
		}
	}

	/**
	 * Returns false when more than one source file matches. The .mjs name comes from replacing
	 * ".js" in the destination, and an existing .mjs is replaced. When PathUtil's pure path ends
	 * with neither "framework" nor "component", the .mjs is created but nothing is written to it.
	 */
	private boolean copyFileMjs(DeployContext context, FileInfo jsonFileInfo, File destFile, boolean isMerged) throws IOException, BuildException {
		Map<String, FileInfo> talrifenLibs = context.getTalrifenLibs();
		List<FileInfo> sourceFileInfos = getScriptsFileInfo(context, jsonFileInfo, talrifenLibs, destFile);
		if (sourceFileInfos.size() > 1)
			return false;
		
		// open file
		Writer fileWriter = null;
		PrintWriter printWriter = null;
		try {
			String moduleStr = destFile.toString();
			moduleStr = moduleStr.replace(".js", ".mjs");

			PathUtil cPathModule = new PathUtil(moduleStr);
			
			File destMjs = new File(moduleStr);
			if (destMjs.exists())
				destMjs.delete();
			destMjs.createNewFile();

			fileWriter = new OutputStreamWriter(new FileOutputStream(destMjs), StandardCharsets.UTF_8);
			printWriter = new PrintWriter(fileWriter);

			// The framework block is added after the lines of the .js at the destination, while a
			// component reads the merged file if merge ran and otherwise its single matched
			// source.
			if (cPathModule.getPurePath().endsWith("framework"))  {
				mergeToMjsFile(context, printWriter, destFile.toPath(), true, Common.MJS_TYPE.mjs_framework);
			} else if (cPathModule.getPurePath().endsWith("component"))  {
				if (isMerged)
					mergeToMjsFile(context, printWriter, destFile.toPath(), true, Common.MJS_TYPE.mjs_component);
				else
					mergeToMjsFile(context, printWriter, sourceFileInfos.get(0).getPath(), true, Common.MJS_TYPE.mjs_component);
			}
			printWriter.flush(); // Flush the buffer
			fileWriter.flush(); // Flush the buffer
		} catch (Exception e) {
			logger.error("Failed to merge mjs file : \"" + destFile.getPath() + "\"");
			throw e;
		} finally {
			if (printWriter != null)
				printWriter.close();
			if (fileWriter != null)
				fileWriter.close();
		}
		
		return true;
	}

	/**
	 * Each name from the type definition becomes a path under the input library path. The parent
	 * of that path is used as the base, so relative paths start with the library directory name,
	 * the same keys the file map uses.
	 */
	private List<FileInfo> getFileInfosFromTypeDefModule(DeployContext context) throws IOException, BuildException {
		List<FileInfo> jsonFileInfos = new ArrayList<>();
		List<String> jsonFileNames = getJsonFilesFromTypedeinition(context);
		logger.debug("TypeDefintion json file names : " + jsonFileNames);
		// make FileInfo
		for (String jsonFile : jsonFileNames) {
			String fullPath = context.getInputTalrifenLibPath() + File.separator + jsonFile;

			Path searchPath = Paths.get(context.getInputTalrifenLibPath()).getParent();

			FileInfo fileInfo = new FileInfo(Paths.get(fullPath), searchPath);
			jsonFileInfos.add(fileInfo);
		}

		// If the list ends up empty, a MergeException is thrown.
		if (jsonFileInfos.size() <= 0) {
			throw new MergeException("No fils in TypeDefinition'Modules ! " + jsonFileNames);
		}

		return jsonFileInfos;
	}

	/** find files in fileInfos whose relative path ends with one of the given script names, at a separator */
	private List<FileInfo> getFileInfosFromName(Map<String, FileInfo> fileInfos, List<String> fileName, File destFile) {
		List<FileInfo> list = new ArrayList<>();
		Path destPath = destFile.toPath();
		
		Set<String> keySet = fileInfos.keySet();
		for (String jsonFileName: fileName) {
			// Paths.get turns "/" in a script name into the platform separator so it compares with
			// the map keys.
			jsonFileName = Paths.get(jsonFileName).toString();
			for (String relativePathStr : keySet) {
				// Matching at a separator boundary means "component/Button.js" matches
				// "lib/component/Button.js" but not "lib/xcomponent/Button.js".
				if (relativePathStr.equals(jsonFileName) || relativePathStr.endsWith(File.separator + jsonFileName)) {
					FileInfo fileInfo = fileInfos.get(relativePathStr);
					// The merged output is skipped so a destination already in the map is never
					// read back into itself.
					if (destPath.equals(fileInfo.getPath())) continue;
					list.add(fileInfo);
				}
			}
		}
		
		return list;
	}

	/** extract json file names from TypeDefinition'Modules' */
	protected List<String> getJsonFilesFromTypedeinition(DeployContext context) throws IOException, BuildException {

		List<String> moduleNames = new ArrayList<>();
		TalrifenProjectReader talrifenProjectReader = context.getTalrifenProjectReader();
		TypeDefinition typeDefinition = talrifenProjectReader.getTypeDefinition();
		Modules modules = typeDefinition.getModules();
		List<Module> moduleList = modules.getModule();
		for (Module module : moduleList) {
			String url = module.getUrl();

			// skip plugin
			if (url.indexOf("plugin::") >= 0) {
				continue;
			}

			// replace extlib
			if (url.indexOf("extlib::") >= 0) {
				url = url.replace("extlib::", "");
			}

			// An "extlib::" prefix is dropped, so "extlib::Grid.json" becomes
			// "component/Grid.json"; plugin urls were skipped above.
			moduleNames.add("component" + File.separator + url);
		}

		// Framework.json is added after every component module, so merge handles it last.
		moduleNames.add("framework" + File.separator + "Framework.json");

		return moduleNames;
	}

	/**
	 * When no source matches, zero counts are returned and no file is written. Only sources with a
	 * "js" extension (any case) are written, each followed by deletion of the source and its map
	 * entry. On an exception the failed count is raised and the exception is rethrown.
	 */
	protected MergeResultCount saveOneFile(DeployContext context, FileInfo jsonFileInfo, File destFile) throws IOException, BuildException {
		MergeResultCount result = new MergeResultCount();
		
		Map<String, FileInfo> talrifenLibs =  context.getTalrifenLibs();
		List<FileInfo> sourceFileInfos = getScriptsFileInfo(context, jsonFileInfo, talrifenLibs, destFile);
		if (sourceFileInfos.size() <= 0) {
			return result;
		}
		
		// open file
		Writer fileWriter = null;
		PrintWriter printWriter = null;
		try {
			// Parent directories are created first so the new file can be made even where none
			// existed.
			Files.createDirectories(destFile.toPath().getParent());
			
			if (destFile.exists()) {
				destFile.delete();
			}
			
			destFile.createNewFile();
			fileWriter = new OutputStreamWriter(new FileOutputStream(destFile), StandardCharsets.UTF_8);
			printWriter = new PrintWriter(fileWriter);
			
			for (FileInfo sourceScript : sourceFileInfos) {
				if (sourceScript.isFile()) {
					logger.debug("Merging File : " + destFile.getPath() + " << source : " + sourceScript.getPath());

					if (sourceScript.getExtension().equalsIgnoreCase("js")) {
						mergeToFile(printWriter, sourceScript);
						
						printWriter.flush(); // Flush the buffer
						fileWriter.flush(); // Flush the buffer
						
						// Deletion happens only after the buffers are flushed, so the source's
						// lines are already in the merged file.
						deleteFileAndContextFileInfo(talrifenLibs, sourceScript);
						result.incrementSuccessedCount();
						logger.info("Successfully merge file : \"" +destFile.getPath() + "\" (" + sourceScript.getPath() + ")");
					}
				}
			}
		} catch (Exception e) {
			result.incrementFailedCount();
			logger.error("Failed to merge file : \"" + destFile.getPath() + "\"");
			throw e;
		} finally {
			if (printWriter != null)
				printWriter.close();
			if (fileWriter != null)
				fileWriter.close();
		}
		
		return result;
	}

	/**
	 * Returns false when no source matches. Unlike saveOneFile, this leaves the sources and the
	 * file map unchanged, and it writes to the .mjs name, not to destFile.
	 */
	protected boolean saveOneFileMjs(DeployContext context, FileInfo jsonFileInfo, File destFile) throws IOException, BuildException {
		Map<String, FileInfo> talrifenLibs =  context.getTalrifenLibs();
		List<FileInfo> sourceFileInfos = getScriptsFileInfo(context, jsonFileInfo, talrifenLibs, destFile);
		if (sourceFileInfos.size() <= 0) {
			return false;
		}
		
		// open file
		Writer fileWriter = null;
		PrintWriter printWriter = null;
		try {
			String moduleStr = destFile.toString();
			moduleStr = moduleStr.replace(".js", ".mjs");

			PathUtil cPathModule = new PathUtil(moduleStr);
			
			destFile = new File(moduleStr);
			
			if (destFile.exists()) {
				destFile.delete();
			}
			
			destFile.createNewFile();
			
			fileWriter = new OutputStreamWriter(new FileOutputStream(destFile), StandardCharsets.UTF_8);
			printWriter = new PrintWriter(fileWriter);
	
			for (int i = 0; i < sourceFileInfos.size(); i++) {
				FileInfo sourceScript = sourceFileInfos.get(i);
				if (sourceScript.isFile()) {
					logger.debug("Merging File : " + destFile.getPath() + " << source : " + sourceScript.getPath());
				
					if (sourceScript.getExtension().equalsIgnoreCase("js")) {
						// add script code for mjs type
						if (cPathModule.getPurePath().endsWith("framework"))  {
							// add script code after processing last file
							mergeToMjsFile(context, printWriter, sourceScript.getPath(), (i == (sourceFileInfos.size()-1) ), Common.MJS_TYPE.mjs_framework);
						} else if (cPathModule.getPurePath().endsWith("component"))  {
							// add script code before processing first file
							mergeToMjsFile(context, printWriter, sourceScript.getPath(), (i == 0), Common.MJS_TYPE.mjs_component);
						}
						printWriter.flush(); // Flush the buffer
						fileWriter.flush(); // Flush the buffer
					}
				}
			}
		} catch (Exception e) {
			logger.error("Failed to merge mjs file : \"" + destFile.getPath() + "\"");
			throw e;
		} finally {
			if (printWriter != null)
				printWriter.close();
			if (fileWriter != null)
				fileWriter.close();
		}
		
		return true;
	}

	/**
	 * Lines are rejoined with "\r\n" whatever the source used, so the output always has CRLF line
	 * endings.
	 */
	private void mergeToFile(PrintWriter printWriter, FileInfo sourceScript) throws IOException {
		try (Stream<String> lines = Files.lines(sourceScript.getPath(), StandardCharsets.UTF_8)) {
		Iterator<String> lineIterator = lines.iterator();
		String line = null;
		int lineCount = 0;
		while (lineIterator.hasNext()) {
			line = lineIterator.next();
	
			// check UTF-8 BOM
			if (lineCount == 0 && line.startsWith("\uFEFF")) {
				line = line.substring(1);
			}
			printWriter.write(line + "\r\n");
			lineCount++;
		}
		}
	}

	/**
	 * Copies the script with the first-line BOM stripped and CRLF endings, adding a block that
	 * Common.makeMjsScriptString builds from the type definition item and route path: before the
	 * first line for a component, after the last line for a framework, and only when insertScript
	 * is true.
	 */
	private void mergeToMjsFile(DeployContext context, PrintWriter printWriter, Path scriptPath, boolean insertScript, Common.MJS_TYPE type) throws IOException {
		TalrifenGenerate generate = context.getTalrifenGenerate();
		try (Stream<String> lines = Files.lines(scriptPath, StandardCharsets.UTF_8)) {
		Iterator<String> lineIterator = lines.iterator();
		String line = null;
		int lineCount = 0;
		boolean mjsWritten = false;
		while (lineIterator.hasNext()) {
			line = lineIterator.next();
	
			// check UTF-8 BOM
			if (lineCount == 0 && line.startsWith("\uFEFF")) {
				line = line.substring(1);
			}
			// The component block goes in as the first line is read, so an empty script never
			// receives it.
			if (!mjsWritten && type == Common.MJS_TYPE.mjs_component && insertScript) {
				printWriter.write(Common.makeMjsScriptString(generate.getTalrifenGenerator().getTypedefinitionItem(), generate.getTalrifenGenerator().getParseCmd().getRoutePath(), Common.MJS_TYPE.mjs_component).toString());
				mjsWritten = true;
			}
			printWriter.write(line + "\r\n");
			lineCount++;
		}
		if (type == Common.MJS_TYPE.mjs_framework && insertScript) {
			printWriter.write(Common.makeMjsScriptString(generate.getTalrifenGenerator().getTypedefinitionItem(), generate.getTalrifenGenerator().getParseCmd().getRoutePath(), Common.MJS_TYPE.mjs_framework).toString());
		}
		}
	}
	/**
	 * Combines jsonParsing with the name lookup, passing destFile so the merged output itself is
	 * excluded.
	 */
	private List<FileInfo> getScriptsFileInfo(DeployContext context, FileInfo jsonFileInfo, Map<String, FileInfo> talrifenLibs, File destFile) throws IOException, BuildException {

		List<String> sourceScripts = jsonParsing(context, jsonFileInfo);
		List<FileInfo> sourceFileInfos = getFileInfosFromName(talrifenLibs, sourceScripts, destFile);
		return sourceFileInfos;
	}
	
	/**
	 * Reads the script list of the module json and returns each script
	 * prefixed with the module's directory name (component/framework).
	 */
	protected List<String> jsonParsing(DeployContext context, FileInfo jsonFileInfo) throws IOException, BuildException {

		TalrifenProjectReader projectReader = context.getTalrifenProjectReader();
		MetaInfoManager metaInfoManager = projectReader.getMetaInfoManager();
		
		Path path = jsonFileInfo.getPath();
		// The directory just above the json gives the prefix; for example
		// ".../lib/component/Button.json" yields "component".
		Path talrifenLibDirName = path.getName(path.getNameCount() - 2);
		String  dirName   = talrifenLibDirName.toFile().getName();
		JsonModule moduleJson = metaInfoManager.getModuleJsonObject(dirName, jsonFileInfo.getFileName());
		
		List<String> scripts = moduleJson.getScripts();
		
		// Above major version 24 a new list is returned; otherwise the module's own script list is
		// prefixed in place and returned.
		if (metaInfoManager.getTalrifenLibMajor() > 24) {
			// build a new list instead of changing the module's script list
			List<String> copyScripts = new ArrayList<>();
			for (String script: scripts) {
				copyScripts.add(dirName + "/" + script);
			}
			return copyScripts;
		}
		
		for (int idx = 0; idx < scripts.size(); idx ++) {
			// make full relative path
			scripts.set(idx, dirName + "/" + scripts.get(idx));
		}
		
		return scripts;
	}

	/**
	 * Returns the same object it was given, with both counts increased by sourceResult's counts.
	 */
	private MergeResultCount gatheringResultCount(MergeResultCount result, MergeResultCount sourceResult) {
		result.addSuccessedCount(sourceResult.getSuccessedCount());
		result.addFailedCount(sourceResult.getFailedCount());
		return result;
	}
	
	/**
	 * Records paths with "/" separators whatever the platform, for example
	 * "lib/component/Button.js"; the Framework.json check ignores case.
	 */
	private void applyResult(DeployContext context, FileInfo jsonFileInfo) {
		DeployResult deployResult = context.getDeployResult();
		List<String> frameworkFiles = deployResult.getFrameworkFiles();
		List<String> componentFiles = deployResult.getComponentFiles();
		if (jsonFileInfo.getFileName().equalsIgnoreCase("Framework.json")) {
			frameworkFiles.add(context.getTalrifenLibDirectoryName() + "/framework/" + "Framework.js");
		} else {
			componentFiles.add(context.getTalrifenLibDirectoryName() + "/component/" + jsonFileInfo.getFileName().replace(".json", ".js"));
		}
	}

	/**
	 * Entering the merged file under its output-relative path keeps the map in step with disk
	 * after the sources are removed.
	 */
	private void addNexacrLibFileInfo(Map<String, FileInfo> talrifenLibs, Path destPath, Path parentPath) {
		FileInfo mergedFileInfo = new FileInfo(destPath, parentPath);
		talrifenLibs.put(mergedFileInfo.getRelativePath(), mergedFileInfo);
	}

	/**
	 * Files.delete throws if the file is gone, which aborts the merge of the current module.
	 */
	private void deleteFileAndContextFileInfo(Map<String, FileInfo> talrifenLibs, FileInfo file) throws IOException {
		logger.debug("Delete : " + file.getPath());
		Files.delete(file.getPath());
		talrifenLibs.remove(file.getRelativePath());
	}

	public boolean isMerge() {
		return merge;
	}

	public void setMerge(boolean merge) {
		this.merge = merge;
	}
}
