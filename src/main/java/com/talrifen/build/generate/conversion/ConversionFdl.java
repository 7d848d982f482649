/*
 * Converts a parsed form XML document into generated script text that is substituted into a
 * template. load() skips paths that are already generated or fail checkFile, then hands parsing to
 * the base class. conversion() takes the first Form element: conversionForm builds the form's
 * property setters, the component constructors and the layout functions, then conversionOthers
 * adds objects, bind items, triggers and script. The results collect in string fields here and in
 * the base class, and save() maps them onto template placeholders. writeFile() stops on a recorded
 * error; otherwise it writes and then generates the referenced form URLs and script files, so
 * conversion must run before save or writeFile.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.data.NormalPropertyArray;
import com.talrifen.build.generate.data.PositionMinmaxProperties;
import com.talrifen.build.generate.data.PositionProperties;
import com.talrifen.build.generate.data.RefreshInfoPropertyArray;
import com.talrifen.build.generate.data.StylePropertyArray;
import com.talrifen.build.generate.data.ValueStr;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.GenerateHelper;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.PathUtil;
import com.talrifen.project.MetainfoTypedef;
import com.talrifen.project.metainfo.info.ObjectInfo;
import com.talrifen.project.metainfo.info.Property;
import com.talrifen.xcss.CSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConversionFdl extends ConversionBase {
	private static Logger logger = LoggerFactory.getLogger(ConversionFdl.class);

	/**
	 * Caches the template text; once it is non-empty, getFrameText returns it without reading
	 * again.
	 */
	String frameFdl;
	String generatedVersion;

	String fileName;
	String typedefURL;
	/**
	 * Form-level setter script built by conversionForm: initvalueid, normal and user properties,
	 * then the _setFormPosition block.
	 */
	String FDLAttr;
	/**
	 * Object creation script for top-level Objects, appended by conversionObjects only when the
	 * owner is empty.
	 */
	String OBJInit;
	/**
	 * Constructor and addChild script for every component under the form, in document order.
	 */
	String UIInit;
	/**
	 * Layout creation script for the form and inner-form components; conversionForm resets it for
	 * each form.
	 */
	String layoutFunc;
	/**
	 * BindItem creation script; conversionBindItems appends to it.
	 */
	String bindItem;
	/**
	 * The single _setTriggerInfo call; conversionTriggerItems assigns it rather than appending.
	 */
	String triggerItem;
	String baseSetter;

	/**
	 * Lowercased preload URLs, used only to drop duplicates that differ in case.
	 */
	List<String> arrPreload;
	/**
	 * Inner-form URLs with their original case; generateIncludeFiles generates each one after a
	 * successful write.
	 */
	List<String> arrFormUrl;

	/**
	 * Maps a layout name to script fragments from non-form components; the form's layout function
	 * with the same name splices them in.
	 */
	List<ValueStr> arrLayoutFunc;
	/**
	 * Set only while conversionLayouts walks two or more layouts. Layouts that come after the
	 * default one in document order copy its attributes; earlier ones see null and copy nothing.
	 */
	Element nodeDefaultLayout;

	/**
	 * Every string starts empty so later concatenations and isEmpty checks never meet null.
	 */
	public ConversionFdl(Generator cGenerator) {
		super();
		generator = cGenerator;

		frameFdl = "";
		generatedVersion = "1.04";

		fileName = "";
		typedefURL = "";
		FDLAttr = "";
		OBJInit = "";
		UIInit = "";
		layoutFunc = "";
		bindItem = "";
		triggerItem = "";
		baseSetter = "";

		arrPreload = new ArrayList<String>();
		arrFormUrl = new ArrayList<String>();
		arrLayoutFunc = new ArrayList<ValueStr>();
		nodeDefaultLayout = null;
	}

	@Override
	public Defines.GENERATE_LOAD_TYPE load(String strPath)
			throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
		// Stored before the checks so the skip decision and the later conversion both refer to
		// this file.
		path = strPath;
		// 1. Check Generated File
		if (generator.isGeneratedFile(path)) {
			return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;
		}

		// 2. Check ignore file
		if (!checkFile()) {
			return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;
		}

		return super.load(strPath);
	}

	/**
	 * Returns false when the document has no root, has no Form element, or the script conversion
	 * recorded an error; otherwise the fields hold the converted script.
	 */
	public boolean conversion()
			throws IllegalArgumentException, IllegalAccessException {
		PathUtil cPath = new PathUtil(path);
		// The name and extension are joined with a dot; save() substitutes the result for
		// #{FDL_FILENAME}.
		fileName = cPath.getFileName() + "." + cPath.getFileExt();

		//------------------------------------------------------
		// Check Form Node
		//------------------------------------------------------
		Element nodeFDL = xmlDoc.getDocumentElement();
		if(nodeFDL == null) {
			lastErrorMessage = "Cannot find XML node.";
			logger.error(lastErrorMessage);
			return false;
		}

		// These lists are cleared so URLs and layout fragments from a file converted earlier by
		// the same instance are not generated or spliced again.
		arrFormUrl.clear();
		arrPreload.clear();
		arrLayoutFunc.clear();
		arrNeedGenerateXjs.clear();

		//------------------------------------------------------
		// Conversion Form
		//------------------------------------------------------
		NodeList nodeList = nodeFDL.getElementsByTagName("Form");
		if(nodeList != null && nodeList.getLength() > 0) {
			Element nodeForm = (Element)nodeList.item(0);
			conversionForm(nodeForm);
			// conversionComponent can leave a nested view's datasets and objects in these fields,
			// so they are cleared before the form's own Objects are appended to OBJInit.
			datasets = "";
			objects = "";
			dataObjects = "";

			// An empty owner marks the top level: objects go to OBJInit, bind items use "this",
			// and the script goes through conversionScript. The returned text is therefore not
			// needed.
			conversionOthers("", nodeForm, false, false);


			// check err !!
			if(hasScriptError())
				return false;
		} else {

			lastErrorMessage = "Cannot find XML node.";
			logger.error(lastErrorMessage);
			return false;
		}


		return true;
	}

	// --------------------------------------------------------------------------------------------------
	// Conversion Start
	// --------------------------------------------------------------------------------------------------
	void conversionForm(Element nodeForm) throws IllegalArgumentException, IllegalAccessException {
		if(nodeForm == null) {

			logger.error("Cannot find XML node.");
			return;
		}

		String tag;
		String initValueID;
		ObjectInfo objectInfo;
		Element nodeInit;
		NormalPropertyArray arrProperties;
		NormalPropertyArray arrUserProperties;
		PositionProperties pos;

		// Cleared per form so the fragments describe only this form; eventList collects the form's
		// events from conversionEvent.
		FDLAttr = "";
		UIInit = "";
		baseSetter = "";
		layoutFunc = "";
		eventList = "";

		tag = nodeForm.getTagName();
		initValueID = "";
		arrProperties = new NormalPropertyArray();
		arrUserProperties = new NormalPropertyArray();
		pos = new PositionProperties();
		objectInfo = generator.getObjectInfo(tag);


		int count;

		// The init group's attributes are read before the form's own attributes, so an initvalueid
		// on the form replaces one from the init group.
		nodeInit = GenerateHelper.getInitGroupNode(generator, nodeForm);
		if(nodeInit != null) {
			NamedNodeMap attributes = nodeInit.getAttributes();
			count = attributes.getLength();

			for(int i = 0; i<count; i++) {
				Attr attribute = (Attr)attributes.item(i);
				String propID = attribute.getName();
				String propVal = attribute.getValue();

				if( propID.equals("initvalueid") ){
					initValueID = propVal;
					continue;
				}

				// Position attributes are held in pos and not added as properties; the width and
				// height reach _setFormPosition later.
				if( pos.check(propID, propVal) ) continue; // set pos!
				if( propID.equals("id") ) continue;

				// Without metainfo for the tag, every attribute is treated as a user property.
				MetainfoTypedef.PROPERTY_TYPE enType = objectInfo != null ? objectInfo.getPropertyType(propID) : MetainfoTypedef.PROPERTY_TYPE.property_user;
				// Here non-user attributes are stored as property_normal with their values
				// unconverted, and events are not split out, unlike the form's own attributes
				// below.
				if( enType == MetainfoTypedef.PROPERTY_TYPE.property_user )
					arrUserProperties.add(propID, propVal, enType);
				else
					arrProperties.add(propID, propVal, MetainfoTypedef.PROPERTY_TYPE.property_normal);
			}

		}

		NamedNodeMap attributes = nodeForm.getAttributes();
		count = attributes.getLength();
		for(int i = 0; i<count; i++) {
			Attr attribute = (Attr)attributes.item(i);
			String propID = attribute.getName();
			String propVal = attribute.getValue();

			if( propID.equals("initvalueid") ){
				initValueID = propVal;
				continue;
			}

			if( pos.check(propID, propVal) ) continue; // set pos!

			// The form's id becomes its name property, whereas an id in the init group is dropped.
			if( propID.equals("id") ) // set Form ID
				propID = "name";


			MetainfoTypedef.PROPERTY_TYPE enType = objectInfo != null ? objectInfo.getPropertyType(propID) : MetainfoTypedef.PROPERTY_TYPE.property_user;

			// Event attributes become handler registrations on "this" and never reach the property
			// lists.
			if( enType == MetainfoTypedef.PROPERTY_TYPE.property_event ) {
				conversionEvent("this", propID, propVal );
			}
			else if(enType == MetainfoTypedef.PROPERTY_TYPE.property_user) {
				arrUserProperties.add(propID, propVal, enType);
			} else {
				propVal = GenerateHelper.checkConvertPropertyValue(propID, enType, propVal);
				arrProperties.add(propID, propVal, enType);
			}

		}

		// ---------------------------------------------
		// Conversion Form Property!!
		// ---------------------------------------------

		if( !initValueID.isEmpty() ) {
			// Assigned, not appended, because FDLAttr was just reset; for example
			// initvalueid="init1" yields this.set_initvalueid("init1"); on its own line.
			FDLAttr = "this.set_initvalueid(\"" + initValueID + "\");" + Common.CR_LF;
		}
		String attr;
		// Normal properties come before user properties in the setter script.
		attr = arrProperties.toConversionString("this");
		attr += arrUserProperties.toConversionString("this");
		FDLAttr += attr;

		PathUtil pathUtil = new PathUtil(path);

		// For xcdl or V24 and later the namespaced talrifen.Form is used. Width and height go
		// through _setFormPosition only when the object's constructor is exactly that Form.
		if (pathUtil.getFileExt().equals("xcdl") || generator.isExceedTalrifenV24()) {
			FDLAttr += "if (talrifen.Form == this.constructor)";
		} else {
			FDLAttr += "if (Form == this.constructor)";
		}
		
		FDLAttr += Common.CR_LF;
		FDLAttr += "{";
		FDLAttr += Common.CR_LF;
		FDLAttr += "    this._setFormPosition(";
		// pos holds the raw width and height text from the attributes; for width 1280 and height
		// 720 the body reads this._setFormPosition(1280,720);.
		FDLAttr += pos.getWidth();
		FDLAttr += ",";
		FDLAttr += pos.getHeight();
		FDLAttr += ");";
		FDLAttr += Common.CR_LF;
		FDLAttr += "}";
		FDLAttr += Common.CR_LF;


		// ---------------------------------------------
		// Conversion Components
		// ---------------------------------------------

		String components;
		// conversionChildComps recurses through nested containers, so UIInit holds the whole
		// component tree.
		components = conversionChildComps(nodeForm);
		UIInit += components;


		// ---------------------------------------------
		// Conversion Layouts
		// ---------------------------------------------
		conversionLayouts(nodeForm);
	}

	/**
	 * Returns the concatenated constructor script of the direct element children under the
	 * component's child container, or "" when there is no container; text and comment nodes are
	 * skipped.
	 */
	String conversionChildComps(Element nodeComp) throws IllegalArgumentException, IllegalAccessException {
		String parentTag;
		boolean bInnerform;
		String dotID;
		Node nodeChilds;
		Node node;
		StringBuilder sbReturn;
		Element nodeChild;

		Element nodeInitGroup,nodeInit;

		nodeChilds = GenerateHelper.getChildsNode(generator, nodeComp);
		if(nodeChilds == null) return "";

		sbReturn = new StringBuilder();

		parentTag = nodeComp.getTagName();

		// When the parent has an inner form, each child's constructor names dotID.form as its
		// parent.
		bInnerform = GenerateHelper.hasInnerForm(generator, parentTag);
		dotID = GenerateHelper.getDotID(generator, nodeComp, true, true);

		nodeInitGroup = GenerateHelper.getInitGroupNode(generator, nodeComp);
		nodeInit = null;

		node = nodeChilds.getFirstChild();
		while(node != null) {
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				nodeChild = (Element)node;
				// Each child is paired with the init node that matches its tag and id in the
				// parent's init group, if the parent has one.
				if(nodeInitGroup != null) {
					String tag = nodeChild.getTagName();
					String ID = nodeChild.getAttribute("id");
					nodeInit = GenerateHelper.findInitNode(nodeInitGroup, tag, ID);
				} else {
					nodeInit = null;
				}
				sbReturn.append(conversionComponent(dotID, nodeChild, nodeInit, bInnerform));
			}
			node = node.getNextSibling();
		}

		return sbReturn.toString();
	}

	/**
	 * Builds "obj = new Class(...)", the property setters and the parent's addChild call for one
	 * component, followed by its inline children or view content. It also registers preloads and
	 * layouts for the component.
	 */
	String conversionComponent(String parent, Element nodeComp, Element nodeInit, boolean bInnerForm) throws IllegalArgumentException, IllegalAccessException {
		if(nodeComp == null) return "";

		String tag;
		String scriptID;

		String ID;
		String initValueID;
		String others;
		String compProperty;

		PositionProperties pos;
		PositionMinmaxProperties minmaxpos;
		NormalPropertyArray arrProperties;
		StylePropertyArray  arrStyleProperties;
		RefreshInfoPropertyArray arrRefreshProperties;
		StringBuilder sbConstructor;
		ObjectInfo objectInfo;

		tag = nodeComp.getTagName();
		// scriptID is the owner for the component's event handlers.
		scriptID = GenerateHelper.getDotID(generator, nodeComp, true, true);
		others = "";

		ID = "";
		initValueID = "";
		pos = new PositionProperties();
		minmaxpos = new PositionMinmaxProperties();
		arrProperties = new NormalPropertyArray();
		arrStyleProperties = new StylePropertyArray();
		int count;

		String propID, propVal;
		propID = propVal = "";

		objectInfo = generator.getObjectInfo(tag);
		// Properties accepted by arrRefreshProperties.check are held back and emitted by it after
		// all other setters.
		arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);


		if(nodeInit != null) {
			NamedNodeMap attributes = nodeInit.getAttributes();
			count = attributes.getLength();
			for(int i = 0; i<count; i++) {
				Attr attr = (Attr)attributes.item(i);
				propID = attr.getName();
				propVal = attr.getValue();

				// style and class both feed arrStyleProperties through conversionStyle; the
				// returned string is not used here.
				if( propID.equals("style") || propID.equals("class")) {
					conversionStyle("this", propVal, arrStyleProperties);
					continue;
				}

				if( pos.check(propID, propVal) ) continue; // set pos!

				if( minmaxpos.check(propID, propVal) ) continue;

				if( propID.equalsIgnoreCase("initvalueid") ) {
					initValueID = propVal;
					continue;
				}

				// An id in the init node is ignored; the constructor id comes only from the
				// component itself.
				if( propID.equals("id") ){
					continue;
				} else {
					// Init node attributes are all typed as property_normal, with no event
					// detection and no value conversion.
					if( arrRefreshProperties.check(propID, propVal, MetainfoTypedef.PROPERTY_TYPE.property_normal) )
						continue;

					arrProperties.add(propID, propVal, MetainfoTypedef.PROPERTY_TYPE.property_normal);
				}
			}
		}

		NamedNodeMap attributes = nodeComp.getAttributes();
		count = attributes.getLength();
		for(int i = 0; i<count; i++) {
			Attr attr = (Attr)attributes.item(i);
			propID = attr.getName();
			propVal = attr.getValue();

			if( propID.equals("style") || propID.equals("class")) {
				conversionStyle("this", propVal, arrStyleProperties);
				continue;
			}

			// The id is captured for the constructor's first argument; without it the constructor
			// receives a quoted empty string.
			if( propID.equals("id") ) {
				ID = propVal;
				continue;
			}

			if( pos.check(propID, propVal) ) continue; // set pos!

			if( minmaxpos.check(propID, propVal) ) continue;

			if( propID.equalsIgnoreCase("initvalueid") ) {
				initValueID = propVal;
				continue;
			}

			MetainfoTypedef.PROPERTY_TYPE enType = objectInfo != null ? objectInfo.getPropertyType(propID) : MetainfoTypedef.PROPERTY_TYPE.property_user;
			// Events become handler registrations on scriptID and are left out of the setter
			// script.
			if( enType == MetainfoTypedef.PROPERTY_TYPE.property_event ) {
				conversionEvent(scriptID, propID, propVal );
			} else {
				propVal = GenerateHelper.checkConvertPropertyValue(propID, enType, propVal);
				if( arrRefreshProperties.check(propID, propVal, enType) )
					continue;

				arrProperties.add(propID, propVal, enType);
			}
		}


		// Setter order is normal properties, then styles, then component-specific exceptions, then
		// refresh properties.
		compProperty = "";
		compProperty += arrProperties.toConversionString("obj");
		compProperty += arrStyleProperties.toConversionString("obj");
		compProperty += GenerateHelper.conversionObjectException(generator, nodeComp, parent);
		compProperty += arrRefreshProperties.toConversionString("obj");

		if( !initValueID.isEmpty() ) {
			// Prepended so the init value id is set before every other property.
			compProperty = "obj.set_initvalueid(\"" + initValueID + "\");" + Common.CR_LF + compProperty;
		}


		sbConstructor = new StringBuilder();

		// new
		sbConstructor.append("obj = new ");

		PathUtil pathUtil = new PathUtil(path);

		// The class name depends on the target. xcdl uses the metainfo class name, or the tag with
		// "talrifen." above V24. Above V24 it uses the class name or "talrifen." plus the tag.
		// Otherwise the bare tag is used.
		if (pathUtil.getFileExt().equals("xcdl")) {
			if (objectInfo != null) {
				sbConstructor.append(objectInfo.getClassname());
			} else {
				if(generator.isExceedTalrifenV24()) {
					sbConstructor.append("talrifen.");
				}
				sbConstructor.append(tag);
			}
		} else if ( generator.isExceedTalrifenV24()) {
			if (objectInfo != null) {
				// new
				sbConstructor.append(objectInfo.getClassname());
			} else {
				// For example, tag Button with no metainfo above V24 gives "obj = new
				// talrifen.Button(".
				sbConstructor.append("talrifen.").append(tag);
			}
		} else {//general fdl
			sbConstructor.append(tag);
		}

		sbConstructor.append("(");

		// ID
		sbConstructor.append(Common.quote(ID));

		// Non-group items receive ten position arguments in the order left, top, width, height,
		// right, bottom, minwidth, maxwidth, minheight, maxheight, each through quoteOrNull; group
		// items receive only the id and the parent.
		if( !GenerateHelper.isComponentGroupItem(tag) ) {
			sbConstructor.append(",").append(Common.quoteOrNull(pos.getLeft()));
			sbConstructor.append(",").append(Common.quoteOrNull(pos.getTop()));
			sbConstructor.append(",").append(Common.quoteOrNull(pos.getWidth()));
			sbConstructor.append(",").append(Common.quoteOrNull(pos.getHeight()));
			sbConstructor.append(",").append(Common.quoteOrNull(pos.getRight()));
			sbConstructor.append(",").append(Common.quoteOrNull(pos.getBottom()));

			sbConstructor.append(",").append(Common.quoteOrNull(minmaxpos.getMinWidth()));
			sbConstructor.append(",").append(Common.quoteOrNull(minmaxpos.getMaxWidth()));
			sbConstructor.append(",").append(Common.quoteOrNull(minmaxpos.getMinHeight()));
			sbConstructor.append(",").append(Common.quoteOrNull(minmaxpos.getMaxHeight()));
		}

		// Parent
		sbConstructor.append(",").append(parent);
		// Containers with inner forms take their children on their form, so the parent expression
		// gains ".form".
		if(bInnerForm) sbConstructor.append(".form");


		sbConstructor.append(");").append(Common.CR_LF);

		String comp;
		comp = sbConstructor.toString();

		comp += compProperty;
		// addChild uses the name of the object just built, so each fragment must keep obj bound to
		// that object.
		comp += parent + ".addChild(obj.name, obj);" + Common.CR_LF;
		comp += Common.CR_LF;



		// Cleared so a view's conversionOthers returns only its own data objects, datasets and
		// objects.
		datasets = objects = dataObjects = "";

		String className = "";
		if (objectInfo != null) {
			className = objectInfo.getClassname();
		}
		// A talrifen.View converts its objects, components, binds, triggers and script inline.
		// Other components only convert their child components.
		if(!className.isEmpty() && className.equals("talrifen.View")){
			others = conversionOthers(scriptID, nodeComp, true, true);
			comp += others;
		} else {
			String components;
			components = conversionChildComps(nodeComp);
			comp += components;
		}


		// check Required Preload items
		checkPreload(nodeComp);


		// Only tags that GenerateHelper.hasLayout accepts get layout handling; the rest produce no
		// layout script.
		if(GenerateHelper.hasLayout(generator, tag)) {
			conversionLayouts(nodeComp);
		}


		return comp;
	}
	// Layout & Others
	void conversionLayouts(Element nodeComp) throws IllegalArgumentException, IllegalAccessException {
		String tag, dotID;
		int layoutCount;

		Node nodeLayouts, nodeTemp, node;
		Element nodeLayout;

		tag = nodeComp.getTagName();
		dotID = GenerateHelper.getDotID(generator, nodeComp, true, true);

		nodeLayouts = Common.getChildNode(nodeComp, "Layouts", 0);
		if(nodeLayouts == null) {
			// conversionSingleLayout returns "" for tags that are neither forms nor inner-form
			// holders, so nothing is appended for them.
			layoutFunc += conversionSingleLayout(tag, dotID, "default", null);
			return;
		}

		layoutCount = 0;
		nodeTemp = nodeLayouts.getFirstChild();
		while(nodeTemp != null) {
			if(nodeTemp.getNodeType() == Node.ELEMENT_NODE)
				layoutCount++;
			nodeTemp = nodeTemp.getNextSibling();
		}

		if(layoutCount < 2) {
			nodeTemp = nodeLayouts.getFirstChild();
			// Only one leading non-element node is skipped. With no children at all, nodeTemp is
			// null and a bare default layout results.
			if(nodeTemp != null && nodeTemp.getNodeType() != Node.ELEMENT_NODE)
				nodeTemp = nodeTemp.getNextSibling();
			layoutFunc += conversionSingleLayout(tag, dotID, "default", (Element)nodeTemp);
			return;
		}

		node = nodeLayouts.getFirstChild();
		while(node != null) {
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				String attrVal;

				nodeLayout = (Element) node;
				attrVal = nodeLayout.getAttribute("name");
				// The default layout is given nodeComp so its function also sets the component's
				// attributes, and it is remembered so the layouts after it inherit its attributes.
				if(GenerateHelper.isDefaultLayoutName(attrVal)) {
					nodeDefaultLayout = nodeLayout;
					conversionLayout(tag, dotID, "default", nodeLayout, nodeComp);
				} else {
					conversionLayout(tag, dotID, attrVal, nodeLayout, null);
				}
			}
			node = node.getNextSibling();
		}
		// Cleared so the next component's layouts do not merge with this default.
		nodeDefaultLayout = null;
	}

	/**
	 * Writes one layout of a multi-layout component. Forms and inner-form holders get a full
	 * Layout constructor appended to layoutFunc. Other components get a fragment stored in
	 * arrLayoutFunc under the layout name. The callers ignore the returned string.
	 */
	String conversionLayout(String tag, String owner, String name, Element nodeLayout, Element nodeComp) throws IllegalArgumentException, IllegalAccessException {

		if(nodeLayout == null) return "";

		boolean bForm;
		boolean bInnerForm;
		boolean bDefaultLayout;

		PathUtil cPathUtil;

		String layoutFuncStr= "";
		String func = "";
		String layoutSet = "";
		String styleSet = "";

		String screenid;
		String width;
		String height;
		int count;
		ObjectInfo objectInfo;
		RefreshInfoPropertyArray arrRefreshProperties;

		bForm = GenerateHelper.isForm(tag);
		bInnerForm = GenerateHelper.hasInnerForm(generator, tag);
		// True only for the default layout, which conversionLayouts calls with the component node.
		bDefaultLayout = nodeComp != null;

		screenid = nodeLayout.getAttribute("screenid");
		width = nodeLayout.getAttribute("width");
		height = nodeLayout.getAttribute("height");

		objectInfo = generator.getObjectInfo(tag);
		arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);

		// Merge DefaultLayout
		if(nodeDefaultLayout != null && nodeDefaultLayout != nodeLayout) {
			NamedNodeMap attributes = nodeDefaultLayout.getAttributes();
			count = attributes.getLength();
			for(int i = 0; i<count; i++) {
				Attr attr = (Attr)attributes.item(i);
				String propID = attr.getName();

				if(propID.equalsIgnoreCase("name")) continue;
				if( propID.equalsIgnoreCase("screenid") ) continue;
				if( propID.equalsIgnoreCase("width") ) continue;
				if( propID.equalsIgnoreCase("height") ) continue;

				if(nodeLayout.hasAttribute(propID)) continue;

				String propVal = attr.getValue();
				nodeLayout.setAttribute(propID, propVal);
			}
		}

		// initvalueid 지원
		String initValueID = "";
		if(nodeLayout.hasAttribute("initvalueid")) {
			initValueID = nodeLayout.getAttribute("initvalueid");
			// Placed first in layoutSet so the init value id is set on the Layout object before
			// its other layout properties.
			layoutSet += ConversionObject.conversionAttribute("obj", "initvalueid", initValueID, false);
		}

		NamedNodeMap attributes = nodeLayout.getAttributes();
		count = attributes.getLength();
		for(int i = 0; i<count; i++) {
			Attr attr = (Attr)attributes.item(i);
			String propID = attr.getName();
			String propVal = attr.getValue();

			// ignore
			if( propID.equalsIgnoreCase("name") ) continue;
			if( propID.equalsIgnoreCase("screenid") ) continue;
			if( propID.equalsIgnoreCase("width") ) continue;
			if( propID.equalsIgnoreCase("height") ) continue;

			if( propID.equalsIgnoreCase("initvalueid") ) {
				continue;
			}

			// Layout-level properties go to layoutSet and are applied to the Layout object; other
			// attributes go to func and are set on p inside the layout function.
			if(GenerateHelper.isLayoutProperty(generator, propID)) {
				layoutSet += ConversionObject.conversionAttribute("obj", propID, propVal, false);
			} else if( propID.equalsIgnoreCase("style")) {
				styleSet = conversionStyle("p", propVal, null );
			} else {
				MetainfoTypedef.PROPERTY_TYPE enType = objectInfo != null ? objectInfo.getPropertyType(propID) : MetainfoTypedef.PROPERTY_TYPE.property_user;

				if(enType == MetainfoTypedef.PROPERTY_TYPE.property_user) {
					func += conversionUserProperty("p", propID, propVal );
				} else {
					propVal = GenerateHelper.checkConvertPropertyValue(propID, enType, propVal);
					if( arrRefreshProperties.check(propID, propVal, enType) )
						continue;

					func += ConversionObject.conversionAttribute("p", propID, propVal, false);
				}
			}
		}

		func += arrRefreshProperties.toConversionString("p");



		// The form's default layout function also re-applies the form's own attributes, with
		// events excluded because bDefaultAdd is true.
		if(bDefaultLayout && bForm) {
			StringBuilder sbNormal = new StringBuilder();
			StringBuilder sbStyle = new StringBuilder();
			conversionLayoutComp("p", nodeComp, sbNormal, sbStyle, true);
			func += sbNormal.toString();
			styleSet += sbStyle.toString();
		}

		// Style setters follow the normal setters so they are applied last for p.
		func += styleSet;

		// conversion child components
		StringBuilder sbNormal = new StringBuilder();
		StringBuilder sbStyle = new StringBuilder();
		// Each element child of the layout is addressed as p.<id>; the buffers are reset so every
		// child's output is written once.
		Node node = nodeLayout.getFirstChild();
		while(node != null) {
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeChild = (Element)node;
				String ID = "";
				sbNormal.setLength(0);
				sbStyle.setLength(0);

				ID = nodeChild.getAttribute("id");
				ID = "p." + ID;
				conversionLayoutComp(ID, nodeChild, sbNormal, sbStyle, bDefaultLayout);

				func += Common.CR_LF;
				func += sbNormal.toString();
				func += sbStyle.toString();

				// tabpages
				String groupName = GenerateHelper.getComponentGroupName(generator, nodeChild.getTagName());
				// Items of a component group are addressed beneath their owner, so page "tab1" of
				// "tabs0" becomes p.tabs0.tab1.
				if(groupName != null) {
					Node nodeTabpages = Common.getChildNode(nodeChild, groupName, 0);
					if(nodeTabpages != null) {
						Node node2 = nodeTabpages.getFirstChild();
						while(node2 != null) {
							if(node2.getNodeType() == Node.ELEMENT_NODE) {
								Element nodeTabpage = (Element)node2;
								sbNormal.setLength(0);
								sbStyle.setLength(0);

								String tabpageName = nodeTabpage.getAttribute("id");
								tabpageName = ID + "." + tabpageName;
								conversionLayoutComp(tabpageName, nodeTabpage, sbNormal, sbStyle, bDefaultLayout);

								func += Common.CR_LF;
								func += sbNormal.toString();
								func += sbStyle.toString();

							}
							node2 = node2.getNextSibling();
						}
					}
				}


			}
			node = node.getNextSibling();
		}

		func = func.trim();

		if(bForm || bInnerForm) {
			if(bDefaultLayout) {
				layoutFuncStr = "//-- Default Layout : ";
			} else {
				layoutFuncStr = Common.CR_LF + "//-- Normal Layout : ";
			}


			layoutFuncStr += owner;
			if(bInnerForm) layoutFuncStr += ".form";

			cPathUtil = new PathUtil(path);

			if (cPathUtil.getFileExt().equals("xcdl") || generator.isExceedTalrifenV24()) {
				layoutFuncStr += Common.CR_LF + "obj = new talrifen.Layout(";
			} else {
				layoutFuncStr += Common.CR_LF + "obj = new Layout(";
			}
			layoutFuncStr += Common.quote(name);
			layoutFuncStr += ",";
			layoutFuncStr += Common.quote(screenid);
			layoutFuncStr += ",";
			// An empty width or height becomes 0 in the Layout constructor.
			layoutFuncStr += (!width.isEmpty() ? width : "0");
			layoutFuncStr += ",";
			layoutFuncStr += (!height.isEmpty() ? height : "0");
			layoutFuncStr += ",";
			layoutFuncStr += owner;
			if(bInnerForm) layoutFuncStr += ".form";
			layoutFuncStr += ",";
			layoutFuncStr += Common.CR_LF + "\t//-- Layout function" + Common.CR_LF + "\tfunction(p)" + Common.CR_LF + "\t{" + Common.CR_LF;

			// The body first saves p as rootobj, then runs the nested fragments stored under this
			// layout name, each of which moves p to its own form. It then restores p before the
			// layout's own setters, which need p to be the root again.
			String funcTemp = func;
			func = "var rootobj = p;" + Common.CR_LF;
			func += Common.getValue(arrLayoutFunc, name, false);
			func += "p = rootobj;" + Common.CR_LF;
			func += funcTemp;

			// The body is indented by four inside the generated function(p) block.
			layoutFuncStr += Common.makeAutoIndentStr(func, 4, true);
			layoutFuncStr += Common.CR_LF + "\t}" + Common.CR_LF + ");" + Common.CR_LF;

			// The layout properties are set on obj after construction and before it is added to
			// its owner.
			layoutFuncStr += layoutSet;
			layoutFuncStr += owner;
			if(bInnerForm) layoutFuncStr += ".form";
			layoutFuncStr += ".addLayout(obj.name, obj);" + Common.CR_LF;
			layoutFunc += layoutFuncStr;
		} else {
			func = func.trim();
			// Non-form components contribute only when they produced setters. For owner
			// "this.div00" the fragment sets p = rootobj.div00.form before them, and the text is
			// stored under the layout name for the enclosing form.
			if(!func.isEmpty()) {
				String temp = owner;
				if( temp.indexOf("this.") == 0 )
					temp = temp.substring(5);


				layoutFuncStr = Common.CR_LF + Common.CR_LF + "// {{ ";
				layoutFuncStr += owner;
				layoutFuncStr += Common.CR_LF + "p = rootobj." ;
				layoutFuncStr += temp;
				layoutFuncStr += ".form;" + Common.CR_LF + Common.CR_LF;

				layoutFuncStr += func;

				layoutFuncStr += Common.CR_LF + "// ";
				layoutFuncStr += owner;
				if(bInnerForm) layoutFuncStr += ".form";
				layoutFuncStr += " }}" + Common.CR_LF;
				appendLayoutFunc(name, layoutFuncStr);
			}
		}


		return layoutFuncStr;
	}
	/**
	 * Writes the setters for one component into sbNormal and its style setters into sbStyle.
	 * Readonly and initonly properties, and those that isAddLayoutProperty rejects, are skipped.
	 * Position attributes are gathered into a single move call.
	 */
	void conversionLayoutComp(String owner, Element nodeComp, StringBuilder sbNormal, StringBuilder sbStyle, boolean bDefaultAdd) throws IllegalArgumentException, IllegalAccessException {
		if(nodeComp == null) return;

		String tag;

		ObjectInfo objectInfo;
		Property propertyInfo;
		RefreshInfoPropertyArray arrRefreshProperties;

		PositionProperties pos;
		pos = new PositionProperties();
		propertyInfo = null;

		tag = nodeComp.getTagName();
		objectInfo = generator.getObjectInfo(tag);
		arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);

		int count;

		NamedNodeMap attributes = nodeComp.getAttributes();
		count = attributes.getLength();
		for(int i = 0; i<count; i++) {
			Attr attr = (Attr)attributes.item(i);
			String propID = attr.getName();
			String propVal = attr.getValue();

			propertyInfo = objectInfo != null ? objectInfo.findPropertyInfo(propID) : null;
			if(propertyInfo != null) {
				// Readonly and initonly properties cannot be changed per layout, so they are left
				// out.
				if(propertyInfo.isReadonly() || propertyInfo.isInitonly()) continue;
			}

			if(!GenerateHelper.isAddLayoutProperty(owner, propID, bDefaultAdd)) continue;

			if(propID.equalsIgnoreCase("style")) {
				sbStyle.append(conversionStyle(owner, propVal, null));
				continue;
			}

			// Position attributes do not become setters; conversionMoveMethod emits them together
			// once any were found.
			if( pos.check(propID, propVal) ) continue; // set pos!

			MetainfoTypedef.PROPERTY_TYPE enType = objectInfo != null ? objectInfo.getPropertyType(propID) : MetainfoTypedef.PROPERTY_TYPE.property_user;
			// Events are dropped only in the default layout; in other layouts they fall through to
			// the final branch and are emitted as attribute setters.
			if(bDefaultAdd && enType == MetainfoTypedef.PROPERTY_TYPE.property_event)
				continue; // ignore;
			else if(enType == MetainfoTypedef.PROPERTY_TYPE.property_user) {
				sbNormal.append(conversionUserProperty(owner, propID, propVal));
				continue;
			} else if(enType == MetainfoTypedef.PROPERTY_TYPE.property_innerdataset && propVal.equals("innerdataset") ) {
				sbNormal.append(GenerateHelper.conversionLayoutInnerdataset(generator, nodeComp, owner));
				continue;
			} else {
				propVal = GenerateHelper.checkConvertPropertyValue(propID, enType, propVal);
				if( arrRefreshProperties.check(propID, propVal, enType) )
					continue;
				sbNormal.append(conversionAttribute(owner, propID, propVal, false));
			}

		}

		sbNormal.append(arrRefreshProperties.toConversionString(owner));

		if(pos.isSettingProperty())
			sbNormal.append(conversionMoveMethod(owner, pos));

		// check Required Preload items
		checkPreload(nodeComp);
	}

	/**
	 * Returns "" unless the tag is a form or has an inner form. A null node yields a layout with
	 * an empty screenid and an empty function. Inner forms get size 0 and other tags get
	 * GenerateHelper's default size.
	 */
	String conversionSingleLayout(String tag, String owner, String name, Element nodeLayout) throws IllegalArgumentException, IllegalAccessException {
		boolean bForm;
		boolean bInnerForm;

		bForm = GenerateHelper.isForm(tag);
		bInnerForm = GenerateHelper.hasInnerForm(generator, tag);

		if(!bForm && !bInnerForm) return "";

		if(nodeLayout == null) {
			String layoutFuncStr = "//-- Default Layout : ";

			layoutFuncStr += owner;

			PathUtil pathUtil = new PathUtil(path);

			if (pathUtil.getFileExt().equals("xcdl") || generator.isExceedTalrifenV24()) {
				layoutFuncStr += Common.CR_LF + "obj = new talrifen.Layout(";
			} else {
				layoutFuncStr += Common.CR_LF + "obj = new Layout(";
			}
			layoutFuncStr += Common.quote(name);
			// A bare default layout always passes an empty screenid.
			layoutFuncStr += ",\"\",";

			if(bInnerForm) layoutFuncStr += "0";
			else layoutFuncStr += GenerateHelper.getLayoutDefaultSize(owner, tag, true);

			layoutFuncStr += ",";

			if(bInnerForm) layoutFuncStr += "0";
			else layoutFuncStr += GenerateHelper.getLayoutDefaultSize(owner, tag, false);

			layoutFuncStr += ",";
			layoutFuncStr += owner;
			if(bInnerForm) layoutFuncStr += ".form";
			layoutFuncStr += ",function(p){}";
			layoutFuncStr += ");" + Common.CR_LF;

			layoutFuncStr += owner;
			if(bInnerForm) layoutFuncStr += ".form";
			layoutFuncStr += ".addLayout(obj.name, obj);" + Common.CR_LF + Common.CR_LF;
			return layoutFuncStr;
		}

		String layoutFuncStr = "";

		String layoutSet = "";
		String screenid;
		String width;
		String height;
		RefreshInfoPropertyArray arrRefreshProperties;

		screenid = nodeLayout.getAttribute("screenid");
		width = nodeLayout.getAttribute("width");
		height = nodeLayout.getAttribute("height");

		ObjectInfo objectInfo;
		objectInfo = generator.getObjectInfo(tag);
		arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);

		int count;

		NamedNodeMap attributes = nodeLayout.getAttributes();
		count = attributes.getLength();
		for(int i = 0; i<count; i++) {
			Attr attr = (Attr)attributes.item(i);
			String propID = attr.getName();
			String propVal = attr.getValue();


			// ignore
			if( propID.equalsIgnoreCase("name") ) continue;
			if( propID.equalsIgnoreCase("screenid") ) continue;
			if( propID.equalsIgnoreCase("width") ) continue;
			if( propID.equalsIgnoreCase("height") ) continue;


			// Only layout-level attributes are emitted for a single layout; the rest of its
			// attributes produce no script.
			if(GenerateHelper.isLayoutProperty(generator, propID)) {
				if( arrRefreshProperties.check(propID, propVal, MetainfoTypedef.PROPERTY_TYPE.property_normal) )
					continue;
				layoutSet += ConversionObject.conversionAttribute("obj", propID, propVal, false);
			}
		}
		layoutSet += arrRefreshProperties.toConversionString("obj");

		// A missing size is 0 for inner forms and GenerateHelper's default for the tag otherwise.
		if(width.isEmpty()) {
			if(bInnerForm) width = "0";
			else width = GenerateHelper.getLayoutDefaultSize(owner, tag, true);
		}

		if(height.isEmpty()) {
			if(bInnerForm) height = "0";
			else height = GenerateHelper.getLayoutDefaultSize(owner, tag, false);
		}

		// ---------------------------------------------
		layoutFuncStr = "//-- Default Layout : ";
		layoutFuncStr += owner;
		if(bInnerForm) layoutFuncStr += ".form";

		PathUtil pathUtil = new PathUtil(path);

		if (pathUtil.getFileExt().equals("xcdl") || generator.isExceedTalrifenV24()) {
			layoutFuncStr += Common.CR_LF + "obj = new talrifen.Layout(";
		} else {
			layoutFuncStr += Common.CR_LF + "obj = new Layout(";
		}
		
		layoutFuncStr += Common.quote(name);
		layoutFuncStr += ",";
		layoutFuncStr += Common.quote(screenid);
		layoutFuncStr += ",";
		layoutFuncStr += width;
		layoutFuncStr += ",";
		layoutFuncStr += height;
		layoutFuncStr += ",";
		layoutFuncStr += owner;
		if(bInnerForm) layoutFuncStr += ".form";
		// A single layout's function body is always empty; its settings come only from layoutSet.
		layoutFuncStr += ",function(p){}";
		layoutFuncStr += ");" + Common.CR_LF;
		layoutFuncStr += layoutSet;

		layoutFuncStr += owner;
		if(bInnerForm) layoutFuncStr += ".form";
		layoutFuncStr += ".addLayout(obj.name, obj);" + Common.CR_LF + Common.CR_LF;

		return layoutFuncStr;
	}

	/**
	 * Converts the Objects, Bind, Trigger and Script children of a form or view. The returned text
	 * is used only for inline views, in the order data objects, datasets, objects, child
	 * components, then the wrapped script.
	 */
	String conversionOthers(String owner, Element nodeFormBase, boolean bInnerForm, boolean bView) throws IllegalArgumentException, IllegalAccessException {
		String returnStr;
		Node nodeObjects, nodeBinds, nodeTrigger, nodeScript;
		String scriptStr;
		String components;
		String innerFormScript;

		returnStr = "";
		if(nodeFormBase == null) return "";

		// Conversion Object, Binds, Script
		nodeObjects = Common.getChildNode(nodeFormBase, "Objects", 0);
		if(nodeObjects != null){
			conversionObjects(owner, nodeObjects, bInnerForm);
		}
		// These fields are read after conversionObjects has run, so they hold what that conversion
		// left for this owner.
		returnStr += dataObjects;
		returnStr += datasets;
		returnStr += objects;




		// Components at Types View
		if(bView) {
			// Only a view converts its child components here; a form's components were converted
			// earlier by conversionForm.
			components = conversionChildComps(nodeFormBase);
			returnStr += components;
		}


		// Binds
		nodeBinds = Common.getChildNode(nodeFormBase, "Bind", 0);
		if(nodeBinds != null)
			conversionBindItems(owner, (Element) nodeBinds);

		// Trigger
		nodeTrigger = Common.getChildNode(nodeFormBase, "Trigger", 0);
		// Only the first Trigger child is passed on, and the assignment in conversionTriggerItems
		// replaces any trigger script built earlier.
		if(nodeTrigger != null) conversionTriggerItems((Element) nodeTrigger);



		// Script
		nodeScript = Common.getChildNode(nodeFormBase, "Script", 0);
		if(nodeScript != null) {
			scriptStr = nodeScript.getTextContent();
			// A view's script is converted against owner.form and returned between marker lines. A
			// form's script goes through conversionScript into the base class's script field.
			if(bView) {
				innerFormScript = "";
				innerFormScript += "////////////////// Innerform Script ///////////////////////" + Common.CR_LF;
				innerFormScript += Common.CR_LF;
				innerFormScript += conversionInnerformScript(owner + ".form", scriptStr);
				innerFormScript += Common.CR_LF;
				innerFormScript += "////////////////// Innerform Script ///////////////////////";
				innerFormScript += Common.CR_LF;
				innerFormScript += Common.CR_LF;

				returnStr += innerFormScript;
			} else {

				conversionScript(scriptStr, false);
			}
		} else {
			// The script field is cleared when this element has no Script child.
			script = "";
		}

		return returnStr;
	}


	/**
	 * Sends each element under Objects to the dataset, data object or generic converter by tag;
	 * non-element nodes are skipped.
	 */
	void conversionObjects(String owner, Node nodeObjects, boolean bInnerForm) throws IllegalArgumentException, IllegalAccessException {
		Node node;
		if(nodeObjects == null) return;

		node = nodeObjects.getFirstChild();
		while(node != null) {
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeObj = (Element)node;
				String tag = nodeObj.getTagName();
				if(GenerateHelper.isDataset(generator, tag, false)) {
					conversionDataset(owner, nodeObj, bInnerForm);
				} else if(GenerateHelper.isDataObject(generator, tag, false)) {
					conversionDataObject(owner, nodeObj, bInnerForm);
				} else {
					conversionObject(owner, nodeObj, bInnerForm);
				}
			}
			node = node.getNextSibling();
		}
		
		// Only the top level appends to OBJInit; for views the caller reads the fields directly.
		if(owner.isEmpty()){
			OBJInit+=dataObjects;
			OBJInit+=datasets;
			OBJInit+=objects;
		}
	}



	// Bind, Trigger Item
	void conversionBindItems(String owner, Element nodeBinds) {

		if(nodeBinds == null) return;

		Node node;

		String ID, compID, propID, datasetID, columnID;
		ID = compID = propID = datasetID = columnID = "";

		// get each BindItem
		node = Common.getChildNode(nodeBinds, "BindItem", 0);
		while(node != null) {
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeBindItem = (Element)node;
				// Reset per item, so a missing attribute becomes a quoted empty string and not the
				// previous item's value.
				ID = compID = propID = datasetID = columnID = "";
				NamedNodeMap attributes = nodeBindItem.getAttributes();

				int count = attributes.getLength();
				for(int i = 0; i<count; i++) {
					Attr attr = (Attr)attributes.item(i);

					String attrID = attr.getName();
					String attrVal = attr.getValue();

					if(attrID.equals("id")) ID = attrVal;
					else if(attrID.equals("compid")) compID = attrVal;
					else if(attrID.equals("propid")) propID = attrVal;
					else if(attrID.equals("datasetid")) datasetID = attrVal;
					else if(attrID.equals("columnid")) columnID = attrVal;
				}

				String item = "";
				
				PathUtil pathUtil = new PathUtil(path);

				// For example, "obj = new talrifen.BindItem("item0","edt0","value","ds0","col0");"
				// followed by addChild and obj.bind().
				if (pathUtil.getFileExt().equals("xcdl") || generator.isExceedTalrifenV24()) {
					item += "obj = new talrifen.BindItem(";
				} else {
					item += "obj = new BindItem(";
				}

				item += Common.quote(ID);
				item += ",";
				item += Common.quote(compID);
				item += ",";
				item += Common.quote(propID);
				item += ",";
				item += Common.quote(datasetID);
				item += ",";
				item += Common.quote(columnID);
				item += ");";
				item += Common.CR_LF;
				// An empty owner means the form itself, so bind items attach to "this".
				if(owner.isEmpty()) owner = "this";
				item += owner;
				item += ".addChild(obj.name, obj);";
				item += Common.CR_LF;
				item += "obj.bind();";
				item += Common.CR_LF;
				item += Common.CR_LF;
				
				bindItem += item;
			}
			node = node.getNextSibling();
		}
	}

	/**
	 * Turns each TriggerItem into an object literal of its non-id attributes and passes all of
	 * them in one array to this._setTriggerInfo. An item with only an id adds nothing, and with no
	 * items the array is empty.
	 */
	void conversionTriggerItems(Element nodeTrigger) {
		if(nodeTrigger == null) return;

		Node node;

		String trigger = "";
		String triggerGroup = "";


		node = Common.getChildNode(nodeTrigger, "TriggerItem", 0);
		while(node != null) {
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				trigger = "";

				Element nodeTriggerItem = (Element)node;
				NamedNodeMap attributes = nodeTriggerItem.getAttributes();

				int count = attributes.getLength();
				for(int i = 0; i<count; i++) {
					Attr attr = (Attr)attributes.item(i);

					String attrID = attr.getName();

					if(attrID.equals("id")) continue;

					String attrVal = attr.getValue();
					// Attributes are separated by a comma and a line break, with no separator
					// before the first.
					if(!trigger.isEmpty()) {
						trigger += ",";
						trigger += Common.CR_LF;
					}
					trigger += Common.getAttributeString(attrID, attrVal);
				}

				if(!trigger.isEmpty()) {
					// Objects are separated the same way, with no leading comma before the first.
					if(!triggerGroup.isEmpty()) {
						triggerGroup += ",";
						triggerGroup += Common.CR_LF;
					}
					triggerGroup += "{";
					triggerGroup += Common.CR_LF;
					triggerGroup += Common.makeAutoIndentStr(trigger, 4, true);
					triggerGroup += Common.CR_LF;
					triggerGroup += "}";
				}
			}
			node = node.getNextSibling();
		}

		triggerItem = "this._setTriggerInfo([";
		triggerItem += Common.CR_LF;
		triggerItem += triggerGroup;
		triggerItem += Common.CR_LF;
		triggerItem += "]);";
	}

	// Others
	void checkPreload(Element nodeComp) throws IllegalArgumentException, IllegalAccessException {
		String tag, url;
		tag = nodeComp.getTagName();

		if(!GenerateHelper.hasInnerForm(generator, tag)) return;

		url = nodeComp.getAttribute("url");

		if (!url.isEmpty()) {
			String temp = url;
			temp = temp.toLowerCase();
			if (!arrPreload.contains(temp)) {
				preload += "this._addPreloadList(\"fdl\",\"";
				preload += url;
				preload += "\");";
				preload += Common.CR_LF;

				// The original spelling is kept for generation, and the lowercase form is kept for
				// matching.
				arrFormUrl.add(url);
				arrPreload.add(temp);
			}
		}

	}

	// --------------------------------------------------------------------------------------------------
	// Conversion Options
	// --------------------------------------------------------------------------------------------------

	void appendLayoutFunc(String layoutName, String layoutFunc) {
		int index;
		String str;
		index = Common.find(arrLayoutFunc, layoutName, false);
		if(index >= 0){
			str = arrLayoutFunc.get(index).getStr();
			
			arrLayoutFunc.get(index).setStr(str + layoutFunc);
		}
		else
			arrLayoutFunc.add(new ValueStr(layoutName, layoutFunc));
	}

	// --------------------------------------------------------------------------------------------------
	// File Write
	// --------------------------------------------------------------------------------------------------
	public boolean save() throws IOException {
		pushReplacement("#{FDL_ATTRIBUTES}", FDLAttr);
		pushReplacement("#{FDL_OBJECT_INIT}", OBJInit);
		pushReplacement("#{FDL_UI_INIT}", UIInit);
		pushReplacement("#{FDL_LAYOUT_FUNCTIONS}", layoutFunc);
		pushReplacement("#{FDL_BINDITEM}", bindItem);
		pushReplacement("#{FDL_TRIGGERITEM}", triggerItem);
		pushReplacement("#{FDL_PRELOADLIST}", preload);
		pushReplacement("#{FDL_COMPILED_SCRIPT}", script);
		pushReplacement("#{FDL_COMPS_EVENT}", eventList);

		pushReplacement("#{FDL_FILENAME}", fileName);

		return makeSource(getFrameText(0));
	}


	String getFrameText(int opt) throws IOException {

		if(!frameFdl.isEmpty()) return frameFdl;
		InputStream inputStream = null;
		// For V21 and above, a TemplateFdl file in the rule path takes precedence. The rule path
		// is joined without a separator, so it must end with one.
		if (generator.isExceedTalrifenV21()) {
			File file = new File(generator.getParseCmd().getGenerateRulePath() + "TemplateFdl");
			if (file.exists()) {
				inputStream = new FileInputStream(file);
			}
		}

		if (inputStream == null) {
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();
			// The bundled template is used when no rule file was found or the version is below
			// V21.
			inputStream = classloader.getResourceAsStream("template/TemplateFdl_87975");
		}

		try {
			frameFdl = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
		} finally {
			// The stream is closed even if reading fails; the cached text is kept for later calls.
			if (inputStream != null) inputStream.close();
		}
		return frameFdl;
	}

	@Override
	public boolean writeFile(String strPath)
			throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
		// Runs before the error check, so the path is reported to the generator whether or not the
		// write goes ahead.
		generator.generatedFile(path);


		// error 체크
		if(checkHasError()) {
			generator.generateFail(path, getLastErrorMessage());
			return false;
		}


		// Referenced files are generated only after this file was written.
		if(super.writeFile(strPath)) {
			generateIncludeFiles();
			return true;
		}
		return false;
	}

	// --------------------------------------------------------------------------------------------------
	// Generate Include files
	// --------------------------------------------------------------------------------------------------

	void generateIncludeFiles() throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException {
		int count;
		String[] strArray;
		boolean bRegenerate = generator.getParseCmd().isReGenerate();
		if(!generator.isFullGenerate()) generator.getParseCmd().setReGenerate(false);

		// fdl generate
		strArray = new String[1];

		count = arrFormUrl.size();
		for(int i = 0; i<count; i++) {
			strArray[0] = arrFormUrl.get(i);
			if(!strArray[0].isEmpty())
				GenerateHelper.checkUrl(generator, strArray, true, true, "");
		}
		arrFormUrl.clear();

		// xjs generate
		count = arrNeedGenerateXjs.size();
		for(int i = 0; i<count; i++) {
			strArray[0] = arrNeedGenerateXjs.get(i);
			if(!strArray[0].isEmpty())
				GenerateHelper.checkUrl(generator, strArray, true, true, "");
		}
		arrNeedGenerateXjs.clear();

		generator.getParseCmd().setReGenerate(bRegenerate);
	}



	// --------------------------------------------------------------------------------------------------
	// Generate Macro For ScriptBase
	// --------------------------------------------------------------------------------------------------

	public String getFDLAttr(){return FDLAttr;};
	/**
	 * The accessors return the fragments built so far; they stay empty until conversion has run.
	 */
	public String getOBJInit(){return OBJInit;};
	public String getUIInit(){return UIInit;};
	public String getBindItem(){return bindItem;};
	public String getTriggerItem(){return triggerItem;};
	public String getLayoutFunc(){return layoutFunc;}

}
