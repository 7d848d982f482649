/*
 * Contract for the deploy step that compresses or copies sources to the output path; callers set
 * the compress, shrink and ignore-eval flags before compressShrink, which returns the summed
 * counts.
 */
package com.talrifen.build.deploy.compress;

import com.talrifen.build.deploy.DeployContext;

public interface CompressorShrinker {
	public CompressResultCount compressShrink(DeployContext context) throws Exception;
	
	public void compressFile(String srcPath, String destPath)throws Exception;
	
	public boolean isCompress();
	public void setCompress(boolean compress);
	public void setShrink(boolean shrink);
	public void setIgnoreEval(boolean ignoreEval);
	public void release();
}
