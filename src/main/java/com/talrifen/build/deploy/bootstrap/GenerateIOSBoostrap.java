/*
 * Generates the iOS bootstrap by returning a fresh, unmodified result count, without calling the
 * base generate or reading the context.
 */
package com.talrifen.build.deploy.bootstrap;

import com.talrifen.build.OSType;
import com.talrifen.build.deploy.DeployContext;

public class GenerateIOSBoostrap extends AbstractGenerateBoostrap  {
	
	public GenerateIOSBoostrap(OSType os) {
		super(os);
	}

	@Override
	public BootStrapResultCount generate(DeployContext context) {
		BootStrapResultCount result = new BootStrapResultCount();
		
		return result;
	}

}
