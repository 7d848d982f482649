/*
 * Collects the generator's shared constants: bit masks that choose which launch files to check and
 * which platforms to deploy, path and file-extension strings, template names, launch file names,
 * and enums that number output kinds and deploy platforms. Every member is static and final, so
 * the class holds no state and needs no call order. Two index schemes line up: DEPLOY_OS_INDEX
 * value n picks hex digit n of the BOOTSTRAP masks, so deploy_index_ios (3) matches BOOTSTRAP_IOS
 * (0x1000).
 */
package com.talrifen.build.generate.util;

import java.io.File;

public class Defines {
	/**
	 * Check flags take one bit each. The JSON launch targets fill the low four bits (0x1 to 0x8)
	 * and the HTML5 variants fill the next four (0x10 to 0x80), so any set combines with | and is
	 * tested with &. These values overlap the BOOTSTRAP masks below: 0x0010 is both CHECK_HTML5
	 * and BOOTSTRAP_HTML5. A single mask therefore cannot hold flags from both families.
	 */
	public static final long CHECK_HTML5 = 0x0010;
	public static final long CHECK_HTML5_LAUNCH	= 0x0020;
	public static final long CHECK_HTML5_QUICKVIEW = 0x0040;
	public static final long CHECK_HTML5_POPUP = 0x0080;
	public static final long CHECK_JSON_WINDOWS = 0x0001;
	public static final long CHECK_JSON_ANDROID = 0x0002;
	public static final long CHECK_JSON_IOS = 0x0004;
	public static final long CHECK_JSON_MACOS = 0x0008;

	/**
	 * Bit structure of deployment mode, which specifies the set of deployment mode
	 */
	public static final long BOOTSTRAP_NONE   = 0x00000000;
	/**
	 * Each platform takes its own hex digit rather than its own bit, so flags still combine with |
	 * and are tested with &. BOOTSTRAP_ALL is the OR of all five: 0x1 | 0x10 | 0x100 | 0x1000 |
	 * 0x10000 = 0x11111.
	 */
	public static final long BOOTSTRAP_WINDOWS= 0x00000001;
    public static final long BOOTSTRAP_HTML5  = 0x00000010;
	public static final long BOOTSTRAP_ANDROID = 0x00000100;
    public static final long BOOTSTRAP_IOS    = 0x00001000;
	public static final long BOOTSTRAP_MACOS  = 0x00010000;
    public static final long BOOTSTRAP_ALL    = 0x00011111;

	/**
	 * Path separator
	 */
	public static final char CY_PATH_DIVIDOR_C = File.separatorChar;
	/**
	 * Both forms come from File and depend on the running OS: a backslash on Windows, a forward
	 * slash elsewhere. The composed paths below inherit this.
	 */
	public static final String CY_PATH_DIVIDOR_S = File.separator;

	/**
	 * Unicode code page
	 */
	public static final String UNICOD_CODEPAGE = "UTF-8";

	/**
	 * Theme URL
	 */
    public static final String UX_THEME_URL = "./_resource_/_theme_/";

	/**
	 * Indentation str
	 */
	public static final String INDENT_STR = " ";

    public static final String UX_FILE_EXT_SCRIPT   = "js";
    public static final String UX_FILE_EXT_MJS_SCRIPT   = "mjs";
    public static final String UX_FILE_EXT_HTML = "html";

	public static final String XML_KEYWORD_NULL = "null";

	public static final String STR_PREFIX_TOKEN	= "::";

	/**
	 * Built with the platform separator, so on Windows this holds a backslash between the two
	 * folder names, while UX_THEME_URL above always uses forward slashes.
	 */
	public static final String STR_THEME_ROOT = "_resource_" + CY_PATH_DIVIDOR_C + "_theme_";
	public static final String STR_BACKSLASH = "\\";
	public static final String STR_SLASH = "/";
	public static final String STR_FILE_EXT_PROJECT = "xprj";
	public static final String STR_FILE_EXT_ADL = "xadl";
	public static final String STR_FILE_EXT_FDL = "xfdl";
	public static final String STR_FILE_EXT_XJS = "xjs";
	public static final String STR_FILE_EXT_THEME = "xtheme";
	public static final String STR_FILE_EXT_CSS = "css";
	public static final String STR_FILE_EXT_XCSS = "xcss";
	public static final String STR_FILE_EXT_XML = "xml";
	public static final String STR_FILE_EXT_INITVALUE = "xiv";
	public static final String STR_FILE_EXT_XFONT = "xfont";
	public static final String STR_FILE_NAME_GENERATE_INFO = "$Geninfo$";
	public static final String STR_FILE_EXT_GENERATE_INFO = "geninfo";
	public static final String STR_FILE_EXT_CDL	= "xcdl";
	public static final String STR_FILE_EXT_XSTRING = "xstring";

	public static final String STR_COMMA = ",";
	public static final String STR_DOT = ".";
	public static final String STR_COLON = ":";
	public static final String STR_OBJECT = "obj";
	/**
	 * Always a carriage return plus line feed whatever the OS, unlike the separator constants
	 * above.
	 */
	public static final String STR_NEWLINE	= "\r\n";
	public static final String STR_UNDEFINE = "undefined";
	public static final String STR_BLANK = " ";
	public static final String STR_KEYWORD_P = "p";
	public static final String STR_MODULE_APP_ROOT = "_running_environment_";
	public static final String STR_MODULE_THEME_APP = "_resource_" + CY_PATH_DIVIDOR_C + "_theme_source_";
	public static final String STR_THIS = "this";
	public static final String STR_MODULE_THEME_PREFIX	= "theme::";
	public static final String STR_DEFAULT	= "default";
	/**
	 * Starts with a dot and ends with the separator, for example ./_images_/ on Unix, so a file
	 * name can be appended directly.
	 */
	public static final String STR_MODULE_IMAGERC_URL = "." + CY_PATH_DIVIDOR_C + "_images_" + CY_PATH_DIVIDOR_C;

	public static final String STR_JSON_ATT_SCRIPT = "scripts";
	public static final String STR_JSON_ATT_MODULE = "module";
	public static final String STR_JSON_ATT_USERFOLDER = "userfolder";

	public static final String STR_MODULE_STYLE_XCSS = "style.xcss";

	public static final String STR_MODULE_THEME_XCSS = "theme.xcss";

	public static final String UX_PROPERTYTYPE_INNERDATASETID = "InnerDatasetID";

	/**
	 * Template Definition
	 */
	public static final String TEMPLATEADL_QUICKVIEW_CONTENTSBUILDER = "TemplateAdl_QuickView_ContentsBuilder_93414";
	/**
	 * Several names in this group differ from the matching TALRIFEN_TEMPATLE_ names further down
	 * only by a trailing underscore and digits. TEMPLATEADL_DATAOBJECT, TEMPLATECDL, TEMPLATEXJS,
	 * TEMPLATEGLOBALINITVALUEDEF, TEMPLATESTRINGRESOURCE and TEMPATLECORDOVAPLUGIN hold exactly
	 * the same strings as their counterparts.
	 */
	public static final String TEMPLATEADL_DATAOBJECT = "TemplateAdl_DataObject";
	public static final String TEMPLATEENV	= "TemplateEnv_86800";
	public static final String TEMPLATEFDL	= "TemplateFdl_87975";
	public static final String TEMPLATECDL	= "TemplateCdl";
	public static final String TEMPLATEXJS	= "TemplateXjs";
	public static final String TEMPLATEMAPJS = "TemplateMapjs_82859";
	public static final String TEMPLATEGLOBALINITVALUEDEF = "TemplateGlobalInitvalueDef";
	public static final String TEMPLATEBOOTSTRAP_ANDROID = "TemplateBootstrap_android_92809";
	public static final String TEMPLATEBOOTSTRAP_IOS = "TemplateBootstrap_ios_92809";
	public static final String TEMPLATEBOOTSTRAP_OSX = "TemplateBootstrap_osx_92809";
	public static final String TEMPLATEBOOTSTRAP_WIN = "TemplateBootstrap_win_92809";
	public static final String TEMPLATEBOOTSTRAP = "TemplateBootStrap_93358";
	public static final String TEMPLATESTRINGRESOURCE = "TemplateStringResource";
	public static final String TEMPATLECORDOVAPLUGIN = "TemplateCordovaPlugin";

	public static final String TALRIFEN_TEMPATLE_BOOTSTRAP = "TemplateBootStrap";
	public static final String TALRIFEN_TEMPATLE_BOOTSTRAP_AND = "TemplateBootstrap_android";
	public static final String TALRIFEN_TEMPATLE_BOOTSTRAP_IOS = "TemplateBootstrap_ios";
	public static final String TALRIFEN_TEMPATLE_BOOTSTRAP_OSX = "TemplateBootstrap_osx";
	public static final String TALRIFEN_TEMPATLE_BOOTSTRAP_WIN = "TemplateBootstrap_win";

	/**
	 * No value is stored, so any numeric use relies on ordinal(), which follows declaration order
	 * with LOAD_NONE as 0.
	 */
	public enum GENERATE_LOAD_TYPE {
		LOAD_NONE,
		LOAD_SUCCESS,
		LOAD_FAIL,
		LOAD_SKIP,
	}

	public static final String	TALRIFEN_TEMPATLE_ADL_QUICKVIEW = "TemplateAdl_QuickView_ContentsBuilder";
	public static final String	TALRIFEN_TEMPATLE_ADL = "TemplateAdl_DataObject";
	public static final String	TALRIFEN_TEMPATLE_CDL = "TemplateCdl";
	public static final String	TALRIFEN_TEMPATLE_ENVIRONMENT = "TemplateEnv";
	public static final String	TALRIFEN_TEMPATLE_FDL = "TemplateFdl";
	public static final String	TALRIFEN_TEMPATLE_XIV = "TemplateGlobalInitvalueDef";
	public static final String	TALRIFEN_TEMPATLE_MAPJS = "TemplateMapjs";
	public static final String	TALRIFEN_TEMPATLE_XJS = "TemplateXjs";
	public static final String	TALRIFEN_TEMPATLE_XSTRING = "TemplateStringResource";
	public static final String	TALRIFEN_TEMPATLE_CORDOVAPLUGIN = "TemplateCordovaPlugin";

	public static final String	PLUGIN_OS_NAME_ANDROID = "Android_NRE";
	public static final String	PLUGIN_OS_NAME_IOS = "iOS_NRE";
	public static final String	PLUGIN_OS_NAME_WRE = "WRE";
    
	public static final String UX_LAUNCH_ANDROID = "start_android.json";
	public static final String UX_LAUNCH_IOS = "start_ios.json";
	public static final String UX_LAUNCH_MACOS = "start_macos.json";

	/**
	 * Unlike the other start_*.json names, the Windows launch file carries no platform suffix.
	 */
	public static final String UX_LAUNCH_WINDOWS = "start.json";
	public static final String UX_LAUNCH_HTML5_QUICKVIEW = "quickview.html";
	public static final String UX_LAUNCH_HTML5_LAUNCH = "launch.html";
	public static final String UX_LAUNCH_HTML5_PROJECT = "index.html";
	public static final String UX_LAUNCH_HTML5_MJS = "index.mjs";
    public static final String UX_LAUNCH_HTML5_MFE = "index_mfe.html";
	public static final String UX_LAUNCH_HTML5_POPUP = "popup.html";
	public static final String UX_LAUNCH_HTML5_RUN = "Run.html";
	public static final String UX_LAUNCH_HTML5_COMM = "comm.html";
	public static final String UX_LAUNCH_HTML5_ACHIVE = "Run.zip";

	/**
	 * Each constant stores an explicit value equal to its declaration position, 0 through 16, so
	 * getValue() and ordinal() currently agree. Inserting a constant mid-list would shift
	 * ordinal() but not getValue().
	 */
	public enum GENERATE_OUTPUT_TYPE {
		OUTPUT_NORMAL(0),
		OUTPUT_HTML5_LAUNCH(1),
		OUTPUT_QUICKVIEW(2),
		OUTPUT_POPUP(3),
		OUTPUT_THEME_CSS(4),
		OUTPUT_THEME_IMAGES(5),
		OUTPUT_WINDOW(6),
		OUTPUT_ANDROID(7),
		OUTPUT_IOS(8),
		OUTPUT_MACOS(9),
		OUTPUT_RUN(10),
		OUTPUT_RUNZIP(11),
		OUTPUT_COMM(12),
		OUTPUT_POPUP_ANDROID(13),
		OUTPUT_POPUP_IOS(14),
		OUTPUT_HTML5_MJS(15),
        OUTPUT_HTML5_MFE(16);

		private final int value;
		private GENERATE_OUTPUT_TYPE(int value) { this.value = value; }

		public int getValue() { return value; }
	}

	public enum BOOLSTRAP_FILE_TYPE {
		use_json,
		use_html,
		use_html_quick,
		use_html_popup,
		use_environment;

	}

	/**
	 * deploy_index_count is not a platform. Its value 5 is one past the last index, so it can size
	 * an array indexed by getValue().
	 */
	public enum DEPLOY_OS_INDEX {
		deploy_index_windows(0),
		deploy_index_html5(1),
		deploy_index_android(2),
		deploy_index_ios(3),
		deploy_index_macos(4),
		deploy_index_count(5);

		private final int value;
		private DEPLOY_OS_INDEX(int value) { this.value = value; }

		public int getValue() { return value; }
	}
	//-----------------------------------------------------------------------
	//	Information of the UX project
	//-----------------------------------------------------------------------
	public static final String OBJ_GROUP_COMPONENT		= "Component";
	public static final String OBJ_SUBGROUP_CONTAINER		= "ContainerComponent";
	public static final String OBJ_SUBGROUP_CONTAINERSET	= "ContainerSetComponent";
	public static final String OBJ_GROUP_FORM				= "Form";

	public static final String OBJ_EDITTYPE_DATASET		= "dataset";
	public static final String OBJ_EDITTYPE_GRID			= "grid";
	public static final String OBJ_EDITTYPE_CONTAINER		= "container";
	public static final String OBJ_EDITTYPE_MENU			= "menu";
	public static final String OBJ_EDITTYPE_NORMAL			= "normal";
	public static final String OBJ_EDITTYPE_CHART			= "chart";
	public static final String OBJ_EDITTYPE_LISTVIEW		= "listview";
	/**
	 * The only edit type with capital letters, so case-sensitive comparisons with equals must
	 * match it exactly.
	 */
	public static final String OBJ_EDITTYPE_PIVOT			= "NxPivot";
	public static final String OBJ_EDITTYPE_ACTION			= "action";
	public static final String META_VALUE_JSON			    = "json";

}
