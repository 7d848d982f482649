/*
 * Runs the deploy compression step over project sources and Talrifen libraries using the shared
 * base class logic. When compression is off, both maps are copied through copyFiles. Otherwise
 * initialize runs and ignore marks are set on the maps. A compress pass then runs over each map,
 * and gatheringResult adds the counts into one result, which is logged and returned.
 */
package com.talrifen.build.deploy.compress;

import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.FileInfo;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompressorShrinkerClosure extends CompressorShrinkerImpl {

    private static Logger logger = LoggerFactory.getLogger(CompressorShrinkerClosure.class);
    TalrifenExt talrifenExt;

    public CompressorShrinkerClosure() {
        
    }

    public void initialize() throws IOException {

    }

    @Override
    public CompressResultCount compressShrink(DeployContext context) throws Exception {
        // The returned object is always this fresh count, filled by gatheringResult in both
        // branches.
        CompressResultCount result = new CompressResultCount();
        
		// With compression off, the project sources and the Talrifen library files are copied
		// unchanged, and only the copy count is filled.
		if (!compress) {
			logger.debug("------ Compress skipped");

			CompressResultCount projectResult = copyProject(context);
			CompressResultCount moduleResult = copyTalrifenLib(context);

			gatheringResult(result, projectResult, moduleResult);

			return result;
		}
		logger.info("------ Start compress");

		initialize();

		// setIgnore flags entries inside the same source and library maps that the two passes
		// below then iterate, so it has to run first.
		this.setIgnore(context);

		CompressResultCount projectResult = compressProject(context);
		CompressResultCount moduleResult = compressTalrifenLib(context);

		// The project and library counts are summed into result. Each part's own count is logged
		// inside compressProject and compressTalrifenLib.
		gatheringResult(result, projectResult, moduleResult);

		logger.info("------ Finish compress : " + result);
        
        return result;
    }

    @Override
    public void compressFile(String srcPath, String destPath) throws Exception {
        
    }

    /**
     * The project and library passes differ only in which context map they read and in the debug
     * label.
     */
    protected CompressResultCount compressProject(DeployContext context) {
		Map<String, FileInfo> sources = context.getSources();
		CompressResultCount result = compress(context, sources);
		logger.debug("Compress project : " + result.toString());
		return result;
	}

	protected CompressResultCount compressTalrifenLib(DeployContext context) {
		Map<String, FileInfo> sources = context.getTalrifenLibs();
		CompressResultCount result = compress(context, sources);
		logger.debug("Compress talrifen library : " + result.toString());
		return result;
	}


    private CompressResultCount compress(DeployContext context, Map<String, FileInfo> sources) {
        CompressResultCount resultCount = new CompressResultCount();

        
        return resultCount;
    }
}
