/*
 * Loads CSS metadata from the classpath resource info/CSSInfo.info into a MetaInfo tree using
 * Jackson's XML mapper, and holds the result in the public metaInfo field. A caller builds the
 * manager, calls load, then reads getMetaInfo; before load, or if it fails, getMetaInfo returns
 * null unless setMetaInfo was called.
 */
package com.talrifen.xcss.info;

import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.talrifen.xcss.info.cssInfo.MetaInfo;

import java.io.IOException;

public class CSSInfoManager {

	public MetaInfo metaInfo = null;
	
	String  cssInfoPath = null;

	public CSSInfoManager() {
	}

	/**
	 * Only records the path through initPath; nothing is parsed until load runs.
	 */
	public CSSInfoManager(String path) throws StreamReadException, DatabindException, IOException {
		initPath(path);
	}

	public boolean initPath() {
		return false;
	}
	
	public boolean initPath(String path) throws StreamReadException, DatabindException, IOException {
		cssInfoPath = path;
		return true;
	}

	/**
	 * The resource name is fixed, so the result does not depend on cssInfoPath; each call parses
	 * again and replaces metaInfo.
	 */
	public boolean load() throws StreamReadException, DatabindException, IOException {

		// The thread's context class loader is used, so the resource is looked up wherever that
		// loader can see it rather than beside this class.
		ClassLoader classloader = Thread.currentThread().getContextClassLoader();
		String fileName = "info/CSSInfo.info";
		
		XmlMapper xmlMapper = new XmlMapper();
        metaInfo = xmlMapper.readValue(classloader.getResourceAsStream(fileName), MetaInfo.class);

		return true;
	}

	public MetaInfo getMetaInfo() {
		return metaInfo;
	}

	public void setMetaInfo(MetaInfo metaInfo) {
		this.metaInfo = metaInfo;
	}

}
