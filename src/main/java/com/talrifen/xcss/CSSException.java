/*
 * Signals a CSS processing failure as a BuildException, either wrapping a cause or carrying a
 * message.
 */
package com.talrifen.xcss;

import com.talrifen.build.BuildException;

public class CSSException extends BuildException
{
	private static final long serialVersionUID = -7842096402441318825L;

	public CSSException(Throwable e)
	{
		super(e);
	}

	public CSSException(String message)
	{
		super(message);
	}
}
