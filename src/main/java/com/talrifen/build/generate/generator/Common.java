/*
 * Static helpers that the generator's converters share: path building and rewriting, folder
 * listing and copying, text reshaping for emitted script (re-indenting, stripping comments and
 * whitespace, escaping for XML or quoted strings), turning dataset DOM elements into markup or
 * JSON-like text, sorting source files into a GENERATE_FILE_TYPE, and writing module import
 * headers. Every method is static, and the only class-wide state is the logger and INDENT_SIZE.
 * The scanning helpers work as pairs: checkComment and checkString only report whether a comment
 * or literal starts at an index, and compress then moves its own index with skipCommentPos and
 * skipStringPos. getAbsolutePath, getFileList and copyFileEx build folders and paths through
 * PathUtil and the divider constants in Defines.
 */
package com.talrifen.build.generate.generator;

import com.talrifen.build.generate.conversion.ConversionEnvironment;
import com.talrifen.build.generate.conversion.ConversionTypedef;
import com.talrifen.build.generate.data.ValueStr;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.PathUtil;
import com.talrifen.build.io.FileUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Common {

	/**
	 * Shared by getFileList, which warns when the folder is missing, and by getFileDateTime, which
	 * warns when the file time cannot be read.
	 */
	private static Logger logger = LoggerFactory.getLogger(Common.class);

	public static final String HTTP_PREFIX = "http://";
	public static final String HTTPS_PREFIX = "https://";
	/**
	 * getAbsolutePath and getRelativePath check the first 7 characters of a path against this
	 * prefix, ignoring case, and cut them off before they parse the rest.
	 */
	public static final String FILEHEAD_PREFIX = "file://";

	public static final String CR_LF = "\r\n";

	public static final String DEFAULT_THEME_XCSS_FILE = "theme.xcss";

	public static final String UX_SERVICE_RESOURCE = "resource";
	public static final String UX_SERVICE_CSS = "xcss";
	public static final String UX_SERVICE_FILE = "file";

	public static final String UX_FILE_EXT_CDL = "xcdl";
	public static final String UX_FILE_EXT_MODULE_PROJECT = "xmprj";
	public static final String UX_FILE_EXT_PROJECT = "xprj";
	public static final String UX_FILE_EXT_THEME = "xtheme";
	public static final String UX_FILE_EXT_JSON = "json";
	public static final String UX_FILE_EXT_SCRIPT = "js";
	public static final String UX_FILE_EXT_XCSS = "xcss";
	public static final String UX_FILE_EXT_SVG = "svg";
	public static final String UX_FILE_EXT_SVGZ = "svgz";

	public static final String UX_THEME_SERVICEID = "theme";
	public static final String UX_EXTLIB_SERVICEID = "extlib";
	public static final String UX_PLUGIN_SERVICEID = "plugin";
	public static final String UX_INITVALUE_SERVICEID = "initvalue";
	public static final String UX_SERVICE_FORM = "form";
	public static final String UX_SERVICE_JS = "js";
	public static final String UX_IMAGERC_SERVICEID = "imagerc";
	public static final String UX_DEPLOY_SCRIPT_ECMA5 = "ECMAScript 5";
	public static final String UX_DEPLOY_SCRIPT_ECMA6 = "ECMAScript 2015,ECMAScript 2015(ES6)";
	public static final String UX_FONT_SERVICEID = "font";

	public static final String UX_XCSS_URL = "./_resource_/_xcss_/";

	public static final String TALRIFEN_BASELIB = "nexacrolib";
	public static final String TALRIFEN_BASELIB_JSON = "nexacrolib.json";
	public static final String TALRIFEN_BASELIB_COMPONENT = "component";
	public static final String TALRIFEN_BASELIB_FRAMEWORK = "framework";
	public static final String TALRIFEN_BASELIB_FRAMEWORK_JSON = "Framework.json";
	public static final String TALRIFEN_BASELIB_RESOURCES = "resources";
	public static final String TALRIFEN_BASELIB_RESOURCES_JSON = "Resource.json";
	public static final String TALRIFEN_BASELIB_APPLOADER_JS = "apploader.js";

	public static final String TALRIFEN_USERLIB_PREFIX_PATH = "_extlib_";
	public static final String TALRIFEN_USERLIB_PREFIX = "extlib::";

	/**
	 * The same query key in two forms: one with the leading '?' that starts a query string, and
	 * one without it, for text that already holds a query.
	 */
	public static final String TALRIFEN_NEXAVERSION = "?nexaversion=";
	public static final String TALRIFEN_NEXAVERSION2 = "nexaversion=";

	public static final String TALRIFEN_OBJECT_VIEW = "talrifen.View";
	public static final String TALRIFEN_OBJECT_CLASS_DATASET = "talrifen.NormalDataset";
	public static final String TALRIFEN_OBJECT_CLASS_DATAOBJECT = "talrifen.DataObject";

	public static final String TALRIFEN_PLUGIN_PREFIX = "plugin::";
	public static final String TALRIFEN_PLUGIN_PREFIX_PATH = "_plugins_";
	public static final String TALRIFEN_PLUGIN_PREFIX_ID = "plugin";
	public static final String TALRIFEN_MODULE_CORDOVA_PLUGIN = "Cordova.json";
	public static final String TALRIFEN_CORDOVA_PLUGIN_JS = "cordova_plugin.js";

	public static final String TALRIFEN_OBJECT_ID_LAYOUT = "talrifen.Layout";

	public static final String INNERDATASET_STR = "innerdataset";
	public static final String RESOURCE_ROOT_DIR = "_resource_";

	/**
	 * The resource prefixes below are a service name followed by this token, e.g. PREFIX_THEME is
	 * "theme::".
	 */
	public static final String PREFIX_TOKEN = "::";
	public static final String PREFIX_THEME = "theme" + PREFIX_TOKEN;
	public static final String PREFIX_IMAGERC = "imagerc" + PREFIX_TOKEN;
	public static final String PREFIX_STRINGRC = "stringrc" + PREFIX_TOKEN;
	public static final String RESOURCE_STRINGRC_DIR = "_stringrc_";
	public static final String DEFAULT_STRINGRESOURCE_FILE = "stringresource.xstring";

	public static final String _dot_ = ".";
	public static final String _comma_ = ",";
	public static final String _new_line_ = "\n";
	public static final String _colon_ = ":";

	public static final String ENV_VERSION = "2.1";
	public static final String GENERATE_RULE_VERSION_ENVIRONMENT = "1.05";
	public static final String GENERATE_RULE_VERSION_ADL = "1.14";
	public static final String GENERATE_RULE_VERSION_FDL = "1.04";
	public static final String GENERATE_RULE_VERSION_XCSS = "1.04";
	public static final String GENERATE_RULE_VERSION_XJS = "1.02";
	public static final String DEFAULT_GENERATED_VERSION = "1.0";

	public static final String PROTOCOL_THEME2 = "theme://";
	public static final String UX_FILE_EXT_INITVALUE = "xiv";
	public static final String UX_FILE_EXT_TEXT = "txt";
	public static final String UX_FILE_EXT_BITMAP = "bmp";
	public static final String UX_FILE_EXT_JPG = "jpg";
	public static final String UX_FILE_EXT_JPEG = "jpeg";
	public static final String UX_FILE_EXT_JPE = "jpe";
	public static final String UX_FILE_EXT_JFIF = "jfif";
	public static final String UX_FILE_EXT_GIF = "gif";
	public static final String UX_FILE_EXT_METAINFO = "info";
	public static final String UX_FILE_EXT_ICO = "ico";
	public static final String UX_FILE_EXT_CHM = "chm";
	/**
	 * Semicolon-separated extension lists in the format that getFileList splits and lowercases for
	 * its ext argument; the second list is the first plus "ico".
	 */
	public static final String UX_FILE_EXT_IMAGE = "bmp;jpg;jpeg;jpe;jfif;gif;tif;tiff;png";
	public static final String UX_FILE_EXT_IMAGEICON = "bmp;jpg;jpeg;jpe;jfif;gif;tif;tiff;png;ico";
	public static final String UX_FILE_EXT_TIF = "tif";
	public static final String UX_FILE_EXT_TIFF = "tiff";
	public static final String UX_FILE_EXT_PNG = "png";
	public static final String UX_FILE_EXT_CSS = "css";

	public static final String XCSS_BROWSER_UINAME_RUNTIME = "NRE";
	public static final String XCSS_BROWSER_UINAME_RUNTIME_OLD = "Talrifen Browser";  
	public static final String XCSS_BROWSER_UINAME_IE11 = "Internet Explorer 11";
	public static final String XCSS_BROWSER_UINAME_IE10 = "Internet Explorer 10";
	public static final String XCSS_BROWSER_UINAME_IE9 = "Internet Explorer 9";
	public static final String XCSS_BROWSER_UINAME_IE8 = "Internet Explorer 8";
	public static final String XCSS_BROWSER_UINAME_CHROME = "Chrome";
	public static final String XCSS_BROWSER_UINAME_FIREFOX = "Firefox";
	public static final String XCSS_BROWSER_UINAME_OPERA = "Opera";
	public static final String XCSS_BROWSER_UINAME_SAFARI = "Safari";

	public static final String CSS_RULE_DEFAULT_VERSION = "1.2";
	public static final String CSS_RULE_LASTEST_VERSION = "1.3";

	/**
	 * The byte order mark as a single Java char. writeFileEx checks for it before it writes the
	 * UTF-8 BOM bytes, and removeUTF8BOM strips it.
	 */
	public static final String UTF8_BOM = "\uFEFF";

	/**
	 * getFileType returns one of these constants. The int values run from -1 (not a generated
	 * type) up to 10, and getValue exposes them.
	 */
	public static enum GENERATE_FILE_TYPE {
		generate_none(-1),
		generate_adl(0),
		generate_fdl(1),
		generate_xjs(2),
		generate_theme(3),
		generate_css(4),
		generate_xcss(5),
		generate_initvaluedef(6),
		generate_env(7),
		generate_xfont(8),
		generate_cdl(9),
		generate_xstring(10);

		private final int value;

		GENERATE_FILE_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum JS_SCRIPT_VER {
		nJsVer_None, nJsVer_Es5, nJsVer_Es6,
	}

	public static enum OUTPUT_TYPE {
		typeContext, typeApplication, typeEnvironment, typeInnerForm, typeFile, typeNoRegister
	}

	public static enum GLOBAL_FILE_TYPE {
		file_typedefinition, file_appvars, file_environment
	}

	/**
	 * Integer slots for a six-value position record, where left, top, width and height come before
	 * right and bottom.
	 */
	public static enum POSITION_INDEX {
		position_left(0),
		position_top(1),
		position_width(2),
		position_height(3),
		position_right(4),
		position_bottom(5);

		private final int value;

		POSITION_INDEX(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum POSITION_MINMAX_INDEX {
		position_min_width(0),
		position_max_width(1),
		position_min_height(2),
		position_max_height(3);

		private final int value;

		POSITION_MINMAX_INDEX(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * browser_count equals the number of entries before it (7), so it can size an array that the
	 * other values index.
	 */
	public static enum BROWSER_INDEX {
		idx_runtime(0),
		idx_internet_explorer_11(1),
		idx_internet_explorer_10(2),
		idx_chrome(3),
		idx_safari(4),
		idx_firefox(5),
		idx_opera(6),
		browser_count(7);

		private final int value;

		BROWSER_INDEX(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
	/**
	 * Chooses which set of import lines makeMjsScriptString writes.
	 */
	public static enum MJS_TYPE {
		mjs_env,
		mjs_index,
		mjs_framework,
		mjs_component,
		js_talrifen,
		js_app
	}
	/**
	 * Exact, case-sensitive linear search that returns the first matching index. A null array
	 * gives -1. getFileList uses it to test a lowercased file extension against the split ext
	 * list.
	 */
	public static int findItem(String[] arrStr, String findStr) {
		if (arrStr == null) {
			return -1;
		}
		for (int idx = 0; idx < arrStr.length; idx++) {
			if (arrStr[idx].equals(findStr)) {
				return idx;
			}
		}
		return -1;
	}

	/**
	 * Same as findItem, but for a List and with optional case-insensitive matching. appendString
	 * builds its de-duplicated add on top of it.
	 */
	public static int findString(List<String> strList, String findStr, boolean bNoCase) {
		if (strList == null) {
			return -1;
		}
		for (int idx = 0; idx < strList.size(); idx++) {
			if (bNoCase) {
				if (strList.get(idx).equalsIgnoreCase(findStr)) {
					return idx;
				}
			} else {
				if (strList.get(idx).equals(findStr)) {
					return idx;
				}
			}
		}
		return -1;
	}

	/**
	 * A mutable, package-visible static. Changing it changes the width that getIndentSize gives to
	 * every tab and to an opening brace, for all callers.
	 */
	static int INDENT_SIZE = 4;

	/**
	 * Measures the leading indent of a line: a tab counts INDENT_SIZE, a space counts 1, and if
	 * the first non-blank character is '{' another INDENT_SIZE is added. For example "\t  {x"
	 * gives 4+2+4 = 10. A line that is all blanks returns its full width.
	 */
	public static int getIndentSize(String temp) {
		int ret = 0;
		for (int idx = 0; idx < temp.length(); idx++) {
			if (temp.charAt(idx) == '\t') {
				ret += INDENT_SIZE;
			} else if (temp.charAt(idx) == ' ') {
				ret++;
			} else {
				if (temp.charAt(idx) == '{') {
					ret += INDENT_SIZE;
				}
				return ret;
			}
		}
		return ret;
	}

	/**
	 * Builds an indent of `indent` spaces and hands off to the string overload. Zero returns the
	 * value untouched, and a negative count builds an empty indent, which the overload also
	 * returns untouched.
	 */
	public static String makeAutoIndentStr(String value, int indent, boolean bFirstLine) {
		if (indent == 0 || value.length() == 0) {
			return value;
		}

		String indentStr = "";
		while (indent > 0) {
			indentStr += " ";
			indent--;
		}
		return makeAutoIndentStr(value, indentStr, bFirstLine);
	}

	/**
	 * Re-indents multi-line text. Every non-empty line after the first output line gets indentStr,
	 * trailing blanks are trimmed, and every line break comes out as "\r\n". A line that ends
	 * inside an open literal keeps the next line unindented. For example "a\n  b\n" with four
	 * spaces gives "a\r\n      b\r\n".
	 */
	static String makeAutoIndentStr(String value, String indentStr, boolean bFirstLine) {
		if (value.isEmpty() || indentStr.isEmpty()) {
			return value;
		}

		StringBuilder returnStrBuilder = new StringBuilder();
		StringBuilder temp1Builder = new StringBuilder();
		StringBuilder tempBuilder = new StringBuilder(value);
		// With bFirstLine the indent goes into the text itself, so the first line is indented too.
		// Later lines are indented because returnStrBuilder is no longer empty by then.
		if (bFirstLine) {
			tempBuilder.insert(0, indentStr);
		}

		int pos = tempBuilder.indexOf("\n");

		// Single-line text skips the line loop, so it keeps its trailing blanks and gets no
		// "\r\n".
		if (pos < 0) {
			return tempBuilder.toString();
		}

		// Per-line counters, reset after each line. notIndentNext carries over to the following
		// line.
		int backSlashCountInLastString = 0;
		int stringTemplateCount = 0;
		boolean notIndentNext = false;
		String temp1 = "";

		while (pos >= 0) {
			temp1Builder.setLength(0);
			temp1Builder.append(tempBuilder, 0, pos);
			tempBuilder.delete(0, pos + 1);

			temp1 = temp1Builder.toString();

			int length = temp1.length();
			// Counts the backslashes at the end of the line. An odd count means the line break is
			// escaped, as in a string that continues onto the next line.
			for (int idx = length - 1; idx >= 0; idx--) {
				if (temp1.charAt(idx) != '\\') {
					break;
				}
				backSlashCountInLastString++;
			}

			// Template backticks are counted only when the line break is not escaped. An odd
			// number of backticks means a template literal stays open past this line, e.g. "x =
			// `a" followed by "b`".
			if (backSlashCountInLastString % 2 == 0) {
				for (int idx = length - 1; idx >= 0; idx--) {
					if (temp1.charAt(idx) != '`') {
						continue;
					}
					stringTemplateCount++;
				}
			}

			// Trimming here also removes a '\r' from CRLF input, so "\r\n" is not doubled when it
			// is appended below.
			temp1 = temp1.replaceAll("\\s+$", "");
			if (!temp1.isEmpty()) {
				// A line inside an open literal is left as is, since adding an indent would change
				// the literal's text.
				if (!notIndentNext && returnStrBuilder.length() > 0) {
					returnStrBuilder.append(indentStr);
				}
				notIndentNext = false;

				if (backSlashCountInLastString % 2 != 0) {
					notIndentNext = true;
				}
				if (stringTemplateCount % 2 != 0) {
					notIndentNext = true;
				}

				returnStrBuilder.append(temp1);
			}
			// A blank line still writes its "\r\n" but does not clear notIndentNext, so an open
			// literal continues across it.
			backSlashCountInLastString = 0;
			stringTemplateCount = 0;
			returnStrBuilder.append("\r\n");
			pos = tempBuilder.indexOf("\n");
		}

		// The text after the last '\n' is indented unless the previous line left a literal open.
		tempBuilder = new StringBuilder(tempBuilder.toString().replaceAll("\\s+$", ""));
		if (tempBuilder.length() > 0) {
			if (!notIndentNext) {
				returnStrBuilder.append(indentStr);
			}
			returnStrBuilder.append(tempBuilder);
		}

		return returnStrBuilder.toString();
	}

	public static boolean isNeedSetBOM(String path) {
		return false;
	}

	/**
	 * Writes str to path in codePage and always returns 0. With bSetBOM, the three UTF-8 BOM bytes
	 * are written straight to the stream before the encoder, whatever codePage is, unless str
	 * already begins with U+FEFF; in that case codePage encodes that char.
	 */
	public static int writeFileEx(String path, String str, Charset codePage, boolean bSetBOM) throws IOException {
		int ret = 0;


		FileOutputStream fos = new FileOutputStream(new File(path));

		if (bSetBOM && !str.startsWith("\uFEFF")) {
			// UTF-8 byte order mark
			byte BOM[] = new byte[] {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
			fos.write(BOM);
		}

		// Closing the BufferedWriter flushes it and also closes the wrapped OutputStreamWriter and
		// FileOutputStream.
		OutputStreamWriter osw = new OutputStreamWriter(fos, codePage);
		BufferedWriter bufWriter = new BufferedWriter(osw);
		bufWriter.write(str);
		bufWriter.close();
		return ret;
	}

	/**
	 * Resolves pathStr against base into a full path. http/https URLs come back unchanged. A
	 * relative pathStr has its "." and ".." segments merged into base's folder and takes base's
	 * drive. A result that is an existing directory ends with a divider. With an empty pathStr,
	 * base itself is resolved.
	 */
	public static String getAbsolutePath(String pathStr, String base) {
		if (isWebUrl(pathStr)) {
			return pathStr;
		}

		PathUtil cpMain = new PathUtil();
		String temp = base;
		// StringUtils.left also copes with strings shorter than 7 characters, so a short base
		// simply fails the prefix test.
		temp = StringUtils.left(temp, 7);
		if (temp.equalsIgnoreCase(FILEHEAD_PREFIX)) {
			temp = base;
			temp = temp.substring(7);
		} else {
			temp = base;
		}
		temp = temp.replace("/", Defines.CY_PATH_DIVIDOR_S);

		File file = new File(temp);
		// An existing folder goes to setPath. Otherwise the text goes to set() when its last dot
		// comes after its last divider, as in "a\b.txt", and to setPath() when it does not, as in
		// "a.b\c".
		if (file.isDirectory()) {
			cpMain.setPath(temp);
		} else {
			int dotPos = temp.lastIndexOf(".");
			if (dotPos >= 0) {
				int divPos = temp.lastIndexOf(Defines.CY_PATH_DIVIDOR_C);
				if (divPos < dotPos) {
					cpMain.set(temp);
				} else {
					cpMain.setPath(temp);
				}
			} else {
				cpMain.setPath(temp);
			}
		}

		if (pathStr.length() > 0) {
			PathUtil cpPath = new PathUtil();

			temp = pathStr;
			temp = StringUtils.left(temp, 7);
			if (temp.equalsIgnoreCase(FILEHEAD_PREFIX)) {
				temp = pathStr;
				temp = temp.substring(7);
			} else {
				temp = pathStr;
			}

			temp = temp.replace("/", Defines.CY_PATH_DIVIDOR_S);
			int dotPos = temp.lastIndexOf(".");
			if (dotPos >= 0) {
				int divPos = temp.lastIndexOf(Defines.CY_PATH_DIVIDOR_C);
				if (divPos < dotPos) {
					cpPath.set(temp);
				} else {
					cpPath.setPath(temp);
				}
			} else {
				cpPath.setPath(temp);
			}

			// Only a path with no drive is merged into base. One that has a drive is already full
			// and goes straight to getFullPath.
			if (cpPath.getDrive().length() == 0) {
				// A path that starts with two dividers, as a network share does, is returned
				// exactly as given.
				if (cpPath.getPath().length() > 1
						&& cpPath.getPath().charAt(0) == Defines.CY_PATH_DIVIDOR_C
						&& cpPath.getPath().charAt(1) == Defines.CY_PATH_DIVIDOR_C) {
					return pathStr;
				}

				temp = cpPath.getPath();
				if (temp.charAt(0) == Defines.CY_PATH_DIVIDOR_C) {
					temp = temp.substring(1);
				}

				if (temp.length() > 0 && temp.charAt(temp.length() - 1) == Defines.CY_PATH_DIVIDOR_C) {
					temp = StringUtils.chop(temp);
				}

				// Leading and trailing dividers are trimmed first, so splitting does not produce
				// empty first or last segments. Empty middle segments are dropped further down.
				String[] slTemp = temp.split(Pattern.quote(Defines.CY_PATH_DIVIDOR_S));
				ArrayList<String> slPath = strArrayToArrayList(slTemp);

				temp = cpMain.getPath();
				if (temp.length() != 0) {
					if (temp.charAt(0) == Defines.CY_PATH_DIVIDOR_C) {
						temp = temp.substring(1);
					}

					if (temp.length() > 0 && temp.charAt(temp.length() - 1) == Defines.CY_PATH_DIVIDOR_C) {
						temp = StringUtils.chop(temp);
					}

					slTemp = temp.split(Pattern.quote(Defines.CY_PATH_DIVIDOR_S));
					ArrayList<String> slMain = strArrayToArrayList(slTemp);

					// Merges the segments onto base's folder list. For example, base folders
					// [proj, app] with path segments [.., lib] become [proj, lib], which is
					// rebuilt as divider+"proj"+divider+"lib".
					int cnt = slPath.size();
					for (int i = 0; i < cnt; i++) {
						temp = slPath.get(i);

						if (temp.equals("..")) {
							slMain.remove(slMain.size() - 1);
						} else if (temp.equals(".")) {
						} else {
							if (temp.length() > 0) {
								slMain.add(temp);
							}
						}
					}

					temp = "";
					cnt = slMain.size();
					for (int i = 0; i < cnt; i++) {
						temp += Defines.CY_PATH_DIVIDOR_C;
						temp += slMain.get(i);
					}

					if (temp.isEmpty()) {
						cpPath.setPathStr("");
					} else {
						cpPath.setPath(temp);
					}
				} else {
					// base has no folder: pathStr keeps its own
					cpPath.setPath(cpPath.getPath());
				}
				// The drive always comes from base, since this branch handles only drive-less
				// paths.
				cpPath.setDrive(cpMain.getDrive());
			}
			pathStr = cpPath.getFullPath();
		} else {
			pathStr = cpMain.getFullPath();
		}

		// The disk is checked again so that a result naming an existing folder gets exactly one
		// trailing divider.
		file = new File(pathStr);
		if (file.isDirectory()) {
			if (pathStr.charAt(pathStr.length() - 1) != Defines.CY_PATH_DIVIDOR_C) {
				pathStr += Defines.CY_PATH_DIVIDOR_C;
			}
		}
		return pathStr;
	}

	static ArrayList<String> strArrayToArrayList(String[] strArray) {
		ArrayList<String> arrList = new ArrayList<String>();
		for (int i = 0; i < strArray.length; i++) {
			arrList.add(strArray[i]);
		}
		return arrList;
	}

	static boolean isWebUrl(String path) {
		String temp = path;
		temp = StringUtils.left(temp, 7);
		if (temp.equalsIgnoreCase(HTTP_PREFIX)) {
			return true;
		}

		temp = path;
		temp = StringUtils.left(temp, 8);
		if (temp.equalsIgnoreCase(HTTPS_PREFIX)) {
			return true;
		}

		return false;
	}

	public static String getCacheThemePath() {
		return "";
	}

	/**
	 * Adds a trailing divider char when one is missing. An empty path stays empty, not a lone
	 * divider.
	 */
	public static String getPathEndSlash(String path) {
		String temp = path;
		if (temp.isEmpty()) {
			return path;
		}
		char ch = temp.charAt(temp.length() - 1);
		if (ch != Defines.CY_PATH_DIVIDOR_C) {
			path += Defines.CY_PATH_DIVIDOR_C;
		}
		return path;
	}

	/**
	 * Removes every trailing divider, not just one, e.g. "a\\" with two dividers becomes "a".
	 */
	public static String removePathEndSlash(String path) {
		while (path.length() > 0) {
			String temp = path;
			char ch = temp.charAt(temp.length() - 1);
			if (ch != Defines.CY_PATH_DIVIDOR_C) {
				break;
			}

			path = StringUtils.left(path, path.length() - 1);
		}
		return path;
	}

	/**
	 * Moves path from one root folder to another. Both roots are given a trailing divider, so a
	 * root "a" matches "a"+divider+"x" but not "ab"+divider+"x". A path outside oldRootPath is
	 * returned unchanged.
	 */
	public static String replaceRootPath(String path, String oldRootPath, String newRootPath) {
		oldRootPath = getPathEndSlash(oldRootPath);
		// indexOf must be exactly 0: a match further in, or no match (-1), both count as outside
		// the root.
		if (path.indexOf(oldRootPath) != 0) {
			return path;
		}
		int oldLen = oldRootPath.length();
		if (path.length() < oldLen) {
			return path;
		}

		path = path.substring(oldLen);

		newRootPath = getPathEndSlash(newRootPath);
		path = newRootPath + path;
		return path;
	}

	/**
	 * Maps a file's extension, compared case-sensitively, to a generate type. An "xml" file counts
	 * only when it is the generator's environment item. Any other extension counts as a theme only
	 * if filePath, read as a folder, holds theme.xcss. Everything else is generate_none.
	 */
	public static GENERATE_FILE_TYPE getFileType(Generator generator, String filePath) {
		PathUtil cPath = new PathUtil(filePath);

		String fileExt = cPath.getFileExt();
		GENERATE_FILE_TYPE enType = GENERATE_FILE_TYPE.generate_none;

		if (fileExt.equals("xadl")) {
			enType = GENERATE_FILE_TYPE.generate_adl;
		} else if (fileExt.equals("xfdl")) {
			enType = GENERATE_FILE_TYPE.generate_fdl;
		} else if (fileExt.equals("xjs")) {
			enType = GENERATE_FILE_TYPE.generate_xjs;
		} else if (fileExt.equals(UX_FILE_EXT_XCSS)) {
			enType = GENERATE_FILE_TYPE.generate_xcss;
		} else if (fileExt.equals("xml")) {
			// An xml file that is not the loaded environment item falls through with
			// generate_none.
			if (isEnvironmentFile(generator, filePath)) {
				enType = GENERATE_FILE_TYPE.generate_env;
			}
		} else if (fileExt.equals(UX_FILE_EXT_INITVALUE)) {
			enType = GENERATE_FILE_TYPE.generate_initvaluedef;
		} else if (fileExt.equals("xfont")) {
			enType = GENERATE_FILE_TYPE.generate_xfont;
		} else if (fileExt.equals(UX_FILE_EXT_CDL)) {
			enType = GENERATE_FILE_TYPE.generate_cdl;
		} else if (fileExt.equals("xstring")) {
			enType = GENERATE_FILE_TYPE.generate_xstring;
		} else {
			// The path is treated as a folder: a divider is added and DEFAULT_THEME_XCSS_FILE is
			// looked for inside it.
			String pathStr = filePath;
			pathStr = getPathEndSlash(pathStr);
			if (isExistPath(pathStr + DEFAULT_THEME_XCSS_FILE)) {
				enType = GENERATE_FILE_TYPE.generate_theme;
			}
		}
		return enType;
	}

	/**
	 * Compares with String.equals against the environment item's original path, so a difference in
	 * case or divider style gives false. When there is no environment item, the answer is false.
	 */
	static boolean isEnvironmentFile(Generator generator, String filePath) {
		ConversionEnvironment pItem = generator.getEnvironmentItem();
		if (pItem != null) {
			if (filePath.equals(pItem.getOriginalPath())) {
				return true;
			}
		}
		return false;
	}

	public static String quote(String str) {
		return "\"" + str + "\"";
	}

	/**
	 * An empty string becomes the bare literal null. Any other string is wrapped in double quotes
	 * with no escaping.
	 */
	public static String quoteOrNull(String str) {
		return str.isEmpty() ? "null" : "\"" + str + "\"";
	}

	public static boolean isExistPath(String pathStr) {
		File file = new File(pathStr);
		return file.exists();
	}

	/**
	 * Case-sensitive: null, "", "false", "Infinity" and "-Infinity" are false. Any other text is
	 * true, including "0" and "False".
	 */
	public static boolean stringToBoolean(String str) {
		if (str != null && str.length() > 0) {
			if (str.equals("false")) {
				return false;
			}
			if (str.equals("Infinity")) {
				return false;
			}
			if (str.equals("-Infinity")) {
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Writes an element subtree back as XML text with every "description" attribute left out. Only
	 * child elements and the text of "Col" elements are kept, and an element with neither is
	 * self-closed, e.g. <Col id="a">x&y</Col> becomes <Col id="a">x&amp;y</Col>.
	 */
	public static String makeDatasetNodeString(Node node) {
		StringBuilder sbMakeString = new StringBuilder();
		List<String> arrException = new ArrayList<String>();
		arrException.add("description");

		// The cast requires node to be an Element. Recursion only ever passes ELEMENT_NODE
		// children.
		Element elementNode = (Element) node;
		String tagName = elementNode.getTagName();
		if (!tagName.isEmpty()) {
			sbMakeString.append("<").append(tagName).append(makeAttrString(node, arrException));
			
			Node nodeChild;
			StringBuilder sbChildString = new StringBuilder();
			for (nodeChild = node.getFirstChild(); nodeChild != null; nodeChild = nodeChild.getNextSibling()) {
				if (nodeChild.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				sbChildString.append(Common.makeDatasetNodeString(nodeChild));
			}
			
			// getTextContent includes the text of any descendants, and it is added after the child
			// markup that was already built.
			if (tagName.equalsIgnoreCase("Col")) {
				String value = node.getTextContent();
				if (value != null && !value.isEmpty()) {
					sbChildString.append(Common.replaceEscapeChar(value));
				}
			}
			
			if (sbChildString.length() > 0) {
				sbMakeString.append(">").append(sbChildString.toString()).append("</").append(tagName).append(">");
			} else {
				sbMakeString.append("/>");
			}
		}
		return sbMakeString.toString();
	}

	/**
	 * Returns each attribute as " name=\"value\"", with the value escaped by replaceEscapeChar.
	 * Names listed in arrException are left out, and a node with no attribute map gives "".
	 */
	public static String makeAttrString(Node node, List<String> arrException) {
		NamedNodeMap attributes = node.getAttributes();
		if (attributes == null) {
			return "";
		}

		StringBuilder sbMakeString = new StringBuilder();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attrNode = (Attr) attributes.item(i);
			String name = attrNode.getName();
			String value = attrNode.getValue();
			if (arrException.contains(name)) {
				continue;
			}
			sbMakeString.append(" ").append(name).append("=\"").append(Common.replaceEscapeChar(value)).append("\"");
		}
		return sbMakeString.toString();
	}

	/**
	 * Builds JSON-like text from a dataset element. ColumnInfo becomes an object with
	 * "ConstColumn" and "Column" arrays of attribute objects, and Rows becomes an array of {colId
	 * : text} objects. Every value is written as a quoted string escaped by replaceCarriageChar,
	 * "description" attributes are left out, and elements with other names are ignored.
	 */
	public static StringBuilder makeDatasetJsonString(Element node, boolean bGenerateRows) {
		StringBuilder sbMakeString = new StringBuilder();
		sbMakeString.append("{");
		List<String> arrException = new ArrayList<String>();
		
		arrException.add("description");
		for (Node nodeTemp = node.getFirstChild(); nodeTemp != null; nodeTemp = nodeTemp.getNextSibling()) {
			if (nodeTemp.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element nodeContents = (Element) (nodeTemp);
			String nodeName = nodeContents.getTagName();
			// With bGenerateRows false the Rows element is skipped, which gives just the column
			// definitions.
			if (!bGenerateRows && nodeName.equals("Rows")) {
				continue;
			}

			String tagName = nodeContents.getTagName();

			if (tagName.equalsIgnoreCase("ColumnInfo")) {
				sbMakeString.append("\"").append(tagName).append("\" : {");
				Node nodeColumn = nodeContents.getFirstChild();
				// Skips text and comment nodes to reach the first element child. The two loops
				// below both start from it, so ConstColumn entries are always written before
				// Column entries, whatever their order in the document.
				while (nodeColumn != null && nodeColumn.getNodeType() != Node.ELEMENT_NODE) {
					nodeColumn = nodeColumn.getNextSibling();
				}
				
				if (nodeColumn != null) {
					nodeContents = (Element) (nodeColumn);
					tagName = nodeContents.getTagName();
					
					Node nodeColumnInfo = nodeColumn;
					int nConstColumnCount = 0;
					for (nodeColumnInfo = nodeColumn; nodeColumnInfo != null; nodeColumnInfo = nodeColumnInfo.getNextSibling()) {
						if (nodeColumnInfo.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						if (!nodeColumnInfo.getNodeName().equalsIgnoreCase("ConstColumn")) {
							continue;
						}
						tagName = nodeColumnInfo.getNodeName();
						nConstColumnCount++;
						
						// The array header is written on the first match only, and a comma goes
						// before every object after the first, e.g. "ConstColumn" : [{...},{...}].
						if (nConstColumnCount == 1) {
							sbMakeString.append("\"").append(tagName).append("\" : [");
						}
						
						if (nConstColumnCount > 1) {
							sbMakeString.append(",{");
						} else {
							sbMakeString.append("{");
						}    

						NamedNodeMap attributes = nodeColumnInfo.getAttributes();
						if (attributes == null) {
							// A matched node with no attribute map wipes the whole builder and
							// returns it empty, so callers get "" and not partial text.
							sbMakeString.setLength(0);
							return sbMakeString;
						}
						
						StringBuilder sbAttrString = new StringBuilder();
						for (int i = 0; i < attributes.getLength(); i++) {
							Attr attrNode = (Attr) attributes.item(i);
							String name = attrNode.getName();
							String value = attrNode.getValue();
							if (arrException.contains(name)) {
								continue;
							}

							if (sbAttrString.length() > 0) {
								sbAttrString.append(",");
							}
							sbAttrString.append("\"").append(name).append("\" : \"").append(Common.replaceCarriageChar(value)).append("\"");
						}
						
						sbMakeString.append(sbAttrString).append("}");
					}
					
					if (nConstColumnCount > 0) {
						sbMakeString.append("]");
					}
					
					int nColumnCount = 0;
					Node nodeColumn2 = nodeColumn;
					for (nodeColumn2 = nodeColumn; nodeColumn2 != null; nodeColumn2 = nodeColumn2.getNextSibling()) {
						if (nodeColumn2.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						
						}
						if (!nodeColumn2.getNodeName().equalsIgnoreCase("Column")) {
							continue;
						}
						tagName = nodeColumn2.getNodeName();
						// When ConstColumn output came first, a single comma separates its array
						// from the Column array.
						if (nConstColumnCount > 0 && nColumnCount == 0) {
							sbMakeString.append(",");
						}
						
						nColumnCount++;
						if (nColumnCount == 1) {
							sbMakeString.append("\"").append(tagName).append("\" : [");
						}

						if (nColumnCount > 1) {
							sbMakeString.append(",{");
						} else {
							sbMakeString.append("{");
						}
      
						NamedNodeMap attributes = nodeColumn2.getAttributes();
						if (attributes == null) {
							sbMakeString.setLength(0);
							return sbMakeString;
						}

						StringBuilder sbAttrString = new StringBuilder();
						for (int i = 0; i < attributes.getLength(); i++) {
							Attr attrNode = (Attr) attributes.item(i);
							String name = attrNode.getName();
							String value = attrNode.getValue();
							if (arrException.contains(name)) {
								continue;
							}

							if (sbAttrString.length() > 0) {
								sbAttrString.append(",");
							}
							sbAttrString.append("\"").append(name).append("\" : \"").append(Common.replaceCarriageChar(value)).append("\"");
						}
						sbMakeString.append(sbAttrString).append("}");
					}
					
					if (nColumnCount > 0) {
						sbMakeString.append("]");
					}
				}
				sbMakeString.append("}");
			} else if (tagName.equalsIgnoreCase("Rows")) {
				// A comma is needed only if ColumnInfo was already written, i.e. the builder holds
				// more than the opening "{".
				if (!sbMakeString.toString().equals("{")) {
					sbMakeString.append(",");
				}
				sbMakeString.append("\"").append(tagName).append("\" : [");

				Node nodeRow = nodeContents.getFirstChild();
				for (; nodeRow != null; nodeRow = nodeRow.getNextSibling()) {
					if (nodeRow.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					// Each Col element becomes "id" : "text", taking its key from the id attribute
					// (missing gives "") and its value from getTextContent.
					Node nodeCol = nodeRow.getFirstChild();
					sbMakeString.append("{");
					while (nodeCol != null) {
						if (nodeCol.getNodeType() == Node.ELEMENT_NODE) {
							Element elemCol = (Element)nodeCol;

							String id = elemCol.getAttribute("id");
							String value = elemCol.getTextContent();
							
							StringBuilder sbAttrString = new StringBuilder();
							sbAttrString.append("\"").append(id).append("\" : \"").append(Common.replaceCarriageChar(value)).append("\"");
							sbMakeString.append(sbAttrString);
							
							if (nodeCol != null) {
								sbMakeString.append(",");
							}
						}
						nodeCol = nodeCol.getNextSibling();
					}
					// Every pair and every row is followed by a comma, and the last one is cut
					// here, so a row with no columns comes out as {} and an empty Rows as [].
					if (sbMakeString.charAt(sbMakeString.length() - 1) == ',') {
						sbMakeString.deleteCharAt(sbMakeString.length() - 1);
					}
					sbMakeString.append("}");
					if (nodeRow != null) {
						sbMakeString.append(",");
					}   
				}
				if (sbMakeString.charAt(sbMakeString.length() - 1) == ',') {
					sbMakeString.deleteCharAt(sbMakeString.length() - 1);
				}
				sbMakeString.append("]");
			}
		}
		sbMakeString.append("}");
		return sbMakeString;
	}

	/**
	 * Escapes text for an XML attribute or element body: the five markup characters become named
	 * entities, tab, CR and LF become numeric references, and any other char below 0x20 becomes a
	 * decimal reference, e.g. 0x01 becomes "&#1;".
	 */
	public static String replaceEscapeChar(String orgSentence) {

		StringBuilder strReturn = new StringBuilder();
		char ch;
		int nLength = orgSentence.length();
		for (int i = 0; i < nLength; i++) {
			ch = orgSentence.charAt(i);
			switch (ch) {
			case '"':
				strReturn.append("&quot;");
				break;
			case '<':
				strReturn.append("&lt;");
				break;
			case '>':
				strReturn.append("&gt;");
				break;
			case '&':
				strReturn.append("&amp;");
				break;
			case '\'':
				strReturn.append("&apos;");
				break;
			case '\t':
				strReturn.append("&#9;");
				break;
			case '\r':
				strReturn.append("&#13;");
				break;
			case '\n':
				strReturn.append("&#10;");
				break;
			default:
				if (ch < 0x20) {
					String strItem = String.format("%d", (int) ch);
					strReturn.append("&#").append(strItem).append(";");
				} else {
					strReturn.append(ch);
				}
			}
		}
		return strReturn.toString();
	}

	/**
	 * Escapes text for a double-quoted JSON or script string: backslash, double quote, \b, \f, \n,
	 * \r and \t become two-character escapes. The single quote and other control characters pass
	 * through unchanged.
	 */
	public static String replaceCarriageChar(String orgSentence) {
		StringBuilder sbReturn = new StringBuilder();
		char ch;
		int nLength = orgSentence.length();
		for (int i = 0; i < nLength; i++) {
			ch = orgSentence.charAt(i);
			switch (ch) {
			case '\\':
				sbReturn.append("\\").append("\\");
				break;
			case '\"':
				sbReturn.append("\\").append("\"");
				break;
			case '\b':
				sbReturn.append("\\").append("b");
				break;
			case '\f':
				sbReturn.append("\\").append("f");
				break;
			case '\n':
				sbReturn.append("\\").append("n");
				break;
			case '\r':
				sbReturn.append("\\").append("r");
				break;
			case '\t':
				sbReturn.append("\\").append("t");
				break;
			default:
				sbReturn.append(ch);
			}
		}
		return sbReturn.toString();
	}

	/**
	 * propName is not used; only the backslashes in value are turned into forward slashes.
	 */
	public static String convertUrl(String propName, String value) {
		return value.replace("\\", "/");
	}

	/**
	 * Strips block and line comments from script text, and every space, tab, CR and LF too when
	 * bCheckSpace is set. Single- and double-quoted literals are copied whole, comment markers and
	 * all, so "a // b" inside quotes stays as it is.
	 */
	public static String compress(String source, boolean bCheckSpace) {
		String compressStr = "";

		int length = source.length();
		for (int i = 0; i < length; i++) {
			char ch = source.charAt(i);
			if (bCheckSpace && isSpace(ch)) {
			} else if (checkComment(source, ch, i, false)) {
				i = skipCommentPos(source, i + 2, source.charAt(i + 1) == '/');
			} else {
				int start = i;
				// skipStringPos returns the index of the matching unescaped quote, and mid copies
				// from the opening quote through that index. For an unclosed literal i reaches the
				// end and mid copies the rest.
				if (checkString(source, ch, i, false)) {
					i = skipStringPos(source, i + 1, ch);
					String temp = StringUtils.mid(source, start, i - start + 1);
					compressStr += temp;
				} else {
					compressStr += ch;
				}
			}
		}
		return compressStr;
	}

	private static int skipCommentPos(String source, int nPos, boolean bSingleLine) {
		int length = source.length();
		while (nPos < length) {
			char ch = source.charAt(nPos);
			if (bSingleLine && (ch == '\n' || ch == '\r')) {
				return nPos;
			}
			if (!bSingleLine && ch == '*' && nPos + 1 < length && source.charAt(nPos + 1) == '/') {
				return nPos + 1;
			}
			nPos++;
		}
		return nPos;
	}

	/**
	 * Returns the index of the first chEnd whose preceding backslash run is even, i.e. the quote
	 * is not escaped, or the length if there is none.
	 */
	private static int skipStringPos(String source, int nPos, char chEnd) {
		int length = source.length();
		while (nPos < length && (source.charAt(nPos) != chEnd || checkBackslash(source, nPos - 1))) {
			nPos++;
		}
		return nPos;
	}

	static boolean isSpace(char ch) {
		return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
	}

	static boolean checkComment(String temp, int[] pos, int length) {
		pos[0]++;
		while (pos[0] < length - 1) {
			if (temp.charAt(pos[0]) == '*') {
				if (pos[0] < length) {
					if (temp.charAt(pos[0] + 1) == '/') {
						pos[0]++;
						return true;
					}
				}
			}
			pos[0]++;
		}
		return false;
	}

	/**
	 * Reports whether an unescaped '/' at nPos starts a comment (forward) or ends a block comment
	 * (reverse). The skip calls work on a local copy of nPos, since an Integer argument cannot be
	 * changed for the caller, so callers move their own index, as compress does with
	 * skipCommentPos.
	 */
	static boolean checkComment(String source, char ch, Integer nPos, boolean bReverse) {
		int length = source.length();
		if (ch == '/') {
			if (!checkBackslash(source, nPos - 1)) {
				if (bReverse) {
					if (nPos > 0) {
						if (source.charAt(nPos - 1) == '*') {
							nPos -= 2;
							skipReverseComment(source, nPos);
							return true;
						}
					}
				} else {
					if (nPos + 1 < length) {
						char ch2 = source.charAt(nPos + 1);
						if (ch2 == '/') {
							nPos += 2;
							skipComment(source, nPos, true);
							return true;
						} else if (ch2 == '*') {
							nPos += 2;
							skipComment(source, nPos, false);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * True when the run of backslashes ending at nPos has odd length, which means the next char is
	 * escaped. For example, in x\\" the quote sees two backslashes and is not escaped. A negative
	 * nPos gives false.
	 */
	static boolean checkBackslash(String source, int nPos) {
		if (nPos < 0) {
			return false;
		}

		int count = 0;
		for (; nPos >= 0; nPos--) {
			char ch = source.charAt(nPos);
			if (ch != '\\') {
				break;
			}
			count++;
		}

		return (count % 2 == 1);
	}

	static void skipReverseComment(String source, Integer nPos) {
		while (nPos >= 0) {
			char ch = source.charAt(nPos);
			if (ch == '*') {
				if (nPos > 0) {
					if (source.charAt(nPos + 1) == '/') {
						return;
					}
				}
			}
			nPos--;
		}
	}

	static void skipComment(String source, Integer nPos, boolean bSingleLine) {
		int length = source.length();
		while (nPos < length) {
			char ch = source.charAt(nPos);
			if (bSingleLine) {
				if (ch == '\n' || ch == '\r') {
					return;
				}
			} else {
				if (ch == '*') {
					if (nPos + 1 < length) {
						if (source.charAt(nPos + 1) == '/') {
							nPos++;
							return;
						}
					}
				}
			}
			nPos++;
		}
	}

	/**
	 * True when ch is an unescaped ' or " at nPos. Backticks are never matched. In reverse mode an
	 * escaped char is rejected before the quote test. The skip calls do not move the caller's
	 * index.
	 */
	static boolean checkString(String source, char ch, Integer nPos, boolean bReverse) {
		if (bReverse) {
			if (checkBackslash(source, nPos - 1)) {
				return false;
			}
			if (ch == '\'') {
				nPos--;
				skipReverseString(source, nPos, '\'');
				return true;
			} else if (ch == '"') {
				nPos--;
				skipReverseString(source, nPos, '"');
				return true;
			}
		} else {
			if (ch == '\'') {
				if (!checkBackslash(source, nPos - 1)) {
					nPos++;
					skipString(source, nPos, '\'');
					return true;
				}
			} else if (ch == '"') {
				if (!checkBackslash(source, nPos - 1)) {
					nPos++;
					skipString(source, nPos, '"');
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Finds the next unescaped chEnd on a local copy of nPos and returns nothing. skipStringPos is
	 * the version that returns the index.
	 */
	static void skipString(String source, Integer nPos, char chEnd) {
		int length = source.length();
		while (nPos < length) {
			char ch = source.charAt(nPos);
			if (ch == chEnd && !checkBackslash(source, nPos - 1)) {
				return;
			}
			nPos++;
		}
	}

	/**
	 * Reverse counterpart of skipString. The position it reaches is not handed back to the caller.
	 */
	static void skipReverseString(String source, Integer nPos, char chEnd) {
		while (nPos >= 0) {
			char ch = source.charAt(nPos);
			if (ch == chEnd && !checkBackslash(source, nPos - 1)) {
				return;
			}
			nPos--;
		}
	}

	/**
	 * Removes later duplicates in place and keeps the first occurrence of each value, then returns
	 * the new size. For [a,b,a,c,b], i=4 removes the second b and i=2 removes the second a, which
	 * leaves [a,b,c] and returns 3.
	 */
	public static int removeDupList(List<String> list) {
		for (int i = list.size() - 1; i >= 1; i--) {
			for (int j = i - 1; j >= 0; j--) {
				if (list.get(i).equals(list.get(j))) {
					list.remove(i);
					break;
				}
			}
		}
		return list.size();
	}

	/**
	 * Appends matching files under pathStr to arrFileList and returns its total size, which
	 * includes any entries it held before. bIncludeDir makes the scan recurse into subfolders,
	 * whose files are always added as full paths. Folders themselves are never added.
	 */
	public static int getFileList(List<String> arrFileList, String pathStr, String ext, boolean bIncludeDir, boolean bIncludeHidden, boolean bFullPath) {
		if (pathStr.isEmpty()) {
			return 0;
		}
		
		String root = pathStr;
		String slash = root;
		slash = StringUtils.right(slash, 1);
		if (!slash.equals(Defines.CY_PATH_DIVIDOR_S)) {
			root += Defines.CY_PATH_DIVIDOR_S;
		}

		// ext is a semicolon list such as "png;gif", matched case-insensitively against each
		// file's extension. An empty ext or "*.*" matches every file.
		ext = ext.toLowerCase();
		String[] arrExts = ext.split(";");


		String findPath = root;

		File dir = new File(findPath);
		// A missing folder is logged and adds nothing, and the caller still gets the current list
		// size.
		if (!dir.exists()) {
			logger.warn(String.format("Cannot find the %s : \"%s\"", "path", findPath));
			return arrFileList.size();
		}

		boolean bHidden;
		File[] files = dir.listFiles();

		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			bHidden = false;
			// isHidden is checked only when hidden files are to be excluded.
			if (!bIncludeHidden) {
				bHidden = file.isHidden();
			}
			if (bHidden) {
				continue;
			}

			String fileName = file.getName();
			if (file.isDirectory()) {
				if (bIncludeDir) {
					if (!fileName.equals(".") && !fileName.equals("..")) {
						String subDir = root;
						subDir += fileName;
						getFileList(arrFileList, subDir, ext, bIncludeDir, bIncludeHidden, true);
					}
				}
			} else {
				String filePath = root;
				filePath += fileName;

				if (ext.isEmpty() || ext.equalsIgnoreCase("*.*")) {
					if (bFullPath) {
						arrFileList.add(filePath);
					} else {
						arrFileList.add(fileName);
					}
				} else {
					PathUtil cPath = new PathUtil(filePath);
					String fileExt = cPath.getFileExt();
					fileExt = fileExt.toLowerCase();

					if (findItem(arrExts, fileExt) >= 0) {
						if (bFullPath) {
							arrFileList.add(filePath);
						} else {
							arrFileList.add(fileName);
						}
					}
				}
			}
		}
		return arrFileList.size();
	}

	public static boolean  getJsonFileList(String moduleURL, String jsonAttrs, List<String> flist) {
		return false;
	}

	/**
	 * Linear search for the first non-null entry whose id matches key, with optional
	 * case-insensitive matching. Returns its index, or -1 when there is none.
	 */
	public static int find(List<ValueStr> valueList, String key, boolean bNoCase)
	{
		int count = valueList.size();

		ValueStr value = null;
		for (int i = 0; i < count; i++) {
			value = (ValueStr)valueList.get(i);

			if (value != null) {
				if (bNoCase) {
					if (((ValueStr)value).getId().equalsIgnoreCase(key)) {
						return i;
					}
				} else if (((ValueStr)value).getId().equals(key)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the str of the first non-null entry whose id matches key. A missing key also gives
	 * "", so the result cannot tell a missing key from an empty value.
	 */
	public static String getValue (List<ValueStr> valueList, String key, boolean bNoCase)
	{
		int count = valueList.size();
		ValueStr value = null;
		for (int i = 0; i < count; i++)
		{
			value = valueList.get(i);
			if (value != null)
			{
				if (bNoCase)
				{
					if (value.getId().equalsIgnoreCase(key))
					{
						return value.getStr();
					}
				}
				else
				{
					if (value.getId().equals(key))
					{
						return value.getStr();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Makes path relative to base. It compares case-insensitively, cuts at the last shared folder
	 * divider and adds one ".." for each folder left in base. For example, base C:\proj\app\f.xfdl
	 * and path C:\proj\lib\a.js give ..\lib\a.js, and a file in the same folder gives .\g.js with
	 * bSelfAsDot or g.js without it.
	 */
	public static String getRelativePath( String base, String path, boolean bSelfAsDot ) {
		File file = new File(path);
		// A path that is already relative only has its leading '.', '/' and '\' characters
		// removed, e.g. "../a/b" becomes "a/b". The loop deletes index 0 and steps iChar back so
		// the new first char is tested, and it stops at the first other char.
		if (!file.isAbsolute()) {
			StringBuilder sb = new StringBuilder(path);
			String special = "./\\";;
			for( int iChar=0; iChar<sb.length(); iChar++){
				for( int iSp=0; iSp<special.length(); iSp++){ 
					if( sb.charAt(iChar) == special.charAt(iSp) ){
						sb.deleteCharAt(0);
						iChar--;
						break;
					}
				}
				if( iChar >= 0 ) break;
			}
			return sb.toString();
		}
		String temp = path;
		temp = StringUtils.left(temp, 7);
		if (temp.equalsIgnoreCase(FILEHEAD_PREFIX)) {
			path = path.substring(7);
		}

		int i = 0;
		int len_base = base.length(), len_path = path.length();
		// An empty base or path, or (below) no shared first character such as a different drive,
		// gives "".
		if (len_base == 0 || len_path == 0) return "";

		// i ends at the first index where the strings differ, or at the last index of the shorter
		// string when one is a prefix of the other.
		for( ; Character.toLowerCase(base.charAt(i)) == Character.toLowerCase(path.charAt(i)); )
			if(++i>=len_base || i>=len_path) { i--; break; }

		if (i == 0) return "";
		
		// If the strings differ inside a name, the cut falls back to the last divider in the
		// shared part, so "app" and "apple" are never split inside the name.
		if( (base.charAt(i) != '\\'&&base.charAt(i) != '/') || (path.charAt(i) != '\\'&&path.charAt(i) != '/') ) {
			String lBase = base;
			lBase = StringUtils.left(lBase, i);
			i = lBase.lastIndexOf("\\");
			if (i < 0) i = lBase.lastIndexOf("/");
		}

		String rBase, rPath;
		if (i <= 0) {
			rBase = base;
			rPath = path;
		} else {
			rBase = base;
			rPath = path;
			rBase = rBase.substring(i);
			rPath = rPath.substring(i);
		}

		// The output divider comes from base: '/' when it appears first or alone (and not at index
		// 0), '\' otherwise. Both remainders are then converted to it.
		int bDiv = base.indexOf("\\"), pDiv = base.indexOf("/");
		char tDivChar = '\\';
		if( (bDiv<0&&pDiv>0) || (bDiv>0&&pDiv>0&&pDiv<bDiv) ){
			tDivChar = '/';
			rBase = rBase.replace("\\", "/");
			rPath = rPath.replace("\\", "/");
		} else {
			rBase = rBase.replace("/", "\\");
			rPath = rPath.replace("/", "\\");
		}

		bDiv = 0;
		// rBase starts at a divider and holds one more for each folder level, so bDiv-1 is the
		// number of ".." steps. In the example, "\app\f.xfdl" has 2 dividers, which gives one
		// "..".
		for( i=0; i<rBase.length(); i++) if(rBase.charAt(i)==tDivChar) bDiv++;

		String rpath = "";
		for( i=0; i<bDiv-1; i++){
			if(rpath.length()>0) rpath += tDivChar;
			rpath += "..";
		}
		if( rPath.length()>0 && rpath.length()>0 && rpath.charAt(rpath.length()-1)!=tDivChar && rPath.charAt(0)!=tDivChar )
			rpath += tDivChar;
		rpath += rPath;
		// When no ".." was needed, the result still starts with the divider left from the cut, and
		// that divider is turned into "." or removed.
		if( rpath.length()>0 && rpath.charAt(0)==tDivChar  ){
			StringBuilder sb = new StringBuilder(rpath);
			if (bSelfAsDot) sb.insert(0,".");
			else sb.deleteCharAt(0);
			rpath = sb.toString();
		}

		return rpath;
	}
	
	/**
	 * Copies the files found by getFileList from src into the same relative places under dest,
	 * creating folders as needed and recording each destination path in copied when it is
	 * non-null. It returns true in every case that does not throw, and IO errors from Files.copy
	 * propagate.
	 */
	public static boolean copyDirectory(String src, String dest, String ext, boolean bRecursive, boolean bHidden, boolean bCopyNoFile, List<String> copied)
			throws IOException {
		List<String> arrFile = new ArrayList<String>();

		String srcDir = src;
		srcDir = getPathEndSlash(srcDir);

		int count = Common.getFileList(arrFile, srcDir, ext, bRecursive, bHidden, true);
		// With no matching files, only the empty destination folder is created, and only when
		// bCopyNoFile is set and src exists.
		if (count == 0) {
			if (bCopyNoFile) {
				String destDir = dest;
				destDir = getPathEndSlash(destDir);
				if (isExistPath(srcDir)) {
					PathUtil cpath = new PathUtil(destDir);
					File file = new File(cpath.getPurePath());
					if (!file.exists()) {
						file.mkdirs();
					}
				}
			}
			return true;
		}

		String srcPath, destPath, destDir;
		destDir = dest;
		destDir = getPathEndSlash(destDir);

		for (int i = 0; i < count; i++) {
			srcPath = arrFile.get(i);
			destPath = srcPath;
			// Listed paths begin with srcDir, so cutting its length leaves the relative part. For
			// example, src C:\s\ with file C:\s\img\a.png and dest D:\d\ gives D:\d\img\a.png.
			destPath = destPath.substring(srcDir.length());
			destPath = destDir + destPath;

			if (isExistPath(srcPath)) {
				PathUtil cpath = new PathUtil(destPath);
				File file = new File(cpath.getPurePath());
				if (!file.exists()) {
					file.mkdirs();
				}

				File srcFile = new File(srcPath);
				File destFile = new File(destPath);

				// Whether an existing target is replaced depends on FileUtility.copyOptions.
				Files.copy(srcFile.toPath(), destFile.toPath(), FileUtility.copyOptions);

				if (copied != null) {
					copied.add(destPath);
				}
			}
		}
		return true;
	}

	/**
	 * Copies one file. The same path with different case counts as done. bCheckPath requires the
	 * source to exist and creates the target's folder. bOverWrite makes an existing target
	 * writable first and returns false if that fails. bCheckReadonly makes the copy writable
	 * afterwards.
	 */
	public static boolean copyFileEx(String srcFile, String copyFile, boolean bCheckPath, boolean bCheckReadonly, boolean bOverWrite) throws IOException {
		if (srcFile.equalsIgnoreCase(copyFile)) {
			return true;
		}
		if (bCheckPath) {
			if (!isExistPath(srcFile)) {
				return false;
			}
			PathUtil cpath = new PathUtil(copyFile);
			File file = new File(cpath.getPurePath());
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		if (bOverWrite) {
			if (isExistPath(copyFile)) {
				File file = new File(copyFile);
				if (!file.setWritable(true)) {
					return false;
				}
			}
		}

		File fileSrc = new File(srcFile);
		File fileDest = new File(copyFile);

		Files.copy(fileSrc.toPath(), fileDest.toPath(), FileUtility.copyOptions);

		if (bCheckReadonly) {
			fileDest.setWritable(true);
		}
		return true;
	}

	public static boolean removeComment(String text, StringBuilder newText) {
		newText.setLength(0);

		int[] pos = new int[1];
		char ch;
		int fullLength = text.length();
		pos[0] = 0;
		while (pos[0] < fullLength) {
			ch = text.charAt(pos[0]);
			// checkComment leaves pos[0] on the closing '/', and the shared pos[0]++ below steps
			// past it.
			if (ch == '/' && pos[0] + 1 < fullLength && text.charAt(pos[0] + 1) == '*') {
				if (!checkComment(text, pos, fullLength)) {
					return false;
				}
			} else {
				if (pos[0] < fullLength) {
					newText.append(text.charAt(pos[0]));
				}
			}
			pos[0]++;
		}

		String temp = newText.toString();
		newText.setLength(0);
		newText.append(temp.trim());

		return true;
	}

	/**
	 * Removes one outer pair of (), {} or [] matching chStart, trimming before and after when
	 * bUpdateTrim is set, e.g. "  (a + b) " gives "a + b". Any other chStart, or text that does
	 * not start with it, is returned unchanged. A closing char is removed only if it is the last
	 * char.
	 */
	public static String trimBrace(String text, char chStart, boolean bUpdateTrim) {
		String newText = text;
		char chEnd;
		if (chStart == '(') {
			chEnd = ')';
		} else if (chStart == '{') {
			chEnd = '}';
		} else if (chStart == '[') {
			chEnd = ']';
		} else {
			return newText;
		}

		if (bUpdateTrim) {
			newText = newText.trim();
		}

		if (newText.charAt(0) != chStart) {
			return newText;
		}

		newText = newText.substring(1);

		int textLength = newText.length();
		if (newText.charAt(textLength - 1) == chEnd) {
			newText = StringUtils.mid(newText, 0, textLength - 1);
		}

		if (bUpdateTrim) {
			newText = newText.trim();
		}
		return newText;
	}

	/**
	 * getElementsByTagName returns matching descendants at every depth in document order. The
	 * parent test keeps only direct children of nodeBase, and index counts among those alone. A
	 * null result means there are not enough direct children with that name.
	 */
	public static Node getChildNode(Element nodeBase, String name, int index) {
		NodeList nodeList = nodeBase.getElementsByTagName(name);
		if (nodeList == null || nodeList.getLength() <= 0) {
			return null;
		}

		Node node = null;
		int findIndex = 0;
		int count = nodeList.getLength();
		for (int i = 0; i < count; i++) {
			node = nodeList.item(i);
			if (node == null || node.getParentNode() != nodeBase) {
				continue;
			}

			if (findIndex == index) {
				return node;
			}
			findIndex++;
		}
		return null;
	}

	/**
	 * Builds "id":"value" for JSON-like output. Only double quotes in the value are escaped, and
	 * backslashes and control characters pass through unchanged.
	 */
	public static String getAttributeString(String attrID, String attrValue) {
		String returnStr = "\"" + attrID + "\"";

		returnStr += ":";

		attrValue = attrValue.replace("\"", "\\\"");
		returnStr += "\"" + attrValue + "\"";

		return returnStr;
	}

	/**
	 * Adds string only when findString does not find it, with the same case rule. Returns true
	 * only when something was added.
	 */
	public static boolean appendString(List<String> strList, String string, boolean bNoCase) {
		if (findString(strList, string, bNoCase) < 0) {
			return strList.add(string);
		} else {
			return false;
		}
	}
 
    /**
     * Like replaceRootPath, but the part under the root is prefixed with prefix exactly as given,
     * with no divider added, and bHTML5 turns its backslashes into '/'. For example, with a
     * backslash divider, C:\prj\img\a.png under root C:\prj and prefix "theme::" gives
     * theme::img/a.png.
     */
    public static String replaceRootPathToPrefix(String pathStr, String oldRootPath, String prefix, boolean bHTML5) 
	{
		String returnStr = pathStr;

		oldRootPath = getPathEndSlash(oldRootPath);

		if (returnStr.indexOf(oldRootPath) != 0)
			return returnStr;

		int oldLen = oldRootPath.length();

		if (returnStr.length() < oldLen)
			return returnStr;

		returnStr = returnStr.substring(oldLen);

		returnStr = prefix + returnStr;

		if (bHTML5)
			returnStr = returnStr.replace("\\", "/");

		return returnStr;
	}

    public static String getTabStr(int count) {
		String returnStr = "";

		for (int i = 0; i < count; i++) {
			returnStr += "\t";
		}
		return returnStr;
	}

	/**
	 * Removes one leading U+FEFF char, if there is one.
	 */
	public static String removeUTF8BOM(String str) { 
		if (str.startsWith(UTF8_BOM)) { 
			str = str.substring(1); 
		} 
		return str; 
	}

	/**
	 * Returns 1 plus the number of '\n' chars, e.g. "a\nb\n" gives 3 and "" gives 1, so text cut
	 * at some offset gives that offset's 1-based line.
	 */
	public static int PosToLine(String text) {
		int nLine = 1;
		long pos;
		int nLength = text.length();

		for (pos = 0; pos < nLength; pos++) {
			if (text.charAt((int) pos) == '\n') {
				nLine++;
			}
		}
		return nLine;
	}

	/**
	 * Returns the last-modified time in the system time zone as 14 digits, from year down to
	 * seconds. Any failure is logged and gives "".
	 */
	public static String getFileDateTime(String path) {
		String dateTime = "";
		
		try {
			FileTime fileTime = Files.getLastModifiedTime(Paths.get(path));
			LocalDateTime convFileTime = fileTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
			dateTime = convFileTime.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));	
		} catch (Exception e) {
			logger.warn("Failed to get file time : " + path);
		}
		
		return dateTime;
	}
	
	/**
	 * Writes the import header for one MJS_TYPE. mjs_framework returns a fixed export line. Every
	 * other type needs the typedef's framework and component lists to be non-empty after line
	 * breaks are removed, and otherwise returns an empty builder. The lists are split on commas
	 * and each entry is written as a quoted module specifier.
	 */
	public static StringBuilder makeMjsScriptString(ConversionTypedef conversionTypedef, String routePath, MJS_TYPE type) {
		StringBuilder appendScript = new StringBuilder();
		Map<String, String> info = conversionTypedef.getServiceUrlInfo(Common.TALRIFEN_BASELIB);
		String executeUrl = info.get("executeurl");
		
		if(type == MJS_TYPE.mjs_framework) {
			appendScript.append("export {talrifen ,trace, system, createApp}");
			return appendScript;
		}
		
		String frameworkList = conversionTypedef.getFrameworkListMjs();
		frameworkList = frameworkList.replace("\r\n", "");
		String componentList = conversionTypedef.getComponentListMjs(ConversionTypedef.CONVERSION_TYPE.CONV_RUNTIME);
		componentList = componentList.replace("\r\n", "");

		if (frameworkList.isEmpty()) {
			return appendScript;
		}
			
		if (componentList.isEmpty()) {
			return appendScript;
		}
		// Each entry is expected to be a quoted specifier such as "./folder/x.js", since the
		// branches below rewrite its opening quote and path prefix.
		String[] arrFramework = frameworkList.split(",");
		String[] arrComponent = componentList.split(",");
		
		// One framework import per entry, each followed by a line that records the module URL.
		// These import lines end without a semicolon.
		if(type == MJS_TYPE.mjs_env) { 
			for (String framework: arrFramework) {
				appendScript.append("import {talrifen ,trace, system} from ").append(framework).append("\r\n")
					.append("talrifen.__importpath = import.meta.url;").append("\r\n");
			}
		}  else if(type == MJS_TYPE.mjs_index) {
			// The entry module: framework and component imports, then the environment module, then
			// a createApp call.
			for (String framework: arrFramework) {
				appendScript.append("import { talrifen, createApp } from ").append(framework).append(";").append("\r\n");
			}
			for (String component: arrComponent) {
				appendScript.append("import ").append(component).append(";").append("\r\n");				
			}
			appendScript.append("import \"./environment.xml.mjs\";\r\n\r\n");   
			appendScript.append("createApp(import.meta.url, talrifen);");
		} else if(type == MJS_TYPE.mjs_component) { 
			for (String framework: arrFramework) {
				// The leading "./" plus base-library folder becomes "../", for files that sit one
				// folder inside that library.
				framework = framework.replaceFirst("\\./nexacrolib/","../");
				appendScript.append("import {talrifen ,trace, system} from ").append(framework).append("\r\n");
			}
		}else if(type == MJS_TYPE.js_talrifen) { 
			// With a routePath, "./" is dropped from the library prefix, the opening quote is
			// removed and a quote plus routePath goes in front, e.g. "./lib/x.js" with routePath
			// "/app/" becomes "/app/lib/x.js". Without one, entries are written as given.
			if(routePath.length() > 0) {
				for (String framework : arrFramework) {
					framework = framework.replaceFirst("\\./nexacrolib/", "nexacrolib/");
					framework = framework.replaceFirst("\"", "");
					framework = "\""+routePath+framework;
					appendScript.append("import { talrifen, createApp, system, trace } from ").append(framework).append(";").append("\r\n");
				}
				for (String component : arrComponent) {
					component = component.replaceFirst("\\./nexacrolib/","nexacrolib/");
					component = component.replaceFirst("\"", "");
					component = "\""+routePath+component;
					appendScript.append("import ").append(component).append(";").append("\r\n");				
				}	
			} else {	
				for (String framework: arrFramework) {
					appendScript.append("import { talrifen, createApp, system, trace } from ").append(framework).append(";").append("\r\n");
				}
				for (String component: arrComponent) {
					appendScript.append("import ").append(component).append(";").append("\r\n");				
				}	
	
			}
		}else if(type == MJS_TYPE.js_app) { 
			// Same routePath rewrite as js_talrifen, but only framework entries are imported
			// before the createApp call that names the environment script.
			if(routePath.length() > 0) {
				for (String framework : arrFramework) {
					framework = framework.replaceFirst("\\./nexacrolib/", "nexacrolib/");
					framework = framework.replaceFirst("\"", "");
					framework = "\""+routePath+framework;
					appendScript.append("import { talrifen, createApp, system, trace } from ").append(framework).append(";").append("\r\n");
				}
			} else {	
				for (String framework: arrFramework) {
					appendScript.append("import { talrifen, createApp, system, trace } from ").append(framework).append(";").append("\r\n");
				}	
			}
			appendScript.append("\r\n");   
			appendScript.append("createApp(import.meta.url, talrifen, system, trace, \"./environment.xml.js\" );");
		}
		
		return appendScript;  
	}
}
