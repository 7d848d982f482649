/*
 * Generates the default bootstrap for a deploy. It takes the context's generator, runs its
 * deploy-merge check, points the bootstrap and theme CSS output at the deploy output path, then
 * records how generateBootstrap went.
 */
package com.talrifen.build.deploy.bootstrap;

import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.generate.generator.Generator;

public class GenerateDefaultBoostrap {

	public BootStrapResultCount generate(DeployContext context) throws Exception {

		BootStrapResultCount result = new BootStrapResultCount();

		Generator generator = context.getTalrifenGenerate().getTalrifenGenerator();
		
		
		generator.checkDeployMerge(); // 필요한지 체크 Tool
		generator.getParseCmd().setBootStrapOutputPath(context.getOutputPath()); // BootStrap 출력 경로 설정
		generator.setThemeOutputPath(context.getOutputPath()); // THEME CSS 경로
		
		
		// The boolean outcome becomes exactly one success or one failure in a fresh count.
		if (generator.generateBootstrap()) {
			result.incrementSuccessedCount();
		} else {
			result.incrementFailedCount();
		}

		return result;
	}
	
}
