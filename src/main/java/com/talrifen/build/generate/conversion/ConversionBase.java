/*
 * Shared base for converters that turn source scripts and style references into generated script
 * text. conversionScript parses xjs with XjsParser and wraps the result in a registerScript call,
 * preceded by one addIncludeScript call per include. It records those includes as xjs files that
 * must also be generated. conversionInnerformScript wraps parsed script in an immediately invoked
 * function bound to an owner. addNeedGenerateCss collects distinct existing CSS paths,
 * conversionCss appends loadCss calls, and subclasses read the results through the getters after a
 * conversion call.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.XCSSItem;
import com.talrifen.build.generate.data.StylePropertyArray;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.GenerateHelper;
import com.talrifen.build.generate.script.XjsParseResult;
import com.talrifen.build.generate.script.XjsParser;
import com.talrifen.xcss.CSSException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ConversionBase extends ConversionObject {
	private static Logger logger = LoggerFactory.getLogger(ConversionBase.class);

	String script; // 변환된 스크립트
	/**
	 * Gains one loadCss line per accepted url and is never reset here, so repeated conversionCss
	 * calls append.
	 */
	String cssList;
	List<XCSSItem> arrNeedGenerateCss; // 반드시생성되어야하는css파일리스트
	List<String> arrNeedGenerateXjs; // 반드시생성되어야하는xjs파일리스트(include된xjs리스트를저장)

	public ConversionBase() {
		script = "";
		cssList = "";

		arrNeedGenerateCss = new ArrayList<XCSSItem>();
		arrNeedGenerateXjs = new ArrayList<String>();
	}

	/**
	 * A path containing "::" is service-prefixed, and the text before it becomes serviceId, so
	 * svc::a.xcss gives svc. Otherwise servicePath is the part before the last backslash, or "."
	 * when there is no backslash or it sits at index 0.
	 */
	public void addNeedGenerateCss(String pathStr) {
		String absolutePath = pathStr;
		String serviceId = "";
		String servicePath = "";

		int pos = pathStr.indexOf("::");
		if (pos >= 0) {
			serviceId = StringUtils.left(pathStr, pos);
		} else {
			pos = pathStr.lastIndexOf('\\');
			if (pos > 0) {
				servicePath = StringUtils.left(pathStr, pos);
			} else {
				servicePath = ".";
			}
		}

		// The path is resolved against this converter's own path, and an empty result keeps the
		// original string.
		absolutePath = generator.getAbsolutePath(pathStr, path);
		if (absolutePath.isEmpty() == false) {
			pathStr = absolutePath;
		}

		// A missing file is reported to the generator as a failure and is not added to the list.
		if (Common.isExistPath(pathStr) == false) {
			logger.error(String.format("Cannot find the %s : \"%s\"", "file",
					pathStr));
			generator.generateFail(pathStr, "Cannot find the file.");
			return;
		}

		// Duplicates are checked by a linear, case-insensitive scan. The loop ends with index
		// equal to size only when no match was found.
		int index = 0;
		for (index = 0; index < arrNeedGenerateCss.size(); index++) {
			XCSSItem item = arrNeedGenerateCss.get(index);
			if (item != null && item.getXcssPath().equalsIgnoreCase(pathStr)) {
				break;
			}
		}

		// Add New CSS File
		if (index == arrNeedGenerateCss.size()) {
			arrNeedGenerateCss.add(new XCSSItem(pathStr, serviceId, servicePath,
					false, false, true));
		}
	}

	// innerform 스크립트를 owner를 this로 하는 즉시 실행 함수로 감싼다.
	public String conversionInnerformScript(String owner, String scriptStr) {
		// The error flag is cleared on each call, but lastErrorMessage is appended to, so text
		// from earlier failures stays in the logged message.
		bHasScriptError = false;

		if (scriptStr.isEmpty()) {
			return "";
		}

		String innerformScript = "";
		XjsParser parser = null;
		XjsParseResult result = null;

		try {
			parser = new XjsParser();
			// Includes are not collected for inner form scripts, so no addIncludeScript lines are
			// produced.
			parser.setIncludeScripts(false);
			result = parser.parse(scriptStr);
		} catch (Exception e) {
			bHasScriptError = true;
			lastErrorMessage += e.getMessage();
			logger.error(String.format("Failed to parse script : \"%s\"\n%s",
					path, lastErrorMessage));
			return "";
		}

		// The result has the shape (function (){ CRLF converted CRLF }).call(owner); so this
		// inside the script refers to the owner expression.
		innerformScript = "(function (){";
		innerformScript += "\r\n";
		innerformScript += result.getConvertedScript();
		innerformScript += "\r\n";
		innerformScript += "}).call(";
		innerformScript += owner;
		innerformScript += ");";

		return innerformScript;
	}

	// xjs를컴파일할form script포맷으로전환한다. xjs -> form script
	public boolean conversionScript(String scriptStr, boolean bEnvironment) {
		bHasScriptError = false;
		script = "";

		// Clearing first means getGenerateXjsList reflects only the latest call. An empty script
		// returns true with no script and no includes.
		arrNeedGenerateXjs.clear();

		if (scriptStr.isEmpty()) {
			return true;
		}

		XjsParser parser = null;
		XjsParseResult result = null;

		try {
			parser = new XjsParser();

			// When isExceedTalrifenV24 holds, includes are always collected. Otherwise environment
			// scripts skip them.
			if (generator.isExceedTalrifenV24() == true) {
				parser.setIncludeScripts(true);
			} else {
				parser.setIncludeScripts(bEnvironment == true ? false : true);
			}

			result = parser.parse(scriptStr);
		} catch (Exception e) {
			bHasScriptError = true;
			lastErrorMessage += e.getMessage();
			logger.error(String.format("Failed to parse script : \"%s\"\n%s",
					path, lastErrorMessage));
			return false;
		}

		// Only the segment after the last File.separator is used as the registered name, so on a
		// slash-separated system a path ending in Base/main.xfdl registers as main.xfdl.
		String fileName = path;
		int nPos = fileName.lastIndexOf(File.separator);
		if (nPos >= 0) {
			fileName = fileName.substring(nPos + 1);
		}

		arrNeedGenerateXjs.addAll(result.getIncludes());

		// Each include becomes addIncludeScript(fileName, include), called on env for environment
		// scripts and on this otherwise, with both values wrapped in double quotes.
		for (int idx = 0; idx < arrNeedGenerateXjs.size(); idx++) {
			if (bEnvironment) {
				script += "env.addIncludeScript(";
			} else {
				script += "this.addIncludeScript(";
			}

			script += "\"" + fileName + "\",";
			script += "\"" + arrNeedGenerateXjs.get(idx) + "\");";
			script += "\r\n";
		}

		if (bEnvironment) {
			script += "env.registerScript(";
		} else {
			script += "this.registerScript(";
		}

		script += "\"" + fileName + "\", ";

		// When isExceedTalrifenV24 holds, the function gets five named parameters; otherwise it
		// takes none.
		if (generator.isExceedTalrifenV24() == true) {
			script += "function(talrifen, system, trace, environment, application) {";
		} else {
			script += "function() {";
		}

		script += "\r\n";
		script += result.getConvertedScript();
		script += "\r\n";
		script += "});";
		script += "\r\n";

		if (generator.isExceedTalrifenV24() == true) {
			sourceMap = result.getSourceMap();
			// offset equals the number of addIncludeScript lines emitted before registerScript, so
			// two includes give 2.
			offset = arrNeedGenerateXjs.size(); // for registerScript
		}

		return true;
	}

	public String conversionStyle(String owner, String style,
			StylePropertyArray array) {

		return "";
	}

	public void conversionCss(String url) throws IllegalArgumentException,
			IllegalAccessException, IOException, SAXException,
			ParserConfigurationException, ImageReadException, CSSException {

		if (url.isEmpty()) {
			return;
		}

		// checkUrl takes an array, so the url is wrapped in a one-element array. A rejected url
		// adds nothing.
		String[] strArray = new String[1];
		strArray[0] = url;
		if (GenerateHelper.checkUrl(generator, strArray, false, false, path) == false) {
			return;
		}

		// The url is converted under the style category before it is quoted into the loadCss call.
		url = GenerateHelper.convertUrl("style", url);

		cssList += "this.loadCss(";
		cssList += Common.quote(url);
		cssList += ");";
		cssList += "\r\n";
	}

	public String getScript() {
		return script;
	}

	public String getCssList() {
		return cssList;
	}

	public List<String> getGenerateXjsList() {
		return arrNeedGenerateXjs;
	}

	public List<XCSSItem> getGenerateCssList() {
		return arrNeedGenerateCss;
	}
}
