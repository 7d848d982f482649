/*
 * Checked exception for build failures, wrapping either a message or a cause.
 */
package com.talrifen.build;

public class BuildException  extends Exception {

	private static final long serialVersionUID = 4326911553200900963L;

	public BuildException(Throwable e)
	{
		super(e);
	}

	public BuildException(String message) {
		super(message);
	}
}
