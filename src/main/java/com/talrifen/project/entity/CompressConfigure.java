/*
 * Binds the ignore-compress XML file with Jackson, gathering each repeated IgnoreCompress child
 * into one list of paths to leave uncompressed.
 */
package com.talrifen.project.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Root element of the -IGNORECOMPRESS file: a list of IgnoreCompress elements.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompressConfigure {
	/**
	 * The IgnoreCompress elements sit directly under the root with no enclosing list element; when
	 * the file has none, the list stays empty rather than null.
	 */
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "IgnoreCompress")
	List<IgnoreCompress> ignoreCompress = new ArrayList<>();

	public List<IgnoreCompress> getIgnoreCompress() {
		return ignoreCompress;
	}

	public void setIgnoreCompress(List<IgnoreCompress> ignoreCompress) {
		this.ignoreCompress = ignoreCompress;
	}
}
