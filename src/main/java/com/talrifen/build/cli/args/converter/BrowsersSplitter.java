/*
 * Splits a browser option value with Utils.splitParameter and checks each item against the listed
 * names, ignoring case. The first unknown item throws JCommander's ParameterException. Accepted
 * items are returned as typed, so "chrome" passes and stays lowercase.
 */
package com.talrifen.build.cli.args.converter;

import com.beust.jcommander.ParameterException;
import com.beust.jcommander.converters.IParameterSplitter;

import java.util.Arrays;
import java.util.List;

public class BrowsersSplitter implements IParameterSplitter {
	String[] SUPPORT_BROWERS = {
		"NRE" 
		, "Talrifen Browser (deprecated)" 
		,"Internet Explorer 11"
		,"Internet Explorer 10" 
		,"Chrome" 
		,"Firefox"
		,"Opera"
		,"Safari"
	};

	@Override
	public List<String> split(String value) {
		String[] split = Utils.splitParameter(value);
		for (String string : split) {
			if(!Arrays.stream(SUPPORT_BROWERS).anyMatch((s) -> s.equalsIgnoreCase(string))) {
				throw new ParameterException("No Suport browser:"+ string);
			}
		}
		return Arrays.asList(split);
	}
}
