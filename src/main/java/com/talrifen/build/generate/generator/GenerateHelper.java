/*
 * Turns parsed component XML elements into generated script text, and answers metainfo questions
 * about component tags. The conversion methods walk DOM elements, rebuild child elements as XML or
 * JSON strings, and wrap them in obj._setContents(...) or dataset-creation statements, each ended
 * by CRLF. The classification helpers map a tag to a class name through the generator's typedef
 * item, then read the group, subgroup, edittype and contents settings from the MetaInfoManager.
 * conversionObjectException joins both sides: it emits inner-dataset code first, then picks a
 * contents form through hasContents. Every member is static and keeps no state of its own; the
 * Generator argument supplies paths, metainfo and library version.
 */
package com.talrifen.build.generate.generator;

import com.talrifen.build.generate.data.PositionProperties;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.MetainfoTypedef;
import com.talrifen.project.metainfo.info.ContentsInfo;
import com.talrifen.project.metainfo.info.ObjectInfo;
import com.talrifen.project.metainfo.info.Property;
import com.talrifen.xcss.CSSException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GenerateHelper {
    /**
     * Kinds of property filtering passed to isSkipProperty.
     */
    public static enum SKIP_PROPERTY_TYPE {
        skip_adl, skip_mainframe, skip_frame, skip_dataset
    };

    /**
     * Contents forms a component can carry. hasContents picks one and conversionObjectException
     * switches on it; in that switch contentsNone and contentsPlungin add no text.
     */
    public static enum CONTENTS_TYPE {
        contentsNone(-2), contentsCommon(-1), contentsXml(0), contentsJson(1), contentsPlungin(2), contentsApplet(3), contentsActiveX(4);
        private final int value;
        private CONTENTS_TYPE(int val)
        {
            this.value = val;
        }
        public int getValue()
        {
            return this.value;
        }

    };

    /**
     * Doubles each backslash so the value stays intact inside a quoted script string, e.g. a\b
     * becomes a\\b. A null value yields an empty string instead of failing.
     */
    public static String checkBackSlash(String propVal)
    {
        if(propVal == null) return "";
        return propVal.replace("\\", "\\\\");
    }

    /**
     * Both "resource" and "xcss", in any case, become "file"; any other type is returned as given.
     * type must not be null.
     */
    public static String checkServiceType(String type)
    {
        if(type.equalsIgnoreCase("resource") || type.equalsIgnoreCase("xcss"))
            return "file";
        else
            return type;
    }

    /**
     * Only temp is read. Every backslash becomes a forward slash, e.g. img\a.png becomes
     * img/a.png.
     */
    public static String convertUrl(String propName, String temp)
    {
        return temp.replace("\\", "/");
    }

    /**
     * url is a one-element in/out array. On return url[0] holds the resolved absolute path or,
     * when bCheckOutput is set, the output-directory path of that path plus ".js". Returns true
     * only when the source exists and, if output is checked, its generated file already exists or
     * was generated now.
     */
    public static boolean checkUrl(Generator generator, String[] url, boolean bCheckOutput, boolean bAutoGenerate, String base)
            throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException
    {
        // Kept because the not-found list records the path as the caller gave it, before it is
        // resolved against base.
        String orgUrl = url[0];
        url[0] = generator.getAbsolutePath(url[0], base);

        // An empty resolved path returns false without touching the not-found list.
        if(url[0].isEmpty())
            return false;
        if(!Common.isExistPath(url[0]))
        {
            generator.addToNotFoundUrlList(orgUrl);

            // Even for a missing source, url[0] is rewritten to the expected output path, so
            // callers still get a target name.
            if(bCheckOutput)
            {
                url[0] += ".js";
                url[0] = generator.getOutputDirPath(url[0]);
            }
            return false;
        }

        if(bCheckOutput)
        {
            // The resolved source path is kept because generation works from the source, not from
            // the ".js" output path.
            String orgPath = url[0];
            url[0] += ".js";
            url[0] = generator.getOutputDirPath(url[0]);
            if(!Common.isExistPath(url[0]))
            {
                // The output file is missing here. With bAutoGenerate the source is generated on
                // the spot and recorded through generatedFile only when generateFile succeeds; the
                // result of generateFile becomes the return value.
                if(bAutoGenerate)
                {
                    boolean bRet = generator.generateFile(orgPath);
                    if(bRet)
                    {
                        generator.generatedFile(orgPath);
                    }
                    return bRet;
                }
                else
                {
                    return false;
                }
            }
        }

        // Reached when the source exists and either output is not checked or its output file
        // already exists.
        return true;
    }

    public static boolean 	isSkipProperty(SKIP_PROPERTY_TYPE enType,String propID)
    {
        return false;
    }

    /**
     * Emits the script lines for a component's non-property data. Inner-dataset statements come
     * first, then at most one _setContents call, chosen by hasContents from the element's tag.
     * Passing an empty compID and a null ObjectInfo lets conversionInnerdataset derive both from
     * nodeComp.
     */
    public static String conversionObjectException(Generator generator, Element nodeComp, String parent) throws IllegalArgumentException, IllegalAccessException
    {
        String returnStr = "";
        String tag = nodeComp.getTagName();

        returnStr += conversionInnerdataset(generator, nodeComp, "", null);

        CONTENTS_TYPE enType = hasContents(generator, tag);
        switch(enType)
        {
        case contentsCommon:
            returnStr += conversionAutoContents(nodeComp);
            break;
        case contentsXml:
            returnStr += conversionXmlContents(nodeComp);
            break;
        case contentsJson:
            returnStr += conversionJsonContents(nodeComp);
            break;
        case contentsApplet:
            returnStr += conversionAppletContents(nodeComp);
            break;
        case contentsActiveX:
            returnStr += conversionActiveXContents(nodeComp);
            break;
        default:
            break;
        }
        return returnStr;
    }

    /**
     * Classifies how a tag's contents are written, reading only the metainfo of the class the tag
     * converts to. A tag with no metainfo entry gives contentsNone.
     */
    public static CONTENTS_TYPE hasContents(Generator generator, String ID) throws IllegalArgumentException, IllegalAccessException
    {
        MetaInfoManager reader = generator.getMetaInfoManager();
        String className = generator.getTypedefinitionItem().convertObjectidToClassname(ID);
        ObjectInfo objectInfo = reader.findObjectInfoByClassName(className);

        if(objectInfo == null) {
            return CONTENTS_TYPE.contentsNone;
        }

        // When the contents flag is not true, the class still qualifies only if its ContentsInfo
        // names both an editor and a type. A missing or empty value ends the check with
        // contentsNone.
        if(Common.stringToBoolean(objectInfo.getObjectInfoValue("contents")) == false)
        {
            ContentsInfo nodeContentsInfo = objectInfo.getContentsInfo();
            if(nodeContentsInfo == null) {
                return CONTENTS_TYPE.contentsNone;
            }
            String contentsEditor = nodeContentsInfo.getContentseditor();
            String contentsType = nodeContentsInfo.getContentstype();

            if((contentsEditor == null || contentsEditor.length() ==0 ) || (contentsType == null || contentsType.length() == 0)) {
                return CONTENTS_TYPE.contentsNone;
            }
        }

        // edittype wins over ContentsInfo, matched case-sensitively. grid and listview always give
        // XML; chart, action and NxPivot give JSON.
        String editType = objectInfo.getObjectInfoValue("edittype");
        if(editType.equals("grid") || editType.equals("listview")) {
            return CONTENTS_TYPE.contentsXml;
        }
        else if(editType.equals("chart") || editType.equals("action") || editType.equals("NxPivot")) {
            return CONTENTS_TYPE.contentsJson;
        }

        // Otherwise a non-empty contents editor decides: format "json" gives JSON and any other
        // format gives XML. With no editor, e.g. a class whose contents flag is true but which has
        // no ContentsInfo, the result is contentsCommon.
        if(objectInfo.getContentsInfo() != null) {
            ContentsInfo nodeContentsInfo = objectInfo.getContentsInfo();
            String contentsEditor = nodeContentsInfo.getContentseditor();
            if(contentsEditor.length() > 0) {
                String format = nodeContentsInfo.getContentsformat();
                if(format.equals("json")) {
                    return CONTENTS_TYPE.contentsJson;
                } else {
                    return CONTENTS_TYPE.contentsXml;
                }
            }
        }
        return CONTENTS_TYPE.contentsCommon;
    }

    /**
     * Rebuilds every element child of nodeComp with makeNode, skipping text and comment nodes, and
     * wraps the joined text in a quoted obj._setContents("...") call. The call is still emitted
     * when there are no element children.
     */
    static String conversionAutoContents(Element nodeComp)
    {
        String returnStr = "";

        String contents = "";

        Node node = nodeComp.getFirstChild();
        while(node != null)
        {
            if(node.getNodeType() == Node.ELEMENT_NODE)
                contents += makeNode((Element)node);
            node = node.getNextSibling();
        }
        returnStr += "obj._setContents(\""; 
        returnStr += Common.replaceCarriageChar(contents); 
        returnStr += "\");"; 
        returnStr += "\r\n"; 

        return returnStr;
    }

    /**
     * Rebuilds the first Contents child, or the first Formats child when there is no Contents,
     * together with all nested elements, as a quoted string argument.
     */
    public static String conversionXmlContents(Element nodeComp)
    {
        String returnStr = "";

        String contents = "";

        Node nodeContents = Common.getChildNode(nodeComp, "Contents", 0);
        if(nodeContents==null) nodeContents = Common.getChildNode(nodeComp, "Formats", 0);


        // makeNodeString returns "" for a null node, so a component with neither child still
        // yields obj._setContents("") rather than failing on the cast.
        contents = makeNodeString((Element) nodeContents,true);
        contents = Common.replaceCarriageChar(contents);

        returnStr += "obj._setContents(\"";
        returnStr += contents;
        returnStr += "\");";
        returnStr += "\r\n";

        return returnStr;
    }

    /**
     * Unlike the XML form, the text content of Contents or Formats is inserted unquoted, as a
     * script literal. For example, text {"a":1} gives obj._setContents({"a":1});. With no such
     * child, or empty text, nothing is emitted.
     */
    public static String conversionJsonContents(Element nodeComp)
    {
        String returnStr = "";

        String contents = "";

        Node nodeContents = Common.getChildNode(nodeComp, "Contents", 0);
        if(nodeContents==null) nodeContents = Common.getChildNode(nodeComp, "Formats", 0);

        if(nodeContents!=null) contents = nodeContents.getTextContent();

        if(!contents.isEmpty()) {
            returnStr += "obj._setContents(";
            returnStr += contents;
            returnStr += ");";
            returnStr += "\r\n";
        }

        return returnStr;
    }

    /**
     * Looks only at the first element child, skipping at most one leading non-element node such as
     * whitespace text. If that element is Contents, each of its Param children (tag matched
     * ignoring case) is rebuilt as <Param name="..." value="..."/>. The value passes through
     * replaceEscapeChar; the name is copied as is.
     */
    static String conversionAppletContents(Element nodeComp)
    {
        String returnStr = "";

        StringBuilder contents = new StringBuilder();

        Node node = nodeComp.getFirstChild();
        if(node !=null && node.getNodeType() != Node.ELEMENT_NODE) node = node.getNextSibling();
        if(node !=null && node.getNodeType() == Node.ELEMENT_NODE)
        {
            Element nodeTemp = (Element) node;
            String tagName = nodeTemp.getTagName();
            if(tagName.equals("Contents"))
            {
                Node tempNode = nodeTemp.getFirstChild();
                while(tempNode != null)
                {
                    if(tempNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element nodeChild = (Element)tempNode;

                        if(nodeChild.getTagName().equalsIgnoreCase("Param")) {
                            String name = nodeChild.getAttribute("name");
                            String value =  nodeChild.getAttribute("value");
                            contents.append("<Param name=\"");
                            contents.append(name);
                            contents.append("\" value=\"");
                            contents.append(Common.replaceEscapeChar(value));
                            contents.append("\"/>");
                        }
                    }
                    tempNode = tempNode.getNextSibling();
                }
            }
        }
        // The call is emitted even when no Param was found, with an empty string.
        returnStr += "obj._setContents(\"";
        returnStr += Common.replaceCarriageChar(contents.toString());
        returnStr += "\");";
        returnStr += "\r\n";

        return returnStr;
    }

    /**
     * Same Param rebuilding as the applet form, but the tag of the located node is not checked:
     * the Param children of whatever node follows the skip are used.
     */
    static String conversionActiveXContents(Element nodeComp)
    {
        String returnStr = "";

        StringBuilder contents = new StringBuilder();

        Node node = nodeComp.getFirstChild();
        if(node !=null && node.getNodeType() != Node.ELEMENT_NODE) node = node.getNextSibling();
        if(node != null)
        {
            Node tempNode = node.getFirstChild();
            while(tempNode != null)
            {
                if(tempNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element nodeChild = (Element)tempNode;
                    if(nodeChild.getTagName().equalsIgnoreCase("Param")) {
                        String name = nodeChild.getAttribute("name");
                        String value =  nodeChild.getAttribute("value");
                        contents.append("<Param name=\"");
                        contents.append(name);
                        contents.append("\" value=\"");
                        contents.append(Common.replaceEscapeChar(value));
                        contents.append("\"/>");
                    }
                }
                tempNode = tempNode.getNextSibling();
            }

        }

        returnStr += "obj._setContents(\"";
        returnStr += Common.replaceCarriageChar(contents.toString());
        returnStr += "\");";
        returnStr += "\r\n";

        return returnStr;
    }

    /**
     * Recursively rebuilds an element as XML text: the tag, all attributes through makeAttribute,
     * then the element children in document order. Text content is dropped, so an element holding
     * only text becomes self-closing. For example, <A x="1">t<B/></A> gives <A x="1"><B/></A>, and
     * <C>t</C> gives <C/>. An empty tag name yields an empty string.
     */
    static String makeNode(Element node)
    {
        String contents = "";

        String name = node.getTagName();

        if(!name.isEmpty())
        {
            contents += "<";
            contents += name;
            contents += makeAttribute(node);

            StringBuilder childString = new StringBuilder();
            Node nodeTemp = node.getFirstChild();
            while(nodeTemp != null)
            {
                if(nodeTemp.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element nodeChild = (Element)nodeTemp;

                    childString.append(makeNode(nodeChild));
                }
                nodeTemp = nodeTemp.getNextSibling();
            }

            if(childString.length() > 0)
            {
                contents += ">";
                contents += childString.toString();
                contents += "</";
                contents += name;
                contents += ">";
            }
            else
            {
                contents += "/>";
            }
        }
        return contents.toString();
    }

    /**
     * Each attribute becomes name="value" with a leading space, and the value passes through
     * replaceEscapeChar. The order follows the NamedNodeMap, which DOM does not tie to source
     * order.
     */
    static String makeAttribute(Element nodeComp)
    {
        StringBuilder returnStr = new StringBuilder();
        String propID = "";
        String propVal = "";
        NamedNodeMap attributes = nodeComp.getAttributes();
        int count = attributes.getLength();
        for(int i=0; i<count; i++)
        {
            Attr attr = (Attr) attributes.item(i);
            propID = attr.getName();
            propVal = attr.getValue();

            returnStr.append(" ");
            returnStr.append(propID);
            returnStr.append("=\"");
            returnStr.append(Common.replaceEscapeChar(propVal));
            returnStr.append("\"");
        }
        return returnStr.toString();
    }

    /**
     * Same shape as makeNode, with three differences: it accepts any Node and returns "" for null
     * or non-element input, it builds attributes through makeAttrString with an empty exclusion
     * list, and it writes children only when bIncludeChild is true. Without children the element
     * is self-closing.
     */
    static String makeNodeString(Node nodeTemp,boolean bIncludeChild)
    {
        if(nodeTemp==null || nodeTemp.getNodeType() != Node.ELEMENT_NODE) return "";
        Element node = (Element)nodeTemp;

        // The list is empty, so no attribute is left out here, unlike in makeDatasetNodeString.
        List<String> arrException = new ArrayList<String>();
        String makeString = "";
        String tagName = node.getTagName();
        if(!tagName.isEmpty())
        {

            makeString += "<";
            makeString += tagName;
            makeString += makeAttrString(node,arrException);

            StringBuilder childString = new StringBuilder();

            if(bIncludeChild==true) {
                Node nodeChild = node.getFirstChild();
                while(nodeChild != null)
                {
                    if(nodeChild.getNodeType() == Node.ELEMENT_NODE)
                        childString.append(makeNodeString(nodeChild,bIncludeChild));

                    nodeChild = nodeChild.getNextSibling();
                }
            }

            if(childString.length() > 0)
            {
                makeString += ">";
                makeString += childString.toString();
                makeString += "</";
                makeString += tagName;
                makeString += ">";
            }
            else
            {
                makeString += "/>";
            }
        }
        return makeString;
    }

    /**
     * URL properties get forward slashes, innerdataset properties lose a leading '@', and any
     * other type passes through unchanged.
     */
    public static String checkConvertPropertyValue(String propID, MetainfoTypedef.PROPERTY_TYPE enType,String temp)
    {
        if(enType==MetainfoTypedef.PROPERTY_TYPE.property_url) return convertUrl(propID, temp);
        else if(enType==MetainfoTypedef.PROPERTY_TYPE.property_innerdataset) return convertInnerdatasetID(temp);
        else return temp;
    }


    public static String convertInnerdatasetID(String temp)
    {
        if(!temp.isEmpty() && temp.charAt(0)=='@') temp = temp.substring(1);
        return temp;
    }

    /**
     * Case-sensitive match on the two form layout size properties.
     */
    public static boolean isScreenExceptionProperty(String propID)
    {
        if(propID.equals("formlayoutwidth") || propID.equals("formlayoutheight")) return true;
        return false;
    }

    /**
     * Reads the project file named by the parse command and hands its first ArchiveInfo element,
     * found at any depth below the root, to the typedef item's conversionUpdates along with the
     * Android and iOS builders. An empty path or a missing file returns without passing either
     * builder on. Parse and I/O errors propagate to the caller.
     */
    public static void conversionArchiveResource(Generator generator,StringBuilder sbAndroid, StringBuilder siOS) throws ParserConfigurationException, SAXException, IOException
    {

        String prjPath = generator.getParseCmd().getProjectPath() ;

        if(prjPath.isEmpty()) return ;

        File file =  new File(prjPath) ;

        if(file.exists() == false) return ;

        // new xml parser
        DocumentBuilderFactory builderFactory =  javax.xml.parsers.DocumentBuilderFactory.newInstance() ;
        // External general and parameter entities are disabled, and entity references are left
        // unexpanded, before newDocumentBuilder, which takes the factory's configuration at the
        // moment it is called.
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builderFactory.setExpandEntityReferences(false);


        javax.xml.parsers.DocumentBuilder builder =builderFactory.newDocumentBuilder() ;

        Document xmlPrjDoc = builder.parse(file) ;


        // normalize merges adjacent text nodes, so later walks over child nodes see one text node
        // per run.
        xmlPrjDoc.getDocumentElement().normalize() ;
        Element nodeRoot = xmlPrjDoc.getDocumentElement();

        if(nodeRoot == null) return ;

        NodeList nodeList = nodeRoot.getElementsByTagName("ArchiveInfo");
        if(nodeList != null && nodeList.getLength() > 0) {
            generator.getTypedefinitionItem().conversionUpdates(nodeList.item(0), sbAndroid, siOS);
        }
    }

    /**
     * Handles each InnerDatasetID property of the component's class whose attribute on nodeComp
     * equals "innerdataset" ignoring case. For each one it appends the code from
     * conversionInnerdatasetContents, in list order. A tag with no ObjectInfo yields "".
     */
    public static String conversionInnerdataset(Generator generator, Element nodeComp, String compID, ObjectInfo objectInfo) throws IllegalArgumentException, IllegalAccessException
    {
        StringBuilder returnStr = new StringBuilder();

        if(objectInfo == null)
        {
            String tag  = nodeComp.getTagName();
            objectInfo = generator.getObjectInfo(tag);
        }

        if(objectInfo == null) return returnStr.toString();

        // An empty compID is replaced with the script-style dotted path without "this", which
        // later becomes the dataset variable prefix.
        if(compID.isEmpty())
        {
            compID = getDotID(generator, nodeComp, false, true);
        }

        List<Property> arrProperties = objectInfo.getPropertyInfoList("InnerDatasetID", false, false, false);
        int count = arrProperties.size();
        Property propInfo = null;
        for(int i=0; i<count; i++)
        {
            propInfo = arrProperties.get(i);
            if(propInfo != null) {
                String propID = propInfo.getKey();
                String propValue = nodeComp.getAttribute(propID);
                // hasAttribute is checked as well because getAttribute returns an empty string,
                // not null, for a missing attribute.
                if(nodeComp.hasAttribute(propID) && propValue.equalsIgnoreCase("innerdataset")) {
                    returnStr.append(conversionInnerdatasetContents(generator, nodeComp, compID, propID));
                }
            }
        }
        return returnStr.toString();
    }

    /**
     * Builds a script block that creates a dataset variable, fills it from the matching child
     * Dataset element, and assigns it through obj.set_<datasetID>. The variable name is compID
     * with dots turned into underscores, plus "_" and datasetID. For example, compID
     * "div1.form.combo1" with datasetID "innerdataset" gives div1_form_combo1_innerdataset.
     * Returns "" when the matching Dataset gives no contents.
     */
    static String conversionInnerdatasetContents(Generator generator, Element nodeComp,String compID,String datasetID)
    {
        String returnStr = "";
        String temp = "";

        String innerdatasetID = compID;
        innerdatasetID = innerdatasetID.replace(".", "_");
        innerdatasetID += "_";
        innerdatasetID += datasetID;

        temp += "var ";
        temp += innerdatasetID;
        // isExceedTalrifenV24 selects talrifen.Dataset; otherwise talrifen.NormalDataset is
        // constructed with the same arguments.
        if(generator.isExceedTalrifenV24()) {
            temp += " = new talrifen.Dataset(";
        } else {
            temp += " = new talrifen.NormalDataset(";
        }
        temp += Common.quote(innerdatasetID);
        temp += ", obj);";
        temp += "\r\n";

        // The choice between JSON and XML output follows the library version. For a major version
        // above 21, compareLibVersion against the 24 threshold must give zero or more; otherwise
        // it must give zero or more against the 21 threshold.
        boolean convertToJson = false;
        if(generator.getMetaInfoManager().getTalrifenLibMajor() > 21){
            convertToJson = generator.getMetaInfoManager().compareLibVersion(24, 0, 0, 700) >= 0;
        } else {
            convertToJson = generator.getMetaInfoManager().compareLibVersion(21, 0, 0, 1900) >= 0;
        }

        Element nodeDataset;
        StringBuilder contents = new StringBuilder();
        Node node = nodeComp.getFirstChild();
        while(node != null)
        {
            if(node.getNodeType() == Node.ELEMENT_NODE)
            {
                nodeDataset = (Element)node;
                if(nodeDataset.getTagName().equalsIgnoreCase("Dataset"))
                {
                    String ID = nodeDataset.getAttribute("id");
                    // Only the first child Dataset whose id equals datasetID exactly is used, and
                    // both breaks below leave the outer loop.
                    if(datasetID.equals(ID))
                    {
                        // In JSON mode the whole Dataset element is converted by
                        // Common.makeDatasetJsonString. Otherwise each element child is rebuilt as
                        // XML text by makeDatasetNodeString.
                        if (convertToJson)
                        {
                            contents.append(Common.makeDatasetJsonString(nodeDataset,true));
                            break;
                        }

                        Element nodeContents;
                        Node datasetChild = nodeDataset.getFirstChild();
                        while(datasetChild != null)
                        {
                            if(datasetChild.getNodeType() == Node.ELEMENT_NODE)
                            {
                                nodeContents = (Element)datasetChild;
                                contents.append(makeDatasetNodeString(nodeContents));
                            }
                            datasetChild = datasetChild.getNextSibling();
                        }

                        break;
                    }
                }
            }
            node = node.getNextSibling();
        }


        temp += innerdatasetID;
        // JSON contents are written unquoted, as a script literal. XML contents go into a quoted
        // string after replaceCarriageChar.
        if (convertToJson)
        {
            temp += "._setContents(";
            temp += contents.toString();
            temp += ");";
        }
        else
        {
            temp += "._setContents(\"";
            temp += Common.replaceCarriageChar(contents.toString());
            temp += "\");";
        }
        temp += "\r\n";
        temp += "obj.set_";
        temp += datasetID;
        temp += "(";
        temp += innerdatasetID;
        temp += ");";
        temp += "\r\n";


        // temp is discarded when nothing was collected, so a missing or empty Dataset emits no
        // variable and no setter call.
        if(contents.length() > 0)
        {
            returnStr = temp;
        }
        return returnStr;
    }

    /**
     * XML form used for inner datasets: like makeNodeString with children, except that
     * "description" is on the exclusion list passed to makeAttrString. Also, a Col element's
     * escaped text content replaces its child markup. For example, <Col id="a"
     * description="x">1</Col> keeps id, drops description and writes the escaped text between the
     * tags. Whitespace-only text is not empty, so it also counts as content.
     */
    static String makeDatasetNodeString(Element node)
    {
        String makeString = "";
        List<String> arrException = new ArrayList<String>();
        arrException.add("description");

        String tagName = node.getTagName();
        if(!tagName.isEmpty())
        {
            makeString += "<";
            makeString += tagName;
            makeString += makeAttrString(node,arrException);

            String childString = "";
            Node nodeChild = node.getFirstChild();
            while(nodeChild != null)
            {
                if(nodeChild.getNodeType() == Node.ELEMENT_NODE)
                    childString += makeDatasetNodeString((Element)nodeChild);

                nodeChild = nodeChild.getNextSibling();
            }

            if(tagName.equalsIgnoreCase("Col")) // a Col element carries its value as text content
            {
                String value = node.getTextContent();
                if(value != null && !value.isEmpty())
                    childString = Common.replaceEscapeChar(value);
            }

            if(!childString.isEmpty())
            {
                makeString += ">";
                makeString += childString;
                makeString += "</";
                makeString += tagName;
                makeString += ">";
            }
            else
            {
                makeString += "/>";
            }
        }
        return makeString;
    }

    /**
     * Writes name="value" for each attribute that Common.findString does not find in arrException;
     * only a negative result lets the attribute through. Values pass through replaceEscapeChar and
     * names are copied as is.
     */
    static String makeAttrString(Element node,List<String> arrException)
    {
        StringBuilder makeString = new StringBuilder();

        Attr attr;
        String name;
        String value;

        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++)
        {
            attr = (Attr)attributes.item(i);
            if(attr != null) {
                name = attr.getName();
                value = attr.getValue();

                if(Common.findString(arrException, name, true) < 0) {
                    makeString.append(" ");
                    makeString.append(name);
                    makeString.append("=\"");
                    makeString.append(Common.replaceEscapeChar(value));
                    makeString.append("\"");
                }
            }
        }
        return makeString.toString();
    }

    /**
     * Builds a dotted path of id attributes by walking from node up through its ancestors until a
     * Form element. Elements without an id, such as layout wrappers, add nothing. With bScriptID,
     * an ancestor whose tag hasInnerForm is joined with ".form." instead of "."; bIncludeThis adds
     * the "this" prefix. For example, Form > Div id="div1" > … > Button id="btn1", with the Div
     * class a container component and both flags true, gives this.div1.form.btn1.
     */
    public static String getDotID(Generator generator, Element node, boolean bIncludeThis, boolean bScriptID) throws IllegalArgumentException, IllegalAccessException
    {
        String dotID = "";

        Node nodeTemp = node;
        while(nodeTemp != null)
        {
            if(nodeTemp.getNodeType() == Node.ELEMENT_NODE)
            {
                Element nodeComp = (Element)nodeTemp;

                String tag = nodeComp.getTagName();

                if(isForm(tag)) {
                    if(bIncludeThis) {
                        if(dotID.isEmpty() == false) dotID = "." + dotID;
                        dotID = "this" + dotID;
                    }
                    // A Form ends the walk. Without a Form ancestor, the walk runs up past the
                    // document node and returns the path built so far, without "this".
                    return dotID;
                }
                else {
                    String id = "";
                    id = nodeComp.getAttribute("id");
                    if(!id.isEmpty())
                    {
                        // The separator depends on the ancestor's tag, because it is written in
                        // front of the path already collected from below.
                        if(!dotID.isEmpty()) {
                            if(bScriptID && hasInnerForm(generator, tag))
                                dotID = ".form." + dotID;
                            else
                                dotID = "." + dotID;
                        }
                        dotID = id + dotID;
                    }
                }

            }
            nodeTemp = nodeTemp.getParentNode();
        }

        return dotID;

    }

    /**
     * Case-sensitive exact match on the Form tag.
     */
    public static boolean isForm(String ID)
    {
        return ID.equals("Form");
    }

    /**
     * True only for classes whose metainfo group is Component and subgroup is ContainerComponent.
     * These are the ancestors that getDotID joins with ".form.".
     */
    public static boolean hasInnerForm(Generator generator, String ID) throws IllegalArgumentException, IllegalAccessException
    {
        String className = generator.getTypedefinitionItem().convertObjectidToClassname(ID);
        ObjectInfo objectInfo = generator.getMetaInfoManager().findObjectInfoByClassName(className);
        if(objectInfo == null) return false;

        String group = objectInfo.getObjectInfoValue("group");
        if(!group.equals("Component")) return false;

        String subGroup = objectInfo.getObjectInfoValue("subgroup");
        return subGroup.equals("ContainerComponent");

    }

    /**
     * Strips the url('...'), URL('...') and URL("...") wrappers by plain text replacement,
     * wherever the pieces occur. For example, url('img/a.png') becomes img/a.png.
     */
    public static String removeUrl(String urlStr)
    {
        String temp = urlStr;
        temp = temp.replace("url('", "");
        temp = temp.replace("URL('", "");
        temp = temp.replace("')", "");
        temp = temp.replace("URL(\"", "");
        temp = temp.replace("\")", "");
        return temp;
    }

    /**
     * Finds the InitValue data for a component. For a Tab or Accordion (getComponentGroupName not
     * null), it climbs three parent levels to the enclosing component. There it looks in that
     * component's InitValue child for the entry with the same tag (ignoring case) and the same id,
     * and returns that entry's Tabpages or AccordionItems child. Other components return their own
     * first InitValue child. Any missing link gives null.
     */
    public static Element getInitGroupNode(Generator generator, Element nodeComp) throws IllegalArgumentException, IllegalAccessException
    {

        String tag = nodeComp.getTagName();
        String groupName = getComponentGroupName(generator, tag);
        if(groupName != null)
        {
            Node nodeTabpage = null;
            Node nodeLayout = nodeComp.getParentNode();
            if(nodeLayout == null) return null;
            Node nodeLayouts = nodeLayout.getParentNode();
            if(nodeLayouts == null) return null;
            Node node = nodeLayouts.getParentNode();

            if(node != null && node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element nodeParentComp = (Element)node;
                Node nodeInitValue = Common.getChildNode(nodeParentComp, "InitValue", 0);
                if(nodeInitValue == null) return null;

                String ID = nodeComp.getAttribute("id");

                Element nodeInitTab = findInitNode(nodeInitValue, tag, ID);
                if(nodeInitTab == null) return null;

                nodeTabpage = Common.getChildNode(nodeInitTab, groupName, 0);
                if(nodeTabpage != null) return (Element) nodeTabpage;
            }
        }
        else {
            Node nodeInit = Common.getChildNode(nodeComp, "InitValue", 0);
            if(nodeInit != null) return (Element) nodeInit;
        }

        return null;
    }

    /**
     * True for classes in group Component with subgroup ContainerSetComponent. Unlike
     * getComponentGroupName, it does not limit the class to Tab or Accordion.
     */
    public static boolean isTab(Generator generator, String ID) throws IllegalArgumentException, IllegalAccessException
    {
        String className = generator.getTypedefinitionItem().convertObjectidToClassname(ID);
        ObjectInfo objectInfo = generator.getMetaInfoManager().findObjectInfoByClassName(className);
        if(objectInfo == null) return false;

        String group = objectInfo.getObjectInfoValue("group");
        if(!group.equals("Component")) return false;

        String subGroup = objectInfo.getObjectInfoValue("subgroup");
        return subGroup.equals("ContainerSetComponent");
    }

    /**
     * Only talrifen.Tab and talrifen.Accordion have a group name. Other set-container classes give
     * null, so callers treat them like plain components.
     */
    public static String getComponentGroupName(Generator generator, String ID) throws IllegalArgumentException, IllegalAccessException
    {
        String className = generator.getTypedefinitionItem().convertObjectidToClassname(ID);
        ObjectInfo objectInfo = generator.getMetaInfoManager().findObjectInfoByClassName(className);
        if(objectInfo == null) return null;

        if("Component".equals(objectInfo.getObjectInfoValue("group")) == false) return null;
        if("ContainerSetComponent".equals(objectInfo.getObjectInfoValue("subgroup")) == false) return null;

        // The group name is the child element that holds the items; getChildsNode and
        // getInitGroupNode look it up by this name.
        if("talrifen.Tab".equals(className)) {
            return "Tabpages";
        } else if("talrifen.Accordion".equals(className)) {
            return "AccordionItems";
        }

        return null;
    }

    /**
     * Returns the first element child of nodeInitGroup whose tag matches ignoring case and whose
     * id matches exactly. Deeper descendants are not searched.
     */
    public static Element findInitNode(Node nodeInitGroup, String tag, String ID)
    {
        Node first = nodeInitGroup.getFirstChild();
        Element node;
        while(first != null)
        {
            if(first.getNodeType() == Node.ELEMENT_NODE)
            {
                node = (Element)first;
                if(tag.equalsIgnoreCase(node.getTagName()))
                {
                    String compID = node.getAttribute("id");
                    if(compID.equals(ID)) return node;
                }
            }
            first = first.getNextSibling();
        }
        return null;
    }

    /**
     * Returns the node whose children are the component's items. For Tab and Accordion this is the
     * Tabpages or AccordionItems element; otherwise it is the first element under Layouts whose
     * name isDefaultLayoutName accepts. Returns null when there is no Layouts child or no default
     * layout, because the loop then ends with nodeChilds at null.
     */
    public static Node getChildsNode(Generator generator, Element nodeComp) throws IllegalArgumentException, IllegalAccessException
    {
        Node nodeChilds = null;
        String tag = nodeComp.getTagName();


        String groupName = getComponentGroupName(generator, tag);
        if(groupName != null)
        {
            nodeChilds = Common.getChildNode(nodeComp, groupName, 0);
        }
        else
        {
            Node nodeLayouts = Common.getChildNode(nodeComp, "Layouts", 0);
            if(nodeLayouts != null)
            {
                nodeChilds = nodeLayouts.getFirstChild();
                while(nodeChilds != null)
                {
                    if(nodeChilds.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element childElement = (Element)nodeChilds;
                        String name = childElement.getAttribute("name");
                        if(isDefaultLayoutName(name)) return nodeChilds;
                    }
                    nodeChilds = nodeChilds.getNextSibling();
                }
            }
        }

        return nodeChilds;
    }

    /**
     * An empty name, "undefined" or "default" (in any case) all count as the default layout. A
     * missing name attribute reads as empty and so qualifies.
     */
    public static boolean isDefaultLayoutName(String name)
    {
        if(name.isEmpty() || name.equalsIgnoreCase("undefined") || name.equalsIgnoreCase("default")) return true;
        return false;
    }

    /**
     * Matches Tabpage only; isComponentGroupItem also accepts AccordionItem.
     */
    public static boolean isTabpage(String ID)
    {
        return ID.equals("Tabpage");
    }

    public static boolean isComponentGroupItem(String ID)
    {
        return "Tabpage".equals(ID) || "AccordionItem".equals(ID);
    }

    /**
     * A subclass of talrifen.NormalDataset also counts. In global mode only the tag "Dataset" maps
     * to a class name.
     */
    public static boolean isDataset(Generator generator, String ID, boolean bGlobal)
    {
        String className = "";
        if(bGlobal)
        {
            if(ID.equalsIgnoreCase("Dataset")) {
                className = "talrifen.NormalDataset";
            }
        }
        else
        {
            className = generator.getTypedefinitionItem().convertObjectidToClassname(ID);
            if(className.isEmpty()) return false;
        }

        // A missing MetaInfoManager or class entry gives false instead of failing.
        MetaInfoManager reader = generator.getMetaInfoManager();
        if(reader == null) return false;

        ObjectInfo objectInfo = reader.findObjectInfoByClassName(className);
        if(objectInfo == null) return false;

        if(objectInfo.CheckInheritanceClass("talrifen.NormalDataset")) return true;
        else
            return false;
    }

    /**
     * A subclass of talrifen.DataObject also counts. In global mode only the tag "DataObject" maps
     * to a class name.
     */
    public static boolean isDataObject(Generator generator, String ID, boolean bGlobal)
    {
        String className = "";
        if(bGlobal)
        {
            if(ID.equalsIgnoreCase("DataObject")) {
                className = "talrifen.DataObject";
            }
        }
        else
        {
            className = generator.getTypedefinitionItem().convertObjectidToClassname(ID);
            if(className.isEmpty()) return false;
        }

        MetaInfoManager reader = generator.getMetaInfoManager();
        if(reader == null) return false;

        ObjectInfo objectInfo = reader.findObjectInfoByClassName(className);
        if(objectInfo == null) return false;

        if(objectInfo.CheckInheritanceClass("talrifen.DataObject")) return true;
        else
            return false;
    }

    /**
     * Builds parameter code for a LiteDB statement. The first element child of nodeStatement,
     * after skipping at most one leading non-element node, is the parameter list. Each element
     * under it becomes params.push(new talrifen.LiteDBParameter("name", "string", "value")); with
     * both strings escaped by escapeScriptString. The block ends with obj.set_parameters(params);
     * and then sets params back to null.
     */
    public static String conversionLiteDBStatement(Element nodeStatement)
    {
        if(nodeStatement== null) return "";

        String returnStr = "";
        String properties = "";
        String parameters = "";
        {
            Node nodeParameters = nodeStatement.getFirstChild();
            if(nodeParameters != null && nodeParameters.getNodeType() != Node.ELEMENT_NODE) nodeParameters = nodeParameters.getNextSibling();
            if(nodeParameters != null)
            {
                Node tempNode = nodeParameters.getFirstChild();
                if(tempNode != null && tempNode.getNodeType() != Node.ELEMENT_NODE) tempNode = tempNode.getNextSibling();
                // When no child is left after skipping one leading non-element node, "" is
                // returned at once and no params variable is declared.
                if(tempNode == null) return "";

                parameters = "var params = null;";
                parameters += "\r\n";
                parameters += "var params = [];";
                parameters += "\r\n";

                while(tempNode != null)
                {
                    if(tempNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element nodeParameter = (Element)tempNode;
                        String ID = nodeParameter.getAttribute("name");
                        String value = nodeParameter.getAttribute("value");

                        // Every parameter is typed "string", whatever its value.
                        parameters += "params.push(new talrifen.LiteDBParameter(\"";
                        parameters += escapeScriptString(ID);
                        parameters += "\", \"string\", \"";
                        parameters += escapeScriptString(value);
                        parameters += "\"));";
                        parameters += "\r\n";
                    }

                    tempNode = tempNode.getNextSibling();
                }

                properties += parameters;
                properties += "obj.set_parameters(params);";
                properties += "\r\n";
                properties += "var params = null;";
                properties += "\r\n";
            }

        }
        returnStr += properties ;
        return returnStr ;
    }

    /**
     * Backslashes are doubled first, so that the backslashes added for quotes and line breaks are
     * not doubled again. U+2028 and U+2029 are escaped because they end a string literal in older
     * JavaScript. For example, a"b\ becomes a\"b\\.
     */
    private static String escapeScriptString(String text)
    {
        return checkBackSlash(text).replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * True for Form-group classes and for Component classes with subgroup ContainerComponent.
     * ContainerSetComponent classes such as Tab get false.
     */
    public static boolean hasLayout(Generator generator, String ID) throws IllegalArgumentException, IllegalAccessException
    {

        String className = generator.getTypedefinitionItem().convertObjectidToClassname(ID);
        ObjectInfo objectInfo = generator.getMetaInfoManager().findObjectInfoByClassName(className);
        if(objectInfo == null) return false;

        String group = objectInfo.getObjectInfoValue("group");
        if(group.equals("Form")) return true;
        if(!group.equals("Component")) return false;

        String subGroup = objectInfo.getObjectInfoValue("subgroup");
        return subGroup.equals("ContainerComponent");
    }

    /**
     * Names the script expression for a layout's default size. For a Tabpage or AccordionItem, the
     * last dotted segment is cut from owner, so the size refers to the enclosing set. For example,
     * owner "this.tab1.page1", tag "Tabpage" and bWidth true give this.tab1._adjust_width. With no
     * dot in owner, StringUtils.left gets -1 and returns "", leaving ._adjust_width.
     */
    public static String getLayoutDefaultSize(String owner, String tag, boolean bWidth)
    {
        String returnStr = owner;
        if(isComponentGroupItem(tag)) {
            int pos = returnStr.lastIndexOf(".");
            returnStr =StringUtils.left(returnStr, pos);
        }
        if(bWidth) returnStr += "._adjust_width";
        else
            returnStr+= "._adjust_height";

        return returnStr;
    }

    /**
     * True only when the talrifen.Layout class info defines propID.
     */
    public static boolean isLayoutProperty(Generator generator, String propID)
    {
        // The class is looked up by name on the generator, not through the typedef conversion used
        // for tags.
        ObjectInfo objectInfo = generator.getObjectInfoByClassName("talrifen.Layout");


        if(objectInfo != null) {
            Property _property = objectInfo.findPropertyInfo(propID);
            if(_property != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * An id property, in any case, never goes to the layout. For owner "p", neither do the
     * properties PositionProperties.check accepts. Everything else is added.
     */
    public static boolean 	isAddLayoutProperty(String owner, String propID, boolean bDefaultAdd)
    {
        if(propID.equalsIgnoreCase("id")) return false;
        if((owner.equals("p") && PositionProperties.check(propID)))
        {
            return false;
        }
        return true;
    }

    /**
     * Emits owner.set_innerdataset(<var>);, where <var> is built the same way
     * conversionInnerdatasetContents names its variable, with datasetID "innerdataset". The call
     * therefore refers to that variable, e.g. div1_combo1_innerdataset.
     */
    public static String conversionLayoutInnerdataset(Generator generator, Element nodeComp, String owner) throws IllegalArgumentException, IllegalAccessException
    {
        String returnStr = "";

        String innerdatasetID = getDotID(generator, nodeComp, false, true);
        innerdatasetID = innerdatasetID.replace(".", "_");
        innerdatasetID += "_";
        innerdatasetID += "innerdataset";

        returnStr += owner;
        returnStr += ".set_";
        returnStr += "innerdataset";
        returnStr += "(";
        returnStr += innerdatasetID;
        returnStr += ");";
        returnStr += "\r\n";

        return returnStr;
    }
}
