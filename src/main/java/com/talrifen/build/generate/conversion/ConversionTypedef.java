/*
 * Reads a parsed type-definition XML document and turns its Services, Externals, HTML templates,
 * Components, Protocols, DeviceAdaptors, Modules, Update and Deploy sections into script, HTML and
 * JSON text fragments for generated bootstrap files. Most fragments are built lazily: a public
 * getter checks a load-state flag, runs the matching conversion method once, caches the text in a
 * String field and returns it until clear(), resetModuleInfo() or an Mjs getter resets the flag.
 * initialize() must run first, because it resets the caches and fills the protocol list that
 * component and protocol output reuse. setMetaInfoReader() must supply the metadata manager before
 * components, device adaptors, frameworks or modules are converted. Other methods answer path
 * questions about services and modules, resolving relative urls and the extlib:: and plugin::
 * prefixes against the library and project root paths.
 */
package com.talrifen.build.generate.conversion;

import static com.talrifen.build.generate.util.Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
import static com.talrifen.build.generate.util.Defines.GENERATE_LOAD_TYPE.LOAD_NONE;
import static com.talrifen.build.generate.util.Defines.GENERATE_LOAD_TYPE.LOAD_SUCCESS;

import com.talrifen.build.generate.data.ExternalItem;
import com.talrifen.build.generate.data.GeneratedInfo;
import com.talrifen.build.generate.data.ProtocolItem;
import com.talrifen.build.generate.data.ServiceItem;
import com.talrifen.build.generate.data.ValueStr;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.GenerateHelper;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.Defines.BOOTSTRAP_FILE_TYPE;
import com.talrifen.build.generate.util.Defines.GENERATE_LOAD_TYPE;
import com.talrifen.build.generate.util.PathUtil;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.metainfo.info.ObjectInfo;
import com.talrifen.project.metainfo.info.Property;
import com.talrifen.project.metainfo.json.JsonModule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * xmlDoc, path and generator are not declared here and come from ConversionXml. Lookups start from
 * xmlDoc.getDocumentElement(), and getElementsByTagName searches all descendants with item(0)
 * taking the first match in document order, so only the first section of each kind counts wherever
 * it sits under the root.
 */
public class ConversionTypedef  extends ConversionXml
{
	private static Logger logger = LoggerFactory.getLogger(ConversionTypedef.class);
	/**
	 * getValue() is used as an index into updateType, and update_max (4) is that array's length,
	 * so a new platform must be placed before update_max to get a slot.
	 */
	public static enum GE_UPDATE_TYPE {
		update_windows(0),
		update_android(1),
		update_ios(2),
		update_osx(3),
		update_max(4);
		
	    private final int value;      

	    private GE_UPDATE_TYPE(int v) {
	    	value = v;
	    }

	    public int getValue() {
	        return value;
	    }
	}
	/**
	 * Target kinds passed to the protocol, component and mobile-archive builders.
	 * conversionProtocols uses the kind to pick which per-platform module or class name it writes,
	 * and CONV_HTML5 matches none of its platform tests.
	 */
	public static enum CONVERSION_TYPE {
		CONV_HTML5,
		CONV_RUNTIME,
		CONV_OSX,
		CONV_ANDROID,
		CONV_IOS
	}
	/**
	 * Compared case-insensitively with an Os element's updatetype attribute; only "local" and
	 * "server" are tested in this class.
	 */
	String	UPDATETYPE_LOCAL = "local";
	String UPDATETYPE_UPDATE = "update";
	String UPDATETYPE_SERVER = "server";
	/**
	 * Matched case-insensitively against Update and Deploy Os names, but compared exactly, case
	 * included, against the tokens of a protocol's devicetype list.
	 */
	String SYSTEM_WINDOWS = "Windows";
	String SYSTEM_ANDROID = "Android";
	String SYSTEM_IOS = "iOS";
	String SYSTEM_MACOS = "macOS";
	
	/**
	 * Component library path relative to the output, built by initialize() from an empty string
	 * into "./", the library folder name and "/component/".
	 */
	String		baseCompLibPath;
	String 		serviceList;
	String 		externalList;
	String 		externalListHtml;
	String 		componentList;
	String 		deviceAdaptorList;
	String 		protocolList;
	
	/**
	 * Cached framework and component fragments in HTML and JSON form, with Mjs copies taken at the
	 * end of each build. frameworkModuleVersion is set by getFrameworkInfo and read by both
	 * framework formatters.
	 */
	String frameworkListHtml;
	String frameworkListJson;
	String frameworkListJsonMjs;
	String frameworkModuleVersion;
	String componentListHtml;
	String componentListJson;
	String componentListJsonMjs;
	String updateList_Windows;
	String updateList_Android;
	String updateList_iOS;
	String updateList_OSX;
	/**
	 * Holds each platform's updatetype attribute, indexed by GE_UPDATE_TYPE. Only
	 * conversionUpdates(Element) fills it, so getComponentListMobile sees empty strings until
	 * getUpdateList has run.
	 */
	String[] updateType;
	String deployInfo_Windows;
	String deployInfo_Android;
	String deployInfo_iOS;
	String deployInfo_OSX;
	
	/**
	 * Parsed from the root element's version attribute in initialize().
	 */
	double dVersion;
	
	/**
	 * Parsed item lists. Services and externals are refilled by their loaders on each conversion,
	 * protocols once by initialize(), and component files by conversionModuleComps.
	 */
	List<ServiceItem>	arrService;
	List<ExternalItem>	arrExternal;
	List<ProtocolItem>	arrProtocol;
	List<ValueStr>		arrComponentFile;

	/**
	 * Cache flags. LOAD_NONE makes the matching getter run its conversion. LOAD_SUCCESS or
	 * LOAD_FAIL stop further rebuilding until the flag is set back to LOAD_NONE.
	 */
	GENERATE_LOAD_TYPE	loadFrameworkList;
	GENERATE_LOAD_TYPE	loadServiceList;
	GENERATE_LOAD_TYPE	loadExternalList;
	GENERATE_LOAD_TYPE	loadExternalListHtml;
	GENERATE_LOAD_TYPE	loadComponentList;
	GENERATE_LOAD_TYPE	loadDeviceAdaptorList;
	GENERATE_LOAD_TYPE	loadUpdateList;
	GENERATE_LOAD_TYPE	loadDeployInfo;
	GENERATE_LOAD_TYPE	loadProtocolList;
	GENERATE_LOAD_TYPE	loadModuleCompList;

	/**
	 * Set through setMetaInfoReader and used to look up object classes, their properties, default
	 * class names and module JSON.
	 */
	MetaInfoManager		metaInfo;
	/**
	 * Set by getServiceListPath when a scanned service points at the extlib or plugin folders.
	 * Both flags are reset at the start of each call, so checkExtlibPath and isExistPluginPath
	 * report the most recent scan.
	 */
	boolean 			bExtlib;
	boolean				bExistPlugin;
	/**
	 * Creates empty item lists and one updateType slot per platform, each set to an empty string,
	 * so the equalsIgnoreCase tests in getComponentListMobile never meet null before an Update
	 * section is read.
	 */
	public ConversionTypedef(Generator generator)
	{
		this.generator = generator;
		arrService = new ArrayList<ServiceItem>();
		arrExternal = new ArrayList<ExternalItem>();
		arrProtocol = new ArrayList<ProtocolItem>();
		arrComponentFile = new ArrayList<ValueStr>();
		updateType = new String[GE_UPDATE_TYPE.update_max.getValue()];
		for (int i = 0; i<GE_UPDATE_TYPE.update_max.getValue(); i++) {
			updateType[i] = "";
		}
	}
	/**
	 * Must run after xmlDoc holds the parsed document and before any getter. Returns false when
	 * the root is missing or no Modules element exists anywhere under it.
	 */
	public boolean initialize()
	{
		clear();
		// clear() has just set baseCompLibPath to an empty string, so these appends produce "./" +
		// library folder + "/component/" rather than growing a previous value.
		baseCompLibPath += "./";
		baseCompLibPath += "nexacrolib";
		baseCompLibPath += "/";
		baseCompLibPath += "component";
		baseCompLibPath += "/";
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if (nodeTD == null ) {
			logger.error("Cannot find XML node.");
			return false;
		}
		String version = nodeTD.getAttribute("version");
		// Double.parseDouble throws NumberFormatException when the attribute is absent, since
		// getAttribute then returns an empty string, or when it is not numeric. "24.0", for
		// example, gives 24.0.
		dVersion = Double.parseDouble(version);
		
		NodeList nodeModules;
		nodeModules = nodeTD.getElementsByTagName("Modules");
		if (nodeModules == null || nodeModules.getLength()<=0) {
			logger.error("No module is registered in TypeDefinition.");
			return false;
		}
		
		// Protocols are loaded here, not lazily, because conversionComponents and
		// conversionProtocols read arrProtocol without loading it. The boolean result is not
		// checked.
		getProtocolInfo();

		return true;
	}
	/**
	 * Resets every cache flag to LOAD_NONE and empties the cached strings so the next getter
	 * rebuilds from xmlDoc. The item lists are not cleared here; each loader clears its own list
	 * before filling it.
	 */
	void clear()
	{
		loadFrameworkList = LOAD_NONE;
		loadServiceList = LOAD_NONE;
		loadExternalList = LOAD_NONE;
		loadExternalListHtml = LOAD_NONE;
		loadComponentList = LOAD_NONE;
		loadDeviceAdaptorList = LOAD_NONE;
		loadUpdateList = LOAD_NONE;
		loadDeployInfo = LOAD_NONE;
		loadProtocolList = LOAD_NONE;
		loadModuleCompList = LOAD_NONE;
		
		serviceList = "";
		externalList = "";
		externalListHtml = "";
		componentList = "";
		deviceAdaptorList = "";
		protocolList = "";
		
		frameworkListHtml = "";
		frameworkListJson = "";
		frameworkModuleVersion = "";
		baseCompLibPath = "";
		componentListHtml = "";
		componentListJson = "";
		updateList_Windows = "";
		updateList_Android = "";
		updateList_iOS = "";
		updateList_OSX = "";
		deployInfo_Windows = "";
		deployInfo_Android = "";
		deployInfo_iOS = "";
		deployInfo_OSX = "";
	}
	/**
	 * Fills arrProtocol from the element children of the first Protocols element. A missing
	 * Protocols section is not an error and leaves the list empty; only a missing root returns
	 * false.
	 */
	boolean getProtocolInfo()
	{
		arrProtocol.clear();
		
		NodeList nodeProtocols;
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if (nodeTD == null ) {
			logger.error("Cannot find XML node.");
			return false;
		}
		nodeProtocols = nodeTD.getElementsByTagName("Protocols");
		if (nodeProtocols == null || nodeProtocols.getLength()<=0) {
			return true;
		}
		
		Element nodeProtocol;
		ProtocolItem itemProtocol;
		Node childNode;
		String deviceType;
		String[] deviceList;
		int idx;
		// Only direct children are read. The ELEMENT_NODE check skips text and comment nodes, and
		// the tag test, which ignores case, skips any element that is not Protocol.
		NodeList childNodes = nodeProtocols.item(0).getChildNodes();
		if (childNodes == null) {
			return true;
		}
		for (int nodeIdx=0; nodeIdx < childNodes.getLength(); nodeIdx++) {
			childNode = childNodes.item(nodeIdx);
			if (childNode.getNodeType()==Node.ELEMENT_NODE) {
				nodeProtocol = (Element) childNode;
				if (nodeProtocol != null && nodeProtocol.getTagName().equalsIgnoreCase("Protocol")) {
					
					itemProtocol = new ProtocolItem();
					itemProtocol.setId(nodeProtocol.getAttribute("id"));
					itemProtocol.setDeviceType(nodeProtocol.getAttribute("devicetype"));
					itemProtocol.setModuleName(nodeProtocol.getAttribute("windows_modulename"));
					itemProtocol.setTargetPath(nodeProtocol.getAttribute("windows_targetpath"));
					itemProtocol.setModuleNameOSX(nodeProtocol.getAttribute("macos_modulename"));
					itemProtocol.setTargetPathOSX(nodeProtocol.getAttribute("macos_targetpath"));
					itemProtocol.setClassName(nodeProtocol.getAttribute("html5_classname"));
					itemProtocol.setAndroidClassName(nodeProtocol.getAttribute("android_classname"));
					itemProtocol.setiOSClassName(nodeProtocol.getAttribute("ios_classname"));

					deviceType = itemProtocol.getDeviceType();
					// The devicetype list is split on commas and compared without trimming.
					// "Windows,Android" sets bWindows and bAndroid, while "Windows, Android" sets
					// only bWindows because the second token starts with a space. Unknown tokens
					// set nothing.
					deviceList = deviceType.split("\\,");
					for(idx=0; idx < deviceList.length; idx++ ){
						if(deviceList[idx].equals(SYSTEM_WINDOWS)){
							itemProtocol.setbWindows(true);
						}else if(deviceList[idx].equals(SYSTEM_MACOS)){
							itemProtocol.setbOSX(true);
						}else if(deviceList[idx].equals(SYSTEM_ANDROID)){
							itemProtocol.setbAndroid(true);
						}else if(deviceList[idx].equals(SYSTEM_IOS)){
							itemProtocol.setbiOS(true);
						}else if(deviceList[idx].equals("HTML5")){
							itemProtocol.setbHTML5(true);
						}
					}
					arrProtocol.add(itemProtocol);
				}
			}
		}
		return true;
	}
	/**
	 * Built once. After a failed load the flag is LOAD_FAIL, so later calls return the string left
	 * by clear() without retrying.
	 */
	public String getServiceList()
	{
		if (loadServiceList == LOAD_NONE) {
			conversionServices();
		}
		return serviceList;
	}
	/**
	 * Builds the external registration script once. This also fills arrExternal, which the HTML
	 * variant depends on.
	 */
	public String getExternalList()
	{
		if (loadExternalList == LOAD_NONE) {
			conversionExternals();
		}
		return externalList;
	}
	/**
	 * conversionExternalsHtml reads arrExternal without loading it, so getExternalList must be
	 * called first. Otherwise the list is empty, and the empty HTML result is cached as
	 * successful.
	 */
	public String getExternalListHtml()
	{
		if (loadExternalListHtml == LOAD_NONE) {
			conversionExternalsHtml();
		}
		return externalListHtml;
	}
	public String getCompLibPath()
	{
		return baseCompLibPath;
	}
	/**
	 * Declares the reflection exceptions of conversionComponents. metaInfo must be set first,
	 * because each Component's class is looked up there.
	 */
	public String getComponentList() throws IllegalArgumentException, IllegalAccessException
	{
		if (loadComponentList == LOAD_NONE) {
			conversionComponents();
		}
		return componentList;
	}
	public String getDeviceAdaptors()
	{
		if (loadDeviceAdaptorList == LOAD_NONE) {
			conversionDeviceAdaptors();
		}
		return deviceAdaptorList;
	}
	/**
	 * Emits one registration call per Service, after a call that points at the typedef file by
	 * name and extension. Version 24 and later use the "this." receiver, and older targets use
	 * "talrifen.".
	 */
	void conversionServices()
	{
		// getServiceInfoList refills arrService, which getServiceUrlInfo also reads. On failure
		// serviceList keeps its previous text and the flag becomes LOAD_FAIL.
		if (getServiceInfoList() == false) {
			loadServiceList = LOAD_FAIL;
			return;
		}
		boolean isV24 = generator.isExceedTalrifenV24();
		PathUtil cPath = new PathUtil(path);
		// Only the name and extension of path are written, without its folder.
		String typedefUrl = cPath.getFileName() + "." + cPath.getFileExt();
		
		serviceList = isV24 ? "this._setTypeDefinitionURL(\"" : "talrifen._setTypeDefinitionURL(\"";
		serviceList += typedefUrl;
		serviceList += "\");";
		serviceList += "\r\n";
		
		ServiceItem itemSvc;
		String line;
		int nCount = arrService.size();
		for(int i=0; i<nCount; i++) {
			itemSvc = arrService.get(i);
			if (itemSvc == null) {
				continue;
			}
			// Each call has the form _addService("prefix", "type", "url", "cachelevel",
			// "codepage", "language", "version", "commversion"). Every append ends with the
			// opening quote of the next value, and the execute-url branch below relies on that.
			line = isV24 ? "this._addService(\"" : "talrifen._addService(\"";
			line += itemSvc.getPrefixID();
			line += "\", ";
			line += "\"";
			line += itemSvc.getType();
			line += "\", ";
			line += "\"";
			
			if (isV24) {
				String executeUrl = itemSvc.getExecuteUrl();
				String url = itemSvc.getUrl();			
				
				// With an execute url, versions 24 and later replace the quoted url by a
				// two-element array. chop removes the pending quote, so the output reads ...,
				// "form", ["./Base/", "./exec/Base/"], "session", ... .
				if (executeUrl.isEmpty() == false) {
					String urlLine = "[\"";
					urlLine += url;
					urlLine += "\", ";
					urlLine += "\"";
					urlLine += executeUrl;
					urlLine += "\"]";				

					line = StringUtils.chop(line); // drop the opening quote
					line += urlLine;
					line += ", ";
					line += "\"";
				} else {
					line += itemSvc.getUrl();
					line += "\", ";
					line += "\"";
				}
			} else {
				line += itemSvc.getUrl();
				line += "\", ";
				line += "\"";
			}
			
			line +=itemSvc.getCacheLevel();
			
			// A codepage that is empty or the literal text "null" is written as a bare null rather
			// than a string, as in ..., "session", null, "Javascript", ... . Any other codepage is
			// quoted like the other values.
			if (itemSvc.getCodePage().equals("null") || itemSvc.getCodePage().isEmpty()) {
				line += "\", ";
				line += "null";
				line += ", ";
				line += "\"";
			} else {
				line += "\", ";
				line += "\"";
				line +=itemSvc.getCodePage();
				line += "\", ";
				line += "\"";
			}

			line += itemSvc.getLanguage();
			line += "\", ";
			line += "\"";
			line += itemSvc.getVersion();
			line += "\", ";
			line += "\"";
			line += itemSvc.getCommVersion();
			line += "\");";
			line += "\r\n";
			serviceList += line;
		}
		loadServiceList = LOAD_SUCCESS;

	}
	/**
	 * Refills arrService, in document order, from the Service children of the first Services
	 * element. A missing Services section returns true with an empty list.
	 */
	boolean getServiceInfoList()
	{
		arrService.clear();
	
		NodeList nodeList;
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if (nodeTD == null ) {
			logger.error("Cannot find XML node.");
			return false;
		}
		nodeList = nodeTD.getElementsByTagName("Services");
		if (nodeList == null || nodeList.getLength()<=0) {
			return true;
		}
		Node nodeServices = nodeList.item(0);
		
		Element nodeSvc;
		ServiceItem itemSvc;
		for(Node node = nodeServices.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType()==Node.ELEMENT_NODE) {
				nodeSvc = (Element) node;
				if (nodeSvc.getTagName().equalsIgnoreCase("Service")) {
					itemSvc = new ServiceItem();
					
					itemSvc.setPrefixID(nodeSvc.getAttribute("prefixid"));
					itemSvc.setType(nodeSvc.getAttribute("type"));	
					
					// Before version 24 the type passes through GenerateHelper.checkServiceType.
					// From version 24 the attribute is kept as written, since the setType call
					// stores the value it just read.
					if (generator.isExceedTalrifenV24()) {
						itemSvc.setType(itemSvc.getType());	
					} else {
						itemSvc.setType(GenerateHelper.checkServiceType(itemSvc.getType()));
					}
					itemSvc.setUrl(nodeSvc.getAttribute("url"));	
					// url and executeurl pass through GenerateHelper.convertUrl with their
					// attribute names. The converted values are the ones conversionServices writes
					// and getServiceUrlInfo returns.
					itemSvc.setUrl(GenerateHelper.convertUrl("url", itemSvc.getUrl()));
					itemSvc.setCacheLevel(nodeSvc.getAttribute("cachelevel"));
					itemSvc.setCodePage(nodeSvc.getAttribute("codepage"));
					itemSvc.setLanguage(nodeSvc.getAttribute("language"));
					itemSvc.setVersion(nodeSvc.getAttribute("version"));
					itemSvc.setCommVersion(nodeSvc.getAttribute("communicationversion"));
					
					itemSvc.setExecuteUrl(nodeSvc.getAttribute("executeurl"));	
					itemSvc.setExecuteUrl(GenerateHelper.convertUrl("executeurl", itemSvc.getExecuteUrl()));	
					arrService.add(itemSvc);
				}
			}
		}
		return true;
	}

	/**
	 * Writes one this._addExternal call per item, with id, url, type, loadtype, crossorigin and
	 * integrity as double-quoted strings. A seventh argument carries the item's source: an empty
	 * string when there is none, otherwise a single-quoted literal.
	 */
	void conversionExternals()
	{
		if (getExternalInfoList() == false) {
			loadExternalList = LOAD_FAIL;
			return;
		}
		ExternalItem itemExt;
		String line;
		int nCount = arrExternal.size();
		for(int i=0; i<nCount; i++) {
			itemExt = arrExternal.get(i);
			if (itemExt == null) {
				continue;
			}
			line = "this._addExternal(";
			line += "\"" + itemExt.getID() + "\"";
			line += ", \"" + itemExt.getUrl() + "\"";
			line += ", \"" + itemExt.getType() + "\"";
			line += ", \"" + itemExt.getLoadType() + "\"";
			line += ", \"" + itemExt.getCrossOrigin() + "\"";
			line += ", \"" + itemExt.getIntegrity() + "\"";
			// Escaping keeps multi-line template text inside one script string literal. Template
			// text a'b, a line break and c is written as 'a\'b\nc', with the line break turned
			// into a backslash followed by n.
			if(itemExt.getSource().isEmpty()){
				line += ", \"\");";
			}
			else{
				line += ", '" + escapeSingleQuoted(itemExt.getSource()) + "');";
			}
			line += "\r\n";
			externalList += line;
		}
		loadExternalList = LOAD_SUCCESS;
	}

	/**
	 * Backslashes are doubled first, so the backslashes added afterwards for quotes, CR and LF are
	 * not doubled again. The input a\b'c becomes a\\b\'c.
	 */
	private static String escapeSingleQuoted(String s)
	{
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}


	
	/**
	 * Collects two kinds of items into arrExternal. External children of the first Externals
	 * element are copied attribute by attribute. HTMLTemplate children of the first HTMLTemplates
	 * element become type "template" items whose source is their trimmed text content. Either
	 * section may be absent, and only a missing root returns false.
	 */
	boolean getExternalInfoList()
	{
		arrExternal.clear();
	
		NodeList nodeList;
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if (nodeTD == null ) {
			logger.error("Cannot find XML node.");
			return false;
		}
		nodeList = nodeTD.getElementsByTagName("Externals");
		if (nodeList != null && nodeList.getLength()>0) {
			Node nodeSvc = nodeList.item(0);
		
			Element nodeExt;
			ExternalItem itemExt;
			for(Node node = nodeSvc.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					nodeExt = (Element) node;
	
					if (nodeExt.getTagName().equalsIgnoreCase("External")) {
						itemExt = new ExternalItem();
						itemExt.setID(nodeExt.getAttribute("externalid"));
						itemExt.setUrl(nodeExt.getAttribute("url"));
						itemExt.setType(nodeExt.getAttribute("type"));
						itemExt.setLoadType(nodeExt.getAttribute("loadtype"));
						itemExt.setCrossOrigin(nodeExt.getAttribute("crossorigin"));
						itemExt.setIntegrity(nodeExt.getAttribute("integrity"));
						arrExternal.add(itemExt);
					}
				}
			}
		}
		nodeList = nodeTD.getElementsByTagName("HTMLTemplates");
		if (nodeList != null && nodeList.getLength()>0) {
			Node nodeHtml = nodeList.item(0);
			Element nodeHtmlTemplate;
			ExternalItem itemExt;

			for(Node node = nodeHtml.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					nodeHtmlTemplate = (Element) node;
					if (nodeHtmlTemplate.getTagName().equalsIgnoreCase("HTMLTemplate")) {
						itemExt = new ExternalItem();
						itemExt.setID(nodeHtmlTemplate.getAttribute("templateid"));
						itemExt.setType("template");
						String txt= nodeHtmlTemplate.getTextContent();
						// getTextContent joins the text of all descendant nodes, and trim() drops
						// the indentation and line breaks around the template body.
						itemExt.setSource(txt == null ? "" : txt.trim());
						arrExternal.add(itemExt);
					}
				}
			}
		}

		return true;
	}

	/**
	 * Renders each item of arrExternal as one tag per line. Types css and style become link tags
	 * with href and rel="stylesheet", and every other type becomes a script tag with src. Null or
	 * empty id, url, crossorigin and integrity values add no attribute.
	 */
	private void conversionExternalsHtml() {
	    StringBuilder external = new StringBuilder();

	    for (ExternalItem item : arrExternal) {
	        String type = item.getType();
	        String id = item.getID();
	        String url = item.getUrl();
	        String crossOrigin = item.getCrossOrigin();
	        String integrity = item.getIntegrity();
	        String loadType = item.getLoadType();
	        
	        StringBuilder attrsSB = new StringBuilder();
	        
	        if (id != null && !id.isEmpty()) {
	            attrsSB.append(" id" + "=").append(Common.quote(id));
	        }
	        
	        if (url != null && !url.isEmpty()) {
	            if ("css".equals(type) || "style".equals(type)) {
	                attrsSB.append(" href" + "=").append(Common.quote(url));
	            } else {
	                attrsSB.append(" src" + "=").append(Common.quote(url));
	            }
	        }

	        // Only the module type is written as a type attribute; other script types get no type
	        // attribute.
	        if ("module".equals(type)) {
	            attrsSB.append(" type" + "=").append(Common.quote(type));
	        }

	        if (crossOrigin != null && !crossOrigin.isEmpty()) {
	            // "anonymous" is written as the bare crossorigin attribute, and any other
	            // non-empty value is written as the attribute's value.
	            if ("anonymous".equals(crossOrigin)) {
	                attrsSB.append(" crossorigin");
	            } else {
	                attrsSB.append(" crossorigin" + "=").append(Common.quote(crossOrigin));
	            }
	        }

	        if (integrity != null && !integrity.isEmpty()) {
	            attrsSB.append(" integrity" + "=").append(Common.quote(integrity));
	        }

	        boolean isStyle = "css".equals(type) || "style".equals(type);
	        // A preload load type adds as="style" to a stylesheet link and defer to a script. A
	        // module item with url "lib/a.js" and loadtype "preload" gives <script src="lib/a.js"
	        // type="module" defer></script>.
	        boolean isPreload = "preload".equals(loadType);

	        StringBuilder tagSB = new StringBuilder();
	        
	        if (isStyle) {
	            tagSB.append("<link").append(attrsSB).append(" rel=").append(Common.quote("stylesheet"));
	            if (isPreload) {
	                tagSB.append(" as=").append(Common.quote("style"));
	            }
	            tagSB.append(">");
	        } else {
	            tagSB.append("<script").append(attrsSB);
	            if (isPreload) {
	                tagSB.append(" defer");
	            }
	            tagSB.append("></script>");
	        }

	        external.append(tagSB).append("\n");
	    }

	    externalListHtml = external.toString();
	    loadExternalListHtml = LOAD_SUCCESS;
	}
	
	/**
	 * Builds a script array literal named registerclass. It holds one object per Component whose
	 * classname metaInfo knows, then one per HTML5 protocol. Entries are joined by a comma and
	 * CRLF, and the array closes with "];". A missing root or Components section still yields the
	 * protocol entries, or an empty array.
	 */
	void conversionComponents() throws IllegalArgumentException, IllegalAccessException
	{

		componentList = "var registerclass = [\r\n";
		String compList = "";
		
		NodeList nodeList;
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if (nodeTD != null) {
			nodeList = nodeTD.getElementsByTagName("Components");
			if (nodeList != null && nodeList.getLength()>0) {
				Node nodeComponents = nodeList.item(0);
			
				Element nodeComp;
				String ID, type, className, defaultH, defaultW;
				String height, width;
				for(Node node = nodeComponents.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						nodeComp = (Element) node;
		
						if (nodeComp.getTagName().equalsIgnoreCase("Component")) {

							ID = nodeComp.getAttribute("id");
							type = nodeComp.getAttribute("type");
							className = nodeComp.getAttribute("classname");
							defaultH = nodeComp.getAttribute("defaultheight");
							defaultW = nodeComp.getAttribute("defaultwidth");
							
							// A Component whose class metaInfo does not know is logged and
							// dropped, so the array can be shorter than the XML list. The
							// defaultheight and defaultwidth attributes override the metadata
							// defaults only when they are non-empty.
							ObjectInfo objectInfo = metaInfo.findObjectInfoByClassName(className);
							if (objectInfo == null) {
								logger.error(String.format("Cannot find object '%s'.", className));
								continue;
							}
							height = defaultH.isEmpty() ? objectInfo.getObjectInfoValue("defaultheight") : defaultH;
							width = defaultW.isEmpty() ? objectInfo.getObjectInfoValue("defaultwidth") : defaultW;
							if (compList.isEmpty() == false) {
								compList += ",";
								compList += "\r\n";
							}
							String line = "\t\t";
							line += "{\"id\":";
							line += Common.quote(ID);
							line += ", \"classname\":";
							line += Common.quote(className);
							
							// From version 24 each entry also names its constructor as an unquoted
							// identifier and adds quoted width and height, for example
							// {"id":"Button", "classname":"ui.Button", "constructor":ui.Button,
							// "type":"Component", "width":"120", "height":"40"}.
							if (generator.isExceedTalrifenV24()) {
								line += ", \"constructor\":";
								line += className;
							}
							
							line += ", \"type\":";
							line += Common.quote(type);
							
							if (generator.isExceedTalrifenV24()) {
								line += ", \"width\":";
								line += Common.quote(width);
								line += ", \"height\":";
								line += Common.quote(height);	
							}
							
							line += "}";
							compList += line;
						}
					}
				}
			}
		}
		ProtocolItem itemProtocol;

		int nCount = arrProtocol.size();
		for(int i=0; i<nCount; i++) {
			itemProtocol = arrProtocol.get(i);
			// Protocols whose devicetype lists HTML5 are registered with type "Protocol" under
			// their html5_classname. arrProtocol must already have been filled by initialize().
			if (itemProtocol == null || itemProtocol.isbHTML5()==false) {
				continue;
			}
			String ID = itemProtocol.getId();
			String type = "Protocol";
			String className = itemProtocol.getClassName();
			if (compList.isEmpty() == false) {
				compList += ",";
				compList += "\r\n";
			}
			String line = "\t\t";
			line += "{\"id\":";
			line += Common.quote(ID);
			line += ", \"classname\":";
			line += Common.quote(className);
			line += ", \"type\":";
			line += Common.quote(type);
			line += "}";
			compList += line;
		}
		// The closing CRLF and bracket are added even when nothing was collected, giving "var
		// registerclass = [\r\n\r\n];".
		compList += "\r\n";
		compList += "];";
		componentList += compList;
		loadComponentList = LOAD_SUCCESS;
	}
	
	/**
	 * Writes a this._addDeviceAdaptor("id", ClassName, {...}) call for each adaptor whose
	 * classname metaInfo knows, with the class name as an unquoted identifier. A missing root,
	 * DeviceAdaptors or DeviceAdaptor element leaves the list empty.
	 */
	void conversionDeviceAdaptors()
	{
		deviceAdaptorList = "";
		
		NodeList nodeList;
		Element nodeDeviceAdaptors;
		Element nodeAdaptor;
		Element nodeConfigure;
		Node node;
		NamedNodeMap attributes;
		Attr attrNode;
		
		String ID, className, attId, attVal;
		Property propertyInfo;
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if (nodeTD == null) {
			return;
		}
		nodeList = nodeTD.getElementsByTagName("DeviceAdaptors");
		if (nodeList == null || nodeList.getLength()<=0) {
			return;
		}
		nodeDeviceAdaptors = (Element) nodeList.item(0);
		nodeList = nodeDeviceAdaptors.getElementsByTagName("DeviceAdaptor");
		if (nodeList == null || nodeList.getLength()<=0) {
			return;
		}
		// The walk starts at the first DeviceAdaptor under the first DeviceAdaptors element and
		// then follows siblings in document order. Adaptors with an unknown class are skipped
		// without output.
		node = nodeList.item(0);
		while(node != null) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				nodeAdaptor = (Element) node;
				ID = nodeAdaptor.getAttribute("id");
				className = nodeAdaptor.getAttribute("classname");
				ObjectInfo objectInfo = metaInfo.findObjectInfoByClassName(className);
				if (objectInfo == null) {
					node = node.getNextSibling();
					continue;
				}
				
				// add ID and className
				deviceAdaptorList += "this._addDeviceAdaptor(";
				deviceAdaptorList += "\"";
				deviceAdaptorList += ID;
				deviceAdaptorList += "\"";
				deviceAdaptorList += ", ";
				deviceAdaptorList += className;
				
				// add configurations
				nodeList = nodeAdaptor.getElementsByTagName("Configuration");
				// Only the first Configuration descendant is used. Each attribute whose name
				// matches a property of the adaptor's class is written as name:"value", as in
				// {quality:"80", flash:"auto"}. Reusing nodeList here does not disturb the walk,
				// which moves by sibling rather than by list index.
				if(nodeList!= null && nodeList.getLength()>0) {
					nodeConfigure = (Element)nodeList.item(0);
					deviceAdaptorList += ", {";
					attributes = nodeConfigure.getAttributes();
					int nAttrCount = attributes.getLength();
					for(int i=0; i<nAttrCount; i++) {
						attrNode = (Attr) attributes.item(i);
						attId = attrNode.getName();
						attVal = attrNode.getValue();
						propertyInfo = objectInfo.findPropertyInfo(attId);
						if (propertyInfo == null) {
							continue;
						}
						deviceAdaptorList += attId;
						deviceAdaptorList += ":";
						deviceAdaptorList += "\"";
						deviceAdaptorList += attVal;
						deviceAdaptorList += "\"";		
						if( i < (nAttrCount-1) ) {
							deviceAdaptorList += ", ";
						}
					}
					deviceAdaptorList += "}";
				}
				deviceAdaptorList += ");";
			}
			// A CRLF is appended whenever another sibling node of any kind follows, whitespace
			// text included, so no separator follows the final node.
			node = node.getNextSibling();
			if (node != null) {
				deviceAdaptorList += "\r\n";
			}
		}
	}
	/**
	 * Resolves the matching service's raw url attribute against basePath, or against this.path
	 * when basePath is empty, and ensures a trailing path divider. The convertUrl result kept in
	 * arrService is not used here. Returns an empty string when the prefix is empty or matches no
	 * service.
	 */
	public String getPrefixPath(String prefixID, String basePath)
	{
		String pathStr = "";
		if (basePath.isEmpty()) {
			basePath = this.path;
		}
		Element nodeService = getServiceNode(prefixID);
		if (nodeService != null) {
			pathStr = nodeService.getAttribute("url");
			pathStr = Common.getAbsolutePath(pathStr, basePath);
			if (pathStr.charAt(pathStr.length()-1) != Defines.CY_PATH_DIVIDOR_C) {
				pathStr += Defines.CY_PATH_DIVIDOR_C;
			}
			return pathStr;
		}
		return pathStr;
	}
	/**
	 * Returns the first element child of the first Services element whose prefixid equals prefixID
	 * exactly, case included. Unlike getServiceInfoList, it does not require the tag to be
	 * Service.
	 */
	public Element getServiceNode(String prefixID)
	{
		if (prefixID.isEmpty()) {
			return null;
		}
		Element nodeRoot = xmlDoc.getDocumentElement();
		if (nodeRoot == null) {
			return null;
		}
		Element nodeService;
		NodeList nodeList;
		nodeList = nodeRoot.getElementsByTagName("Services");
		if (nodeList == null || nodeList.getLength()<=0) {
			return null;
		}
		Node nodeServiceGroup = nodeList.item(0);
		String id;
		
		for(Node node = nodeServiceGroup.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				nodeService = (Element) node;
				id = nodeService.getAttribute("prefixid");
				if (id.equals(prefixID)) {
					return nodeService;
				}
			}
		}
		return null;
	}
	
	public void setMetaInfoReader(MetaInfoManager reader)
	{
		this.metaInfo = reader;
	}
	
	/**
	 * Asks the generator whether the typedef file, Framework.json under the base library path and
	 * the listed modules can be skipped. Module urls with extlib:: map to the project root's
	 * _extlib_ folder, and all others are resolved against the component library folder.
	 */
	public boolean checkLastGenerated()
	{
		boolean lastGenerated = true;
		lastGenerated &= (generator.checkLastGenerated(path, false, null)==GeneratedInfo.TYPE.skip);
		List<String> arrModuleList = new ArrayList<String>();

		String libPath = generator.getParseCmd().getBaseLibPath() + File.separator + "framework" + File.separator + "Framework.json";
		arrModuleList.add(libPath);
		
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if (nodeTD != null ) {
			Node nodeModules = Common.getChildNode(nodeTD, "Modules", 0);
			if (nodeModules != null) {
				String libFullPath = generator.getParseCmd().getBaseLibPath() + File.separator + "component" + File.separator;
				String userLibFullPath = Common.getPathEndSlash(generator.getParseCmd().getRootPath());
				userLibFullPath += "_extlib_" + File.separator;
				Node nodeModule = nodeModules.getFirstChild();
				while (nodeModule != null) {
					if (nodeModule.getNodeType() != Node.ELEMENT_NODE) {
						nodeModule = nodeModule.getNextSibling();
						continue;
					}
					Element elemModule = (Element) nodeModule;
					String tagName = elemModule.getTagName();
					// The scan stops at the first element child of Modules that is not a module
					// tag, so module entries after it are not checked.
					if ("module".equalsIgnoreCase(tagName) == false) {
						break;
					}
					
					String url = elemModule.getAttribute("url");
					if (url.indexOf("extlib::") >= 0) {
						url = url.replace("extlib::", userLibFullPath);
					} else {
						url = Common.getAbsolutePath(url, libFullPath);
					}
					arrModuleList.add(url);
					nodeModule = nodeModule.getNextSibling();
				}
			}
		}
		// A path reported as needing generation has its entry removed from the generator's
		// checksum list. A skip leaves lastGenerated unchanged, so the returned value comes from
		// the typedef file's own check.
		for (int idx=0; idx < arrModuleList.size(); idx++) {
			GeneratedInfo.TYPE enType = generator.checkLastGenerated(arrModuleList.get(idx), false, null);
			if (enType == GeneratedInfo.TYPE.skip) {
				lastGenerated &= true;
			}
			else if (enType == GeneratedInfo.TYPE.generate) {
				generator.getGeneratedChecksumList().searchDeleteItem(arrModuleList.get(idx), "", true);
			}
		}
		

		return lastGenerated;
	}
	/**
	 * Returns the classname of the first Component with a matching id. If none matches, metadata's
	 * default class name for the id is returned. An empty string comes back only when the root or
	 * the Components section is missing.
	 */
	public String convertObjectidToClassname(String ID)
	{
		NodeList nodeList;
		String objectID, className;
		Element nodeComp;
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if (nodeTD == null) {
			return "";
		}
		nodeList = nodeTD.getElementsByTagName("Components");
		if (nodeList != null && nodeList.getLength()>0) {
			Node nodeComponents = nodeList.item(0);
			for(Node node = nodeComponents.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					nodeComp = (Element) node;
	
					if (nodeComp.getTagName().equalsIgnoreCase("Component")) {
						objectID = nodeComp.getAttribute("id");
						if (objectID.equals(ID)) {
							className = nodeComp.getAttribute("classname");
							return className;
						}
					}
				}
			}
			String className2 = metaInfo.getDefaultClassName(ID);  
			return className2;			
		}
		return "";
	}
	/**
	 * Adds to arrFileList the files of one service, or of every service when prefixID is empty,
	 * skipping paths already present, and returns the list's total size. -1 means no root or no
	 * Services section. When all services are scanned, resource services with ids theme and
	 * initvalue are left out.
	 */
	public int getServiceListPath(String prefixID, List<String> arrFileList)
	{
		boolean bAllService = prefixID.isEmpty();
		
		NodeList nodeList;
		Element nodeService;
		Node nodeServiceGroup;
		String servicePath = "";
		Element nodeRoot = xmlDoc.getDocumentElement();
		if (nodeRoot == null) {
			return -1;
		}
		nodeList = nodeRoot.getElementsByTagName("Services");
		if (nodeList == null || nodeList.getLength()<=0) {
			return -1;
		}
		int fileCount;
		String type, ID, ext, subDir;
		nodeServiceGroup = nodeList.item(0);
		bExtlib = false;
		bExistPlugin = false;
		for(Node node = nodeServiceGroup.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				nodeService = (Element) node;
				type = nodeService.getAttribute("type");
				ID = nodeService.getAttribute("prefixid");
				if (bAllService || ID.equals(prefixID)) {
					if (bAllService) {
						if (type.equals("resource") && (ID.equals("theme") || ID.equals("initvalue"))) {
							continue;
						}					  
					}
					servicePath = nodeService.getAttribute("url");
					// The url is resolved against this.path and given a trailing divider before
					// its folder is listed.
					servicePath = Common.getAbsolutePath(servicePath, this.path);
					if (servicePath.charAt(servicePath.length()-1) != Defines.CY_PATH_DIVIDOR_C) {
						servicePath += Defines.CY_PATH_DIVIDOR_C;
					}
					
					fileCount = 0;
					List<String> arrFileList2 = new ArrayList<String>();
					// Resource services list files with getServiceExt's result, an empty string
					// for this type. imagerc, theme, extlib and plugin also descend into
					// subfolders and set the matching flag.
					if (type.equalsIgnoreCase("resource")) {
						ext = getServiceExt(nodeService) ;
						boolean bSubDir = false;
						if( ID.equals("imagerc") || ID.equals("theme") || ID.equals("extlib") || ID.equals("plugin"))
						{
							bSubDir = true;	
							if(ID.equals("extlib")){
								bExtlib = true;
							}
							if(ID.equals("plugin")){
								bExistPlugin = true;
							}
						}				
						
						fileCount = Common.getFileList(arrFileList2, servicePath, ext, bSubDir, false, true);
						String filePath;
						for(int i=0; i<fileCount; i++) {
							filePath = arrFileList2.get(i);
							if (Common.findString(arrFileList, filePath, true) < 0) {
								arrFileList.add(filePath);
							}
						}
					}
					else if ( type.equalsIgnoreCase("file") ||
							  type.equalsIgnoreCase("form") ||
							  type.equalsIgnoreCase("js") ||
							  type.equalsIgnoreCase("resource") ) {
						// For file, form and js services the flags come from the _extlib_ and
						// _plugins_ folder names in the resolved path, subfolder recursion follows
						// include_subdir, and .xtheme files are never added.
						if(servicePath.indexOf("_extlib_")>=0){
							bExtlib = true;
						}
						if(servicePath.indexOf("_plugins_")>=0){
							bExistPlugin = true;
						}
						ext = getServiceExt(nodeService) ;
						subDir = nodeService.getAttribute("include_subdir");
						boolean bSubDir = Common.stringToBoolean(subDir);
				
						fileCount = Common.getFileList(arrFileList2, servicePath, ext, bSubDir, false, true);
						String filePath;
						PathUtil cPath;
						for(int i=0; i<fileCount; i++) {
							filePath = arrFileList2.get(i);
							cPath = new PathUtil(filePath);
							if (cPath.getFileExt().equalsIgnoreCase("xtheme")==false) {
								if (Common.findString(arrFileList, filePath, true) < 0) {
									arrFileList.add(filePath);
								}
							}
						}
					}						
					// A requested prefix stops the scan after its own service. The returned size
					// also counts whatever the caller already had in arrFileList.
					if (bAllService == false && ID.equals(prefixID)) {
						return arrFileList.size();
					}
				}
			}
		}
		return arrFileList.size();
	}
	/**
	 * Maps a service type, ignoring case, to a semicolon-separated extension filter. A file
	 * service's file_ext "js,json" becomes "js;json"; form gives "xfdl;xjs;js", js gives "js;xjs"
	 * and xcss gives "css;xcss". Any other type gives an empty string.
	 */
	String getServiceExt(Element nodeService)
	{
		String type = nodeService.getAttribute("type");
		if (type.equalsIgnoreCase("file")) {
			String ext = nodeService.getAttribute("file_ext");
			return ext.replace(",", ";");
		}
		if (type.equalsIgnoreCase("form")) {
			return "xfdl;xjs;js";
		}
		if (type.equalsIgnoreCase("js")) {
			return "js;xjs";
		}
		if (type.equalsIgnoreCase("xcss")) {
			return "css;xcss";
		}
		return "";
	}
	public boolean checkExtlibPath()
	{
		return bExtlib;
	}

	/**
	 * Returns true after adding to arrPath the first module url with an extlib:: or plugin::
	 * prefix that contains modulename and exists once the prefix becomes the project root's
	 * _extlib_ or _plugins_ folder. Urls with neither prefix are skipped, and only a url
	 * containing modulename has its prefix replaced before the existence check.
	 */
	public boolean getExtlibModule(List<String> arrPath, String modulename)
	{
		Element nodeTD = xmlDoc.getDocumentElement();
		if (nodeTD == null) {
			return false;
		}
		Node nodeModules = Common.getChildNode(nodeTD, "Modules", 0);
		if (nodeModules == null) {
			return false;
		}
		
		String rootPath = Common.getPathEndSlash(generator.getParseCmd().getRootPath());
		String userLibFullPath = rootPath;
        userLibFullPath += "_extlib_";
        userLibFullPath += Defines.CY_PATH_DIVIDOR_C;
        
        String pluginFullPath = rootPath;
        pluginFullPath += "_plugins_";
        pluginFullPath += Defines.CY_PATH_DIVIDOR_C;
        
		
		Node nodeModule = nodeModules.getFirstChild();
		while (nodeModule != null) {
			if (nodeModule.getNodeType() != Node.ELEMENT_NODE) {
				nodeModule = nodeModule.getNextSibling();
				continue;
			}
			Element elemModule = (Element) nodeModule;
			String tagName = elemModule.getTagName();
			if ("module".equalsIgnoreCase(tagName)) {
				
				String moduleFullPath = elemModule.getAttribute("url");
				
				if (moduleFullPath.indexOf("extlib::") >= 0) {
					if(moduleFullPath.indexOf(modulename) >= 0){
						moduleFullPath = moduleFullPath.replace("extlib::", userLibFullPath);
					}
				} else if(moduleFullPath.indexOf("plugin::") >= 0) {
					if(moduleFullPath.indexOf(modulename) >= 0){
						moduleFullPath = moduleFullPath.replace("plugin::", pluginFullPath);
					}
				} else {
					nodeModule = nodeModule.getNextSibling();
					continue;
				}

				if(Common.isExistPath(moduleFullPath)){
					arrPath.add(moduleFullPath);
					return true;
				}
			}
			nodeModule = nodeModule.getNextSibling();
		}
		return false;
	}

	/**
	 * Collects module JSON paths into arrPath. With allModule it adds Framework.json,
	 * Resource.json and every module url, resolving extlib:: and plugin:: to the project folders
	 * and other urls against the component library folder. Otherwise, when extlibModule or
	 * generatePlugin is set, it adds only modules with the matching prefix. With no flag set it
	 * adds nothing and returns true.
	 */
	public boolean getModuleJSONList(List<String> arrPath, boolean allModule, boolean extlibModule, boolean generatePlugin)
	{
		if (allModule) {
			{
				String frameworkPath = generator.getParseCmd().getBaseLibPath();
				frameworkPath = Common.getPathEndSlash(frameworkPath);
				frameworkPath += "framework";
				frameworkPath += Defines.CY_PATH_DIVIDOR_C;

				String frameworkJson = frameworkPath + "Framework.json";
				if (Common.isExistPath(frameworkJson)) {
					arrPath.add(frameworkJson);
				} else {
					logger.error(String.format("Cannot find the %s : \"%s\"", "file", frameworkJson));
					// A missing file is logged and reported through generator.generateFail, but
					// collection goes on. False comes back only when the root or Modules section
					// is missing.
					generator.generateFail(frameworkJson, "Cannot find the file.");
				}
			}

	        {
				String resourcePath = generator.getParseCmd().getBaseLibPath();
				resourcePath = Common.getPathEndSlash(resourcePath);
				resourcePath += "resources";
				resourcePath += Defines.CY_PATH_DIVIDOR_C;
				
	            String resourceJson = resourcePath + "Resource.json";
	            if (Common.isExistPath(resourceJson)) {
	                arrPath.add(resourceJson);
	            }
	            else {
				    logger.error(String.format("Cannot find the %s : \"%s\"", "file", resourceJson));
				    generator.generateFail(resourceJson, "Cannot find the file.");	        
	            }
	        }
			
	        Element nodeTD = xmlDoc.getDocumentElement();
	    	if (nodeTD == null) {
	    		return false;
	    	}
			NodeList nodeList = nodeTD.getElementsByTagName("Modules");
			// When this returns false, Framework.json and Resource.json may already have been
			// added to arrPath.
			if (nodeList == null || nodeList.getLength()<=0) {
				return false;
			}
	    	Node nodeModules = nodeList.item(0);
	        {
				String libFullPath = generator.getParseCmd().getBaseLibPath();
				libFullPath = Common.getPathEndSlash(libFullPath);
				libFullPath += "component";
				libFullPath += Defines.CY_PATH_DIVIDOR_C;
				
				String rootPath = Common.getPathEndSlash(generator.getParseCmd().getRootPath());
				String userLibFullPath = rootPath;
		        userLibFullPath += "_extlib_";
		        userLibFullPath += Defines.CY_PATH_DIVIDOR_C;
		        
		        String pluginFullPath = rootPath;
		        pluginFullPath += "_plugins_";
		        pluginFullPath += Defines.CY_PATH_DIVIDOR_C;
		        
				Node node = nodeModules.getFirstChild();
				String moduleFullPath;
				Element nodeModule;
				while (node != null) {
					if (node.getNodeType() != Node.ELEMENT_NODE) {
						node = node.getNextSibling();
						continue;
					}
					nodeModule = (Element)node;
					if (nodeModule.getTagName().equalsIgnoreCase("module")) {
						moduleFullPath = nodeModule.getAttribute("url");
						if (moduleFullPath.indexOf("extlib::") >= 0) {
							moduleFullPath = moduleFullPath.replace("extlib::", userLibFullPath);
						}
						else if (moduleFullPath.indexOf("plugin::") >= 0) {
							moduleFullPath = moduleFullPath.replace("plugin::", pluginFullPath);
						}
						else {
							moduleFullPath = Common.getAbsolutePath(moduleFullPath, libFullPath);
						}
						
						if(Common.isExistPath(moduleFullPath)){
			        		arrPath.add(moduleFullPath);
			        	}
			        	else {
			        		logger.error(String.format("Cannot find the %s : \"%s\"", "file", moduleFullPath));
	    					generator.generateFail(moduleFullPath, "Cannot find the file.");	        
			        	}
					}				
					node = node.getNextSibling();
				}
			}
		}
		else if (extlibModule || generatePlugin) {
			Element nodeTD = xmlDoc.getDocumentElement();
			if (nodeTD == null) {
				return false;
			}
			Node nodeModules = Common.getChildNode(nodeTD, "Modules", 0);
			if (nodeModules == null) {
				return false;
			}
			String rootPath = Common.getPathEndSlash(generator.getParseCmd().getRootPath());
			String userLibFullPath = rootPath;
		    userLibFullPath += "_extlib_";
		    userLibFullPath += Defines.CY_PATH_DIVIDOR_C;
		        
		    String pluginFullPath = rootPath;
		    pluginFullPath += "_plugins_";
		    pluginFullPath += Defines.CY_PATH_DIVIDOR_C;
		    
			Node nodeModule = nodeModules.getFirstChild();
			while (nodeModule != null) {
				if (nodeModule.getNodeType() != Node.ELEMENT_NODE) {
					nodeModule = nodeModule.getNextSibling();
					continue;
				}
				Element elemModule = (Element) nodeModule;
				String tagName = elemModule.getTagName();
				if ("module".equalsIgnoreCase(tagName)) {
					
					String moduleFullPath = elemModule.getAttribute("url");
					
					// A module is taken only when its prefix matches an enabled flag. With only
					// extlibModule set, a plugin:: url is skipped rather than resolved.
					if ((moduleFullPath.indexOf("extlib::") >= 0) && (extlibModule)) {
						moduleFullPath = moduleFullPath.replace("extlib::", userLibFullPath);
					}
					else if((moduleFullPath.indexOf("plugin::") >= 0) && (generatePlugin)) {
						moduleFullPath = moduleFullPath.replace("plugin::", pluginFullPath);
					}
					else {
						nodeModule = nodeModule.getNextSibling();
						continue;
					}
					if(Common.isExistPath(moduleFullPath)){
		        		arrPath.add(moduleFullPath);
		        	}
		        	else {
		        		logger.error(String.format("Cannot find the %s : \"%s\"", "file", moduleFullPath));
						generator.generateFail(moduleFullPath, "Cannot find the file.");	        
		        	}
	  			}
				nodeModule = nodeModule.getNextSibling();
			}
		}
		return true;
	}
	
	/**
	 * Builds all four platform lists on first use, which also records each platform's updatetype
	 * for getComponentListMobile. update_max returns an empty string.
	 */
	public String getUpdateList(GE_UPDATE_TYPE enType)
	{
		if (loadUpdateList == LOAD_NONE) {
			Element nodeTD = xmlDoc.getDocumentElement();
			conversionUpdates(nodeTD);
		}

		if( enType == GE_UPDATE_TYPE.update_windows )
			return updateList_Windows;
		else if(enType == GE_UPDATE_TYPE.update_android)
			return updateList_Android;
		else if(enType == GE_UPDATE_TYPE.update_ios)
		{
			return updateList_iOS;
		}
		else if(enType == GE_UPDATE_TYPE.update_osx)
		{
			return updateList_OSX;
		}

		return "";
	}
	
	/**
	 * Same lazy pattern as getUpdateList, backed by conversionDeployInfo, which does not fill
	 * updateType.
	 */
	public String getDeployInfo(GE_UPDATE_TYPE enType)
	{
		if (loadDeployInfo == LOAD_NONE) {
			Element nodeTD = xmlDoc.getDocumentElement();
			conversionDeployInfo(nodeTD);
		}

		if( enType == GE_UPDATE_TYPE.update_windows )
			return deployInfo_Windows;
		else if(enType == GE_UPDATE_TYPE.update_android)
			return deployInfo_Android;
		else if(enType == GE_UPDATE_TYPE.update_ios)
		{
			return deployInfo_iOS;
		}
		else if(enType == GE_UPDATE_TYPE.update_osx)
		{
			return deployInfo_OSX;
		}

		return "";
	}

	/**
	 * Appends one conversionUpdateOS block per Os child of the first Update element to its
	 * platform's list, joining blocks for the same platform with a comma and CRLF. Android, iOS
	 * and macOS match ignoring case. Any other name, Windows or win32 included, goes to the
	 * Windows list.
	 */
	void conversionUpdates(Element nodeRoot)
	{
		updateList_Windows = "";
		updateList_Android = "";
		updateList_iOS = "";
		updateList_OSX = "";

		NodeList nodeList;

		Element nodeTD = nodeRoot;
		if (nodeTD == null ) {
			loadUpdateList = LOAD_FAIL;
			return;

		}
		nodeList = nodeTD.getElementsByTagName("Update");
		if (nodeList != null && nodeList.getLength()>0) {

			String temp;
			Node nodeUpdate = nodeList.item(0);

			Element nodeItem;
			String osType;
			for(Node node = nodeUpdate.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					nodeItem = (Element) node;
					if (nodeItem.getTagName().equalsIgnoreCase("Os")) {
						temp = conversionUpdateOS(nodeItem);
						osType = nodeItem.getAttribute("name");
						if( osType.equalsIgnoreCase( SYSTEM_ANDROID ) ){
							// When a platform has several Os elements, the last one decides its
							// updateType entry.
							updateType[GE_UPDATE_TYPE.update_android.getValue()] = nodeItem.getAttribute("updatetype");
							if (updateList_Android.isEmpty() == false) {
								updateList_Android += ",";
								updateList_Android += "\r\n";
								
							}
							updateList_Android += temp;
						}
						else if( osType.equalsIgnoreCase( SYSTEM_IOS ) ){
							updateType[GE_UPDATE_TYPE.update_ios.getValue()] = nodeItem.getAttribute("updatetype");
							if (updateList_iOS.isEmpty() == false) {
								updateList_iOS += ",";
								updateList_iOS += "\r\n";
							}
							updateList_iOS += temp;
						}
						else if( osType.equalsIgnoreCase( SYSTEM_MACOS ) ){
							updateType[GE_UPDATE_TYPE.update_osx.getValue()] = nodeItem.getAttribute("updatetype");
							if (updateList_OSX.isEmpty() == false) {								
								updateList_OSX += ",";
								updateList_OSX += "\r\n";
							}
							updateList_OSX += temp;
						}
						else{
							updateType[GE_UPDATE_TYPE.update_windows.getValue()] = nodeItem.getAttribute("updatetype");
							if (updateList_Windows.isEmpty() == false) {
								updateList_Windows += ",";
								updateList_Windows += "\r\n";
							}
							updateList_Windows += temp;
						}
					}
				}
			}
		}
		
		loadUpdateList = LOAD_SUCCESS;

	}
	/**
	 * Builds one platform's update block: the Os attributes from getUpdateOSInfo, then for each
	 * Version child its attributes and a "resources" array of getUpdateResource objects separated
	 * by a comma, CRLF and four spaces. Before version 24 the block opens with the lowercased name
	 * and a brace, as in "android" :\r\n{, and ends with \r\n}. From version 24 both are left out.
	 */
	String conversionUpdateOS(Element nodeOS)
	{
		String temp = "";
		String os = getUpdateOSInfo(nodeOS, false, generator.isExceedTalrifenV24());
		if (os.isEmpty() == false) {
			temp += os;
		}
		for(Node node = nodeOS.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeVersion = (Element) node;

				if (nodeVersion.getTagName().equalsIgnoreCase("Version")) {
					String version = getUpdateOSInfo(nodeVersion, false, false);
					if (version.isEmpty() == false) {
						temp += ",";
						temp += "\r\n";
						temp += version;
					}
					temp += ",";
					temp += "\r\n";
					temp += "    \"resources\" :";
					temp += "\r\n";
					temp += "    [";
					boolean bAdded = false;
					String resource;
					Node node2 = nodeVersion.getFirstChild();
					while (node2 != null) {
						if (node2.getNodeType() == Node.ELEMENT_NODE) {
							Element nodeResource = (Element) node2;
							if (nodeResource.getTagName().equalsIgnoreCase("Resource")) {
								resource = getUpdateResource(nodeResource);
								if (resource.isEmpty() == false) {
									temp += resource;
									bAdded = true;
								}
							}
						}
						node2 = node2.getNextSibling();
						// The separator is written only after a resource was added and another
						// element sibling follows, so the last resource is not followed by a
						// comma.
						if (node2 != null && node2.getNodeType() == Node.ELEMENT_NODE && bAdded) {
							temp += ",\r\n    ";
							bAdded = false;
						}
					}
				}
				temp += "]\r\n}";
			}
		}
		if( !generator.isExceedTalrifenV24() ){
			temp += "\r\n";
			temp += "}";
		}
		
		return temp;
	}
	
	/**
	 * Formats an element's update attributes as "key" : "value" pairs joined by a comma and CRLF.
	 * Unless exceptName is set, it first writes the lowercased name and an opening brace and
	 * indents each pair by four spaces; win32 becomes windows and iphone becomes ios. With
	 * bDeployInfo, only updateurl and a non-empty enginesetupkey are written.
	 */
	String getUpdateOSInfo(Element nodeOS, boolean bDeployInfo, boolean exceptName) 
	{
		String osType = nodeOS.getAttribute("name");
		String updateURL = nodeOS.getAttribute("url");
		String engineURL = nodeOS.getAttribute("engineurl");
		String engineSetupKey = nodeOS.getAttribute("enginesetupkey");
		String engineVersion = nodeOS.getAttribute("engineversion");
		String timeout = nodeOS.getAttribute("timeout");
		String retry = nodeOS.getAttribute("retry");
		String autoUpdate = nodeOS.getAttribute("autoupdate");
		String updateTypeStr = nodeOS.getAttribute("updatetype");
		
		String indent = "";
		if(exceptName == false){
			indent = "    ";
		}

		if( osType.equalsIgnoreCase( "win32" ) ){
			osType = SYSTEM_WINDOWS;
		}
		else if( osType.equalsIgnoreCase( "iphone" ) ){
			osType = SYSTEM_IOS;
		}
		osType = osType.toLowerCase();
		String line = "";
		if(exceptName == false){
			line += Common.quote(osType);
			line += " :";
			line += "\r\n";
			line += "{";
			line += "\r\n";
		}
		
		// updateurl is always written, even when empty, so later pairs can always start with a
		// comma. Name "Android" with url "./update/" and timeout "30" gives "android" :\r\n{\r\n
		// "updateurl" : "./update/",\r\n    "timeout" : "30".
		line += indent + "\"updateurl\" : ";			
		line += Common.quote(updateURL);
		
		if( !engineURL.isEmpty() && bDeployInfo == false ){
			line += ",\r\n" + indent + "\"engineurl\" : ";
			line += Common.quote(engineURL);
		}
		if( !engineSetupKey.isEmpty() ){
			line += ",\r\n" + indent + "\"enginesetupkey\" : ";
			line += Common.quote(engineSetupKey);
		}		
		if( !engineVersion.isEmpty()  && bDeployInfo == false){
			line += ",\r\n" + indent + "\"engineversion\" : ";
			line += Common.quote(engineVersion);
		}		
		if( !timeout.isEmpty()  && bDeployInfo == false){
			line += ",\r\n" + indent + "\"timeout\" : ";
			line += Common.quote(timeout);
		}	
		if( !retry.isEmpty()  && bDeployInfo == false){
			line += ",\r\n" + indent + "\"retry\" : ";
			line += Common.quote(retry);
		}	
		if( !autoUpdate.isEmpty()  && bDeployInfo == false){
			line += ",\r\n" + indent + "\"autoupdate\" : ";
			line += Common.quote(autoUpdate);
		}	
		if( !updateTypeStr.isEmpty()  && bDeployInfo == false){
			line += ",\r\n" + indent + "\"updatetype\" : ";
			line += Common.quote(updateTypeStr);
		}	

		return line;
	}
	/**
	 * Writes one resource object with all four attributes quoted, empty ones included. Backslashes
	 * in targetpath become forward slashes, so bin\res becomes bin/res. The result is never empty.
	 */
	String getUpdateResource(Element nodeResource)
	{
		String resourceType = nodeResource.getAttribute("type");
		String file = nodeResource.getAttribute("file");
		String targetPath = nodeResource.getAttribute("targetpath");
		String version = nodeResource.getAttribute("version");

		if(targetPath.isEmpty() == false)
		{
			targetPath = targetPath.replace("\\", "/");			
		}			
				
		String line = "";
		line += "{\"type\" : ";
		line += Common.quote(resourceType);
		line += ", \"file\" : ";
		line += Common.quote(file);
		line += ", \"targetpath\" : ";
		line += Common.quote(targetPath);
		line += ", \"version\" : ";
		line += Common.quote(version);
		line += "}";

		return line;
	}	

	/**
	 * Builds deploy blocks in two passes. The first takes Update Os elements whose updatetype is
	 * not local. A platform whose last Update Os is local is then filled from the same-named Os
	 * elements of the first Deploy element. Blocks for one platform are joined by a comma and
	 * CRLF.
	 */
	void conversionDeployInfo(Element nodeRoot)
	{
		deployInfo_Windows = "";
		deployInfo_Android = "";
		deployInfo_iOS = "";
		deployInfo_OSX = "";

		NodeList nodeList;
		boolean bLocalAndroid = false;
		boolean bLocaliOS = false;
		boolean bLocalMacOS = false;
		boolean bLocalWindows = false;

		String temp;
		String updateTypeStr = "";
		Node nodeUpdate;
		Element nodeItem;
		String osType = "";

		Element nodeTD = nodeRoot;
		if (nodeTD == null) {
			loadDeployInfo = LOAD_FAIL;
			return;
		}
		nodeList = nodeTD.getElementsByTagName("Update");
		if (nodeList != null && nodeList.getLength()>0) {

			nodeUpdate = nodeList.item(0);
			for(Node node = nodeUpdate.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					nodeItem = (Element) node;
					if (nodeItem.getTagName().equalsIgnoreCase("Os")) {
						updateTypeStr = nodeItem.getAttribute("updatetype");
						temp = conversionDeployOS(nodeItem);
						osType = nodeItem.getAttribute("name");
						if( osType.equalsIgnoreCase( SYSTEM_ANDROID ) ){
							// For a local Os, conversionDeployOS returned an empty string, so no
							// separator is added and the list keeps its text.
							bLocalAndroid = updateTypeStr.equalsIgnoreCase(UPDATETYPE_LOCAL);
							if (bLocalAndroid == false && deployInfo_Android.isEmpty() == false) {
								deployInfo_Android += ",";
								deployInfo_Android += "\r\n";							
							}
							deployInfo_Android += temp;
						}
						else if( osType.equalsIgnoreCase( SYSTEM_IOS ) ){
							bLocaliOS = updateTypeStr.equalsIgnoreCase(UPDATETYPE_LOCAL);
							if (bLocaliOS == false && deployInfo_iOS.isEmpty() == false) {
								deployInfo_iOS += ",";
								deployInfo_iOS += "\r\n";							
								
							}							
							deployInfo_iOS += temp;
						}
						else if( osType.equalsIgnoreCase( SYSTEM_MACOS ) ){
							bLocalMacOS = updateTypeStr.equalsIgnoreCase(UPDATETYPE_LOCAL);
							if (bLocalMacOS == false && deployInfo_OSX.isEmpty() == false) {
								deployInfo_OSX += ",";
								deployInfo_OSX += "\r\n";								
							}							
							deployInfo_OSX += temp;
						}
						else{
							bLocalWindows = updateTypeStr.equalsIgnoreCase(UPDATETYPE_LOCAL);
							if (bLocalWindows == false && deployInfo_Windows.isEmpty() == false) {
								deployInfo_Windows += ",";
								deployInfo_Windows += "\r\n";
								
							}
							deployInfo_Windows += temp;
						}
					}
				}
			}
		}

		// The Deploy section is read only when a platform was marked local. In this pass the
		// Windows list needs the name Windows, ignoring case, rather than taking any unmatched
		// name as the first pass does.
		if( bLocalAndroid || bLocaliOS || bLocalMacOS || bLocalWindows){
			nodeList = nodeTD.getElementsByTagName("Deploy");
			if (nodeList != null && nodeList.getLength()>0) {
				Node nodeDeploy = nodeList.item(0);
				for(Node node = nodeDeploy.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						nodeItem = (Element) node;
						if (nodeItem.getTagName().equalsIgnoreCase("Os")) {
							temp = conversionDeployOS(nodeItem);
							// A Deploy Os whose own updatetype is local produces an empty block
							// and is skipped.
							if( temp.isEmpty() ){
								continue;
							}
							osType = nodeItem.getAttribute("name");
							if( osType.equalsIgnoreCase( SYSTEM_ANDROID )  && bLocalAndroid){
								if (deployInfo_Android.isEmpty() == false) {
									deployInfo_Android += ",";
									deployInfo_Android += "\r\n";
									
								}
								deployInfo_Android += temp;
							}
							else if( osType.equalsIgnoreCase( SYSTEM_IOS ) && bLocaliOS ){
								if (deployInfo_iOS.isEmpty() == false) {
									deployInfo_iOS += ",";
									deployInfo_iOS += "\r\n";
									
								}
								deployInfo_iOS += temp;
							}
							else if( osType.equalsIgnoreCase( SYSTEM_MACOS ) && bLocalMacOS ){
								if (deployInfo_OSX.isEmpty() == false) {
									deployInfo_OSX += ",";
									deployInfo_OSX += "\r\n";						
								}
								deployInfo_OSX += temp;
							}
							else if( osType.equalsIgnoreCase( SYSTEM_WINDOWS ) && bLocalWindows ){
								if (deployInfo_Windows.isEmpty() == false) {
									deployInfo_Windows += ",";
									deployInfo_Windows += "\r\n";
								}
								deployInfo_Windows += temp;
							}
						}
					}
				}
			}
		}
		loadDeployInfo = LOAD_SUCCESS;
	}

	/**
	 * Same layout as conversionUpdateOS, but getUpdateOSInfo writes only deploy fields. A local
	 * updatetype yields an empty string so callers can leave the platform out.
	 */
	String conversionDeployOS(Element nodeOS)
	{
		String temp = "";
		String updateTypeStr = nodeOS.getAttribute("updatetype");
		if( updateTypeStr.equalsIgnoreCase(UPDATETYPE_LOCAL) )
			return "";
		String os = getUpdateOSInfo(nodeOS, true, generator.isExceedTalrifenV24());
		if (os.isEmpty() == false) {
			temp += os;
		}
		for(Node node = nodeOS.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeVersion = (Element) node;
				if (nodeVersion.getTagName().equalsIgnoreCase("Version")) {
					String version = getUpdateOSInfo(nodeVersion, true, false);
					if (version.isEmpty() == false) {
						temp += ",";
						temp += "\r\n";
						temp += version;
					}
					temp += ",";
					temp += "\r\n";
					temp += "    \"resources\" :";
					temp += "\r\n";
					temp += "    [";
					boolean bAdded = false;
					String resource;
					Node node2 = nodeVersion.getFirstChild();
					while (node2 != null) {
						if (node2.getNodeType() == Node.ELEMENT_NODE) {
							Element nodeResource = (Element) node2;
							if (nodeResource.getTagName().equalsIgnoreCase("Resource")) {
								resource = getUpdateResource(nodeResource);
								if (resource.isEmpty() == false) {
									temp += resource;
									bAdded = true;
								}
							}
						}
						node2 = node2.getNextSibling();
						if (node2 != null && node2.getNodeType() == Node.ELEMENT_NODE && bAdded) {
							temp += ",\r\n    ";
							bAdded = false;
						}
					}
				}
				temp += "]\r\n}";
			}
		}
		if( !generator.isExceedTalrifenV24() ){
			temp += "\r\n";
			temp += "}";
		}
		
		return temp;
	}	
	public double getVersion(){
		return dVersion;
	}
	/**
	 * Clears and fills the caller's builders with the Android and iOS update blocks found under
	 * nodeRoot, ignoring other platforms. It changes neither the cached lists, the updateType
	 * slots nor loadUpdateList. A null or non-element root leaves both builders empty.
	 */
	public void conversionUpdates(Node nodeRoot, StringBuilder sbAndroid, StringBuilder sbiOS)
	{		
		sbAndroid.setLength(0);
		sbiOS.setLength(0);
		if (nodeRoot == null || nodeRoot.getNodeType() != Node.ELEMENT_NODE) return;

		NodeList nodeList;

		Element nodeTD = (Element)nodeRoot;

		nodeList = nodeTD.getElementsByTagName("Update");
		if (nodeList != null && nodeList.getLength()>0) {

			String temp;
			Node nodeUpdate = nodeList.item(0);

			Element nodeItem;
			String osType;
			for(Node node = nodeUpdate.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					nodeItem = (Element) node;
					if (nodeItem.getTagName().equalsIgnoreCase("Os")) {
						temp = conversionUpdateOS(nodeItem);
						osType = nodeItem.getAttribute("name");
						if( osType.equalsIgnoreCase( SYSTEM_ANDROID ) ){
							if (sbAndroid.length() > 0) {
								sbAndroid.append(",").append("\r\n");
								
							}
							sbAndroid.append(temp);
						}
						else if( osType.equalsIgnoreCase( SYSTEM_IOS ) ){
							if (sbiOS.length() > 0) {
								sbiOS.append(",").append("\r\n");
								
							}
							sbiOS.append(temp);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the framework lists on first use with the command's merge setting. The JSON form is
	 * one quoted path per line, with a comma after each except the last index.
	 */
	public String getFrameworkListJson(){
		if (loadFrameworkList == LOAD_NONE) {
			conversionFramework(generator.getParseCmd().isMerge());
		}

		return frameworkListJson;
	}
	/**
	 * Always rebuilds with merging requested, then sets a successful flag back to LOAD_NONE. The
	 * next getFrameworkListJson or getFrameworkListHtml call therefore rebuilds with the command's
	 * own merge setting instead of reusing this output.
	 */
	public String getFrameworkListMjs(){
		conversionFramework(true);
		if (loadFrameworkList == LOAD_SUCCESS) {
			loadFrameworkList = LOAD_NONE;
		}
		return frameworkListJsonMjs;
	}
	/**
	 * getFrameworkInfo fills arrFW and sets frameworkModuleVersion, which both formatters read, so
	 * it must run before the loop. Every non-empty file name then becomes one HTML script tag and
	 * one JSON path.
	 */
	void conversionFramework(boolean bMerge)
	{
		frameworkListHtml = "";
		frameworkListJson = "";
		List<String> arrFW = new ArrayList<String>();
		
		if (getFrameworkInfo(arrFW, bMerge) == false) {
			loadFrameworkList = LOAD_FAIL;
			return;
		}
		
		String file;
		int count = arrFW.size();
		for(int i=0; i<count; i++) {
    		file = arrFW.get(i);
			if (file.isEmpty()) {
    			continue;
    		}
			frameworkListHtml += conversionFrameworkHtml(file);
			frameworkListJson += conversionFrameworkJson(file, (i+1)<count);
		}
		
		frameworkListJsonMjs = frameworkListJson;		
		loadFrameworkList = LOAD_SUCCESS;
	}
	/**
	 * From version 24 the src starts with the command's route path when one is set, otherwise with
	 * "./", followed by the library folder and /framework/, and the tag is written as
	 * type="module" defer. Before that the src always starts with "./", and defer is added only
	 * when the command asks for it.
	 */
	String conversionFrameworkHtml(String file)
	{
		String conversion = "";
		
		if (generator.isExceedTalrifenV24()) {
			
			String routePath = generator.getParseCmd().getRoutePath();
			if (routePath.isEmpty()) {
				conversion = "<script src=\"";
				conversion += "./";
				conversion += "nexacrolib";
				conversion += "/framework/";
			} else {
				conversion = "<script src=\"";
				conversion += routePath + "nexacrolib";
				conversion += "/framework/";
			}			
			
			conversion += file;
		} else {
			conversion = "<script src=\"";
			conversion += "./";
			conversion += "nexacrolib";
			conversion += "/framework/";
			conversion += file;
		}
		
		// The version query parameter is appended only when the environment asks for version
		// checks and a framework version was read. Framework.js with version 1.0.2 gets that
		// parameter with value 1.0.2 after its file name.
		if(generator.getEnvironmentItem().isNeedCheckVersion() && (frameworkModuleVersion.isEmpty() == false) ){
			conversion += "?nexaversion=";
			conversion += frameworkModuleVersion;
		}
		conversion += "\"";
		if (generator.isExceedTalrifenV24()) {
			conversion += " type=\"module\" defer";
		} else {
			if (generator.getParseCmd().isDefer()) {
				conversion += " defer";
			}
		}
		conversion += "></script>";
		conversion += "\r\n";

		return conversion;
	}	
	String conversionFrameworkJson(String file, boolean bAddComma)
	{
		String conversion = "\"./";
		conversion += "nexacrolib";
		conversion += "/framework/";
		conversion += file;
		if(generator.getEnvironmentItem().isNeedCheckVersion() && (frameworkModuleVersion.isEmpty() == false) ){
			conversion += "?nexaversion=";
			conversion += frameworkModuleVersion;
		}
		conversion += "\"";
		if (bAddComma) {
			conversion += ",";
		}
		conversion += "\r\n";
		return conversion;
	}
	/**
	 * Returns false only when Framework.json is missing from the base library's framework folder.
	 * Otherwise it stores the module version with one leading and one trailing double quote
	 * removed, so "1.0.2" in quotes becomes 1.0.2, then adds either the merged script or the
	 * module's script list.
	 */
	boolean getFrameworkInfo(List<String> flist, boolean bMerge)
	{
		String libPath = generator.getParseCmd().getBaseLibPath(); 
		libPath = Common.getPathEndSlash(libPath);
		libPath += "framework";
		libPath += Defines.CY_PATH_DIVIDOR_C;
		String modulePath = libPath + "Framework.json";
		
		if (Common.isExistPath(modulePath) == false) {
			logger.error(String.format("Cannot find the %s : \"%s\"", "file", modulePath));
			return false;
		}
		JsonModule jsonModule;
		jsonModule = metaInfo.getModuleJsonObject("framework", "Framework.json");
		if (jsonModule != null && jsonModule.getVersion() != null) {
			frameworkModuleVersion = jsonModule.getVersion().replaceAll("^\"|\"$", "");
		}

		if( generator.isExceedTalrifenV24() ) {
			bMerge = false; // force merge disable
		}
		
		// A merged build loads one script named after the module file with a .js extension, so
		// Framework.json yields Framework.js. Version 24 and later never merge.
		if (bMerge) {
			PathUtil cPath = new PathUtil(modulePath);
			String mergeFile = cPath.getFileName();
			mergeFile += ".js";
			flist.add(mergeFile);
		} else {
			if (jsonModule != null) {
				List<String> scripts = jsonModule.getScripts();
				flist.addAll(scripts);
			}
		}
		return true;
	}


	
	/**
	 * Returns the cached JSON path list. For mobile targets before version 24 whose update type is
	 * not server, it appends the archive file entry after a comma and CRLF. On first use the list
	 * is built with the command's merge setting and the JSON bootstrap type.
	 */
	public String getComponentListJson(CONVERSION_TYPE enType){
		if (loadModuleCompList == LOAD_NONE) {
			conversionModuleComps(enType, generator.getParseCmd().isMerge(), BOOTSTRAP_FILE_TYPE.use_json);	
		}

		String result = componentListJson;
		String archiveFile = getComponentListMobile(enType);
		if(archiveFile.isEmpty() == false) {
			result += ",";
			result += "\r\n";
			result += archiveFile;
		}
		return result;
	}
	
	/**
	 * Rebuilds for the use_json_mfe bootstrap type with merging requested, which keeps only
	 * ES-module scripts in the JSON list. A successful flag is then reset so the other getters
	 * rebuild with their own settings.
	 */
	public String getComponentListMjs(CONVERSION_TYPE enType){
		conversionModuleComps(enType, true, BOOTSTRAP_FILE_TYPE.use_json_mfe);
		if (loadModuleCompList == LOAD_SUCCESS) {
			loadModuleCompList = LOAD_NONE;
		}
		return componentListJsonMjs;		
	}
	
	/**
	 * bootstrapType takes effect only on a build. Later calls return the cached HTML until the
	 * flag is reset, even when a different bootstrapType is passed.
	 */
	public String getComponentListHtml(CONVERSION_TYPE enType, BOOTSTRAP_FILE_TYPE bootstrapType){
		if (loadModuleCompList == LOAD_NONE) {
			conversionModuleComps(enType, generator.getParseCmd().isMerge(), bootstrapType);	
		}
		
		return componentListHtml;
	}
	
	public String getFrameworkListHtml(BOOTSTRAP_FILE_TYPE bootstrapType){
		if (loadFrameworkList == LOAD_NONE) {
			conversionFramework(generator.getParseCmd().isMerge());
		}
		
		return frameworkListHtml;
	}	
	
	/**
	 * Before version 24 only; from version 24 the result is always empty. With version 21 or
	 * later, OSX gets a quoted JSON path and Android or iOS a script tag. Before version 21,
	 * Android and OSX get the quoted path and iOS the script tag. A platform whose updatetype is
	 * server gets nothing, and a slot still empty because getUpdateList has not run counts as not
	 * server.
	 */
	String getComponentListMobile(CONVERSION_TYPE enType)
	{
		String mobileFile = "";
		if (generator.isExceedTalrifenV24() == false) {
			if( generator.isExceedTalrifenV21() ) {
				if( enType == CONVERSION_TYPE.CONV_OSX && updateType[GE_UPDATE_TYPE.update_osx.getValue()].equalsIgnoreCase(UPDATETYPE_SERVER) == false ){
					mobileFile = "./archivefiles.js";
					mobileFile = Common.quote(mobileFile);
				}
				else if ( (enType == CONVERSION_TYPE.CONV_ANDROID && updateType[GE_UPDATE_TYPE.update_android.getValue()].equalsIgnoreCase(UPDATETYPE_SERVER) == false)
					  	|| (enType == CONVERSION_TYPE.CONV_IOS && updateType[GE_UPDATE_TYPE.update_ios.getValue()].equalsIgnoreCase(UPDATETYPE_SERVER) == false) ) {
					if (generator.getParseCmd().isDefer()) {
						mobileFile = "<script src=\"./archivefiles.js\" defer></script>";
					} else {
						mobileFile = "<script src=\"./archivefiles.js\"></script>";
					}
				}
			} else {
				if((enType == CONVERSION_TYPE.CONV_ANDROID && updateType[GE_UPDATE_TYPE.update_android.getValue()].equalsIgnoreCase(UPDATETYPE_SERVER) == false)
						|| (enType == CONVERSION_TYPE.CONV_OSX && updateType[GE_UPDATE_TYPE.update_osx.getValue()].equalsIgnoreCase(UPDATETYPE_SERVER) == false)){
					mobileFile = "./archivefiles.js";
					mobileFile = Common.quote(mobileFile);
				}
				else if( enType == CONVERSION_TYPE.CONV_IOS && updateType[GE_UPDATE_TYPE.update_ios.getValue()].equalsIgnoreCase(UPDATETYPE_SERVER) == false){
					if (generator.getParseCmd().isDefer()) {
						mobileFile = "<script src=\"./archivefiles.js\" defer></script>";
					} else {
						mobileFile = "<script src=\"./archivefiles.js\"></script>";
					}
				}
			}
		}

		return mobileFile;
	}

	/**
	 * Collects the script files of every existing module into arrComponentFile, then renders them
	 * as HTML script tags and a JSON path list. A JSON module contributes either one merged .js
	 * name or its listed scripts, each carrying the module version and ES-module flag. A non-JSON
	 * module url is added as written, with no version.
	 */
	void conversionModuleComps(CONVERSION_TYPE enType, boolean bMerge, BOOTSTRAP_FILE_TYPE bootstrapType) {
		componentListHtml = "";
		componentListJson = "";
		arrComponentFile.clear();
		
		String libFullPath = generator.getParseCmd().getBaseLibPath(); 
		libFullPath = Common.getPathEndSlash(libFullPath);
		libFullPath += "component";
		libFullPath += Defines.CY_PATH_DIVIDOR_C;
		
		String rootPath = Common.getPathEndSlash(generator.getParseCmd().getRootPath());
		String userLibFullPath = rootPath;
        userLibFullPath += "_extlib_";
        userLibFullPath += Defines.CY_PATH_DIVIDOR_C;
        String pluginFullPath = rootPath;
        pluginFullPath += "_plugins_";
        pluginFullPath += Defines.CY_PATH_DIVIDOR_C;
        
		Element nodeTD = xmlDoc.getDocumentElement();
		NodeList nodeList = nodeTD.getElementsByTagName("Modules");
		if (nodeList != null && nodeList.getLength()>0) {
			Node nodeModules = nodeList.item(0);
			Node node = nodeModules.getFirstChild();
			String moduleName;
			String moduleFullPath;
			Element nodeModule;
			while (node != null) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					nodeModule = (Element)node;
					if (nodeModule.getTagName().equalsIgnoreCase("module")) {
						String URL = nodeModule.getAttribute("url");
						moduleName = URL;
						moduleFullPath = URL;
						if (URL.indexOf("extlib::") >= 0) {
							URL = URL.replace("extlib::", "");
							moduleFullPath = moduleFullPath.replace("extlib::", userLibFullPath);
						}
						else if (URL.indexOf("plugin::") >= 0) {	
							// Plugin modules are left out entirely when the generator reports a
							// merged deploy.
							if(generator.isDeployMerge()){
								node = node.getNextSibling();
								continue;
							}
							URL = URL.replace("plugin::", "");
							moduleFullPath = moduleFullPath.replace("plugin::", pluginFullPath);
						}
						else {
							moduleFullPath = Common.getAbsolutePath(moduleFullPath, libFullPath);
						}
						
						if(Common.isExistPath(moduleFullPath))
						{
							PathUtil cPath = new PathUtil(moduleFullPath);
							if (cPath.getFileExt().equalsIgnoreCase("json")) {

								String mergeName = URL;
								boolean esmodule = false;
								JsonModule jsonModule;
								List<String> arrModuleFile;
								String moduleVersion = "";

								jsonModule = metaInfo.getModuleJsonObject("component", moduleName);

								if (jsonModule != null && jsonModule.getVersion() != null) {
									moduleVersion = jsonModule.getVersion().replaceAll("^\"|\"$", "");
									esmodule = jsonModule.isEsmodule();
									
									if( generator.isExceedTalrifenV24() ) {
										bMerge = false; // force merge disable
									}
								}

								// The merged name drops the url's last extension and adds .js.
								// extlib::MyLib.json becomes MyLib.json after the prefix is
								// removed, then MyLib.js. A dot at position 0 is not treated as an
								// extension.
								if(bMerge) {									
									int pos;
									pos = mergeName.lastIndexOf(".");
									if( pos>0 ) {
										mergeName = StringUtils.left(mergeName, pos);
									}
									mergeName += ".js";
									
									if(cPath.getFullPath().indexOf("_extlib_")>=0) {
										arrComponentFile.add(new ValueStr(mergeName, moduleVersion, esmodule, true));
									}
									else {
										arrComponentFile.add(new ValueStr(mergeName, moduleVersion, esmodule, false));
									}
								}
								else {
									if (jsonModule != null) {
										arrModuleFile = jsonModule.getScripts();
										if (arrModuleFile != null) {
											for (int i=0; i<arrModuleFile.size(); i++) {
												if(cPath.getFullPath().indexOf("_extlib_")>=0) {
													arrComponentFile.add(new ValueStr(arrModuleFile.get(i), moduleVersion, esmodule, true));
												}
												else {
													// In the use_html_mfe bootstrap, the unmerged
													// scripts of non-extlib modules are left out, so
													// only extlib scripts from unmerged modules reach
													// the lists.
													if(bootstrapType  != BOOTSTRAP_FILE_TYPE.use_html_mfe) {
														arrComponentFile.add(new ValueStr(arrModuleFile.get(i), moduleVersion, esmodule, false));
													}
												}
											}
										}
									} 
								}	
							}
							else {
								arrComponentFile.add(new ValueStr(URL,""));
							}
						} else {
	    					// A missing module is only logged, using the url after any prefix
	    					// removal, and the loop continues.
	    					logger.error(String.format("Cannot find the %s : \"%s\"", "file", URL));
	    				}						
					}
				}

				node = node.getNextSibling();
			}
		}

		String file, JS;
		boolean type;
		boolean isExtlib;
		String jsonVersion;
		long mode;
		long runtime;
		long html5;
		StringBuilder line_sb = null;
		int count = arrComponentFile.size();
		for(int i=0; i<count; i++) {
			ValueStr componentFile = arrComponentFile.get(i);
    		file = componentFile.getId();
    		if (file.isEmpty()) {
    			continue;
    		}
    		// mode|runtime is 0x11|0x01, which is 0x11, and mode|html5 is 0x11|0x10, also 0x11.
    		// Both the HTML and the JSON branch therefore run for every file, and only the
    		// bootstrap-type test can skip a JSON entry.
    		mode = 0x11; // common
    		runtime = 0x01;
    		html5 = 0x10; // html5
    		jsonVersion = componentFile.getStr();
    		type = componentFile.isType();
    		isExtlib = componentFile.isExtlib();
    		String lineHtml = "";
    		String lineJson = "";
    		
		
	 		if ((mode|runtime) == 0x11) 	{
	 			if (generator.isExceedTalrifenV24()) {
					line_sb = new StringBuilder("<script src=\"");
					String routePath = generator.getParseCmd().getRoutePath();
					if ((routePath.length() > 0)) {
						line_sb.append(routePath).append("nexacrolib").append("/component/");
					} else {
						line_sb.append("./").append("nexacrolib").append("/component/");
					}
					lineHtml = line_sb.toString();
				} else {
					lineHtml = "<script src=\"";
					lineHtml += "./";
					lineHtml += "nexacrolib";
					lineHtml += "/component/";
				}
	 			
	    		lineHtml += file;
	    		if( generator.getEnvironmentItem().isNeedCheckVersion() && jsonVersion.isEmpty() == false) {
	    			lineHtml += "?nexaversion=";
	    			lineHtml += jsonVersion;
	    		}
	    		lineHtml += "\"";
	    		if (generator.isExceedTalrifenV24()) {
					// From version 24 an ES-module script gets type="module" and every script gets
					// defer. Earlier, defer depends only on the command.
					if (type) {
						lineHtml += " type=\"module\"";
					}
					lineHtml += " defer";
				} else {
					if (generator.getParseCmd().isDefer()) {
						lineHtml += " defer";
					}
				}				
				
	    		lineHtml += "></script>";
	    		lineHtml += "\r\n";
	    	}
	 		
	 		// With use_json_mfe only ES-module scripts enter the JSON list. Whether a comma and
	 		// CRLF precede an entry depends on componentListJson already holding text.
	 		if((mode|html5) == 0x11 && (bootstrapType != BOOTSTRAP_FILE_TYPE.use_json_mfe || type)) {
	    		if (componentListJson.isEmpty() == false) {
	    			lineJson += ",";
	    			lineJson += "\r\n";
	    		}
	    		JS = "./";
	    		JS += "nexacrolib";
	    		JS += "/component/";
	    		JS += file;
	    		if(generator.getEnvironmentItem().isNeedCheckVersion() && jsonVersion.isEmpty() == false){
	    			JS += "?nexaversion=";
	    			JS += jsonVersion;
	    		}
	    		
	    		JS = Common.quote(JS);
	    		lineJson += JS;
	    	}
			
			componentListHtml += lineHtml;
			componentListJson += lineJson;
    	}
		
		// The Mjs copy is taken after every build, so it always mirrors the most recent JSON list.
		componentListJsonMjs = componentListJson;
		loadModuleCompList = LOAD_SUCCESS;
	}

	/**
	 * Rewrites componentListHtml in place, replacing each non-empty execute url of the two listed
	 * service ids with the relative library base path. The HTML list must already be built. An
	 * empty execute url leaves the HTML unchanged.
	 */
	void conversionMFEModuleComps(BOOTSTRAP_FILE_TYPE bootstrapType) {
		List<String> serviceIds = new ArrayList<String>();
		serviceIds.add("nexacrolib");
		serviceIds.add("extlib");
		
		String basePath = "./nexacrolib/";
		for (String serviceId : serviceIds) {
			Map<String, String> info = generator.getTypedefinitionItem().getServiceUrlInfo(serviceId);
			String executeUrl = info.get("executeurl");

			if (executeUrl.length() > 0) {
				if(componentListHtml.contains(executeUrl)) {
					componentListHtml = componentListHtml.replace(executeUrl, basePath);
				}
			}
		}
	}
	
	/**
	 * Splits a "prefix::file" url at the first ::, finds the service with that prefixid, joins its
	 * resolved url and the file name, and appends the path relative to this.path to sb. For
	 * "Base::form/a.xfdl" the prefix is "Base" and the file "form/a.xfdl". No :: or a :: at
	 * position 0 gives false, and an unknown prefix returns true with sb unchanged.
	 */
	public boolean convertRelativePathFromPrefixUrl(String prefixURL, StringBuilder sb)
	{
		int pos = prefixURL.indexOf("::");
		if (pos <= 0) {
			return false;
		}
		String fileName = prefixURL;
		fileName = fileName.substring(pos+2);
		String prefixID = prefixURL;
		prefixID = StringUtils.left(prefixID, pos);
		
		Element nodeRoot = xmlDoc.getDocumentElement();
		if (nodeRoot == null) {
			return false;
		}
		NodeList nodeList;
		nodeList = nodeRoot.getElementsByTagName("Services");
		if (nodeList == null || nodeList.getLength()<=0) {
			return false;
		}
		Element nodeService;
		Node nodeServiceGroup = nodeList.item(0);
		String fullPath = "";
		String ID="", URL="";
		for(Node node = nodeServiceGroup.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				nodeService = (Element) node;
				ID = nodeService.getAttribute("prefixid");
				if (ID.equals(prefixID)) {
					URL = nodeService.getAttribute("url");
					URL = Common.getAbsolutePath(URL, path);
					if (URL.isEmpty() == false && URL.charAt(URL.length()-1) != Defines.CY_PATH_DIVIDOR_C) {
						URL += Defines.CY_PATH_DIVIDOR_C;
					}
					URL += fileName;
					fullPath = URL;
					break;
				}
			}
		}
		if (fullPath.isEmpty() == false) {
			sb.append(Common.getRelativePath(path, fullPath, true));
			// The emptiness test looks at the whole builder, so text the caller had already put in
			// sb also counts as success.
			if (sb.length() <= 0) {
				return false;
			}
		}
		return true;
	}	
	/**
	 * Reads one attribute of the service found by getServiceNode. An empty prefix, an unknown
	 * prefix or a missing attribute each give an empty string.
	 */
	public String getServiceAttrValue(String prefixID, String attr)
	{
		String value = "";
		Element nodeService = getServiceNode(prefixID);
		if (nodeService != null) {
			value = nodeService.getAttribute(attr);
			return value;
		}
		return "";
	}
	
	public String getProtocolList(CONVERSION_TYPE enType){
		if (loadProtocolList == LOAD_NONE) {
			conversionProtocols(enType);	
		}
		
		return protocolList;
	}	
	/**
	 * Writes an "adaptors" array with one object per protocol that supports the target. Each
	 * platform test passes when the protocol lists that platform or the target is a different
	 * kind, so CONV_HTML5 accepts every protocol. Runtime and OSX entries carry a module name and
	 * target path, Android and iOS entries a class name, and HTML5 entries only the protocol name.
	 */
	void conversionProtocols(CONVERSION_TYPE enType)
	{
		protocolList = "\"adaptors\" :\r\n";
		protocolList += "[";
		String targetPath;
		String line = "";
		ProtocolItem itemProtocol;
		int count = arrProtocol.size();
		for(int i=0; i<count; i++) {
			itemProtocol = arrProtocol.get(i);
			if (itemProtocol == null) {
				continue;
			}
			
			targetPath = itemProtocol.getTargetPath();
			if(targetPath.isEmpty() == false){
				// Backslashes in the Windows target path become forward slashes on the stored
				// ProtocolItem, so the change persists in arrProtocol for later calls.
				itemProtocol.setTargetPath(targetPath.replace("\\", "/"));
			}			
			
			if((itemProtocol.isbWindows() || enType != CONVERSION_TYPE.CONV_RUNTIME)
				&& (itemProtocol.isbOSX() || enType != CONVERSION_TYPE.CONV_OSX)
				&& (itemProtocol.isbAndroid() || enType != CONVERSION_TYPE.CONV_ANDROID)
				&& (itemProtocol.isbiOS() || enType != CONVERSION_TYPE.CONV_IOS))
			{
	    			
    			// line is reset to the separator alone once an entry has been written, so
    			// protocolList receives only each new entry, as ",\r\n {...}" after the first.
    			if (line.isEmpty() == false) {
    				line = "";
    				line += ",\r\n ";
    			}
    			line += "{";
    			line += "\"protocolname\" : \"";
    			line += itemProtocol.getId();
    			line += "\", ";
				
				if (enType ==  CONVERSION_TYPE.CONV_RUNTIME) {
					
					String moduleName = itemProtocol.getModuleName();
					// A module name with no .dll after its first character gets the extension:
					// "MyProto" becomes "MyProto.dll" and "MyProto.dll" is kept. The change is
					// stored on the item.
					if (moduleName.indexOf(".dll") <= 0) {
						itemProtocol.setModuleName(moduleName + ".dll");
						
					}
					line += "\"modulename\" : \"";
					line += itemProtocol.getModuleName();
					line += "\", ";
					line += "\"targetpath\" : \"";
					line += itemProtocol.getTargetPath();
					line += "\"";	
				}
				else if(enType ==  CONVERSION_TYPE.CONV_OSX){
					String moduleNameOSX = itemProtocol.getModuleNameOSX();
					// Same rule with .dylib for the macOS module name: "MyProto" becomes
					// "MyProto.dylib", and the change is stored on the item.
					if (moduleNameOSX.indexOf(".dylib") <= 0) {
						itemProtocol.setModuleNameOSX(moduleNameOSX + ".dylib");
						
					}
					line += "\"modulename\" : \"";
					line += itemProtocol.getModuleNameOSX();
					line += "\", ";
					line += "\"targetpath\" : \"";
					line += itemProtocol.getTargetPathOSX();
					line += "\"";	
				}
				else if (enType ==  CONVERSION_TYPE.CONV_ANDROID) {
					line += "\"classname\" : \"";
					line += itemProtocol.getAndroidClassName();
					line += "\"";
				}
				else if (enType ==  CONVERSION_TYPE.CONV_IOS) {
					line += "\"classname\" : \"";
					line += itemProtocol.getiOSClassName();
					line += "\"";
				}
    			
    			line += "}";
    			protocolList += line;
			}
    	}
		protocolList += "]";
		protocolList += "\r\n";		
	}
	
	/**
	 * Makes the next framework and component getters rebuild with the current merge setting and
	 * bootstrap type. The Mjs copies keep their text.
	 */
	public void resetModuleInfo(){
		loadFrameworkList = LOAD_NONE;
		loadModuleCompList = LOAD_NONE;
		
		frameworkListHtml = "";
		frameworkListJson = "";
		
		componentListHtml = "";
		componentListJson = "";
	}

	public boolean isExistPluginPath() {
		return bExistPlugin;
	}
	
	/**
	 * Returns, in document order, the existing paths of plugin:: modules resolved to the project
	 * root's _plugins_ folder. null means no root or no Modules child. An empty list means no
	 * plugin module was found on disk.
	 */
	public List<String> getPluginJsonList() {	
		Element nodeTD = xmlDoc.getDocumentElement();
		if (nodeTD == null) {
			return null;
		}
		Node nodeModules = Common.getChildNode(nodeTD, "Modules", 0);
		if (nodeModules == null) {
			return null;
		}
		
		String pluginFullPath = Common.getPathEndSlash(generator.getParseCmd().getRootPath());
        pluginFullPath += "_plugins_";
        pluginFullPath += Defines.CY_PATH_DIVIDOR_C;
		
        List<String>       plugins = new ArrayList<String>();
		Node nodeModule = nodeModules.getFirstChild();
		while (nodeModule != null) {
			if (nodeModule.getNodeType() != Node.ELEMENT_NODE) {
				nodeModule = nodeModule.getNextSibling();
				continue;
			}
			Element elemModule = (Element) nodeModule;
			String tagName = elemModule.getTagName();
			if ("module".equalsIgnoreCase(tagName) == false) {
				nodeModule = nodeModule.getNextSibling();
				continue;
			}
			
			String moduleFullPath = elemModule.getAttribute("url");
			
			if (moduleFullPath.indexOf("plugin::") >= 0) {
				moduleFullPath = moduleFullPath.replace("plugin::", pluginFullPath);
				if(Common.isExistPath(moduleFullPath)){
					plugins.add(moduleFullPath);
				}
			} else {
				nodeModule = nodeModule.getNextSibling();
				continue;
			}
			nodeModule = nodeModule.getNextSibling();
		}

		return plugins;
    }	

    /**
     * Returns the converted url and executeurl of the first parsed service with this prefix, and
     * the map always holds both keys. arrService is filled only by getServiceInfoList, so before
     * getServiceList has run, or for an unknown prefix, both values are empty strings.
     */
    public Map<String, String> getServiceUrlInfo(String prefixId) {
        Map<String, String> result = new HashMap<String, String>();

        for (ServiceItem itemSvc : arrService) {
            if (itemSvc == null) {
            	continue;
            }
			
			if (!prefixId.equals(itemSvc.getPrefixID())) {
				continue;
			}

            result.put("url", itemSvc.getUrl() != null ? itemSvc.getUrl() : "");
            result.put("executeurl", itemSvc.getExecuteUrl() != null ? itemSvc.getExecuteUrl() : "");
			return result;
        }

        result.put("url", "");
        result.put("executeurl", "");
        return result;
    }
}
