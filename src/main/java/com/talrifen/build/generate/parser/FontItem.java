/*
 * Parses CSS text into font-face descriptions that callers read back by index. The public parse
 * cuts the text into @font-face blocks. parseItem checks each block's braces and splits it on
 * semicolons. parseProperty sends each declaration to the family, style, weight or src setter of a
 * FontFaceItem, and parseSRC turns a src list into FontFileSource entries.
 */
package com.talrifen.build.generate.parser;

import com.talrifen.build.generate.generator.Common;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FontItem {

	final String FONTFACE_KEYWORD = "@font-face";
	
	final String FONTFACE_PROPERTY_FAMILY = "font-family";
	final String FONTFACE_PROPERTY_STYLE = "font-style";
	final String FONTFACE_PROPERTY_WEIGHT = "font-weight";
	final String FONTFACE_PROPERTY_SRC = "src";
	
	final String FONTFACE_PROPERTY_DELIMITER = ";";
	
	/**
	 * Filled only by parse(String) and never cleared, so each call appends to what earlier calls
	 * found.
	 */
	List<FontFaceItem> fontFaceItems = new ArrayList<>();

	public boolean parse(String source) {
		//font-face syntax 공백 trim
		source = source.trim();
		//font-face empty
		if(source.isEmpty()) {
			return false;
		}
		
		List<String> arrFonts = new ArrayList<>();
		//font-face keyword로 분할
		parse(FONTFACE_KEYWORD, source, arrFonts);
		
		for(int i = 0 ; i < arrFonts.size() ; i++) {
			FontFaceItem item = new FontFaceItem();

			String syntax = arrFonts.get(i);
			// A block is kept only if parseItem accepts its braces; that result says nothing about
			// the properties inside it.
			if(parseItem(syntax, item)) {
				fontFaceItems.add(item);
			}
		}
		
		// Returns true for any non-empty input, even when no block was found or kept.
		return true;
	}

	boolean parse(String keyWord, String source, List<String> arrItems) {
		// The lookahead split keeps each '@' at the start of its piece, so
		// "@font-face{a}@media{b}" gives "@font-face{a}" and "@media{b}", and only the first adds
		// "{a}".
		String[] arrSrc = source.split("(?=@)");
		
		for(int i = 0 ; i <arrSrc.length ; i++) {
			String temp = arrSrc[i];
			//source 시작 지점이 keyword인 부분만 별도로 처리
			if(!temp.isEmpty()) {
				String compareKey = temp;
				String contents = temp;
				
				//keyword와 비교하기 위해 문자열자름
				compareKey = StringUtils.mid(compareKey, 0, keyWord.length()); //@font-face
				// mid yields at most the first keyword-length characters, so shorter pieces simply
				// fail this case-sensitive match.
				if(keyWord.equals(compareKey)) {
					//{ }
					contents = contents.substring(keyWord.length());
					arrItems.add(contents);
				}
			}
		}
		return true;
	}
	
	boolean parseItem(String syntax, FontFaceItem item) {
		//{ } 한 구조의 font-face syntax 
		syntax = syntax.trim();
		//font-face 내부 syntax가 없음
		if(syntax.isEmpty()) {
			return false;
		}
		
		// The block must start with { and end with }; mid(1, length-2) then drops both, so "{a;b}"
		// (length 5) becomes "a;b".
		char chStart = '{';
		char chEnd = '}';
		
		//{ } 구조가 맞는지 
		if(syntax.charAt(0) == chStart 
			&& syntax.charAt(syntax.length() - 1) == chEnd) {
			//{ }제거 
			syntax = StringUtils.mid(syntax, 1, syntax.length() - 2);
			syntax = syntax.trim();
			
			String[] arrProperties = syntax.split(FONTFACE_PROPERTY_DELIMITER);
			if(arrProperties.length > 4) {
				//TODO property가 4개 초과인 경우 오류
			}
			// Each piece is parsed on its own and its result is ignored, so an empty or unknown
			// declaration does not reject the block.
			for(int i  = 0; i <arrProperties .length; i++) {
				parseProperty(arrProperties[i], item);
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	boolean parseProperty(String property, FontFaceItem item) {
		property = property.trim();
		// Only the first colon is removed, so later colons in the value, as in a URL, stay.
		property = property.replaceFirst(":", ""); //font-style : italic -> font-style  italic
		
		//segment empty
		if(property.isEmpty()) {
			return false;
		}
		
		//original ver.
		String value = property;
		
		// Matching uses a lower-cased copy while value keeps the original case, so "Font-Family:
		// Foo" still yields "Foo".
		property = property.toLowerCase();
		int idxFamily = property.indexOf(FONTFACE_PROPERTY_FAMILY);
		int idxStyle = property.indexOf(FONTFACE_PROPERTY_STYLE);
		int idxWeight = property.indexOf(FONTFACE_PROPERTY_WEIGHT);
		int idxSRC = property.indexOf(FONTFACE_PROPERTY_SRC);
		 
		// The first of family, style, weight and src found anywhere in the text wins;
		// "font-weight: 700" becomes "font-weight 700", found at index 0, and substring(11) gives
		// "700". A declaration matching none of them is ignored and still returns true.
		if(idxFamily >= 0) {
			String keyword = FONTFACE_PROPERTY_FAMILY; //font-family
			value = value.substring(idxFamily + keyword.length()); //font-family value => value
			value = value.trim();
			
			item.setFontFamily(value);
		} else if(idxStyle >= 0) {
			String keyword = FONTFACE_PROPERTY_STYLE;
			value = value.substring(idxStyle + keyword.length());
			value = value.trim();
			
			item.setFontStyle(value);
		} else if(idxWeight >= 0) {
			String keyword = FONTFACE_PROPERTY_WEIGHT;
			value = value.substring(idxWeight + keyword.length());
			value = value.trim();
			
			item.setFontWeight(value);
		} else if(idxSRC >= 0) {
			String keyword = FONTFACE_PROPERTY_SRC;
			value = value.substring(idxSRC + keyword.length());
			value = value.trim();
			
			if(value.isEmpty()) {
				return false;
			}
			
			// Entries are appended to the list returned by getFontSrcItems.
			if(!parseSRC(value, item.getFontSrcItems())) {
				return false;
			}
		}

		return true;
	}
	
	boolean parseSRC(String src, List<FontFileSource> itemSrc) {
		src = src.trim();
		
		//비고려 (\n, \t)
		src = src.replaceAll("[\\n\\t]", "");
		
		if(src.isEmpty()) {
			return false;
		}
		
		String[] arrSrc = src.split(",");
		if(arrSrc.length <= 0) {
			return false;
		}
		
		for(int k = 0 ; k < arrSrc.length ; k++) {
			FontFileSource item = new FontFileSource();
			String srcStr = arrSrc[k].trim();
			
			String temp = StringUtils.left(srcStr, 6);
			// A local( entry loses its six-character prefix and its last character, so
			// "local(Arial)" (length 12) gives mid(6, 5) = "Arial".
			if(temp.equalsIgnoreCase("local(") ) {
				srcStr = StringUtils.mid(srcStr, 6, srcStr.length() - 7);
				item.setLocal(true);
				item.setURL(srcStr);
				
			} else {
				//local 없는 경우
				String URL = "";
				String format = "";
				
				// Text up to and including the first "url" is dropped, so "url(a.woff)
				// format('woff')" leaves "(a.woff) format('woff')", and the part before "format"
				// becomes the URL "(a.woff)".
				int idxURL = srcStr.indexOf("url");
				if(idxURL >= 0) {
					srcStr = srcStr.substring(idxURL + 3);
				}
				
				char chBrace = '(';
				int idxFormat = srcStr.indexOf("format");
				
				if(idxFormat >= 0) {
					URL = StringUtils.left(srcStr, idxFormat);
					URL = URL.trim();
					
					// The text after "format" goes through Common.trimBrace with '(' and then
					// loses every double and single quote.
					format = srcStr.substring(idxFormat + 6);
					format = format.trim();
					
					//format의 ( ) or ( ""), ( '' ) -> " , ' 제거
					format = Common.trimBrace(format, chBrace, true);
					format = format.replace("\"", "");
					format = format.replace("'", "");
				} else { //format 없는 경우
					// With no format, the whole remaining text is the URL and format stays empty.
					URL = srcStr;
					URL = URL.trim();
				}
				
				item.setLocal(false);
				item.setURL(URL);
				item.setFormat(format);
			}
			itemSrc.add(item);
		}
		
		return true;
	}
	
	public int getFontFaceItemCount() {
		return fontFaceItems.size();
	}
	
	public FontFaceItem getFontFaceItem(int index) {
		// An index outside 0 to count-1 throws IndexOutOfBoundsException from the list.
		return fontFaceItems.get(index);
	}
}
