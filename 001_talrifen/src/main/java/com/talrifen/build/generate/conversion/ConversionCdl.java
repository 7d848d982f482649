/*
 * Converts a class-definition source on top of the form conversion in ConversionFdl. conversion
 * adds a check that the root has a ClassDefinition child. save fills the template placeholders and
 * builds fileSource from the CDL template, then compiles the ClassDefinition text and wraps
 * fileSource as a prototype function into classDefinition. writeFile saves classDefinition rather
 * than the template output, so it depends on save having run.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.data.OutputArgument;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.regacy.script.ScriptCompileModule;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.xcss.CSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ConversionCdl extends ConversionFdl {
	private static Logger logger = LoggerFactory.getLogger(ConversionCdl.class);

	public ConversionCdl(Generator generator) {
		super(generator);
		frameCdl = "";
		className = "";
		classDefinition = "";
	}

	public Defines.GENERATE_LOAD_TYPE load(String url) throws IllegalArgumentException, IllegalAccessException, ImageReadException, CSSException, IOException, SAXException, ParserConfigurationException {
		return super.load(url);
	}

	public boolean conversion() throws IllegalArgumentException, IllegalAccessException {
		if(super.conversion() ) {
			// Both missing-node cases set the same message and return false.
			Element nodeFDL = xmlDoc.getDocumentElement();
			if(nodeFDL == null) {
				lastErrorMessage = "Cannot find XML node.";
				logger.error(lastErrorMessage);
				return false;
			}

			Node nodeClassDef = Common.getChildNode(nodeFDL, "ClassDefinition", 0);
			if(nodeClassDef == null) {
				lastErrorMessage = "Cannot find XML node.";
				logger.error(lastErrorMessage);
				return false;
			}
			
		} else {
			return false;
		}
		return true;
	}

	public boolean save() throws IOException {
		pushReplacement("#{FDL_ATTRIBUTES}", FDLAttr);
		pushReplacement("#{FDL_OBJECT_INIT}", OBJInit);
		pushReplacement("#{FDL_UI_INIT}", UIInit);
		pushReplacement("#{FDL_LAYOUT_FUNCTIONS}", layoutFunc);
		pushReplacement("#{FDL_BINDITEM}", bindItem);
		pushReplacement("#{FDL_PRELOADLIST}", preload);
		pushReplacement("#{FDL_COMPILED_SCRIPT}", script);
		pushReplacement("#{FDL_COMPS_EVENT}", eventList);
		pushReplacement("#{FDL_FILENAME}", fileName);

		if(!makeSource(getFrameText(0)))
			return false;

		// The cast and attribute read rely on conversion having confirmed that a ClassDefinition
		// child exists.
		Element nodeFDL = xmlDoc.getDocumentElement();
		Element nodeClassDef = (Element) Common.getChildNode(nodeFDL, "ClassDefinition", 0);
		className = nodeClassDef.getAttribute("classname");
		// className must be set before this call, because conversionClassDefinition uses it as the
		// prototype owner.
		if(!conversionClassDefinition(nodeClassDef.getTextContent()))
			return false;

		return true;
	}

	String getFrameText(int opt) throws IOException { //현재 이함수 사용됨, make 호출전 호출.
		// The template is loaded once and cached in frameCdl, and opt is not used.
		if(!frameCdl.isEmpty())
			return frameCdl;

		InputStream inputStream = null;
		// TemplateCdl from the generate rule path is used only when the generator reports
		// isExceedTalrifenV21 and the file exists. Otherwise the bundled template/TemplateCdl
		// resource is read.
		if(this.generator.isExceedTalrifenV21()) {
			File file = new File(this.generator.getParseCmd().getGenerateRulePath() + "TemplateCdl");
			if (file.exists()) {
				inputStream = new FileInputStream(file);
			}
		}

		if (inputStream == null) {
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();
			inputStream = classloader.getResourceAsStream("template/TemplateCdl");
		}

		try (InputStream in = inputStream) {
			frameCdl = IOUtils.toString(in, StandardCharsets.UTF_8);
		}
		return frameCdl;
	}

	boolean conversionClassDefinition(String scriptStr) throws UnsupportedEncodingException{
		classDefinition = "";
		// Empty ClassDefinition text leaves classDefinition empty and makes save fail.
		if(scriptStr.isEmpty())
			return false;

		ScriptCompileModule module = new ScriptCompileModule();
		module.setUseInclude(false);
		module.setScriptInfo(scriptStr, 0);
		module.setScriptVersion(generator.getJsVersion());

		OutputArgument output = new OutputArgument();
		output.setEnType(Common.OUTPUT_TYPE.typeNoRegister);
		output.setFilePath(path);
		int ret = module.startPrecompileScript(1, output);
		// A compile error is recorded in lastErrorMessage and bHasScriptError, but the method
		// still goes on to wrap fileSource.
		if (getLastError(ret))  {
			String temp = module.getText().substring(0, module.getErrorPos() + 1);
			int nLine = Common.PosToLine(temp);
			String lineStr = String.format("%s%d%s", " [Line : ", nLine, "]");
			lastErrorMessage += lineStr;
			logger.error(String.format("Failed to parse script : \"%s\"\n%s", path, lastErrorMessage));
			bHasScriptError = true;
		}

		// For classname "MyCls" the function _get_form_module, with no arguments, is inserted on
		// "MyCls.prototype". Its body is fileSource indented one level.
		String objectId = className;
		objectId += ".prototype";
		fileSource = module.autoIndent(fileSource, 1);

		List<String> argumentList = new ArrayList<String>();
		argumentList.clear();
		if (module.insertScriptFunction(objectId, "_get_form_module",
							argumentList, fileSource, output, 1) < 0)
			return false;

		classDefinition = output.getOutput();
		arrNeedGenerateXjs.addAll(module.getIncludeFileList());

		return true;
	}

	@Override
	public boolean writeFile(String path) throws IllegalArgumentException, IllegalAccessException, ImageReadException, CSSException, IOException, SAXException, ParserConfigurationException {
		// Swaps in the compiled class definition so the inherited writer saves it instead of the
		// template output.
		fileSource = classDefinition;
		return super.writeFile(path);
	}

	String frameCdl;
	String className;

	String classDefinition;
}
