/*
 * Copies or zips a generated build for iOS into a per-OS folder inside the build output. packing
 * runs the bootstrap json, source, resource and module steps in that order, each gated by a bit in
 * the target mask. It uses PackageCommon's getArchiveInfo to choose between zipping the configured
 * archives and plain copying. The iOS source step adds an empty comm.html when copying plainly,
 * and it always copies the Run page or Run.zip. Its exclusion filter leaves out every top-level
 * html file.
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Packaging - IOS 
 */
public class PackageIOS extends PackageCommon {
	private static Logger logger = LoggerFactory.getLogger(PackageIOS.class);
	
    @Override
    public PackageResultCount packing(DeployConfiguration deployConfiguration, DeployContext context, PackageOSInfo osInfo) throws DeployException, IOException {
    	// Must precede the bootstrap copy, which reads this inherited field to find the start json
    	// in input and to name it in output.
    	this.nameStartJson = "start_ios.json";
    	
        String input = context.getOutputPath();
        String output = context.getOutputPath() + File.separator + osInfo.getDeployDirectory();
        OSType os = osInfo.getOSType();
        
        logger.info("");
        logger.info("------ Start deploy [" + os.getOSText() + "]");
        logger.debug("Deploy input path : " + input);
        logger.debug("Deploy output path : " + output);
        
        FileUtility.makeDir(output);

        long target = osInfo.getTargetSource();
        Map<String, List<String>> archives = osInfo.getArchiveList();
        
        // An IOException from any step is logged and rethrown, so later steps are skipped.
        try {
        	// 0. Copy bootstrap json file
    		if ((target & DEPLOY_TARGET_BOOTSTRAP) == DEPLOY_TARGET_BOOTSTRAP) {
    			FileUtility.copyFileWithDirectory(Paths.get(input + File.separator + this.nameStartJson), Paths.get(output + File.separator + this.nameStartJson));
    		}   
        	
    		// 1. Packaging source
            if ((target & DEPLOY_TARGET_SOURCE) == DEPLOY_TARGET_SOURCE) {
    			List<Map.Entry> list = getArchiveInfo(DEPLOY_TARGET_SOURCE, archives);
    			if (list != null && list.size() > 0) {
    			    archiveFiles(DEPLOY_TARGET_SOURCE, input, output, list, context);
    			} else {
    			    // just copy source
                    logger.info("Copy source ...");
                    copySource(context.getSources(), output);
                    // The placeholder page is written only on the plain copy path, after
                    // copySource; zipped sources get no comm.html.
                    createCommHtml(output);
                }
    			// Unlike Android, this does not depend on library version: the unarchive flag
    			// alone picks between copying Run.html and copying Run.zip. Only popup.html needs
    			// a major version above 21. A missing input file makes FileUtils throw and ends
    			// packing.
    			if(deployConfiguration.isUnArchive(OSType.iOS)){
    				FileUtils.copyFile(new File(input + File.separator + "Run.html"), new File(output + File.separator + "Run.html"));
                    if(deployConfiguration.getTalrifenLibMajor() > 21) {
        				FileUtils.copyFile(new File(input + File.separator + "popup.html"), new File(output + File.separator + "popup.html"));
        			}
    			}else {
    				FileUtils.copyFile(new File(input + File.separator + "Run.zip"), new File(output + File.separator + "Run.zip"));
    			}
            }
      
            // 2. Packaging resource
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

            // 3. Packaging nexacrolib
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

        // No result count is built, so callers always get null.
        return null;
    }

    private PackageResultCount copySource(Map<String, FileInfo> sources, String outputPath) throws IOException {
        if (sources == null) {
            return null;
        }

        for (Map.Entry<String, FileInfo> source : sources.entrySet()) {
            String relativePath = source.getKey();
            FileInfo fileInfo = source.getValue();

            String outputFilePath = outputPath + File.separator + relativePath;

            // Directory entries in the source map are skipped; copyFileWithDirectory places each
            // file at the same relative path under output.
            if (fileInfo.isFile()) {                
            		if (!isExceptionFile(relativePath, fileInfo.getFileName())) {
            			Path destPath = Paths.get(outputFilePath);
            			FileUtility.copyFileWithDirectory(fileInfo.getPath(), destPath);            		
            		}
            }                            
        }
        
        return null;
    }
    
    private boolean isExceptionFile(String relative, String name) {
    	// Skips the resource and "nexacrolib" folders. It also skips top-level files ending in
    	// quickview.js, .html, .zip or .json, where the relative path equals the file name. For
    	// example, "Run.html" and "start_ios.json" are excluded, while "Base/a.html" is copied.
    	// Run.html comes from the step in packing, and comm.html is written by createCommHtml.
    	if (relative.startsWith(PackageIOS.RESOURCE_NAME_DIRECTORY + File.separator) 
    			|| relative.startsWith(Package.ARCHIVE_NAME_MODULE.split(".zip")[0] + File.separator)
    		  || (name.equals(relative) && (name.endsWith("quickview.js") || name.endsWith(".html") || name.endsWith(".zip") || name.endsWith(".json")))) {
    		return true;
    	}
    	
    	return false;
    }    
    
    private void unzipRunHtml(String input, String output) throws IOException{
    	FileInputStream fileInStream = new FileInputStream(input + File.separator + "Run.zip");

    	ZipInputStream zipInput = new ZipInputStream(fileInStream);
        int read;
        byte[] bytes = new byte[1024];
        
        ZipEntry inEntry = zipInput.getNextEntry();
        while(inEntry != null) {
        	if (inEntry.isDirectory()){
        		inEntry = zipInput.getNextEntry();
        		continue;
        	}
        	FileOutputStream fileOutStream = new FileOutputStream(output + File.separator + inEntry.getName());
        	
        	while((read = zipInput.read(bytes)) > 0) {
        		fileOutStream.write(bytes, 0, read);
        	}
        	fileOutStream.close();
        	inEntry = zipInput.getNextEntry();
        }
        zipInput.closeEntry();
        zipInput.close();

    }

    
	private void createCommHtml(String output) throws IOException {
		// Creates or overwrites comm.html in output; the output folder already exists because
		// packing makes it first.
		FileOutputStream fileOutStream = new FileOutputStream(output + File.separator + "comm"+ ".html");
		fileOutStream.write(BOM);
		// The markup follows a UTF-8 BOM, and getBytes uses the platform default charset, which
		// produces the same bytes for this ASCII text.
		fileOutStream.write("<html></html>".getBytes());
		fileOutStream.close();
	}
   

}
