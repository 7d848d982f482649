package com.talrifen.build.cli.args.converter;

/**
 * Shared by the option splitters. A multiple value is separated by ',' (Comma) or ';' (Semicolon),
 * for example "a;b" or "'c:\a.xfdl','c:\b.xfdl'".
 */
public class Utils {

  public static String[] splitParameter(String value) {
    return value.split("[,;]");
  }

}
