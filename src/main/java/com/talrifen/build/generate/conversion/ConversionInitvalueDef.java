/*
 * Turns an XML file of initial-value definitions into JavaScript init functions and writes them
 * through a template. Each child of the root element is named by a class. For every CSS type name
 * of that class, each of its child elements with an id becomes a function assigned to
 * talrifen_init.<type><id> (init. past V24), whose body sets the remaining attributes on obj. The
 * functions accumulate in globalInitvalueDef, which save places into the template at
 * #{INITVALUE_DEFINITIONS}, so conversion must run before save and save before writeFile.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.PathUtil;
import com.talrifen.project.metainfo.info.ObjectInfo;
import com.talrifen.xcss.CSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ConversionInitvalueDef extends ConversionBase {
	private static Logger logger = LoggerFactory.getLogger(ConversionInitvalueDef.class);

	String fileName;

	String globalInitvalueDef;

	/**
	 * Cached template text, empty until getFrameText first reads it.
	 */
	String frameInitvalueDef;

	boolean bConversionInitvalueDef;

	public ConversionInitvalueDef(Generator generator) {
		this.generator = generator;
		this.bConversionInitvalueDef = false;
		this.fileName = "";
		this.globalInitvalueDef = "";
		this.frameInitvalueDef = "";
	}

	@Override
	public Defines.GENERATE_LOAD_TYPE load(String pathStr)
			throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
		// The path is stored before the skip checks because checkFile and the generator lookups
		// read it.
		path = pathStr;

		if (generator.isGeneratedFile(this.path))
			return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;

		// checkFile returns false when existing output is reused or marked failed, so loading
		// stops there.
		if (!checkFile()) {
			return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;
		}

		return super.load(pathStr);
	}

	public boolean save() throws IOException {

		pushReplacement("#{INITVALUE_DEFINITIONS}", globalInitvalueDef);

		return makeSource(getFrameText(OUTPUT_OPTION_ADD_JS));
	}

	/**
	 * Returns the cached template if already read; for library major versions above 21 a
	 * TemplateGlobalInitvalueDef file under the generate rule path takes precedence, otherwise the
	 * bundled classpath copy is read.
	 */
	String getFrameText(int opt) throws IOException {
		if (!frameInitvalueDef.isEmpty())
			return frameInitvalueDef;

		InputStream inputStream = null;

		if (generator.getMetaInfoManager().getTalrifenLibMajor() > 21) {
			File file = new File(generator.getParseCmd().getGenerateRulePath() + "TemplateGlobalInitvalueDef");
			if (file.exists()) {
				inputStream = new FileInputStream(file);
			}
		}

		if (inputStream == null) {
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();
			inputStream = classloader.getResourceAsStream("template/TemplateGlobalInitvalueDef");
		}

		// try-with-resources closes whichever stream was opened.
		try (InputStream templateStream = inputStream) {
			frameInitvalueDef = IOUtils.toString(templateStream, StandardCharsets.UTF_8);
		}

		return frameInitvalueDef;
	}

	@Override
	public boolean writeFile(String pathStr)
			throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
		// Records the source path as generated before the base class records and writes the output
		// path.
		generator.generatedFile(this.path);
		return super.writeFile(pathStr);
	}

	public boolean conversion() throws IllegalArgumentException, IllegalAccessException {
		PathUtil cPath = new PathUtil(this.path);
		this.fileName = cPath.getFileName() + "." + cPath.getFileExt();

		// Reset so repeated conversions do not accumulate earlier output.
		this.globalInitvalueDef = "";

		Element nodeGlobalInitDef = xmlDoc.getDocumentElement();
		if (nodeGlobalInitDef == null) {
			lastErrorMessage = "Cannot find XML node.";
			logger.error("Cannot find XML node.");
			return false;
		}

		// Only element children count; text and comment nodes between them are skipped.
		for (Node nodeObj = nodeGlobalInitDef.getFirstChild(); nodeObj != null; nodeObj = nodeObj.getNextSibling()) {
			if (nodeObj.getNodeType() == Node.ELEMENT_NODE) {
				conversionObject((Element) nodeObj);
			}
		}

		return true;
	}

	/**
	 * Unknown classes log a warning and are skipped, as are classes whose info does not use init
	 * values; past library major 24, csscontrolname fills in when csstypename is empty, and
	 * talrifen.Layout always uses Layout.
	 */
	void conversionObject(Element nodeObject) throws IllegalArgumentException, IllegalAccessException {
		if (nodeObject == null)
			return;

		String className = nodeObject.getTagName();

		ObjectInfo objectInfo = generator.getObjectInfoByClassName(className);

		if (objectInfo == null) {
			logger.warn(String.format("Cannot find the %s : \"%s\"", className, this.path));
			return;
		}

		boolean bUseInitValue = objectInfo.isUseInitValue();
		if (!bUseInitValue)
			return;

		String cssTypeName = "";

		if (generator.getMetaInfoManager().getTalrifenLibMajor() > 24) {
			cssTypeName = objectInfo.getObjectInfoValue("csstypename");

			if (cssTypeName.isEmpty()) {
				cssTypeName = objectInfo.getObjectInfoValue("csscontrolname");
			}
		} else {
			cssTypeName = objectInfo.getObjectInfoValue("csstypename");
		}

		if (className.equals("talrifen.Layout")) {
			cssTypeName = "Layout";
		}

		// Names are split on commas, cut at '[', and deduplicated, so "Button[x],Button,Static"
		// converts the children twice, as Button and as Static; an empty list still yields one
		// empty type, leaving only the id after the prefix.
		String arr[] = cssTypeName.split(",");

		int count = arr.length;

		List<String> arrGenerated = new ArrayList<String>();

		for (int i = 0; i < count; i++) {
			String typeName = arr[i];

			int pos = typeName.indexOf("[");

			if (pos >= 0)
				typeName = StringUtils.left(typeName, pos);

			if (!arrGenerated.contains(typeName)) {
				for (Node nodeInitvalue = nodeObject.getFirstChild(); nodeInitvalue != null; nodeInitvalue = nodeInitvalue.getNextSibling()) {
					if (nodeInitvalue.getNodeType() == Node.ELEMENT_NODE) {
						conversionInitvalue(typeName, (Element) nodeInitvalue);
					}
				}
				arrGenerated.add(typeName);
			}
		}
	}

	void conversionInitvalue(String typeName, Element nodeInitvalue) {
		if (nodeInitvalue == null)
			return;

		// DOM getAttribute returns an empty string when the attribute is absent, so elements
		// without an id produce no function.
		String ID = nodeInitvalue.getAttribute("id");

		if (ID.isEmpty())
			return;

		// The name joins type and id with no separator: type "Grid" and id "Default" give
		// "talrifen_init.GridDefault". Past V24 the prefix becomes "init.".
		String function = "";
		function += "talrifen_init.";
		if (generator.isExceedTalrifenV24()) {
			function = function.replace("talrifen_", "");
		}
		function += typeName;
		function += ID;
		function += " = function(obj)";
		function += "\r\n";
		function += "{";
		function += "\r\n";

		NamedNodeMap attributes = nodeInitvalue.getAttributes();
		int nCount = attributes.getLength();
		for (int i = 0; i < nCount; i++) {
			Attr attrNode = (Attr) attributes.item(i);

			String propID = attrNode.getName();
			String propVal = attrNode.getValue();

			// id only names the function; each other attribute becomes one tab-indented statement
			// from conversionAttribute acting on obj.
			if (!propID.equals("id")) {
				function += "\t";
				function += conversionAttribute("obj", propID, propVal, false);
			}
		}

		function += "};";
		function += "\r\n";
		function += "\r\n";

		// Each function ends with a blank line so consecutive definitions stay separated.
		globalInitvalueDef += function;
	}
}
