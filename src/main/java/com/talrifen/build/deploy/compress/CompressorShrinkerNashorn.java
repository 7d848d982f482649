/*
 * Compresses JavaScript deploy files by evaluating bundled scripts in the Nashorn engine and
 * calling their main function for each file. When compression is off, compressShrink copies
 * everything through the base class. Otherwise it loads the scripts with initialize, marks ignored
 * entries, and runs compress over the project and library maps. Every script call depends on the
 * invocable built in initialize, so initialize must run before compress or compressFile. Each
 * script result goes through checkResult, which counts a success or throws.
 */
package com.talrifen.build.deploy.compress;

import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.DeployException;
import com.talrifen.build.deploy.FileInfo;
import com.talrifen.build.io.FileUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompressorShrinkerNashorn extends CompressorShrinkerImpl {

	private static Logger logger = LoggerFactory.getLogger(CompressorShrinkerNashorn.class);

	Invocable invocable;

	public CompressorShrinkerNashorn() {
	}

	@Override
	public CompressResultCount compressShrink(DeployContext context) throws Exception {
		CompressResultCount result = new CompressResultCount();
		
		if (!compress) {
			logger.debug("------ Compress skipped");

			CompressResultCount projectResult = copyProject(context);
			CompressResultCount moduleResult = copyTalrifenLib(context);

			gatheringResult(result, projectResult, moduleResult);

			return result;
		}
		logger.info("------ Start compress");

		initialize();

		this.setIgnore(context);

		CompressResultCount projectResult = compressProject(context);
		CompressResultCount moduleResult = compressTalrifenLib(context);

		gatheringResult(result, projectResult, moduleResult);

		logger.info("------ Finish compress : " + result);
		return result;
	}

	/**
	 * The scripts are read from js/ on the system class path as UTF-8 and evaluated in array order
	 * into one engine, so they share one global scope and later files see earlier definitions.
	 */
	public void initialize() throws IOException, ScriptException {

		String[] jsFiles = { "TalrifenExtJava.js", "MigratorBase.js"
				, "JSTokenizer.js"
				, "ScriptInfo.js"
				, "ScriptParser.js"
				, "ScriptMigrator.js"
				, "Shrink.js"
			};

		// getEngineByName returns null when no engine of that name is registered.
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
		for(String js : jsFiles){
			try (InputStreamReader reader = new InputStreamReader(ClassLoader.getSystemResourceAsStream("js/" + js), StandardCharsets.UTF_8)) {
				engine.eval(reader);
			}
		}
		// Kept as Invocable so compress and compressFile can call main by name.
		invocable = (Invocable) engine;
	}

	@Override
	public void compressFile(String srcPath, String destPath) throws Exception{
		// Builds the same list as makeArguments from the same flags.
		List<String> args = new ArrayList<String>();
		args.add("");
		args.add("-FILE");
		args.add(srcPath);
		args.add("-O");
		args.add(destPath);
		if(shrink)args.add("-SHRINK");
		if(ignoreEval)args.add("-IGNOREEVAL");

		int length = args.size();
		// main receives the argument count and the array as two separate arguments.
		Object returnValue = invocable.invokeFunction("main", length, args.toArray(new String[length]));

		// Only a string containing "completed" counts as success; any other string or a non-string
		// result throws DeployException.
		if(returnValue instanceof String) {
			String resultString = String.valueOf(returnValue);
			if(resultString.contains("completed")) logger.info("Successfully compress file : \"" + destPath + "\"");
			else {
				logger.error("Failed to compress file : \"" + srcPath + "\"");
				throw new DeployException(returnValue.getClass() + ", value=" + returnValue);
			}
		} else {
			logger.error("Failed to compress file : \"" + srcPath + "\"");
			throw new DeployException("return value is no string: " + returnValue.getClass() + ", value=" + returnValue);
		}
	}

	protected CompressResultCount compressProject(DeployContext context) throws DeployException, IOException, NoSuchMethodException, ScriptException{
		Map<String, FileInfo> sources = context.getSources();
		CompressResultCount result = compress(context, sources);
		logger.debug("Compress project : " + result.toString());
		return result;
	}

	protected CompressResultCount compressTalrifenLib(DeployContext context) throws DeployException, IOException, NoSuchMethodException, ScriptException{
		Map<String, FileInfo> sources = context.getTalrifenLibs();
		CompressResultCount result = compress(context, sources);
		logger.debug("Compress talrifen library : " + result.toString());
		return result;
	}

	private CompressResultCount compress(DeployContext context, Map<String, FileInfo> sources) throws DeployException, IOException, NoSuchMethodException, ScriptException{

		CompressResultCount result = new CompressResultCount();

		// A file is compressed only when its extension is js in any case and setIgnore has not
		// marked it. Every other file, including marked scripts, is copied unchanged and counted
		// in copyCount; for example, Main.JS is compressed while style.css is copied.
		for(Map.Entry<String, FileInfo> source : sources.entrySet()) {
			String relativePath = source.getKey();
			FileInfo fileInfo = source.getValue();
			String outputFilePath = context.getOutputPath() + File.separator + relativePath;

			if(fileInfo.isFile()) {
				if(fileInfo.getExtension().equalsIgnoreCase("js") && (!fileInfo.isIgnoreCompress())) {
					String[] arrguments = makeArguments(fileInfo.getPath().toString(), outputFilePath);
					int length = arrguments.length;
					logger.debug("CompressShrink : " + outputFilePath +" << source : " + fileInfo.getPath());
					// A failed script result throws out of checkResult, which ends the pass with
					// earlier outputs already written.
					Object returnValue = this.invocable.invokeFunction("main", length, arrguments);
					if(this.checkResult(result, returnValue, fileInfo)) logger.info("Successfully compress file : \"" + outputFilePath + "\"");
					else logger.error("Failed to compress file : \"" + fileInfo.getPath() + "\"");
				}else {
					Path destPath = Paths.get(outputFilePath);
					FileUtility.copyFileWithDirectory(fileInfo.getPath(), destPath);
					result.incrementCopyCount();
				}
			}
			// A directory entry only creates the matching output directory; unlike copyFiles, this
			// loop does not walk its contents.
			if(fileInfo.isDirectory()) {
				FileUtility.makeDir(outputFilePath);
			}
		}
		return result;
	}

	/**
	 * Returns true and adds a success only for a string containing "completed"; other results
	 * throw instead of returning false.
	 */
	private boolean checkResult(CompressResultCount result, Object returnValue, FileInfo fileInfo) throws DeployException {
		boolean ret = true;
		if(returnValue instanceof String) {
			String resultString = String.valueOf(returnValue);
			if(resultString.contains("completed")) {
				result.incrementSuccessedCount();
			}
			else {
				logger.error("Failed to compress file : \"" + fileInfo.getPath() + "\"");
				throw new DeployException(returnValue.getClass() + ", value=" + returnValue);
			}
		} else {
			logger.error("Failed to compress file : \"" + fileInfo.getPath() + "\"");
			throw new DeployException("return value is no string: " + returnValue.getClass() + ", value=" + returnValue);
		}
		return ret;
	}

}
