/*
 * Holds the packing steps shared by the OS-specific packers. getArchiveInfo picks the configured
 * archives that belong to one target. archiveFiles writes one zip per picked archive, dispatching
 * to a module, resource or source writer. The resource and source writers each end their zip with
 * an Include_Files.txt listing, built through addArchiveText. copyFiles is the non-zipped path and
 * copies files to the same relative paths. Subclasses set nameStartJson before using it.
 */
package com.talrifen.build.deploy.packing;

import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.FileInfo;
import com.talrifen.build.io.FileUtility;
import com.talrifen.xcss.CSSManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Packaging - Common 
 */
public abstract class PackageCommon implements Package {
	private static Logger logger = LoggerFactory.getLogger(PackageCommon.class);

	/**
	 * Package-private and left unset here; each subclass packing assigns its start json name
	 * before the bootstrap copy reads it.
	 */
	String nameStartJson;

	/**
	 * Packing 복사 파일 및 Archive함수
	 */
    @Override
    public PackageResultCount archiveFiles(long target, String input, String output, List<Map.Entry> list, DeployContext context) throws IOException {
        // The raw entries are read as name-to-path-list pairs, as getArchiveInfo builds them from
        // the archive map. Each key becomes a zip file name directly under output, and an existing
        // file of that name is overwritten.
        for (Map.Entry<String, List<String>> archive : list) {
            
            logger.debug("Archiving : " + output + File.separator + archive.getKey());
            
            File fileZip = new File(output, archive.getKey());
            try (FileOutputStream fileOutStream = new FileOutputStream(fileZip);
                 ZipOutputStream zipStream = new ZipOutputStream(fileOutStream)) {

            List<String> targetList = archive.getValue();                          
            // Dispatch compares the whole value, not bits; any target other than MODULE or
            // RESOURCE, including BOOTSTRAP, is archived as source.
            if (target == Package.DEPLOY_TARGET_MODULE) {
            	archiveModule(zipStream, targetList, input, context);
            } else if (target == Package.DEPLOY_TARGET_RESOURCE) {
                archiveResource(zipStream, targetList, input, context);
            } else {
                archiveSource(zipStream, targetList, input);
            }
            
            zipStream.close();
            fileOutStream.close();
            }
            
            logger.info("Archiving completed : " + output + File.separator + archive.getKey());
        }
        
        // No result count is built, so callers get null.
        return null;
    }

    /**
     * Archiving - module 
     * @param out ZipOutputStream
     * @param list
     * @param input
     */
    private void archiveModule(ZipOutputStream out, List<String> list, String input, DeployContext context) throws IOException {
    	
    	// The json entry name does not depend on target, so it is added once, after the list.
    	for (String target : list) {
    		// List items are paths relative to the input folder and are also used unchanged as zip
    		// entry names.
    		File fileSrc = Paths.get(input + File.separator + target).toFile();
    		
    		archiveFile(target, fileSrc, out);
    	}

    	// The library json comes from the project's library path, not from input. It is stored
    	// under the library directory name inside the zip, e.g. "<libdir>/nexacrolib.json".
    	out.putNextEntry(new ZipEntry(context.getTalrifenLibDirectoryName() + "/" + Package.ARCHIVE_NAME_LIB_JSON));
    	writeZipFile(Paths.get(context.getProjectNexcroLibPath() + File.separator + Package.ARCHIVE_NAME_LIB_JSON).toFile(), out);
    	
    }
    
    /**
     * Archiving - 유형별 분류 
     * @param out ZipOutputStream
     * @param list archive target list
     * @param input
     */
    private void archiveResource(ZipOutputStream out, List<String> list, String input, DeployContext context) throws IOException {
        
        // A first pass is needed because whether xcss files expand to generated theme files
        // depends on any theme directory in the list, wherever it appears.
        boolean bExistTheme = false;                
        // Theme폴더 존재여부 체크
        for (String target : list) {
        	File fileSrc = Paths.get(input + File.separator + target).toFile();
        	if (fileSrc.isDirectory() && target.startsWith(RESOURCE_PATH_THEME)) {
        		bExistTheme = true;
        		break;
        	}
        }
        
        StringBuffer txtBuffer = new StringBuffer();
        
        for (String target : list) {
        	
        	File fileSrc = Paths.get(input + File.separator + target).toFile();
        	// Only xcss files take this branch; an xcss directory is archived like any other
        	// resource below. When a theme directory is present, xcss files are neither archived
        	// nor listed.
        	if (!fileSrc.isDirectory() && target.startsWith(RESOURCE_PATH_XCSS)) {
        		// Theme폴더가 없으면 xcss에 해당하는 테마별 map.js, css 파일들을 Resource zip에 추가해준다.
        		if (!bExistTheme) {
        			Map<String, File> resMap = getXcssFileList(input, target, txtBuffer, context);
        			
        			for (Map.Entry<String, File> resEntry : resMap.entrySet()) {
        				archiveFile(resEntry.getKey(), resEntry.getValue(), out);
        			}
        		}        		
        	} else {
        		addResourceText(txtBuffer, target);
    			archiveFile(target, fileSrc, out);
        	}
        }
        
        // The listing entry is written last, after all files, as a UTF-8 text with a BOM and
        // CRLF-separated lines.
        out.putNextEntry(new ZipEntry(Package.ARCHIVE_NAME_INCLUDE));
        out.write(BOM);
        out.write(txtBuffer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void archiveSource(ZipOutputStream out, List<String> list, String input) throws IOException {        
        StringBuffer txtBuffer = new StringBuffer(); 

        for (String target : list) {
            
        	// script files are archived as generated .js files
        	String orgTarget = target;        	
        	// Script sources (.xml, .xadl, .xfdl, .xjs, .xiv) are stored under their generated
        	// name, e.g. "Base/main.xfdl" is read from and stored as "Base/main.xfdl.js".
        	if (this.isScriptFile(target)) {
        		target = target + ".js";
        	}
        	
            // archiving file
            File fileSrc = Paths.get(input + File.separator + target).toFile();
            archiveFile(target, fileSrc, out);
            
            // add Include_Files.txt text
            int index = orgTarget.indexOf('/');
            // Only the first slash turns into "::", and only when it is not at index 0. For
            // example, "Base/sub/a.xjs" becomes "Base::sub/a.xjs", and the listed line is
            // "Base::sub/a.xjs, Base/sub/a.xjs.js".
            if (index > 0) {
            	orgTarget = orgTarget.substring(0, index) + "::" + orgTarget.substring(index+1);
            }
            addArchiveText(txtBuffer, orgTarget, target);            
        }
        
        out.putNextEntry(new ZipEntry(Package.ARCHIVE_NAME_INCLUDE));
        out.write(BOM);
        out.write(txtBuffer.toString().getBytes(StandardCharsets.UTF_8));
    }
    
    private void archiveFile(String fileName, File fileSrc, ZipOutputStream out) {
        try {            
            // Directories get their own entry ending in "/" and then recurse with the child name
            // appended, so nested files keep "/" separated paths regardless of the OS separator.
            if (fileSrc.isDirectory()) {
                if (!fileName.endsWith("/")) {
                    fileName += "/";
                }
                out.putNextEntry(new ZipEntry(fileName));
                out.closeEntry();
                File[] childList = fileSrc.listFiles();
                for (File child : childList) {
                    archiveFile(fileName + child.getName(), child, out);
                }
                return;
            }

            out.putNextEntry(new ZipEntry(fileName));
            writeZipFile(fileSrc, out);

        } catch (IOException e) {
        	// The IOException is logged and not rethrown, so archiving continues with the next
        	// file and the caller is not told.
        	logger.error(e.getMessage());
        }
    }

    /**
     * Zip to File
     */
    private void writeZipFile(File src, ZipOutputStream out) throws IOException {
        // Copies in 1024-byte chunks into the entry already opened by the caller; the loop stops
        // at end of stream, when read returns -1.
        byte[] bytes = new byte[1024];
        int read;
        
        try (FileInputStream fileInStream = new FileInputStream(src)) {
        while((read = fileInStream.read(bytes)) > 0) {
            out.write(bytes, 0, read);
        }
        }
    }

    private Map<String, File> getXcssFileList(String input, String xcss, StringBuffer buffer, DeployContext context) {
        
        Map<String, File> xcssList = new HashMap<String, File>();
        
        // Theme names and browser list come from the generator's CSS manager. Without it, the
        // empty map means the xcss file adds nothing to the zip or to the listing.
        CSSManager cssManager = context.getTalrifenGenerate().getTalrifenGenerator().getCSSManager();
		if (cssManager == null) {
			logger.error("Can not find CSS manager.");
			return xcssList;
		}
        
        // about .map.js
        String fileName = Paths.get(xcss).toFile().getName();
        List<String> themes = cssManager.getThemeName();
        List<String> browsers = cssManager.getBrowerList();
        
        // The listing prefix keeps the full xcss file name, while the base name below drops only
        // the last extension; a name like ".x" with the dot at index 0 is kept whole.
        String prefixPath = "xcssrc::" + fileName;
        
        int index = fileName.lastIndexOf('.');
        fileName = (index > 0) ? fileName.substring(0, index) : fileName;
        
        for (String theme : themes) {
            // For example, "_resource_/_xcss_/Base.xcss" with theme "default" yields
            // "_resource_/_theme_/default/xcssrc_Base.map.js". It also yields one css per browser,
            // "xcssrc_Base" plus the browserNameChange result plus ".css". Each is listed as
            // "xcssrc::Base.xcss, <path>".
            String relative = RESOURCE_PATH_THEME + theme +"/xcssrc_" + fileName;
            String mapJsFile = relative + ".map.js";
            addArchiveText(buffer, prefixPath, mapJsFile);
            // Files are looked up under input, and the HashMap gives no fixed order for the
            // entries written into the zip.
            xcssList.put(mapJsFile, Paths.get(input + File.separator + mapJsFile).toFile());
            
            for (String browser : browsers) {
                String cssFile = relative + cssManager.browserNameChange(browser) + ".css";                
                addArchiveText(buffer, prefixPath, cssFile);
                xcssList.put(cssFile, Paths.get(input + File.separator + cssFile).toFile());
            }
        }
        
        return xcssList;
    }
    
    private void addResourceText(StringBuffer buf, String target) {
        
        Path path = Paths.get(target);
        // The prefix starts as the last path element, so a directory target such as
        // "_resource_/_theme_/default" lists as "theme::default".
        String prefixPath = path.getFileName().toString();

        if (target.startsWith(RESOURCE_PATH_THEME)) {
        	prefixPath = RESOURCE_PREFIX_THEME + prefixPath;
        } else if (target.startsWith(RESOURCE_PATH_INITVALUE)) {
        	prefixPath = RESOURCE_PREFIX_INITVALUE + prefixPath;
        } else if (target.startsWith(RESOURCE_PATH_IMAGE)) {
        	prefixPath = RESOURCE_PREFIX_IMAGE + prefixPath;
        } else if (target.startsWith(RESOURCE_PATH_FONT)) {
        	prefixPath = RESOURCE_PREFIX_FONT + prefixPath;
        }
        
        addArchiveText(buf, prefixPath, target);
    }
    
    private void addArchiveText(StringBuffer buf, String prefix, String target) {

        // CRLF is added only between lines, so the listing has no trailing line break and an empty
        // buffer stays empty.
        if(buf.length() > 0) {
        	buf.append("\r\n");
        }

        buf.append(prefix);
        buf.append(", "); // Note : 코드에서 comma(',')와 space(' ') 고정...
        buf.append(target);

    }

    /**
     * @param path filePath 
     * @return javascript file 여부
     */
    private boolean isScriptFile(String path) {
    	return path.endsWith(".xml")||path.endsWith(".xadl")||path.endsWith(".xfdl")||path.endsWith(".xjs")||path.endsWith(".xiv");
    }
    
    /**
     * 파일 복사
     * @param sources 복사될 파일의 상대경로
     * @param outputPath 복사될 output Path
     * @return
     * @throws IOException
     */
    public PackageResultCount copyFiles(Map<String, FileInfo> sources, String outputPath) throws IOException {
        if (sources == null) {
            return null;
        }
        
        for (Map.Entry<String, FileInfo> source : sources.entrySet()) {
            String relativePath = source.getKey();
            FileInfo fileInfo = source.getValue();

            String outputFilePath = outputPath + File.separator + relativePath;

            // Only entries whose FileInfo is a file are copied; each key is the relative path
            // appended to outputPath, and a null map copies nothing.
            if (fileInfo.isFile()) {                
                Path destPath = Paths.get(outputFilePath);
                FileUtility.copyFileWithDirectory(fileInfo.getPath(), destPath);                
            }                            
        }
        
        return null;
    }
    
    public List<Map.Entry> getArchiveInfo(long target, Map<String, List<String>> archives) {
    	
    	List<Map.Entry> list = null;
    	// A null or empty map returns null, not an empty list; callers treat both as "no archives"
    	// and copy instead.
    	if (archives == null || archives.size() <= 0) {
    		return list;
    	}
    	
    	list = new ArrayList<Map.Entry>();
    	
    	for (Map.Entry<String, List<String>> entry : archives.entrySet()) {
    		String name = entry.getKey();                
            if (target == Package.DEPLOY_TARGET_SOURCE) {
            	// Names compare case-insensitively. With archives "Resource.zip", "Base.zip" and
            	// "NEXACROLIB.ZIP", SOURCE gets only Base.zip, RESOURCE gets Resource.zip, MODULE
            	// gets NEXACROLIB.ZIP, and any other target gets an empty list.
            	if (!name.equalsIgnoreCase(Package.ARCHIVE_NAME_RESOURCE) && !name.equalsIgnoreCase(Package.ARCHIVE_NAME_MODULE)){
            		list.add(entry);
            	}                    
            } else if (target == Package.DEPLOY_TARGET_RESOURCE) {
                if (name.equalsIgnoreCase(Package.ARCHIVE_NAME_RESOURCE)) {
                    list.add(entry);
                }
            } else if (target == Package.DEPLOY_TARGET_MODULE) {
            	if (name.equalsIgnoreCase(Package.ARCHIVE_NAME_MODULE)) {
            		list.add(entry);
            	}
            }
    	}
    	
    	return list;
    }

}
