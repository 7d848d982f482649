package com.talrifen.build.generate.generator;

import com.talrifen.build.BuildException;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.build.OSType;
import com.talrifen.build.XCSSItem;
import com.talrifen.build.generate.conversion.ConversionAdl;
import com.talrifen.build.generate.conversion.ConversionAdlList;
import com.talrifen.build.generate.conversion.ConversionAppVars;
import com.talrifen.build.generate.conversion.ConversionBase;
import com.talrifen.build.generate.conversion.ConversionCdl;
import com.talrifen.build.generate.conversion.ConversionCordovaPlugin;
import com.talrifen.build.generate.conversion.ConversionEnvironment;
import com.talrifen.build.generate.conversion.ConversionFdl;
import com.talrifen.build.generate.conversion.ConversionFile;
import com.talrifen.build.generate.conversion.ConversionInitvalueDef;
import com.talrifen.build.generate.conversion.ConversionStringResource;
import com.talrifen.build.generate.conversion.ConversionTheme;
import com.talrifen.build.generate.conversion.ConversionTypedef;
import com.talrifen.build.generate.conversion.ConversionUserFont;
import com.talrifen.build.generate.conversion.ConversionXcss;
import com.talrifen.build.generate.data.GenerateImageCacheArray;
import com.talrifen.build.generate.data.GeneratedInfo;
import com.talrifen.build.generate.data.ThemeResourceRoot;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.PathUtil;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.TalrifenProjectReader;
import com.talrifen.project.metainfo.info.ObjectInfo;
import com.talrifen.xcss.CSSException;
import com.talrifen.xcss.CSSManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Generates a project: reads it in initialize, runs the converters in startGenerate, keeps the
 * per-run lists and the generate history ($Geninfo$.geninfo in the output folder).
 */
public class Generator {
	private static Logger logger = LoggerFactory.getLogger(Generator.class);

	GenerateResult generateResult;
	TalrifenProjectReader projectReader;
	ParseCmd parseCmd;

	GenerateProject projectItem;
	ConversionTypedef typedefinitionItem;
	ConversionEnvironment environmentItem;
	ConversionAppVars appVarsItem;
	ConversionStringResource stringResource;
	ConversionAdlList conversionAdlList;
	MetaInfoManager metaInfoManager;
	CSSManager cssManager;
	GenerateConfig generateConfig;

	GenerateChecksum generatedChecksumList;
	GenerateImageCacheArray imageCacheArray;

	boolean bExceedTalrifenV21 = false;
	boolean bExceedTalrifenV24 = false;
	boolean bModuleDeveloper = false;
	boolean bFullGenerate = false;
	boolean bNeedGenerateAdl = false;
	boolean bNeedMakeStartInfo = false;
	boolean bDeployMerge = false;
	// index.mjs, talrifen.js and app.js were written with the html files
	boolean bModuleEntries = false;
	boolean bHistoryLoaded = false;

	// sources handled in this run (generated, skipped or failed)
	List<String> arrGeneratedFile = new ArrayList<String>();
	List<String> arrGeneratedOutput = new ArrayList<String>();
	List<String> arrGeneratedResource = new ArrayList<String>();
	List<String> arrGenerateToolFile = new ArrayList<String>();
	List<String> arrGenerateStartJSON = new ArrayList<String>();
	List<String> arrNotFoundUrl = new ArrayList<String>();

	String userFontStyle = "";
	String userFontJson = "";
	String userFontInfo = "";

	String environmentPath = "";
	// how the environment loaded in this run, null before it is loaded
	Defines.GENERATE_LOAD_TYPE environmentLoad = null;
	// the style generateXcss works on
	XCSSItem xcssItem = null;

	public Generator() {
		conversionAdlList = new ConversionAdlList();
		generatedChecksumList = new GenerateChecksum();
		imageCacheArray = new GenerateImageCacheArray();
	}

	public void setGenerateResult(GenerateResult result) {
		this.generateResult = result;
	}

	public void setProjectReader(TalrifenProjectReader reader) {
		this.projectReader = reader;
	}

	public void setParseCmd(ParseCmd parseCmd) {
		this.parseCmd = parseCmd;
	}

	public ParseCmd getParseCmd() {
		return parseCmd;
	}

	// ----------------------------------------------------------------------------------------
	// initialize
	// ----------------------------------------------------------------------------------------

	/**
	 * Reads the project, its global files and the metainfo, creates the CSSManager and loads the
	 * history. Returns false when a part the generate cannot do without fails to load.
	 */
	public boolean initialize() throws IOException, BuildException, ParserConfigurationException, SAXException,
			IllegalArgumentException, IllegalAccessException, ImageReadException {
		clear();

		metaInfoManager = projectReader.getMetaInfoManager();
		int major = metaInfoManager.getTalrifenLibMajor();
		bExceedTalrifenV21 = major >= 21;
		bExceedTalrifenV24 = major >= 24;

		PathUtil cPath = new PathUtil(parseCmd.getProjectPath());
		bModuleDeveloper = cPath.getFileExt().equalsIgnoreCase(Common.UX_FILE_EXT_MODULE_PROJECT);

		projectItem = new GenerateProject(this);
		if (!projectItem.load(parseCmd.getProjectPath())) {
			logger.error("Failed to load project file.");
			return false;
		}

		// typedefinition
		String typedefPath;
		if (bModuleDeveloper) {
			typedefPath = Common.getPathEndSlash(parseCmd.getRootPath()) + "moduledefinition.xml";
		} else {
			typedefPath = projectItem.getGlobalFilePath(Common.GLOBAL_FILE_TYPE.file_typedefinition);
		}
		typedefinitionItem = new ConversionTypedef(this);
		typedefinitionItem.setMetaInfoReader(metaInfoManager);
		if (typedefPath == null || typedefinitionItem.load(typedefPath) != Defines.GENERATE_LOAD_TYPE.LOAD_SUCCESS
				|| !typedefinitionItem.initialize()) {
			logger.error(String.format("Failed to load file : \"%s\"", "TypeDefinition"));
			return false;
		}

		// appvariables: loaded by the first app that converts
		appVarsItem = new ConversionAppVars(this);
		String appVarsPath = projectItem.getGlobalFilePath(Common.GLOBAL_FILE_TYPE.file_appvars);
		appVarsItem.setPath(appVarsPath != null ? appVarsPath : "");

		// environment: loaded in startGenerate, where it loads the apps too
		environmentItem = new ConversionEnvironment(this);
		environmentItem.initialize();
		String envPath = projectItem.getGlobalFilePath(Common.GLOBAL_FILE_TYPE.file_environment);
		environmentPath = envPath != null ? envPath : "";

		stringResource = new ConversionStringResource(this);
		stringResource.setPath(getStringResourcePath());

		if (!createCSSManager()) {
			return false;
		}

		loadGenerateInfo();

		// A changed typedefinition, environment or appvariables changes every app's output.
		bNeedGenerateAdl = parseCmd.isReGenerate()
				|| !typedefinitionItem.checkLastGenerated()
				|| (envPath != null && checkLastGenerated(envPath, false, null) != GeneratedInfo.TYPE.skip)
				|| (appVarsPath != null && checkLastGenerated(appVarsPath, false, null) != GeneratedInfo.TYPE.skip);

		return true;
	}

	void clear() {
		conversionAdlList.clear();
		generatedChecksumList.clear();
		imageCacheArray.clear();
		arrGeneratedFile.clear();
		arrGeneratedOutput.clear();
		arrGeneratedResource.clear();
		arrGenerateToolFile.clear();
		arrGenerateStartJSON.clear();
		arrNotFoundUrl.clear();
		userFontStyle = "";
		userFontJson = "";
		userFontInfo = "";
		bFullGenerate = false;
		bNeedGenerateAdl = false;
		bNeedMakeStartInfo = false;
		bDeployMerge = false;
		environmentLoad = null;
		bHistoryLoaded = false;
	}

	String getStringResourcePath() {
		String pathStr = getAbsolutePath(Common.PREFIX_STRINGRC + Common.DEFAULT_STRINGRESOURCE_FILE, "");
		if (pathStr.isEmpty()) {
			pathStr = Common.getPathEndSlash(parseCmd.getRootPath()) + Common.RESOURCE_ROOT_DIR + Defines.CY_PATH_DIVIDOR_C
					+ Common.RESOURCE_STRINGRC_DIR + Defines.CY_PATH_DIVIDOR_C + Common.DEFAULT_STRINGRESOURCE_FILE;
		}
		return pathStr;
	}

	boolean createCSSManager() throws IOException, ParserConfigurationException {
		GenerateConfig config = new GenerateConfig();
		generateConfig = config;
		config.setSourcePath(Common.removePathEndSlash(parseCmd.getRootPath()));
		config.setTargetPath(Common.removePathEndSlash(parseCmd.getOutputPath()));
		config.setBrowserList(new ArrayList<String>(parseCmd.getBrowserList()));
		config.setRtl(parseCmd.isRTL());
		config.setModuleDeveloper(bModuleDeveloper);
		config.setExceedTalrifenV21(bExceedTalrifenV21);
		config.setExceedTalrifenV24(bExceedTalrifenV24);

		String cssRulePath = parseCmd.getCssRulePath();
		if (cssRulePath.isEmpty() && metaInfoManager.getTalrifenLibMajor() > 21) {
			cssRulePath = parseCmd.getGenerateRulePath();
		}
		config.setCssRulePath(cssRulePath);

		try {
			cssManager = new CSSManager(config, metaInfoManager, generateResult);
		} catch (IOException e) {
			logger.error(String.format("Failed to initialize : \"%s\"", "CSSManager"));
			logger.error(e.getMessage());
			return false;
		}
		return true;
	}

	// ----------------------------------------------------------------------------------------
	// generate
	// ----------------------------------------------------------------------------------------

	/**
	 * -MODULE and -BOOTSTRAP do only their own job; a module project, -FILE and -SERVICE only
	 * their files; otherwise the whole project is generated.
	 */
	public void startGenerate() throws IOException, BuildException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException {
		if (parseCmd.isModules()) {
			generateModules();
			return;
		}

		if (parseCmd.isBootStrap()) {
			loadEnvironment();
			generateBootstrap();
			return;
		}

		if (bModuleDeveloper) {
			generateModuleProject();
			return;
		}

		if (!parseCmd.getFileList().isEmpty()) {
			for (String file : parseCmd.getFileList()) {
				String pathStr = getAbsolutePath(file, "");
				if (pathStr.isEmpty() || !Common.isExistPath(pathStr)) {
					logger.error(String.format("Cannot find the %s : \"%s\"", "file", file));
					generateFail(pathStr.isEmpty() ? file : pathStr, "Cannot find the file.");
					continue;
				}
				generateFileList(List.of(pathStr));
			}
			generateBootstrapIfNeeded();
			return;
		}

		if (!parseCmd.getServiceList().isEmpty()) {
			List<String> arrFiles = new ArrayList<String>();
			for (String service : parseCmd.getServiceList()) {
				if (typedefinitionItem.getServiceListPath(service, arrFiles) < 0) {
					logger.error(String.format("Cannot find the %s : \"%s\"", "service", service));
				}
			}
			generateFileList(arrFiles);
			generateBootstrapIfNeeded();
			return;
		}

		bFullGenerate = true;

		generateModules();

		// the environment lists the string resource's languages
		generateStringResource();

		generateEnvironment();

		generateCordovaPlugin();

		List<String> arrFiles = new ArrayList<String>();
		typedefinitionItem.getServiceListPath("", arrFiles);
		generateFileList(arrFiles);

		generateBootstrapIfNeeded();
	}

	/**
	 * Loads the environment and through it the apps, once a run, so a partial generate can fill
	 * the screen and app information of what it makes.
	 */
	Defines.GENERATE_LOAD_TYPE loadEnvironment() throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		if (environmentLoad == null && !environmentPath.isEmpty()) {
			environmentLoad = environmentItem.load(environmentPath);
			setEnvironmentKeys();
		}
		return environmentLoad;
	}

	/**
	 * environment.xml.js, then each app (.xadl.js and .xadl.quickview.js); writing them schedules
	 * the themes, init values, forms, scripts and styles they use.
	 */
	boolean generateEnvironment() throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		String envPath = environmentPath;
		if (envPath.isEmpty()) {
			logger.error(String.format("Cannot find the %s : \"%s\"", "file", "EnvironmentDefinition"));
			return false;
		}
		if (isGeneratedFile(envPath)) {
			return true;
		}

		boolean bRet = true;
		Defines.GENERATE_LOAD_TYPE enLoad = loadEnvironment();
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_FAIL) {
			generatedFile(envPath);
			setLastGeneratedError(envPath, environmentItem.getLastErrorMessage().isEmpty() ? "Failed to load file." : environmentItem.getLastErrorMessage());
			generateFail(envPath, environmentItem.getLastErrorMessage().isEmpty() ? "Failed to load file." : environmentItem.getLastErrorMessage());
			bRet = false;
		} else if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_SKIP) {
			generatedFile(envPath);
			bRet = environmentItem.generateSkip();
		} else {
			generatedFile(envPath);
			if (environmentItem.conversion() && environmentItem.save()) {
				bRet = environmentItem.writeFile(environmentItem.getOutputPath(environmentItem.OUTPUT_OPTION_ADD_JS));
				if (bRet) {
					updateLastGenerated(envPath, true);
				}
			} else {
				environmentItem.checkHasError();
				generateFail(envPath, environmentItem.getLastErrorMessage());
				bRet = false;
			}
		}

		for (int i = 0; i < conversionAdlList.size(); i++) {
			generateAdl(conversionAdlList.get(i));
		}

		// the apps were made against these
		updateLastGenerated(typedefinitionItem.getOriginalPath(), true);
		if (!appVarsItem.getOriginalPath().isEmpty()) {
			updateLastGenerated(appVarsItem.getOriginalPath(), true);
		}

		return bRet;
	}

	/**
	 * The environment's app key, which the style sheets also use against name collisions.
	 */
	void setEnvironmentKeys() {
		generateConfig.setAppKey(environmentItem.getAppKey());
		generateConfig.setCollisionPreventKey(environmentItem.getAppKey());
		// CSSManager appends these to theme:// and imagerc:: urls: a url parameter, as the font service's
		generateConfig.setThemeVersion(getServiceVersionParam(Common.UX_THEME_SERVICEID));
		generateConfig.setImagercVersion(getServiceVersionParam(Common.UX_IMAGERC_SERVICEID));
	}

	String getServiceVersionParam(String serviceId) {
		String version = typedefinitionItem.getServiceAttrValue(serviceId, "version");
		return environmentItem.isNeedCheckVersion() && !version.isEmpty() ? Common.TALRIFEN_NEXAVERSION + version : "";
	}

	boolean generateAdl(ConversionAdl adl) throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		if (adl == null) {
			return false;
		}
		String adlPath = adl.getOriginalPath();
		String outputPath = adl.getOutputPath(Defines.GENERATE_OUTPUT_TYPE.OUTPUT_NORMAL.getValue());
		String quickviewPath = adl.getOutputPath(Defines.GENERATE_OUTPUT_TYPE.OUTPUT_QUICKVIEW.getValue());

		// skipped or failed when the environment loaded it
		if (generateResult.getSkipList().contains(outputPath) || isFailed(adlPath) || isGeneratedFile(outputPath)) {
			generatedFile(adlPath);
			return true;
		}
		generatedFile(adlPath);

		// failed to load or convert when the environment loaded it
		if (!adl.getLastErrorMessage().isEmpty()) {
			logger.error(String.format("Failed to generate %s : \"%s\"", "file", adlPath));
			setLastGeneratedError(adlPath, adl.getLastErrorMessage());
			generateFail(adlPath, adl.getLastErrorMessage());
			return false;
		}

		if (!adl.conversion()) {
			adl.checkHasError();
			generateFail(adlPath, adl.getLastErrorMessage());
			return false;
		}

		if (!adl.save() || !adl.writeFile(outputPath)) {
			return false;
		}
		if (!adl.saveQuickView()) {
			return false;
		}
		boolean bRet = adl.writeFile(quickviewPath);
		if (bRet) {
			arrGeneratedOutput.remove(quickviewPath);
			addToGenerateToolFileList(quickviewPath);
		}
		return bRet;
	}

	boolean isFailed(String pathStr) {
		for (int i = 0; i < generateResult.getFailList().size(); i++) {
			if (generateResult.getFailList().get(i).getFilePath().equals(pathStr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Converted on every run, as the environment lists its languages; its files (one per
	 * language) are written again only when it changed or one is missing.
	 */
	boolean generateStringResource() throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		if (!bExceedTalrifenV21 || !Common.isExistPath(stringResource.getOriginalPath())) {
			return true;
		}
		String pathStr = stringResource.getOriginalPath();
		boolean bUnchanged = checkLastGenerated(pathStr, false, null) == GeneratedInfo.TYPE.skip;
		Defines.GENERATE_LOAD_TYPE enLoad = stringResource.load(pathStr);
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_SKIP) {
			return true;
		}
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_FAIL || !stringResource.conversion() || !stringResource.save()) {
			generatedFile(pathStr);
			setLastGeneratedError(pathStr, "Failed to generate string resource.");
			generateFail(pathStr, "Failed to generate string resource.");
			return false;
		}

		// the converter's own output naming: <code>/<name>.json from major 24.0.0.200, else .js
		boolean bJson = metaInfoManager.compareLibVersion(24, 0, 0, 200) >= 0;
		PathUtil cPath = new PathUtil(stringResource.getOutputPath(bJson ? stringResource.OUTPUT_OPTION_ADD_JSON : stringResource.OUTPUT_OPTION_ADD_JS));
		List<String> arrOutput = new ArrayList<String>();
		for (String code : stringResource.getStringResourceMap().keySet()) {
			arrOutput.add(Common.getPathEndSlash(cPath.getPurePath()) + code + Defines.CY_PATH_DIVIDOR_C + cPath.getFileName() + "." + cPath.getFileExt());
		}
		if (bUnchanged && arrOutput.stream().allMatch(Common::isExistPath)) {
			generatedFile(pathStr);
			for (String output : arrOutput) {
				generateSkip(output);
			}
			return true;
		}
		return stringResource.writeFile();
	}

	boolean generateCordovaPlugin() throws IOException {
		List<String> jsonList = typedefinitionItem.getPluginJsonList();
		if (jsonList == null || jsonList.isEmpty()) {
			return true;
		}
		String outputPath = getOutputDirPath("") + Common.TALRIFEN_CORDOVA_PLUGIN_JS;
		ConversionCordovaPlugin conv = new ConversionCordovaPlugin(this);
		if (!conv.conversion(jsonList) || !conv.save()) {
			generateFail(outputPath, conv.getLastErrorMessage());
			return false;
		}
		if (!conv.writeFile(outputPath)) {
			return false;
		}
		generateSuccess(outputPath);
		return true;
	}

	/**
	 * Each file is generated by its type; the files of no type are copied.
	 */
	void generateFileList(List<String> arrFiles) throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		for (String file : arrFiles) {
			if (isGeneratedFile(file)) {
				continue;
			}
			// the environment is known by its path until it is loaded
			Common.GENERATE_FILE_TYPE enType = Common.getFileType(this, file);
			if (enType == Common.GENERATE_FILE_TYPE.generate_none && !file.equals(environmentPath)) {
				copyFile(file);
			} else {
				generateFile(file);
			}
		}
	}

	/**
	 * Copies a project file of no generate type to its place under the output folder.
	 */
	boolean copyFile(String pathStr) throws IOException {
		String destPath = getOutputDirPath(pathStr);
		generatedFile(pathStr);
		if (Common.isExistPath(destPath) && checkLastGenerated(pathStr, false, null) == GeneratedInfo.TYPE.skip) {
			generateSkip(destPath);
			return true;
		}
		if (!Common.copyFileEx(pathStr, destPath, true, true, true)) {
			logger.error(String.format("Failed to copy file : \"%s\"", pathStr));
			generateFail(pathStr, "Failed to copy file.");
			return false;
		}
		updateLastGenerated(pathStr, true);
		generateCopy(destPath);
		return true;
	}

	/**
	 * Generates one file by its type: app, form, script, composite component, style, theme, init
	 * value, environment, user font or string resource.
	 */
	public boolean generateFile(String pathStr) throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		if (pathStr.equals(environmentPath)) {
			return generateEnvironment();
		}
		Common.GENERATE_FILE_TYPE enType = Common.getFileType(this, pathStr);

		switch (enType) {
		case generate_adl:
			return generateAdlFile(pathStr);
		case generate_fdl:
			return generateFdl(pathStr);
		case generate_cdl:
			return generateCdl(pathStr);
		case generate_xjs:
			return generateXjs(pathStr);
		case generate_xcss:
			// a theme's style sheet makes its theme
			if (new File(pathStr).getName().equalsIgnoreCase(Common.DEFAULT_THEME_XCSS_FILE)) {
				return generateTheme(new File(pathStr).getParent());
			}
			return generateXcss(new XCSSItem(pathStr, "", ".", false, false, true));
		case generate_theme:
			return generateTheme(pathStr);
		case generate_initvaluedef:
			return generateInitvalueDef(pathStr);
		case generate_env:
			return generateEnvironment();
		case generate_xfont:
			return generateUserFont(pathStr);
		case generate_xstring:
			stringResource.setPath(pathStr);
			return generateStringResource();
		default:
			break;
		}

		logger.error(String.format("Failed to generate %s : \"%s\"", "file", pathStr));
		generateFail(pathStr, "This file type cannot be generated.");
		return false;
	}

	boolean generateAdlFile(String pathStr) throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		// an app needs the environment and the other apps of the project
		loadEnvironment();
		ConversionAdl adl = conversionAdlList.findAdl(pathStr);
		if (adl == null) {
			adl = new ConversionAdl(this);
			conversionAdlList.add(adl);
			Defines.GENERATE_LOAD_TYPE enLoad = adl.load(pathStr);
			if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_FAIL) {
				generatedFile(pathStr);
				generateFail(pathStr, adl.getLastErrorMessage());
				return false;
			}
			if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_SKIP) {
				generatedFile(pathStr);
				return true;
			}
		}
		return generateAdl(adl);
	}

	boolean generateFdl(String pathStr) throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		ConversionFdl conv = new ConversionFdl(this);
		return generateForm(conv, pathStr);
	}

	boolean generateCdl(String pathStr) throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		ConversionCdl conv = new ConversionCdl(this);
		return generateForm(conv, pathStr);
	}

	boolean generateForm(ConversionFdl conv, String pathStr) throws IOException, IllegalArgumentException,
			IllegalAccessException, ParserConfigurationException, SAXException, ImageReadException, CSSException {
		Defines.GENERATE_LOAD_TYPE enLoad = conv.load(pathStr);
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_SKIP) {
			generatedFile(pathStr);
			return true;
		}
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_FAIL) {
			generatedFile(pathStr);
			setLastGeneratedError(pathStr, conv.getLastErrorMessage());
			generateFail(pathStr, conv.getLastErrorMessage());
			return false;
		}
		if (!conv.conversion() || !conv.save()) {
			generatedFile(pathStr);
			conv.checkHasError();
			generateFail(pathStr, conv.getLastErrorMessage());
			return false;
		}
		return conv.writeFile(conv.getOutputPath(conv.OUTPUT_OPTION_ADD_JS));
	}

	/**
	 * A script file: its text goes through the script conversion into the xjs template.
	 */
	boolean generateXjs(String pathStr) throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		ConversionXjs conv = new ConversionXjs(this, pathStr);
		if (!conv.checkFile()) {
			generatedFile(pathStr);
			return true;
		}
		generatedFile(pathStr);
		String scriptText = Common.removeUTF8BOM(new String(Files.readAllBytes(Paths.get(pathStr)), StandardCharsets.UTF_8));
		if (!conv.conversionScript(scriptText, false)) {
			conv.checkHasError();
			generateFail(pathStr, conv.getLastErrorMessage());
			return false;
		}
		conv.fillTemplate(getTemplateText(Defines.TALRIFEN_TEMPATLE_XJS, Defines.TEMPLATEXJS));
		if (conv.checkHasError()) {
			generateFail(pathStr, conv.getLastErrorMessage());
			return false;
		}
		boolean bRet = conv.writeFile(conv.getOutputPath(conv.OUTPUT_OPTION_ADD_JS));
		// scripts it includes
		for (String include : conv.getGenerateXjsList()) {
			String[] strArray = new String[] { include };
			GenerateHelper.checkUrl(this, strArray, true, true, "");
		}
		return bRet;
	}

	/**
	 * The script converter of ConversionBase used for a bare script file.
	 */
	static class ConversionXjs extends ConversionBase {
		static final String KEYWORD_SCRIPT = "#{XJS_COMPILED_SCRIPT}";

		ConversionXjs(Generator generator, String pathStr) {
			this.generator = generator;
			this.path = pathStr;
		}

		/**
		 * Puts the converted script in the template. As makeSource does for the other files, the
		 * source map moves down to the line the script body starts on: the template lines above
		 * the key, the include lines and the registerScript line.
		 */
		void fillTemplate(String frame) {
			frame = frame.replace("\r\n", "\n");
			int pos = frame.indexOf(KEYWORD_SCRIPT);
			if (pos >= 0 && generator.isExceedTalrifenV24() && sourceMap != null) {
				int line = 0;
				for (int i = 0; i < pos; i++) {
					if (frame.charAt(i) == '\n') {
						line++;
					}
				}
				sourceMap = sourceMap.withOffset(line + getGenerateXjsList().size() + 1, 0);
			}
			setFileSource(frame.replace(KEYWORD_SCRIPT, getScript().trim()).replace("\r\n", "\n").replace("\n", "\r\n"));
		}
	}

	/**
	 * The rule folder's template when the library is above 21 and it has one, else the bundled
	 * one.
	 */
	String getTemplateText(String ruleName, String bundledName) throws IOException {
		InputStream inputStream = null;
		if (metaInfoManager.getTalrifenLibMajor() > 21) {
			File file = new File(parseCmd.getGenerateRulePath() + ruleName);
			if (file.exists()) {
				return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			}
		}
		ClassLoader classloader = Thread.currentThread().getContextClassLoader();
		inputStream = classloader.getResourceAsStream("template/" + bundledName);
		if (inputStream == null) {
			return "";
		}
		try {
			return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Deploy's XCSSMerger merges the styles of an app that has two or more; the style of an app
	 * with one is deployed as it is, so CSSManager must not leave it out of the deploy.
	 */
	boolean isMergedXcss(String pathStr) {
		boolean bMerged = false;
		for (ConversionAdl adl : conversionAdlList) {
			for (XCSSItem css : adl.getGenerateCssList()) {
				if (css.getXcssPath().equals(pathStr)) {
					if (adl.getGenerateCssList().size() < 2) {
						return false;
					}
					bMerged = true;
				}
			}
		}
		return bMerged;
	}

	/**
	 * A style sheet: through CSSManager, as a resource style (prefix::file.xcss) or as a service
	 * style under the output folder.
	 */
	public boolean generateXcss(XCSSItem item) throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		String pathStr = item.getXcssPath();
		xcssItem = item;
		ConversionXcss conv = new ConversionXcss(this);
		Defines.GENERATE_LOAD_TYPE enLoad;
		String errorMessage = "Failed to load file.";
		try {
			enLoad = conv.load(pathStr, Defines.GENERATE_OUTPUT_TYPE.OUTPUT_NORMAL.getValue());
		} catch (SAXException e) {
			// a style that is no XML fails alone
			errorMessage = e.getMessage();
			enLoad = Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
		}
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_SKIP) {
			return true;
		}
		generatedFile(pathStr);
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_FAIL || !conv.conversion()) {
			logger.error(String.format("Failed to load file : \"%s\"", pathStr));
			setLastGeneratedError(pathStr, errorMessage);
			generateFail(pathStr, errorMessage);
			return false;
		}

		boolean bRet;
		try {
			// a module project's style goes to its default theme as a resource style
			if (bModuleDeveloper || !item.getServiceId().isEmpty()) {
				bRet = cssManager.makeResourceCSS(pathStr, item.getServiceId(), "", parseCmd.isXcssMerge() && isMergedXcss(pathStr));
			} else {
				bRet = cssManager.makeServiceCSS(pathStr);
			}
		} catch (IOException | CSSException e) {
			logger.error(e.getMessage());
			bRet = false;
		}
		if (!bRet) {
			setLastGeneratedError(pathStr, "Failed to generate xcss.");
			generateFail(pathStr, "Failed to generate xcss.");
			return false;
		}
		conv.save();
		setLastGeneratedError(pathStr, "");
		updateLastGenerated(pathStr, true);

		List<String> arrOutputRoot = new ArrayList<String>();
		if (!getXcssOutputPathList(pathStr, arrOutputRoot)) {
			arrOutputRoot.add(Common.getPathEndSlash(new PathUtil(getOutputDirPath(pathStr)).getPurePath()) + new PathUtil(pathStr).getFileName());
		}
		for (String root : arrOutputRoot) {
			String[] outputs = { root + "." + Common.UX_FILE_EXT_CSS, ConversionXcss.getOutputMapJSPath(root) };
			for (String output : outputs) {
				if (Common.isExistPath(output)) {
					addToGeneratedResourceList(output);
					generateSuccess(output);
				}
			}
		}
		return true;
	}

	/**
	 * A theme folder: its images are copied and its theme.xcss made into css and map.js.
	 */
	public boolean generateTheme(String pathStr) throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		pathStr = Common.removePathEndSlash(pathStr);
		ConversionTheme conv = new ConversionTheme(this);
		String themeName = new PathUtil(pathStr).getFileName();
		Defines.GENERATE_LOAD_TYPE enLoad = conv.load(pathStr);
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_SKIP) {
			// the styles are still made for it
			cssManager.addTheme(themeName);
			return true;
		}
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_FAIL) {
			generatedFile(pathStr);
			generateFail(pathStr, conv.getLastErrorMessage());
			return false;
		}

		if (!conv.conversion()) {
			generatedFile(pathStr);
			setLastGeneratedError(pathStr, "Failed to copy theme images.");
			generateFail(pathStr, "Failed to copy theme images.");
			return false;
		}

		if (conv.isNeedGenerateXcss()) {
			boolean bRet;
			try {
				bRet = cssManager.makeThemeCSS(conv.getXcssPath(), themeName);
			} catch (IOException | CSSException e) {
				logger.error(e.getMessage());
				bRet = false;
			}
			if (!bRet) {
				generatedFile(pathStr);
				setLastGeneratedError(pathStr, "Failed to generate theme.");
				generateFail(pathStr, "Failed to generate theme.");
				return false;
			}
			String themeOutput = getThemeOutputRoot() + themeName + Defines.CY_PATH_DIVIDOR_C;
			String[] outputs = { themeOutput + "theme.css", ConversionXcss.getOutputMapJSPath(themeOutput + "theme") };
			for (String output : outputs) {
				if (Common.isExistPath(output)) {
					addToGeneratedResourceList(output);
					generateSuccess(output);
				}
			}
		} else {
			cssManager.addTheme(themeName);
		}

		conv.generateSuccess(true);
		setLastGeneratedError(pathStr, "");
		updateLastGenerated(pathStr, true);
		return true;
	}

	String getThemeOutputRoot() {
		String root;
		if (bModuleDeveloper) {
			root = new PathUtil(parseCmd.getProjectPath()).getPurePath();
			root = Common.getPathEndSlash(root) + Defines.STR_MODULE_APP_ROOT;
		} else {
			root = parseCmd.getOutputPath();
		}
		return Common.getPathEndSlash(root) + Defines.STR_THEME_ROOT + Defines.CY_PATH_DIVIDOR_C;
	}

	public boolean generateInitvalueDef(String pathStr) throws IOException, IllegalArgumentException,
			IllegalAccessException, ParserConfigurationException, SAXException, ImageReadException, CSSException {
		ConversionInitvalueDef conv = new ConversionInitvalueDef(this);
		Defines.GENERATE_LOAD_TYPE enLoad = conv.load(pathStr);
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_SKIP) {
			generatedFile(pathStr);
			return true;
		}
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_FAIL || !conv.conversion() || !conv.save()) {
			generatedFile(pathStr);
			conv.checkHasError();
			generateFail(pathStr, conv.getLastErrorMessage());
			return false;
		}
		return conv.writeFile(conv.getOutputPath(conv.OUTPUT_OPTION_ADD_JS));
	}

	boolean generateUserFont(String pathStr) throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		ConversionUserFont conv = new ConversionUserFont(this, false);
		Defines.GENERATE_LOAD_TYPE enLoad = conv.load(pathStr);
		generatedFile(pathStr);
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_SKIP) {
			return true;
		}
		if (enLoad == Defines.GENERATE_LOAD_TYPE.LOAD_FAIL || !conv.conversion()) {
			generateFail(pathStr, "Failed to generate userfont.");
			return false;
		}
		conv.save();
		updateLastGenerated(pathStr, true);
		// the fonts are listed in the bootstrap files
		makeStartInfo();
		return true;
	}

	// ----------------------------------------------------------------------------------------
	// library modules
	// ----------------------------------------------------------------------------------------

	/**
	 * Copies the framework, the typedefinition's component modules (extlib::, plugin:: included)
	 * and the library's resources into the output's library folder.
	 */
	boolean generateModules() throws IOException {
		List<String> arrJson = new ArrayList<String>();
		if (!typedefinitionItem.getModuleJSONList(arrJson, true, false, false)) {
			logger.error("No module is registered in TypeDefinition.");
			return false;
		}

		String libPath = Common.getPathEndSlash(parseCmd.getBaseLibPath());
		String rootPath = Common.getPathEndSlash(parseCmd.getRootPath());
		String outputLib = getOutputDirPath("") + Common.TALRIFEN_BASELIB + Defines.CY_PATH_DIVIDOR_C;

		boolean bRet = true;
		for (String jsonPath : arrJson) {
			PathUtil cPath = new PathUtil(jsonPath);
			String jsonDir = Common.getPathEndSlash(cPath.getPurePath());
			// A module's files are in the folder named after its json, else beside it
			String srcDir = jsonDir + cPath.getFileName() + Defines.CY_PATH_DIVIDOR_C;
			if (!new File(srcDir).isDirectory()) {
				srcDir = jsonDir;
			}
			bRet &= copyModule(jsonPath, srcDir, libPath, rootPath, outputLib);
		}
		return bRet;
	}

	/**
	 * The library's files keep their place under the output's library folder; the project's
	 * extlib:: and plugin:: modules go to its component folder, where the bootstrap files list
	 * their scripts.
	 */
	String getModuleOutputPath(String srcPath, String libPath, String rootPath, String outputLib) {
		String extlibPath = rootPath + Common.TALRIFEN_USERLIB_PREFIX_PATH + Defines.CY_PATH_DIVIDOR_C;
		String pluginPath = rootPath + Common.TALRIFEN_PLUGIN_PREFIX_PATH + Defines.CY_PATH_DIVIDOR_C;
		String componentPath = outputLib + Common.TALRIFEN_BASELIB_COMPONENT + Defines.CY_PATH_DIVIDOR_C;
		if (srcPath.startsWith(libPath)) {
			return outputLib + srcPath.substring(libPath.length());
		} else if (srcPath.startsWith(extlibPath)) {
			return componentPath + srcPath.substring(extlibPath.length());
		} else if (srcPath.startsWith(pluginPath)) {
			return componentPath + srcPath.substring(pluginPath.length());
		} else if (srcPath.startsWith(rootPath)) {
			return getOutputDirPath(srcPath);
		}
		return outputLib + new File(srcPath).getName();
	}

	/**
	 * A module whose json and folder are unchanged since the last run and whose copy is in place
	 * is counted as skipped.
	 */
	boolean copyModule(String jsonPath, String srcDir, String libPath, String rootPath, String outputLib) throws IOException {
		List<String> arrSrc = new ArrayList<String>();
		Common.getFileList(arrSrc, srcDir, "", true, false, true);
		if (Common.findString(arrSrc, jsonPath, false) < 0) {
			arrSrc.add(0, jsonPath);
		}

		boolean bUnchanged = checkLastGenerated(srcDir, false, null) == GeneratedInfo.TYPE.skip
				&& checkLastGenerated(jsonPath, false, null) == GeneratedInfo.TYPE.skip;
		for (String src : arrSrc) {
			String dest = getModuleOutputPath(src, libPath, rootPath, outputLib);
			if (bUnchanged && Common.isExistPath(dest)) {
				generateResult.generateModuleCopy(dest);
				continue;
			}
			if (!Common.copyFileEx(src, dest, true, true, true)) {
				logger.error(String.format("Failed to copy file : \"%s\"", src));
				generateFail(src, "Failed to copy file.");
				return false;
			}
			generateResult.generateModuleCopy(dest);
		}
		updateLastGenerated(srcDir, true);
		updateLastGenerated(jsonPath, true);
		if (!parseCmd.isDeploying()) {
			logger.info(String.format("Successfully copied module : \"%s\"", jsonPath));
		}
		return true;
	}

	// ----------------------------------------------------------------------------------------
	// module project (.xmprj)
	// ----------------------------------------------------------------------------------------

	boolean generateModuleProject() throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		List<String> arrFiles = new ArrayList<String>();
		if (projectItem.getModuleProjectFileList(arrFiles) < 0) {
			logger.error("Failed to load project file.");
			return false;
		}
		boolean bRet = true;
		for (String file : arrFiles) {
			if (isGeneratedFile(file)) {
				continue;
			}
			Common.GENERATE_FILE_TYPE enType = Common.getFileType(this, file);
			if (enType == Common.GENERATE_FILE_TYPE.generate_none) {
				continue;
			}
			bRet &= generateFile(file);
		}
		return bRet;
	}

	// ----------------------------------------------------------------------------------------
	// bootstrap
	// ----------------------------------------------------------------------------------------

	/**
	 * Called when an app or the environment was made: the start information in the bootstrap
	 * files must be made again.
	 */
	public void makeStartInfo() {
		bNeedMakeStartInfo = true;
	}

	/**
	 * True when the bootstrap file of this bit (Defines.CHECK_*) is to be made: the start
	 * information changed, a bootstrap run or regenerate asks for it, or it is missing.
	 */
	public boolean checkMakeBootstrapFile(long target) {
		if (bNeedMakeStartInfo || parseCmd.isBootStrap() || parseCmd.isRegenerateBootStrap() || parseCmd.isReGenerate()) {
			return true;
		}
		String fileName = getBootstrapFileName(target);
		if (fileName.isEmpty()) {
			return false;
		}
		return !Common.isExistPath(getOutputDirPath("") + fileName);
	}

	static String getBootstrapFileName(long target) {
		if (target == Defines.CHECK_JSON_WINDOWS) {
			return Defines.UX_LAUNCH_WINDOWS;
		} else if (target == Defines.CHECK_JSON_ANDROID) {
			return Defines.UX_LAUNCH_ANDROID;
		} else if (target == Defines.CHECK_JSON_IOS) {
			return Defines.UX_LAUNCH_IOS;
		} else if (target == Defines.CHECK_JSON_MACOS) {
			return Defines.UX_LAUNCH_MACOS;
		} else if (target == Defines.CHECK_HTML5) {
			return Defines.UX_LAUNCH_HTML5_PROJECT;
		} else if (target == Defines.CHECK_HTML5_LAUNCH) {
			return Defines.UX_LAUNCH_HTML5_LAUNCH;
		} else if (target == Defines.CHECK_HTML5_QUICKVIEW) {
			return Defines.UX_LAUNCH_HTML5_QUICKVIEW;
		} else if (target == Defines.CHECK_HTML5_POPUP) {
			return Defines.UX_LAUNCH_HTML5_POPUP;
		}
		return "";
	}

	void generateBootstrapIfNeeded() throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		if (!bFullGenerate) {
			if (bNeedMakeStartInfo) {
				loadEnvironment();
				generateBootstrap();
			}
			return;
		}
		if (bNeedMakeStartInfo || checkMakeBootstrapFile(Defines.CHECK_HTML5) || checkMakeBootstrapFile(Defines.CHECK_JSON_WINDOWS)) {
			generateBootstrap();
		}
	}

	/**
	 * Writes the bootstrap files of the targets ParseCmd selects: the html entry files for html5,
	 * start.json for windows, start_android/_ios/_macos.json for the others.
	 */
	public boolean generateBootstrap() throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		boolean bRet = true;
		String outputRoot = getOutputDirPath("");

		if (parseCmd.isMakeBootstrap(Defines.BOOTSTRAP_HTML5)) {
			bRet &= writeBootstrapHtml(outputRoot + Defines.UX_LAUNCH_HTML5_PROJECT, Defines.BOOTSTRAP_FILE_TYPE.use_html, "index");
			bRet &= writeBootstrapHtml(outputRoot + Defines.UX_LAUNCH_HTML5_LAUNCH, Defines.BOOTSTRAP_FILE_TYPE.use_html, "launch");
			bRet &= writeBootstrapHtml(outputRoot + Defines.UX_LAUNCH_HTML5_QUICKVIEW, Defines.BOOTSTRAP_FILE_TYPE.use_html_quick, "quickview");
			bRet &= writeBootstrapHtml(outputRoot + Defines.UX_LAUNCH_HTML5_POPUP, Defines.BOOTSTRAP_FILE_TYPE.use_html_popup, "popup");
			if (bExceedTalrifenV24) {
				// the module entries of an ES module library: index.mjs, and talrifen.js and app.js
				// that the mfe page loads
				String routePath = parseCmd.getRoutePath();
				bModuleEntries = false;
				String talrifenJs = Common.makeMjsScriptString(typedefinitionItem, routePath, Common.MJS_TYPE.js_talrifen).toString();
				if (!talrifenJs.isEmpty()) {
					bModuleEntries = true;
					bRet &= writeBootstrapFile(outputRoot + Defines.UX_LAUNCH_HTML5_MJS,
							Common.makeMjsScriptString(typedefinitionItem, routePath, Common.MJS_TYPE.mjs_index).toString());
					bRet &= writeBootstrapFile(outputRoot + Defines.UX_LAUNCH_HTML5_TALRIFEN, talrifenJs);
					bRet &= writeBootstrapFile(outputRoot + Defines.UX_LAUNCH_HTML5_APP,
							Common.makeMjsScriptString(typedefinitionItem, routePath, Common.MJS_TYPE.js_app).toString());
				}
				bRet &= writeBootstrapHtml(outputRoot + Defines.UX_LAUNCH_HTML5_MFE, Defines.BOOTSTRAP_FILE_TYPE.use_html_mfe, "mfe");
			}
		}
		if (parseCmd.isMakeBootstrap(Defines.BOOTSTRAP_WINDOWS)) {
			bRet &= writeBootstrapJson(outputRoot + Defines.UX_LAUNCH_WINDOWS, ConversionTypedef.CONVERSION_TYPE.CONV_RUNTIME,
					Defines.TALRIFEN_TEMPATLE_BOOTSTRAP_WIN, Defines.TEMPLATEBOOTSTRAP_WIN, OSType.Windows);
		}
		if (parseCmd.isMakeBootstrap(Defines.BOOTSTRAP_ANDROID)) {
			bRet &= writeBootstrapJson(outputRoot + Defines.UX_LAUNCH_ANDROID, ConversionTypedef.CONVERSION_TYPE.CONV_ANDROID,
					Defines.TALRIFEN_TEMPATLE_BOOTSTRAP_AND, Defines.TEMPLATEBOOTSTRAP_ANDROID, OSType.Android);
		}
		if (parseCmd.isMakeBootstrap(Defines.BOOTSTRAP_IOS)) {
			bRet &= writeBootstrapJson(outputRoot + Defines.UX_LAUNCH_IOS, ConversionTypedef.CONVERSION_TYPE.CONV_IOS,
					Defines.TALRIFEN_TEMPATLE_BOOTSTRAP_IOS, Defines.TEMPLATEBOOTSTRAP_IOS, OSType.iOS);
		}
		if (parseCmd.isMakeBootstrap(Defines.BOOTSTRAP_MACOS)) {
			bRet &= writeBootstrapJson(outputRoot + Defines.UX_LAUNCH_MACOS, ConversionTypedef.CONVERSION_TYPE.CONV_OSX,
					Defines.TALRIFEN_TEMPATLE_BOOTSTRAP_OSX, Defines.TEMPLATEBOOTSTRAP_OSX, OSType.macOS);
		}
		if (metaInfoManager.getTalrifenLibMajor() > 21) {
			bRet &= writeRunFiles(outputRoot);
		}

		bNeedMakeStartInfo = false;
		return bRet;
	}

	/**
	 * The native targets start from Run.html (and popup.html), loose when -UNARCHIVE names the
	 * target, else packed in Run.zip; deploy's packages take one or the other.
	 */
	boolean writeRunFiles(String outputRoot) throws IOException, IllegalArgumentException, IllegalAccessException,
			ParserConfigurationException, SAXException, ImageReadException, CSSException {
		long[] targets = { Defines.BOOTSTRAP_WINDOWS, Defines.BOOTSTRAP_ANDROID, Defines.BOOTSTRAP_IOS, Defines.BOOTSTRAP_MACOS };
		OSType[] osTypes = { OSType.Windows, OSType.Android, OSType.iOS, OSType.macOS };
		boolean bRunZip = false;
		boolean bRunHtml = false;
		for (int i = 0; i < targets.length; i++) {
			if (parseCmd.isMakeBootstrap(targets[i])) {
				if (parseCmd.isUnArchive(osTypes[i])) {
					bRunHtml = true;
				} else {
					bRunZip = true;
				}
			}
		}
		if (!bRunHtml && !bRunZip) {
			return true;
		}

		String runHtml = outputRoot + Defines.UX_LAUNCH_HTML5_RUN;
		if (!writeBootstrapHtml(runHtml, Defines.BOOTSTRAP_FILE_TYPE.use_html, "run")) {
			return false;
		}
		if (!bRunZip) {
			return true;
		}

		String runZip = outputRoot + Defines.UX_LAUNCH_HTML5_ACHIVE;
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(Paths.get(runZip)))) {
			for (String file : new String[] { runHtml, outputRoot + Defines.UX_LAUNCH_HTML5_POPUP }) {
				if (Common.isExistPath(file)) {
					zip.putNextEntry(new ZipEntry(new File(file).getName()));
					zip.write(Files.readAllBytes(Paths.get(file)));
					zip.closeEntry();
				}
			}
		} catch (IOException e) {
			logger.error(String.format("Failed to save file : \"%s\"", runZip));
			generateFail(runZip, "Failed to save file.");
			return false;
		}
		addToGenerateStartJSONList(runZip);
		generateSuccess(runZip);
		return true;
	}

	boolean writeBootstrapHtml(String outputPath, Defines.BOOTSTRAP_FILE_TYPE enType, String launchType)
			throws IOException, IllegalArgumentException, IllegalAccessException, ParserConfigurationException, SAXException,
			ImageReadException, CSSException {
		// the lists are built for this kind of file
		typedefinitionItem.resetModuleInfo();
		typedefinitionItem.getExternalList(); // reads the externals that getExternalListHtml lists
		String frame = getTemplateText(Defines.TALRIFEN_TEMPATLE_BOOTSTRAP, Defines.TEMPLATEBOOTSTRAP);
		Defines.BOOTSTRAP_FILE_TYPE screenType = enType == Defines.BOOTSTRAP_FILE_TYPE.use_html_quick
				? Defines.BOOTSTRAP_FILE_TYPE.use_html_quick : Defines.BOOTSTRAP_FILE_TYPE.use_html;

		String text = frame.replace("\r\n", "\n")
				.replace("#{BOOTSTRAP_LAUNCH_TYPE}", launchType)
				.replace("#{BOOTSTRAP_FRAMEWORK}", typedefinitionItem.getFrameworkListHtml(enType).trim())
				.replace("#{BOOTSTRAP_COMPONENT}", typedefinitionItem.getComponentListHtml(ConversionTypedef.CONVERSION_TYPE.CONV_HTML5, enType).trim())
				.replace("#{BOOTSTRAP_EXTERNAL}", typedefinitionItem.getExternalListHtml().trim())
				.replace("#{BOOTSTRAP_ENVIRONMENT}", projectItem.getEnvironmentFileHtml().trim())
				.replace("#{BOOTSTRAP_MODULE}", enType == Defines.BOOTSTRAP_FILE_TYPE.use_html_mfe && bModuleEntries
						? String.format("<script src=\"./%s\" type=\"module\"></script>\n<script src=\"./%s\" type=\"module\"></script>",
								Defines.UX_LAUNCH_HTML5_TALRIFEN, Defines.UX_LAUNCH_HTML5_APP) : "")
				.replace("#{BOOTSTRAP_SCREENINFO}", getScreenInfoText(screenType).trim())
				.replace("#{BOOTSTRAP_USERFONT}", getUserFontInfo(enType).trim())
				.replace("#{BOOTSTRAP_SPLASH}", parseCmd.isSplash() ? "true" : "false")
				.replace("#{BOOTSTRAP_DEFER}", parseCmd.isDefer() ? "true" : "false")
				.replace("#{BOOTSTRAP_ROUTEPATH}", parseCmd.getRoutePath())
				.replace("\r\n", "\n").replace("\n", "\r\n");
		return writeBootstrapFile(outputPath, text);
	}

	boolean writeBootstrapJson(String outputPath, ConversionTypedef.CONVERSION_TYPE enConv, String ruleName, String bundledName,
			OSType os) throws IOException, IllegalArgumentException, IllegalAccessException, ParserConfigurationException,
			SAXException, ImageReadException, CSSException {
		typedefinitionItem.resetModuleInfo();
		String frame = getTemplateText(ruleName, bundledName);
		if (frame.isEmpty()) {
			frame = getTemplateText(Defines.TALRIFEN_TEMPATLE_BOOTSTRAP_JSON, Defines.TALRIFEN_TEMPATLE_BOOTSTRAP_JSON);
		}
		// the update info: Android's and iOS's from the project's ArchiveInfo when it has them, else
		// the typedefinition's Update (read before getComponentListJson, which reads its update types)
		ConversionTypedef.GE_UPDATE_TYPE enUpdate = os == OSType.Android ? ConversionTypedef.GE_UPDATE_TYPE.update_android
				: os == OSType.iOS ? ConversionTypedef.GE_UPDATE_TYPE.update_ios
				: os == OSType.macOS ? ConversionTypedef.GE_UPDATE_TYPE.update_osx : ConversionTypedef.GE_UPDATE_TYPE.update_windows;
		String update = typedefinitionItem.getUpdateList(enUpdate);
		StringBuilder sbAndroid = new StringBuilder();
		StringBuilder sbiOS = new StringBuilder();
		GenerateHelper.conversionArchiveResource(this, sbAndroid, sbiOS);
		String archive = os == OSType.Android ? sbAndroid.toString() : os == OSType.iOS ? sbiOS.toString() : "";
		if (!archive.isEmpty()) {
			update = archive;
		}

		String text = frame.replace("\r\n", "\n")
				.replace("#{BOOTSTRAP_FRAMEWORK}", typedefinitionItem.getFrameworkListJson().trim())
				.replace("#{BOOTSTRAP_COMPONENT}", typedefinitionItem.getComponentListJson(enConv).trim())
				.replace("#{BOOTSTRAP_ENVIRONMENT}", projectItem.getEnvironmentFileJson(enConv).trim())
				.replace("#{BOOTSTRAP_SCREENINFO}", getScreenInfoText(Defines.BOOTSTRAP_FILE_TYPE.use_json).trim())
				.replace("#{BOOTSTRAP_APPLICATION}", getApplicationJson().trim())
				.replace("#{BOOTSTRAP_USERFONT}", getUserFontInfo(Defines.BOOTSTRAP_FILE_TYPE.use_json).trim())
				.replace("#{BOOTSTRAP_PROTOCOL}", typedefinitionItem.getProtocolList(enConv).trim())
				.replace("#{BOOTSTRAP_SPLASH}", parseCmd.isSplash() ? "true" : "false")
				// -PRJURL is for iOS (ParseCmd's value comes from getProjectURIOnlyIos)
				.replace("#{BOOTSTRAP_PROJECTURL}", parseCmd.getProjectUrl())
				.replace("#{BOOTSTRAP_UNARCHIVE}", parseCmd.isUnArchive(os) ? "true" : "false")
				.replace("#{BOOTSTRAP_UPDATE}", update.trim())
				.replace("#{BOOTSTRAP_DEPLOY}", typedefinitionItem.getDeployInfo(enUpdate).trim())
				.replace("\r\n", "\n").replace("\n", "\r\n");
		return writeBootstrapFile(outputPath, text);
	}

	/**
	 * The screen-to-app entries of every app, comma separated.
	 */
	String getApplicationJson() throws IllegalArgumentException, IllegalAccessException, IOException, SAXException,
			ParserConfigurationException, ImageReadException, CSSException {
		StringBuilder sb = new StringBuilder();
		for (ConversionAdl adl : conversionAdlList) {
			if (adl == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",\r\n");
			}
			sb.append(adl.getScreenToAdlJson());
		}
		return sb.toString();
	}

	boolean writeBootstrapFile(String outputPath, String text) throws IOException, IllegalArgumentException,
			IllegalAccessException, ParserConfigurationException, SAXException, ImageReadException, CSSException {
		BootstrapFile file = new BootstrapFile(this, outputPath);
		file.setFileSource(text);
		return file.writeFile(outputPath);
	}

	/**
	 * A bootstrap output, written through ConversionFile so it is listed with the start files.
	 */
	static class BootstrapFile extends ConversionFile {
		BootstrapFile(Generator generator, String pathStr) {
			this.generator = generator;
			this.path = pathStr;
			this.bBootstrapFile = true;
		}
	}

	// ----------------------------------------------------------------------------------------
	// deploy hooks
	// ----------------------------------------------------------------------------------------

	/**
	 * Deploy makes the bootstrap files only when it merges: from here on they list the merged
	 * module files (one per module, plugins left out), and all of them are made again.
	 */
	public void checkDeployMerge() {
		bDeployMerge = true;
		parseCmd.setMerge(true);
		typedefinitionItem.resetModuleInfo();
		bNeedMakeStartInfo = true;
	}

	public boolean isDeployMerge() {
		return bDeployMerge;
	}

	public void setThemeOutputPath(String pathStr) {
		cssManager.setOutputPath(pathStr);
	}

	// ----------------------------------------------------------------------------------------
	// result and history
	// ----------------------------------------------------------------------------------------

	/**
	 * Saves the history and logs the urls that were not found.
	 */
	public void resultGenerate() throws IOException {
		// a run that stopped before the history was read leaves it as it was
		if (bHistoryLoaded) {
			saveGenerateInfo();
		}
		for (String url : arrNotFoundUrl) {
			logger.warn(String.format("Cannot find the %s : \"%s\"", "url", url));
		}
	}

	String getGenerateInfoPath() {
		return Common.getPathEndSlash(parseCmd.getOutputPath()) + Defines.STR_FILE_NAME_GENERATE_INFO + "."
				+ Defines.STR_FILE_EXT_GENERATE_INFO;
	}

	/**
	 * One line per entry: path, checksum and error message, tab separated.
	 */
	void loadGenerateInfo() throws IOException {
		generatedChecksumList.clear();
		bHistoryLoaded = true;
		Path infoPath = Paths.get(getGenerateInfoPath());
		if (!Files.exists(infoPath)) {
			return;
		}
		for (String line : Files.readAllLines(infoPath, StandardCharsets.UTF_8)) {
			String[] items = line.split("\t", -1);
			if (items.length < 2) {
				continue;
			}
			GeneratedInfo info = new GeneratedInfo(items[0], items[1]);
			if (items.length > 2) {
				info.setErrorMessage(items[2]);
			}
			generatedChecksumList.add(info);
		}
	}

	void saveGenerateInfo() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (GeneratedInfo info : generatedChecksumList) {
			sb.append(info.getPath()).append('\t').append(info.getChecksum()).append('\t')
					.append(info.getErrorMessage().replaceAll("[\t\r\n]+", " ")).append(Common.CR_LF);
		}
		Path infoPath = Paths.get(getGenerateInfoPath());
		Files.createDirectories(infoPath.getParent());
		Files.write(infoPath, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * CRC32 of a file's bytes; for a folder, of every file's relative path and bytes. "" when the
	 * path does not exist.
	 */
	static String getChecksum(String pathStr) {
		File file = new File(pathStr);
		if (!file.exists()) {
			return "";
		}
		CRC32 crc = new CRC32();
		try {
			if (file.isDirectory()) {
				List<String> arrFiles = new ArrayList<String>();
				Common.getFileList(arrFiles, pathStr, "", true, false, true);
				arrFiles.sort(null);
				for (String item : arrFiles) {
					crc.update(item.substring(pathStr.length()).getBytes(StandardCharsets.UTF_8));
					crc.update(Files.readAllBytes(Paths.get(item)));
				}
			} else {
				crc.update(Files.readAllBytes(file.toPath()));
			}
		} catch (IOException e) {
			return "";
		}
		return Long.toHexString(crc.getValue());
	}

	/**
	 * generate when the source changed since its last run (or -REGENERATE is set), skip when it did
	 * not, error when it did not and its last run failed (the message goes to errorBuf). With
	 * bUpdate the current checksum is recorded.
	 */
	public GeneratedInfo.TYPE checkLastGenerated(String pathStr, boolean bUpdate, StringBuffer errorBuf) {
		String checksum = getChecksum(pathStr);
		GeneratedInfo info = generatedChecksumList.searchDeleteItem(pathStr, "", false);

		GeneratedInfo.TYPE enType;
		if (info == null || checksum.isEmpty() || !checksum.equals(info.getChecksum()) || parseCmd.isReGenerate()) {
			enType = GeneratedInfo.TYPE.generate;
		} else if (!info.getErrorMessage().isEmpty()) {
			if (errorBuf != null) {
				errorBuf.append(info.getErrorMessage());
			}
			enType = GeneratedInfo.TYPE.error;
		} else {
			enType = GeneratedInfo.TYPE.skip;
		}

		if (bUpdate && enType == GeneratedInfo.TYPE.generate) {
			updateLastGenerated(pathStr, true);
		}
		return enType;
	}

	/**
	 * Lists the theme's images and styles into resources, and marks the images to be copied when
	 * the theme changed since its last run.
	 */
	public GeneratedInfo.TYPE checkLastGeneratedTheme(ThemeResourceRoot resources, boolean bUpdate, StringBuffer errorBuf) {
		generatedChecksumList.checkThemeFileList(resources, true, true);

		String pathStr = Common.removePathEndSlash(resources.getSrcRoot());
		GeneratedInfo.TYPE enType = checkLastGenerated(pathStr, bUpdate, errorBuf);
		if (enType == GeneratedInfo.TYPE.generate) {
			resources.setNeedGenerateImages(true);
			resources.setNeedGenerateXcss(true);
		}
		return enType;
	}

	/**
	 * Records the source's current checksum, keeping the error message of the entry; with
	 * bChecksum false only a missing entry is added.
	 */
	public void updateLastGenerated(String pathStr, boolean bChecksum) {
		GeneratedInfo info = generatedChecksumList.searchDeleteItem(pathStr, "", false);
		if (info == null) {
			generatedChecksumList.add(new GeneratedInfo(pathStr, getChecksum(pathStr)));
		} else if (bChecksum) {
			info.setChecksum(getChecksum(pathStr));
		}
	}

	public void setLastGeneratedError(String pathStr, String errorMessage) {
		GeneratedInfo info = generatedChecksumList.searchDeleteItem(pathStr, "", false);
		if (info == null) {
			info = new GeneratedInfo(pathStr, getChecksum(pathStr));
			generatedChecksumList.add(info);
		}
		info.setErrorMessage(errorMessage);
	}

	public GenerateChecksum getGeneratedChecksumList() {
		return generatedChecksumList;
	}

	// ----------------------------------------------------------------------------------------
	// bookkeeping
	// ----------------------------------------------------------------------------------------

	public void generateSuccess(String pathStr) {
		generateResult.generateSucess(pathStr);
	}

	public void generateFail(String pathStr, String message) {
		generateResult.generateFail(pathStr, message);
	}

	public void generateSkip(String pathStr) {
		generateResult.generateSkip(pathStr);
	}

	public void generateCopy(String pathStr) {
		generateResult.generateCopy(pathStr);
	}

	public void generatedFile(String pathStr) {
		if (!arrGeneratedFile.contains(pathStr)) {
			arrGeneratedFile.add(pathStr);
		}
	}

	public boolean isGeneratedFile(String pathStr) {
		return arrGeneratedFile.contains(pathStr);
	}

	public void addToGeneratedOutputList(String pathStr) {
		Common.appendString(arrGeneratedOutput, pathStr, false);
	}

	public void addToGeneratedResourceList(String pathStr) {
		Common.appendString(arrGeneratedResource, pathStr, false);
	}

	public void addToGenerateToolFileList(String pathStr) {
		Common.appendString(arrGenerateToolFile, pathStr, false);
	}

	public void addToGenerateStartJSONList(String pathStr) {
		Common.appendString(arrGenerateStartJSON, pathStr, false);
	}

	public void addToNotFoundUrlList(String url) {
		Common.appendString(arrNotFoundUrl, url, false);
	}

	// ----------------------------------------------------------------------------------------
	// paths
	// ----------------------------------------------------------------------------------------

	/**
	 * The place of a project path under the output folder ("" gives the output folder). A path
	 * outside the project keeps only its file name.
	 */
	public String getOutputDirPath(String pathStr) {
		return getOutputDirPath(pathStr, false);
	}

	public String getOutputDirPath(String pathStr, boolean isDeploy) {
		String outputRoot = isDeploy ? parseCmd.getDeployPathCmd() : parseCmd.getOutputPath();
		outputRoot = Common.getPathEndSlash(outputRoot);
		if (pathStr.isEmpty()) {
			return outputRoot;
		}

		// the nearer of the two folders wins, as one may hold the other
		String rootPath = Common.getPathEndSlash(parseCmd.getRootPath());
		String outputBackup = Common.getPathEndSlash(parseCmd.getOutputPathBackup());
		boolean bUnderRoot = pathStr.startsWith(rootPath);
		boolean bUnderOutput = !outputBackup.isEmpty() && pathStr.startsWith(outputBackup);
		if (bUnderOutput && (!bUnderRoot || outputBackup.length() > rootPath.length())) {
			return outputRoot + pathStr.substring(outputBackup.length());
		}
		if (bUnderRoot) {
			return outputRoot + pathStr.substring(rootPath.length());
		}
		return outputRoot + new File(pathStr).getName();
	}

	/**
	 * An output path relative to the output folder, as the bootstrap files and apps refer to it:
	 * "./app.xadl.js".
	 */
	public String getRelativePath(String pathStr) {
		String rel = Common.getRelativePath(Common.getPathEndSlash(parseCmd.getOutputPath()), pathStr, true);
		rel = rel.replace('\\', '/');
		if (!rel.startsWith(".")) {
			rel = "./" + rel;
		}
		return rel;
	}

	/**
	 * Resolves a url: prefix::rest through the typedefinition's services (theme::, imagerc::,
	 * extlib:: …), else against base (the project folder when base is ""). "" for an unknown
	 * prefix.
	 */
	public String getAbsolutePath(String pathStr, String base) {
		if (pathStr.isEmpty()) {
			return "";
		}
		int pos = pathStr.indexOf(Common.PREFIX_TOKEN);
		if (pos > 0) {
			String prefix = pathStr.substring(0, pos);
			String rest = pathStr.substring(pos + Common.PREFIX_TOKEN.length());
			String prefixPath;
			if (prefix.equals(Common.UX_EXTLIB_SERVICEID) && typedefinitionItem.getServiceNode(prefix) == null) {
				prefixPath = Common.getPathEndSlash(parseCmd.getRootPath()) + Common.TALRIFEN_USERLIB_PREFIX_PATH + Defines.CY_PATH_DIVIDOR_C;
			} else if (prefix.equals(Common.TALRIFEN_PLUGIN_PREFIX_ID) && typedefinitionItem.getServiceNode(prefix) == null) {
				prefixPath = Common.getPathEndSlash(parseCmd.getRootPath()) + Common.TALRIFEN_PLUGIN_PREFIX_PATH + Defines.CY_PATH_DIVIDOR_C;
			} else {
				prefixPath = typedefinitionItem.getPrefixPath(prefix, "");
			}
			if (prefixPath.isEmpty()) {
				return "";
			}
			if (rest.isEmpty()) {
				return prefixPath;
			}
			return Common.getAbsolutePath(rest, prefixPath);
		}
		if (new File(pathStr).isAbsolute()) {
			return pathStr;
		}
		if (base == null || base.isEmpty()) {
			base = Common.getPathEndSlash(parseCmd.getRootPath());
		}
		return Common.getAbsolutePath(pathStr, base);
	}

	/**
	 * A resource style (prefix::file.xcss) is written into every theme's folder as
	 * prefix_file.css and .map.js, a module project's style into its default theme as style.css
	 * and .map.js; the list gets those paths without extension. false for any other style,
	 * which is written beside its place under the output folder.
	 */
	public boolean getXcssOutputPathList(String pathStr, List<String> arrOutputPath) {
		if (xcssItem == null || !xcssItem.getXcssPath().equals(pathStr)) {
			return false;
		}
		if (bModuleDeveloper) {
			arrOutputPath.add(getThemeOutputRoot() + Defines.STR_DEFAULT + Defines.CY_PATH_DIVIDOR_C + "style");
			return true;
		}
		if (xcssItem.getServiceId().isEmpty()) {
			return false;
		}
		String name = xcssItem.getServiceId() + "_" + new PathUtil(pathStr).getFileName();
		for (String theme : cssManager.getThemeName()) {
			arrOutputPath.add(getThemeOutputRoot() + theme + Defines.CY_PATH_DIVIDOR_C + name);
		}
		return !arrOutputPath.isEmpty();
	}

	// ----------------------------------------------------------------------------------------
	// items
	// ----------------------------------------------------------------------------------------

	public GenerateProject getProjectItem() {
		return projectItem;
	}

	public ConversionTypedef getTypedefinitionItem() {
		return typedefinitionItem;
	}

	public ConversionEnvironment getEnvironmentItem() {
		return environmentItem;
	}

	public ConversionAppVars getAppVarsItem() {
		return appVarsItem;
	}

	public ConversionStringResource getStringResource() {
		return stringResource;
	}

	public ConversionAdlList getCoversionAdlList() {
		return conversionAdlList;
	}

	public MetaInfoManager getMetaInfoManager() {
		return metaInfoManager;
	}

	public CSSManager getCSSManager() {
		return cssManager;
	}

	public GenerateImageCacheArray getImageCahceArray() {
		return imageCacheArray;
	}

	/**
	 * The metainfo of an object id (a tag of a form or app): its class name comes from the
	 * typedefinition's components, else the metainfo's default.
	 */
	public ObjectInfo getObjectInfo(String objectID) {
		String className = typedefinitionItem.convertObjectidToClassname(objectID);
		if (className == null || className.isEmpty()) {
			return null;
		}
		return metaInfoManager.findObjectInfoByClassName(className);
	}

	public ObjectInfo getObjectInfoByClassName(String className) {
		return metaInfoManager.findObjectInfoByClassName(className);
	}

	/**
	 * The app that uses the screen, as its output url without ".js"; "" when none does.
	 */
	public String findAdlByScreen(String screenID) {
		ConversionAdl adl = findADL(screenID);
		if (adl == null) {
			return "";
		}
		return getRelativePath(getOutputDirPath(adl.getOriginalPath()));
	}

	public ConversionAdl findADL(String screenID) {
		for (ConversionAdl adl : conversionAdlList) {
			if (adl != null && adl.checkUseScreenID(screenID)) {
				return adl;
			}
		}
		return null;
	}

	public String getScreenInfoText(Defines.BOOTSTRAP_FILE_TYPE enType) {
		return environmentItem.getScreenInfoText(enType);
	}

	/**
	 * The user fonts for a bootstrap or environment file: the font info list for the environment
	 * and the json files, the font style for the html files.
	 */
	public String getUserFontInfo(Defines.BOOTSTRAP_FILE_TYPE enType) {
		if (enType == Defines.BOOTSTRAP_FILE_TYPE.use_environment) {
			return userFontInfo;
		}
		if (enType == Defines.BOOTSTRAP_FILE_TYPE.use_json || enType == Defines.BOOTSTRAP_FILE_TYPE.use_json_mfe) {
			return userFontJson;
		}
		return userFontStyle;
	}

	public void setUserFontStyle(String style) {
		this.userFontStyle = style;
	}

	public void setUserFontJson(String json) {
		this.userFontJson = json;
	}

	public void setUserFontInfo(String info) {
		this.userFontInfo = info;
	}

	// ----------------------------------------------------------------------------------------
	// flags
	// ----------------------------------------------------------------------------------------

	public boolean isExceedTalrifenV21() {
		return bExceedTalrifenV21;
	}

	public boolean isExceedTalrifenV24() {
		return bExceedTalrifenV24;
	}

	public boolean isModuleDeveloper() {
		return bModuleDeveloper;
	}

	public boolean isFullGenerate() {
		return bFullGenerate;
	}

	public boolean isNeedGenerateAdl() {
		return bNeedGenerateAdl;
	}
}
