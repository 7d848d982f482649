/*
 * Plain holder for one protocol entry: five per-platform flags (Windows, OSX, HTML5, Android,
 * iOS), plus string fields for its ID, device type, module name and target path (with separate OSX
 * variants) and class names, including Android- and iOS-specific ones. It has no logic of its own,
 * and each field is read and written only through its own getter and setter.
 */
package com.talrifen.build.generate.data;

public class ProtocolItem {
	/**
	 * All flags start false, and nothing here ties a flag to the matching module, path or
	 * class-name fields.
	 */
	boolean bWindows = false;
	boolean bOSX = false;
	boolean bHTML5 = false;
	boolean bAndroid = false;
	boolean biOS = false;
	
	/**
	 * String fields start null rather than empty, unlike the empty defaults of the property
	 * classes in this package, so callers must handle null before using them.
	 */
	String id;
	String deviceType;
	String moduleName;
	String targetPath;
	String moduleNameOSX;
	String targetPathOSX;
	String className;
	String androidClassName;
	String iOSClassName;
	
	public ProtocolItem()
	{
		
	}

	public boolean isbWindows() {
		return bWindows;
	}

	public void setbWindows(boolean bWindows) {
		this.bWindows = bWindows;
	}

	public boolean isbOSX() {
		return bOSX;
	}

	public void setbOSX(boolean bOSX) {
		this.bOSX = bOSX;
	}

	public boolean isbHTML5() {
		return bHTML5;
	}

	public void setbHTML5(boolean bHTML5) {
		this.bHTML5 = bHTML5;
	}
	
	public boolean isbAndroid() {
		return bAndroid;
	}

	public void setbAndroid(boolean bAndroid) {
		this.bAndroid = bAndroid;
	}
	
	public boolean isbiOS() {
		return biOS;
	}

	public void setbiOS(boolean biOS) {
		this.biOS = biOS;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getModuleNameOSX() {
		return moduleNameOSX;
	}

	public void setModuleNameOSX(String moduleNameOSX) {
		this.moduleNameOSX = moduleNameOSX;
	}

	public String getTargetPathOSX() {
		return targetPathOSX;
	}

	public void setTargetPathOSX(String targetPathOSX) {
		this.targetPathOSX = targetPathOSX;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getAndroidClassName() {
		return androidClassName;
	}

	public void setAndroidClassName(String androidClassName) {
		this.androidClassName = androidClassName;
	}

	public String getiOSClassName() {
		return iOSClassName;
	}

	public void setiOSClassName(String iOSClassName) {
		this.iOSClassName = iOSClassName;
	}
}
