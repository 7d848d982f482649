/*
 * Loads generator rules from XML into a GeneratorInfo tree, then answers lookups against it by
 * browser name. load picks the source: a bundled versioned resource, a file under a caller-given
 * directory, or the default bundled resource as a fallback. The lookup methods read the stored
 * generatorInfo, so load must succeed before any of them is called, or they fail on the null
 * field. Browser matching is exact and case-sensitive in all three lookups.
 */
package com.talrifen.xcss.info;

import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.talrifen.xcss.info.generatorInfo.CSSFile;
import com.talrifen.xcss.info.generatorInfo.CSSFileInfo;
import com.talrifen.xcss.info.generatorInfo.CSSSelector;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionSelector;
import com.talrifen.xcss.info.generatorInfo.GeneratorInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GeneratorInfoManager {

	GeneratorInfo generatorInfo = null;

	String generatorInfoPath = null;

	public GeneratorInfoManager() {

	}

	public GeneratorInfoManager(String path) throws StreamReadException, DatabindException, IOException {
		initPath(path);
	}

	public boolean initPath() {
		return false;
	}

	public boolean initPath(String path) throws StreamReadException, DatabindException, IOException {
		generatorInfoPath = path;
		return true;
	}

	/**
	 * The rtl flag switches between the RTL and plain rule files in every branch. Returns true or
	 * throws; a missing source surfaces as a parse failure, not as false.
	 */
	public boolean load(String rulepath, boolean rtl) throws StreamReadException, DatabindException, IOException {
		InputStream inputStream = null;
		String infoPath;
		
		if(rtl) {
			infoPath = "CSS_Rule_RTL.info";
		} else {
			infoPath = "CSS_Rule.info";
		}
		
		if(rulepath != null && rulepath.length() > 0) {
			// The version token is matched case-insensitively, so "css_rule_v1_2" also selects the
			// bundled v1_2 resource.
			if(rulepath.equalsIgnoreCase("CSS_RULE_V1_2")){
				ClassLoader classloader = Thread.currentThread().getContextClassLoader();
				if(rtl) {
					inputStream = classloader.getResourceAsStream("info/CSS_Rule_RTL_v1_2.info");
				} else {
					inputStream = classloader.getResourceAsStream("info/CSS_Rule_v1_2.info");
				}
			} else {
				// The rule file name is appended with no separator, so rulepath must end with one:
				// "/opt/rules/" with rtl gives "/opt/rules/CSS_Rule_RTL.info".
				File file = new File(rulepath+infoPath);
				if(file.exists()) {
					inputStream = new FileInputStream(file);
				}
			}
		}
		
		// Reached when rulepath is null or empty, when the file does not exist, or when the
		// bundled v1_2 resource is absent; all fall back to info/CSS_Rule.info or
		// info/CSS_Rule_RTL.info on the classpath.
		if(inputStream == null) {
			infoPath = "info/" + infoPath;
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();
			inputStream = classloader.getResourceAsStream(infoPath);
		}
		
		XmlMapper xmlMapper = new XmlMapper();
	
		generatorInfo = xmlMapper.readValue(inputStream, GeneratorInfo.class);

		return true;
	}

	public GeneratorInfo getGeneratorInfo() {
		return generatorInfo;
	}

	/**
	 * Scans selectors in document order and returns the conversions of the first "child" selector
	 * whose name is "all" or lists the browser. Returns null when none match.
	 */
	public List<Conversion> getConversion(String browser) {
		List<CSSSelector> cssSelectors = generatorInfo.cssSelectorInfo.cssSelector;
		
		for (int cssSelectorCount = 0; cssSelectorCount < cssSelectors.size(); cssSelectorCount++) {
			CSSSelector cssSelector = cssSelectors.get(cssSelectorCount);

			if (cssSelector.type.equals("child")) {
				if(cssSelector.conversionInfo.name.equals("all")) {
					return cssSelector.conversionInfo.conversion;
				} else {
					String name = cssSelector.conversionInfo.name;
					// Names are comma-separated and each entry is trimmed, so "ie, firefox"
					// matches browser "firefox" via the entry " firefox".
					String[] temp = name.split(",");
					
					for (int i = 0; i < temp.length; i++) {
						if (temp[i].trim().equals(browser)) {
							return cssSelector.conversionInfo.conversion;
						}
					}
				}
			}
		}
		return null;

	}

	/**
	 * Same scan as getConversion but for "status" selectors, and only the first conversion's
	 * selectors are returned; a matching selector with an empty conversion list throws
	 * IndexOutOfBoundsException.
	 */
	public List<ConversionSelector> getCSSSelectorForStatus(String browser) {
		List<CSSSelector> cssSelectors = generatorInfo.cssSelectorInfo.cssSelector;

		for (int cssSelectorCount = 0; cssSelectorCount < cssSelectors.size(); cssSelectorCount++) {
			CSSSelector cssSelector = cssSelectors.get(cssSelectorCount);

			if (cssSelector.type.equals("status")) {
				if(cssSelector.conversionInfo.name.equals("all")) {
					return cssSelector.conversionInfo.conversion.get(0).conversionSelector;
				} else {
					String name = cssSelector.conversionInfo.name;
					String[] temp = name.split(",");
					
					for (int i = 0; i < temp.length; i++) {
						if (temp[i].trim().equals(browser)) {
							return cssSelector.conversionInfo.conversion.get(0).conversionSelector;
						}
					}
				}
			}
		}
		return null;
	}

	public List<CSSFile> getCSSFileList() {
		CSSFileInfo cssFileInfo = generatorInfo.getCssFileInfo();
		cssFileInfo.getCssFile();

		return cssFileInfo.getCssFile();
	}

	/**
	 * Returns the first CSS file whose name equals the browser exactly, or null when none does.
	 */
	public CSSFile getCSSFile(String browser) {
		List<CSSFile> cssFileList = getCSSFileList();

		for (int i = 0; i < cssFileList.size(); i++) {
			CSSFile cssFile = cssFileList.get(i);

			if (cssFile.getName().equals(browser)) {
				return cssFile;
			}
		}
		return null;
	}

}
