/*
 * Prepares a theme folder for generation and copies its image resources. load checks for
 * theme.xcss and computes work and deploy paths. checkFile uses the generator's last-generated
 * records to decide whether work is needed, and fills the shared ThemeResourceRoot with source and
 * destination roots and need flags. conversion walks that tree to copy files, and generateSuccess
 * walks it again to register what was copied. In module-developer mode, output goes under the
 * project's "_running_environment_" folder rather than the command-line paths, and load must run
 * before conversion.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.data.GeneratedInfo;
import com.talrifen.build.generate.data.ThemeResource;
import com.talrifen.build.generate.data.ThemeResourceRoot;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConversionTheme extends ConversionFile {
	private static Logger logger = LoggerFactory.getLogger(ConversionTheme.class);
	
	String								workPath;					// theme 출력 경로
	String								deployPath;					// theme 폴더의 실질적으로 배포될 곳
	String								xcssPath;					// 변환할 theme.xcss의 경로
	String								xcssOutputPath;
	ThemeResourceRoot					resources;
		
	public ConversionTheme(Generator generator) {
		super();
		this.generator = generator;
		
		this.workPath = "";
		this.deployPath = "";
		this.xcssPath = "";
		this.xcssOutputPath = "";
		
		resources = new ThemeResourceRoot();
	}
	
	/**
	 * this.path keeps the folder as given, while the xcss path gets a slash, e.g. "themes/blue"
	 * gives "themes/blue/theme.xcss". A missing file returns LOAD_FAIL; a checkFile refusal
	 * returns LOAD_SKIP.
	 */
	@Override
	public Defines.GENERATE_LOAD_TYPE load(String pathStr) {
		this.path = pathStr;
		pathStr = Common.getPathEndSlash(pathStr);
		this.xcssPath = pathStr + "theme.xcss";
		if(!Common.isExistPath(this.xcssPath)) {
			this.lastErrorMessage = "Cannot find the file.";
			logger.error(String.format("Cannot find the %s : \"%s\"", "file", this.xcssPath));
			return Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
		}
		
		// Both paths must be set before checkFile, which passes them into resources as destination
		// roots.
		String workPathStr = getOutputPath(0, false);
		this.workPath = workPathStr;
		
		String deployPathStr = getOutputPath(0, true);
		this.deployPath = deployPathStr;
		
		if(!checkFile()) {
			return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;
		}
		
		return Defines.GENERATE_LOAD_TYPE.LOAD_SUCCESS;
	}

	/**
	 * 테마 아이디로 테마 출력 경로를 구한다.
	 * 
	 * @param themeId			대상 테마 아이디
	 * @param opt				사용하지 않음
	 * @param outputPath		출력 경로
	 * @param projectPath		프로젝트 경로
	 * @param isModuleDeveloper : module 개발 여부 구분
	 * @return 테마 출력 경로 (끝에 구분자 포함)
	 */
	public static String getOutputPath(String themeId, int opt, String outputPath, String projectPath, boolean isModuleDeveloper) {
		// In module-developer mode outputPath is ignored and the base is the project folder plus
		// "_running_environment_".
		String workPathStr = outputPath;
		if(isModuleDeveloper) {
			workPathStr = projectPath;
			PathUtil cPath = new PathUtil(workPathStr);
			workPathStr = cPath.getPurePath();
			workPathStr = Common.getPathEndSlash(workPathStr);
			workPathStr += "_running_environment_";
		}
		workPathStr = Common.getPathEndSlash(workPathStr);
		workPathStr += Defines.STR_THEME_ROOT;
		workPathStr += Defines.CY_PATH_DIVIDOR_C;
		// Slashes become the separator first, and ids with "::" after position 0 keep only the
		// text after it, e.g. "lib::blue" appends "blue". Otherwise PathUtil's file name is used,
		// or the whole id when that is empty.
		themeId = themeId.replace("/", Defines.CY_PATH_DIVIDOR_S);
		int findIdx = themeId.indexOf("::");
		if(findIdx > 0) {
			String prefix = themeId;
			prefix = StringUtils.left(prefix, findIdx);
			String theme = themeId;
			theme = theme.substring(findIdx + 2);
			workPathStr += theme;
		} else {
			PathUtil pathUtil = new PathUtil(themeId);
			if(pathUtil.getFileName().isEmpty()) {
				workPathStr += themeId;
			} else {
				workPathStr += pathUtil.getFileName();
			}
		}
		workPathStr = Common.getPathEndSlash(workPathStr);	
		
		return workPathStr;
	}
	
	/**
	 * opt is ignored, and module-developer mode ignores isDeploy, so workPath and deployPath match
	 * there. Otherwise output "out" with path "themes/blue/" gives "out/", the theme root, a
	 * separator, "blue", and a separator. The trailing slash is removed so the folder name reads
	 * as a file name.
	 */
	@Override
	public String getOutputPath(int opt, boolean isDeploy) {
		if(generator.isModuleDeveloper()) {
			String workPathStr = generator.getParseCmd().getProjectPath();
			PathUtil cPath = new PathUtil(workPathStr);
			workPathStr = cPath.getPurePath();
			workPathStr = Common.getPathEndSlash(workPathStr);
			workPathStr += "_running_environment_";
			workPathStr = Common.getPathEndSlash(workPathStr);
			workPathStr += Defines.STR_THEME_ROOT;
			workPathStr += Defines.CY_PATH_DIVIDOR_C;
			String themePathStr = this.path;
			themePathStr = Common.removePathEndSlash(themePathStr);
			PathUtil cPath2 = new PathUtil(themePathStr);
			workPathStr += cPath2.getFileName();
			workPathStr += Defines.CY_PATH_DIVIDOR_C;
			return workPathStr;
		}
		
		String workPathStr = generator.getParseCmd().getOutputPath();
		if(isDeploy) {
			workPathStr = generator.getParseCmd().getDeployPathCmd();
		}
		workPathStr = Common.getPathEndSlash(workPathStr);
		workPathStr += Defines.STR_THEME_ROOT;
		workPathStr += Defines.CY_PATH_DIVIDOR_C;
		String themePathStr = this.path;
		themePathStr = Common.removePathEndSlash(themePathStr);
		PathUtil cPath = new PathUtil(themePathStr);
		workPathStr += cPath.getFileName();
		workPathStr += Defines.CY_PATH_DIVIDOR_C;
		return workPathStr;
	}
	
	@Override
	public boolean checkFile() {
		// A theme already handled in this run is skipped after its last-generated record is
		// updated.
		if(generator.isGeneratedFile(this.path)) {
			generator.updateLastGenerated(this.path, false);
			return false;
		}
		
		// Module-developer mode always targets the theme root's "default" folder, whatever the
		// theme is named, for both destination roots.
		if(generator.isModuleDeveloper()) {
			String output = generator.getParseCmd().getProjectPath();
			PathUtil cPath = new PathUtil(output);
			output = cPath.getPurePath();
			output = Common.getPathEndSlash(output);
			output += "_running_environment_";
			output = Common.getPathEndSlash(output);
			output += Defines.STR_THEME_ROOT;
			output = Common.getPathEndSlash(output);
			output += "default";
			output = Common.getPathEndSlash(output);
			resources.set(this.path, output, output);
		} else {
			resources.set(this.path, workPath, deployPath);
		}
		StringBuffer bufError = new StringBuffer();
		// "generate" always proceeds and may raise the xcss flag. "error" logs, records the
		// failure and marks the path generated so it is not retried. Any other result skips unless
		// the xcss output is missing.
		GeneratedInfo.TYPE enType = generator.checkLastGeneratedTheme(resources, true, bufError);
		if(enType == GeneratedInfo.TYPE.generate) {
			if(resources.getNeedGenerateXcss() == false) {
				resources.setNeedGenerateXcss(checkOutputFile());
			}
			return true;
		}
		
		if(enType == GeneratedInfo.TYPE.error) {
			logger.error(String.format("Failed to generate %s : \"%s\"", "theme", this.path));
			generator.generateFail(this.path, bufError.toString());
			generator.generatedFile(this.path);
			return false;
		}
		
		if(checkOutputFile()) {
			return true;
		}
		
		logger.info(String.format("This theme is already generated : \"%s\"", this.path));
		generator.generateSkip(this.path);

		return false;
	}
	
	/**
	 * Returns true and sets the xcss flag when xcss output must be built: always in
	 * module-developer mode, otherwise when the output map JS under workPath + "theme" is absent.
	 * Present files are added to the generated-resource list.
	 */
	boolean checkOutputFile() {
		String root = workPath + "theme";
		
		if(generator.isModuleDeveloper()) {
			resources.setNeedGenerateXcss(true);
			return true;
		}
		
		List<String> arrCheckPath = new ArrayList<String>();
		arrCheckPath.add(ConversionXcss.getOutputMapJSPath(root));
		
		for(int i = 0, count = arrCheckPath.size(); i < count; ++i) {
			if(!Common.isExistPath(arrCheckPath.get(i))) {
				resources.setNeedGenerateXcss(true);
				return true;
			}
			generator.addToGeneratedResourceList(arrCheckPath.get(i));
		}
		return false;
	}
	
	// 복사된 테마 리소스를 생성 목록에 등록한다.
	public void generateSuccess(boolean bShowMessage) {
		addGenerated(resources);
		generator.generatedFile(this.path);
		if(!bShowMessage) {
			return;
		}
		String pathStr = workPath;
		pathStr = Common.removePathEndSlash(pathStr);
		logger.info(String.format("Successfully generated theme : \"%s\"", pathStr));
	}
	
	/**
	 * Registers destRoot plus each copied file name, then recurses into subdirectories
	 * depth-first.
	 */
	void addGenerated(ThemeResource resource) {
		List<String> arrList = resource.getGeneratedFileList();
		for(int i = 0, count = arrList.size(); i < count; ++i) {
			generator.addToGeneratedResourceList(resource.getDestRoot() + arrList.get(i));
		}
		
		List<ThemeResource> arrDirs = resource.getDirList();
		for(int i = 0, count = arrDirs.size(); i < count; ++i) {
			addGenerated(arrDirs.get(i));
		}
	}
	
	/**
	 * Copies only when resources flags images as needed; otherwise just logs that they were
	 * already copied.
	 */
	public boolean conversion() throws IOException {
		if(resources.getNeedGenerateImages()) {
			if(copyResource(resources) == false) {
				return false;
			}
			
			logger.info("Successfully copied theme images.");
		}
		else {
			logger.info("This theme images were copied.");
		}
		
		return true;
	}
	
	/**
	 * Creates the destination folder, copies each file and records it on the resource for
	 * addGenerated, then recurses into subfolders. The first failure returns false and leaves
	 * earlier copies in place.
	 */
	boolean copyResource(ThemeResource resource) throws IOException {
		if(resource == null) {
			return false;
		}
		
		File file = new File(resource.getDestRoot());
		if(!file.exists()) {
			if(!file.mkdirs()) {
				return false;
			}
		}
		
		List<String> fileList = resource.getFileList();
		for(int i = 0, count = fileList.size(); i < count; ++i) {
			String fileStr = fileList.get(i);
			String srcStr = String.format("%s%s", resource.getSrcRoot(), fileStr);
			String destStr = String.format("%s%s", resource.getDestRoot(), fileStr);

			if(Common.copyFileEx(srcStr, destStr, false, true, false) == false) {
				return false;
			}
			resource.addGeneratedFile(fileStr);
			generator.generateCopy(destStr);
		}
		
		List<ThemeResource> arrDirs = resource.getDirList();
		for(int i = 0, count = arrDirs.size(); i < count; ++i) {
			if(!this.copyResource(arrDirs.get(i))) {
				return false;
			}
		}
		
		return true;
	}

	public String getXcssPath() {
		return this.xcssPath;
	}
	
	public boolean isNeedGenerateXcss() {
		return this.resources.getNeedGenerateXcss();
	}
}
