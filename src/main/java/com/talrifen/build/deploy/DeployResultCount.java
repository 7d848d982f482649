/*
 * Tallies deploy outcomes by kind on top of ResultCount, which supplies the failed count, and
 * formats them as a one-line summary.
 */
package com.talrifen.build.deploy;

import com.talrifen.build.ResultCount;

public class DeployResultCount extends ResultCount {

	int mergedCount;
	int copiedCount;
	int skippedCount;
	int compressedCount;
	int compiledCount;
	
	@Override
	public String toString() {
		// Skipped files are not counted as successes. For example, merged 2, copied 3, compressed
		// 1, compiled 0 and skipped 4 gives "Success 6" and leaves the 4 out of the text.
		int successCount = mergedCount + copiedCount + compressedCount + compiledCount;
		return "Success " + successCount + ", Fail " + getFailedCount() + " (Merge " + mergedCount + ", Copy " + copiedCount + ", Compress " + compressedCount + ", Compile " + compiledCount 
				+ ")";
	}
	
	public int getMergedCount() {
		return mergedCount;
	}
	
	public int getCopiedCount() {
		return copiedCount;
	}
	
	public int getSkippedCount() {
		return skippedCount;
	}
	
	public int getCompressedCount() {
		return compressedCount;
	}
	
	public int getCompiledCount() {
		return compiledCount;
	}

	public void setMergedCount(int mergedCount) {
		this.mergedCount = mergedCount;
	}

	public void setCopiedCount(int copiedCount) {
		// Adds to the running total instead of replacing it, so calls with 3 and then 2 leave 5,
		// while the other setters assign.
		this.copiedCount += copiedCount;
	}
	
	public void setSkippedCount(int skippedCount) {
		this.skippedCount = skippedCount;
	}
	
	public void setCompressedCount(int compressedCount) {
		this.compressedCount = compressedCount;
	}
	
	public void setCompiledCount(int compiledCount) {
		this.compiledCount = compiledCount;
	}
}
