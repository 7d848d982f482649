/*
 * Generates a class definition script from an FDL-style document that has a ClassDefinition child.
 * conversion runs the inherited FDL conversion and then requires both a root element and a
 * ClassDefinition node. save fills the template placeholders with the inherited outputs and builds
 * the form source from the template. It then appends that source to the ClassDefinition text as a
 * _get_form_module prototype method on the class named by the classname attribute. writeFile
 * writes this combined classDefinition in place of the plain form source, so save must succeed
 * first.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.xcss.CSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ConversionCdl extends ConversionFdl {
	private static Logger logger =
			                LoggerFactory.getLogger(ConversionCdl.class);
	
	String frameCdl; // text of template

	/**
	 * Taken from the classname attribute in save, and used as the prototype owner of the generated
	 * method.
	 */
	String className;
	/**
	 * Stays empty until save succeeds, and it is the text that writeFile writes.
	 */
	String classDefinition;

	public ConversionCdl(Generator generator) {
		super(generator);

		frameCdl = "";
		className = "";
		classDefinition = "";
	}

	public Defines.GENERATE_LOAD_TYPE load(String pathStr)
			throws IllegalArgumentException, IllegalAccessException,
			ImageReadException, CSSException, IOException, SAXException,
			ParserConfigurationException {
		return super.load(pathStr);
	}

	public boolean conversion() throws IllegalArgumentException,
			IllegalAccessException {
		// Both checks run only after the inherited conversion succeeds. A missing ClassDefinition
		// fails with the same message as a missing root.
		if (super.conversion() == true) {
			Element nodeFDL = xmlDoc.getDocumentElement();
			if (nodeFDL == null) {
				lastErrorMessage = "Cannot find XML node.";
				logger.error(lastErrorMessage);
				return false;
			}

			Node nodeClassDef = Common.getChildNode(nodeFDL, "ClassDefinition", 0);
			if (nodeClassDef == null) {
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
		// All nine placeholders are registered before makeSource is handed the template text.
		pushReplacement("#{FDL_ATTRIBUTES}", FDLAttr);

		pushReplacement("#{FDL_OBJECT_INIT}", OBJInit);

		pushReplacement("#{FDL_UI_INIT}", UIInit);

		pushReplacement("#{FDL_LAYOUT_FUNCTIONS}", layoutFunc);

		pushReplacement("#{FDL_BINDITEM}", bindItem);

		pushReplacement("#{FDL_PRELOADLIST}", preload);

		pushReplacement("#{FDL_COMPILED_SCRIPT}", script);

		pushReplacement("#{FDL_COMPS_EVENT}", eventList);

		pushReplacement("#{FDL_FILENAME}", fileName);

		if (makeSource(getFrameText(0)) == false) {
			// Cannot generate file from template.
			return false;
		}

		// This step assumes conversion succeeded on this document, which guaranteed that the
		// ClassDefinition node exists.
		Element nodeFDL = xmlDoc.getDocumentElement();
		Element nodeClassDef = (Element) Common.getChildNode(nodeFDL,
				"ClassDefinition", 0);
		className = nodeClassDef.getAttribute("classname");
		// The node's text content is the class script, and empty text makes save fail.
		if (conversionClassDefinition(nodeClassDef.getTextContent()) == false) {
			return false;
		}

		return true;
	}

	/**
	 * The template is cached after the first read, and opt is ignored. A TemplateCdl file under
	 * the rule path overrides the bundled resource only when isExceedTalrifenV21 holds.
	 */
	String getFrameText(int opt) throws IOException {
		if (frameCdl.isEmpty() == false) {
			return frameCdl;
		}

		InputStream inputStream = null;

		if (generator.isExceedTalrifenV21()) {
			File file = new File(generator.getParseCmd().getGenerateRulePath()
					+ "TemplateCdl");
			if (file.exists()) {
				inputStream = new FileInputStream(file);
			}
		}

		if (inputStream == null) {
			ClassLoader loader = Thread.currentThread()
					.getContextClassLoader();
			inputStream = loader.getResourceAsStream("template/TemplateCdl");
		}
		try {
			frameCdl = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
		} finally {
			// The stream is closed even when reading fails.
			IOUtils.closeQuietly(inputStream);
		}

		return frameCdl;
	}

	/**
	 * Builds classDefinition as the given script followed by a commented block defining
	 * className.prototype._get_form_module, whose body is fileSource indented by 4 through
	 * makeAutoIndentStr. For example, classname Foo yields Foo.prototype._get_form_module =
	 * function (). An empty script returns false and leaves classDefinition empty.
	 */
	boolean conversionClassDefinition(String scriptStr)
			throws UnsupportedEncodingException {
		classDefinition = "";

		if (scriptStr.isEmpty()) {
			return false;
		}

		StringBuilder functionStr = new StringBuilder()
				.append("\r\n").append("\r\n")
				.append("/************************************************************************")
				.append("\r\n").append("FUNCTION : ")
				.append("_get_form_module").append("\r\n")
				.append("DESCRIPTION : ").append("\r\n")
				.append("RETURN : ").append("\r\n")
				.append("************************************************************************/")
				.append("\r\n").append(className)
				.append(".prototype._get_form_module = function ()")
				.append("\r\n").append("{")
				.append("\r\n")
				.append(Common.makeAutoIndentStr(fileSource, 4, true))
				.append("\r\n").append("};")
				.append("\r\n");

		classDefinition = scriptStr
				+ new String(functionStr.toString().getBytes(StandardCharsets.UTF_8), "UTF-8");

		return true;
	}

	/**
	 * fileSource is swapped for the combined class definition before the inherited write. The file
	 * therefore gets the class text plus _get_form_module instead of the bare form source.
	 */
	public boolean writeFile(String pathStr) throws IllegalArgumentException,
			IllegalAccessException, ImageReadException, CSSException,
			IOException, SAXException, ParserConfigurationException {
		// override
		fileSource = classDefinition;

		return super.writeFile(pathStr);
	}

}
