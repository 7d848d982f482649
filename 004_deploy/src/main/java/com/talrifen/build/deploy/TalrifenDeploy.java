package com.talrifen.build.deploy;

import com.talrifen.build.BuildException;
import com.talrifen.build.OS;
import com.talrifen.build.deploy.bootstrap.AbstractGenerateBoostrap;
import com.talrifen.build.deploy.bootstrap.BootStrapResultCount;
import com.talrifen.build.deploy.bootstrap.GenerateDefaultBoostrap;
import com.talrifen.build.deploy.compress.CompressResultCount;
import com.talrifen.build.deploy.compress.CompressorShrinker;
import com.talrifen.build.deploy.compress.LzssCompressor;
import com.talrifen.build.deploy.compress.LzssResultCount;
import com.talrifen.build.deploy.merge.MergeResultCount;
import com.talrifen.build.deploy.merge.Merger;
import com.talrifen.build.deploy.merge.XCSSMergeResultCount;
import com.talrifen.build.deploy.merge.XCSSMerger;
import com.talrifen.build.generate.TalrifenGenerate;
import com.talrifen.build.io.FileUtility;
import com.talrifen.project.TalrifenProjectReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the deploy stages in a fixed order on one DeployContext: clean output, list inputs,
 * compress/shrink, merge, XCSS merge, LZSS, bootstrap, then collect counts.
 */
public class TalrifenDeploy {
	private static Logger logger = LoggerFactory.getLogger(TalrifenDeploy.class);

	DeployConfiguration deployConfiguration;


	List<OS> targetOSs;

	TalrifenProjectReader talrifenProjectReader;

	TalrifenGenerate talrifenGenerate;

	CompressorShrinker compressor;


	public TalrifenDeploy(DeployConfiguration deployConfiguration) {
		this.deployConfiguration = deployConfiguration;
		
		// targetOSs is always null at this point, so the four default platforms are always set;
		// setTargetOSs can replace them later.
		setDefaultTargetOSs();
	}


	public TalrifenDeploy() {
	}

	public void start() throws Exception {
		
		String outputPath = deployConfiguration.getOutputPath(); 
		
		// Without an output path nothing is cleaned, read or written.
		if (outputPath == null || outputPath.isEmpty()) {
			logger.info("Deploy skipped");
			return;
		}
		
		// IOException and DeployException are logged and rethrown to the caller. Other exceptions,
		// such as a BuildException that is not a DeployException or anything from xcssMerge, reach
		// the caller. In both cases the output directory keeps whatever was written before the
		// failure.
		try {
		
			logger.info("Start deploymonet");
	
			DeployContext context = new DeployContext();
	
			// Cleaning comes before the inputs are listed, so outputPath must not be the input
			// directory or one of its parents, or the input files would be deleted first.
			cleanOutputDirectory(deployConfiguration);
	
			// Must run before compressShrink, which uses the compressor created here.
			initalizeContext(context, deployConfiguration, talrifenProjectReader, talrifenGenerate);
	
			compressShrink(deployConfiguration, context);
			
			merge(deployConfiguration, context);
			
			xcssMerge(deployConfiguration, context);
			
			compressLzss(deployConfiguration, context);
	
			genereateBootstrap(deployConfiguration, context);
	
			// Needs the compress, merge and LZSS counts stored by the stages above; a missing one
			// causes a NullPointerException.
			DeployResultCount deployResultCount = gatheringResult(context);
	
			logger.info("Finish deploymonet : " + deployResultCount);
		}
		catch(IOException e) {
			logger.error("IOException",e);
			throw e;
		}
		catch(DeployException e) {
			logger.error("DeployException",e);
			throw e;
		}

	}

	/**
	 * Default target os 등록.
	 */
	private void setDefaultTargetOSs() {
		if (targetOSs == null) {
			targetOSs = new ArrayList<OS>();
			targetOSs.add(OS.Windows);
			targetOSs.add(OS.Android);
			targetOSs.add(OS.iOS);
			targetOSs.add(OS.macOS);
		}
	}

	/**
	 * publish 전 output directory 생성 후 내용 삭제.
	 * 
	 * @param configuration publish configuration
	 * @throws IOException Exception
	 */
	private void cleanOutputDirectory(DeployConfiguration configuration) throws IOException {
		String outputPath = configuration.getOutputPath();
		// Created first because cleanDirectory fails on a missing directory. Everything inside
		// outputPath is then deleted, not only earlier deploy output.
		FileUtility.makeDir(outputPath);
	    FileUtils.cleanDirectory(new File(configuration.getOutputPath()));
	}

	
	/**
	 * deploy 수행 시 필요정보 세팅.
	 * 
	 * @param context context param
	 * @param configuration publish configuration
	 * @throws IOException Exception
	 */
	private void initalizeContext(DeployContext context, DeployConfiguration configuration, TalrifenProjectReader talrifenProjectReader,
			TalrifenGenerate talrifenGenerate) throws IOException {
		
		// input path : destination generated path
		String inputPath = configuration.getInputPath();

		context.setProjectPath(configuration.getxProjectPath());
		// Must precede the use of getTalrifenLibDirectoryName below, since this call sets the name
		// to "nexacrolib"; otherwise the path would end in "null". Example: input "/gen" gives
		// "/gen/nexacrolib" on Unix.
		context.setProjectTalrifenLibPath(configuration.getxProjectNexacrLibPath());
		context.setTalrifenProjectReader(talrifenProjectReader);
		context.setGenerate(talrifenGenerate);
		context.setInputPath(inputPath);
		context.setInputTalrifenLibPath(context.getInputPath() + File.separator + context.getTalrifenLibDirectoryName());

		context.setOutputPath(configuration.getOutputPath());
		
		// Sources leave out the input nexacrolib tree, which is listed separately below.
		Map<String, FileInfo> generateFiles = ContextHelper.getFileInfosExclucdePath(inputPath, context.getInputTalrifenLibPath());
		context.setSources(generateFiles);
		
		Map<String, FileInfo> nexacrLibfiles = ContextHelper.getTalrifenLibFileInfos(context.getInputTalrifenLibPath());
		context.setTalrifenLibs(nexacrLibfiles);
		
		// A new compressor on every run; the field and the context share this instance.
		compressor = new CompressorShrinker();
		context.setCompressor(compressor);
		
		
	}
	

	/**
	 * compress and shrink 함수 호출.
	 * 
	 * @param deployConfiguration deploy configuration 설정 값
	 * @param context deploy context param
	 * @throws IOException Exception
	 */
	private void compressShrink(DeployConfiguration deployConfiguration, DeployContext context) throws IOException, BuildException {
		logger.info("Start compressShrink");

		compressor.setCompress(deployConfiguration.isCompress());
		compressor.setShrink(deployConfiguration.isShrink());
		compressor.setIgnoreEval(deployConfiguration.isIgnoreEval());

		CompressResultCount result = compressor.compressShrink(context);

		logger.info("End compressShrink : " + result);
		
		context.getDeployResult().setCompressResultCount(result);
	}
	
	/**
	 * 번들 합치기 함수 호출.
	 * 
	 * @param deployConfiguration deploy configuration 설정 값
	 * @param context deploy context param 
	 * @throws IOException Exception
	 */
	private void merge(DeployConfiguration deployConfiguration, DeployContext context) throws IOException, BuildException {
		logger.info("Start merge");

		Merger merger = new Merger();
		
		merger.setMerge(deployConfiguration.isMerage());
		merger.setContext(deployConfiguration, context);
		
		MergeResultCount result = merger.merge(context);

		logger.info("End merge : " + result);

		context.getDeployResult().setMergeResultCount(result);
		
	}
	
	/**
	 * XCSS 번들 합치기 함수 호출.
	 * 
	 * @param deployConfiguration deploy configuration 설정 값
	 * @param context deploy context param 
	 * @throws Exception Exception
	 */
	private void xcssMerge(DeployConfiguration deployConfiguration, DeployContext context) throws Exception {
		logger.info("Start XCSS merge");

		XCSSMerger xcssmerger = new XCSSMerger();
		
		xcssmerger.setMergeXcss(deployConfiguration.isMergeXcss());
		
		XCSSMergeResultCount result = xcssmerger.merge(context);

		logger.info("End XCSS merge : " + result);

		context.getDeployResult().setXcssmergeResultCount(result);
		
	}


	/**
	 * lzss 수행 함수 호출.
	 * 
	 * @param deployConfiguration deploy configuration 설정 값
	 * @param context deploy context param 
	 * @throws IOException Exception
	 */
	protected void compressLzss(DeployConfiguration deployConfiguration, DeployContext context) throws DeployException, IOException {
		logger.info("Start compiled");

		LzssCompressor lzssCompressor = new LzssCompressor();
		// The compile flag drives the LZSS stage. An override of this method must still store an
		// LzssResultCount, which gatheringResult reads.
		lzssCompressor.setCompress(deployConfiguration.isCompile());
		lzssCompressor.setContext(deployConfiguration, context);
		
		LzssResultCount result = lzssCompressor.compress(context);
		
		logger.info("End compiled : " + result);

		context.getDeployResult().setLzssResultCount(result);
		
	}

	/**
	 * merge 수행 시 bootstrap 생성.
	 * 
	 * @param deployConfiguration deploy configuration 설정 값
	 * @param context deploy context param 
	 * @throws Exception Exception
	 */
	private void genereateBootstrap(DeployConfiguration deployConfiguration, DeployContext context) throws Exception {
		logger.info("Start generate bootstrap");

		List<BootStrapResultCount> bootstrapResults = new ArrayList<BootStrapResultCount>();
		
		// Bootstrap is only generated when merging is enabled; otherwise an empty list is stored.
		if(deployConfiguration.isMerage()){

			AbstractGenerateBoostrap genreateBootstrap = new GenerateDefaultBoostrap(null);
			bootstrapResults.add(genreateBootstrap.generate(context));
		}		
		else{			
			logger.info("Generate bootstrap skipped.");
		}

		logger.info("End generate bootstrap");

		context.getDeployResult().setBootstrapResultCounts(bootstrapResults);
		
	}
	

	/**
	 * deploy 결과 수집.
	 *
	 * @param context deploy context
	 * @return  result
	 */
	private DeployResultCount gatheringResult(DeployContext context) {

		CompressResultCount compressResultCount = context.getDeployResult().getCompressResultCount(); 

		MergeResultCount mergeResultCount = context.getDeployResult().getMergeResultCount(); 
		
		LzssResultCount lzssResultCount = context.getDeployResult().getLzssResultCount();
			
		DeployResultCount result = new DeployResultCount();

		result.setCompressedCount(compressResultCount.getSuccessedCount());

		result.setMergedCount(mergeResultCount.getSuccessedCount());
		
		result.setCompiledCount(lzssResultCount.getSuccessedCount());

		// Only compress, merge and LZSS failures are summed; XCSS merge and bootstrap results are
		// not counted here.
		result.addFailedCount(
					compressResultCount.getFailedCount() + 
					mergeResultCount.getFailedCount() + 
					lzssResultCount.getFailedCount()
					);

		// The two calls add up because setCopiedCount accumulates: 4 compress copies plus 6 LZSS
		// copies give "Copy 10".
		result.setCopiedCount(compressResultCount.getCopyCount()); // Compress Copy
		result.setCopiedCount(lzssResultCount.getCopyCount()); // Lzss Copy

		return result;
	}

	public List<OS> getTargetOSs() {
		return targetOSs;
	}

	public void setTargetOSs(List<OS> targetOSs) {
		this.targetOSs = targetOSs;
	}

	public TalrifenProjectReader getTalrifenProjectReader() {
		return talrifenProjectReader;
	}

	public void setTalrifenProjectReader(TalrifenProjectReader talrifenProjectReader) {
		this.talrifenProjectReader = talrifenProjectReader;
	}

	public TalrifenGenerate getTalrifenGenerate() {
		return talrifenGenerate;
	}

	public void setTalrifenGenerate(TalrifenGenerate talrifenGenerate) {
		this.talrifenGenerate = talrifenGenerate;
	}

}
