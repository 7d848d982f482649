/*
 * Bootstrap step that points the deployment generator at the deploy output path and runs its
 * bootstrap generation, reporting the outcome as a count with one entry.
 */
package com.talrifen.build.deploy.bootstrap;

import com.talrifen.build.OS;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.generate.generator.Generator;

public class GenerateDefaultBoostrap extends AbstractGenerateBoostrap {
		
	public GenerateDefaultBoostrap(OS os) {
		super(os);
	}

	@Override
	public BootStrapResultCount generate(DeployContext context) throws Exception {
		BootStrapResultCount result = new BootStrapResultCount();
		
		Generator generator = context.getTalrifenGenerate().getTalrifenGenerator();

		// The output paths are set before generateBootstrap so that its output goes under the
		// deploy output path.
		generator.checkDeployMerge();
		generator.getParseCmd().setOutputPath(context.getOutputPath());
		generator.setThemeOutputPath(context.getOutputPath());
		if (generator.generateBootstrap()) {
			result.incrementSuccessedCount();
		} else {
			result.incrementFailedCount();
		}
			
		return result;
	}

}
