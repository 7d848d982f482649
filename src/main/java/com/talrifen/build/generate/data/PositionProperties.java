/*
 * Holds the six position values of an object (left, top, width, height, right, bottom) as strings
 * and records whether any was set. The instance check stores a value by name and raises bSetting,
 * while the static check only tells whether a name is one of the six. Index-based accessors
 * translate between Common.POSITION_INDEX values, the lowercase names and the fields, so a caller
 * can walk the indices to read, write or name each value.
 */
package com.talrifen.build.generate.data;

import com.talrifen.build.generate.generator.Common;

public class PositionProperties {
		
	String left;
	String top;
	String width;
	String height;
	String right;
	String bottom;
	
	/**
	 * Raised by check and setbSetting and lowered by clear; isSettingProperty and isbSetting both
	 * read it.
	 */
	boolean bSetting;
		
	public PositionProperties()
	{
		clear();
	}
	
	/**
	 * Package-private; unlike clear in PositionMinmaxProperties, this one also lowers bSetting.
	 */
	void	clear()
	{
		bSetting = false;
		
		left = "";
		top = "";
		width = "";
		height = "";
		right = "";
		bottom = "";
	}
	
	public boolean isSettingProperty()
	{
		return bSetting;
	}
	
	/**
	 * Matches names without regard to case and changes no state, so a caller can test a name such
	 * as "Width" before deciding where to store its value.
	 */
	public static boolean check(String propID)
	{
		if(propID.equalsIgnoreCase("left") 
			|| propID.equalsIgnoreCase("top")
			|| propID.equalsIgnoreCase("width")
			|| propID.equalsIgnoreCase("height")
			|| propID.equalsIgnoreCase("right")
			|| propID.equalsIgnoreCase("bottom")) return true;

		return false;
	}
	
	/**
	 * Accepts the same case-insensitive names as the static check; a match stores the value and
	 * raises bSetting, and any other name returns false with no change.
	 */
	public boolean	check(String propID, String value)
	{
		if(propID.equalsIgnoreCase("left"))
		{
			left = value;
			bSetting = true;
			return true;
		}
		else if(propID.equalsIgnoreCase("top"))
		{
			top = value;
			bSetting = true;
			return true;
		}
		else if(propID.equalsIgnoreCase("width"))
		{
			width = value;
			bSetting = true;
			return true;
		}
		else if(propID.equalsIgnoreCase("height"))
		{
			height = value;
			bSetting = true;
			return true;
		}
		else if(propID.equalsIgnoreCase("right"))
		{
			right = value;
			bSetting = true;
			return true;
		}
		else if(propID.equalsIgnoreCase("bottom"))
		{
			bottom = value;
			bSetting = true;
			return true;
		}

		return false;
	}
	
	/**
	 * Inverse of getPositionPropertyIndex for the six indices; any other index gives an empty
	 * string.
	 */
	public static String getPositionPropertyName(int nIndex)
	{
		if(nIndex == Common.POSITION_INDEX.position_left.getValue())
			return "left";
		else if(nIndex == Common.POSITION_INDEX.position_top.getValue())
			return "top";
		else if(nIndex == Common.POSITION_INDEX.position_width.getValue())
			return "width";
		else if(nIndex == Common.POSITION_INDEX.position_height.getValue())
			return "height";
		else if(nIndex == Common.POSITION_INDEX.position_right.getValue())
			return "right";
		else if(nIndex == Common.POSITION_INDEX.position_bottom.getValue())
			return "bottom";

		return "";
	}
	
	/**
	 * Matches names exactly, so "Left" gives -1 even though check accepts it; -1 also covers any
	 * unknown name.
	 */
	public static int getPositionPropertyIndex(String property)
	{
		if(property.equals("left"))
			return Common.POSITION_INDEX.position_left.getValue();
		else if(property.equals("top"))
			return Common.POSITION_INDEX.position_top.getValue();
		else if(property.equals("width"))
			return Common.POSITION_INDEX.position_width.getValue();
		else if(property.equals("height"))
			return Common.POSITION_INDEX.position_height.getValue();
		else if(property.equals("right"))
			return Common.POSITION_INDEX.position_right.getValue();
		else if(property.equals("bottom"))
			return Common.POSITION_INDEX.position_bottom.getValue();

		return -1;
	}
	
	/**
	 * An unknown index returns an empty string, which cannot be told apart from a value that was
	 * never set.
	 */
	public String getPositionPropertyValue(int nIndex)
	{
		if(nIndex == Common.POSITION_INDEX.position_left.getValue())
			return left;
		else if(nIndex == Common.POSITION_INDEX.position_top.getValue())
			return top;
		else if(nIndex == Common.POSITION_INDEX.position_width.getValue())
			return width;
		else if(nIndex == Common.POSITION_INDEX.position_height.getValue())
			return height;
		else if(nIndex == Common.POSITION_INDEX.position_right.getValue())
			return right;
		else if(nIndex == Common.POSITION_INDEX.position_bottom.getValue())
			return bottom;

		return "";
	}
	
	/**
	 * Writes the field but leaves bSetting unchanged; unknown indices are ignored.
	 */
	public void setPositionPropertyValue(int nIndex, String valueStr)
	{
		if(nIndex == Common.POSITION_INDEX.position_left.getValue())
			left = valueStr;
		else if(nIndex == Common.POSITION_INDEX.position_top.getValue())
			top = valueStr;
		else if(nIndex == Common.POSITION_INDEX.position_width.getValue())
			width = valueStr;
		else if(nIndex == Common.POSITION_INDEX.position_height.getValue())
			height = valueStr;
		else if(nIndex == Common.POSITION_INDEX.position_right.getValue())
			right = valueStr;
		else if(nIndex == Common.POSITION_INDEX.position_bottom.getValue())
			bottom = valueStr;		
	}

	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public String getBottom() {
		return bottom;
	}

	public void setBottom(String bottom) {
		this.bottom = bottom;
	}

	public boolean isbSetting() {
		return bSetting;
	}

	public void setbSetting(boolean bSetting) {
		this.bSetting = bSetting;
	}
}
