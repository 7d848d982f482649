/*
 * Runs a deployment over a generated project and logs a summary at the end. A fresh DeployContext
 * is filled from the configuration, the project reader and the generator. Compression and
 * shrinking, script merging, XCSS merging, bootstrap generation, an optional module merge, path
 * rebasing and per-OS packaging then run in that order, each reading and writing the same context.
 * The context carries the source and library file maps, the compressor and each stage's result
 * counts, and those counts are summed into one result. The reader and generator are taken from
 * fields set through the setters, and start releases the compressor it chose in initalizeContext
 * when it finishes, even on failure.
 */
package com.talrifen.build.deploy;

import com.talrifen.build.BuildException;
import com.talrifen.build.OSType;
import com.talrifen.build.deploy.bootstrap.BootStrapResultCount;
import com.talrifen.build.deploy.bootstrap.GenerateDefaultBoostrap;
import com.talrifen.build.deploy.compress.CompressResultCount;
import com.talrifen.build.deploy.compress.CompressorShrinker;
import com.talrifen.build.deploy.compress.CompressorShrinkerNodejs;
import com.talrifen.build.deploy.compress.CompressorShrinkerRhino;
import com.talrifen.build.deploy.compress.LzssCompressor;
import com.talrifen.build.deploy.compress.LzssResultCount;
import com.talrifen.build.deploy.merge.MergeResultCount;
import com.talrifen.build.deploy.merge.Merger;
import com.talrifen.build.deploy.merge.XCSSMergeResultCount;
import com.talrifen.build.deploy.merge.XCSSMerger;
import com.talrifen.build.deploy.packing.PackageAndroid;
import com.talrifen.build.deploy.packing.PackageCommon;
import com.talrifen.build.deploy.packing.PackageIOS;
import com.talrifen.build.deploy.packing.PackageMacOS;
import com.talrifen.build.deploy.packing.PackageOSInfo;
import com.talrifen.build.deploy.packing.PackageWebBrowser;
import com.talrifen.build.deploy.packing.PackageWindows;
import com.talrifen.build.generate.TalrifenGenerate;
import com.talrifen.build.io.FileUtility;
import com.talrifen.project.TalrifenProjectReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TalrifenDeploy
{
    private static Logger logger = LoggerFactory.getLogger(TalrifenDeploy.class);

    DeployConfiguration   deployConfiguration;
    TalrifenProjectReader  talrifenProjectReader;
    TalrifenGenerate       talrifenGenerate;
    /**
     * Created per run in initalizeContext and shared by that method, compressShrink and the
     * finally block of start, which releases it and clears it to null so a later run builds its
     * own.
     */
    CompressorShrinker    compressor;

    /**
     * Compared case-insensitively against the configured engine name in initalizeContext to pick
     * the compressor implementation.
     */
    final String          JAVASCRIPT_ENG_RHINO  = "Rhino";
    final String          JAVASCRIPT_ENG_NODEJS = "NodeJS";

    public TalrifenDeploy(DeployConfiguration deployConfiguration)
    {
        this.deployConfiguration = deployConfiguration;
    }

    public TalrifenDeploy()
    {
    }

    /**
     * Talrifen 프로젝트를 배포한다.
     * 
     * 진행순서
     * 1. 출력 디렉토리 정리
     * 2. 컨텍스트 초기화
     * 3. 난독화 및 압축
     * 4. XJS Merge
     * 5. XCSS Merge
     * 6. BootStrap JS 생성
     * 
     * @throws Exception
     */
    public void start() throws Exception
    {
        try
        {
            // Taken before any stage so the logged elapsed time covers the whole pipeline, packing
            // included.
            long lStartTime = System.currentTimeMillis();

            // A new context per call means no file maps or result counts carry over between runs
            // of the same instance.
            DeployContext context = new DeployContext();

            // 출력 폴더를 초기화
            cleanOutputDirectory(deployConfiguration);

            // 컨텍스트 초기화
            initalizeContext(context, deployConfiguration, talrifenProjectReader, talrifenGenerate);

            // 난독화 및 압축
            compressShrink(deployConfiguration, context);

            // XJS Merge
            merge(deployConfiguration, context);

            // XCSS Merge
            xcssMerge(deployConfiguration, context);

            // BootStrap JS 생성
            generateBootstrap(deployConfiguration, context);

            // For library majors above 25, the merge flag on the shared configuration is forced to
            // true after the XJS merge and bootstrap have already read it, so those two still
            // follow the user's setting while the module merge always runs. For example, major 25
            // with merge off skips the XJS merge and bootstrap but still runs mjsMerge, and the
            // flag stays true afterwards.
            if (deployConfiguration.getTalrifenLibMajor() > 24)
            {
                deployConfiguration.setMerge(true);
                mjsMerge(deployConfiguration, context);
            }

            // Must run after every stage that writes into the output tree and before packing,
            // because it repoints each FileInfo from the input tree to the output tree that the
            // packers read.
            setPackingContext(deployConfiguration, context);
            packingByOS(deployConfiguration, context);

            DeployResultCount deployResultCount = gatheringResult(context);

            long lEndTime = System.currentTimeMillis();

            long lElapsedTime = lEndTime - lStartTime;

            logger.info("------------------------------------------------------------------------");
            // Milliseconds are turned into seconds with two decimals; for example 1500 ms is
            // logged as 1.50 sec.
            logger.info(String.format("Finish deploying ( %.2f sec ) : %s", ((float) lElapsedTime / 1000), deployResultCount));
            logger.info("------------------------------------------------------------------------");
            logger.info("");
        }
        catch (IOException e)
        {
            // Only IOException and DeployException are logged here before being rethrown; other
            // exceptions propagate without a log entry.
            logger.error("IOException", e);
            throw e;
        }
        catch (DeployException e)
        {
            logger.error("DeployException", e);
            throw e;
        }
        finally
        {
            // Runs on success and on failure, so the compressor chosen for this run is always
            // released and never reused by a later call.
            if (compressor != null)
            {
                compressor.release();
                compressor = null;
            }
        }
    }

    /**
     * Talrifen 프로젝트를 배포한다.
     * 
     * 진행순서
     * 1. 컨텍스트 초기화
     * 2. Merge XJS for download module
     * 
     * @throws Exception
     */
    public void startMjs() throws Exception
    {
        try
        {
            // Only sets up the context and runs the module merge; no output directory creation,
            // compression, packing or result summary happens on this path.
            DeployContext context = new DeployContext();

            // 컨텍스트 초기화
            initalizeContext(context, deployConfiguration, talrifenProjectReader, talrifenGenerate);

            // Still returns early without merging unless the configuration's merge flag is on.
            mjsMerge(deployConfiguration, context);
        }
        catch (IOException e)
        {
            logger.error("IOException", e);
            throw e;
        }
        catch (DeployException e)
        {
            logger.error("DeployException", e);
            throw e;
        }
    }

    private void setPackingContext(DeployConfiguration config, DeployContext context) throws IOException
    {
        // Packing reads from the output tree, so the output path becomes the context's input path
        // for the remaining steps.
        String inputPath = config.getOutputPath();
        String inputLibPath = config.getOutputPath() + File.separator + context.getTalrifenLibDirectoryName();
        String revisePath;

        Path rootPath = Paths.get(inputPath);

        context.setInputPath(inputPath);

        Collection<FileInfo> sourceInfos = context.getSources().values();
        for (FileInfo info : sourceInfos)
        {
            // Each source is rebased as outputPath + separator + its relative path, with
            // outputPath as the root; for example, output /out and relative path a/b.xjs give
            // /out/a/b.xjs relative to /out.
            revisePath = inputPath + File.separator + info.getRelativePath();
            info.set(Paths.get(revisePath), rootPath);
        }

        // The library root is the parent of outputPath/libName, so library relative paths resolve
        // against that parent; with output /out and a single-segment library name L, the root is
        // /out.
        rootPath = Paths.get(inputLibPath).getParent();
        context.setInputTalrifenLibPath(inputLibPath);

        Collection<FileInfo> libInfos = context.getTalrifenLibs().values();
        for (FileInfo info : libInfos)
        {
            revisePath = rootPath.toString() + File.separator + info.getRelativePath();
            info.set(Paths.get(revisePath), rootPath);
        }

        logger.debug("Packing input path : " + context.getInputPath());
        logger.debug("Packing talrifenLib path : " + context.getInputTalrifenLibPath());
    }

    private void cleanOutputDirectory(DeployConfiguration configuration) throws IOException
    {
        String outputPath = configuration.getOutputPath();
        // Makes sure the output directory exists before any stage writes into it.
        FileUtility.makeDir(outputPath);
    }

    private void initalizeContext(DeployContext context, DeployConfiguration configuration, TalrifenProjectReader projectReader, TalrifenGenerate talrifenGenerate) throws IOException
    {
        String inputPath = configuration.getInputPath();

        // Project paths come straight from the configuration and are stored unchanged for the
        // later stages.
        context.setProjectPath(configuration.getxProjectPath());
        context.setProjectTalrifenLibPath(configuration.getxProjectNexacrLibPath());

        context.setTalrifenProjectReader(projectReader);

        context.setGenerate(talrifenGenerate);

        // path setting
        context.setInputPath(inputPath); // 입력 디렉토리 경로
        // Reads back the input path set on the line above, so these two calls must stay in this
        // order; the library path becomes inputPath + separator + the context's library directory
        // name.
        context.setInputTalrifenLibPath(context.getInputPath() + File.separator + context.getTalrifenLibDirectoryName()); // 입력 넥사크로 라이브러리 경로
        context.setOutputPath(configuration.getOutputPath()); // 출력 디렉토리 경로

        // input project files
        Map<String, FileInfo> generateFiles = ContextHelper.getProjectFilesInfo(inputPath, configuration.getGenerateResult());
        context.setSources(generateFiles);

        // nexacrlib files
        Map<String, FileInfo> nexacrLibfiles = ContextHelper.getModuleFilesInfo(context.getInputTalrifenLibPath(), configuration.getGenerateResult());
        context.setTalrifenLibs(nexacrLibfiles);

        // Java script compressor
        if (deployConfiguration.getTalrifenLibMajor() > 24)
        {
            // For library majors above 24, Rhino is used only when the engine is "Rhino" and any
            // other value selects Node.js. For majors of 24 or below, Node.js is used only when
            // the engine is "NodeJS" and anything else falls back to Rhino. For example, engine
            // "v8" gives Node.js with major 25 but Rhino with major 24.
            if (configuration.getJsEngine().equalsIgnoreCase(JAVASCRIPT_ENG_RHINO))
                compressor = new CompressorShrinkerRhino();
            else
                compressor = new CompressorShrinkerNodejs();
        }
        else if (configuration.getJsEngine().equalsIgnoreCase(JAVASCRIPT_ENG_NODEJS))
        {
            compressor = new CompressorShrinkerNodejs();
        }
        else
        {
            compressor = new CompressorShrinkerRhino();
        }
        // The context holds the same instance as the field, so the release in start also affects
        // the compressor the context refers to.
        context.setCompressor(compressor);
    }

    /**
     * Shrink or compress javascript files
     * 
     * @param deployConfiguration
     * @param context
     * @throws Exception
     */
    private void compressShrink(DeployConfiguration deployConfiguration, DeployContext context) throws Exception
    {
        // Flags are copied onto the compressor on every call, and the compressor must already have
        // been created by initalizeContext.
        compressor.setCompress(deployConfiguration.isCompress());
        compressor.setShrink(deployConfiguration.isShrink());
        compressor.setIgnoreEval(deployConfiguration.isIgnoreEval());

        CompressResultCount result = compressor.compressShrink(context);
        context.getDeployResult().setCompressResultCount(result);
    }

    /**
     * XJS Merge
     * 
     * @param deployConfiguration
     * @param context
     * @throws IOException
     * @throws BuildException
     */
    private void merge(DeployConfiguration deployConfiguration, DeployContext context) throws IOException, BuildException
    {
        // When merging is off, an empty count is stored so the summary in gatheringResult reads
        // zeros instead of null.
        if (deployConfiguration.isMerge() == false)
        {
            logger.debug("------ Merge skipped.");
            context.getDeployResult().setMergeResultCount(new MergeResultCount());
            return;
        }

        logger.info("");
        logger.info("------ Start merge");

        Merger merger = new Merger();
        // Always true at this point, since the disabled case returned above.
        merger.setMerge(deployConfiguration.isMerge());
        merger.setContext(deployConfiguration, context);

        MergeResultCount result = merger.merge(context);

        logger.info("------ Finish merge : " + result);
        context.getDeployResult().setMergeResultCount(result);
    }

    /**
     * mjs merge
     * 
     * @param deployConfiguration
     * @param context
     * @throws IOException
     * @throws BuildException
     */
    private void mjsMerge(DeployConfiguration deployConfiguration, DeployContext context) throws IOException, BuildException
    {
        // Unlike merge, a skip here records no result count, and the module merge result is never
        // stored in the context.
        if (deployConfiguration.isMerge() == false)
        {
            logger.debug("------ Merge skipped.");
            return;
        }

        Merger merger = new Merger();
        merger.setMerge(deployConfiguration.isMerge());
        merger.setContext(deployConfiguration, context);
        merger.mjsMerge(context);
    }

    /**
     * XCSS Merge
     * 
     * @param deployConfiguration
     * @param context
     * @throws Exception
     */
    private void xcssMerge(DeployConfiguration deployConfiguration, DeployContext context) throws Exception
    {
        // An empty count is stored on skip so the context always holds an XCSS result after this
        // step.
        if (deployConfiguration.isMergeXcss() == false)
        {
            logger.debug("------ Merge xcss skipped.");
            context.getDeployResult().setXcssmergeResultCount(new XCSSMergeResultCount());
            return;
        }

        logger.info("");
        logger.info("------ Start XCSS merge");

        // Unlike Merger, no configuration is handed over; the merger receives only the context in
        // the call below.
        XCSSMerger xcssmerger = new XCSSMerger();
        xcssmerger.setMergeXcss(deployConfiguration.isMergeXcss());

        XCSSMergeResultCount result = xcssmerger.merge(context);

        logger.info("------ Finish XCSS merge : " + result);
        context.getDeployResult().setXcssmergeResultCount(result);
    }

    /**
     * 컴플링 난독화
     * 
     * @param deployConfiguration
     * @param context
     * @throws DeployException
     * @throws IOException
     */
    protected void compressLzss(DeployConfiguration deployConfiguration, DeployContext context) throws DeployException, IOException
    {
        // Reached only from packingByOS when no target OS is listed, so compiling and packing do
        // not both happen in one run.
        if (deployConfiguration.isCompile() == false)
        {
            logger.debug("------ Compiled skipped");
            context.getDeployResult().setLzssResultCount(new LzssResultCount());
            return;
        }

        logger.info("");
        logger.info("------ Start compile");

        LzssCompressor lzssCompressor = new LzssCompressor();
        lzssCompressor.setCompress(deployConfiguration.isCompile());

        // The second argument is passed as null, so the compressor works only from the context.
        LzssResultCount result = lzssCompressor.compress(context, null);

        logger.info("------ Finish compile : " + result);
        context.getDeployResult().setLzssResultCount(result);
    }

    /**
     * bootstrap 생성
     * 
     * @param deployConfiguration
     * @param context
     * @throws Exception
     */
    private void generateBootstrap(DeployConfiguration deployConfiguration, DeployContext context) throws Exception
    {
        // Bootstrap generation follows the merge flag rather than a flag of its own, and the
        // stored list holds one entry when merging is on and none when it is off.
        List<BootStrapResultCount> bootstrapResults = new ArrayList<>();

        if (deployConfiguration.isMerge())
        {
            logger.info("");
            logger.info("------ Make bootstrap");

            GenerateDefaultBoostrap genreateBootstrap = new GenerateDefaultBoostrap();
            bootstrapResults.add(genreateBootstrap.generate(context));
        }
        else
        {
            logger.debug("------ Make bootstrap skipped");
        }

        context.getDeployResult().setBootstrapResultCounts(bootstrapResults);
    }

    /**
     * OS별 패키징
     * 
     * @param config
     * @param context
     * @throws IOException
     * @throws DeployException
     */
    private void packingByOS(DeployConfiguration config, DeployContext context) throws IOException, DeployException
    {
        List<PackageOSInfo> osList = config.getPackingOSList();
        // A null or empty OS list skips packing entirely and runs the LZSS compile step in its
        // place.
        if ((osList == null) || (osList.size() < 1))
        {
            logger.debug("------ Packing skipped");
            compressLzss(config, context);
            return;
        }

        List<String> dirs = new ArrayList<String>();

        for (int i = 0 ; i < osList.size() ; i++)
        {
            PackageOSInfo info = osList.get(i);
            // Null entries are skipped silently, while a non-null entry with an unhandled type is
            // logged as an error and the loop continues with the next entry.
            if (info != null)
            {
                PackageCommon packer = null;
                OSType type = info.getOSType();

                switch (type)
                {
                    case Windows:
                        packer = new PackageWindows();
                        break;

                    case WebBrowser:
                        packer = new PackageWebBrowser();
                        break;

                    case Android:
                        packer = new PackageAndroid();
                        break;

                    case iOS:
                        packer = new PackageIOS();
                        break;

                    case macOS:
                        packer = new PackageMacOS();
                        break;

                    default:
                        break;
                }

                if (packer != null)
                {
                    // Every OS packer receives the same configuration and context and runs in list
                    // order, so anything one packer changes in the context is seen by the next.
                    packer.packing(config, context, info);
                    dirs.add(info.getDeployDirectory());
                }
                else
                {
                    logger.error("Cannot find OS type : " + type);
                }
            }

        }
    }

    /**
     * Recursion goes depth-first, so children are removed before their directory, which a
     * filesystem delete requires to be empty; each delete result is ignored.
     */
    private void deleteFiles(File file)
    {
        if (file.isDirectory())
        {
            File[] fileList = file.listFiles();
            for (File target : fileList)
            {
                deleteFiles(target);
            }
        }
        file.delete();
    }

    private DeployResultCount gatheringResult(DeployContext context)
    {
        // Null counts become empty ones, so a stage that never stored a result contributes zero to
        // every total.
        CompressResultCount compressResultCount = context.getDeployResult().getCompressResultCount();
        if (compressResultCount == null)
            compressResultCount = new CompressResultCount();

        MergeResultCount mergeResultCount = context.getDeployResult().getMergeResultCount();
        if (mergeResultCount == null)
            mergeResultCount = new MergeResultCount();

        LzssResultCount lzssResultCount = context.getDeployResult().getLzssResultCount();
        if (lzssResultCount == null)
            lzssResultCount = new LzssResultCount();

        DeployResultCount result = new DeployResultCount();
        result.setCompressedCount(compressResultCount.getSuccessedCount());
        result.setMergedCount(mergeResultCount.getSuccessedCount());
        result.setCompiledCount(lzssResultCount.getSuccessedCount());

        // Failures from compression, merging and compiling are added into one total; XCSS and
        // bootstrap counts are not part of this summary.
        result.addFailedCount(compressResultCount.getFailedCount() + mergeResultCount.getFailedCount() + lzssResultCount.getFailedCount());

        result.setCopiedCount(compressResultCount.getCopyCount());
        result.setCopiedCount(lzssResultCount.getCopyCount());

        return result;
    }

    public TalrifenProjectReader getTalrifenProjectReader()
    {
        return talrifenProjectReader;
    }

    /**
     * The reader is passed into the context by initalizeContext, so it has to be set before start
     * or startMjs to reach later stages.
     */
    public void setTalrifenProjectReader(TalrifenProjectReader talrifenProjectReader)
    {
        this.talrifenProjectReader = talrifenProjectReader;
    }

    public TalrifenGenerate getTalrifenGenerate()
    {
        return talrifenGenerate;
    }

    /**
     * Handed to the context in initalizeContext, so it must be set before start or startMjs for
     * the stages to see it.
     */
    public void setTalrifenGenerate(TalrifenGenerate talrifenGenerate)
    {
        this.talrifenGenerate = talrifenGenerate;
    }

}
