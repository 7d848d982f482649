/*
 * Builds one generated output file from a text template and writes it, with an optional source map
 * and, for env files, an extra .mjs copy. A subclass loads its input and calls pushReplacement for
 * each placeholder. It then calls makeSource to expand the template into fileSource, and writeFile
 * to save it. checkFile and checkHasError report skip and failure states to the shared generator.
 * makeSource consumes the replacement list and shifts the source map offset during expansion, and
 * writeFile later serializes that map.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.data.GeneratedInfo;
import com.talrifen.build.generate.data.ValueStr;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.script.XjsSourceMap;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.PathUtil;
import com.talrifen.xcss.CSSException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ConversionFile {
	private static Logger logger = LoggerFactory.getLogger(ConversionFile.class);

	/**
	 * Must be assigned before use (ConversionInitvalueDef does so in its constructor); makeSource,
	 * getOutputPath, checkFile, checkHasError and writeFile all call through it.
	 */
	protected Generator generator = null;

	/**
	 * Selectors for getOutputPath; NONE, or any value not listed in the switch, leaves the output
	 * path without an added extension.
	 */
	public final int OUTPUT_OPTION_NONE = -1;
	public final int OUTPUT_OPTION_ADD_JS = 0;
	public final int OUTPUT_OPTION_ADD_JSON = 1;
	public final int OUTPUT_OPTION_ADD_MJS = 2;

	/**
	 * A template line ending with this marker is where compiled script lands, and makeSource
	 * shifts the source map there.
	 */
	private static final String KEYWORD_SCRIPT = "_COMPILED_SCRIPT}";

	private static final String CDATA_OPEN = "<![CDATA[";

	/**
	 * Line offset handed to the source map; makeSource adds to it and nothing in this class resets
	 * it.
	 */
	int offset = 0;

	protected String path = "";

	protected String lastErrorMessage = "";
	protected String fileSource = "";

	/**
	 * Placeholder/value pairs applied in insertion order by makeSource and cleared once it
	 * finishes.
	 */
	protected ArrayList<ValueStr> arrReplaceMap = new ArrayList<ValueStr>();

	protected XjsSourceMap sourceMap = null;

	protected boolean bBootstrapFile = false;
	protected boolean bHasScriptError;

	/**
	 * The base version loads nothing and reports LOAD_FAIL; subclasses supply real loading.
	 */
	public Defines.GENERATE_LOAD_TYPE load(String path)
			throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
		return Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
	}

	void pushReplacement(String id, String str) {
		ValueStr value = new ValueStr(id, str);
		arrReplaceMap.add(value);
	}

	/**
	 * Expands the template line by line into fileSource, replacing each queued placeholder with
	 * its trimmed value; returns false only for an empty template, leaving fileSource empty and
	 * the error message set.
	 */
	boolean makeSource(String frameText) {
		fileSource = "";

		if (frameText.isEmpty()) {
			lastErrorMessage = "Check the template.";
			logger.error("Check the template.");
			return false;
		}

		StringBuilder fileSourceBuilder = new StringBuilder();

		// Line endings are normalized so the split sees one separator, and each line is rejoined
		// with \r\n below, so output always uses CRLF; split also drops trailing empty lines.
		frameText = frameText.replace("\r\n", "\n");

		String slist[] = frameText.split("\n");

		int resourceCount = slist.length;
		int replaceCount = arrReplaceMap.size();
		for (int idx = 0; idx < resourceCount; idx++) {
			String preResource = "";
			// preResource is the closest earlier non-empty line, whose indentation is reused for a
			// value that starts a line.
			if (idx > 0) {
				for (int preIdx = idx - 1; preIdx >= 0; preIdx--) {
					if (!slist[preIdx].isEmpty()) {
						preResource = slist[preIdx];
						break;
					}
				}
			}

			String resource = slist[idx];

			if (generator.isExceedTalrifenV24() && resource.endsWith(KEYWORD_SCRIPT) && sourceMap != null) {
				// The builder holds one \n per line already emitted, so for a marker at idx 5 with
				// offset starting at 0 this counts 5 and the extra increment makes 6, the
				// one-based line of the marker.
				for (int i = 0; i < fileSourceBuilder.length(); i++)
					if (fileSourceBuilder.charAt(i) == '\n')
						offset++;
				offset++;
				sourceMap = sourceMap.withOffset(offset, 0);
			}

			for (int replaceIdx = 0; replaceIdx < replaceCount; replaceIdx++) {
				String replaceKey = arrReplaceMap.get(replaceIdx).getId();

				String replaceVal = arrReplaceMap.get(replaceIdx).getStr();

				// Surrounding whitespace of a value never reaches the output; indentation is added
				// back by makeAutoIndentStr.
				replaceVal = replaceVal.trim();

				int pos = resource.indexOf(replaceKey);

				while (pos >= 0) {
					String left = resource;

					// When the key is the first thing on the line after stripping leading
					// whitespace, the line drops its own indent and takes the previous non-empty
					// line's indent, so a multi-line value lines up with its neighbours; a key in
					// mid-line gets indent 0, and so does any key on the first template line.
					left = left.replaceAll("^\\s+", "");

					int orgIndent = left.indexOf(replaceKey);
					if (orgIndent == 0)
						resource = left;

					int indent = 0;
					if (idx > 0) {
						if (orgIndent == 0) {
							indent = Common.getIndentSize(preResource);
						} else {
							indent = 0;
						}
					}

					String indentedVal = Common.makeAutoIndentStr(replaceVal, indent, true);

					// String.replace swaps every occurrence in the line at once, so the search
					// below finds the key again only if the inserted value itself contains it.
					resource = resource.replace(replaceKey, indentedVal);

					pos = resource.indexOf(replaceKey, pos);

				}

			}

			fileSourceBuilder.append(resource).append("\r\n");
		}

		// Clearing lets the next save queue a fresh set of replacements.
		arrReplaceMap.clear();

		fileSource = fileSourceBuilder.toString();

		return true;
	}

	public String getOutputPath(int opt) {
		String outputPath = generator.getOutputDirPath(path);

		switch (opt) {
		case OUTPUT_OPTION_ADD_JS:
			outputPath += ".js";
			break;
		case OUTPUT_OPTION_ADD_JSON:
			outputPath += ".json";
			break;
		case OUTPUT_OPTION_ADD_MJS:
			outputPath += ".mjs";
			break;
		}
		return outputPath;
	}

	/**
	 * Same as above but uses the deploy output directory when isDeploy is true; this switch adds
	 * only .js or .json, so OUTPUT_OPTION_ADD_MJS adds nothing here.
	 */
	public String getOutputPath(int opt, boolean isDeploy) {
		String outputPath = generator.getOutputDirPath(path);

		if (isDeploy) {
			outputPath = generator.getOutputDirPath(path, isDeploy);
		}

		switch (opt) {
		case OUTPUT_OPTION_ADD_JS:
			outputPath += ".js";
			break;
		case OUTPUT_OPTION_ADD_JSON:
			outputPath += ".json";
			break;
		}
		return outputPath;
	}

	public String getFileSource() {
		return fileSource;
	}

	public void setFileSource(String source) {
		fileSource = source;
	}

	/**
	 * Returns false when existing .js output should not be regenerated, after recording it as a
	 * failure or a skip; with no existing output it marks the source as generated and returns
	 * true.
	 */
	public boolean checkFile()
			throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
		String outputPath = getOutputPath(OUTPUT_OPTION_ADD_JS);
		if (Common.isExistPath(outputPath)) {
			StringBuffer errorBuf = new StringBuffer();
			GeneratedInfo.TYPE enType = generator.checkLastGenerated(path, true, errorBuf);
			if (enType == GeneratedInfo.TYPE.error) {
				generator.addToGeneratedOutputList(outputPath);

				logger.error(String.format("Failed to generate %s : \"%s\"", "file", path));
				generator.generateFail(path, errorBuf.toString());
				return false;
			} else if (enType == GeneratedInfo.TYPE.skip) {
				generator.addToGeneratedOutputList(outputPath);

				logger.info(String.format("This file is already generated : \"%s\"", outputPath));
				generator.generateSkip(outputPath);
				return false;
			}
		} else {
			generator.updateLastGenerated(path, true);
		}
		return true;
	}

	/**
	 * Always stores the current error message for the path, even an empty one, before deciding;
	 * true when a script error was flagged or a message was set.
	 */
	public boolean checkHasError() {
		generator.setLastGeneratedError(path, lastErrorMessage);
		if (bHasScriptError || !lastErrorMessage.isEmpty()) {
			logger.error(String.format("Failed to generate %s : \"%s\"", "file", path));
			return true;
		}

		return false;
	}

	/**
	 * Saves fileSource to pathStr, creating its directory first; an empty fileSource fails without
	 * writing anything.
	 */
	public boolean writeFile(String pathStr)
			throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
		generator.generatedFile(pathStr);

		PathUtil cpath = new PathUtil(pathStr);
		String purePath = cpath.getPurePath();
		File file = new File(purePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		if (fileSource.length() <= 0) {
			logger.error(String.format("Failed to save file : \"%s\"", pathStr));
			generator.generateFail(pathStr, "Failed to save file.");
			return false;
		}

		boolean bSetBOM = Common.isNeedSetBOM(pathStr);
		if (generator.isExceedTalrifenV24()) {
			if (sourceMap != null) {
				String mapFile = String.format("%s.%s.map", cpath.getFileName(), cpath.getFileExt());

				fileSource += "\r\n";
				fileSource += "//# sourceMappingURL=" + mapFile;
				fileSource += "\r\n";

				String mapPath = cpath.getPurePath() + File.separator + mapFile;
				String outFileName = String.format("%s.%s", cpath.getFileName(), cpath.getFileExt());
				int rootPathLen = 0;
				String rootPath = generator.getParseCmd().getRootPath();
				// The map records the source relative to the root path when it lies under it,
				// otherwise just its file name; with root "/proj/" and path "/proj/src/a.xml" the
				// source becomes "src/a.xml", and backslashes turn into '/'.
				if (path.startsWith(rootPath)) {
					rootPathLen = rootPath.length();
				} else {
					rootPathLen = path.lastIndexOf(File.separatorChar) + 1;
				}

				// Anchors the map at the first CDATA body of the source file, where the script
				// text starts.
				int[] srcOffset = getSourceOffset();

				sourceMap.setSourceOffset(srcOffset[0], srcOffset[1]);

				String mapSource = sourceMap.withSourceRoot(Paths.get(rootPath).toUri().toString()).toJson(path.substring(rootPathLen).replace('\\', '/'), outFileName, false);

				// A failed map write is reported but does not stop the main file from being
				// written.
				if (Common.writeFileEx(mapPath, mapSource, StandardCharsets.UTF_8, bSetBOM) < 0) {
					logger.error(String.format("Failed to save file : \"%s\"", mapPath));
					generator.generateFail(mapPath, "Failed to save file.");
				} else {
					generator.generateSuccess(mapPath);
				}
			}
		}
		if (Common.writeFileEx(pathStr, fileSource, StandardCharsets.UTF_8, bSetBOM) < 0) {
			logger.error(String.format("Failed to save file : \"%s\"", pathStr));
			generator.generateFail(pathStr, "Failed to save file.");
			return false;
		} else {
			if (generator.isExceedTalrifenV24()) {
				// Env files get a second .mjs copy, the generated module header followed by
				// fileSource including any sourceMappingURL line; failure there returns false
				// although the main file is already saved.
				Common.GENERATE_FILE_TYPE enType = Common.getFileType(generator, path);
				if (enType == Common.GENERATE_FILE_TYPE.generate_env) {
					StringBuilder mjsScript = Common.makeMjsScriptString(generator.getTypedefinitionItem(), generator.getParseCmd().getRoutePath(), Common.MJS_TYPE.mjs_env);
					mjsScript.append("\r\n").append(this.fileSource);

					String mjsPathStr = getOutputPath(OUTPUT_OPTION_ADD_MJS);
					if (Common.writeFileEx(mjsPathStr, mjsScript.toString(), StandardCharsets.UTF_8, Common.isNeedSetBOM(mjsPathStr)) < 0) {
						logger.error(String.format("Failed to save file : \"%s\"", mjsPathStr));
						generator.generateFail(pathStr, "Failed to save file.");
						return false;
					}

					generator.generateSuccess(mjsPathStr);
				}
			}

			if (!generator.getParseCmd().isDeploying()) {
				logger.info(String.format("Successfully generated file : \"%s\"", pathStr));
			}

			// Bootstrap outputs go to the start JSON list instead of the general output list.
			if (bBootstrapFile) {
				generator.addToGenerateStartJSONList(pathStr);
			} else {
				generator.addToGeneratedOutputList(pathStr);
			}

			generator.generateSuccess(pathStr);
		}

		return true;
	}

	/**
	 * Finds where the first CDATA body starts in the source file, after skipping a UTF-8 BOM. Line
	 * is the count of '\n' before that point, starting at 0. Column starts at 1. For
	 * "<a>\n<![CDATA[" the newline is at 3 and the body at 13, giving line 1, column 10. With no
	 * CDATA it returns {0, 1}, the start of the file.
	 */
	int[] getSourceOffset() throws IOException {
		byte[] bytes = Files.readAllBytes(Paths.get(this.path));

		int offset = 0;
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF)
			offset = 3;
		String srcXml = new String(bytes, offset, bytes.length - offset, StandardCharsets.UTF_8);

		int cdataIndex = srcXml.indexOf(CDATA_OPEN);
		if (cdataIndex < 0)
			return new int[] { 0, 1 };

		int line = 0;
		int column = 1;
		// With no newline before the body, lastLine -1 makes column the body index plus one: CDATA
		// at file start gives body index 9 and column 10.
		int lastLine = -1;
		cdataIndex += CDATA_OPEN.length();
		for (int i = 0; i < cdataIndex; i++) {
			if (srcXml.charAt(i) == '\n') {
				line++;
				lastLine = i;
			}
		}
		column = cdataIndex - lastLine;

		return new int[] { line, column };
	}

	/**
	 * Returns the source path given to load, not the output path.
	 */
	public String getOriginalPath() {
		return path;
	}

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	public boolean hasScriptError() {
		return this.bHasScriptError;
	}
}
