/*
 * Keeps the generator's console and log texts as fixed English format strings, grouped into
 * common, error, success and other messages, for String.format-style formatting; each %s, %d or
 * %.2f must receive an argument of matching type, in order.
 */
package com.talrifen.build.generate.util;

public class MessageDef {

    // 공통
    public static final String  START_GENERATING = "--------------------------- Start generating ---------------------------";
    /**
     * Takes a floating-point seconds value and then four integers:
     * String.format(FINISH_GENERATING, 1.234, 3, 0, 1, 2) prints "( 1.23 sec ) : Success 3, Fail
     * 0, Copy 1, Skip 2"; passing a double to a %d throws IllegalFormatConversionException.
     */
    public static final String  FINISH_GENERATING = "Finish generating ( %.2f sec ) : Success %d, Fail %d, Copy %d, Skip %d";
    public static final String  GENERATE_TARGET = "Generate target file (%d) : \"%s\"";

    // error
    public static final String  FAILED_INITIALIZE = "Failed to initialize : \"%s\"";
    public static final String  FAILED_LOAD_PROJECT = "Failed to load project file.";
    /**
     * The first %s names what failed to generate and the second is the path, printed inside
     * quotes.
     */
    public static final String  FAILED_GENERATE = "Failed to generate %s : \"%s\"";

    public static final String  FAILED_LOAD_FILE = "Failed to load file : \"%s\"";
    public static final String  FAILED_SAVE_FILE = "Failed to save file : \"%s\"";
    public static final String  FAILED_COPY_FILE = "Failed to copy file : \"%s\"";
    public static final String  FAILED_DELETE_FILE = "Failed to delete file : \"%s\"";
    /**
     * Puts a bare \n after the quoted path and before the parser's detail text, not
     * Defines.STR_NEWLINE.
     */
    public static final String  FAILED_PARSE_SCRIPT = "Failed to parse script : \"%s\"\n%s";

    public static final String  CANNOT_FIND_THE = "Cannot find the %s : \"%s\"";
    public static final String  CANNOT_FIND_XMLNODE = "Cannot find XML node.";
    public static final String  CANNOT_FIND_OBJECT = "Cannot find object '%s'.";
    public static final String  CANNOT_FIND_SERVICEID = "Cannot find serviceID '%s'.";
    public static final String  CANNOT_FIND_FONT = "Cannot find font information. Please check a .ttf file path or information of local font : \"%s\"";
    public static final String  CANNOT_FIND_ADL = "Cannot find any ADL file that uses '%s' screen.";
    public static final String  CANNOT_GENERATE_MODULE = "Cannot generate the '%s' module. Please register the module.";

    /**
     * Two arguments: the missing item first, the path second.
     */
    public static final String  DOESNOT_EXIST = "\"%s\" does not exist. Generate may not work properly : \"%s\"";
    public static final String  DOESNOT_SET_MODULETYPE = "Esmodule is not configured. Generate may not work properly : \"%s\"";

    // success
    public static final String  SUCCESS_GENERATED = "Successfully generated file : \"%s\"";
    public static final String  SUCCESS_GENERATED_THEME = "Successfully generated theme : \"%s\"";
    public static final String  SUCCESS_COPIED_IMAGES = "Successfully copied theme images.";
    public static final String  SUCCESS_COPIED_MODULE = "Successfully copied module : \"%s\"";
    public static final String  SUCCESS_COPIED_FILE = "Successfully copied file : \"%s\"";

    // etc
    public static final String  ALREADY_GENERATED = "This file is already generated : \"%s\"";
    public static final String  ALREAD_GENERATED_THEME = "This theme is already generated : \"%s\"";
    public static final String  FILE_VERSION_MISMATCH = "This file does not match the current version (%s). : \"%s\"";
    public static final String  IMAGE_COPIED = "This theme images were copied.";
    public static final String  NOT_CHANGED = "This file cannot be generated because it has not been changed : \"%s\"";
    public static final String  FONT_NOT_INSTALLED = "This font is not installed : \"%s\". Please regenerate 'environment.xml' after installation.";

    /**
     * Texts without a placeholder, like this one, pass through String.format unchanged, since only
     * % is special there.
     */
    public static final String  REQUIRE_ARGUMENT = "Enter argument. (Required : '-P', '-O', '-B')";
    public static final String  NO_MODULE_REGISTERED = "No module is registered in TypeDefinition.";
    
    public static final String  CHECK_TEMPLATE = "Check the template.";
    
    public static final String  SUB_START = "------ Start %s";
    public static final String  SUB_FINISH = "------ Finish %s";
}
