package com.talrifen.build.generate.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * One @font-face block: family, style, weight (null when the block does not set them) and the
 * sources of its src property.
 */
public class FontFaceItem {

	String fontFamily;
	String fontStyle;
	String fontWeight;

	List<FontFileSource> fontSrcItems = new ArrayList<>();

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}

	public String getFontWeight() {
		return fontWeight;
	}

	public void setFontWeight(String fontWeight) {
		this.fontWeight = fontWeight;
	}

	/**
	 * Returns the live list; FontItem.parseSRC adds to it.
	 */
	public List<FontFileSource> getFontSrcItems() {
		return fontSrcItems;
	}

	public int getCount() {
		return fontSrcItems.size();
	}

	public FontFileSource getItem(int index) {
		return fontSrcItems.get(index);
	}
}
