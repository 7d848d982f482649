/*
 * Holds the deploy-stage options, bound by JCommander from the command line through @Parameter
 * annotations and read back through getters. No option here is required, so omitted strings are
 * null and omitted flags are false. Dependencies stated in the descriptions, such as -SHRINK,
 * -JSENGINE and -IGNORECOMPRESS needing -COMPRESS, or -IGNOREEVAL needing -SHRINK, are not checked
 * in this class. Each field is set independently, and any such rule has to be applied by the code
 * that reads them. The -D_* directories are stored as given and are not joined to -D here.
 */
package com.talrifen.build.cli.args;

import com.beust.jcommander.Parameter;
import com.talrifen.build.cli.args.validator.JSEngineValidator;

public class DeployArgs {

	
	/**
	 * Null when -D is omitted. The description ties deployment to the presence of this path and
	 * forbids reusing the -O path, but nothing in this class compares the two values.
	 */
	@Parameter(names = "-D", arity = 1, 
			   description =   "Deploy된 파일이 저장될 출력 경로를 지정합니다.\n"
			                 + "지정된 경로가 존재하지 않는 경우 자동으로 경로를 생성합니다.\n"
			                 + "이 옵션이 사용될 경우 deploy까지 진행합니다.\n"
			                 + "'-O' 으로 입력된 경로와 같은 경로를 사용할 수 없습니다.")
	private String deployOutputPath;
	
	@Parameter(names = "-MERGE", arity = 0, description = "JSON Module에 정의된 js파일들을 하나의 파일로 합쳐서 생성합니다.")
	private boolean isMerge = false;
	
	@Parameter(names = "-COMPRESS", arity = 0, description = "Deploy시 JS File에 대한 Compress를 수행합니다.")
	private boolean isCompress = false;
	
	/**
	 * Set independently of isCompress. Passing -SHRINK alone parses successfully and leaves
	 * isCompress false.
	 */
	@Parameter(names = "-SHRINK", arity = 0,
			   description =   "Compress를 수행하면서 변수명을 난독화하는 작업도 같이 진행합니다.\n"
					         + "eval 구문을 포함한 함수는 난독화가 수행되지 않습니다.\n"
			                 + "주의 : 이 옵션을 사용하기 위해서는 반드시 '-COMPRESS' 옵션과 함께 사용되어야 합니다.")
	private boolean isShrink = false;
	
	/**
	 * During parsing, JCommander passes the option name and value to JSEngineValidator, and a
	 * value it rejects aborts the parse with a ParameterException. When -JSENGINE is omitted, the
	 * validator is not run and the field stays null.
	 */
	@Parameter(names = "-JSENGINE", arity = 1, validateWith = JSEngineValidator.class,
			   description = "JavaScript를 Compress 할 때 적용할 JavaScript Engine을 지정합니다.\n" 
					       + "해당 옵션을 추가하지 않았을 경우 기본값은 Rhino Engine으로 처리됩니다.\n"
                           + "주의 : 이 옵션을 사용하기 위해서는 반드시 '-COMPRESS' 옵션과 함께 사용되어야 합니다.\n" 
                           + "이 옵션은 V26부터 지원합니다.")
	private String jsEngine;
	
	@Parameter(names = "-IGNORECOMPRESS", arity = 1, 
			   description = "Compress 하지 않고 처리되어야 하는 목록이 저장된 .ignorecompress 파일 경로를 지정합니다.\n"
                           + "주의 : 이 옵션을 사용하기 위해서는 반드시 '-COMPRESS' 옵션과 함께 사용되어야 합니다.")
	private String ignoreCompressPath;
	
	/**
	 * This is the flag for -IGNOREEVAL, stored under the field name isIgnoreVal and read through
	 * isIgnoreVal().
	 */
	@Parameter(names = "-IGNOREEVAL", arity = 0, 
			   description =   "eval 함수와 상관없이 난독화 기능을 수행합니다. (권장하지 않음)\n"
			                 + "주의 : 이 옵션을 사용하기 위해서는 반드시 '-SHRINK' 옵션과 함께 사용되어야 합니다.")
	private boolean isIgnoreVal = false;
	
	@Parameter(names = "-COMPILE", arity = 0,
			   description =   "Talrifen Runtime에서 사용되는 암호화된 파일로 변환합니다.\n"
                             + "주의 : 이 옵션을 사용한 결과물은 Talrifen Runtime에서만 사용 가능합니다.")
	private boolean isCompile = false;
	
	/**
	 * Stored as the raw string given. Null when -PRJURL is absent.
	 */
	@Parameter(names = "-PRJURL", arity = 1, description =   "App을 Load할 Project URl을 지정 합니다.\n" 
	                                                       + "주의 : iOS/iPadOS 전용 옵션입니다.")
	private String projectURIOnlyIos;
	
	/**
	 * A presence-only flag. Unlike the other options, it can also be changed after parsing through
	 * setMergeXcss.
	 */
	@Parameter(names = "-MERGEXCSS", arity = 0, description =   "Application에 추가된 여러 개의 XCSS파일들을 하나의 파일로 합쳐서 생성합니다.\n" +
																"\tA.xcss\n" +
																"\tB.xcss     >>     XXX_merged.xcss\n" +
                                                                "\tC.xcss")
	private boolean isMergeXcss = false;
	
	/**
	 * Each -D_* value is described as a path relative to -D. This class keeps only the given
	 * string, so for example -D out -D_WIN win yields "win" from getDeployWinDir, not a combined
	 * path.
	 */
	@Parameter(names = "-D_WIN", arity = 1, description   =   "Windows용 deploy 파일이 저장될 출력 경로를 지정합니다.\n" 
	                                                        + "-D 경로의 상대 경로를 입력 합니다.")
	private String deployWin;
	
	@Parameter(names = "-D_WEB", arity = 1, description   =   "WebBrowser용 deploy 파일이 저장될 출력 경로를 지정합니다.\n" 
	                                                        + "-D 경로의 상대 경로를 입력 합니다.")
	private String deployWeb;
	
	@Parameter(names = "-D_AND", arity = 1, description   =   "Android용 deploy 파일이 저장될 출력 경로를 지정합니다.\n" 
	                                                        + "-D 경로의 상대 경로를 입력 합니다.")
	private String deployAnd;
	
	@Parameter(names = "-D_IOS", arity = 1, description   =   "IOS용 deploy 파일이 저장될 출력 경로를 지정합니다.\n" 
	                                                        + "-D 경로의 상대 경로를 입력 합니다.")
	private String deployIos;
	
	@Parameter(names = "-D_MAC", arity = 1, description   =   "MacOS용 파일이 저장될 출력 경로를 지정합니다.\n" 
	                                                        + "-D 경로의 상대 경로를 입력 합니다.")
	private String deployMac;
	
	/**
	 * Each -DT_* option names the deploy target file for one platform. When it is omitted, the
	 * getter returns null.
	 */
	@Parameter(names = "-DT_WIN", arity = 1, description   =   "Windows용 deploy 대상 파일을 지정합니다.")
	private String targetWin;
	
	@Parameter(names = "-DT_WEB", arity = 1, description   =   "WebBrowser용  deploy 대상 파일을 지정합니다.")
	private String targetWeb;
	
	@Parameter(names = "-DT_AND", arity = 1, description   =   "Android용  deploy 대상 파일을 지정합니다.")
	private String targetAnd;
	
	@Parameter(names = "-DT_IOS", arity = 1, description   =   "IOS용  deploy 대상 파일을 지정합니다.")
	private String targetIos;
	
	@Parameter(names = "-DT_MAC", arity = 1, description   =   "MacOS용  deploy 대상 파일을 지정합니다.")
	private String targetMac;

	/**
	 * Path of the archive run-information file, returned by getPackingInfoPath. Null when -PACKING
	 * is absent.
	 */
	@Parameter(names = "-PACKING", arity = 1, description   =   "Archive 실행 정보 파일의 경로를 지정합니다.")
	private String deployPacking;

	public String getDeployOutputPath() {
		return deployOutputPath;
	}
	public String getIgnoreCompressPath() {
		return ignoreCompressPath;
	}
	public String getProjectURIOnlyIos() {
		return projectURIOnlyIos;
	}
	public String getJsEngine() {
		return jsEngine;
	}
	public boolean isMerge() {
		return isMerge;
	}

	public boolean isCompress() {
		return isCompress;
	}
	
	public boolean isShrink() {
		return isShrink;
	}
	
	public boolean isIgnoreVal() {
		return isIgnoreVal;
	}
	
	public boolean isCompile() {
		return isCompile;
	}
	
	/**
	 * Returns the -MERGEXCSS flag, which either parsing or setMergeXcss may have set.
	 */
	public boolean isMergetXcss()
	{
		return isMergeXcss;
	}
	
	/**
	 * This is the only mutator in either argument class. It lets code override the parsed
	 * -MERGEXCSS value after JCommander has filled the object.
	 */
	public void setMergeXcss(boolean isMergeXcss)
	{
		this.isMergeXcss = isMergeXcss;
	}

	public String getDeployWinDir() {
		return deployWin;
	}

	public String getDeployWebDir() {
		return deployWeb;
	}

	public String getDeployAndDir() {
		return deployAnd;
	}

	public String getDeployIosDir() {
		return deployIos;
	}

	public String getDeployMacDir() {
		return deployMac;
	}

	public String getTargetWinVal() {
		return targetWin;
	}

	public String getTargetWebVal() {
		return targetWeb;
	}

	public String getTargetAndVal() {
		return targetAnd;
	}

	public String getTargetIosVal() {
		return targetIos;
	}

	public String getTargetMacVal() {
		return targetMac;
	}

	public String getPackingInfoPath() {
		return deployPacking;
	}
}
