/*
 * Merges the several XCSS stylesheets attached to each converted ADL into one stylesheet during
 * deployment. merge walks the generator's ADL list and handles each ADL that has at least two
 * stylesheets. For each one, generateAdl first converts, saves and writes the ADL, then
 * generateMergeXcss builds the merged CSS, and every outcome is tallied in an
 * XCSSMergeResultCount. Both steps compress their written files in place when the context's
 * compressor asks for it.
 */
package com.talrifen.build.deploy.merge;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.compress.CompressorShrinker;
import com.talrifen.build.generate.conversion.ConversionAdl;
import com.talrifen.build.generate.conversion.ConversionAdlList;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.xcss.CSSException;
import com.talrifen.xcss.CSSManager;
import com.talrifen.xcss.info.xcss.XCSS;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.imaging.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class XCSSMerger {
	private static Logger logger = LoggerFactory.getLogger(XCSSMerger.class);
	
	/**
	 * Defaults to false, so merge does nothing until setMergeXcss(true) is called.
	 */
	boolean mergeXcss;

	/**
	 * adl 사이 특성값 merge
	 * 
	 * @return merge result count
	 * @throws Exception
	 */
	public XCSSMergeResultCount merge(DeployContext context) throws Exception{
		
		XCSSMergeResultCount result = new XCSSMergeResultCount();
		
		// A skipped run returns zero successes and zero failures.
		if (!this.mergeXcss) {
			logger.info("Merge xcss skipped.");
			return result;
		}

		Generator generator = context.getTalrifenGenerate().getTalrifenGenerator();
		ConversionAdlList adls = generator.getCoversionAdlList();

		for (ConversionAdl adl : adls) {
			if (adl == null) {
				continue; // 예외처리 : adl 객체가 없는 경우
			}

			// An ADL with zero or one stylesheet has nothing to merge and is counted neither as a
			// success nor as a failure.
			if (adl.getMergeCssList().size() < 2) {
				continue; // 2개 이상의 xcss를 가지고 있는 경우만 merge 처리
			}

			CompressorShrinker compressor = context.getCompressor();
			
			// Generate adl
			if (!generateAdl(adl, context.getOutputPath(), compressor)) {
				result.incrementFailedCount();
				logger.error("Failed to generate adl : \"" + context.getOutputPath() + "\"");
				continue;
			}
			
			// XCSS merge
			if (!generateMergeXcss(adl, context.getOutputPath(), compressor, generator.getCSSManager())) {
				result.incrementFailedCount();
				logger.error("Failed to xcss merge : \"" + context.getOutputPath() + "\"");
				continue;
			} 
			
			result.incrementSuccessedCount();
			logger.info("Successfully xcss merge : \"" + context.getOutputPath() + "\"");
		}

		return result;
	}
	
	/**
	 * adl 객체 생성
	 * 
	 * @param adl : adl object
	 * @param outputPath : output path 
	 * @param compressor
	 * @return
	 * @throws Exception
	 */
	boolean generateAdl(ConversionAdl adl, String outputPath, CompressorShrinker compressor) throws Exception {
		
			// adl 생성	
			if (!adl.conversion()) {
				return false;
			}
			
			// This must come before save so the saved raw data refers to the merged stylesheet,
			// and save must come before writeDeployFile so the written file holds those changes.
			adl.setMergeXcss(); // 적용된 adl 파일에 merge된 xcss를 적용
			adl.save(); // 변경된 adl rawData 저장

			String writePath = adl.writeDeployFile(outputPath);
			// An empty path skips compression; otherwise the file is compressed over itself.
			if (!writePath.isEmpty() && compressor != null && compressor.isCompress()) {
				compressor.compressFile(writePath, writePath);
			}

		return true;
	}

	/**
	 * xcss merge 
	 * 
	 * @param adl
	 * @param outputPath
	 * @param compressor
	 * @param cssManager
	 * @throws ImageReadException
	 * @throws IOException
	 * @throws CSSException
	 * @throws SAXException
	 */
	boolean generateMergeXcss(ConversionAdl adl, String outputPath, CompressorShrinker compressor, CSSManager cssManager)
			throws ImageReadException, IOException, CSSException, SAXException {
		StringBuilder sbCssText = new StringBuilder();
		// For app ID app1 this yields xcssrc_app1_merged.
		String fileName = "xcssrc_" + adl.getAppID() + "_merged";

		List<String> mergeXcssList = adl.getMergeCssList();
		
		for (int i = 0; i < mergeXcssList.size(); i++) {
			String srcPath = mergeXcssList.get(i);
			
			XmlMapper xmlMapper = new XmlMapper();
			File xcssPathFile = new File(srcPath);
			XCSS xCSS = xmlMapper.readValue(xcssPathFile, XCSS.class);

			// The separator goes only between entries, so three stylesheets give two CRLF breaks
			// and no leading one.
			if (sbCssText.length() > 0) {
				sbCssText.append("\r\n");
			}

			// Version 1.1 files keep their CSS in a nested CSSData element, while other versions
			// keep it in the cdata field.
			if (xCSS.getVersion() == 1.1f) {
				sbCssText.append(xCSS.getCSSData().getCData());
			} else {
				sbCssText.append(xCSS.cdata);
			}
		}
		
		if (cssManager != null) {
			List<String> arrMapJS = new ArrayList<>();
			// arrMapJS is passed empty and read afterwards as the list of file paths to compress
			// in place.
			cssManager.makeMergeCSS(sbCssText.toString(), fileName, outputPath, arrMapJS);

			if (compressor != null && compressor.isCompress()) {
				for (int i = 0; i < arrMapJS.size(); i++) {
					String filePath = arrMapJS.get(i);
					compressor.compressFile(filePath, filePath);
				}
			}
		}

		// Returns true even when cssManager is null and nothing is written, so failures reach the
		// caller only as exceptions.
		return true;
	}

	public boolean isMergeXcss() {
		return mergeXcss;
	}

	public void setMergeXcss(boolean mergeXcss) {
		this.mergeXcss = mergeXcss;
	}

}
