/*
 * Collects the outcome of each deploy stage in one object that DeployContext creates and
 * TalrifenDeploy fills in stage order: compress, merge, XCSS merge, LZSS, then bootstrap. It also
 * holds two lists of file names, framework and component, which are created empty on first read.
 */
package com.talrifen.build.deploy;

import com.talrifen.build.deploy.bootstrap.BootStrapResultCount;
import com.talrifen.build.deploy.compress.CompressResultCount;
import com.talrifen.build.deploy.compress.LzssResultCount;
import com.talrifen.build.deploy.merge.MergeResultCount;
import com.talrifen.build.deploy.merge.XCSSMergeResultCount;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of the deploy stages. Each count stays null until its stage stores it;
 * TalrifenDeploy.gatheringResult reads the compress, merge and LZSS counts without a null check.
 */
public class DeployResult {
	/**
	 * Created lazily by getFrameworkFiles, so callers can add to the returned list without a
	 * setter; after setFrameworkFiles(null) the next get creates a new empty list.
	 */
	List<String> frameworkFiles;
	/**
	 * Follows the same lazy rule as frameworkFiles through getComponentFiles.
	 */
	List<String> componentFiles;

	CompressResultCount compressResultCount;
	MergeResultCount mergeResultCount;
	/**
	 * Stored by TalrifenDeploy but not read by gatheringResult, so XCSS merge counts stay out of
	 * the logged deploy totals.
	 */
	XCSSMergeResultCount xcssmergeResultCount;
	LzssResultCount lzssResultCount;
	
	List<BootStrapResultCount> bootstrapResultCounts;

	public List<String> getFrameworkFiles() {

		if (this.frameworkFiles == null) {
			this.frameworkFiles = new ArrayList<String>();
		}

		return frameworkFiles;
	}

	public List<String> getComponentFiles() {

		if (this.componentFiles == null) {
			this.componentFiles = new ArrayList<String>();
		}

		return componentFiles;
	}

	public CompressResultCount getCompressResultCount() {
		return compressResultCount;
	}

	public void setFrameworkFiles(List<String> frameworkFiles) {
		this.frameworkFiles = frameworkFiles;
	}

	public void setComponentFiles(List<String> componentFiles) {
		this.componentFiles = componentFiles;
	}

	public void setCompressResultCount(CompressResultCount compressResultCount) {
		this.compressResultCount = compressResultCount;
	}

	public MergeResultCount getMergeResultCount() {
		return mergeResultCount;
	}

	public XCSSMergeResultCount getXcssmergeResultCount() {
		return xcssmergeResultCount;
	}

	public LzssResultCount getLzssResultCount() {
		return lzssResultCount;
	}

	/**
	 * Holds an empty list when TalrifenDeploy skips bootstrap generation, and null before that
	 * stage runs.
	 */
	public List<BootStrapResultCount> getBootstrapResultCounts() {
		return bootstrapResultCounts;
	}

	public void setMergeResultCount(MergeResultCount mergeResultCount) {
		this.mergeResultCount = mergeResultCount;
	}

	public void setXcssmergeResultCount(XCSSMergeResultCount xcssmergeResultCount) {
		this.xcssmergeResultCount = xcssmergeResultCount;
	}

	public void setLzssResultCount(LzssResultCount lzssResultCount) {
		this.lzssResultCount = lzssResultCount;
	}

	public void setBootstrapResultCounts(List<BootStrapResultCount> bootstrapResultCounts) {
		this.bootstrapResultCounts = bootstrapResultCounts;
	}
}
