/*
 * Holds a file's source text, a list of id/string replacement pairs and a bootstrap flag; only the
 * source has an accessor.
 */
package com.talrifen.build.generate.generator;

import com.talrifen.build.generate.data.ValueStr;

import java.util.ArrayList;

public class GenerateFile {

	String fileSource;
	
	ArrayList<ValueStr> arrReplaceMap;
	
	// bootstrap file
	boolean bootstrapFile = false;
	
	public String getFileSource() {
		return fileSource;
	}
	
}
