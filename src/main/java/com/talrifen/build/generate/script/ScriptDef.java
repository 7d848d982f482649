/*
 * Holds shared constants for script conversion: option bit flags, each a distinct bit so they
 * combine with bitwise OR, the include keyword, and the .xjs and .js extensions.
 */
package com.talrifen.build.generate.script;

public class ScriptDef {
    public static final int CYCOMPILE_OPT_AJAXV1	= 0x00000001;
    public static final int CYCOMPILE_OPT_AJAXV2	= 0x00000002;
    public static final int CYCOMPILE_OPT_INCLUDE	= 0x00000010;
    public static final int CYCOMPILE_OPT_SCRIPTBODY	= 0x00000020;
    public static final int CYCOMPILE_OPT_DEBUGINFO			= 0x00000100;
    
    public static final String KEYWORD_INCLUDE = "include";
    public static final String FILEEXT_XJS = ".xjs";
    public static final String FILEEXT_JS = ".js";

}
