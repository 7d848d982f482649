/*
 * Rejects a command-line option value by throwing ParameterException unless it matches, ignoring
 * case, one of the version strings in SUPPORT_JS_VERSION.
 */
package com.talrifen.build.cli.args.validator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

import java.util.Arrays;

public class JSVersionValidator implements IParameterValidator {
    String[] SUPPORT_JS_VERSION = new String[]{"ECMAScript 5","ECMAScript 2015"}; 
    public void validate(String name, String value)
            throws ParameterException {
        // The whole string must match, so "ecmascript 2015" passes but "ES2015" or a value with a
        // trailing space fails.
        if(!Arrays.stream(SUPPORT_JS_VERSION).anyMatch(value::equalsIgnoreCase)) {
            throw new ParameterException( "No Suport JS version:" + value);
        }
    }    
}
