/*
 * Combines the generated CSS of each conversion ADL into one merged xcss. merge skips any ADL that
 * is null or has fewer than two CSS items. For the rest it converts, saves and writes the ADL's
 * deploy file, then has the CSS manager build the merged file, compressing outputs in place when a
 * compressor is enabled. A failure in either step is counted and skips that ADL; otherwise a
 * success is counted.
 */
package com.talrifen.build.deploy.merge;

import com.talrifen.build.XCSSItem;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.compress.CompressorShrinker;
import com.talrifen.build.generate.conversion.ConversionAdl;
import com.talrifen.build.generate.conversion.ConversionAdlList;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.xcss.CSSManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XCSSMerger {

	private static Logger logger = LoggerFactory.getLogger(XCSSMerger.class);
	
	/**
	 * Read only through isMergeXcss; merge itself does not check it.
	 */
	boolean mergeXcss;
	
	public XCSSMergeResultCount merge(DeployContext context) throws Exception {
		XCSSMergeResultCount result = new XCSSMergeResultCount();
		Generator generator = context.getTalrifenGenerate().getTalrifenGenerator();
		ConversionAdlList adls = generator.getCoversionAdlList();
		for (ConversionAdl adl : adls) {
			// With fewer than two CSS items there is nothing to combine.
			if (adl == null || adl.getGenerateCssList().size() < 2) {
				continue;
			}
			
			CompressorShrinker compressor = context.getCompressor();
			
			// generate adl
			if (!generateAdl(adl, context.getOutputPath(), compressor)) {
				result.incrementFailedCount();
				logger.error("Failed to generate adl : " + context.getOutputPath());
				continue;
			}
			
			// merge xcss 
			if (!generateMergeXcss(adl, context.getOutputPath(), compressor, generator.getCSSManager())) {
				result.incrementFailedCount();
				logger.error("Failed to xcss merge : " + context.getOutputPath());
				continue;
			}
			result.incrementSuccessedCount();
		}
		return result;
	}
	
	/**
	 * Returns false only when conversion fails; an empty write path skips compression but still
	 * counts as success.
	 */
	boolean generateAdl(ConversionAdl adl, String outputPath, CompressorShrinker compressor) throws Exception {
		if (!adl.conversion()) {
			return false;
		}
		adl.setMergeXcss();
		adl.save();

		String writePath = adl.writeDeployFile(outputPath);
		if (!writePath.isEmpty()) {
			// compress
			if (compressor != null && compressor.isCompress()) {
				compressor.compressFile(writePath, writePath);
			}
		}
		
		return true;
	}
	
	/**
	 * With no CSS manager the step reports success without writing anything.
	 */
	boolean generateMergeXcss(ConversionAdl adl, String outputPath, CompressorShrinker compressor, CSSManager cssManager) throws Exception {
		// no CSS manager: nothing to merge
		if (cssManager == null) {
			return true;
		}
		
		List<String> arrMapJS = new ArrayList<String>();
		List<XCSSItem> mergeXcssList = adl.getGenerateCssList();
		// XCSS MERGE
		String fileName = "xcssrc_" + adl.getAppID() + "_merged";
		cssManager.makeMergeCSS(fileName, outputPath, mergeXcssList, arrMapJS);
		
		// compress
		if (compressor != null && compressor.isCompress()) {
			// Each path that makeMergeCSS added to the list is compressed, overwriting the same
			// file.
			for (int i=0;i<arrMapJS.size();i++) {
				String filePath = arrMapJS.get(i);
				compressor.compressFile(filePath, filePath);
			}
		}

		return true;
	}
	public boolean isMergeXcss() {
		return mergeXcss;
	}
	public void setMergeXcss(boolean mergeXcss) {
		this.mergeXcss = mergeXcss;
	}
}
