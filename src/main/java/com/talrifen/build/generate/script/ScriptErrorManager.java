/*
 * Collects parser errors and warnings into lists instead of passing them to the base manager, so
 * callers can inspect every problem after a parse. Each list is created on first use, so getErrors
 * and getWarnings return null until something is recorded. hasErrors treats null and empty alike.
 * The string overloads wrap a message in a ParserException before storing it.
 */
package com.talrifen.build.generate.script;

import com.oracle.js.parser.ErrorManager;
import com.oracle.js.parser.ParserException;

import java.util.ArrayList;
import java.util.List;

public class ScriptErrorManager extends ErrorManager {
	
	List<ParserException> errors;
	List<ParserException> warnings;
	public ScriptErrorManager() {
		super();
	}

	@Override
	public void error(ParserException e) {
        if (errors == null) {
        	errors = new ArrayList();
        }
        errors.add(e);
	}

	public void error(String message) {
        if (errors == null) {
        	errors = new ArrayList();
        }
        ParserException e = new ParserException(message);
        errors.add(e);
	}
	
	@Override
	public boolean hasErrors() {
		return errors != null && errors.size() != 0;
	}
	
	public List<ParserException> getErrors() {
		return errors;
	}
	
	@Override
	public void warning(ParserException e) {
        if (warnings == null) {
        	warnings = new ArrayList();
        }
        warnings.add(e);
	}
	
	public void warning(String message) {
        if (warnings == null) {
        	warnings = new ArrayList();
        }
        ParserException e = new ParserException(message);
        warnings.add(e);
	}

	public List<ParserException> getWarnings() {
		return warnings;
	}

}
