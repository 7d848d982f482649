/*
 * Root of an XCSS document bound by Jackson: a version, optional text, the Predefines section and
 * a flat list of CSSData blocks. Callers fetch CSS text by type through getCSSData and pass the
 * Predefines on for variable generation.
 */
package com.talrifen.xcss.info.xcss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlCData;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JacksonXmlRootElement(localName = "XCSS")
public class XCSS {
	@JacksonXmlProperty(localName = "version")
	String version;

	@JacksonXmlCData
	@JacksonXmlText
	public String cdata;

	@JacksonXmlProperty(localName = "Predefines")
	public Predefines predefines;

	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "CSSData")
	public List<CSSData> cssData;

	/**
	 * Parses version as a float, so "1.2" gives 1.2f; a missing version throws
	 * NullPointerException and a non-numeric one throws NumberFormatException.
	 */
	public float getVersion() {
		return Float.parseFloat(version);
	}

	public List<CSSData> getCSSDataList() {
		return cssData;
	}

	/**
	 * Returns the CDATA of the first CSSData whose type matches; a null or empty type selects the
	 * first block that has no type attribute. Returns an empty string when nothing matches, and
	 * cssData must be non-null.
	 */
	public String getCSSData(String type) {
		for (int i = 0; i < cssData.size(); i++) {
			CSSData cssData = this.cssData.get(i);
			if (cssData != null) {
				String xcssType = cssData.getType();
				if (type == null || type.isEmpty()) {
					if (xcssType == null)
						return cssData.getCData();
				}
				else {
					if (type.equals(xcssType))
						return cssData.getCData();
				}
			}
		}

		return "";
	}

	public Predefines getPredefines() {
		return predefines;
	}
}
