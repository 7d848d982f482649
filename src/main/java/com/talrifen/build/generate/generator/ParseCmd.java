/*
 * Holds the options of one generate run: setters fill paths, lists and flags, making most paths
 * absolute and logging them, and parsedValidation then checks the required values and completes
 * the derived state. The long osList is a bit mask of target platforms that is shared by
 * setDeployPath, setDeployType, isMakeBootstrap and parsedValidation. parsedValidation copies the
 * one command-line deploy path into a slot for each selected platform and decides whether the run
 * deploys. When it does not deploy, it picks the targets from the bootstrap flag or from start
 * files found in the output folder. All setters should run before parsedValidation, because it
 * reads osList, deployPathCmd and bBootStrap and fills in default browsers.
 */
package com.talrifen.build.generate.generator;

import com.talrifen.build.OSType;
import com.talrifen.build.generate.GenerateException;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.PathUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseCmd {
    private static Logger logger = LoggerFactory.getLogger(ParseCmd.class);

    String baseLibPath = "";
    String projectPath = "";
    /**
     * No setter in this class changes the language, so getLanguage always returns this default.
     */
    String language = "KOR";
    String outputPath = "";
    String rootPath = "";
    String jsVersion = "";
    String projectUrl = "";
    String outputPathBackup = "";
    String deployPathCmd = "";
    String cssRulePath = "";
    String generateRulePath = "";
    String jsEngine = "";
    /**
     * Holds one slot per DEPLOY_OS_INDEX entry, each starting empty; parsedValidation fills the
     * slot for each platform bit set in osList, and an empty slot means nothing is deployed for
     * that platform.
     */
    String[] deployPath;
    String routePath="";


    List<String> arrFileList;
    List<String> arrServiceList;
    List<String> arrBrowserNodes;
    /**
     * Each slot gets its own list in the constructor, so getDeployFile returns a list, never null,
     * for any index below the deploy count.
     */
    List<String>[] arrDeployFile;
    List<OSType> arrUnArchive;

    boolean bBootStrap = false;
    boolean bModules = false;
    boolean bReGenerate = false;
    /**
     * Only parsedValidation sets bDeploy, while bDeploying changes only through setDeploying.
     */
    boolean bDeploy = false;
    boolean bDeploying = false;
    boolean bMerge = false;
    boolean bXcssMerge = false;
    boolean bDefer = false;
    boolean bRTL = false;
    boolean bRegenerateBootStrap = false;
    boolean bSplash = false;

    // bit flags per target: 0x1 windows, 0x10 html5, 0x100 android, 0x1000 ios, 0x10000 macos
    long osList;

    public ParseCmd(){
        arrFileList = new ArrayList<>();
        arrServiceList = new ArrayList<>();
        arrBrowserNodes = new ArrayList<>();     
        arrUnArchive = new ArrayList<>();
        int deployCount = Defines.DEPLOY_OS_INDEX.deploy_index_count.getValue();
        arrDeployFile = new ArrayList[deployCount];
        deployPath = new String[deployCount];
        for(int i=0 ; i<deployCount ; i++){
            arrDeployFile[i] = new ArrayList<String>();
            deployPath[i] = "";
        }
        osList = 0;
    }

    public String getBaseLibPath() {
        return baseLibPath;
    }

    public void setBaseLibPath(String path){
        if(path != null){
            // getAbsolutePath resolves a relative path against the process working directory.
            this.baseLibPath = Paths.get(path).toFile().getAbsolutePath();
            logger.info("Library path       : " + this.baseLibPath);
        }
    }

    public void setProjectPath(String path){
        if(path != null){
            this.projectPath = Paths.get(path).toFile().getAbsolutePath();
            logger.info("Project path       : " + this.projectPath);
            // Here rootPath is derived from the project file path through PathUtil.getPurePath,
            // and then passed through Common.getPathEndSlash like the other folder paths.
            PathUtil cPath = new PathUtil(this.projectPath);
            String tempPath = cPath.getPurePath();
            this.rootPath = Common.getPathEndSlash(tempPath);
        }
    }
    
    /**
     * This overload takes rootPath from the parent folder of typedefPath instead of the project
     * file; typedefPath must be non-null and have a parent, or a NullPointerException follows.
     */
    public void setProjectPath(String path, Path typedefPath){
        if(path != null){
            this.projectPath = Paths.get(path).toFile().getAbsolutePath();
            logger.info("Project path       : " + this.projectPath);
        	this.rootPath = Common.getPathEndSlash(typedefPath.getParent().toString());
        }
    }
    public void setJsVersion(String version) {
        if(version != null){
            this.jsVersion = version;
        }
    }

    public void setOutputPath(String path){
        if(path != null){
            this.outputPath = Common.getPathEndSlash(Paths.get(path).toFile().getAbsolutePath());
            logger.info("Output path        : " + this.outputPath);
            // Both output-path setters also write outputPathBackup, so the backup always matches
            // whichever setter ran last.
            this.outputPathBackup = this.outputPath;
        }
    }

    /**
     * Unlike setOutputPath, the path is neither made absolute nor logged.
     */
    public void setBootStrapOutputPath(String path){
        if(path != null) {
            this.outputPath = Common.getPathEndSlash(path);
            this.outputPathBackup = this.outputPath;
        }
    }

    public void setDeployPath(String path){
        if(path != null){
            this.deployPathCmd = Paths.get(path).toFile().getAbsolutePath();
            logger.info("Deploy path        : " + this.deployPathCmd);
            // A non-empty path selects all five targets (0x11111). An empty string still becomes
            // the absolute working directory in deployPathCmd, but leaves osList unchanged.
            if( path.isEmpty() == false){
            	osList |= 0x11111L;
            }
        }
    }

    public void setXcssMerge(boolean merge) {
        this.bXcssMerge = merge;
    }
    
    /**
     * The value is stored as given, null included, whereas the String setters above ignore null.
     */
    public void setJsEngine(String jsEngine) {
        this.jsEngine = jsEngine;
    }

    /**
     * Items are appended, so repeated calls add up until clearFileList empties the list.
     */
    public void setFileList(List<String> list){
        if(list != null){
            this.arrFileList.addAll(list);
        }
    }
    
    public void setServiceList(List<String> list) {
    	if(list != null) {
    		this.arrServiceList.addAll(list);
    	}
    }
    
    public void setBrowserList(List<String> list) {
    	if(list != null) {
    		this.arrBrowserNodes.addAll(list);
    	}
    }

    public void setProjectUrl(String url){
        if(url != null){
            this.projectUrl = url;
        }
    }
    
    public void setMerge(boolean bMerge) {
    	this.bMerge = bMerge;
    }
    
    public String getProjectUrl(){
        return this.projectUrl;
    }

    public String getProjectPath(){
        return projectPath;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Returns the list itself, so changes a caller makes are seen by this object.
     */
    public List<String> getFileList(){
        return arrFileList;
    }
    
    public List<String> getServiceList(){
    	return arrServiceList;
    }
    
    public List<String> getBrowserList(){
    	return arrBrowserNodes;
    }

    public boolean isBootStrap(){
        return bBootStrap;
    }

    public boolean isModules(){
        return bModules;
    }
    
    public boolean isDeploy(){
        return bDeploy;
    }

    public void setDeploying(boolean deploying){
        this.bDeploying = deploying;
    }

    public boolean isDeploying(){
        return bDeploying;
    }
    
    public boolean isMerge() {
    	return bMerge;
    }
    
    public boolean isXcssMerge() {
        return bXcssMerge;
    }
    
    public boolean isDefer() {
    	return bDefer;
    }
    
    public boolean isUnArchive(OSType os){
    	return arrUnArchive.contains(os);
    }
    
    public List<OSType> getUnarchiveList() {
    	return arrUnArchive;
    }
    
    public boolean isRTL() {
    	return bRTL;
    }
    
    public boolean isSplash() {
    	return bSplash;
    }

    public boolean isReGenerate(){
        return bReGenerate;
    }

    public boolean isRegenerateBootStrap(){
        return bRegenerateBootStrap;
    }

    public String getRoutePath(){
    	return routePath;
    }
    public String getOutputPath(){
        return outputPath;
    }

    public String getOutputPathBackup(){
        return outputPathBackup;
    }

    public String getDeployPathCmd(){
        return deployPathCmd;
    }

    public String getRootPath(){
        return rootPath;
    }

    public String getCssRulePath() {
        return cssRulePath;
    }

    public String getGenerateRulePath() {
        return generateRulePath;
    }

    public void setReGenerate(boolean bReGenerate){
        this.bReGenerate = bReGenerate;
    }

    public void setRegenerateBootStrap(boolean bReGenerateBootStrap){
        this.bRegenerateBootStrap = bReGenerateBootStrap;
    }

    public void setDefer(boolean defer){
        this.bDefer = defer;
    }
    
    public void setRoutePath(String path){
        if(path != null){
        	this.routePath = Common.getAbsolutePath(path, "");
        }
    }
    
    /**
     * The value must be a String, or the cast throws ClassCastException. Names match exactly,
     * including case and spaces, so "ios, android" selects only iOS. Commas are checked before
     * semicolons, so "ios,android;macos" yields "android;macos", which matches nothing. An empty
     * string selects all four platforms. Repeated calls can add duplicates, which does not change
     * the result of isUnArchive.
     */
    public void setUnArchive(Object unarchive){
        if(unarchive != null){
            String unAarchives = (String)unarchive;
            if(unAarchives.length() > 0){
                List<String> osList = null;
                if(unAarchives.contains(",")) {
                    osList = Arrays.asList(unAarchives.split(","));
                } else if(unAarchives.contains(";")) {
                    osList = Arrays.asList(unAarchives.split(";"));                    
                } else {
                    osList = new ArrayList<String>();
                    osList.add(unAarchives);
                }
                if(osList.contains("ios"))
                	arrUnArchive.add(OSType.iOS);
                if(osList.contains("android"))
                	arrUnArchive.add(OSType.Android);
                if(osList.contains("windows"))
                	arrUnArchive.add(OSType.Windows);
                if(osList.contains("macos"))
                	arrUnArchive.add(OSType.macOS);
            } else {
            	arrUnArchive.add(OSType.iOS);
            	arrUnArchive.add(OSType.Android);
            	arrUnArchive.add(OSType.Windows);
            	arrUnArchive.add(OSType.macOS);
            }
        }
    }
    
    /**
     * true adds only iOS, and false leaves the list as it is.
     */
    public void setUnArchive(boolean unarchive){
        if(unarchive == true){
        	arrUnArchive.add(OSType.iOS);
        }
    }

    public void setRTL(boolean rtl){
        this.bRTL = rtl;
    }
    
    public void setSplash(boolean splash){
        this.bSplash = splash;
    }

    public String getJsVersion(){
        return jsVersion;
    }

    public void clearFileList(){
        arrFileList.clear();
    }
    
    public void clearServiceList() {
    	arrServiceList.clear();
    }

    public void setModules(boolean modules) {
        this.bModules = modules;
    }
    
    public void setBootStrap(boolean bootStrap) {
        this.bBootStrap = bootStrap;
    }

    /**
     * Replaces the whole mask with a single bit, and an unknown index clears it; called after
     * setDeployPath, this narrows the all-targets mask 0x11111 down to one platform.
     */
    public void setDeployType(int index){
        if(index == Defines.DEPLOY_OS_INDEX.deploy_index_windows.getValue()){
            this.osList = 0x1L;
        } else if(index == Defines.DEPLOY_OS_INDEX.deploy_index_html5.getValue()){
            this.osList = 0x10L;
        } else if(index == Defines.DEPLOY_OS_INDEX.deploy_index_android.getValue()) {
            this.osList = 0x100L;
        } else if(index == Defines.DEPLOY_OS_INDEX.deploy_index_ios.getValue()) {
            this.osList = 0x1000L;
        } else if(index == Defines.DEPLOY_OS_INDEX.deploy_index_macos.getValue()) {
            this.osList = 0x10000L;
        } else {
            this.osList = 0;
        }
    }

    public void setCssRulePath(String path){
        if(path != null){
        	// "CSS_RULE_V1_2", in any case, is kept as a keyword and not treated as a folder.
        	if("CSS_RULE_V1_2".equalsIgnoreCase(path)) {
        		this.cssRulePath = path;
        	} else {
                this.cssRulePath = Common.getPathEndSlash(Paths.get(path).toFile().getAbsolutePath());
        	}
            logger.info("CSS rule path      : " + this.cssRulePath);
        }
    }

    public void setGenerateRulePath(String path){
        if(path != null){
            this.generateRulePath = Common.getPathEndSlash(Paths.get(path).toFile().getAbsolutePath());
            logger.info("Generate rule path : " + this.generateRulePath);
        }
    }

    /**
     * True only when every bit of target is set: with osList 0x11, target 0x10 gives true, but
     * target 0x110 gives false.
     */
    public boolean isMakeBootstrap(long target) {
        return (this.osList & target) == target ? true : false;
    }

    /**
     * osIndex must be below the deploy count, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public List<String> getDeployFile(int osIndex){
        return arrDeployFile[osIndex];
    }

    /**
     * Throws GenerateException when -P, -O or -B is missing, when the project file does not exist
     * or lacks an xprj/xmprj extension, or when baselib is not an existing folder. Returns false
     * when the output folder equals the chosen deploy folder, and true otherwise.
     */
    public boolean parsedValidation() throws GenerateException {
        if( projectPath.isEmpty() || outputPath.isEmpty() || baseLibPath.isEmpty() ) {
            logger.error("Enter argument. (Required : '-P', '-O', '-B')");
            throw new GenerateException("Enter argument. (Required : '-P', '-O', '-B')");
        }

        if(Common.isExistPath(projectPath) == false) {
            String msg = String.format("Cannot find the %s : \"%s\"", "file", projectPath);
            logger.error(msg);
            throw new GenerateException(msg);
        }

        PathUtil cPath = new PathUtil(this.projectPath);
        String tempExt = cPath.getFileExt();
        // The extension is compared without regard to case, so "App.XPRJ" passes.
        if( tempExt.equalsIgnoreCase("xprj") == false && tempExt.equalsIgnoreCase("xmprj") == false){
            logger.error("Failed to load project file.");
            throw new GenerateException("Failed to load project file.");
        }
        
        File file = new File(this.baseLibPath);
        boolean bExist = file.exists();
        boolean bDir = file.isDirectory();
        if(bExist == false || bDir == false) {
            String msg = String.format("Cannot find the %s : \"%s\"", "baselib path", this.baseLibPath);
            logger.error(msg);
            throw new GenerateException(msg);
        }
        
        // For example, after setDeployPath("/d") followed by setDeployType with the android index,
        // osList is 0x100, so only the android slot receives "/d".
        if(deployPathCmd != null  &&  deployPathCmd.isEmpty() == false){
            if(isMakeBootstrap(0x1L)) {
                this.deployPath[Defines.DEPLOY_OS_INDEX.deploy_index_windows.getValue()] = this.deployPathCmd;
            }
            if(isMakeBootstrap(0x10L)) {
                this.deployPath[Defines.DEPLOY_OS_INDEX.deploy_index_html5.getValue()] = this.deployPathCmd;
            }
            if(isMakeBootstrap(0x100L)) {
                this.deployPath[Defines.DEPLOY_OS_INDEX.deploy_index_android.getValue()] = this.deployPathCmd;
            }
            if(isMakeBootstrap(0x1000L)) {
                this.deployPath[Defines.DEPLOY_OS_INDEX.deploy_index_ios.getValue()] = this.deployPathCmd;
            }
            if(isMakeBootstrap(0x10000L)) {
                this.deployPath[Defines.DEPLOY_OS_INDEX.deploy_index_macos.getValue()] = this.deployPathCmd;
            }
        }

        // Because of the break, only the first non-empty slot is compared. If the output path
        // matches it, ignoring case and a trailing separator, the method returns false before
        // bDeploy is set or default browsers are added.
        for(int i=0 ; i<Defines.DEPLOY_OS_INDEX.deploy_index_count.getValue() ; i++){
            if(deployPath[i].isEmpty()){
                continue;
            } else {
                if(outputPath.equalsIgnoreCase(Common.getPathEndSlash(deployPath[i]))) {
                    return false;
                }
                bDeploy = true;
                // a deploy takes every output of the project, so the run makes them all again
                bReGenerate = true;
                break;
            }
        }
        
        // Without a deploy, a bootstrap run targets all five platforms. Otherwise the targets are
        // windows and html5 (0x11), plus each platform whose start file already exists in the
        // output folder.
        if(bDeploy == false){
            if(bBootStrap) {
                osList = 0x11111L;
            } else {
                osList = 0x11L;
                String rootPathStr = this.outputPath;
                // outputPath already ends with a separator from its setter; this makes sure of it
                // before the file names are appended.
                rootPathStr = Common.getPathEndSlash(rootPathStr);
                String bootstrapStr = rootPathStr;
                bootstrapStr += "start_macos.json";
                if(Common.isExistPath(bootstrapStr)){
                    osList |= 0x10000L;
                }
                bootstrapStr = rootPathStr;
                bootstrapStr += "start_android.json";
                if(Common.isExistPath(bootstrapStr)){
                    osList |= 0x100L;
                }
                bootstrapStr = rootPathStr;
                bootstrapStr += "start_ios.json";
                if(Common.isExistPath(bootstrapStr)){
                    osList |= 0x1000L;
                } else {
                    // When start_ios.json is absent, a Run.zip in the output folder also selects
                    // iOS.
                    bootstrapStr = rootPathStr;
                    bootstrapStr += "Run.zip";
                    if(Common.isExistPath(bootstrapStr)){
                        osList |= 0x1000L;
                    }
                }
            }
        }
        
        // The default browser list is used only when the caller supplied none; a supplied list is
        // kept as given.
        if(arrBrowserNodes.isEmpty() == true){
            arrBrowserNodes.add("Chrome");
            arrBrowserNodes.add("Firefox");
            arrBrowserNodes.add("Internet Explorer 10");
            arrBrowserNodes.add("Internet Explorer 11");
            arrBrowserNodes.add("Opera");
            arrBrowserNodes.add("NRE");
            arrBrowserNodes.add("Safari");
        }
        return true;
    }

}
