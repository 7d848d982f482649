/*
 * Holds the four minimum and maximum width and height values of an object as strings, all empty
 * until set. check routes a property ID, matched without regard to case, into the matching field
 * and raises bSetting, so a caller can pass every property through it and then ask
 * isSettingProperty whether any min/max value appeared. The index-based methods map
 * Common.POSITION_MINMAX_INDEX values to the same four names and fields, so a caller can loop over
 * indices to read, write or name them.
 */
package com.talrifen.build.generate.data;

import com.talrifen.build.generate.generator.Common;

public class PositionMinmaxProperties {
	public PositionMinmaxProperties()
	{
		minWidth = "";
		maxWidth = "";
		minHeight = "";
		maxHeight = "";
	}
	
	/**
	 * Empties the four values but leaves bSetting as it is; call setSetting(false) as well to
	 * start over.
	 */
	public void clear()
	{
		minWidth = "";
		maxWidth = "";
		minHeight = "";
		maxHeight = "";
	}
	
	String minWidth;
	String maxWidth;
	String minHeight;
	String maxHeight;
	
	/**
	 * Changed only by check and setSetting; the plain setters and setPropertyValue leave it as it
	 * is.
	 */
	boolean bSetting = false;

	public void setSetting(boolean setting)
	{
		this.bSetting = setting;
	}
	
	public boolean isSettingProperty() {
		return bSetting;
	}
		
	public String getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(String minWidth) {
		this.minWidth = minWidth;
	}

	public String getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(String maxWidth) {
		this.maxWidth = maxWidth;
	}

	public String getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(String minHeight) {
		this.minHeight = minHeight;
	}

	public String getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(String maxHeight) {
		this.maxHeight = maxHeight;
	}

	/**
	 * For example, check("MinWidth", "10") stores 10 in minWidth and returns true, while
	 * check("left", "10") returns false and changes nothing.
	 */
	public boolean	check(String propID, String value)
	{
		if(propID.equalsIgnoreCase("minwidth"))
		{
			minWidth = value;
			bSetting = true;
			return true;
		}
		else if(propID.equalsIgnoreCase("maxwidth"))
		{
			maxWidth = value;
			bSetting = true;
			return true;
		}
		else if(propID.equalsIgnoreCase("minheight"))
		{
			minHeight = value;
			bSetting = true;
			return true;
		}
		else if(propID.equalsIgnoreCase("maxheight"))
		{
			maxHeight = value;
			bSetting = true;
			return true;
		}

		return false;
	}

	/**
	 * Any index outside the four POSITION_MINMAX_INDEX values yields an empty string, as in
	 * getPropertyValue.
	 */
	public static String getPropertyName(int nIndex)
	{
		if(nIndex == Common.POSITION_MINMAX_INDEX.position_min_width.getValue())
			return "minwidth";
		else if(nIndex == Common.POSITION_MINMAX_INDEX.position_max_width.getValue())
			return "maxwidth";
		else if(nIndex == Common.POSITION_MINMAX_INDEX.position_min_height.getValue())
			return "minheight";
		else if(nIndex == Common.POSITION_MINMAX_INDEX.position_max_height.getValue())
			return "maxheight";

		return "";
	}

	public String getPropertyValue(int nIndex)
	{
		if(nIndex == Common.POSITION_MINMAX_INDEX.position_min_width.getValue())
			return minWidth;
		else if(nIndex == Common.POSITION_MINMAX_INDEX.position_max_width.getValue())
			return maxWidth;
		else if(nIndex == Common.POSITION_MINMAX_INDEX.position_min_height.getValue())
			return minHeight;
		else if(nIndex == Common.POSITION_MINMAX_INDEX.position_max_height.getValue())
			return maxHeight;

		return "";
	}

	/**
	 * Writes the field without touching bSetting; unknown indices are ignored.
	 */
	public void		setPropertyValue(int nIndex, String value)
	{
		if(nIndex == Common.POSITION_MINMAX_INDEX.position_min_width.getValue())
			minWidth = value;
		else if(nIndex == Common.POSITION_MINMAX_INDEX.position_max_width.getValue())
			maxWidth = value;
		else if(nIndex == Common.POSITION_MINMAX_INDEX.position_min_height.getValue())
			minHeight = value;
		else if(nIndex == Common.POSITION_MINMAX_INDEX.position_max_height.getValue())
			maxHeight = value;
	}
}
