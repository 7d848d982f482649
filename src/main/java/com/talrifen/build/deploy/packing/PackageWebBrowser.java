/*
 * Packages a build output for the web browser target. It creates the deploy directory under the
 * output path and, for each bit set in the target mask, copies sources, resources and modules as
 * plain files. It reads no archive list and has no start JSON step, so the bootstrap bit has no
 * effect here. Sources pass through a narrower exclusion filter than the macOS and Windows
 * packagers use. An IOException in a step is logged and rethrown, ending the run.
 */
package com.talrifen.build.deploy.packing;

import com.talrifen.build.OSType;
import com.talrifen.build.deploy.ContextHelper;
import com.talrifen.build.deploy.DeployConfiguration;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.DeployException;
import com.talrifen.build.deploy.FileInfo;
import com.talrifen.build.io.FileUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageWebBrowser extends PackageCommon {
	private static Logger logger = LoggerFactory.getLogger(PackageWebBrowser.class);
	
	@Override
	public PackageResultCount packing(DeployConfiguration deployConfiguration, DeployContext context, PackageOSInfo osInfo) throws DeployException, IOException {
		
		String input = context.getOutputPath();
		// The deploy directory is nested inside the input directory, so the copies land within the
		// tree they are read from.
		String output = context.getOutputPath() + File.separator + osInfo.getDeployDirectory();
		OSType os = osInfo.getOSType();
		
		logger.info("");
		logger.info("------ Start deploy [" + os.getOSText() + "]");
		logger.debug("Deploy input path : " + input);
		logger.debug("Deploy output path : " + output);
		
		FileUtility.makeDir(output);
		long target = osInfo.getTargetSource();
		
		try{

			// launch source
			if ( (target & DEPLOY_TARGET_SOURCE)  == DEPLOY_TARGET_SOURCE) {
				logger.info("Copy source ...");
				// Each source file goes through isExceptionFile; directory entries are skipped.
				copySource(context.getSources(), output);
			}
			
			// resource
			if ( (target & DEPLOY_TARGET_RESOURCE)  == DEPLOY_TARGET_RESOURCE) {
				logger.info("Copy resource ...");
				String resourceDir = File.separator + RESOURCE_NAME_DIRECTORY;
				// Resources are read from the resource directory under the input path and written
				// to the same-named directory under the deploy directory.
				copyFiles(ContextHelper.getFileInfos(input + resourceDir), output + resourceDir);
			}
			
			// module
			if ( (target & DEPLOY_TARGET_MODULE)  == DEPLOY_TARGET_MODULE) {
				logger.info("Copy module ...");
				copyFiles(context.getTalrifenLibs(), output);
			}
			
		} catch (IOException e) {
			// Logged and rethrown, so the steps after the failing one are skipped.
			logger.error(e+"");
			throw e;
		}
		
		logger.info("------ Finish deploy [" + os.getOSText() + "]");
		// No count is built; callers receive null.
		return null;
	}

	/**
	 * Copies each file entry, keyed by relative path, to the same relative path under outputPath,
	 * skipping directories and excluded files; a null map returns at once.
	 */
	private PackageResultCount copySource(Map<String, FileInfo> sources, String outputPath) throws IOException {
		if( sources == null) {
			return null;
		}

		for (Map.Entry<String, FileInfo> source : sources.entrySet()) {
			
			String relativePath = source.getKey();
			FileInfo fileInfo = source.getValue();
			String outputFilePath = outputPath + File.separator + relativePath; 
			
			if(fileInfo.isFile()) {
				if(isExceptionFile(relativePath, fileInfo.getFileName()))
					continue;
				
				Path destPath = Paths.get(outputFilePath);
				FileUtility.copyFileWithDirectory(fileInfo.getPath(), destPath);
			}
		}
		return null;
	}
	
	// launch.html, .zip, .json 파일은 패키징에서 제외 하도록 한다.
	private boolean isExceptionFile(String relative, String name) {
		
		// Drops paths under the resource directory or the library prefix, and top-level files
		// named launch.html in any letter case or ending in .zip or .json. For example,
		// LAUNCH.html is dropped, while top-level index.html and quickview.js are kept.
		if(relative.startsWith(RESOURCE_NAME_DIRECTORY + File.separator)
				|| relative.startsWith("nexacrolib" + File.separator)
				|| (	(name.equals(relative))
					&&	(name.equalsIgnoreCase("launch.html")
						|| name.endsWith(".zip")
						|| name.endsWith(".json"))
					))
			return true;
		else
			return false;
	}
}
