/*
 * Holds the output half of a source-to-script converter. A subclass records the source path, calls
 * checkFile to learn whether output must be rebuilt, queues placeholder replacements, renders a
 * template into fileSource with makeSource, then saves it with writeFile. Every output path is
 * generator.getOutputDirPath applied to path, plus an extension chosen by an OUTPUT_OPTION value.
 * Failures, skips and successes are reported to the generator, which also collects written paths
 * in its output lists. makeSource consumes the replacement queue, so replacements must be pushed
 * again before each render.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.data.GeneratedInfo;
import com.talrifen.build.generate.data.ValueStr;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.PathUtil;
import com.talrifen.xcss.CSSException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ConversionFile
{
	private static Logger				logger				= LoggerFactory.getLogger(ConversionFile.class);

	Generator							generator;

	/**
	 * These are used as switch case labels below, so each must keep a constant int initializer.
	 */
	public final int OUTPUT_OPTION_NONE = -1;
	public final int OUTPUT_OPTION_ADD_JS = 0;
	public final int OUTPUT_OPTION_ADD_JSON = 1;
	public final int OUTPUT_OPTION_ADD_MJS = 2;

	/**
	 * Source path of the current input; output paths and the generator's last-generated records
	 * are keyed by it.
	 */
	String								path				= "";
	/**
	 * A non-empty lastErrorMessage or a true bHasScriptError makes checkHasError report failure.
	 */
	String								lastErrorMessage	= "";
	String								fileSource			= "";
	/**
	 * Pending (placeholder, text) pairs, applied in queue order by makeSource and cleared after a
	 * successful render.
	 */
	ArrayList<ValueStr>					arrReplaceMap		= new ArrayList<>();
	boolean								bHasScriptError;
	/**
	 * Decides which generator list writeFile adds the saved path to.
	 */
	boolean								bBootstrapFile		= false;

	
	public ConversionFile()
	{
	}
	
	/**
	 * The base version reports LOAD_FAIL without reading anything; a converter that loads input
	 * overrides it.
	 */
	public Defines.GENERATE_LOAD_TYPE load(String path) throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException
	{
       return Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
	}
	
	void pushReplacement(String id, String replaceStr)
	{
		ValueStr value = new ValueStr(id, replaceStr);
		arrReplaceMap.add(value);
	}

	/**
	 * Rebuilds fileSource from scratch: each template line gets every queued replacement and is
	 * then appended with a CRLF ending, the last line included. An empty template fails with
	 * lastErrorMessage set, and the queue is left uncleared in that case.
	 */
	boolean makeSource(String frameText)
	{
		fileSource = "";

		if (frameText.isEmpty()) {
			this.lastErrorMessage = "Check the template.";
			logger.error("Check the template.");
			return false;
		}

		// divide template file string by lines
		frameText = frameText.replace("\r\n", "\n");
		// Normalising CRLF first keeps stray carriage returns out of lines; split drops trailing
		// empty strings, so "a\n\n" gives the single line "a" and trailing blank lines are lost.
		String[] slist = frameText.split("\n");
		int resourceCount = slist.length;
		int replaceCount = arrReplaceMap.size();
		for (int idx = 0; idx < resourceCount; idx++)
		{
			// The nearest non-empty line above supplies the indent. Blank lines are skipped, so
			// for lines "  x", "", "#{K}" the indent still comes from "  x".
			String preResource = "";
			if(idx > 0) {
				for (int preIdx = idx - 1; preIdx >= 0; preIdx--) {
					if (!slist[preIdx].isEmpty()) {
						preResource = slist[preIdx];
						break;
					}
				}
			}

			String resource = slist[idx];
			for (int replaceIdx = 0; replaceIdx < replaceCount; replaceIdx++)
			{
				String replaceKey = arrReplaceMap.get(replaceIdx).getId();
				String replaceVal = arrReplaceMap.get(replaceIdx).getStr();
				// The value is trimmed, and String.replace swaps every occurrence on the line at
				// once; the loop then searches again from pos.
				replaceVal = replaceVal.trim();
				int pos = resource.indexOf(replaceKey);
				while (pos >= 0)
				{
					String left = resource;
					left = left.replaceAll("^\\s+", "");
					int orgIndent = left.indexOf(replaceKey);

					// When the placeholder is the first non-blank text, the line's own leading
					// whitespace is dropped and the previous line's indent is used instead; a
					// placeholder in mid-line gets indent 0.
					if(orgIndent == 0) {
						resource = left;
					}

					int indent = idx > 0 && orgIndent == 0 ? Common.getIndentSize(preResource) : 0;
					String replaceVal2 = Common.makeAutoIndentStr(replaceVal, indent, true);
					resource = resource.replace(replaceKey, replaceVal2);
					pos = resource.indexOf(replaceKey, pos);					
				}
			}

			fileSource += resource;
			fileSource += "\r\n";
		}

		// Clearing here means each render uses only the replacements pushed since the last
		// successful one.
		arrReplaceMap.clear();

		return true;		
	}

	/**
	 * opt picks the extension appended to the output directory path; OUTPUT_OPTION_NONE or any
	 * unknown value leaves the path bare.
	 */
	public String getOutputPath(int opt)
	{
		String outputPath = generator.getOutputDirPath(this.path);
		switch (opt)
		{
			case OUTPUT_OPTION_ADD_JS:
				outputPath += ".js";
				break;
			case OUTPUT_OPTION_ADD_JSON:
				outputPath += ".json";
				break;
			case OUTPUT_OPTION_ADD_MJS:
				outputPath += ".mjs";
				break;
			case OUTPUT_OPTION_NONE:
			default:
				break;
		}

		return outputPath;
	}

	/**
	 * Works like the one-argument form, but a deploy build takes its base path from the deploy
	 * form of getOutputDirPath.
	 */
	public String getOutputPath(int opt, boolean isDeploy)
	{
		String outputPath = generator.getOutputDirPath(this.path);
		if (isDeploy)
			outputPath = generator.getOutputDirPath(this.path, isDeploy);

		switch (opt)
		{
			case OUTPUT_OPTION_ADD_JS:
				outputPath += ".js";
				break;
			case OUTPUT_OPTION_ADD_JSON:
				outputPath += ".json";
				break;
			case OUTPUT_OPTION_NONE:
			default:
				break;
		}

		return outputPath;
	}

	public String getFileSource()
	{
		return this.fileSource;
	}

	public void setFileSource(String source)
	{
		this.fileSource = source;
	}

	/**
	 * Returns false when the existing .js output should not be rebuilt: a recorded error is
	 * reported as a failure and an up-to-date result as a skip, and both are still listed as
	 * output. Any other check result, or missing output, returns true; for missing output the
	 * last-generated record is updated first.
	 */
	public boolean checkFile() throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException
	{
		String outputPath = getOutputPath(OUTPUT_OPTION_ADD_JS);
		if (Common.isExistPath(outputPath) == true)
		{
			StringBuffer errorBuf = new StringBuffer();
			GeneratedInfo.TYPE enType = generator.checkLastGenerated(this.path, true, errorBuf);
			if (enType == GeneratedInfo.TYPE.error)
			{
				this.generator.addToGeneratedOutputList(outputPath);
				logger.error(String.format("Failed to generate %s : \"%s\"", "file", this.path));
				this.generator.generateFail(this.path, errorBuf.toString());

				return false;
			}
			else if (enType == GeneratedInfo.TYPE.skip)
			{
				generator.addToGeneratedOutputList(outputPath);

				logger.info(String.format("This file is already generated : \"%s\"", outputPath));
				this.generator.generateSkip(outputPath);
				return false;
			}
		}
		else
		{
			generator.updateLastGenerated(path, true);
		}
		
		return true;
	}

	public boolean checkHasError()
	{
		// The message is passed to the generator even when it is empty, before the error test.
		generator.setLastGeneratedError(this.path, this.lastErrorMessage);

		if (bHasScriptError || !lastErrorMessage.isEmpty())
		{
			logger.error(String.format("Failed to generate %s : \"%s\"", "file", this.path));
			return true;
		}

		return false;
	}

	/**
	 * Saves fileSource to pathStr as UTF-8, with a BOM when Common.isNeedSetBOM asks for one; an
	 * empty source counts as a failure. The directory from getPurePath is created before the
	 * emptiness check.
	 */
	public boolean writeFile(String pathStr) throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException
	{
		generator.generatedFile(pathStr);

		PathUtil cpath = new PathUtil(pathStr);
		String purePath = cpath.getPurePath();

		File file = new File(purePath);
		if (file.exists() == false)
			file.mkdirs();

		if (this.fileSource.length() <= 0)
		{
			logger.error(String.format("Failed to save file : \"%s\"", pathStr));
			generator.generateFail(pathStr, "Failed to save file.");

			return false;
		}

		boolean bSetBOM = Common.isNeedSetBOM(pathStr);
		
		if (Common.writeFileEx(pathStr, this.fileSource, StandardCharsets.UTF_8, bSetBOM) < 0)
		{
			logger.error(String.format("Failed to save file : \"%s\"", pathStr));
			generator.generateFail(pathStr, "Failed to save file.");

			return false;
		}

		if(generator.isExceedTalrifenV24()) {
			// With newer libraries an env-type source also gets a .mjs copy: the mjs_env header, a
			// CRLF, then the same source. Its path comes from this.path, not pathStr, and its
			// failure is reported against pathStr.
			Common.GENERATE_FILE_TYPE enType = Common.getFileType(generator, path);
			if (enType == Common.GENERATE_FILE_TYPE.generate_env)
			{
				StringBuilder mjsScript = Common.makeMjsScriptString(generator.getTypedefinitionItem(), Common.MJS_TYPE.mjs_env);
				mjsScript.append("\r\n").append(this.fileSource);

				String mjsPathStr = getOutputPath(OUTPUT_OPTION_ADD_MJS);
				bSetBOM = Common.isNeedSetBOM(mjsPathStr);
				if (Common.writeFileEx(mjsPathStr, mjsScript.toString(), StandardCharsets.UTF_8, bSetBOM) < 0) {
					logger.error(String.format("Failed to save file : \"%s\"", mjsPathStr));
					generator.generateFail(pathStr, "Failed to save file.");
					return false;
				}

				generator.generateSuccess(mjsPathStr);
			}
		}

		if(!this.generator.getParseCmd().isDeploying()) {
			logger.info(String.format("Successfully generated file : \"%s\"", pathStr));
		}

		// Bootstrap output goes to the start JSON list instead of the ordinary output list;
		// success is reported either way.
		if(bBootstrapFile) {
			generator.addToGenerateStartJSONList(pathStr);
		}
		else
			generator.addToGeneratedOutputList(pathStr);

		generator.generateSuccess(pathStr);

		return true;
	}

	public String getOriginalPath()
	{
		return this.path;
	}

	public String getLastErrorMessage()
	{
		return this.lastErrorMessage;
	}

	public boolean hasScriptError()
	{
		return this.bHasScriptError;
	}
	
}
