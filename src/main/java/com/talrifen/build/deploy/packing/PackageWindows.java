/*
 * Packages a build output for Windows in two stages. First, packing optionally LZSS-compresses the
 * sources into a compile directory and records the compression count in the deploy result. Then
 * archive copies or archives each target selected by the mask. When compiling, archive reads from
 * the compile directory and skips plain copies of sources, resources and modules, so only the
 * start JSON, configured archives and launch pages come from that tree. The start JSON name is set
 * in the shared nameStartJson field before archive reads it.
 */
package com.talrifen.build.deploy.packing;

import com.talrifen.build.OSType;
import com.talrifen.build.deploy.ContextHelper;
import com.talrifen.build.deploy.DeployConfiguration;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.DeployException;
import com.talrifen.build.deploy.FileInfo;
import com.talrifen.build.deploy.compress.LzssCompressor;
import com.talrifen.build.deploy.compress.LzssResultCount;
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

public class PackageWindows extends PackageCommon {
	private static Logger logger = LoggerFactory.getLogger(PackageWindows.class);
	
	@Override
	public PackageResultCount packing(DeployConfiguration deployConfiguration, DeployContext context, PackageOSInfo osInfo) throws DeployException, IOException {
		
		// Set before archive runs, since its bootstrap step builds the path from this shared
		// field.
		nameStartJson = "start.json";
		
		String inputPath = context.getOutputPath();
		if(deployConfiguration.isCompile()) {
			logger.info("");
			logger.info("------ Start compile");
			
			String osDirectory = osInfo.getDeployDirectory();
			LzssCompressor lzssCompressor = new LzssCompressor();
			lzssCompressor.setCompress(true);
			// Compresses the sources for this OS directory; the returned count is stored on the
			// deploy result.
			LzssResultCount result = lzssCompressor.compress(context,osDirectory);
			context.getDeployResult().setLzssResultCount(result);
			// Later steps read the compiled tree; e.g. output out, deploy directory win and
			// compile directory c give the input out/win/c.
			inputPath += File.separator + osDirectory  + File.separator + context.getCompileDirectoryName();
			logger.info("------ Finish compile : " + result);
		}else {
			// Without compiling, an empty count is stored, so the deploy result still carries an
			// LZSS count.
			context.getDeployResult().setLzssResultCount(new LzssResultCount());
		}
		
		archive(inputPath, deployConfiguration, context, osInfo);

		return null;
	}
	
	/**
	 * Runs the same steps as the macOS packer, with two differences: plain copies are skipped when
	 * compiling, and launch pages are copied only when the source target has no archive entries.
	 */
	private PackageResultCount archive(String input, DeployConfiguration config, DeployContext context, PackageOSInfo osInfo) throws IOException {
		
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
				// Reads start.json from the input path, which is the compile directory when
				// compiling.
				FileUtility.copyFileWithDirectory(Paths.get(input + File.separator + nameStartJson), Paths.get(output + File.separator + nameStartJson));
			}
			
			// launch source
			if ( (target & DEPLOY_TARGET_SOURCE)  == DEPLOY_TARGET_SOURCE) {
				
				List<Map.Entry>entries = getArchiveInfo(DEPLOY_TARGET_SOURCE, archives);
				if(entries != null && entries.size() > 0) {
					archiveFiles(DEPLOY_TARGET_SOURCE, input, output, entries, context);
				}else {
					// Compiled output is not copied as loose sources, so with no archive entries,
					// compiling leaves at most the launch pages for this step.
					if(!config.isCompile()) {
						logger.info("Copy source ...");
						copySource(context.getSources(), output);
					}
					
					// Only library major versions above 24 get launch pages (25 copies, 24 skips),
					// read from the possibly compiled input; a missing page raises an IOException
					// handled below.
					if(config.getTalrifenLibMajor() > 24) {
						if(config.isUnArchive(OSType.Windows)) {
							FileUtils.copyFile(new File(input + File.separator + "Run.html"), new File(output + File.separator + "Run.html"));
							FileUtils.copyFile(new File(input + File.separator + "popup.html"), new File(output + File.separator + "popup.html"));
						}else {
							FileUtils.copyFile(new File(input + File.separator + "Run.zip"), new File(output + File.separator + "Run.zip"));
						}
					}
				}

			}
			
			// resource
			if ( (target & DEPLOY_TARGET_RESOURCE)  == DEPLOY_TARGET_RESOURCE) {
				
				List<Map.Entry>entries = getArchiveInfo(DEPLOY_TARGET_RESOURCE, archives);
				if(entries != null && entries.size() > 0) {
					archiveFiles(DEPLOY_TARGET_RESOURCE, input, output, entries, context);
				}else if(!config.isCompile()) {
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
				}else if(!config.isCompile()) {
					logger.info("Copy module ...");
					copyFiles(context.getTalrifenLibs(), output);
				}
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
	
	// launch.html, quickview.js, .zip, .html, .json 파일은 패키징에서 제외 하도록 한다.
	private boolean isExceptionFile(String relative, String name) {
		
		// Drops paths under the resource directory or the library prefix, and top-level files
		// ending in quickview.js, .html, .zip or .json; e.g. Run.html at the top is dropped, while
		// lib/a.json is kept.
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
