/*
 * Turns an application XML document's global sections into script text. initialize loads the file
 * at most once per path and, on success, runs conversion. conversion walks the root element's
 * direct children and hands Variables, Datasets and DataObjects to their converters, and Objects
 * too when the generator reports isExceedTalrifenV24. Variables become _addVariable calls built
 * here, while the other sections append to fields inherited from ConversionObject. The getters
 * expose the built strings, and setPath clears the loaded flag so the next initialize reloads.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.xcss.CSSException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ConversionAppVars extends ConversionObject {

	private static Logger logger = LoggerFactory
			.getLogger(ConversionAppVars.class);

	/**
	 * Set only after a successful load; until setPath resets it, initialize returns true without
	 * reloading.
	 */
	boolean bLoaded;

	// application.xml variables
	String variables;
	// application.xml imageList
	String images;

	public ConversionAppVars(Generator generator) {
		this.generator = generator;
		bGlobal = true;
		bLoaded = false;
		variables = "";
		images = "";
	}

	public void setPath(String path) {
		bLoaded = false;
		this.path = path;
	}

	public boolean initialize() throws IllegalArgumentException,
			IllegalAccessException, IOException, SAXException,
			ParserConfigurationException, ImageReadException, CSSException {
		if (bLoaded) { // Loaded
			return true;
		}

		// Any load outcome other than LOAD_SUCCESS leaves bLoaded false, so initialize returns
		// false and a later call tries the load again.
		if (load(path) == Defines.GENERATE_LOAD_TYPE.LOAD_SUCCESS) {
			bLoaded = true;
			conversion(); // conv to script
		}

		return bLoaded;
	}

	/**
	 * Each element child adds one line of the form this._addVariable(id,initval); followed by
	 * CRLF, with both values passed through Common.quote. Text, comment and null nodes return
	 * false and add nothing.
	 */
	boolean conversionVariable(Node node) {
		if (node != null && node.getNodeType() == Element.ELEMENT_NODE) {
			Element nodeVariable = (Element) node;
			String ID = nodeVariable.getAttribute("id");
			String initval = nodeVariable.getAttribute("initval");
			variables += "this._addVariable(";
			variables += Common.quote(ID);
			variables += ",";
			variables += Common.quote(initval);
			variables += ");";
			variables += "\r\n";
			return true;
		}

		return false;
	}

	boolean conversion() throws IllegalArgumentException,
			IllegalAccessException {
		// Resetting the outputs first means a repeated conversion rebuilds them instead of
		// appending a second copy.
		variables = "";
		images = "";
		objects = "";
		preload = "";
		datasets = "";

		dataObjects = "";

		Node node, nodeChild;
		Element nodeRoot = xmlDoc.getDocumentElement();
		if (nodeRoot == null) {
			logger.error("Cannot find XML node.");
			return false;
		}

		// Only direct children of the root are examined, and unrecognised tags are ignored.
		for (node = nodeRoot.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			String tag = node.getNodeName();

			if (tag.equals("Variables")) {
				for (nodeChild = node.getFirstChild(); nodeChild != null; nodeChild = nodeChild
						.getNextSibling()) {
					conversionVariable(nodeChild);
				}
			} else if (tag.equals("Datasets")) {
				for (nodeChild = node.getFirstChild(); nodeChild != null; nodeChild = nodeChild
						.getNextSibling()) {
					conversionDataset("", nodeChild, false);
				}
			} else if (tag.equals("DataObjects")) {
				for (nodeChild = node.getFirstChild(); nodeChild != null; nodeChild = nodeChild
						.getNextSibling()) {
					conversionDataObject("", nodeChild, false);
				}
			} else if (tag.equals("Objects")
					&& generator.isExceedTalrifenV24() == true) {
				// This runs only when isExceedTalrifenV24 holds. Non-element children are skipped
				// because conversionObject is given an Element.
				for (nodeChild = node.getFirstChild(); nodeChild != null; nodeChild = nodeChild
						.getNextSibling()) {
					if (nodeChild.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}

					Element nodeObject = (Element) nodeChild;
					conversionObject("", nodeObject, false);
				}
			}
		}

		return true;
	}

	public String getDataObjects() {
		return dataObjects;
	}

	public String getVariables() {
		return variables;
	}

	public String getDatasets() {
		return datasets;
	}

	public String getObjects() {
		return objects;
	}

	/**
	 * conversion in this class does not rebuild this field; it returns whatever the inherited
	 * field holds.
	 */
	public String getEventList() {
		return eventList;
	}

	public String getPreloadList() {
		return preload;
	}
}
