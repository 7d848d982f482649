/*
 * Holds the logic shared by the compressor variants: the compress, shrink and ignore-eval flags,
 * matching of the project's ignore list against the source and library maps, plain copying of
 * those maps to the output path, building of the script argument list and summing of pass results.
 * Subclasses call setIgnore before compressing so marked entries can be told apart. They use
 * copyProject and copyTalrifenLib when compression is off, and add both passes into one count with
 * gatheringResult.
 */
package com.talrifen.build.deploy.compress;

import com.talrifen.build.BuildException;
import com.talrifen.build.deploy.DeployContext;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CompressorShrinkerImpl implements CompressorShrinker {
	private static Logger logger = LoggerFactory.getLogger(CompressorShrinkerImpl.class);
	
	/**
	 * These package-private flags are all false until set and are read directly by subclasses;
	 * compress picks between the copy path and the compress path.
	 */
	boolean compress;
	boolean shrink;
	boolean ignoreEval;
	
	/**
	 * 제외 항목 목록 설정을 처리한다.
	 * @param context
	 * @throws BuildException
	 * @throws IOException
	 */
	public void setIgnore(DeployContext context) throws BuildException, IOException {
		Map<String, FileInfo> sources = context.getSources();
		Map<String, FileInfo> talrifenLibs = context.getTalrifenLibs();
		List<IgnoreCompress> ignoreCompressFiles = context.getTalrifenProjectReader().getIgnoreCompress();
		for(IgnoreCompress ignoreCompress:ignoreCompressFiles) {
			boolean bFind = false;
			String ignoreFileName = ignoreCompress.getPath();
			// Only a path holding the marker followed by a backslash is rewritten; for example,
			// with a library directory named lib, _extlib_\grid.js becomes lib\component\grid.js.
			if(ignoreFileName.contains("_extlib_\\")) {
                ignoreFileName = ignoreFileName.replace("_extlib_", context.getTalrifenLibDirectoryName() + "\\component");
			}

			Path ignoreFile = Paths.get(ignoreFileName);
			// An absolute entry is logged and skipped without any matching.
			if(ignoreFile.isAbsolute()) {
				logger.info("Skip checking for compression ignore file : \"" + ignoreFile.toString() + "\"");
				continue;
			}
			// Normalizing drops . and .. segments, so an entry such as a/../b.js compares as b.js.
			ignoreFile = ignoreFile.normalize();
			ignoreFileName = ignoreFile.toString();

			// 프로젝트에서 위치 확인
			Set<String> sourceRelativePaths = sources.keySet();
			for(String sourceRelativePath : sourceRelativePaths) {
				// Matching ignores case and stops at the first hit; the library map is searched
				// only when no project source matched.
				if(ignoreFileName.equalsIgnoreCase(sourceRelativePath)) {
					sources.get(sourceRelativePath).setIgnoreCompress(true);
					logger.debug("Ignore file : " + sourceRelativePath);
					bFind = true;
					break;
				}
			}
			if(!bFind) {
				// 라이브러리에서 위치 확인
				Set<String> talrifenLibRelativePathStrs = talrifenLibs.keySet();
				for(String talrifenLibRelativePath : talrifenLibRelativePathStrs) {
					if(ignoreFileName.equalsIgnoreCase(talrifenLibRelativePath)) {
						talrifenLibs.get(talrifenLibRelativePath).setIgnoreCompress(true);
						logger.debug("Ignore file : " + talrifenLibRelativePath);
						break;
					}
				}
			}
		}
	}

	public CompressResultCount copyProject(DeployContext context) throws IOException{
		return copyFiles(context, context.getSources());
	}
	
	public CompressResultCount copyTalrifenLib(DeployContext context) throws IOException {
		return copyFiles(context, context.getTalrifenLibs());
	}
	
	protected CompressResultCount copyFiles(DeployContext context, Map<String, FileInfo> sources) throws IOException{
		CompressResultCount result = new CompressResultCount();
		
		for(Map.Entry<String, FileInfo> source : sources.entrySet()) {
			String relativePath = source.getKey();
			FileInfo fileInfo = source.getValue();
			// Each key is joined onto the output path, so each entry keeps its relative location
			// in the output.
			String outputFilePath = context.getOutputPath() + File.separator + relativePath;
			 
			if(fileInfo.isFile()) {
				Path destPath = Paths.get(outputFilePath);
				FileUtility.copyFileWithDirectory(fileInfo.getPath(), destPath);
				// Copies are counted only in copyCount; success and fail counts are left
				// untouched.
				result.incrementCopyCount();
			}
			
			if(fileInfo.isDirectory()) {
				List<Path> pathList = FileUtility.listRecusiveFiles(fileInfo.getPath().toString());
				for (Path srcPath : pathList) {
					if (srcPath.toFile().isFile()) {
						// The source directory prefix is cut from each file path and the rest is
						// appended; for example, entry img at /p/img with file /p/img/a/b.png goes
						// to output/img/a/b.png.
						Path destPath = Paths.get(outputFilePath, srcPath.toString().substring(fileInfo.getPath().toString().length()));
						FileUtility.copyFileWithDirectory(srcPath, destPath);
						result.incrementCopyCount();
					}
				}
			}
		}
		logger.debug("Copy : " + result.toString());
		return result;
	}
	
	public String[] makeArguments(String inputFilePath, String outputFilePath) {
		List<String> args = new ArrayList<String>();
		// Slot 0 is an empty string, so flags start at index 1; with shrink on and ignoreEval off
		// the result is "", -FILE, input, -O, output, -SHRINK, which is six entries.
		args.add("");
		args.add("-FILE");
		args.add(inputFilePath);
		args.add("-O");
		args.add(outputFilePath);
		if (shrink) {
			args.add("-SHRINK");
		}
		if (ignoreEval) {
			args.add("-IGNOREEVAL");
		}
		
		return args.toArray(new String[args.size()]);
	}
	
	/**
	 * Adds both parts into result and returns that same object, so counts already in result are
	 * kept.
	 */
	public CompressResultCount gatheringResult(CompressResultCount result, CompressResultCount projectResult,
			CompressResultCount moduleResult) {
		result.addSuccessedCount(projectResult.getSuccessedCount());
		result.addSuccessedCount(moduleResult.getSuccessedCount());
		result.addFailedCount(projectResult.getFailedCount());
		result.addFailedCount(moduleResult.getFailedCount());
		result.addCopyCount(projectResult.getCopyCount());
		result.addCopyCount(moduleResult.getCopyCount());
		
		return result;
	}

	@Override
	public boolean isCompress() {
		return compress;
	}
	@Override
	public void setCompress(boolean compress) {
		this.compress = compress;
	}
	public boolean isShrink() {
		return shrink;
	}
	@Override
	public void setShrink(boolean shrink) {
		this.shrink = shrink;
	}
	public boolean isIgnoreEval() {
		return ignoreEval;
	}
	@Override
	public void setIgnoreEval(boolean ignoreEval) {
		this.ignoreEval = ignoreEval;
	}

	@Override
    public void release() {
    }

}
