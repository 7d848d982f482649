/*
 * Loads an initvalue-definition XML and renders it through a template into one script of init
 * functions. load records the path and returns LOAD_SKIP when the source was already handled or
 * its output needs no rebuild; otherwise it defers to the superclass. conversion walks the root's
 * child elements and appends function text to globalInitvalueDef. save places that text into the
 * template and builds fileSource with the inherited makeSource, and writeFile then saves it. Each
 * step reads what the one before it produced, so the calls run as load, conversion, save,
 * writeFile.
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

/**
 * Turns an initvalue-definition XML into one script of talrifen_init functions, filled into the
 * "#{INITVALUE_DEFINITIONS}" template slot.
 */
public class ConversionInitvalueDef extends ConversionBase
{
	private static Logger			logger					= LoggerFactory.getLogger(ConversionInitvalueDef.class);

	String									fileName;
	/**
	 * Accumulated function text, reset at the start of each conversion.
	 */
	String									globalInitvalueDef;
	/**
	 * Template text, cached by getFrameText after the first read.
	 */
	String									frameInitvalueDef;
	boolean									bConversionInitvalueDef;

	public ConversionInitvalueDef(Generator generator)
	{
		this.generator = generator;
		bConversionInitvalueDef = false;
		fileName = "";
		globalInitvalueDef = "";
		frameInitvalueDef = "";
	}

	@Override
	public Defines.GENERATE_LOAD_TYPE load(String pathStr) throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException
	{
		// check if file has been loaded.
		this.path = pathStr;

		// A source path the generator already marks as generated is skipped before any file check;
		// writeFile below does that marking.
		if(generator.isGeneratedFile(this.path))
			return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;

		if(!checkFile())
			return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;

		// load xml to do conversion
		return super.load(pathStr);

	}

	public boolean save() throws IOException
	{
		pushReplacement("#{INITVALUE_DEFINITIONS}", globalInitvalueDef);

		// makeSource clears the replacement queue, so save pushes the slot value again on every
		// call.
		return makeSource(getFrameText(OUTPUT_OPTION_ADD_JS));
	}

	/**
	 * Returns the cached template if there is one; opt is not used. Libraries above major 21 may
	 * replace the bundled template with a TemplateGlobalInitvalueDef file under the rule path.
	 * That path is joined without a separator, so the rule path must end with one. Otherwise the
	 * classpath resource template/TemplateGlobalInitvalueDef is read as UTF-8.
	 */
	String getFrameText(int opt) throws IOException
	{
		if (!frameInitvalueDef.isEmpty())
			return frameInitvalueDef;

		InputStream inputStream = null;
		if(this.generator.getMetaInfoManager().getTalrifenLibMajor() > 21)
		{
			File file = new File(generator.getParseCmd().getGenerateRulePath() + "TemplateGlobalInitvalueDef");
			if(file.exists()) {
				inputStream = new FileInputStream(file);
			}
		}

		if(inputStream == null) {
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();
			inputStream = classloader.getResourceAsStream("template/TemplateGlobalInitvalueDef");
		}

		try (InputStream in = inputStream) {
			this.frameInitvalueDef = IOUtils.toString(in, StandardCharsets.UTF_8);
		}

		return this.frameInitvalueDef;
	}

	@Override
	public boolean writeFile(String pathStr) throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException
	{
		// Marks the source path as generated, while the base method marks the output path, so a
		// later load of the same source is skipped.
		this.generator.generatedFile(this.path);

		return super.writeFile(pathStr);
	}

	public boolean conversion() throws IllegalArgumentException, IllegalAccessException
	{
		PathUtil cPath = new PathUtil(path);
		fileName = cPath.getFileName() + "." + cPath.getFileExt();

		// Reset so that a repeated call does not append the definitions twice.
		globalInitvalueDef = "";
		
		Element nodeGlobalInitDef = xmlDoc.getDocumentElement();
		if(nodeGlobalInitDef == null)
		{
			lastErrorMessage = "Cannot find XML node.";
			logger.error(lastErrorMessage);
			return false;
		}
		
		// Only element children of the root are converted; text and comment nodes between them are
		// passed over.
		Node nodeObj = nodeGlobalInitDef.getFirstChild();
		while(nodeObj != null)
		{
			if(nodeObj.getNodeType() == Node.ELEMENT_NODE)
			{
				// generate initval def code
				conversionObject((Element)nodeObj);
			}

			nodeObj = nodeObj.getNextSibling();
		}

		return true;
	}

	/**
	 * A class element is ignored when its ObjectInfo is unknown, which is logged as a warning, or
	 * when it does not use init values.
	 */
	void conversionObject(Element nodeObject) throws IllegalArgumentException, IllegalAccessException
	{
		if(nodeObject == null)
			return;
		
		String className = nodeObject.getTagName();

		ObjectInfo objectInfo = generator.getObjectInfoByClassName(className);
		if(objectInfo == null)
		{
			logger.warn(String.format("Cannot find the %s : \"%s\"", className, this.path));
			return;
		}

		boolean bUseInitValue = objectInfo.isUseInitValue();
		if(!bUseInitValue)
			return;

		String cssTypeName = "";
		// Libraries above major 24 prefer csscontrolname and fall back to csstypename when it is
		// empty; "talrifen.Layout" is always forced to "Layout".
		if(generator.getMetaInfoManager().getTalrifenLibMajor() > 24)
		{
			cssTypeName = objectInfo.getObjectInfoValue("csscontrolname");
			if(cssTypeName.isEmpty())
				cssTypeName = objectInfo.getObjectInfoValue("csstypename");
		}
		else
			cssTypeName = objectInfo.getObjectInfoValue("csstypename");

		if(className.equals("talrifen.Layout"))
			cssTypeName = "Layout";

		// The name list is comma-separated. Each entry is cut at "[" and repeats are skipped, so
		// "Button[x],Button,Check" yields functions for Button and Check only. Entries are not
		// trimmed, so a space after a comma stays in the name.
		String[] arr = cssTypeName.split(",");
		int count = arr.length;

		List<String> arrGenerated = new ArrayList<>();
		for(int i = 0; i < count; i++)
		{
			String typeName = arr[i];

			int pos = typeName.indexOf("[");
			if(pos >= 0)
				typeName = StringUtils.left(typeName, pos);

			if(arrGenerated.contains(typeName))
				continue;

			// conversion to get initial values. 
			Node nodeInitvalue = nodeObject.getFirstChild();
			while(nodeInitvalue != null)
			{
				if(nodeInitvalue.getNodeType() == Node.ELEMENT_NODE)
					conversionInitvalue(typeName, (Element)nodeInitvalue);

				nodeInitvalue = nodeInitvalue.getNextSibling();
			}

			arrGenerated.add(typeName);
		}
	}

	/**
	 * Elements without an id are skipped. The function name is typeName and ID joined with no
	 * separator, so "Button" and "Default" give talrifen_init.ButtonDefault. Every attribute except
	 * id becomes one tab-indented body line.
	 */
	void conversionInitvalue(String typeName, Element nodeInitvalue)
	{
		if(nodeInitvalue == null)
			return;

		String ID = nodeInitvalue.getAttribute("id");
		if(ID.isEmpty())
			return;

		String function = "";
		// When generator.isExceedTalrifenV24 holds, the name gets an extra "talrifen." prefix,
		// giving talrifen.talrifen_init.ButtonDefault.
		if(this.generator.isExceedTalrifenV24()) {
			function += "talrifen.";
		}
		function += "talrifen_init.";
		function += typeName;
		function += ID;
		function += " = function(obj)";
		function += "\r\n";
		function += "{";
		function += "\r\n";

		NamedNodeMap attributes = nodeInitvalue.getAttributes();
		int nCount = attributes.getLength();
		for(int i = 0; i < nCount; i++)
		{
			Attr attrNode = (Attr)attributes.item(i);
			String propID = attrNode.getName();
			String propVal = attrNode.getValue();
			if(propID.equals("id"))
				continue;

			function += "\t";
			function += conversionAttribute("obj", propID, propVal, false);
		}

		// Each function ends with "};" and an empty line, so consecutive definitions are separated
		// by a blank line.
		function += "};";
		function += "\r\n";
		function += "\r\n";

		this.globalInitvalueDef += function;
	}
}
