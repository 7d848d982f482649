/*
 * A compressor variant built on the shared base class. Its project and library passes each read
 * one context map, run the private compress over it and log the resulting count. checkResult turns
 * a script return string into a success count or an exception.
 */
package com.talrifen.build.deploy.compress;

import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.DeployException;
import com.talrifen.build.deploy.FileInfo;

import java.util.Map;

import javax.script.ScriptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompressorShrinkerJavet extends CompressorShrinkerImpl{

	private static Logger logger = LoggerFactory.getLogger(CompressorShrinkerJavet.class);

	public CompressorShrinkerJavet() {
	}

	@Override
	public CompressResultCount compressShrink(DeployContext context) throws Exception {
		CompressResultCount result = new CompressResultCount();
		return result;
	}

	@Override
	public void compressFile(String srcPath, String destPath) throws DeployException, NoSuchMethodException, ScriptException {
	}

	/**
	 * Reads the project sources map; compressTalrifenLib does the same with the library map.
	 */
	protected CompressResultCount compressProject(DeployContext context) {
		Map<String, FileInfo> sources = context.getSources();
		CompressResultCount result = compress(context, sources);
		logger.debug("Compress project : " + result.toString());
		return result;
	}

	protected CompressResultCount compressTalrifenLib(DeployContext context){
		Map<String, FileInfo> sources = context.getTalrifenLibs();
		CompressResultCount result = compress(context, sources);
		logger.debug("Compress talrifen library : " + result.toString());
		return result;
	}

	private CompressResultCount compress(DeployContext context, Map<String, FileInfo> sources) {

		CompressResultCount result = new CompressResultCount();

		return result;
	}


	/**
	 * Returns true only when the string contains "completed", adding a success when a count is
	 * given; a null or any other string throws DeployException, so false is never returned.
	 */
	private boolean checkResult(CompressResultCount result, String returnValue, String input, String output) throws DeployException {
		boolean ret = true;
		if(returnValue != null){
			if(returnValue.contains("completed")) {
				logger.info("Successfully compress file : \"" + output + "\"");
				if(result != null) result.incrementSuccessedCount();
			}
			else {
				logger.error("Failed to compress file : \"" + input + "\"");
				throw new DeployException("Return value = " + returnValue);
			}
		} else {
			logger.error("Failed to compress file : \"" + input + "\"");
			throw new DeployException("Return value is null.");
		}
		return ret;
	}

}
