/*
 * Describes one parsed CSS selector: its id text, status value, flags for its kind and relations,
 * attribute list and position, plus the MetaInfo, ObjectInfo and ControlInfo it was matched to. It
 * is a plain holder; every field is package-private and starts at null, false or 0 until a setter
 * runs.
 */
package com.talrifen.xcss;

import com.talrifen.project.metainfo.info.ControlInfo;
import com.talrifen.project.metainfo.info.MetaInfo;
import com.talrifen.project.metainfo.info.ObjectInfo;

import java.util.ArrayList;

public class SelectorInformation 
{
    String        cssID;
    String        status_value;
    boolean       isCssID;
    boolean       isDummy;
    boolean       hasParent;
    boolean       isBlank;
    boolean       isAttribute;
    boolean       hasChild;
    MetaInfo      metaInfo;
    ObjectInfo    objectInfo;
    ControlInfo   controlInfo;
    /**
     * The setter stores the caller's list itself, so later changes to that list show through
     * getSelectorAttributeList.
     */
    ArrayList<String> selectorAttributeList;
    /**
     * Stays 0 unless setIndex is called, so 0 cannot tell an unset index from the first position.
     */
    int index;

    public String getCssID() {
        return cssID;
    }

    /**
     * setCssID is overloaded: a String argument sets the id text here, while the boolean overload
     * below sets only the isCssID flag, so calling one never updates the other.
     */
    public void setCssID(String cssID) {
        this.cssID = cssID;
    }

    public String getStatus_value() {
        return status_value;
    }

    public void setStatus_value(String status_value) {
        this.status_value = status_value;
    }

    public boolean isCssID() {
        return isCssID;
    }

    public void setCssID(boolean isCssID) {
        this.isCssID = isCssID;
    }

    public boolean isDummy() {
        return isDummy;
    }

    public void setDummy(boolean isDummy) {
        this.isDummy = isDummy;
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public boolean isBlank() {
        return isBlank;
    }

    public void setBlank(boolean isBlank) {
        this.isBlank = isBlank;
    }

    public boolean isAttribute() {
        return isAttribute;
    }

    public void setAttribute(boolean isAttribute) {
        this.isAttribute = isAttribute;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    public void setMetaInfo(MetaInfo metaInfo) {
        this.metaInfo = metaInfo;
    }

    public ObjectInfo getObjectInfo() {
        return objectInfo;
    }

    public void setObjectInfo(ObjectInfo objectInfo) {
        this.objectInfo = objectInfo;
    }

    public ControlInfo getControlInfo() {
        return controlInfo;
    }

    public void setControlInfo(ControlInfo controlInfo) {
        this.controlInfo = controlInfo;
    }

    public ArrayList<String> getSelectorAttributeList() {
        return selectorAttributeList;
    }

    public void setSelectorAttributeList(ArrayList<String> selectorAttributeList) {
        this.selectorAttributeList = selectorAttributeList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
