/*
 * Collects the compiled script, CSS load calls and lists of dependent files for one converted
 * source, using state inherited from ConversionObject such as generator, path, lastErrorMessage
 * and bHasScriptError. Script text goes through ScriptCompileModule.startPrecompileScript with an
 * OutputArgument whose type selects the output form. On failure getLastError fills
 * lastErrorMessage, a line number is appended and bHasScriptError is set. cssList and
 * arrNeedGenerateCss only grow across calls, while conversionScript resets script and the include
 * list before filling them.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.XCSSItem;
import com.talrifen.build.generate.data.OutputArgument;
import com.talrifen.build.generate.data.StylePropertyArray;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.GenerateHelper;
import com.talrifen.build.generate.regacy.script.ScriptCompileModule;
import com.talrifen.build.generate.regacy.script.ScriptDef;
import com.talrifen.xcss.CSSException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ConversionBase extends ConversionObject{
	private static Logger logger = LoggerFactory.getLogger(ConversionBase.class);

	public ConversionBase() {

	}

	/**
	 * The service id or directory comes from the path as given, before it is made absolute:
	 * "svc::a.css" gives serviceId "svc" and an empty servicePath, "dir\\a.css" gives servicePath
	 * "dir", and "a.css" or "\\a.css" gives ".".
	 */
	public void addNeedGenerateCss(String pathStr) {
		String absolutePath = pathStr;
		String serviceId = "";
		String servicePath = "";
		int pos = pathStr.indexOf("::");
		if (pos >= 0) {
			serviceId = StringUtils.left(pathStr, pos);
		}
		else {
			pos = pathStr.lastIndexOf('\\');
			if (pos > 0)
				servicePath = StringUtils.left(pathStr, pos);
			else
				servicePath = ".";
		}
		absolutePath = generator.getAbsolutePath(pathStr, path);
		if (!absolutePath.isEmpty())
			pathStr = absolutePath;
		// A missing file is logged and reported through generateFail, and it is not added to the
		// list.
		if (!Common.isExistPath(pathStr)) {
			logger.error(String.format("Cannot find the %s : \"%s\"", "file", pathStr));
			generator.generateFail(pathStr, "Cannot find the file.");
			return;
		}

		int index = 0;
		// index reaches size only when no entry has the same resolved path, compared ignoring
		// case, so a path is added once.
		for (;index<arrNeedGenerateCss.size();index++) {
			XCSSItem item = arrNeedGenerateCss.get(index);
			if (item != null && item.getXcssPath().equalsIgnoreCase(pathStr))
				break;
		}
		if (index == arrNeedGenerateCss.size())
			arrNeedGenerateCss.add(new XCSSItem(pathStr, serviceId, servicePath, false, false, true));
		
	}

	
	//여기서는 inner form action을 파싱한다
	public String conversionInnerformScript(String owner, String scriptStr) {
		// Compiles an inner-form script without includes, tagged with the owner. It returns the
		// compiled text, or an empty string for empty input or a compile error.
		bHasScriptError = false;
		if (scriptStr.isEmpty())
			return "";

		String innerformScript = "";
		ScriptCompileModule module = new ScriptCompileModule();
		module.setUseInclude(false);
		module.setScriptInfo(scriptStr, 0);
		module.setScriptVersion(generator.getJsVersion());

		OutputArgument output = new OutputArgument();
		output.setEnType(Common.OUTPUT_TYPE.typeInnerForm);
		output.setFilePath(path);
		output.setOwner(owner);
		int ret = module.startPrecompileScript(1, output);
		if (getLastError(ret)) {
			// Cuts the source up to and including the error position so PosToLine can count the
			// line of the error, which is appended as " [Line : n]".
			String temp = module.getText().substring(0, module.getErrorPos() + 1);
			int nLine = Common.PosToLine(temp);
			String lineStr = String.format("%s%d%s", " [Line : ", nLine, "]");
			lastErrorMessage += lineStr;
			logger.error(String.format("Failed to parse script : \"%s\"\n%s", path, lastErrorMessage));
			bHasScriptError = true;
			return "";
		}
		innerformScript = output.getOutput();
		module.clear();
		return innerformScript;
	}


	//여기서는 script를 파싱한다
	public boolean conversionScript(String scriptStr, boolean bEnvironment) {
		// Clearing first means an empty script or a failure leaves getScript and
		// getGenerateXjsList empty rather than holding an earlier call's results.
		bHasScriptError = false;
		script = "";
		arrNeedGenerateXjs.clear();

		if (scriptStr.isEmpty())
			return true;

		ScriptCompileModule module = new ScriptCompileModule();
		// Includes are always enabled when the generator reports isExceedTalrifenV24, and
		// otherwise only for non-environment scripts.
		if(this.generator.isExceedTalrifenV24()) {
			module.setUseInclude(true);
		} else {
			module.setUseInclude(!bEnvironment);
		}

		module.setScriptInfo(scriptStr, 0);
		module.setScriptVersion(generator.getJsVersion());

		OutputArgument output = new OutputArgument();
		output.setEnType(bEnvironment ? Common.OUTPUT_TYPE.typeEnvironment : Common.OUTPUT_TYPE.typeFile);
		output.setFilePath(path);
		output.setExceedTalrifenV24(this.generator.isExceedTalrifenV24());
		int ret = module.startPrecompileScript(1, output);
		if (getLastError(ret)) {
			String temp = module.getText().substring(0, module.getErrorPos() + 1);
			int nLine = Common.PosToLine(temp);
			String lineStr = String.format("%s%d%s", " [Line : ", nLine, "]");
			lastErrorMessage += lineStr;
			logger.error(String.format("Failed to parse script : \"%s\"\n%s", path, lastErrorMessage));
			bHasScriptError = true;
			return false;
		}

		script = output.getOutput();
		arrNeedGenerateXjs.addAll(module.getIncludeFileList());
		module.clear();
		return true;
	}

	public String conversionStyle(String owner, String style, StylePropertyArray array) {
		return "";
	}

	public void conversionCss(String url) throws IllegalArgumentException, IllegalAccessException, 
		IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
		if (url.isEmpty())
			return;

		String[] strArray = new String[1];
		strArray[0] = url;
		// A URL that fails checkUrl is skipped. A passing one is converted for "style" and
		// appended as one CRLF-ended line, this.loadCss(<quoted url>);.
		if (!GenerateHelper.checkUrl(generator, strArray, false, false, path)) {
			return;
		}

		url = GenerateHelper.convertUrl("style", url);
		cssList += "this.loadCss(";
		cssList += Common.quote(url);
		cssList += ");";
		cssList += "\r\n";
	}

	public String getScript() {
		return this.script;
	}
	public String getCssList(){
		return this.cssList;
	}
	public List<String> getGenerateXjsList(){
		return this.arrNeedGenerateXjs;
	}

	public List<XCSSItem> getGenerateCssList(){
		return this.arrNeedGenerateCss;
	}

	/**
	 * Overwrites lastErrorMessage with the text for the return code, where an empty text means
	 * success.
	 */
	boolean getLastError(int ret) {
		lastErrorMessage = ScriptDef.GetScriptErrorMessage(ret);
		if (!lastErrorMessage.isEmpty())
			return true;

		return false;
	}


	String script = "";
	String cssList = "";

	List<XCSSItem> arrNeedGenerateCss = new ArrayList<XCSSItem>();
	List<String> arrNeedGenerateXjs = new ArrayList<String>();
}
