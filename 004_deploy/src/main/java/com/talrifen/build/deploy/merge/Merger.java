package com.talrifen.build.deploy.merge;

import com.talrifen.build.BuildException;
import com.talrifen.build.deploy.ContextHelper;
import com.talrifen.build.deploy.DeployConfiguration;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.DeployResult;
import com.talrifen.build.deploy.FileInfo;
import com.talrifen.build.io.FileUtility;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.TalrifenProjectReader;
import com.talrifen.project.entity.TypeDefinition;
import com.talrifen.project.entity.xml.Module;
import com.talrifen.project.entity.xml.Modules;
import com.talrifen.project.metainfo.json.JsonModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Merger {

    private static Logger logger = LoggerFactory.getLogger(Merger.class);

    boolean merge;

    /**
     * Unlike the compressor, this sets only the library file infos, because merging reads and
     * rewrites library scripts only.
     */
    public void setContext(DeployConfiguration deployConfiguration, DeployContext context) throws IOException
    {
        if (!this.merge)
        {
            return;
        }

        String inputPath = deployConfiguration.getOutputPath();
        String inputNexacrolibPath = deployConfiguration.getOutputPath() + File.separator
                                     + context.getTalrifenLibDirectoryName();

        context.setInputPath(inputPath);
        context.setInputTalrifenLibPath(inputNexacrolibPath);
        context.setTalrifenLibs(ContextHelper.getTalrifenLibFileInfos(inputNexacrolibPath));

        logger.debug("inputPath :" + context.getInputPath());
        logger.debug("talrifenLibPath:" + context.getInputTalrifenLibPath());
    }

    /**
     * Clears the lists this run fills. Without this, a repeated merge on the same context would
     * record every module twice.
     */
    private void initialize(DeployContext context)
    {
        DeployResult deployResult = context.getDeployResult();
        List<String> componentFiles = deployResult.getComponentFiles();
        List<String> frameworkFiles = deployResult.getFrameworkFiles();

        componentFiles.clear();
        frameworkFiles.clear();
    }

    /**
     * Merges talrifen library scripts per module.
     * The module order is referenced from TypeDefiniton(modules) and MetaInfo's
     * modules.
     *
     * This Module's sources are matching like xxxxxx.json, xxxxxx.js
     *
     * @param context for file copy
     * @return MergeResultCount MergeResultCount
     * @throws IOException File I/O Exception
     */
    public MergeResultCount merge(DeployContext context) throws IOException, BuildException
    {
        MergeResultCount result = new MergeResultCount();
        if (!this.merge)
        {
            logger.info("Merge skipped.");
            return result;
        }

        initialize(context);

        Map<String, FileInfo> talrifenLibs = context.getTalrifenLibs();
        List<FileInfo> jsonPaths = getFileInfosFromTypeDefModule(context);

        for (FileInfo jsonFileInfo : jsonPaths)
        {
            logger.debug("Source json file : " + jsonFileInfo.getRelativePath());

            // The module json's relative path, with ".json" changed to ".js", names the merged
            // script. For example, <lib>/component/Grid.json becomes <lib>/component/Grid.js.
            String destMergingFile = context.getOutputPath() + File.separator
                                     + jsonFileInfo.getRelativePath().replace(".json", ".js");

            Path destPath = Paths.get(destMergingFile);
            MergeResultCount saveOneFileResult = saveOneFile(context, jsonFileInfo, destPath.toFile());

            // Recording the result and registering the merged file happen after saveOneFile, which
            // has already removed the merged sources from talrifenLibs.
            if (destPath.toFile().exists())
            {
                applyResult(context, jsonFileInfo);
                addNexacrLibFileInfo(talrifenLibs, destPath, Paths.get(context.getOutputPath()));
            }
            gatheringResultCount(result, saveOneFileResult);
        }

        Path libPath = Paths.get(context.getOutputPath() + File.separator + context.getTalrifenLibDirectoryName());
        // Merged sources are deleted one by one, which can leave library folders empty; those are
        // removed here.
        FileUtility.deleteEmptyDirectories(libPath);

        return result;
    }

    private List<FileInfo> getFileInfosFromTypeDefModule(DeployContext context) throws IOException, BuildException
    {
        List<FileInfo> jsonFileInfos = new ArrayList<>();

        List<String> jsonFileNames = getJsonFilesFromTypedeinition(context);
        logger.debug("TypeDefintion json file names : " + jsonFileNames);

        for (String jsonFile : jsonFileNames)
        {
            String fullPath = context.getInputTalrifenLibPath() + File.separator + jsonFile;

            // The search root is the parent of the library directory, so relative paths begin with
            // the library directory name. This matches the paths that applyResult builds.
            Path searchPath = Paths.get(context.getInputTalrifenLibPath()).getParent();

            FileInfo fileInfo = new FileInfo(Paths.get(fullPath), searchPath);

            jsonFileInfos.add(fileInfo);
        }

        if (jsonFileInfos.size() <= 0)
        {
            throw new MergeException("No fils in TypeDefinition'Modules ! " + jsonFileNames);
        }

        return jsonFileInfos;
    }


    private List<FileInfo> getFileInfosFromName(Map<String, FileInfo> fileInfos, List<String> fileName, File destFile)
    {
        List<FileInfo> list = new ArrayList<>();

        Path destPath = destFile.toPath();

        Set<String> keySet = fileInfos.keySet();

        for (String jsonFileName : fileName)
        {
            // Paths.get turns separators into the platform form, so "a/b.js" can match keys built
            // with the local separator.
            jsonFileName = Paths.get(jsonFileName).toString();

            for (String relativePathStr : keySet)
            {
                // Matching is by path suffix at a separator boundary. One script name can select
                // several entries, in keySet iteration order.
                if (relativePathStr.equals(jsonFileName)
                    || relativePathStr.endsWith(File.separator + jsonFileName))
                {
                    FileInfo fileInfo = fileInfos.get(relativePathStr);

                    // Skips the merge target itself, which is registered in talrifenLibs after
                    // merging, so it is never merged into itself.
                    if (destPath.equals(fileInfo.getPath()))
                    {
                        continue;
                    }

                    list.add(fileInfo);
                }
            }
        }

        return list;
    }

    protected List<String> getJsonFilesFromTypedeinition(DeployContext context) throws IOException, BuildException
    {
        List<String> moduleNames = new ArrayList<>();

        TalrifenProjectReader talrifenProjectReader = context.getTalrifenProjectReader();

        TypeDefinition typeDefinition = talrifenProjectReader.getTypeDefinition();
        Modules modules = typeDefinition.getModules();
        List<Module> moduleList = modules.getModule();

        for (Module module : moduleList)
        {
            String url = module.getUrl();

            // The "extlib::" prefix is removed wherever it appears. For example,
            // "extlib::Chart.json" becomes "component/Chart.json".
            if (url.indexOf("extlib::") >= 0)
            {
                url = url.replace("extlib::", ""); // strip the extlib:: prefix
            }

            moduleNames.add("component" + File.separator + url);
        }

        // Framework.json is always appended last, after the TypeDefinition modules, so the list is
        // never empty.
        moduleNames.add("framework" + File.separator + "Framework.json");

        return moduleNames;
    }

    /**
     * Parsing JsonFile in talrifenLibraray. And then make <b>File</b> script file.
     * @param context
     *            With ProjectReader
     * @return Deploy Merge result count
     * @throws IOException File I/O Error
     * @throws BuildException File path error
     */
    protected MergeResultCount saveOneFile(DeployContext context, FileInfo jsonFileInfo, File destFile)
            throws IOException, BuildException
    {
        MergeResultCount result = new MergeResultCount();

        Map<String, FileInfo> talrifenLibs = context.getTalrifenLibs();

        List<FileInfo> sourceFileInfos = getScriptsFileInfo(context, jsonFileInfo, talrifenLibs, destFile);

        // With fewer than two matching scripts, no merged file is written and the sources stay
        // where they are.
        if (sourceFileInfos.size() < 2)
        {
            return result;
        }

        OutputStreamWriter fileWriter = null;
        PrintWriter printWriter = null;

        try
        {
            Files.createDirectories(destFile.toPath().getParent());

            // Any earlier merged file is deleted and recreated, so content is never appended to a
            // previous run.
            if (destFile.exists())
            {
                destFile.delete();
            }

            destFile.createNewFile();

            fileWriter = new OutputStreamWriter(new FileOutputStream(destFile), StandardCharsets.UTF_8);
            printWriter = new PrintWriter(fileWriter);

            for (FileInfo sourceScript : sourceFileInfos)
            {
                if (sourceScript.isFile())
                {
                    logger.debug("Merging File : " + destFile.getPath() + " << source : " + sourceScript.getPath());
                    // Only .js matches are merged and deleted; other matched files stay in place
                    // and in talrifenLibs.
                    if (sourceScript.getExtension().equalsIgnoreCase("js"))
                    {
                        mergeToFile(printWriter, sourceScript);

                        // Written lines are flushed to the target before the source file is
                        // deleted.
                        printWriter.flush();
                        fileWriter.flush();
                        deleteFileAndContextFileInfo(talrifenLibs, sourceScript);

                        result.incrementSuccessedCount();

                        logger.info("Successfully merge file : \"" + destFile.getPath() + "\"");
                    }
                }
            }
        }
        catch (Exception e)
        {
            // The count is raised and the exception rethrown. Sources deleted before the failure
            // stay deleted.
            result.incrementFailedCount();
            logger.error("Failed to merge file : \"" + destFile.getPath() + "\"");
            throw e;
        }
        finally
        {
            if (printWriter != null)
            {
                printWriter.close();
            }

            if (fileWriter != null)
            {
                fileWriter.close();
            }
        }

        return result;
    }

    /**
     * Each line is rewritten with the platform line separator, so the last line of every source is
     * always terminated before the next source starts.
     */
    private void mergeToFile(PrintWriter printWriter, FileInfo sourceScript) throws IOException
    {
        List<String> lines = Files.readAllLines(sourceScript.getPath(), StandardCharsets.UTF_8);

        for (String line : lines)
        {
            printWriter.write(line + System.lineSeparator());
        }
    }


    /**
     * Parse jsonFileInfo to get scripts(source) things.
     * @param context
     *            this is deployContext
     * @param jsonFileInfo
     *            this is json info
     * @return List fileInfo List
     * @throws IOException File I/O Error
     * @throws BuildException File path error
     */
    private List<FileInfo> getScriptsFileInfo(DeployContext context, FileInfo jsonFileInfo,
                                              Map<String, FileInfo> talrifenLibs, File destFile)
            throws IOException, BuildException
    {
        List<String> sourceScripts = jsonParsing(context, jsonFileInfo);
        List<FileInfo> sourceFileInfos = getFileInfosFromName(talrifenLibs, sourceScripts, destFile);

        return sourceFileInfos;
    }

    /**
     * Json file readLines and create json object.
     * Parse json object scripts Info.
     * @param context deployContext
     * @param jsonFileInfo json file Info
     * @return List scripts List
     * @throws IOException File I/O Exception
     * @throws BuildException
     */
    protected List<String> jsonParsing(DeployContext context, FileInfo jsonFileInfo)
            throws IOException, BuildException
    {
        TalrifenProjectReader projectReader = context.getTalrifenProjectReader();
        MetaInfoManager metaInfoManager = projectReader.getMetaInfoManager();

        Path path = jsonFileInfo.getPath();
        // Takes the directory that holds the json. For example, .../component/Button.json gives
        // "component", and .../framework/Framework.json gives "framework".
        Path talrifenLibDirName = path.getName(path.getNameCount() - 2);
        JsonModule moduleJson = metaInfoManager.getModuleJsonObject(talrifenLibDirName.toFile().getName(),
                jsonFileInfo.getFileName());

        List<String> scripts = moduleJson.getScripts();

        return scripts;
    }

    /**
     * Add success and failure counts of sourceResult to result
     */
    private MergeResultCount gatheringResultCount(MergeResultCount result, MergeResultCount sourceResult)
    {
        result.addSuccessedCount(sourceResult.getSuccessedCount());
        result.addFailedCount(sourceResult.getFailedCount());
        return result;
    }

    /**
     * Apply result(framework or component) to merging module
     * @param context
     *            context for file copy
     * @param jsonFileInfo
     *            a part of file execute to merge Schedule
     */
    private void applyResult(DeployContext context, FileInfo jsonFileInfo)
    {
        DeployResult deployResult = context.getDeployResult();
        List<String> frameworkFiles = deployResult.getFrameworkFiles();
        List<String> componentFiles = deployResult.getComponentFiles();

        // json file is only Framework.json or component jsons
        if (jsonFileInfo.getFileName().equalsIgnoreCase("Framework.json"))
        {
            // Recorded paths always use "/" whatever the platform's separator is. Framework.json
            // maps to one fixed Framework.js entry.
            frameworkFiles.add(context.getTalrifenLibDirectoryName() + "/framework/" + "Framework.js");
        }
        else
        {
            componentFiles.add(context.getTalrifenLibDirectoryName() + "/component/"
                    + jsonFileInfo.getFileName().replace(".json", ".js"));

        }
    }

    /**
     * This file is info of merged file. Put on in fileInfos of talrifenLibs which is deployContexts talrifenLibs
     */
    private void addNexacrLibFileInfo(Map<String, FileInfo> talrifenLibs, Path destPath, Path parentPath)
    {
        FileInfo mergedFileInfo = new FileInfo(destPath, parentPath);
        // Keyed by the path relative to the output root; an existing entry with the same key is
        // replaced.
        talrifenLibs.put(mergedFileInfo.getRelativePath(), mergedFileInfo);
    }

    /**
     * Delete File on Harddisk and Delete on fileInfos in DeployContext
     * @param talrifenLibs
     *            talrifenLibs that has a deletable fileInfo in list
     * @param file
     *            deleted FileInfo
     * @throws IOException File I/O Error
     */
    private void deleteFileAndContextFileInfo(Map<String, FileInfo> talrifenLibs, FileInfo file) throws IOException
    {
        logger.debug("Delete : " + file.getPath());

        // Files.delete throws if the file is missing. In that case the map entry is left in place,
        // because removal happens only after the delete succeeds.
        Files.delete(file.getPath());
        talrifenLibs.remove(file.getRelativePath());
    }

    public boolean isMerge()
    {
        return merge;
    }

    public void setMerge(boolean merge)
    {
        this.merge = merge;
    }

}
