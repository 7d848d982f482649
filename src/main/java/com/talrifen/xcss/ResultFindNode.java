/*
 * Plain result holder for a node search: indexes, two selector flags and a result given both as a
 * string and as a list, with no logic of its own.
 */
package com.talrifen.xcss;

import java.util.List;

public class ResultFindNode 
{
    /**
     * All ints default to 0 and the list to null until a setter is called.
     */
    int index;
    int parent_index;
    int self_index;
    boolean isParent_selector;
    boolean isSelf_selector;
    String targetResult;
    /**
     * Stored on its own, not computed from targetResultList, so a caller that changes the list
     * must set this too or the two disagree.
     */
    int targetResultListSize;
    List<String> targetResultList;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getParent_index() {
        return parent_index;
    }

    public void setParent_index(int parent_index) {
        this.parent_index = parent_index;
    }

    public int getSelf_index() {
        return self_index;
    }

    public void setSelf_index(int self_index) {
        this.self_index = self_index;
    }

    public boolean isParent_selector() {
        return isParent_selector;
    }

    /**
     * Named without the is prefix, but writes isParent_selector; setSelf_selector below follows
     * the same pattern.
     */
    public void setParent_selector(boolean isParent_selector) {
        this.isParent_selector = isParent_selector;
    }

    public boolean isSelf_selector() {
        return isSelf_selector;
    }

    public void setSelf_selector(boolean isSelf_selector) {
        this.isSelf_selector = isSelf_selector;
    }

    public String getTargetResult() {
        return targetResult;
    }

    public void setTargetResult(String targetResult) {
        this.targetResult = targetResult;
    }

    public int getTargetResultListSize() {
        return targetResultListSize;
    }

    public void setTargetResultListSize(int targetResultListSize) {
        this.targetResultListSize = targetResultListSize;
    }

    public List<String> getTargetResultList() {
        return targetResultList;
    }

    public void setTargetResultList(List<String> targetResultList) {
        this.targetResultList = targetResultList;
    }
}
