/*
 * Splits an option value with Utils.splitParameter and returns the items unchanged, as a
 * fixed-size list backed by that array.
 */
package com.talrifen.build.cli.args.converter;

import com.beust.jcommander.converters.IParameterSplitter;

import java.util.Arrays;
import java.util.List;

public class MultipleValueSplitter implements IParameterSplitter {

  @Override
  public List<String> split(String value) {
    String[] split = Utils.splitParameter(value);
    return Arrays.asList(split);
  }

}
