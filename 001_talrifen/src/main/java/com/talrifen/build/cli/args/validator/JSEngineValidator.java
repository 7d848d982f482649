/*
 * Rejects a command-line option value by throwing ParameterException unless it matches, ignoring
 * case, one of the engine names in SUPPORT_JS_ENGINE.
 */
package com.talrifen.build.cli.args.validator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

import java.util.Arrays;

public class JSEngineValidator implements IParameterValidator {
    String[] SUPPORT_JS_ENGINE = new String[]{"Rhino","NodeJS"}; 
    public void validate(String name, String value)
            throws ParameterException {
        // The match ignores case, so "nodejs" or "RHINO" pass, and the option name passed in is
        // not used.
        if(!Arrays.stream(SUPPORT_JS_ENGINE).anyMatch(value::equalsIgnoreCase)) {
            throw new ParameterException( "No Suport JS engine:" + value);
        }
    }    
}
