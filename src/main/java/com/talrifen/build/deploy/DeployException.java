package com.talrifen.build.deploy;

import com.talrifen.build.BuildException;

/**
 * TalrifenDeploy.start catches this type and only logs it.
 */
public class DeployException extends BuildException {

	private static final long serialVersionUID = -990239167543819369L;
	
	public DeployException(String message) {
		super(message);
	}
	
	public DeployException(Throwable e) {
		super(e);
	}


}
