/*
 * Mutable settings for one generation run: source, target and CSS-rule paths, version strings,
 * keys, layout and version flags, and a browser list. Callers fill it through setters and read
 * values back through getters; nothing here checks or links the values. Paths, appKey,
 * collisionPreventKey, themeKey and browserList start null, while themeVersion and imagercVersion
 * start as empty strings, so those two can be used without a null check.
 */
package com.talrifen.build;

import java.util.ArrayList;
import java.util.List;

public class GenerateConfig {
	/**
	 * Fields are package-private, so code in com.talrifen.build can read and write them without
	 * the accessors.
	 */
	String sourcePath;
	String targetPath;
	String cssRulePath;
	String themeVersion;
	String imagercVersion;
	String appKey;
	String collisionPreventKey;
	String themeKey;
	/**
	 * Flags start false; each setter name drops the b prefix while its getter keeps it, e.g.
	 * setRtl pairs with isbRtl.
	 */
	boolean bRtl = false;
	boolean bModuleDeveloper = false;
	boolean bExceedTalrifenV21 = false;
	boolean bExceedTalrifenV24 = false;
	/**
	 * Null until setBrowserList is called; getBrowserList returns this very list, so changes the
	 * caller makes to it reach the config.
	 */
	ArrayList<String> browserList = null;

    public GenerateConfig()
    {
    	sourcePath = null;
    	targetPath = null;
    	cssRulePath = null;
    	themeVersion = "";
    	imagercVersion = "";
    	appKey = null;
    }

    public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getCssRulePath() {
		return cssRulePath;
	}

	public void setCssRulePath(String cssRulePath) {
		this.cssRulePath = cssRulePath;
	}

	public String getThemeVersion() {
		return themeVersion;
	}

	public void setThemeVersion(String themeVersion) {
		this.themeVersion = themeVersion;
	}

	public String getImagercVersion() {
		return imagercVersion;
	}

	public void setImagercVersion(String imagercVersion) {
		this.imagercVersion = imagercVersion;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	public String getAppKey() {
		return appKey;
	}

	public String getCollisionPreventKey() {
		return collisionPreventKey;
	}

	public void setCollisionPreventKey(String collisionPreventKey) {
		this.collisionPreventKey = collisionPreventKey;
	}

	public String getThemeKey() {
		return themeKey;
	}

	public boolean isbRtl() {
		return bRtl;
	}

	public void setRtl(boolean bRtl) {
		this.bRtl = bRtl;
	}
	
	public boolean isbModuleDeveloper() {
		return bModuleDeveloper;
	}

	public void setModuleDeveloper(boolean bModuleDeveloper) {
		this.bModuleDeveloper = bModuleDeveloper;
	}

	public boolean isbExceedTalrifenV21() {
		return bExceedTalrifenV21;
	}

	public void setExceedTalrifenV21(boolean bExceedTalrifenV21) {
		this.bExceedTalrifenV21 = bExceedTalrifenV21;
	}
	
	public boolean isbExceedTalrifenV24() {
		return bExceedTalrifenV24;
	}
	
	public void setExceedTalrifenV24(boolean bExceedTalrifenV24) {
		this.bExceedTalrifenV24 = bExceedTalrifenV24;
	}

	public ArrayList<String> getBrowserList() {
		return browserList;
	}

	/**
	 * Stores the caller's list object itself when it is an ArrayList, so later changes to that
	 * list show through getBrowserList; any other list is copied.
	 */
	public void setBrowserList(List<String> browserList) {
		this.browserList = (browserList == null || browserList instanceof ArrayList)
				? (ArrayList<String>) browserList : new ArrayList<String>(browserList);
	}
}
