/*
 * Checks a JCommander option value against two accepted ECMAScript version names, ignoring case,
 * and throws ParameterException for anything else.
 */
package com.talrifen.build.cli.args.validator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

import java.util.Arrays;

public class JSVersionValidator implements IParameterValidator
{
    String[] SUPPORT_JS_VERSION = {"ECMAScript 5", "ECMAScript 2015"};

    @Override
    public void validate(String name, String value) throws ParameterException
    {
        // Matching is whole-string, so "ecmascript 2015" passes but "ES2015" or a trailing space
        // fails.
        if (!(Arrays.stream(SUPPORT_JS_VERSION).anyMatch(value::equalsIgnoreCase)))
        {
            throw new ParameterException("No Support JS version:" + value);
        }
    }
}
