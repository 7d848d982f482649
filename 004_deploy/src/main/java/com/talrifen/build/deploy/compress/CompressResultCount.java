/*
 * Tally for the compress step that adds a count of files copied unchanged to the inherited success
 * and failure counts.
 */
package com.talrifen.build.deploy.compress;

import com.talrifen.build.ResultCount;

public class CompressResultCount extends ResultCount {
	int copyCount;
	
	public void incrementCopyCount() {
		this.copyCount++;
	}
	
	public int getCopyCount() {
		return copyCount;
	}
	
	public void setCopyCount(int copyCount) {
		this.copyCount = copyCount;
	}
	
	public void addCopyCount(int copyCount) {
		this.copyCount += copyCount;
	}
	
	/**
	 * Formats as, for example, "Success 3, Copy 5, Fail 0".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Success ");
		builder.append(getSuccessedCount());
		builder.append(", Copy ");
		builder.append(copyCount);
		builder.append(", Fail ");
		builder.append(getFailedCount());
		
		return builder.toString();
	}
}
