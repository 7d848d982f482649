/*
 * Collects the generator's shared constants as static finals with no instance state: bit masks for
 * launch checks and bootstrap platforms, path fragments, file extensions and launch file names,
 * template names, object-group and edit-type keys, and enums for load outcome, output kind, deploy
 * platform and bootstrap file kind. Callers combine the long masks with bitwise OR and test them
 * with AND. The BOOTSTRAP masks and DEPLOY_OS_INDEX follow one platform order (windows, html5,
 * android, ios, macos), so index i matches the bit 1L << (4 * i).
 */
package com.talrifen.build.generate.util;

public class Defines {
    // 판단결과
    public static final long CHECK_HTML5              = 0x00000010;
    public static final long CHECK_HTML5_LAUNCH       = 0x00000020;
    public static final long CHECK_HTML5_QUICKVIEW    = 0x00000040;
    public static final long CHECK_HTML5_POPUP        = 0x00000080;

    /**
     * The JSON check bits take the lowest hex digit (0x1 to 0x8) and the HTML5 bits above take the
     * next one (0x10 to 0x80), so all eight are distinct and one long can carry any mix;
     * CHECK_HTML5 | CHECK_HTML5_LAUNCH | CHECK_JSON_ANDROID is 0x32, and (0x32 & CHECK_JSON_IOS)
     * != 0 is false.
     */
    public static final long CHECK_JSON_WINDOWS       = 0x00000001;
    public static final long CHECK_JSON_ANDROID       = 0x00000002;
    public static final long CHECK_JSON_IOS           = 0x00000004;
    public static final long CHECK_JSON_MACOS         = 0x00000008;

    /**
     * Each platform gets its own hex digit, so these masks match the CHECK_* values only for
     * windows (0x1) and HTML5 (0x10); CHECK_JSON_ANDROID is 0x2 but BOOTSTRAP_ANDROID is 0x100, so
     * the two sets must not be mixed in one test. BOOTSTRAP_NONE is zero, so it can only be
     * matched by equality, never by AND.
     */
    public static final long BOOTSTRAP_NONE           = 0x00000000;
    public static final long BOOTSTRAP_WINDOWS        = 0x00000001;
    public static final long BOOTSTRAP_HTML5          = 0x00000010;
    public static final long BOOTSTRAP_ANDROID        = 0x00000100;
    public static final long BOOTSTRAP_IOS            = 0x00001000;
    public static final long BOOTSTRAP_MACOS          = 0x00010000;
    /**
     * Equals 0x11111; a mask holds every platform only when (mask & BOOTSTRAP_ALL) ==
     * BOOTSTRAP_ALL, while a non-zero AND shows just that at least one is set.
     */
    public static final long BOOTSTRAP_ALL            = (BOOTSTRAP_WINDOWS | BOOTSTRAP_HTML5 | BOOTSTRAP_ANDROID | BOOTSTRAP_IOS | BOOTSTRAP_MACOS);

    /**
     * The separator comes from the running JVM, a backslash on Windows and '/' elsewhere, so every
     * constant built from it below differs by platform.
     */
    public static final char      CY_PATH_DIVIDOR_C                         = java.io.File.separatorChar;
    public static final String    CY_PATH_DIVIDOR_S                         = java.io.File.separator;
    public static final String    UNICOD_CODEPAGE                           = "UTF-8";
    /**
     * Unlike the separator-based fragments, this relative URL always uses '/' and ends with one,
     * so a theme name can be appended directly.
     */
    public static final String    UX_THEME_URL                              = "./_resource_/_theme_/";
    public static final String    INDENT_STR                                = " ";
    public static final String    UX_FILE_EXT_SCRIPT                        = "js";
    public static final String    UX_FILE_EXT_MJS_SCRIPT                    = "mjs";
    public static final String    UX_FILE_EXT_HTML                          = "html";
    public static final String    XML_KEYWORD_NULL                          = "null";
    public static final String    STR_PREFIX_TOKEN                          = "::";
    /**
     * Built with the platform separator and without a trailing one, so it is _resource_/_theme_ on
     * Unix-like systems and has a backslash in the middle on Windows.
     */
    public static final String    STR_THEME_ROOT                            = "_resource_" + CY_PATH_DIVIDOR_C + "_theme_";
    public static final String    STR_BACKSLASH                             = "\\";
    public static final String    STR_SLASH                                 = "/";

    /**
     * Extensions here carry no leading dot, the same form PathUtil.getFileExt returns, so the two
     * compare directly; String.equals is case-sensitive, so "XFDL" would not match
     * STR_FILE_EXT_FDL.
     */
    public static final String    STR_FILE_EXT_PROJECT                      = "xprj";
    public static final String    STR_FILE_EXT_ADL                          = "xadl";
    public static final String    STR_FILE_EXT_FDL                          = "xfdl";
    public static final String    STR_FILE_EXT_XJS                          = "xjs";
    public static final String    STR_FILE_EXT_THEME                        = "xtheme";
    public static final String    STR_FILE_EXT_CSS                          = "css";
    public static final String    STR_FILE_EXT_XCSS                         = "xcss";
    public static final String    STR_FILE_EXT_XML                          = "xml";
    public static final String    STR_FILE_EXT_INITVALUE                    = "xiv";
    public static final String    STR_FILE_EXT_XFONT                        = "xfont";
    /**
     * The dollar signs are part of the literal name; joined with STR_FILE_EXT_GENERATE_INFO by a
     * dot it reads $Geninfo$.geninfo.
     */
    public static final String    STR_FILE_NAME_GENERATE_INFO               = "$Geninfo$";
    public static final String    STR_FILE_EXT_GENERATE_INFO                = "geninfo";
    public static final String    STR_FILE_EXT_CDL                          = "xcdl";
    public static final String    STR_FILE_EXT_XSTRING                      = "xstring";
    public static final String    STR_COMMA                                 = ",";
    public static final String    STR_DOT                                   = ".";
    public static final String    STR_COLON                                 = ":";
    public static final String    STR_OBJECT                                = "obj";
    /**
     * Always CR LF whatever the platform, unlike the separator constants;
     * MessageDef.FAILED_PARSE_SCRIPT uses a bare \n instead.
     */
    public static final String    STR_NEWLINE                               = "\r\n";
    public static final String    STR_UNDEFINE                              = "undefined";
    public static final String    STR_BLANK                                 = " ";
    public static final String    STR_KEYWORD_P                             = "p";

    public static final String    STR_MODULE_APP_ROOT                       = "_running_environment_";
    /**
     * Sits under the same _resource_ folder as STR_THEME_ROOT and is joined with the platform
     * separator the same way.
     */
    public static final String    STR_MODULE_THEME_APP                      = "_resource_" + CY_PATH_DIVIDOR_C + "_theme_source_";
    public static final String    STR_THIS                                  = "this";
    public static final String    STR_MODULE_THEME_PREFIX                   = "theme::";
    public static final String    STR_DEFAULT                               = "default";
    /**
     * Starts with "." plus the platform separator and ends with a separator, giving ./_images_/ on
     * Unix-like systems, so a file name appends without another one.
     */
    public static final String    STR_MODULE_IMAGERC_URL                    = "." + CY_PATH_DIVIDOR_C + "_images_" + CY_PATH_DIVIDOR_C;
    public static final String    STR_JSON_ATT_SCRIPT                       = "scripts";
    public static final String    STR_JSON_ATT_MODULE                       = "module";
    public static final String    STR_JSON_ATT_USERFOLDER                   = "userfolder";
    /**
     * Both file names end in STR_FILE_EXT_XCSS, so PathUtil.set splits them into name style or
     * theme and extension xcss.
     */
    public static final String    STR_MODULE_STYLE_XCSS                     = "style.xcss";
    public static final String    STR_MODULE_THEME_XCSS                     = "theme.xcss";

    public static final String    UX_PROPERTYTYPE_INNERDATASETID            = "InnerDatasetID";
    /**
     * Several names in this block end in a numeric suffix that the matching TALRIFEN_TEMPATLE_*
     * constant lacks. The two sets are distinct strings and cannot be used interchangeably.
     */
    public static final String    TEMPLATEADL_QUICKVIEW_CONTENTSBUILDER     = "TemplateAdl_QuickView_ContentsBuilder_93414";
    /**
     * Not every entry in this block is suffixed: this one, TEMPLATECDL, TEMPLATEXJS,
     * TEMPLATEGLOBALINITVALUEDEF, TEMPLATESTRINGRESOURCE and TEMPATLECORDOVAPLUGIN hold exactly
     * the same text as their TALRIFEN_TEMPATLE_* counterparts, so equals between those pairs is
     * true.
     */
    public static final String    TEMPLATEADL_DATAOBJECT                    = "TemplateAdl_DataObject";
    public static final String    TEMPLATEENV                               = "TemplateEnv_86800";
    public static final String    TEMPLATEFDL                               = "TemplateFdl_87975";
    public static final String    TEMPLATECDL                               = "TemplateCdl";
    public static final String    TEMPLATEXJS                               = "TemplateXjs";
    public static final String    TEMPLATEMAPJS                             = "TemplateMapjs_82859";
    public static final String    TEMPLATEGLOBALINITVALUEDEF                = "TemplateGlobalInitvalueDef";
    /**
     * The four platform bootstrap names share one numeric suffix, while TEMPLATEBOOTSTRAP has a
     * different suffix and spells BootStrap with a capital S.
     */
    public static final String    TEMPLATEBOOTSTRAP_ANDROID                 = "TemplateBootstrap_android_92809";
    public static final String    TEMPLATEBOOTSTRAP_IOS                     = "TemplateBootstrap_ios_92809";
    public static final String    TEMPLATEBOOTSTRAP_OSX                     = "TemplateBootstrap_osx_92809";
    public static final String    TEMPLATEBOOTSTRAP_WIN                     = "TemplateBootstrap_win_92809";
    public static final String    TEMPLATEBOOTSTRAP                         = "TemplateBootStrap_93358";
    public static final String    TEMPLATESTRINGRESOURCE                    = "TemplateStringResource";
    public static final String    TEMPATLECORDOVAPLUGIN                     = "TemplateCordovaPlugin";

    /**
     * Spelled BootStrap with a capital S, while the platform names below use Bootstrap; a
     * case-sensitive lookup treats them as different words. The _json entry has no counterpart in
     * the suffixed set.
     */
    public static final String    TALRIFEN_TEMPATLE_BOOTSTRAP                = "TemplateBootStrap";
    public static final String    TALRIFEN_TEMPATLE_BOOTSTRAP_JSON           = "TemplateBootStrap_json";
    public static final String    TALRIFEN_TEMPATLE_BOOTSTRAP_AND            = "TemplateBootstrap_android";
    public static final String    TALRIFEN_TEMPATLE_BOOTSTRAP_IOS            = "TemplateBootstrap_ios";
    public static final String    TALRIFEN_TEMPATLE_BOOTSTRAP_OSX            = "TemplateBootstrap_osx";
    public static final String    TALRIFEN_TEMPATLE_BOOTSTRAP_WIN            = "TemplateBootstrap_win";
    public static final String    TALRIFEN_TEMPATLE_ADL_QUICKVIEW            = "TemplateAdl_QuickView_ContentsBuilder";
    public static final String    TALRIFEN_TEMPATLE_ADL                      = "TemplateAdl_DataObject";
    public static final String    TALRIFEN_TEMPATLE_CDL                      = "TemplateCdl";
    public static final String    TALRIFEN_TEMPATLE_ENVIRONMENT              = "TemplateEnv";
    public static final String    TALRIFEN_TEMPATLE_FDL                      = "TemplateFdl";
    public static final String    TALRIFEN_TEMPATLE_XIV                      = "TemplateGlobalInitvalueDef";
    public static final String    TALRIFEN_TEMPATLE_MAPJS                    = "TemplateMapjs";
    public static final String    TALRIFEN_TEMPATLE_XJS                      = "TemplateXjs";
    public static final String    TALRIFEN_TEMPATLE_XSTRING                  = "TemplateStringResource";
    public static final String    TALRIFEN_TEMPATLE_CORDOVAPLUGIN            = "TemplateCordovaPlugin";
    
    public static final String    PLUGIN_OS_NAME_ANDROID                    = "Android_NRE";
    public static final String    PLUGIN_OS_NAME_IOS                        = "iOS_NRE";
    public static final String    PLUGIN_OS_NAME_WRE                        = "WRE";

    /**
     * Only the Windows launch file has no platform suffix; Android, iOS and macOS each add one.
     */
    public static final String    UX_LAUNCH_ANDROID                         = "start_android.json";
    public static final String    UX_LAUNCH_IOS                             = "start_ios.json";
    public static final String    UX_LAUNCH_MACOS                           = "start_macos.json";
    public static final String    UX_LAUNCH_WINDOWS                         = "start.json";
    public static final String    UX_LAUNCH_HTML5_QUICKVIEW                 = "quickview.html";
    public static final String    UX_LAUNCH_HTML5_LAUNCH                    = "launch.html";
    public static final String    UX_LAUNCH_HTML5_PROJECT                   = "index.html";    
    public static final String    UX_LAUNCH_HTML5_MJS                       = "index.mjs";    
    public static final String    UX_LAUNCH_HTML5_TALRIFEN                   = "talrifen.js";    
    public static final String    UX_LAUNCH_HTML5_APP                       = "app.js";    
    public static final String    UX_LAUNCH_HTML5_MFE                       = "index_mfe.html";
    public static final String    UX_LAUNCH_HTML5_POPUP                     = "popup.html";
    public static final String    UX_LAUNCH_HTML5_RUN                       = "Run.html";
    public static final String    UX_LAUNCH_HTML5_COMM                      = "comm.html";
    public static final String    UX_LAUNCH_HTML5_ACHIVE                    = "Run.zip";

    public static final String    OBJ_GROUP_COMPONENT                       = "Component";
    public static final String    OBJ_SUBGROUP_CONTAINER                    = "ContainerComponent";
    public static final String    OBJ_SUBGROUP_CONTAINERSET                 = "ContainerSetComponent";
    public static final String    OBJ_GROUP_FORM                            = "Form";

    public static final String    OBJ_EDITTYPE_DATASET                      = "dataset";
    public static final String    OBJ_EDITTYPE_GRID                         = "grid";
    public static final String    OBJ_EDITTYPE_CONTAINER                    = "container";
    public static final String    OBJ_EDITTYPE_MENU                         = "menu";   
    public static final String    OBJ_EDITTYPE_NORMAL                       = "normal";
    public static final String    OBJ_EDITTYPE_CHART                        = "chart";
    public static final String    OBJ_EDITTYPE_LISTVIEW                     = "listview";
    /**
     * Mixed-case, unlike the other lower-case edit types, so a case-sensitive comparison must
     * match NxPivot exactly.
     */
    public static final String    OBJ_EDITTYPE_PIVOT                        = "NxPivot";
    public static final String    OBJ_EDITTYPE_ACTION                       = "action";    
    public static final String    META_VALUE_JSON                           = "json";    

    public static final String    CLASS_TALRIFEN_TAB                         = "talrifen.Tab";
    public static final String    CLASS_TALRIFEN_ACCORDION                   = "talrifen.Accordion";

    
    
    
    /**
     * Declares no stored values, so each outcome is known only by name or ordinal(), 0 to 3 in the
     * order shown; reordering changes ordinal().
     */
    public enum GENERATE_LOAD_TYPE {
        LOAD_NONE,
        LOAD_SUCCESS,
        LOAD_FAIL,
        LOAD_SKIP
    }    
  
    /**
     * Each output kind stores an explicit int running 0 to 18 with no gaps and in declaration
     * order, so getValue() equals ordinal() as written, but only getValue() stays fixed if entries
     * are reordered.
     */
    public enum GENERATE_OUTPUT_TYPE {
        OUTPUT_NORMAL(0)

      , OUTPUT_HTML5_LAUNCH(1)
      , OUTPUT_QUICKVIEW(2)
      , OUTPUT_POPUP(3)
      , OUTPUT_THEME_CSS(4)
      , OUTPUT_THEME_IMAGES(5)

      , OUTPUT_WINDOW(6)
      , OUTPUT_ANDROID(7)
      , OUTPUT_IOS(8)
      , OUTPUT_MACOS(9)

      , OUTPUT_RUN(10)
      , OUTPUT_RUNZIP(11)
      , OUTPUT_COMM(12)

      , OUTPUT_POPUP_ANDROID(13)
      , OUTPUT_POPUP_IOS(14)

      , OUTPUT_HTML5_MJS(15)
      , OUTPUT_HTML5_MFE(16)
      , OUTPUT_HTML5_TALRIFEN(17)
	  , OUTPUT_HTML5_APP(18)
        ;


        /**
         * Set once by the constructor; enum constants are shared across the JVM, so the field
         * stays final.
         */
        private final int value;

        private GENERATE_OUTPUT_TYPE(int value){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    /**
     * Positions windows 0 to macos 4 follow the BOOTSTRAP_* digit order, so the mask for index i
     * is 1L << (4 * i): android is 2, giving 0x100. The last entry, deploy_index_count, is 5, the
     * number of platforms before it, which fits as an array length for per-platform data and is
     * not itself a platform.
     */
    public enum DEPLOY_OS_INDEX {
        deploy_index_windows(0)
      , deploy_index_html5(1)
      , deploy_index_android(2)
      , deploy_index_ios(3)
      , deploy_index_macos(4)
      , deploy_index_count(5)
        ;
        private final int value;
        private DEPLOY_OS_INDEX(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * No stored values; kinds are told apart by name or by ordinal, 0 for use_json through 6 for
     * use_environment.
     */
    public enum BOOTSTRAP_FILE_TYPE {
        use_json,
        use_json_mfe,
        use_html,
        use_html_quick,
        use_html_popup,
        use_html_mfe,
        use_environment
    }
}
