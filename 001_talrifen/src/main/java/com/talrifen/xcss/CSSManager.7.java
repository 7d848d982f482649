/*
 * Turns one parsed CSS selector into a list of SelectorInformation entries, picks the first
 * matching conversion rule for it and writes the rewritten selector text into a ResultFindNode.
 * makeLink walks the ph-css selector members in order and hands each class, combinator and
 * attribute member to a save method. Those methods resolve class names to meta info through
 * metaInfoManager, so later steps can read object and control groups. indexSearchParentChild then
 * locates the self and parent entries, ruleCheckChange tests each Conversion against them and
 * calls ruleMatching or ruleNoMatching, and gridCheckChange can overwrite the result for Grid
 * selectors. Several methods read entries by member position, so they rely on the list holding one
 * entry per member.
 */
package com.talrifen.xcss;

import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.CSSSourceLocation;
import com.helger.css.decl.CSSSelectorAttribute;
import com.helger.css.decl.CSSSelectorSimpleMember;
import com.helger.css.decl.ECSSSelectorCombinator;
import com.helger.css.decl.ICSSSelectorMember;
import com.talrifen.build.GenerateConfig;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.metainfo.info.Control;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionSelector;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSSManager {

    private static Logger				logger = LoggerFactory.getLogger(CSSManager.class);

    /**
     * Resolves CSS class names and talrifen class names to meta info. It stays null until assigned,
     * and both selectMemberSave and ruleMatching dereference it, so it must be set before makeLink
     * runs.
     */
    MetaInfoManager metaInfoManager = null;
    GenerateConfig generateConfig;

    /**
     * Only quoted in the "Unknown selector class" error messages, to name the source being
     * processed.
     */
    String xcssPath = null;

    /**
     * gridCheckChange calls equals on this field, so it must be non-null before that call; the
     * value "_runtime" turns the Grid rewrite off.
     */
    String conversionInfoCheckBrowser = null;
    
    
    // when set, unknown selector errors are not logged
    boolean bMemberLoged;

    /**
     * Records one simple selector member, but only class members produce an entry; any other
     * simple member leaves the list unchanged and just returns preInfo. preInfo is the last entry
     * that resolved to meta info, and the return value becomes the new preInfo. A null return
     * means the class could not be resolved and tells makeLink to stop. Because a non-class first
     * member returns the initial null preInfo, makeLink also returns null in that case.
     */
    public SelectorInformation selectMemberSave(int i,SelectorInformation preInfo,ArrayList<SelectorInformation> selectorInformationList, SelectorInformation selectorInformation, ICSSSelectorMember iCSSSelectorMember) {
        String[] arrayVal;
        List<Control> metaInfoControlList;
        String nexaClassname;
        
        CSSSelectorSimpleMember cssSelectorSimpleMember = (CSSSelectorSimpleMember)iCSSSelectorMember;
        if (cssSelectorSimpleMember.isClass()) {
            // The first member must name a top-level object: its class is looked up directly as a
            // CSS name, and the entry becomes the first owner for later descendant classes.
            if (i == 0) {
                selectorInformation.index = i;
                selectorInformation.isDummy = true;
                selectorInformation.isCssID = true;
                // The class value starts with a dot, so ".Grid" splits into "" and "Grid", and
                // element 1 is the bare name.
                arrayVal = cssSelectorSimpleMember.getValue().split("\\.");
                selectorInformation.cssID = arrayVal[1];
                selectorInformation.metaInfo = metaInfoManager.getMetaInfoByCSS(selectorInformation.cssID);
                if (selectorInformation.metaInfo == null) {
                    if(bMemberLoged == false) {
                        CSSSourceLocation loc = cssSelectorSimpleMember.getSourceLocation();
                        logger.error("Unknown selector class : " + cssSelectorSimpleMember.getValue() + " : " + xcssPath + " [Line : " + loc.getFirstTokenBeginLineNumber() + "]");
                    }
                    // Null aborts the whole selector; the entry has not been added yet, so the
                    // list holds nothing for this member.
                    return null;
                }
                selectorInformation.objectInfo = selectorInformation.metaInfo.getObject().getObjectInfo();
                selectorInformation.controlInfo = selectorInformation.metaInfo.getObject().getControlInfo();
                selectorInformation.isBlank = false;
                selectorInformation.isAttribute = false;
                selectorInformation.hasChild = false;
                selectorInformationList.add(selectorInformation);
                preInfo = selectorInformation;
            } else {
                selectorInformation.index = i;
                arrayVal = cssSelectorSimpleMember.getValue().split("\\.");
                selectorInformation.cssID = arrayVal[1];
                selectorInformation.isCssID = true;
                
                // Reads list position i-1 as the member right before this one, which holds only
                // while every earlier member added an entry.
                if(selectorInformationList.get(i-1).isBlank) {//blank라면
                        // After a descendant combinator, the class names a control inside
                        // preInfo's object. Its name is looked up in that object's control list to
                        // get the talrifen classname; for example, ".Grid .cell" looks for the
                        // control named "cell" among Grid's controls. The first control with that
                        // name wins. If none matches, nexaClassname stays null and null is passed
                        // to getMetaInfoByClassname.
                        nexaClassname = null;
                        if (preInfo.controlInfo != null && preInfo.controlInfo.control != null) {
                            metaInfoControlList = preInfo.controlInfo.control;
                           
                            for (int j = 0; j < metaInfoControlList.size(); j++) {
                                if (metaInfoControlList.get(j).name.equals(selectorInformation.cssID)) {
                                    nexaClassname = metaInfoControlList.get(j).classname;
                                    break;
                                }
                            }
                            
                        }
                        
                        selectorInformation.metaInfo = metaInfoManager.getMetaInfoByClassname(nexaClassname);
                        if (selectorInformation.metaInfo == null) {
                            if(bMemberLoged == false) {
                                CSSSourceLocation loc = cssSelectorSimpleMember.getSourceLocation();
                                logger.error("Unknown selector class : " + cssSelectorSimpleMember.getValue() + " : " + xcssPath + " [Line : " + loc.getFirstTokenBeginLineNumber() + "]");
                            }
                            return null;
                        }
                        selectorInformation.objectInfo = selectorInformation.metaInfo.getObject().getObjectInfo();
                        selectorInformation.controlInfo = selectorInformation.metaInfo.getObject().getControlInfo();
                        selectorInformation.isBlank = false;
                        selectorInformation.isAttribute = false;
                        selectorInformation.hasChild = false;
                        // Resolved entries, both top-level and descendant, are flagged isDummy;
                        // gridCheckChange counts this flag when adding ".dummy" suffixes.
                        selectorInformation.isDummy = true;
                        selectorInformationList.add(selectorInformation);
                        // This entry becomes the owner for any further descendant classes.
                        preInfo = selectorInformation;
                } else {//blank가 아니라면
                    // A class written directly after another class, as in ".Button.myBtn",
                    // qualifies the previous entry. It is marked hasParent and the last list entry
                    // gets hasChild. No meta info is looked up, and preInfo stays unchanged.
                    selectorInformation.index = i;
                    selectorInformation.hasParent = true;
                    selectorInformationList.get(selectorInformationList.size()-1).hasChild = true;
                    selectorInformation.isBlank = false;
                    selectorInformation.isAttribute = false;
                    selectorInformation.hasChild = false;
                    selectorInformation.isDummy = false;
                    selectorInformationList.add(selectorInformation);
                }
            }//else
        }//if (cssSelectorSimpleMember.isClass()) {

        return preInfo;
    }
    
    /**
     * Every combinator kind is stored the same way, as a blank entry, and nothing is read from the
     * member itself. Later steps treat a blank as a descendant boundary.
     */
    public void selectorCombinatorSave(int i,ArrayList<SelectorInformation> selectorInformationList, SelectorInformation selectorInformation, ICSSSelectorMember iCSSSelectorMember) {
        selectorInformation.index = i;
        selectorInformation.isBlank = true;
        selectorInformation.hasChild = false;
        selectorInformation.isDummy = false;
        selectorInformationList.add(selectorInformation);
    }

    /**
     * Stores an attribute member as a two-element list, name at 0 and value at 1, which is later
     * printed as "[name=value]". Attribute entries carry no cssID and are skipped when
     * indexSearchParentChild looks for self and parent.
     */
    public void selectorAttribute(int i, ArrayList<SelectorInformation> selectorInformationList, SelectorInformation selectorInformation, ICSSSelectorMember iCSSSelectorMember) {
        ArrayList<String> attributeList;
        CSSSelectorAttribute cssSelectorAttribute = (CSSSelectorAttribute)iCSSSelectorMember;
        selectorInformation.index = i;
        selectorInformation.isAttribute = true;
        selectorInformation.hasChild = false;
        selectorInformation.isDummy = false;
        attributeList = new ArrayList<String>();
        attributeList.add(cssSelectorAttribute.getAttrName());
        attributeList.add(cssSelectorAttribute.getAttrValue());
        selectorInformation.selectorAttributeList = attributeList;
        selectorInformationList.add(selectorInformation);
    }

    /**
     * Builds the entry list for one selector, creating a fresh SelectorInformation per member with
     * index set to the member's position. It returns null as soon as a class cannot be resolved,
     * so callers get either a full list or null; an empty member list yields an empty list.
     */
    public ArrayList<SelectorInformation> makeLink(ICommonsList<ICSSSelectorMember> iCSSSelectorMembers) {
        
        SelectorInformation selectorInformation;
        SelectorInformation preInfo = null;
        
        ICSSSelectorMember iCSSSelectorMember;
        
        ArrayList<SelectorInformation> selectorInformationList = new ArrayList<SelectorInformation>();
        
        for (int i = 0; i < iCSSSelectorMembers.size(); i++) {
            selectorInformation = new SelectorInformation();
            iCSSSelectorMember = iCSSSelectorMembers.get(i);
            
            if (iCSSSelectorMember instanceof CSSSelectorSimpleMember) {
                preInfo = selectMemberSave(i,preInfo, selectorInformationList, selectorInformation, iCSSSelectorMember);
                
                if(preInfo == null)
                {                    
                    return null;
                }
            }            
            
            // The instanceof checks are independent; a member matching none of the three types is
            // skipped and adds no entry.
            if (iCSSSelectorMember instanceof ECSSSelectorCombinator) {
                selectorCombinatorSave(i, selectorInformationList, selectorInformation, iCSSSelectorMember);
            }
            if (iCSSSelectorMember instanceof CSSSelectorAttribute) {
                selectorAttribute(i, selectorInformationList, selectorInformation, iCSSSelectorMember);
            }
        }
        return selectorInformationList;
    }

    /**
     * Logs every entry's flags, cssID, attribute count and object classname at debug level, and
     * does nothing when debug logging is off.
     */
    public void selectorInformationListShow(ArrayList<SelectorInformation> selectorInformation) {
        if (logger.isDebugEnabled()) {
            for (int i = 0; i < selectorInformation.size(); i++) {
                logger.debug("* index       : " + selectorInformation.get(i).index);
                logger.debug("* isDummy     : " + selectorInformation.get(i).isDummy);
                logger.debug("* isBlank     : " + selectorInformation.get(i).isBlank);
                logger.debug("* isAttribute : " + selectorInformation.get(i).isAttribute);
                logger.debug("* cssID       : " + selectorInformation.get(i).cssID);
                logger.debug("* hasParent   : " + selectorInformation.get(i).hasParent);
                logger.debug("* hasChild    : " + selectorInformation.get(i).hasChild);
                if (selectorInformation.get(i).isAttribute) {
                    logger.debug("* attributeList.size()    : " + selectorInformation.get(i).selectorAttributeList.size());
                }
                if (selectorInformation.get(i).objectInfo != null) {
                    logger.debug("\t objectInfo : " + selectorInformation.get(i).objectInfo.classname);
                }
            }
        }
    }

    /**
     * Walks backwards from point to find two standalone class entries, meaning entries that are
     * not blanks, attributes or qualifiers. The first one found is self, the next is parent, and
     * index is set to the parent's position. Example: for ".Grid .Button.myBtn" the list is Grid,
     * blank, Button, myBtn; starting at 3, myBtn is skipped as a qualifier, Button at 2 becomes
     * self, and Grid at 0 becomes parent. If no parent is found, index is -1 and isParent_selector
     * is false. If no self is found, both flags are false. The outer loop never makes a second
     * pass.
     */
    public ResultFindNode indexSearchParentChild(ArrayList<SelectorInformation> selectorInformationList, int point) {
        ResultFindNode resultFindNode = new ResultFindNode();
        boolean parentcheck;
        boolean childCheck;
        while (point != -1) {
            childCheck = false;
            // search backwards for the self selector
            while (point != -1) {
                if ((!selectorInformationList.get(point).isBlank) && (!selectorInformationList.get(point).hasParent) && (!selectorInformationList.get(point).isAttribute)) {
                    resultFindNode.self_index = point;
                    resultFindNode.isSelf_selector = true;
                    resultFindNode.isParent_selector = false;
                    childCheck = true;
                    // Step past self so the parent search starts at the entry before it.
                    point--;
                    break;
                } else {
                    point--;
                    continue;
                }
            }
            if (childCheck) {
                parentcheck = false;
                // search further backwards for the parent selector
                while (point != -1) {
                    if ((!selectorInformationList.get(point).isBlank) && (!selectorInformationList.get(point).hasParent) && (!selectorInformationList.get(point).isAttribute)) {
                        resultFindNode.index = point;
                        resultFindNode.parent_index = point;
                        resultFindNode.isParent_selector = true;
                        parentcheck = true;
                        return resultFindNode;
                    } else {
                        point--;
                        continue;
                    }
                }
                if (!parentcheck) {
                    resultFindNode.index = point;
                    resultFindNode.isParent_selector = false;
                    break;
                }
            } else {
                resultFindNode.index = point;
                resultFindNode.isSelf_selector = false;
                resultFindNode.isParent_selector = false;
                return resultFindNode;
            }
        }
        return resultFindNode;
    }

    /**
     * Used when no conversion matched. It rebuilds the selector from the entries unchanged,
     * writing ".name" for each class, a space for each blank and "[name=value]" for each
     * attribute, so the example above becomes ".Grid .Button.myBtn". It overwrites targetResult,
     * leaves targetResultList alone and always returns true.
     */
    public boolean ruleNoMatching(ResultFindNode resultFindNode, ArrayList<SelectorInformation> selectorInformationList) {
        String targetname = "";
        for (int i = 0; i < selectorInformationList.size(); i++) {
            if (selectorInformationList.get(i).isCssID) {
                targetname = targetname + "." + selectorInformationList.get(i).cssID;
            }
            if (selectorInformationList.get(i).isBlank) {
                targetname = targetname + " ";
            }
            if (selectorInformationList.get(i).isAttribute) {
                targetname = targetname + "[" + selectorInformationList.get(i).selectorAttributeList.get(0) + "=" + selectorInformationList.get(i).selectorAttributeList.get(1) + "]";
            }
        }
        resultFindNode.targetResult = targetname;
        return true;
    }

    /**
     * Builds one target selector per ConversionSelector of the matched conversion and adds each to
     * resultFindNode; self and parent positions must be valid. Each template targetname is
     * prefixed or extended according to conversiontype, may get ".dummy" suffixes, gets the tail
     * after self appended, and has its placeholders replaced with values taken from the list.
     */
    public boolean ruleMatching(ResultFindNode resultFindNode, Conversion conversion, ArrayList<SelectorInformation> selectorInformationList, boolean isDummy) {
        String[] splitData;
        String buf;

        int parent_index = resultFindNode.parent_index;
        int self_index = resultFindNode.self_index;

        String objectsubgroup = conversion.objectsubgroup;

        List<ConversionSelector> conversionSelectors = conversion.conversionSelector;

        generateConfig.getCollisionPreventKey();

        for (int i = 0; i < conversionSelectors.size(); i++) {
            ConversionSelector conversionSelector = conversionSelectors.get(i);
            String conversiontype = conversionSelector.conversiontype;
            String targetname = conversionSelector.targetname;

            // values substituted for @name, @parentname, @parentid, @csscontrolname and @parentpath
            String matching_name = selectorInformationList.get(self_index).cssID;
            // With ".Grid .Button" and self 2, parent 0, @name is "Button" and @parentname is
            // "Grid".
            String matching_parentname = selectorInformationList.get(parent_index).cssID;
            String matching_parentid = "";
            // @parentid is the qualifier class written right after the parent, read from the next
            // list position; for example, ".Grid.myGrid .cell" gives "myGrid". Otherwise it stays
            // empty.
            if (selectorInformationList.get(parent_index).hasChild == true) {
                matching_parentid = selectorInformationList.get(parent_index + 1).cssID;
            }
            String matching_csscontrolname = "";
            // @csscontrolname comes from the meta info of the parent's control whose name equals
            // self's cssID. It stays empty when no control matches, and the parent entry must
            // carry controlInfo.
            List<Control> controls = selectorInformationList.get(parent_index).controlInfo.control;
            for (int controls_index = 0; controls_index < controls.size(); controls_index++) {
                if (controls.get(controls_index).name.equals(selectorInformationList.get(self_index).cssID)) {
                    matching_csscontrolname = metaInfoManager.getMetaInfoByClassname(controls.get(controls_index).classname).talrifenObject.objectInfo.csscontrolname;
                    break;
                }
            }
            // @parentpath joins the cssIDs of all non-blank entries before self with no
            // separators, so ".Grid .Button" with self at 2 gives "Grid".
            String matching_parentpath = "";
            for (int node_count = 0; node_count < self_index; node_count++) {
                if (!selectorInformationList.get(node_count).isBlank) {
                    matching_parentpath = matching_parentpath + selectorInformationList.get(node_count).cssID;
                }
            }

            // When the parent's object subgroup is in the comma-separated objectsubgroup list and
            // the parent has a qualifier, the configured template is replaced by a fixed one built
            // from @name, @parentname and @parentid. The split keeps surrounding spaces, so list
            // items are compared exactly.
            if (objectsubgroup != null && !objectsubgroup.trim().equals("")) {
                splitData = objectsubgroup.split(",");
                for (int splitData_index = 0; splitData_index < splitData.length; splitData_index++) {
                    if (splitData[splitData_index].equals(selectorInformationList.get(parent_index).objectInfo.subgroup)) {
                        if (matching_parentid.length() > 0) {
                            targetname = " .@name@parentname.@name@parentname@parentid";
                        }
                        break;
                    }
                }
            }

            // "none" appends every class and blank of the original selector to the template,
            // without attributes. "self" prefixes the template with the entries before self.
            // "all", like any other value, leaves it as it is.
            if (conversiontype.equals("none")) {
                for (int n = 0; n < selectorInformationList.size(); n++) {
                    if (selectorInformationList.get(n).isCssID) {
                        targetname = targetname + "." + selectorInformationList.get(n).cssID;
                    }
                    if (selectorInformationList.get(n).isBlank) {
                        targetname = targetname + " ";
                    }
                }
            } else if (conversiontype.equals("self")) {
                // Entries before self are written as a space for a blank and ".cssID" otherwise,
                // so for self at 2 in ".Grid .Button" the prefix is ".Grid ".
                buf = "";
                int temp = 0;
                while (temp < self_index && selectorInformationList.get(temp) != null) {
                    if (selectorInformationList.get(temp).isBlank) {
                        buf = buf + " ";
                    } else {
                        buf = buf + "." + selectorInformationList.get(temp).cssID;
                    }
                    temp++;
                }
                targetname = buf + targetname;
            } else if (conversiontype.equals("all")) {

            }
            // ".dummy" is added only to the last selector of the conversion, and only when
            // ruleCheckChange reported a controlsubgroup match. It is added once for every class
            // entry in positions 1 through self_index. Example: for ".Grid .Button" with self at 2
            // the count is 1, so ".dummy" is added once.
            if (conversionSelectors.size() == 1) {
                int dummy_count;
                if (isDummy == true) {
                    dummy_count = 0;
                    for (int temp = 1; temp < self_index + 1; temp++) {
                        if (selectorInformationList.get(temp).isCssID) {
                            dummy_count++;
                        }
                    }
                    for (int tmp_i = 0; tmp_i < dummy_count; tmp_i++) {
                        targetname = targetname + ".dummy";
                    }
                }
            } else if (conversionSelectors.size() > 1 && (i == conversionSelectors.size() - 1)) {
                if (isDummy == true) {
                    int dummy_count = 0;
                    for (int temp = 1; temp < self_index + 1; temp++) {
                        if (selectorInformationList.get(temp).isCssID) {
                            dummy_count++;
                        }
                    }
                    for (int tmp_i = 0; tmp_i < dummy_count; tmp_i++) {
                        targetname = targetname + ".dummy";
                    }
                }
            }

            // The test reads the configured targetname, not the possibly replaced template. A
            // non-blank template gets everything after self appended: a space for a blank,
            // "[name=value]" for an attribute and ".cssID" for a qualifier or later class.
            if (!conversionSelector.targetname.trim().equals("")) {
                for (int temp = self_index + 1; temp < selectorInformationList.size() && selectorInformationList.get(temp) != null; temp++) {
                    if (selectorInformationList.get(temp).isBlank) {
                        targetname = targetname + " ";
                    } else if (selectorInformationList.get(temp).isAttribute) {
                        targetname = targetname + "[" + selectorInformationList.get(temp).selectorAttributeList.get(0) + "=" + selectorInformationList.get(temp).selectorAttributeList.get(1) + "]";
                    } else {
                        targetname = targetname + "." + selectorInformationList.get(temp).cssID;
                    }
                }
            } else {
                // A blank template discards everything built above, including the prefix and any
                // ".dummy" suffixes, and reproduces the original selector instead.
                targetname = "";
                for (int temp = 0; temp < selectorInformationList.size(); temp++) {
                    if (selectorInformationList.get(temp).isCssID) {
                        targetname = targetname + "." + selectorInformationList.get(temp).cssID;
                    }
                    if (selectorInformationList.get(temp).isBlank) {
                        targetname = targetname + " ";
                    }
                    if (selectorInformationList.get(temp).isAttribute) {
                        targetname = targetname + "[" + selectorInformationList.get(temp).selectorAttributeList.get(0) + "=" + selectorInformationList.get(temp).selectorAttributeList.get(1) + "]";
                    }
                }
            }

            // Each placeholder is replaced everywhere in the string, and one whose value is empty
            // simply disappears.
            targetname = targetname.replace("@name", matching_name);
            targetname = targetname.replace("@parentname", matching_parentname);
            targetname = targetname.replace("@parentid", matching_parentid);
            targetname = targetname.replace("@csscontrolname", matching_csscontrolname);
            targetname = targetname.replace("@parentpath", matching_parentpath);

            // The first result for a ResultFindNode also becomes targetResult and creates
            // targetResultList; later results are only appended and counted. A node whose
            // targetResult was set elsewhere must therefore already have its list.
            if (resultFindNode.targetResult == null) {
                resultFindNode.targetResult = targetname;
                resultFindNode.targetResultList = new ArrayList<String>();
                resultFindNode.targetResultList.add(targetname);
                resultFindNode.targetResultListSize++;
            } else {
                resultFindNode.targetResultList.add(targetname);
                resultFindNode.targetResultListSize++;
            }
        }
        return true;
    }

    /**
     * Tries each Conversion in order and applies the first one whose criteria all hold for the
     * parent and self entries. It returns true after ruleMatching, or false after ruleNoMatching
     * has written the unchanged selector. A conversion with no criteria set always matches.
     */
    public boolean ruleCheckChange(ResultFindNode resultFindNode, ArrayList<SelectorInformation> selectorInformationList ,List<Conversion> conversions) {
        boolean isChange = false;
        boolean isMatching = false;//ruleNoMatching를 위한 변수
        boolean isDummy = false;
        boolean check;
        
        Conversion conversion;
        
        String objectgroup;
        String objectsubgroup;
        String controlsubgroup;
        String controlgroup;
        
        String[] splitData;
        int self_index;
        int parent_index;
        
        // Both positions must be valid, as filled by indexSearchParentChild, and the parent entry
        // must carry objectInfo and controlInfo.
        parent_index = resultFindNode.parent_index;
        self_index = resultFindNode.self_index;

        for (int conversionIndex = 0; conversionIndex < conversions.size(); conversionIndex++) {
            conversion = conversions.get(conversionIndex);
            objectgroup = conversion.objectgroup;
            objectsubgroup = conversion.objectsubgroup;
            controlsubgroup = conversion.controlsubgroup;
            controlgroup = conversion.controlgroup;
            
            List<Control> controls;

            // Each criterion set on the conversion adds one or more booleans; an unset or blank
            // criterion adds nothing.
            ArrayList<Boolean> checkList = new ArrayList<Boolean>();

            if (objectsubgroup != null && !objectsubgroup.trim().equals("")) {
                check = false;
                splitData = objectsubgroup.split(",");
                // objectsubgroup is a comma-separated list; it passes when any item equals the
                // parent object's subgroup.
                for (int i = 0; i < splitData.length; i++) {
                    if (splitData[i].equals(selectorInformationList.get(parent_index).objectInfo.subgroup)) {
                        check = true;
                        break;
                    }
                }
                if (check) {
                    checkList.add(true);
                } else {
                    checkList.add(false);
                }
            }

            if (objectgroup != null && !objectgroup.trim().equals("")) {
                if (objectgroup.equals(selectorInformationList.get(parent_index).objectInfo.group)) {
                    checkList.add(true);
                } else {
                    checkList.add(false);
                }
            }

            if (controlgroup != null && !controlgroup.trim().equals("")) {
                controls = selectorInformationList.get(parent_index).controlInfo.control;

                // Adds one result for every control with self's name. Duplicate names add several
                // results, and no matching control adds none, which lets the criterion pass by
                // default.
                for (int i = 0; i < controls.size(); i++) {
                    if (controls.get(i).name.equals(selectorInformationList.get(self_index).cssID)) {
                        if (controlgroup.equals(controls.get(i).group)) {
                            checkList.add(true);
                        } else {
                            checkList.add(false);
                        }
                    }
                }
                
            }

            if (controlsubgroup != null && !controlsubgroup.trim().equals("")) {//controlsubgroup
                controls = selectorInformationList.get(parent_index).controlInfo.control;

                // Only the first control with self's name is checked. A match sets isDummy, which
                // is not reset between conversions, so it stays true for any later conversion that
                // gets applied.
                for (int i = 0; i < controls.size(); i++) {
                    if (controls.get(i).name.equals(selectorInformationList.get(self_index).cssID)) {
                        if (controlsubgroup.equals(controls.get(i).subgroup)) {
                            isDummy = true;
                            checkList.add(true);
                            break;
                        } else {
                            checkList.add(false);
                            break;
                        }
                    }
                }
            }

            // the rule matches only when no check failed
            int rule_check = 0;
            for (int i = 0; i < checkList.size(); i++) {
                if (checkList.get(i) == false) {
                    rule_check++;
                }
            }
            // Example: if objectgroup matches but controlgroup fails, checkList is [true, false],
            // rule_check is 1, and the next conversion is tried.
            if (rule_check == 0) {
                isMatching = true;
                isChange = ruleMatching(resultFindNode, conversion, selectorInformationList, isDummy);
                break;
            }
        }

        // ruleMatching always returns true, so the else branch is reached only when no conversion
        // matched.
        if (isChange) {//ruleMatching
            return true;
        } else if (!isMatching) {
            logger.debug("rule no matching");
            ruleNoMatching(resultFindNode, selectorInformationList);
        }
        return false;
    }

    /**
     * Rewrites the result for a Grid selector that holds more than one standalone class, adding
     * ".dummy" after qualifiers that follow a blank, and overwrites targetResult. It does nothing
     * when the field is "_runtime", when the first entry is not "Grid", or for a lone Grid class.
     * Example: ".Grid .cell.myCell" has entries Grid, blank, cell and myCell. myCell at index 3
     * follows a blank, and one isDummy entry (cell) lies in positions 1 to 2, so the result is
     * ".Grid .cell.myCell.dummy".
     */
    public void gridCheckChange(ArrayList<SelectorInformation> selectorInformation, ResultFindNode resultFindNode) {
        int childCheck;
        boolean blankCheck;
        String result;
        SelectorInformation member;
        int dummy_count;
        
        if (conversionInfoCheckBrowser.equals("_runtime")) {
            return;
        }
        // Position 0 must exist; an empty list makes get(0) throw.
        if (!selectorInformation.get(0).cssID.equals("Grid")) {
            return;
        }
        childCheck = 0;
        for (int i = 0; i < selectorInformation.size(); i++) {
            if (selectorInformation.get(i).isCssID) {
                if (!selectorInformation.get(i).hasParent)
                    childCheck++;
            }
        }
        if (childCheck == 1) {
            return;
        }
        
        result = "";
        blankCheck = false;
        for (int i = 0; i < selectorInformation.size(); i++) {
            member = selectorInformation.get(i);
            
            if (member.isCssID) {
              result += ".";
              result += member.cssID;

              if (member.hasParent && blankCheck)
              {
                dummy_count = 0;
                // member.index is the member position and is used directly as a list position
                // here.
                for (int temp = 1; temp < member.index; temp++) {
                    if (selectorInformation.get(temp).isDummy) {
                        dummy_count++;
                    }
                }

                for (int temp = 0; temp < dummy_count; temp++ ) {
                    result += ".dummy";
                }
              }
            }

            if (member.isBlank) {
              result += " ";
              blankCheck = true;
            }

            if (member.isAttribute) {
              result += "[";
              result += member.selectorAttributeList.get(0);
              result += "=";
              result += member.selectorAttributeList.get(1);
              result += "]";
            }
        }

        resultFindNode.targetResult = result;
    }
    
}
