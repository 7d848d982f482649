/*
 * Builds an LZSS-compressed copy of the deploy output under a "_compiled_" directory. setContext
 * must run first: it records in the DeployContext the input path, the source file infos and the
 * library file infos that compress later reads back. compress empties the output directory, then
 * handles project sources and library files in that order. Each js or json file becomes a header
 * plus LZSS data, other files are copied, and directories are recreated. The per-group counts are
 * then summed into one result.
 */
package com.talrifen.build.deploy.compress;

import com.talrifen.build.deploy.ContextHelper;
import com.talrifen.build.deploy.DeployConfiguration;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.DeployException;
import com.talrifen.build.deploy.FileInfo;
import com.talrifen.build.io.FileUtility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.commons.io.FileUtils;
import org.crosswire.common.compress.LZSS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compile source and Library to LZSS
 */
public class LzssCompressor {

    private static Logger logger = LoggerFactory.getLogger(LzssCompressor.class);

    /**
     * Defaults to false; while false, both setContext and compress return at once without touching
     * the context or the disk.
     */
    boolean compress;

    /**
     * Created under the context output path and emptied at the start of every compress run.
     */
    final static String OUTPUT_DIRECTORY_NAME = "_compiled_";
    /**
     * Written as the first two bytes of every compressed file, ahead of the 4-byte CRC32.
     */
    public static final byte[] CY_COMPRESS_MARK = new byte[] {(byte)0xFF, (byte)0xAC};

    public void setContext(DeployConfiguration deployConfiguration, DeployContext context) throws IOException
    {
        if (!this.compress)
        {
            return;
        }

        // Even with compress enabled, the context is only filled when the configuration asks for
        // at least one of compress, shrink or merge.
        if (!deployConfiguration.isCompress() && !deployConfiguration.isShrink() && !deployConfiguration.isMerage())
        {
            return;
        }

        String inputPath = deployConfiguration.getOutputPath();
        String inputNexacrolibPath = deployConfiguration.getOutputPath() + File.separator
                                     + context.getTalrifenLibDirectoryName();

        context.setInputPath(inputPath);

        // Sources and library files are gathered separately: the library path is passed here as
        // the path to exclude and below as the root of the library listing.
        context.setSources(ContextHelper.getFileInfosExclucdePath(inputPath, inputNexacrolibPath));
        context.setInputTalrifenLibPath(inputNexacrolibPath);
        context.setTalrifenLibs(ContextHelper.getTalrifenLibFileInfos(inputNexacrolibPath));

        logger.debug("inputPath :" + context.getInputPath());
        logger.debug("talrifenLibPath:" + context.getInputTalrifenLibPath());
    }

    /**
     * Compile,LZSS(Lempel-Ziv-Storer-Szymanski) Directory
     * 
     * @param context Deploy context
     * @return Compile result Count(success, failure, copy)
     * @throws DeployException
     * @throws IOException
     */
    public LzssResultCount compress(DeployContext context) throws DeployException, IOException
    {
        LzssResultCount result = new LzssResultCount();
        if (!this.compress)
        {
            logger.info("Compiled skipped.");
            return result;
        }

        // Must match the path built in compressProject and compressTalrifenLib, since this is the
        // directory that gets cleaned.
        String outputPathStr = context.getOutputPath() + File.separator + OUTPUT_DIRECTORY_NAME;

        initDirectory(outputPathStr);

        logger.debug("LZSS compile project");
        // Both groups write into the same directory by relative path, so a library js or json file
        // with the same relative path as a project file replaces it, because makeOutputFile
        // deletes any existing file.
        LzssResultCount resultSource = compressProject(context);
        logger.debug("LZSS compile talrifen library");
        LzssResultCount resultTalrifenLib = compressTalrifenLib(context);

        gatheringResult(result, resultSource, resultTalrifenLib);

        return result;
    }

    private void initDirectory(String outputPathStr) throws DeployException, IOException
    {
        // The directory is created first because commons-io cleanDirectory throws when the
        // directory does not exist.
        FileUtility.makeDir(outputPathStr);
        FileUtils.cleanDirectory(new File(outputPathStr));
    }

    private LzssResultCount compressProject(DeployContext context) throws DeployException
    {
        LzssResultCount result = new LzssResultCount();

        Map<String, FileInfo> sources = context.getSources();

        String outputFilePath = context.getOutputPath() + File.separator + OUTPUT_DIRECTORY_NAME;

        compress(sources, outputFilePath, result);

        logger.debug("Compile(Lzss) project : " + result.toString());

        return result;
    }

    private LzssResultCount compressTalrifenLib(DeployContext context) throws DeployException, IOException
    {
        LzssResultCount result = new LzssResultCount();

        Map<String, FileInfo> talrifenLibs = context.getTalrifenLibs();

        String outputFilePath = context.getOutputPath() + File.separator + OUTPUT_DIRECTORY_NAME;

        compress(talrifenLibs, outputFilePath, result);

        logger.debug("Compile(Lzss) talrifen library : " + result.toString());

        return result;
    }

    /**
     * Each entry's target is outputPath plus its relative path, e.g. "out/_compiled_" and
     * "lib/a.js" give "out/_compiled_/lib/a.js". The first exception ends the loop, wrapped in
     * DeployException, and the counts gathered so far are not returned.
     */
    protected void compress(Map<String, FileInfo> sourceFileInfo, String outputPath, LzssResultCount result)
            throws DeployException
    {
        Collection<FileInfo> values = sourceFileInfo.values();
        for (FileInfo fileInfo : values)
        {
            try
            {

                String outputFilePath = outputPath + File.separator + fileInfo.getRelativePath();

                if (fileInfo.isFile())
                {
                    // The extension test ignores case, so "A.JS" is compressed too; every other
                    // extension is copied unchanged and counted as a copy.
                    if (!fileInfo.getExtension().equalsIgnoreCase("js")
                        && !fileInfo.getExtension().equalsIgnoreCase("json"))
                    {
                        Path destPath = Paths.get(outputFilePath);
                        FileUtility.copyFileWithDirectory(fileInfo.getPath(), destPath);

                        result.incrementCopyCount();
                        // Skips the directory check, since this entry is a file.
                        continue;
                    }

                    logger.debug("Compile(Lzss) : " + outputFilePath + " << source : " + fileInfo.getPath());
                    File outputFile = makeOutputFile(outputFilePath);
                    compressToFile(outputFile, fileInfo);

                    result.incrementSuccessedCount();

                    logger.info("Successfully compile(Lzss) file : \"" + outputFilePath + "\"");
                }

                if (fileInfo.isDirectory())
                {
                    FileUtility.makeDir(outputFilePath);
                }
            }
            catch (Exception e)
            {
                logger.error("Fail to compile(Lzss) file : " + fileInfo.getPath());
                throw new DeployException(e);
            }

        }
    }

    /**
     * Creates the missing parent directories, then replaces any existing file with a new empty one
     * that compressToFile fills.
     */
    protected File makeOutputFile(String path) throws IOException
    {
        File outputFile = new File(path);

        FileUtility.makeDir(outputFile.getParentFile());

        if (outputFile.exists())
        {
            outputFile.delete();
        }

        outputFile.createNewFile();
        return outputFile;
    }

    /**
     * Compile script file to single LZSS file with header(mark, CRC32)
     *
     * @param outputFile output file
     * @param fileInfo source script file info
     * @throws IOException
     * @throws DeployException
     */
    protected void compressToFile(File outputFile, FileInfo fileInfo) throws IOException, DeployException
    {
        // The whole compressed result is held in memory before writing. The CRC32 covers the
        // compressed bytes, not the source. writeInt stores it big-endian, so the LZSS data starts
        // at byte offset 6, after the two mark bytes and the four CRC bytes.
        InputStream input = null;
        DataOutputStream fileHeader = null;
        ByteArrayOutputStream compressedData = null;
        ByteArrayOutputStream headerBytes = null;

        try
        {
            input = new FileInputStream(fileInfo.getPath().toFile());

            LZSS lzss = new LZSS(input);
            compressedData = lzss.compress();

            headerBytes = new ByteArrayOutputStream();
            fileHeader = new DataOutputStream(headerBytes);

            // Write MARK
            fileHeader.write(CY_COMPRESS_MARK);

            // Write CRC32 Value
            fileHeader.writeInt(getCRC32Value(compressedData.toByteArray()));

            // The header bytes are written before the compressed data, and try-with-resources
            // closes the file stream even if a write fails.
            try (OutputStream outputStream = new FileOutputStream(outputFile))
            {
                outputStream.write(headerBytes.toByteArray());
                compressedData.writeTo(outputStream);
            }
        }
        finally
        {
            // Closes the streams opened above; the file output stream is already closed by its own
            // try block.
            if (input != null)
            {
                input.close();
            }
            if (headerBytes != null)
            {
                headerBytes.close();
            }
            if (fileHeader != null)
            {
                fileHeader.close();
            }
        }
    }


    /**
     * Gathering LzssResultCount of Lzss Compress Project and Library to LzssResultCount
     * @param result - Gathered LzssResultCount
     * @param sourceResult - Project compile LzssResultCount
     * @param talrifenLibResult - Library compile LzssResultCount
     */
    private void gatheringResult(LzssResultCount result, LzssResultCount sourceResult, LzssResultCount talrifenLibResult)
    {
        // Each count is the sum of the project and library counts, e.g. 3 compressed sources and 5
        // compressed library files give 8 successes.
        result.addSuccessedCount(sourceResult.getSuccessedCount());
        result.addSuccessedCount(talrifenLibResult.getSuccessedCount());

        result.addFailedCount(sourceResult.getFailedCount());
        result.addFailedCount(talrifenLibResult.getFailedCount());

        result.addCopyCount(sourceResult.getCopyCount());
        result.addCopyCount(talrifenLibResult.getCopyCount());
    }

    /**
     * Get CRC32 value of byte array as int.
     * 
     * @param input byte array
     * @return CRC32 value
     */
    private int getCRC32Value(byte[] input)
    {
        CRC32 crc32 = new CRC32();
        crc32.update(input);

        // getValue returns a long from 0 to 2^32-1. The int mask widens to a long with all bits
        // set, so the AND leaves the value as it is, and the int cast keeps the low 32 bits. A CRC
        // of 0xCBF43926 therefore becomes -873187034, with the same bit pattern when written.
        return (int)(0xFFFFFFFF & crc32.getValue());
    }

    public boolean isCompress()
    {
        return compress;
    }

    /**
     * Must be set true before setContext and compress are called, or both do nothing.
     */
    public void setCompress(boolean compress)
    {
        this.compress = compress;
    }

}
