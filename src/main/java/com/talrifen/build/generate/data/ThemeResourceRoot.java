/*
 * Holds a theme's source, destination and deploy roots together with two flags saying whether its
 * images and XCSS must be generated.
 */
package com.talrifen.build.generate.data;

import com.talrifen.build.generate.generator.Common;

public class ThemeResourceRoot extends ThemeResource
{
	boolean bNeedGenerateImages;
	boolean bNeedGeneratedXcss;
	
	@Override
	public void set(String src, String dest, String deploy)
	{
		// Calling set clears both generation flags, so any flag setter must run after set or its
		// value is lost.
		bNeedGenerateImages = false;
		bNeedGeneratedXcss = false;

		srcRoot = src;
		destRoot = dest;
		deployRoot = deploy;

		// url path 정리
		srcRoot = Common.getPathEndSlash(srcRoot);
		destRoot = Common.getPathEndSlash(destRoot);
		deployRoot = Common.getPathEndSlash(deployRoot);
	}

	public void setNeedGenerateXcss(boolean bSet)
	{
		bNeedGeneratedXcss = bSet;
	}

	public boolean getNeedGenerateXcss()
	{
		return bNeedGeneratedXcss;
	}

	public void setNeedGenerateImages(boolean bSet)
	{
		bNeedGenerateImages = bSet;
	}

	public boolean getNeedGenerateImages()
	{
		return bNeedGenerateImages;
	}
}
