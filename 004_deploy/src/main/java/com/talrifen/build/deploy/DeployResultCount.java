/*
 * Holds the totals of one deploy for logging; TalrifenDeploy.gatheringResult builds them from the
 * compress, merge and LZSS results, and the failure total lives in the ResultCount base class.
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
        // skippedCount is not printed. Example: merged 2, copied 5, compressed 3, compiled 1,
        // failed 0 gives "Merge 2, Copy 5, Compress 3, Compile 1, Fail 0".
        return "Merge " + mergedCount + ", Copy " + copiedCount
                + ", Compress " + compressedCount + ", Compile " + compiledCount + ", Fail " + this.getFailedCount();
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

	// 호출될 때마다 누적
	public void setCopiedCount(int copiedCount) {
		// gatheringResult calls this twice, so copy counts of 4 from compress and 6 from LZSS
		// leave 10; a new instance starts at 0.
		this.copiedCount+=copiedCount;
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
