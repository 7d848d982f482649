/*
 * Packages a build output for macOS. It creates the OS deploy directory under the output path.
 * Then, for each bit set in the OS target mask, it copies the start JSON, sources, resources and
 * modules, or builds archives when archive entries are configured for that target. The start JSON
 * name is set in the shared nameStartJson field before the bootstrap step reads it, and sources
 * pass through isExceptionFile during copySource. An IOException in any step is logged and
 * rethrown, ending the run.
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
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageMacOS extends PackageCommon {
	private static Logger logger = LoggerFactory.getLogger(PackageMacOS.class);
	
	@Override
	public PackageResultCount packing(DeployConfiguration deployConfiguration, DeployContext context, PackageOSInfo osInfo) throws DeployException, IOException {
		
		// Must be set before the bootstrap copy below, which builds its path from this shared
		// field.
		nameStartJson = "start_macos.json";
		String input = context.getOutputPath();
		// The deploy directory sits inside the input directory, e.g. input out and deploy
		// directory mac give out/mac.
		String output = context.getOutputPath() + File.separator + osInfo.getDeployDirectory();
		OSType os = osInfo.getOSType();
		
		logger.info("");
		logger.info("------ Start deploy [" + os.getOSText() + "]");
		logger.debug("Deploy input path : " + input);
		logger.debug("Deploy output path : " + output);
		
		FileUtility.makeDir(output);
		long target = osInfo.getTargetSource();
		
		Map<String, List<String>> archives = osInfo.getArchiveList();
		
		try{
			// start json
			if ( (target & DEPLOY_TARGET_BOOTSTRAP)  == DEPLOY_TARGET_BOOTSTRAP) {
				
				FileUtility.copyFileWithDirectory(Paths.get(input + File.separator + nameStartJson), Paths.get(output + File.separator + nameStartJson));
			}
			
			// launch source
			if ( (target & DEPLOY_TARGET_SOURCE)  == DEPLOY_TARGET_SOURCE) {
				// A non-empty entry list sends this target into archives; otherwise its files are
				// copied one by one.
				List<Map.Entry>entries = getArchiveInfo(DEPLOY_TARGET_SOURCE, archives);
				if(entries != null && entries.size() > 0) {
					archiveFiles(DEPLOY_TARGET_SOURCE, input, output, entries, context);
				}else {
					logger.info("Copy source ...");
					copySource(context.getSources(), output);
				}
				
				// Launch pages are copied only for library major versions above 24 (25 copies, 24
				// skips), whether the sources were archived or copied. A missing page raises an
				// IOException that ends the run through the catch below.
				if(deployConfiguration.getTalrifenLibMajor() > 24) {
					if(deployConfiguration.isUnArchive(OSType.macOS)) {
						FileUtils.copyFile(new File(input + File.separator + "Run.html"), new File(output + File.separator + "Run.html"));
						FileUtils.copyFile(new File(input + File.separator + "popup.html"), new File(output + File.separator + "popup.html"));
					}else {
						FileUtils.copyFile(new File(input + File.separator + "Run.zip"), new File(output + File.separator + "Run.zip"));
					}
				}
			}
			
			// resource
			if ( (target & DEPLOY_TARGET_RESOURCE)  == DEPLOY_TARGET_RESOURCE) {
				List<Map.Entry>entries = getArchiveInfo(DEPLOY_TARGET_RESOURCE, archives);
				if(entries != null && entries.size() > 0) {
					archiveFiles(DEPLOY_TARGET_RESOURCE, input, output, entries, context);
				}else {
					logger.info("Copy resource ...");
					String resourceDir = File.separator + RESOURCE_NAME_DIRECTORY;
					copyFiles(ContextHelper.getFileInfos(input + resourceDir), output + resourceDir);
				}
			}
			
			// module
			if ( (target & DEPLOY_TARGET_MODULE)  == DEPLOY_TARGET_MODULE) {
				List<Map.Entry>entries = getArchiveInfo(DEPLOY_TARGET_MODULE, archives);
				if(entries != null && entries.size() > 0) {
					archiveFiles(DEPLOY_TARGET_MODULE, input, output, entries, context);
				}else {
					logger.info("Copy module ...");
					copyFiles(context.getTalrifenLibs(), output);
				}
			}
		} catch (IOException e) {
			// The exception is logged and rethrown, so the steps after the failing one are
			// skipped.
			logger.error(e+"");
			throw e;
		}
		
		logger.info("------ Finish deploy [" + os.getOSText() + "]");
		
		// No count is built; callers receive null.
		return null;
	}
	
	/**
	 * Copies each file entry, keyed by relative path, to the same relative path under outputPath,
	 * skipping directory entries and excluded files; a null map returns at once.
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
	
	// launch.html, quickview.js, .zip, .html, .json 파일은 패키징에서 제외 하도록 한다.
	private boolean isExceptionFile(String relative, String name) {
		
		// Drops paths under the resource directory or the library prefix, and top-level files
		// (name equals relative path) ending in quickview.js, .html, .zip or .json; e.g.
		// index.html is dropped but app/index.html is kept.
		if(relative.startsWith(RESOURCE_NAME_DIRECTORY + File.separator)
				|| relative.startsWith("nexacrolib" + File.separator)
				|| (	(name.equals(relative))
					&&	(name.endsWith("quickview.js")
						|| name.endsWith(".html")
						|| name.endsWith(".zip")
						|| name.endsWith(".json"))
					))
			return true;
		else
			return false;
	}
}
