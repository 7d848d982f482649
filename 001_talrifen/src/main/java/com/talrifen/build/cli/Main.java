/*
 * Command-line entry point that runs code generation and then, optionally, deployment. main first
 * takes -UNARCHIVE and its value out of argv and into a map, because that option is not declared
 * on CommonArgs, GenerateArgs or DeployArgs, and then parses those three objects. Their values,
 * together with the library version read through TalrifenProjectReader, feed getConfiguration. The
 * resulting ParseCmd drives TalrifenGenerate. setConfiguration then copies the same inputs and the
 * GenerateResult into each DeployConfiguration, so generation must finish before any deploy step
 * is built. The ParseCmd, project reader and generator instance are shared by the generate and
 * deploy steps.
 */
package com.talrifen.build.cli;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.talrifen.build.GenerateFailItem;
import com.talrifen.build.GenerateResult;
import com.talrifen.build.cli.args.CommonArgs;
import com.talrifen.build.cli.args.DeployArgs;
import com.talrifen.build.cli.args.GenerateArgs;
import com.talrifen.build.cli.args.converter.DeployUsageFormatter;
import com.talrifen.build.deploy.DeployConfiguration;
import com.talrifen.build.deploy.TalrifenDeploy;
import com.talrifen.build.generate.GenerateException;
import com.talrifen.build.generate.TalrifenGenerate;
import com.talrifen.build.generate.generator.ParseCmd;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.TalrifenProjectReader;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
	private static Logger logger = LoggerFactory.getLogger(Main.class);
	
	public static void main(String... argv) throws Exception {
		
		try {
			Map<String, Object> multipleArgs = new HashMap<String, Object>();
			// Must run before parse. -UNARCHIVE has an optional value that the argument objects do
			// not declare, so it is removed here and its value is kept in multipleArgs.
			argv = checkMultipleArgument(argv, multipleArgs);
			
			CommonArgs commonArgs = new CommonArgs();
			GenerateArgs generateArgs = new GenerateArgs();
			DeployArgs deployArgs = new DeployArgs();
			
			// All three objects are registered on one JCommander instance, so a single parse fills
			// every option and help lists them together.
			JCommander jcommander = JCommander.newBuilder()
											  .addObject(new Object[] {commonArgs, generateArgs, deployArgs})
											  .build();
			
			jcommander.parse(argv);

			// Help returns before any project file or library is read.
			if (commonArgs.isHelp()) {
				DeployUsageFormatter formatter = new DeployUsageFormatter(jcommander); 
			    jcommander.setUsageFormatter(formatter);
				jcommander.usage();
				return;
			}
			
			TalrifenProjectReader projectReader = new TalrifenProjectReader();
			projectReader.setPaths(commonArgs.getXprjPath(), commonArgs.getLibPath());
			projectReader.setIgnoreCompressFilePath(deployArgs.getIgnoreCompressPath());
			
			MetaInfoManager metaInfo = projectReader.getMetaInfoManager();
			// The loaded version gates later steps. Above major 21 a generate rule path is
			// required and -UNARCHIVE passes its value. Above 24 a module deploy pass runs.
			metaInfo.loadTalrifenLibVersion();
			
			if(metaInfo.getTalrifenLibMajor() > 21) {
				if(commonArgs.getGenerateRulePath() == null || commonArgs.getGenerateRulePath().length() <= 0) {
					throw new ParameterException("The following option is required: [-GENERATERULE]");
				}
			}
			
			logger.info("Start Talrifen Deploying");
			logger.info("");
			
			if(!StringUtils.isEmpty(commonArgs.getLogfilePath())) {
				ConfigurationLog4j configure = new ConfigurationLog4j();
				configure.addFileAppender(commonArgs.getLogfilePath() ,Level.INFO);
			}
			
			logger.info("--------------------------- Start generating ---------------------------");
		    TalrifenGenerate talrifenGenerate = new TalrifenGenerate();
			// getConfiguration validates the options and can throw GenerateException before any
			// file is generated.
			ParseCmd parseCmd = getConfiguration(commonArgs, generateArgs, deployArgs, multipleArgs, metaInfo);
			GenerateResult result = talrifenGenerate.start(projectReader, parseCmd);
			
			// This module pass uses the generate output as both input and output path.
			// setMerge(true) must follow setConfiguration, which copies the user's merge flag and
			// would otherwise overwrite it.
			if(metaInfo.getTalrifenLibMajor() > 24)
			{
				DeployConfiguration deployConfiguration = new DeployConfiguration(commonArgs.getXprjPath(), 
																				  commonArgs.getLibPath(), 
																				  commonArgs.getGenerateOutputPath(),
																				  commonArgs.getGenerateOutputPath());
				
				setConfiguration(deployConfiguration, deployArgs, parseCmd, metaInfo, result);
				deployConfiguration.setMerge(true);
				TalrifenDeploy talrifenDeploy = new TalrifenDeploy(deployConfiguration);
				talrifenDeploy.setTalrifenProjectReader(projectReader);
				talrifenDeploy.setTalrifenGenerate(talrifenGenerate);
				talrifenDeploy.startMjs();
			}
			
			// Start Deploy
			String outputPath = deployArgs.getDeployOutputPath();
			// Generation above always runs; deployment runs only when a deploy output path is
			// given.
			if (outputPath != null && !outputPath.isEmpty()) {
				logger.info("--------------------------- Start deploying ----------------------------");
				
				DeployConfiguration deployConfiguration = new DeployConfiguration(commonArgs.getXprjPath(), 
																				  commonArgs.getLibPath(), 
																				  commonArgs.getGenerateOutputPath(),
																				  deployArgs.getDeployOutputPath());
				// setConfiguration marks the shared parseCmd as deploying, and it stays in that
				// state from here on.
				setConfiguration(deployConfiguration, deployArgs, parseCmd, metaInfo, result);
				TalrifenDeploy talrifenDeploy = new TalrifenDeploy(deployConfiguration);
				talrifenDeploy.setTalrifenProjectReader(projectReader);
				talrifenDeploy.setTalrifenGenerate(talrifenGenerate);
				talrifenDeploy.start();
			}
			else {
				logger.debug("------ Deploy skipped");
			}
		} catch(ParameterException e) {
			logger.error("TalrifenDeploy Exception : " + e.getMessage());
			
			throw e;
		} catch (Exception e) {
			logger.error("TalrifenDeploy Exception ", e);
			
			throw e;
		}
		
		logger.info("Finish Talrifen Deploying");
	}
	
	/**
	 * Copies every deploy option, each part of the library version, the generate result and the
	 * unarchive list into the configuration. As a side effect it marks the shared ParseCmd as
	 * deploying.
	 */
	private static void setConfiguration(DeployConfiguration deployConfiguration, DeployArgs deployArgs, ParseCmd parseCmd, MetaInfoManager metaInfo, GenerateResult result) throws StreamReadException, DatabindException, IOException {
		
		deployConfiguration.setCompress(deployArgs.isCompress());
		deployConfiguration.setShrink(deployArgs.isShrink());
		deployConfiguration.setMerge(deployArgs.isMerge());
		deployConfiguration.setCompile(deployArgs.isCompile());
		deployConfiguration.setIgnoreEval(deployArgs.isIgnoreVal());
		deployConfiguration.setIgnoreCompressFilePath(deployArgs.getIgnoreCompressPath());
		deployConfiguration.setMergeXcss(deployArgs.isMergetXcss());
		deployConfiguration.setJsEngine(deployArgs.getJsEngine());
		deployConfiguration.setPackingJsonPath(deployArgs.getPackingInfoPath());
		deployConfiguration.setDeployOSTypeWin(deployArgs.getDeployWinDir(), deployArgs.getTargetWinVal());
		deployConfiguration.setDeployOSTypeWeb(deployArgs.getDeployWebDir(), deployArgs.getTargetWebVal());
		deployConfiguration.setDeployOSTypeAnd(deployArgs.getDeployAndDir(), deployArgs.getTargetAndVal());
		deployConfiguration.setDeployOSTypeIos(deployArgs.getDeployIosDir(), deployArgs.getTargetIosVal());
		deployConfiguration.setDeployOSTypeMac(deployArgs.getDeployMacDir(), deployArgs.getTargetMacVal());
		deployConfiguration.setGenerateResult(result);
		deployConfiguration.setTalrifenLibVersion(metaInfo.getTalrifenLibVersion());
		deployConfiguration.setTalrifenLibMajor(metaInfo.getTalrifenLibMajor());
		deployConfiguration.setTalrifenLibMinor(metaInfo.getTalrifenLibMinor());
		deployConfiguration.setTalrifenLibPatch(metaInfo.getTalrifenLibPatch());
		deployConfiguration.setTalrifenLibBuild(metaInfo.getTalrifenLibBuild());
		deployConfiguration.setUnArchiveList(parseCmd.getUnarchiveList());
		parseCmd.setDeploying(true);
	}

	/**
	 * Above library major 21, unarchive receives the raw map value. That value is null when
	 * -UNARCHIVE was absent and an empty string when it had no value. At or below 21 only its
	 * presence is passed, as a boolean. parsedValidation runs last so it sees every field.
	 */
	static ParseCmd getConfiguration(CommonArgs commonArgs, GenerateArgs generateArgs, DeployArgs deployArgs, Map<String, Object> multipleArgs, MetaInfoManager metaInfo) throws GenerateException {
		ParseCmd cmd = new ParseCmd();
		
		cmd.setProjectPath(commonArgs.getXprjPath());
		cmd.setOutputPath(commonArgs.getGenerateOutputPath());
		cmd.setBaseLibPath(commonArgs.getLibPath());
		cmd.setFileList(commonArgs.getFileNames());
		cmd.setServiceList(commonArgs.getServiceNames());
		cmd.setBootStrap(commonArgs.isBootstrap());
		cmd.setModules(commonArgs.isModuleOnly());
		cmd.setCssRulePath(commonArgs.getCssRulePath());
		if(metaInfo.getTalrifenLibMajor() > 21) {
			cmd.setGenerateRulePath(commonArgs.getGenerateRulePath());
			cmd.setUnArchive(multipleArgs.get("-UNARCHIVE"));
		}
		else {
			cmd.setUnArchive(multipleArgs.containsKey("-UNARCHIVE"));
		}
		
		cmd.setJsVersion(generateArgs.getJsVersion());
		cmd.setReGenerate(generateArgs.isRegenerate());
		cmd.setDefer(generateArgs.isDefer());
		cmd.setBrowserList(generateArgs.getBrowsers());
		cmd.setRTL(generateArgs.isRTL());
		cmd.setSplash(generateArgs.isSplash());
		cmd.setRoutePath(generateArgs.getRoutePath());
		
		cmd.setProjectUrl(deployArgs.getProjectURIOnlyIos());
		cmd.setDeployPath(deployArgs.getDeployOutputPath());
		cmd.setXcssMerge(deployArgs.isMergetXcss());
		cmd.setJsEngine(deployArgs.getJsEngine());
		
		
		cmd.parsedValidation();
		
		return cmd;
	}
	
	/**
	 * Writes the Success, Copy, Fail and Skip lists to generate_result_<timestamp>.txt in the
	 * working directory. Entries in each section are numbered from 00001. IO errors are printed,
	 * not rethrown.
	 */
	private static void printResult(GenerateResult result) {
		String[] type = {"Success", "Copy", "Fail", "Skip"};	
		// lists[i] pairs with type[i]. Index 2 is the fail list, whose items are read as
		// GenerateFailItem; entries in the other lists are written through their string form.
		@SuppressWarnings("rawtypes")
		List[] lists = {result.getSuccessList(), result.getCopyList(), result.getFailList(), result.getSkipList()};
		
		//파일이름 설정
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmm");
		try {
			FileWriter output = new FileWriter("./generate_result_" + format.format(new Date()) + ".txt");
			
			for(int i = 0; i < type.length; i++) {
				output.write("--------------------------- " + type[i] + " start ---------------------------" + "\n");
				
				for(int j = 0; j < lists[i].size(); j++) {
					if(i == 2) { // Fail List
						GenerateFailItem item = (GenerateFailItem)lists[i].get(j);
						output.write(String.format("%05d", (j + 1)) + " : " + item.getFilePath() + " (" + item.getFailMessage() + ")\n");
					}
					else {
						output.write(String.format("%05d", (j + 1)) + " : " + lists[i].get(j) + "\n");
					}
				}
				
				output.write("--------------------------- " + type[i] + " finish ---------------------------" + "\n\n");
			}
			
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * @param argv
	 * @param map - argument name과 value pair
	 * @return remove된 Argument Array
	 */
	private static String[] checkMultipleArgument(String[] argv, Map<String, Object> map) {
		List<String> argList = new ArrayList<String>(Arrays.asList(argv));
		
		for(int i = (argList.size() - 1); i >= 0; i--) {
			String argName = argList.get(i);
			if(MultipleArgument.isMultiple(argName)) {
				String value = "";
				// A trailing -UNARCHIVE has no following element and gets an empty value.
				if(i < argList.size() - 1) {
					value = checkArgumentValue(i, argList);
				}
				
				map.put(argName, value);
				argList.remove(i);
			}
		}
		
		return argList.toArray(new String[0]);
	}
	
	/**
	 * 다음 인자가 비어 있거나 '-'로 시작하면 빈 값으로 처리
	 * @param index
	 * @param list
	 * @return
	 */
	private static String checkArgumentValue(int index, List<String> list) {
		String value = list.get(index + 1);
				
		if(value.length() <= 0) {
			value = "";
			list.remove(index + 1);
		}
		else if(value.charAt(0) == '-') {
			value = "";
		}
		else {
			list.remove(index + 1);
		}
		
		return value;
	}
	
	/**
	 * Options whose value is optional and which main parses itself instead of JCommander.
	 * isMultiple matches names exactly, case included.
	 */
	enum MultipleArgument {
		UNARCHIVE("-UNARCHIVE");
		
		private final String argName;
		
		private MultipleArgument(String name) {
			this.argName = name;
		}
		
		public static boolean isMultiple(String argname) {
			MultipleArgument value = Arrays.stream(MultipleArgument.values())
										   .filter(target -> target.argName.equals(argname))
										   .findAny()
										   .orElse(null);
			
			return (value != null);
		}
	}
}
