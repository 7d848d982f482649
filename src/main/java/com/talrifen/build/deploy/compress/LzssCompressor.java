/*
 * Writes each JavaScript and JSON source of a deploy as an LZSS-compressed file with a small
 * header into one compile directory, copying other files as they are. compress builds the target
 * directory, then runs the same per-file pass over the project sources and over the library
 * sources. Each pass has its own LzssResultCount, and gatheringResult sums them. Each compressed
 * file holds the two-byte mark, a four-byte CRC32 of the compressed bytes, then those bytes.
 * Top-level files matched by isExceptionFile are skipped, and the first error ends the run as a
 * DeployException.
 */
package com.talrifen.build.deploy.compress;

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

import org.crosswire.common.compress.LZSS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LzssCompressor {
	private static Logger logger = LoggerFactory.getLogger(LzssCompressor.class);
	boolean compress;
	
	/**
	 * Two bytes written at the start of every compressed output file, ahead of the checksum.
	 */
	final public static byte[] CY_COMPRESS_MARK = new byte[] {(byte) 0xFF, (byte) 0xAC};

	public LzssResultCount compress(DeployContext context, String osName) throws DeployException, IOException {
		LzssResultCount result = new LzssResultCount();

		String directoryName = context.getCompileDirectoryName();
		// A non-empty osName adds a level. Output out, osName win and compile directory bin give
		// out/win/bin with the platform separator; a null or empty osName gives out/bin.
		if (null != osName && !osName.isEmpty()) {
			directoryName = osName + File.separator + directoryName;
		}
		
		String outputPathStr = context.getOutputPath() + File.separator + directoryName;

		initDirectory(outputPathStr);
		
		logger.debug("LZSS compile project");
		LzssResultCount resultSoruce = compressProject(context.getSources(), outputPathStr);

		logger.debug("LZSS compile talrifen library");
		LzssResultCount resultTalrifenLib = compressTalrifenLib(context.getTalrifenLibs(), outputPathStr);
		
		gatheringResult(result, resultSoruce, resultTalrifenLib);
		
		return result;
	}

	private void initDirectory(String outputPathStr) throws DeployException, IOException {
		FileUtility.makeDir(outputPathStr);
	}
	
	private LzssResultCount compressProject(Map<String, FileInfo> sources, String outputFilePath) throws DeployException {
		LzssResultCount result = new LzssResultCount();

		compress(sources, outputFilePath, result);

		logger.debug("Compile(Lzss) project : " + result.toString());
		return result;
	}

	private LzssResultCount compressTalrifenLib(Map<String, FileInfo> talrifenLibs, String outputFilePath) throws DeployException, IOException {
		LzssResultCount result = new LzssResultCount();

		compress(talrifenLibs, outputFilePath, result);

		logger.debug("Compile(Lzss) talrifen library : " + result.toString());
		return result;
	}

	/**
	 * Each target path comes from FileInfo's relative path, not from the map key. Any exception
	 * for one file is logged with that file's path and rethrown as DeployException, so no later
	 * file is processed.
	 */
	protected void compress(Map<String, FileInfo> sourceFileInfo, String outputPath, LzssResultCount result) throws DeployException {

		Collection<FileInfo> values = sourceFileInfo.values();

		for ( FileInfo fileInfo : values) {
			try {
				String outputFilePath = outputPath + File.separator + fileInfo.getRelativePath();
	
				if (fileInfo.isFile()) {
					// Excluded files are neither copied nor compressed and add to no count.
					if (isExceptionFile(fileInfo.getRelativePath(), fileInfo.getFileName()) == false) {
						if( fileInfo.getExtension().equalsIgnoreCase("js") == false && fileInfo.getExtension().equalsIgnoreCase("json") == false ) {
							Path destPath = Paths.get(outputFilePath);
							FileUtility.copyFileWithDirectory(fileInfo.getPath(), destPath);
							
							result.incrementCopyCount();
						} else {
							logger.debug("Compile(Lzss) : " + outputFilePath + " << source : " + fileInfo.getPath());
			
							File outputFile = makeOutputFile(outputFilePath);
							compressToFile(outputFile, fileInfo);
							result.incrementSuccessedCount();
							logger.info("Successfully compile(Lzss) file : \"" + outputFilePath + "\"");
						}
					}
				}
				
				if (fileInfo.isDirectory()) {
					FileUtility.makeDir(outputFilePath);
				}
			} catch (Exception e) {
				logger.error("Fail to compile(Lzss) file : " + fileInfo.getPath());
				throw new DeployException(e);
			}
		}
	}

	/**
	 * Applies only to files at the root, where the relative path equals the name. There, names
	 * ending in quickview.js, .html or .zip, or starting with start_, are excluded. Root
	 * start_app.js is excluded, but sub/start_app.js is not, because its relative path differs
	 * from its name.
	 */
	private boolean isExceptionFile(String relative, String name) {
		if( name.equals(relative) &&
				(name.endsWith("quickview.js") || name.endsWith(".html") || name.endsWith(".zip") || name.startsWith("start_"))) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the parent directories and leaves an empty file at path, replacing any existing one.
	 */
	protected File makeOutputFile(String path) throws IOException {
		File outputFile = new File(path);
		FileUtility.makeDir(outputFile.getParentFile());
		
		if (outputFile.exists()) {
			outputFile.delete();
		}
		outputFile.createNewFile();
		return outputFile;
	}

	/**
	 * Compresses the whole source in memory, then writes header and data through one stream. The
	 * header is 6 bytes: the mark, then writeInt of the checksum in big-endian order. The checksum
	 * covers only the compressed bytes, not the header or the original content.
	 */
	protected void compressToFile(File outputFile, FileInfo fileInfo) throws IOException, DeployException {
		InputStream input = null;
		DataOutputStream fileHeader = null;
		ByteArrayOutputStream compressedData = null;
		ByteArrayOutputStream headerBytes = null;
		try {
			input = new FileInputStream(fileInfo.getPath().toFile());
			
			LZSS lzss = new LZSS(input); 
			compressedData = lzss.compress();
			
			headerBytes = new ByteArrayOutputStream();
			fileHeader = new DataOutputStream(headerBytes);
			fileHeader.write(CY_COMPRESS_MARK);
			fileHeader.writeInt(getCRC32Value(compressedData.toByteArray()));

            // try-with-resources closes the output file even if a write fails; the in-memory
            // streams are closed in the finally block below.
            try (OutputStream outputStream = new FileOutputStream(outputFile)) {
                outputStream.write(headerBytes.toByteArray());
                compressedData.writeTo(outputStream);
            }
		} finally {
			if (input != null) {
				input.close();
			}
			if (headerBytes != null) {
				headerBytes.close();
			}
			if (fileHeader != null) {
				fileHeader.close();
			}
		}
	}


	/**
	 * Adds the success, failure and copy counts of both passes into result.
	 */
	private void gatheringResult(LzssResultCount result, LzssResultCount resultSource, LzssResultCount resultTalrifenLib) {
		result.addSuccessedCount(resultSource.getSuccessedCount());
		result.addSuccessedCount(resultTalrifenLib.getSuccessedCount());
		result.addFailedCount(resultSource.getFailedCount());
		result.addFailedCount(resultTalrifenLib.getFailedCount());
		result.addCopyCount(resultSource.getCopyCount());
		result.addCopyCount(resultTalrifenLib.getCopyCount());
	}
	
	private int getCRC32Value(byte[] data) {
		CRC32 crc32 = new CRC32();

		crc32.update(data);
		// Casting to int keeps the low 32 bits, so a checksum above Integer.MAX_VALUE becomes
		// negative, but writeInt still writes the same four bytes.
		return (int) (0xFFFFFFFF & crc32.getValue());
	}

	
	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}
}
