/*
 * Splits a file-name option value with Utils.splitParameter and removes every single quote from
 * each item, so 'a b.js' becomes a b.js. Returns a new ArrayList.
 */
package com.talrifen.build.cli.args.converter;

import com.beust.jcommander.converters.IParameterSplitter;

import java.util.ArrayList;
import java.util.List;

public class FileNameSplitter implements IParameterSplitter {

  @Override
  public List<String> split(String value) {
    List<String> list = new ArrayList<String>();
    String[] split = Utils.splitParameter(value);
    for (String string : split) {
      String replaceAll = string.replaceAll("'", "");
      list.add(replaceAll);
    }
    return list;
  }

}
