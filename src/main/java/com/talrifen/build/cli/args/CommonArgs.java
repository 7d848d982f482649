/*
 * Holds the options shared by every build command, filled in by JCommander from the command line
 * through the @Parameter annotations on each field. After parsing, callers read values through the
 * getters. Options that are not given keep their field defaults: null for strings and lists, false
 * for flags. Only -P, -O and -B are enforced as required at parse time.
 */
package com.talrifen.build.cli.args;

import com.beust.jcommander.Parameter;
import com.talrifen.build.cli.args.converter.FileNameSplitter;
import com.talrifen.build.cli.args.converter.MultipleValueSplitter;

import java.util.List;

public class CommonArgs {
	
	/**
	 * With required = true, JCommander fails the parse when -P is missing, unless a help option
	 * (help = true) is present. With arity 1, the next token becomes the value.
	 */
	@Parameter(names = "-P", required = true, arity = 1, description = "작업을 수행할 Project의 Target XRPJ 파일 경로를 지정합니다.\n" 
																     + "이 옵션은 반드시 입력되어야 합니다.")	
	private String xprjPath;
	
	@Parameter(names = "-O", required = true, arity = 1, description = "Generate된 파일이 저장될 출력 경로를 지정합니다.\n" 
																	 + "지정된 경로가 존재하지 않는 경우 자동으로 경로를 생성합니다.\n" 
			 														 + "이 옵션은 반드시 입력되어야 합니다.")
	private String generatedOutputPath;
	
	@Parameter(names = "-B", required = true, arity = 1, description =  "Generate에 필요한 라이브러리 파일들이 있는 경로를 지정합니다.\n" 
			                                                         +  "이 옵션은 반드시 입력되어야 합니다.")
	private String libPath;
	
	/**
	 * This option is not required at parse level, so getGenerateRulePath returns null when it is
	 * omitted, even though the description asks for it.
	 */
	@Parameter(names = "-GENERATERULE", arity = 1, description =    "Generate Rule 파일들이 있는 경로를 지정합니다.\n" 
																  + "V24부터 이 옵션은 반드시 입력되어야 합니다.")
	private String generateRule;

	/**
	 * No default is set in this class, so getCssRulePath returns null when -CSSRULE is omitted.
	 */
	@Parameter(names = "-CSSRULE", arity = 1, description =    "Css Rule 파일들이 있는 경로를 지정합니다.\n" 
			                                                  + "해당 옵션을 추가하지 않았을 경우, 최신버전(1.3)으로 적용됩니다.\n"
			                                                  + "V24부터 '-GENERATERULE'로 변경 됩니다.")
	private String cssRulePath;
	
	/**
	 * With arity 1 the whole quoted argument, such as "'c:\a.xfdl','c:\b.xfdl'", arrives as one
	 * token, and FileNameSplitter turns it into the list elements. The list is null when -FILE is
	 * absent.
	 */
	@Parameter(names = "-FILE", splitter = FileNameSplitter.class, arity = 1,
			   description =    "작업대상 파일을 직접 지정합니다.\n"
				              + "여러 개의 파일을 한번에 지정할 수 있습니다.\n"
				              + "복수 입력 시 ','(Comma) 또는 ';'(Semicolon)으로 구분하며, 각각의 파일은 ''(Quotation Mark)으로 감싸서 지정합니다.\n"
				              + "예시 : -FILE \"'c:\\a.xfdl','c:\\b.xfdl'\"")
	private List<String> fileNames;
	
	/**
	 * MultipleValueSplitter divides the single token into service prefix IDs. The description
	 * names comma or semicolon as separators. The list is null when -SERVICE is absent.
	 */
	@Parameter(names = "-SERVICE", splitter = MultipleValueSplitter.class, arity = 1, 
			   description =    "작업대상 서비스를 직접 지정합니다.\n" 
				              + "여러 개의 Service prefix ID를 한번에 지정할 수 있습니다.\n" 
				              + "복수 입력 시 ','(Comma) 또는 ';'(Semicolon)으로 구분합니다.")
	private List<String> serviceNames;
	
	/**
	 * Because arity is 0, the mere presence of -BOOTSTRAP sets this to true. Otherwise it stays
	 * false.
	 */
	@Parameter(names = "-BOOTSTRAP", splitter = FileNameSplitter.class, arity = 0, 
			   description =    "Bootstrap에 해당 하는 파일들을 생성합니다.\n"
				              + "* -FILE, -BOOTSTRAP, -MODULE 등으로 작업대상을 지정하지 않을 경우 Project 와 관련된 모든 항목에 대해서 작업을 수행합니다.")
	private boolean isBootstrap;
	
	@Parameter(names = "-MODULE", arity = 0, description =    "Module 관련 파일 (/nexacrolib)에 대해서 작업을 수행합니다.")
	private boolean isModuleOnly = false;
	
	@Parameter(names = "-L", arity =1, description = "출력 로그를 저장할 파일의 경로를 지정합니다.")
	private String logfilePath;
	
	/**
	 * All three names bind to this one flag. Because help = true, giving any of them lets parsing
	 * succeed without the required -P, -O and -B.
	 */
	@Parameter(names = {"-H", "-?","-HELP"}, help = true, arity = 0, description = "명령어에 관한 도움말을 제공합니다")
	private boolean isHelp = false;
	
	public String getXprjPath() {
		return xprjPath;
	}

	public String getGenerateOutputPath() {
		return generatedOutputPath;
	}

	public String getLibPath() {
		return libPath;
	}

	public List<String> getFileNames() {
		return fileNames;
	}

	public List<String> getServiceNames() {
		return serviceNames;
	}

	public boolean isBootstrap() {
		return isBootstrap;
	}

	public boolean isModuleOnly() {
		return isModuleOnly;
	}

	public String getLogfilePath() {
		return logfilePath;
	}

	public boolean isHelp() {
		return isHelp;
	}

	public String getCssRulePath() {
		return cssRulePath;
	}
	
	/**
	 * Returns the value of -GENERATERULE, which is stored in the field generateRule.
	 */
	public String getGenerateRulePath() {
		return generateRule;
	}
}
