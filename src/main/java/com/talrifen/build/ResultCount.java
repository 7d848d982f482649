/*
 * Mutable pair of success and failure counters, changed by set, increment or add calls.
 */
package com.talrifen.build;

public class ResultCount {
	int successedCount;
	int failedCount;

	public int getSuccessedCount()
	{
		return successedCount;
	}

	public int getFailedCount()
	{
		return failedCount;
	}

	public void setSuccessedCount(int count) {
		successedCount = count;
	}

	public void setFailedCount(int count) {
		failedCount = count;
	}

	public void incrementSuccessedCount()
	{
		successedCount++;
	}
	public void incrementFailedCount()
	{
		failedCount++;
	}

	/**
	 * Adds the amount as given, so a negative count lowers the total.
	 */
	public void addSuccessedCount(int count)
	{
		successedCount += count;
	}
	public void addFailedCount(int count)
	{
		failedCount += count;
	}
	/**
	 * Three successes and one failure format as "Success 3, Fail 1".
	 */
	public String toString() {
		return "Success " + successedCount + ", Fail " + failedCount;
	}
}
