/*
 * Signals a failure during generation, carrying either a message or an underlying cause up to
 * BuildException.
 */
package com.talrifen.build.generate;

import com.talrifen.build.BuildException;

public class GenerateException extends BuildException {

    private static final long serialVersionUID = -3152186684390695480L;

    public GenerateException(String message) {
        super(message);
    }

    public GenerateException(Throwable e) {
        super(e);
    }
}
