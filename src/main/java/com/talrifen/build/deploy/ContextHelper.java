/*
 * Builds maps from relative path to FileInfo for the deploy step, either from file lists held in a
 * GenerateResult or by walking a directory through FileUtility. Each method starts a new HashMap,
 * wraps every accepted path in a FileInfo against a root path and keys it by that FileInfo's
 * relative path, so a later path with the same key replaces an earlier one. The project and
 * plain-directory methods use the given path as root, while the module and library methods use its
 * parent. The methods are static and share no state.
 */
package com.talrifen.build.deploy;

import com.talrifen.build.GenerateResult;
import com.talrifen.build.io.FileUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContextHelper {
    /**
     * Success-list files go in first, skipping those the result marks as excluded. Copy-list files
     * follow without that check, so a copied file with the same relative path as a generated one
     * replaces it.
     */
    public static Map<String, FileInfo> getProjectFilesInfo(String strPath, GenerateResult result)
    {
        Map<String, FileInfo> fileInfos = new HashMap<String, FileInfo>();
        Path rootPath = Paths.get(strPath);
        List<String> files = result.getSuccessList();
        for (String file : files)
        {
            if (result.isExcludePath(file))
            {
                continue;
            }
            FileInfo fileInfo = new FileInfo(Paths.get(file), rootPath);
            fileInfos.put(fileInfo.getRelativePath(), fileInfo);
        }

        files = result.getProjectCopyList();
        
        for (String file : files)
        {
            FileInfo fileInfo = new FileInfo(Paths.get(file), rootPath);
            fileInfos.put(fileInfo.getRelativePath(), fileInfo);
        }

        return fileInfos;
    }

    /**
     * Only the module copy list is read, and entries whose extension equals "json" in any case,
     * such as "a.JSON", are left out.
     */
    public static Map<String, FileInfo> getModuleFilesInfo(String strPath, GenerateResult result)
    {
        Map<String, FileInfo> fileInfos = new HashMap<String, FileInfo>();
        // The root is one level above strPath, so for strPath /out/mod a file /out/mod/a.js is
        // measured from /out rather than /out/mod.
        Path rootPath = Paths.get(strPath).getParent();

        List<String> files = result.getModuleCopyList();
        for (String file : files)
        {
            FileInfo fileInfo = new FileInfo(Paths.get(file), rootPath);
            if (fileInfo.getExtension().equalsIgnoreCase("json"))
            {
                continue;
            }
            fileInfos.put(fileInfo.getRelativePath(), fileInfo);
        }

        return fileInfos;
    }

    /**
     * Lists strPath recursively through FileUtility and keys every listed path relative to
     * strPath, giving the same result as the one-argument overload.
     */
    public static Map<String, FileInfo> getFileInfos(String strPath, String excludePath) throws IOException
                     
    {
        Map<String, FileInfo> files = new HashMap<String, FileInfo>();
        List<Path> listFileExcludePath = FileUtility.listRecusiveFiles(strPath);
        Path searchPath = Paths.get(strPath);
        for(Path path : listFileExcludePath)
        {
            FileInfo fileInfo = new FileInfo(path, searchPath);
            files.put(fileInfo.getRelativePath(), fileInfo);
        }

        return files;
    }

    /**
     * Takes the paths FileUtility returns for strPath minus excludePath and drops directories that
     * have no entries. Non-empty directories stay in the map as entries of their own.
     */
    public static Map<String, FileInfo> getFileInfosExclucdePath(String strPath, String excludePath) throws IOException
    
    {
        Map<String, FileInfo> files = new HashMap<String, FileInfo>();
        List<Path> listFileExcludePath = FileUtility.listFileExcludePath(strPath, excludePath);
        Path searchPath = Paths.get(strPath);
        for(Path path : listFileExcludePath)
        {
            if (Files.isDirectory(path)) {
                // The stream is opened only to test for a first child and is closed before the
                // continue, so a skipped directory does not keep its handle open.
                DirectoryStream<Path> dirStream = Files.newDirectoryStream(path);
                boolean isEmpty = !dirStream.iterator().hasNext();
                dirStream.close();
                if (isEmpty) {
                    continue;
                }
            }
            
            FileInfo fileInfo = new FileInfo(path, searchPath);
            files.put(fileInfo.getRelativePath(), fileInfo);
        }

        return files;
    }

    /**
     * Returns an empty map when strPath does not exist. Otherwise it lists paths under strPath,
     * directories included, leaves out those ending in .json, and keys them from the parent of
     * strPath.
     */
    public static Map<String, FileInfo> getTalrifenLibFileInfos(String strPath) throws IOException
    {
        Map<String, FileInfo> files = new HashMap<String, FileInfo>();
        File fileLib = new File(strPath);
        if(fileLib.exists())
        {
            List<Path> listFileExcludePath = FileUtility.listFilesFilterExcludeExtensionWithDirectory(strPath, ".json");
            Path searchPath = Paths.get(strPath).getParent();
            for(Path path : listFileExcludePath)
            {
                FileInfo fileInfo = new FileInfo(path, searchPath);
                files.put(fileInfo.getRelativePath(), fileInfo);
            }
        }

        return files;
    }

    public static Map<String, FileInfo> getTalrifenLibJsonFileInfos(String strPath) throws IOException
    {
        Map<String, FileInfo> files = new HashMap<String, FileInfo>();
        // Only .json files are returned here, which is the opposite of getTalrifenLibFileInfos.
        List<Path> listFileExcludePath = FileUtility.listOnlyFilesExtension(strPath, ".json", 2);
        // Uses the same parent root as getTalrifenLibFileInfos, so .json and non-.json files from
        // one library directory get keys of the same form.
        Path searchPath = Paths.get(strPath).getParent();
        for(Path path : listFileExcludePath)
        {
            FileInfo fileInfo = new FileInfo(path, searchPath);
            files.put(fileInfo.getRelativePath(), fileInfo);
        }

        return files;
    }

    /**
     * Lists strPath recursively and keys each path relative to strPath itself.
     */
    public static Map<String, FileInfo> getFileInfos(String strPath) throws IOException
  
    {
        Map<String, FileInfo> files = new HashMap<String, FileInfo>();
        List<Path> listFileExcludePath = FileUtility.listRecusiveFiles(strPath);
        Path searchPath = Paths.get(strPath);
        for(Path path : listFileExcludePath)
        {
            FileInfo fileInfo = new FileInfo(path, searchPath);
            files.put(fileInfo.getRelativePath(), fileInfo);
        }

        return files;
    }

}
