/*
 * Base bootstrap generator that stores the target OS type and gives a default generate returning a
 * new BootStrapResultCount.
 */
package com.talrifen.build.deploy.bootstrap;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrifen.build.OSType;
import com.talrifen.build.deploy.DeployContext;

public class AbstractGenerateBoostrap implements GenerateBoostrap {
	OSType os;
	ObjectMapper mapper;
	
	public AbstractGenerateBoostrap(OSType os) {
		this.os = os;
	}

	@Override
	public BootStrapResultCount generate(DeployContext context) throws Exception {
		BootStrapResultCount result = new BootStrapResultCount();
		context.getTalrifenGenerate();
		
		return result;
	}

}
