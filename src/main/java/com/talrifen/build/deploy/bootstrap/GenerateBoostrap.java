/*
 * Contract for a bootstrap step run against a deploy context that reports counts.
 */
package com.talrifen.build.deploy.bootstrap;

import com.talrifen.build.deploy.DeployContext;

public interface GenerateBoostrap {
	BootStrapResultCount generate(DeployContext context) throws Exception;
}
