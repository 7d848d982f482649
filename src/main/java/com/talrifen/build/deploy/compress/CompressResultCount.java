/*
 * Adds a count of files copied unchanged to the base success and fail counts, so a deploy summary
 * shows all three.
 */
package com.talrifen.build.deploy.compress;

import com.talrifen.build.ResultCount;

public class CompressResultCount extends ResultCount {
	int copyCount = 0;
	
	public void incrementCopyCount() {
		copyCount++;
	}

	public int getCopyCount() {
		return copyCount;
	}

	public void setCopyCount(int copyCount) {
		this.copyCount = copyCount;
	}
	
	/**
	 * Unlike setCopyCount this sums, which lets results from separate passes be merged.
	 */
	public void addCopyCount(int copyCount) {
		this.copyCount += copyCount;
	}
	
	@Override
	public String toString() {
		return "Success " + getSuccessedCount() + ", Fail " + getFailedCount() + ", Copy " + this.copyCount;
	}
	
}
