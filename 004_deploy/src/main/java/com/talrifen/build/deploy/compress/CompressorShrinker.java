/*
 * Deploys project sources and library files into the output path, either copying them as they are
 * or running JavaScript files through a minifier script hosted in a GraalVM polyglot context.
 * compressShrink is the entry point. With compress off it only copies. With compress on it builds
 * the script context with initialize, flags entries from the project's ignore list, then walks the
 * project map and then the library map. The flags must be set before the call, and the counts for
 * each map are merged into one result.
 */
package com.talrifen.build.deploy.compress;

import com.talrifen.build.BuildException;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.DeployException;
import com.talrifen.build.deploy.FileInfo;
import com.talrifen.build.io.FileUtility;
import com.talrifen.project.entity.IgnoreCompress;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompressorShrinker {
	private static Logger logger = LoggerFactory.getLogger(CompressorShrinker.class);
	
	boolean compress;
	boolean shrink;
	boolean ignoreEval;
	
	/**
	 * Script context owned by this object; initialize closes any previous one before replacing it.
	 */
	Context context;
	/**
	 * Global main function from the loaded scripts, called as main(argCount, argArray); only
	 * initialize sets it.
	 */
	Value mainFunciton;
	
	/**
	 * Script resources loaded from the classpath folder js/, evaluated in this array order into
	 * one context, so each sees the globals defined by those before it.
	 */
	String[] jsFiles = {
		"TalrifenExtJava.js",
		"MigratorBase.js",
		"JSTokenizer.js",
		"ScriptInfo.js",
		"ScriptParser.js",
		"ScriptMigrator.js",
		"Shrink.js"
	};
	
	public CompressResultCount compressShrink(DeployContext context) throws IOException, BuildException {
		CompressResultCount result = new CompressResultCount();

		// With compress off no script context is created and the ignore list is not read; every
		// file is copied.
		if (!compress) {
			logger.debug("Compress skipped");
			CompressResultCount projectResult = copyProject(context);
			CompressResultCount moduleResult = copyTalrifenLib(context);
			
			gatheringResult(result, projectResult, moduleResult);
			
			return result;
		}

		initialize();
		setIgnore(context);

		CompressResultCount projectResult = compressProject(context);
		CompressResultCount moduleResult = compressTalrifenLib(context);
		
		gatheringResult(result, projectResult, moduleResult);
		
		return result;
	}
	
	protected void initialize() throws IOException {
		// Closing the old context releases the previous engine; mainFunciton is reassigned below
		// because the old function belongs to the closed context.
		if (context != null) {
			context.close();
		}
		// Requests ECMAScript version 13 and lets the scripts look up and access any host Java
		// class and member.
		context = Context.newBuilder("js")
				.option("js.ecmascript-version", "13")
				.allowHostClassLookup(s -> true)
				.allowHostAccess(HostAccess.ALL)
				.build();

		for(String js : jsFiles) {
			context.eval(Source.newBuilder("js", ClassLoader.getSystemResource("js/" + js)).build());
		}
		
		mainFunciton = context.getBindings("js").getMember("main");
	}
	
	/**
	 * Flags files named in the project's ignore-compress list so that compress copies them instead
	 * of minifying. Each relative entry is normalized and compared case-insensitively with the map
	 * keys, project sources first. A match there ends the search, so the library map is checked
	 * only when no source matched, and only the first match is flagged. On a system that uses '/',
	 * "lib/./a.js" becomes "lib/a.js" and matches the key "LIB/A.js".
	 */
	private void setIgnore(DeployContext context) throws BuildException, IOException {
		Map<String, FileInfo> sources		  = context.getSources();
		Map<String, FileInfo> talrifenLibs     = context.getTalrifenLibs();
		List<IgnoreCompress> ignoreCompressFiles = context.getTalrifenProjectReader().getIgnoreCompress();
        
		for (IgnoreCompress ignoreCompress : ignoreCompressFiles) {
			boolean        bFind = false;
			String         ignoreFileName = ignoreCompress.getPath();
			Path           ignoreFile = Paths.get(ignoreFileName);

			// Absolute entries are only logged and skipped; they never flag a file.
			if (ignoreFile.isAbsolute()) {
				logger.info("Skip checking for compression ignore file : \"" + ignoreFile.toString() + "\"");
				continue;
			}
			
			ignoreFile = ignoreFile.normalize();
			ignoreFileName = ignoreFile.toString();

			Set<String> sourceRelativePaths = sources.keySet();
			for (String sourceRelativePath : sourceRelativePaths) {
				if (ignoreFileName.equalsIgnoreCase(sourceRelativePath)) {
					sources.get(sourceRelativePath).setIgnoreCompress(true);
					logger.debug("Ignore file : " + sourceRelativePath);
					bFind = true;
					break;
				}
			}
			
			if (!bFind) {
				Set<String> talrifenLibRelativePathStrs = talrifenLibs.keySet();
				for (String talrifenLibRelativePath : talrifenLibRelativePathStrs) {
					if (ignoreFileName.equalsIgnoreCase(talrifenLibRelativePath)) {
						talrifenLibs.get(talrifenLibRelativePath).setIgnoreCompress(true);
						logger.debug("Ignore file : " + talrifenLibRelativePath);
						break;
					}
				}
			}
		}
	}
	
	
	
	protected CompressResultCount copyProject(DeployContext context) throws IOException {
		return copyFiles(context, context.getSources());
	}
	
	protected CompressResultCount compressProject(DeployContext context) throws DeployException, IOException {
		Map<String, FileInfo> sources = context.getSources();
		
		CompressResultCount result = compress(context, sources);
		logger.debug("Compress project : " + result.toString());
		
		return result;
	}
	
	protected CompressResultCount copyTalrifenLib(DeployContext context) throws IOException {
		return copyFiles(context, context.getTalrifenLibs());
	}
	
	protected CompressResultCount compressTalrifenLib(DeployContext context) throws DeployException, IOException {
		Map<String, FileInfo> sources = context.getTalrifenLibs();
		CompressResultCount result =  compress(context, sources);
		logger.debug("Compress talrifen library : " + result.toString());
		
		return result;
	}
	
	/**
	 * Copies each file entry to outputPath, then the separator, then its map key, and makes a
	 * directory for each directory entry; only files raise the copy count.
	 */
	protected CompressResultCount copyFiles(DeployContext context, Map<String, FileInfo> sources) throws IOException {
		CompressResultCount result = new CompressResultCount();
		
		for( Map.Entry<String, FileInfo> source : sources.entrySet()) {
			String relativePath = source.getKey();
			FileInfo fileInfo = source.getValue();
			String outputFilePath = context.getOutputPath() + File.separator + relativePath;
			
			if (fileInfo.isFile()) {
				Path destPath = Paths.get(outputFilePath);
				
				FileUtility.copyFileWithDirectory(fileInfo.getPath(), destPath);
				result.incrementCopyCount();
			}
			
			if (fileInfo.isDirectory()) {
				FileUtility.makeDir(outputFilePath);
			}
		}

		logger.debug("Copy : " + result.toString());
		return result;
	}

	
	/**
	 * For each entry: a file with extension js, in any case, that is not ignore-flagged is passed
	 * to the script's main with the mirrored output path; other files are copied and counted;
	 * directories are made. Because checkResult throws on any unsuccessful script result, one
	 * failure ends the loop and leaves later entries unprocessed.
	 */
	private CompressResultCount compress(DeployContext context, Map<String, FileInfo> sources) throws DeployException, IOException {
		CompressResultCount result = new CompressResultCount();

		for( Map.Entry<String, FileInfo> source : sources.entrySet()) {
			String relativePath = source.getKey();
			FileInfo fileInfo = source.getValue();
			String outputFilePath = context.getOutputPath() + File.separator + relativePath;
			
			if (fileInfo.isFile()) {
				if ( fileInfo.getExtension().equalsIgnoreCase("js") && !fileInfo.isIgnoreCompress()) {
					String[] arrguments = makeArguments(fileInfo, outputFilePath);
					int length = arrguments.length;
					
					logger.debug("CompressShrink : " + outputFilePath + " << source : " + fileInfo.getPath());

					// Passes two arguments, the count and the array, in the style of an argc/argv
					// call.
					Value returnValue = mainFunciton.execute(length, arrguments);

					if (checkResult(result, returnValue, fileInfo)) {
						logger.info("Successfully compress file : \"" + outputFilePath + "\"");
					} else {
						logger.error("Failed to compress file : \"" + fileInfo.getPath() + "\"");
					}
				} else {
					Path destPath = Paths.get(outputFilePath);
					
					FileUtility.copyFileWithDirectory(fileInfo.getPath(), destPath);
					result.incrementCopyCount();
				}
			}
			
			if (fileInfo.isDirectory()) {
				FileUtility.makeDir(outputFilePath);
			}
		}
		
		return result;
	}
	
	/**
	 * Minifies one file outside the deploy maps. Unlike makeArguments, the first argument is the
	 * working directory and the script's return value is not checked. mainFunciton must already be
	 * set by initialize.
	 */
	public void compressFile(String srcPath, String destPath) {
		logger.info("Compress : " + destPath);

		List<String> args = new ArrayList<String>();
		
		args.add(System.getProperty("user.dir"));
		args.add("-FILE");
		args.add(srcPath);
		args.add("-O");
		args.add(destPath);
		if (shrink) {
			args.add("-SHRINK");
		}
		
		if (ignoreEval) {
			args.add("-IGNOREEVAL");
		}
		
		
		int length = args.size();
		
		mainFunciton.execute(length, args.toArray(new String[length]));
	}

	/**
	 * With shrink on and ignoreEval off, source /src/a.js and output /out/a.js give ["", "-FILE",
	 * "/src/a.js", "-O", "/out/a.js", "-SHRINK"], length 6.
	 */
	private  String[] makeArguments(FileInfo fileInfo, String outputFilePath) {
		List<String> args = new ArrayList<String>();
		
		args.add("");
		args.add("-FILE");
		args.add(fileInfo.getPath().toString());
		args.add("-O");
		args.add(outputFilePath);
		if (shrink) {
			args.add("-SHRINK");
		}
		
		if (ignoreEval) {
			args.add("-IGNOREEVAL");
		}
		
		int length = args.size();

		return args.toArray(new String[length]);
	}
	
	/**
	 * A success is a string result that contains "completed"; it increments the success count and
	 * returns true. Any other string, or a value that is not a string, is logged and thrown as a
	 * DeployException, so this method never returns false.
	 */
	private boolean checkResult(CompressResultCount result, Value returnValue, FileInfo fileInfo) throws DeployException {
		boolean ret = true;
		
		if (returnValue.isString()) {
			String resultString = returnValue.asString();
			if (resultString.contains("completed")) {
				result.incrementSuccessedCount();
		    } else {
		    	logger.error("Failed to compress file : \"" + fileInfo.getPath() + "\"");
		    	throw new DeployException(returnValue.getClass() + ", value=" + returnValue);
		    }
		} else {
			logger.error("Failed to compress file : \"" + fileInfo.getPath() + "\"");
			throw new DeployException("return value is no string: " + returnValue.getClass() + ", value=" + returnValue);
		}
		
		return ret;
	}
	
	/**
	 * Adds both partial tallies into result and returns that same instance.
	 */
	private CompressResultCount gatheringResult(CompressResultCount result, CompressResultCount projectResult, CompressResultCount moduleResult) {
		result.addSuccessedCount(projectResult.getSuccessedCount());
		result.addSuccessedCount(moduleResult.getSuccessedCount());
		
		result.addFailedCount(projectResult.getFailedCount());
		result.addFailedCount(moduleResult.getFailedCount());
		
		result.addCopyCount(projectResult.getCopyCount());
		result.addCopyCount(moduleResult.getCopyCount());
		
		return result;
	}

	public boolean isCompress() {
		return compress;
	}

	public boolean isShrink() {
		return shrink;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public void setShrink(boolean shrink) {
		this.shrink = shrink;
	}

	public boolean isIgnoreEval() {
		return ignoreEval;
	}

	public void setIgnoreEval(boolean ignoreEval) {
		this.ignoreEval = ignoreEval;
	}
}
