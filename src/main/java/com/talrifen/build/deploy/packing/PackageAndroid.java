/*
 * Copies or zips a generated build for Android into a per-OS folder inside the build output.
 * packing reads a target bit mask and handles the bootstrap json, source, resource and module
 * steps in that order. For each of the last three steps, getArchiveInfo decides between two paths:
 * archiveFiles zips the configured archives, or the files are copied as they are. copySource and
 * isExceptionFile filter the plain source copy, leaving out files that other steps handle or that
 * are not deployed loose.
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

/**
 * Packaging - Android 
 */
public class PackageAndroid extends PackageCommon {
	private static Logger logger = LoggerFactory.getLogger(PackageAndroid.class);
	
    @Override
    public PackageResultCount packing(DeployConfiguration deployConfiguration, DeployContext context, PackageOSInfo osInfo) throws DeployException, IOException {
    	// Must be set before the bootstrap step reads it; the field is inherited shared state, so
    	// each packing call names its own start file.
    	this.nameStartJson = "start_android.json";
    	
        String input = context.getOutputPath();
        // The deploy folder sits inside the input folder, e.g. output path "/out" with deploy
        // directory "android" gives "/out/android".
        String output = context.getOutputPath() + File.separator + osInfo.getDeployDirectory();
        OSType os = osInfo.getOSType();
        
        logger.info("");
        logger.info("------ Start deploy [" + os.getOSText() + "]");
        logger.debug("Deploy input path : " + input);
        logger.debug("Deploy output path : " + output);

        FileUtility.makeDir(output);

        // Each step tests only its own bit, so a mask of BOOTSTRAP|RESOURCE (0x1001) runs just the
        // bootstrap and resource steps.
        long target = osInfo.getTargetSource();
        Map<String, List<String>> archives = osInfo.getArchiveList();
        
        // An IOException from any step is logged and rethrown. Later steps are then skipped,
        // and the caller receives the exception.
        try {
        	// Copy bootstrap json file
    		if ((target & DEPLOY_TARGET_BOOTSTRAP) == DEPLOY_TARGET_BOOTSTRAP) {
    			FileUtility.copyFileWithDirectory(Paths.get(input + File.separator + this.nameStartJson), Paths.get(output + File.separator + this.nameStartJson));
    		}    		

    		// Packaging source
            if ((target & DEPLOY_TARGET_SOURCE) == DEPLOY_TARGET_SOURCE) {
    			List<Map.Entry> list = getArchiveInfo(DEPLOY_TARGET_SOURCE, archives);
    			// getArchiveInfo returns null when no archives are configured and an empty list
    			// when none fit source; both cases fall back to a plain copy.
    			if (list != null && list.size() > 0) {
    			    archiveFiles(DEPLOY_TARGET_SOURCE, input, output, list, context);
    			} else {
    				// just copy source
    				logger.info("Copy source ...");
    				copySource(context.getSources(), output);
    			}
    			// The Run and popup pages are added only for library major versions above 21. With
    			// unarchive set, the loose html pages are copied; otherwise Run.zip is copied. A
    			// missing input file makes FileUtils throw, which ends packing.
    			if(deployConfiguration.getTalrifenLibMajor() > 21) {
	    			if(deployConfiguration.isUnArchive(OSType.Android)){
	    				FileUtils.copyFile(new File(input + File.separator + "Run.html"), new File(output + File.separator + "Run.html"));
	    				FileUtils.copyFile(new File(input + File.separator + "popup.html"), new File(output + File.separator + "popup.html"));
	    			}else {
	    				FileUtils.copyFile(new File(input + File.separator + "Run.zip"), new File(output + File.separator + "Run.zip"));
	    			}
    			}
            }
      
            // Packaging resource
            if ((target & DEPLOY_TARGET_RESOURCE) == DEPLOY_TARGET_RESOURCE) {
                List<Map.Entry> list = getArchiveInfo(DEPLOY_TARGET_RESOURCE, archives);
                if (list != null && list.size() > 0) {
                    archiveFiles(DEPLOY_TARGET_RESOURCE, input, output, list, context);
                } else {
                    // just copy resource folder
                    logger.info("Copy resource ...");
                    String resourceDir = File.separator + RESOURCE_NAME_DIRECTORY;
                    copyFiles(ContextHelper.getFileInfos(input + resourceDir), output + resourceDir);
                }
            }

            // Packaging nexacrolib
            if ((target & DEPLOY_TARGET_MODULE) == DEPLOY_TARGET_MODULE) {
    			List<Map.Entry> list = getArchiveInfo(DEPLOY_TARGET_MODULE, archives);
    			if (list != null && list.size() > 0) {
    			    archiveFiles(DEPLOY_TARGET_MODULE, input, output, list, context);
    			} else {
    			    // just copy nexacrolib folder
                    logger.info("Copy module ...");
                    copyFiles(context.getTalrifenLibs(), output);
                }
    		}
            
        } catch (IOException e) {
            logger.error(e + "");
            throw e;
        }
        
        logger.info("------ Finish deploy [" + os.getOSText() + "]");

        // No result count is built, so callers always get null here.
        return null;
    }

    private PackageResultCount copySource(Map<String, FileInfo> sources, String outputPath) throws IOException {

        // A null source map copies nothing and also returns null.
        if (sources == null) {
            return null;
        }
        
        for (Map.Entry<String, FileInfo> source : sources.entrySet()) {
            String relativePath = source.getKey();
            FileInfo fileInfo = source.getValue();

            String outputFilePath = outputPath + File.separator + relativePath;

            if (fileInfo.isFile()) {                
            	// Only files survive this filter; directory entries are skipped by the isFile
            	// check above.
            	if (!isExceptionFile(relativePath, fileInfo.getFileName())) {
            		Path destPath = Paths.get(outputFilePath);
            		FileUtility.copyFileWithDirectory(fileInfo.getPath(), destPath);
            	}
            }                            
        }
        
        return null;
    }
    
    private boolean isExceptionFile(String relative, String name) {
    	// Excludes anything under the resource folder or under "nexacrolib" ("nexacrolib.zip"
    	// split on ".zip" leaves "nexacrolib"). It also excludes top-level files, where the
    	// relative path equals the file name, named index.html, launch.html, popup.html or
    	// Run.html, or ending in .zip or .json. For example, "index.html" is excluded, but
    	// "Base/index.html" is copied.
    	if (relative.startsWith(PackageAndroid.RESOURCE_NAME_DIRECTORY + File.separator) 
    			|| relative.startsWith(Package.ARCHIVE_NAME_MODULE.split(".zip")[0] + File.separator)
    		  || (name.equals(relative) && (name.equals("index.html") || name.equals("launch.html") || name.equals("popup.html") || name.equals("Run.html") || name.endsWith(".zip") || name.endsWith(".json")))) {
    		return true;
    	}
    	
    	return false;
    }
   

}
