/*
 * Tallies one generation run, sorting each processed path into success, fail, project copy, module
 * copy, skip or exclude buckets. Each generate method adds a path only if its bucket lacks it and
 * bumps the matching counter at the same time, so every counter equals its list's size. init
 * resets everything for reuse, and isExcludePath lets callers test a path against the exclude
 * bucket before processing it.
 */
package com.talrifen.build;

import java.util.ArrayList;
import java.util.List;

public class GenerateResult {
    int successCount;
    int failCount;
    int projectCopyCount;

    int moduleCopyCount;

    int skipCount;
    int excludeCount;

    List<String> successList;
    List<GenerateFailItem> failList;
    List<String> projectCopyList;
    List<String> moduleCopyList;
    List<String> skipList;
    List<String> excludeList;

    public GenerateResult() {
        init();
    }

    /**
     * Clears existing lists in place instead of replacing them, so lists handed out earlier by the
     * getters stay tied to this result and appear empty after the reset.
     */
    public void init() {
        successCount = 0;
        failCount = 0;
        projectCopyCount = 0;
        moduleCopyCount = 0;
        skipCount = 0;
        excludeCount = 0;
        if (successList == null)
            successList = new ArrayList<String>();
        else
            successList.clear();
        if (failList == null)
            failList = new ArrayList<GenerateFailItem>();
        else
            failList.clear();
        if (projectCopyList == null)
            projectCopyList = new ArrayList<String>();
        else
            projectCopyList.clear();
        if (moduleCopyList == null)
            moduleCopyList = new ArrayList<String>();
        else
            moduleCopyList.clear();
        if (skipList == null)
            skipList = new ArrayList<String>();
        else
            skipList.clear();
        if (excludeList == null)
            excludeList = new ArrayList<String>();
        else
            excludeList.clear();

    }

    public int getSuccessCount() {
        return successCount;
    }

    public List<String> getSuccessList() {
        return successList;
    }

    public void generateSucess(String path) {
        if (!successList.contains(path)) {
            successCount++;
            successList.add(path);
        }
    }

    public int getFailCount() {
        return failCount;
    }

    /**
     * Duplicates are found by comparing stored file paths, so the first message recorded for a
     * path is kept and later messages for it are dropped.
     */
    public void generateFail(String path, String message) {
        for (GenerateFailItem item : failList) {
            if (item.getFilePath().equals(path))
                return;
        }
        failList.add(new GenerateFailItem(path, message));
        failCount++;
    }

    public List<GenerateFailItem> getFailList() {
        return failList;
    }

    /**
     * Sum of both copy buckets; a path recorded once as a project copy and once as a module copy
     * counts twice.
     */
    public int getCopyCount() {
        return projectCopyCount + moduleCopyCount;
    }

    public void generateCopy(String path) {
        if (!projectCopyList.contains(path)) {
            projectCopyCount++;
            projectCopyList.add(path);
        }
    }

    public List<String> getCopyList() {
        // Builds a fresh list on each call, project copies first and then module copies, so
        // editing it changes neither bucket.
        List<String> list = new ArrayList<String>();
        list.addAll(projectCopyList);
        list.addAll(moduleCopyList);
        return list;
    }

    public int getProjcetCopyCount() {
        return projectCopyCount;
    }

    public List<String> getProjectCopyList() {
        return projectCopyList;
    }

    public int getModuleCopyCount() {
        return moduleCopyCount;
    }

    public void generateModuleCopy(String path) {
        if (!moduleCopyList.contains(path)) {
            moduleCopyCount++;
            moduleCopyList.add(path);
        }
    }

    public List<String> getModuleCopyList() {
        return moduleCopyList;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public void generateSkip(String path) {
        if (!skipList.contains(path)) {
            skipCount++;
            skipList.add(path);
        }
    }

    public List<String> getSkipList() {
        return skipList;
    }

    public void generateExclude(String path) {
        if (!excludeList.contains(path)) {
            excludeCount++;
            excludeList.add(path);
        }
    }

    public int getExcludeCount() {
        return excludeCount;
    }

    public List<String> getExcludeList() {
        return excludeList;
    }

    /**
     * Exact string match against the exclude bucket, skipping null entries; a path differing only
     * by separator or case is not excluded.
     */
    public boolean isExcludePath(String path) {
        for (String exclude : excludeList) {
            if (exclude == null)
                continue;
            if (exclude.equals(path))
                return true;
        }
        return false;
    }
}
