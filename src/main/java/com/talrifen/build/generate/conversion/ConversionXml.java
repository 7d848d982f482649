/*
 * Loads one XML source file into a DOM tree. The path is recorded first, then the file is checked
 * for existence and parsed by a DocumentBuilder whose factory has external general and parameter
 * entities turned off. The normalized tree is kept in xmlDoc for subclasses to read. A missing or
 * malformed file gives LOAD_FAIL with lastErrorMessage set, while an IOException from parsing
 * still propagates.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.util.Defines;
import com.talrifen.xcss.CSSException;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * A converted source file that is an XML document: load parses it into xmlDoc.
 */
public class ConversionXml extends ConversionFile {
	private static Logger logger = LoggerFactory.getLogger(ConversionXml.class);

	protected Document xmlDoc = null;

	/**
	 * A missing file or a document that does not parse sets lastErrorMessage and gives LOAD_FAIL.
	 */
	@Override
	public Defines.GENERATE_LOAD_TYPE load(String pathStr)
			throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
		// The path is stored before any check, so it is kept even when the load fails.
		this.path = pathStr;

		File file = new File(pathStr);
		if (!file.exists()) {
			lastErrorMessage = "Cannot find the file.";
			logger.error(String.format("Cannot find the %s : \"%s\"", "file", pathStr));
			return Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
		}

		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		try {
			xmlDoc = builder.parse(file);
		} catch (SAXException e) {
			// Clearing xmlDoc keeps a failed parse from leaving behind the tree of an earlier
			// successful load.
			xmlDoc = null;
			lastErrorMessage = e.getMessage();
			logger.error(String.format("Failed to load file : \"%s\"\n%s", pathStr, lastErrorMessage));
			return Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
		}
		// normalize merges adjacent text nodes and drops empty ones, so readers see one text node
		// per run of text.
		xmlDoc.getDocumentElement().normalize();

		return Defines.GENERATE_LOAD_TYPE.LOAD_SUCCESS;
	}
}
