/*
 * Rejects a command-line value unless it names one of two JavaScript engines, ignoring case, by
 * throwing JCommander's ParameterException.
 */
package com.talrifen.build.cli.args.validator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

import java.util.Arrays;

public class JSEngineValidator implements IParameterValidator
{
    String[] SUPPORT_JS_ENGINE = {"Rhino", "NodeJS"};
    
    @Override
    public void validate(String name, String value) throws ParameterException
    {
        // A null value throws NullPointerException here, because the method reference is bound to
        // it.
        if (!(Arrays.stream(SUPPORT_JS_ENGINE).anyMatch(value::equalsIgnoreCase)))
        {
            throw new ParameterException("No Support JS engine:" + value);
        }
    }
}
