/*
 * Holds the generation options that JCommander fills from the command line; Main reads them
 * through the getters and copies them into ParseCmd. Flags take no value and default to false,
 * while string and list options stay null when they are not given. -BROWSER values pass through
 * BrowsersSplitter and -JSVERSION through JSVersionValidator before they are stored.
 */
package com.talrifen.build.cli.args;

import com.beust.jcommander.Parameter;
import com.talrifen.build.cli.args.converter.BrowsersSplitter;
import com.talrifen.build.cli.args.validator.JSVersionValidator;

import java.util.List;

public class GenerateArgs {
	
	@Parameter(names = "-REGENERATE", arity = 0, description = "파일 수정 여부와 상관 없이 모든 항목에 대하여 Generate를 수행합니다.\n" +
															   "이 옵션이 없을 경우 수정된 이력이 없는 파일은 Generate를 수행하지 않습니다.")
	private boolean isRegenerate = false;
	
	/**
	 * The splitter turns one argument into several list entries; per the description, values are
	 * separated by ',' or ';'.
	 */
	@Parameter(names = "-BROWSER", arity = 1, splitter = BrowsersSplitter.class, description = "Theme 및 xcss파일을 generate 할 때 생성할 특정 WebBrowser용 css 파일을 별도로 지정합니다.\n"
			+ "복수 입력 시 ','(Comma) 또는 ';'(Semicolon)으로 구분합니다.\n"
			+ "주의 : Nexacro에서 지원되는 Browser 이외의 값은 지정할 수 없습니다.\n"
			+ "\tNRE or Talrifen Browser(deprecated)\n"
			+ "\tInternet Explorer 11\n"
			+ "\tInternet Explorer 10\n"
			+ "\tChrome\n"
			+ "\tFirefox\n"
			+ "\tOpera\n"
			+ "\tSafari\n"
			+ "V26부터 이 옵션은 지원하지 않습니다.")
	private List<String> browsers;
	
	/**
	 * The validator checks the raw string before it is assigned. An unsupported version makes
	 * parsing fail and never reaches ParseCmd, while an absent option leaves the field null.
	 */
	@Parameter(names = "-JSVERSION", arity = 1, validateWith = JSVersionValidator.class, description = "JavaScript를 generate 할 때 적용할 ECMAScript 표준 버전을 지정합니다.\n"
			+ "해당 옵션을 추가하지 않았을 경우 기본값은 ECMAScript 2015로 처리됩니다.\n"
			+ "이 옵션이 사용될 경우 Project 와 관련 된 모든 항목이 Regenerate 됩니다.\n"
			+ "주의 : Nexacro에서 지원되는 Script Version 이외의 값은 지정할 수 없습니다.\n"
			+ "\tECMAScript 5\n"
			+ "\tECMAScript 2015\n"
			+ "\tECMAScript 2015(ES6) 의 일부 기능은 Browser 의 사양에 따라 동작되지 않을 수 있습니다.")
	private String jsVersion;

	@Parameter(names = "-DEFER", arity = 0, description = "bootstrap generate시 script tag내 defer 속성을 지정합니다.")
	private boolean isDefer = false;
	
	@Parameter(names = "-SPLASH", arity = 0, description = "bootstrap generate시 모듈들이 로드되는 동안 표시할 스플래시를 포함합니다.")
	private boolean isSplash = false;
	
	@Parameter(names = "-RTL", arity = 0, description = "xcss, theme generate시에 RTL용 generate 결과를 포함합니다.")
	private boolean isRTL = false;
	
	/**
	 * Stored exactly as given; Main passes it unchanged to ParseCmd.setRoutePath.
	 */
	@Parameter(names = "-ROUTE", arity = 1, description = "bootstrap generate시 library 경로 앞에 붙일 Route 경로를 지정합니다.")
	private String routePath;
	
	public boolean isRegenerate() {
		return this.isRegenerate;
	}
	
	public List<String> getBrowsers() {
		return this.browsers;
	}
	
	public String getJsVersion() {
		return this.jsVersion;
	}
	
	public boolean isDefer() {
		return this.isDefer;
	}

	public boolean isRTL() {
		return this.isRTL;
	}
	
	public boolean isSplash() {
		return this.isSplash;
	}

	public String getRoutePath() {
		return this.routePath;
	}
}
