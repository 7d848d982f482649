/*
 * Command-line entry point that parses arguments, reads the project, runs generation and, when a
 * deploy output path is given, deploys the result. Before JCommander sees argv,
 * checkMultipleArgument strips "-UNARCHIVE" and its optional value into a map. The library major
 * version read from the project gates behaviour: above 21 a generate rule path is required and the
 * UNARCHIVE value is passed on, and above 24 manifest details are logged and a type definition
 * path is added. getConfiguration builds a ParseCmd that drives generation and is then reused by
 * setConfiguration to fill the DeployConfiguration. Every failure is logged and rethrown.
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
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static Logger logger = LoggerFactory.getLogger(Main.class);

    public static void main(String... argv) throws Exception {
        try {
            Map<String, Object> multipleArgs = new HashMap<>();
            // Runs before parse so JCommander receives argv with the UNARCHIVE tokens already
            // removed and recorded in multipleArgs.
            argv = checkMultipleArgument(argv, multipleArgs);
            CommonArgs commonArgs = new CommonArgs();
            GenerateArgs generateArgs = new GenerateArgs();
            DeployArgs deployArgs = new DeployArgs();

            JCommander jcommander = JCommander.newBuilder()
                    .addObject(new Object[] { commonArgs, generateArgs, deployArgs }).build();
            jcommander.parse(argv);
            // Help prints usage and returns before any project is read or any work starts.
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
            // The version must be loaded here because every major-version check below reads it.
            metaInfo.loadTalrifenLibVersion();
            // Example: major 22 with no -GENERATERULE throws ParameterException; the handler below
            // logs only its message and rethrows it.
            if (metaInfo.getTalrifenLibMajor() > 21) {
                if (commonArgs.getGenerateRulePath() == null || commonArgs.getGenerateRulePath().length() <= 0) {
                    throw new ParameterException("The following option is required: [-GENERATERULE]");
                }
            }
            logger.info("Start Talrifen Deploying");
            if (metaInfo.getTalrifenLibMajor() > 24 ) {
                logger.info("Moudle info" + "\n" + getManifestInfo());
            }
            logger.info("");

            // The file appender is added only at this point, so the start message and manifest
            // lines logged above never reach the log file.
            if (!StringUtils.isEmpty(commonArgs.getLogfilePath())) {
                ConfigurationLog4j configure = new ConfigurationLog4j();
                configure.addFileAppender(commonArgs.getLogfilePath(), Level.INFO);
            }
            logger.info("--------------------------- Start generating ---------------------------");

            TalrifenGenerate talrifenGenerate = new TalrifenGenerate();
            ParseCmd parseCmd = getConfiguration(commonArgs, generateArgs, deployArgs, multipleArgs, metaInfo, projectReader);
            GenerateResult result = talrifenGenerate.start(projectReader, parseCmd);

            // With a null or empty deploy output path only generation runs.
            String outputPath = deployArgs.getDeployOutputPath();
            if (outputPath != null && !outputPath.isEmpty()) {
                logger.info("--------------------------- Start deploying ----------------------------");

                DeployConfiguration deployConfiguration = new DeployConfiguration(commonArgs.getXprjPath(),
                        commonArgs.getLibPath(), commonArgs.getGenerateOutputPath(),
                        deployArgs.getDeployOutputPath());
                setConfiguration(deployConfiguration, deployArgs, parseCmd, metaInfo, result);

                TalrifenDeploy talrifenDeploy = new TalrifenDeploy(deployConfiguration);
                talrifenDeploy.setTalrifenProjectReader(projectReader);
                // Deploy receives the same reader and generator instances that generation used.
                talrifenDeploy.setTalrifenGenerate(talrifenGenerate);
                talrifenDeploy.start();
            } else {
                logger.debug("------ Deploy skipped");
            }
        } catch (ParameterException e) {
            logger.error("TalrifenDeploy Exception : " + e.getMessage());
            throw e;
        } catch (Exception e) {
            logger.error("TalrifenDeploy Exception ", e);
            throw e;
        }
        // Reached only after a successful run; the help path returns earlier and failures rethrow.
        logger.info("Finish Talrifen Deploying");
    }

    /**
     * Copies deploy flags, per-platform directories and targets, the generate result and the
     * library version parts into the deploy configuration.
     */
    private static void setConfiguration(DeployConfiguration deployConfiguration, DeployArgs deployArgs,
            ParseCmd parseCmd, MetaInfoManager metaInfo, GenerateResult result) throws StreamReadException, DatabindException, IOException {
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

        // The unarchive list comes from the ParseCmd, so getConfiguration must have filled it
        // before this call.
        deployConfiguration.setUnArchiveList(parseCmd.getUnarchiveList());

        // Set after talrifenGenerate.start has already run with this same ParseCmd.
        parseCmd.setDeploying(true);
    }

    /**
     * Builds the generation command from all three argument holders and the UNARCHIVE map, and
     * runs parsedValidation only after every setter has been applied.
     */
    static ParseCmd getConfiguration(CommonArgs commonArgs, GenerateArgs generateArgs, DeployArgs deployArgs, Map<String, Object> multipleArgs,
                                     MetaInfoManager metaInfo, TalrifenProjectReader projectReader) throws GenerateException {
        ParseCmd cmd = new ParseCmd();
        
        if (metaInfo.getTalrifenLibMajor() > 24) {
            cmd.setProjectPath(commonArgs.getXprjPath(), projectReader.getTypeDefinitionPath());
        } else {
            cmd.setProjectPath(commonArgs.getXprjPath());
        }
        cmd.setOutputPath(commonArgs.getGenerateOutputPath());
        cmd.setBaseLibPath(commonArgs.getLibPath());
        cmd.setFileList(commonArgs.getFileNames());
        cmd.setServiceList(commonArgs.getServiceNames());
        cmd.setBootStrap(commonArgs.isBootstrap());
        cmd.setModules(commonArgs.isModuleOnly());
        cmd.setCssRulePath(commonArgs.getCssRulePath());

        if (metaInfo.getTalrifenLibMajor() > 21) {
            cmd.setGenerateRulePath(commonArgs.getGenerateRulePath());
            // Above major 21 the raw map value is passed: "a.zip" for "-UNARCHIVE a.zip", "" for a
            // bare flag, null when the flag is absent. Older versions receive only whether the
            // flag was present.
            cmd.setUnArchive(multipleArgs.get("-UNARCHIVE"));
        } else {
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
     * Writes a report file named from the current time to the working directory, with one section
     * per list. Entries are numbered from 00001. Index 2 is the fail list, whose entries are cast
     * to GenerateFailItem to print the path and message. The other lists print each entry's
     * toString.
     */
    private static void printResult(GenerateResult result) {
        String[] type = { "Success", "Copy", "Fail", "Skip" };
        List[] lists = { result.getSuccessList(), result.getCopyList(), result.getFailList(), result.getSkipList() };
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmm");
            FileWriter output = new FileWriter("./generate_result_" + format.format(new Date()) + ".txt");

            for (int i = 0; i < type.length; i++) {
                output.write("--------------------------- " + type[i] + " start ---------------------------\n");
                for (int j = 0; j < lists[i].size(); j++) {
                    if (i == 2) {
                        GenerateFailItem item = (GenerateFailItem) lists[i].get(j);
                        output.write(String.format("%05d", j + 1) + " : " + item.getFilePath() + " ("
                                + item.getFailMessage() + ")\n");
                    } else {
                        output.write(String.format("%05d", j + 1) + " : " + lists[i].get(j) + "\n");
                    }
                }
                output.write("--------------------------- " + type[i] + " finish ---------------------------\n\n");

            }
            output.flush();
            output.close();
        } catch (IOException e) {
            // An IOException is printed and swallowed, so a failed report does not interrupt the
            // caller.
            e.printStackTrace();
        }
    }

    private static String[] checkMultipleArgument(String[] argv, Map<String, Object> map) {
        List<String> argList = new ArrayList<String>(Arrays.asList(argv));

        // The scan runs backwards so that removing elements at i and i+1 never shifts an index
        // still to be visited. Example: ["-x","-UNARCHIVE","lib","-y"] becomes ["-x","-y"] with
        // map {-UNARCHIVE:"lib"}. For duplicates, the earliest occurrence is processed last, so
        // its value wins.
        for (int i = argList.size() - 1; i >= 0; i--) {
            String argName = argList.get(i);
            if (MultipleArgument.isMultiple(argName)) {
                String value = "";
                // A flag in the last position has no following token and gets the empty string.
                if (i < argList.size() - 1) {
                    value = checkArgumentValue(i, argList);
                }

                map.put(argName, value);
                argList.remove(i);
            }
        }

        return argList.toArray(new String[0]);
    }

    /**
     * An empty-string token is consumed as an empty value. A token starting with '-' is treated as
     * the next option and left in place, so "-UNARCHIVE -y" gives "" and keeps "-y". Any other
     * token is taken as the value and removed.
     */
    private static String checkArgumentValue(int index, List<String> list) {
        String value = list.get(index + 1);
        if (value.length() <= 0) {
            value = "";
            list.remove(index + 1);
        } else if (value.charAt(0) == '-') {
            value = "";
        } else {
            list.remove(index + 1);
        }

        return value;
    }

    /**
     * Lists the options handled outside JCommander; adding a constant makes checkMultipleArgument
     * strip that option too.
     */
    enum MultipleArgument {
        UNARCHIVE("-UNARCHIVE");

        private final String argName;

        private MultipleArgument(String name) {
            argName = name;
        }

        /**
         * Matching is exact and case-sensitive against each constant's argName.
         */
        public static boolean isMultiple(String argName) {
            return Arrays.stream(MultipleArgument.values()).filter((value) -> {
                return value.argName.equals(argName);
            }).findAny().orElse(null) != null;
        }
    }

    /**
     * Returns build attributes from the first MANIFEST.MF the class loader finds. An absent
     * attribute prints as "null". A missing resource returns "", and an IOException returns
     * whatever was appended before it.
     */
    private static String getManifestInfo() {
        StringBuilder infos = new StringBuilder();
        try (InputStream is = Main.class.getResourceAsStream("/META-INF/MANIFEST.MF")) {
            if (is == null) {
                logger.error("File not found: MANIFEST.MF");
                return "";
            }
            Manifest manifest = new Manifest(is);
            Attributes attrs = manifest.getMainAttributes();

            infos.append("Build-Date: " + attrs.getValue("Build-Date") + "\n");
            infos.append("Build-Patch: " + attrs.getValue("Build-Patch") + "\n");
            infos.append("Build-Commit-Time: " + attrs.getValue("Build-Commit-Time") + "\n");
            infos.append("Build-Branch: " + attrs.getValue("Build-Branch") + "\n");
            infos.append("Build-Commit: " + attrs.getValue("Build-Commit") + "\n");
            infos.append("Implementation-Version: " + attrs.getValue("Implementation-Version"));
        } catch (IOException ignored) {
        }
        return infos.toString();
    }
}
