/*
 * Holds one xcss file path with its service id and service path, plus three flags read by isTheme,
 * isImageOnly and isInclude. Values are set once in the constructor; the class has no setters.
 */
package com.talrifen.build;

public class XCSSItem {
	String xcssPath;
	String svcId;
	String svcPath;
	boolean theme;
	boolean imageOnly;
	boolean include;

	public XCSSItem(String xcss, String svcId, String svcpath, boolean theme, boolean imageonly, boolean include) {
		this.xcssPath = xcss;
		this.svcId = svcId;
		this.svcPath = svcpath;
		this.theme = theme;
		this.imageOnly = imageonly;
		this.include = include;
	}

	public boolean isTheme()
	{
		return theme;
	}

	public boolean isImageOnly()
	{
		return imageOnly;
	}

	public boolean isInclude()
	{
		return include;
	}

	public String getXcssPath()
	{
		return xcssPath;
	}

	public String getServiceId()
	{
		return svcId;
	}

	public String getServicePath()
	{
		return svcPath;
	}
}
