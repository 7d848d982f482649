package com.talrifen.build.deploy.compress;

import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.DeployException;
import com.talrifen.build.deploy.FileInfo;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompressorShrinkerGraalvm extends CompressorShrinkerImpl{

	private static Logger logger = LoggerFactory.getLogger(CompressorShrinkerGraalvm.class);

	public CompressorShrinkerGraalvm() {
	}

	@Override
	public CompressResultCount compressShrink(DeployContext context) throws Exception {
		CompressResultCount result = new CompressResultCount();

		// Skipping compression still deploys the files: every entry in the sources and in the
		// Talrifen libraries is copied to the output path.
		if (!compress) {
			logger.debug("------ Compress skipped");

			CompressResultCount projectResult = copyProject(context);
			CompressResultCount moduleResult = copyTalrifenLib(context);

			gatheringResult(result, projectResult, moduleResult);

			return result;
		}
		logger.info("------ Start compress");

		initialize();

		// The ignore marks must be set before compressProject and compressTalrifenLib walk the same
		// maps.
		this.setIgnore(context);

		CompressResultCount projectResult = compressProject(context);
		CompressResultCount moduleResult = compressTalrifenLib(context);

		gatheringResult(result, projectResult, moduleResult);

		logger.info("------ Finish compress : " + result);
		return result;
	}

	public void initialize() throws IOException {

		String[] jsFiles = { "TalrifenExtJava.js", "MigratorBase.js"
				,"JSTokenizer.js"
				,"ScriptInfo.js"
				,"ScriptParser.js"
				,"ScriptMigrator.js"
				,"Shrink.js"
			};

	}

	/**
	 * Project sources and the Talrifen library set are handled in separate passes, so each count
	 * can be logged on its own.
	 */
	protected CompressResultCount compressProject(DeployContext context) throws DeployException, IOException{
		Map<String, FileInfo> sources = context.getSources();
		CompressResultCount result = compress(context, sources);
		logger.debug("Compress project : " + result.toString());
		return result;
	}

	protected CompressResultCount compressTalrifenLib(DeployContext context) throws DeployException, IOException{
		Map<String, FileInfo> sources = context.getTalrifenLibs();
		CompressResultCount result = compress(context, sources);
		logger.debug("Compress talrifen library : " + result.toString());
		return result;
	}

	private CompressResultCount compress(DeployContext context, Map<String, FileInfo> sources) throws DeployException, IOException{

		CompressResultCount result = new CompressResultCount();

		return result;
	}


	@Override
	public void compressFile(String srcPath, String destPath) throws Exception {
	}

}
