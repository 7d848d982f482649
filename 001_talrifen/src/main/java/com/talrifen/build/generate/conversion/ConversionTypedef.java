/*
 * Turns a parsed type-definition XML document into text fragments for generated startup scripts
 * and pages. These are service and external registration calls, a component class list,
 * device-adaptor calls, protocol adaptor JSON, per-platform update and deploy blocks, and
 * framework and component script lists. Most public getters convert lazily: they build a string
 * once, cache it in a field and record the outcome in a GENERATE_LOAD_TYPE flag, which clear or
 * resetModuleInfo set back to LOAD_NONE. initialize must run first, because it resets those flags,
 * builds the component library path and reads the protocols that later component and protocol
 * lists use. setMetaInfoReader must precede any call that looks up object metadata or module JSON,
 * and getUpdateList records the per-platform update types that getComponentListMobile consults.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.data.ExternalItem;
import com.talrifen.build.generate.data.GeneratedInfo;
import com.talrifen.build.generate.data.ProtocolItem;
import com.talrifen.build.generate.data.ServiceItem;
import com.talrifen.build.generate.data.ValueStr;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.GenerateHelper;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.Defines.GENERATE_LOAD_TYPE;
import com.talrifen.build.generate.util.PathUtil;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.metainfo.info.ObjectInfo;
import com.talrifen.project.metainfo.info.Property;
import com.talrifen.project.metainfo.json.JsonModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Uses xmlDoc, path and generator, which are not declared here and so come from ConversionXml;
 * every conversion reads the document through xmlDoc.getDocumentElement().
 */
public class ConversionTypedef extends ConversionXml{

	private static Logger logger = LoggerFactory.getLogger(ConversionTypedef.class);
	
	/**
	 * Platform slots for update and deploy output; each value indexes updateType, and update_max
	 * (4) is the array length rather than a platform.
	 */
	public enum GE_UPDATE_TYPE
	{
		update_windows(0),
		update_android(1),
		update_ios(2),
		update_osx(3),
		update_max(4);
		
		private final int value;
		
		private GE_UPDATE_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Target chosen by callers of the protocol, component and archive-file lists; CONV_HTML5 and
	 * CONV_RUNTIME never produce an archive-file entry.
	 */
	public enum CONVERSION_TYPE
	{
		CONV_HTML5,
		CONV_RUNTIME,
		CONV_OSX,
		CONV_ANDROID,
		CONV_IOS
	}
	
	/**
	 * Compared, ignoring case, with an Os element's updatetype attribute: local sends deploy
	 * output to the Deploy section, and server suppresses the archive-file entry for that
	 * platform.
	 */
	String UPDATETYPE_LOCAL			= "local";
	String UPDATETYPE_UPDATE		= "update";
	String UPDATETYPE_SERVER		= "server";
	
	/**
	 * Matched exactly against protocol devicetype entries, and ignoring case against Os name
	 * attributes.
	 */
	String SYSTEM_WINDOWS			= "Windows";
	String SYSTEM_ANDROID			= "Android";
	String SYSTEM_IOS				= "iOS";
	String SYSTEM_MACOS				= "macOS";
	
	/**
	 * Filled by initialize with a relative path of the form ./<library folder>/component/ and
	 * returned unchanged by getCompLibPath.
	 */
	String baseCompLibPath;
	String serviceList;
	String externalList;
	String componentList;
	String deviceAdaptorList;
	String protocolList;

	/**
	 * Cached framework output: script tags, JSON array entries and the module version with
	 * surrounding quotes removed, which is appended as a version query when the environment asks
	 * for version checks.
	 */
	String frameworkListHtml;
	String frameworkListJson;
	String frameworkListJsonMjs;			//  module json file for mjs
	String frameworkModuleVersion;
	String componentListHtml;
	String componentListJson;
	String componentListJsonMjs;		//  module json file for mjs
	
	/**
	 * Per-platform update JSON bodies; several Os elements for one platform are joined with a
	 * comma and CRLF.
	 */
	String updateList_Windows;
	String updateList_Android;
	String updateList_iOS;
	String updateList_OSX;
	
	/**
	 * Per-platform updatetype attribute indexed by GE_UPDATE_TYPE value; entries stay empty until
	 * conversionUpdates reads the Update section.
	 */
	String[] updateType;
	
	/**
	 * Per-platform deploy JSON bodies, taken from the Update section or, for platforms marked
	 * local, from the Deploy section.
	 */
	String deployInfo_Windows;
	String deployInfo_Android;
	String deployInfo_iOS;
	String deployInfo_OSX;
	
	/**
	 * Parsed from the root element's version attribute in initialize and returned by getVersion.
	 */
	double dVersion;
	
	/**
	 * Item lists that their readers clear and refill: protocols in initialize, services and
	 * externals on first request, component files on each module-component conversion.
	 */
	List<ServiceItem> arrService;
	List<ExternalItem> arrExternal;
	List<ProtocolItem> arrProtocol;
	List<ValueStr> arrComponentFile;
	
	/**
	 * Load state of each cached list: LOAD_NONE makes the next request convert, LOAD_SUCCESS
	 * returns the cache, and LOAD_FAIL neither converts again nor fills the string.
	 */
	GENERATE_LOAD_TYPE loadFrameworkList;
	GENERATE_LOAD_TYPE loadServiceList;
	GENERATE_LOAD_TYPE loadExternalList;
	GENERATE_LOAD_TYPE loadComponentList;
	GENERATE_LOAD_TYPE loadDeviceAdaptorList;
	GENERATE_LOAD_TYPE loadUpdateList;
	GENERATE_LOAD_TYPE loadDeployInfo;
	GENERATE_LOAD_TYPE loadProtocolList;
	GENERATE_LOAD_TYPE loadModuleCompList;
	
	MetaInfoManager metaInfo;
	
	/**
	 * Reset and set by getServiceListPath while it scans services, then read back through
	 * checkExtlibPath and isExistPluginPath.
	 */
	boolean bExtlib;
	boolean bExistPlugin;
	
/**
 * Starts every item list empty and every updateType slot as an empty string, so until update info
 * is read no platform counts as server.
 */
public ConversionTypedef(Generator generator)
	{
		this.generator  = generator;
		arrService 		= new ArrayList<ServiceItem>();
		arrExternal	 	= new ArrayList<ExternalItem>();
		arrProtocol 	= new ArrayList<ProtocolItem>();
		arrComponentFile	= new ArrayList<ValueStr>();
		
		updateType = new String[GE_UPDATE_TYPE.update_max.getValue()];
		for(int i = 0; i < GE_UPDATE_TYPE.update_max.getValue(); i++)
			updateType[i] = "";
	}
	
	/**
	 * Returns false when the document has no root or no Modules element, and true once protocols
	 * have been read; the other lists wait for their getters.
	 */
	public boolean initialize()
	{
		clear();
		
		// clear has just emptied the field, so these appends give a fixed value; calling them
		// without clear would append a second copy to the previous path.
		baseCompLibPath += "./";
		baseCompLibPath += "nexacrolib";
		baseCompLibPath += "/";
		baseCompLibPath += "component";
		baseCompLibPath += "/";

		Element nodeTD = xmlDoc.getDocumentElement();
		if(nodeTD == null)
		{
			logger.error("Cannot find XML node.");
			return false;
		}
		
		String version = nodeTD.getAttribute("version");	
		// An absent version attribute is the empty string, and that or any non-numeric text makes
		// parseDouble throw NumberFormatException.
		dVersion = Double.parseDouble(version);
		
		// getElementsByTagName searches all descendants, so a Modules element anywhere in the tree
		// passes this check.
		NodeList nodeModules = nodeTD.getElementsByTagName("Modules");
		if(nodeModules == null || nodeModules.getLength()<=0)
		{
			logger.error("No module is registered in TypeDefinition.");
			return false;
		}
		else
		{
			// Other lists are converted on first request
			getProtocolInfo();			
			
			return true;
		}
		
	}
	

	/**
	 * Sets every lazy list back to LOAD_NONE and empties the cached strings; the item lists,
	 * updateType and the two Mjs copies keep their contents.
	 */
	void clear()
	{
		loadFrameworkList			= GENERATE_LOAD_TYPE.LOAD_NONE;
		loadServiceList 			= GENERATE_LOAD_TYPE.LOAD_NONE;
		loadExternalList 			= GENERATE_LOAD_TYPE.LOAD_NONE;
		loadComponentList 			= GENERATE_LOAD_TYPE.LOAD_NONE;
		loadDeviceAdaptorList 		= GENERATE_LOAD_TYPE.LOAD_NONE;
		loadUpdateList 				= GENERATE_LOAD_TYPE.LOAD_NONE;
		loadDeployInfo 				= GENERATE_LOAD_TYPE.LOAD_NONE;
		loadProtocolList 			= GENERATE_LOAD_TYPE.LOAD_NONE;
		loadModuleCompList 			= GENERATE_LOAD_TYPE.LOAD_NONE;

		serviceList		 			= "";
		externalList 				= "";
		componentList 	 			= "";
		deviceAdaptorList  			= "";
		protocolList 				= "";
		
		frameworkListHtml  			= "";
		frameworkListJson  			= "";
		frameworkModuleVersion 		= "";
		baseCompLibPath 			= "";
		componentListHtml  			= "";
		componentListJson 			= "";		
		
		updateList_Windows			= "";
		updateList_Android			= "";
		updateList_iOS				= "";
		updateList_OSX				= "";
		
		deployInfo_Windows			= "";
		deployInfo_Android			= "";
		deployInfo_iOS				= "";
		deployInfo_OSX				= "";
	}
	
	// Protocol 정보 읽기
	boolean getProtocolInfo()
	{
		// Clearing first stops repeated calls from duplicating protocol items.
		arrProtocol.clear();
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if(nodeTD != null)
		{
			NodeList nodeProtocols = nodeTD.getElementsByTagName("Protocols");
			if(nodeProtocols != null && nodeProtocols.getLength()>0)
			{
				// Only direct children of the first Protocols element are read; whitespace and
				// other non-element nodes are skipped, and tag names match ignoring case.
				NodeList childNodes = nodeProtocols.item(0).getChildNodes();
				if( childNodes != null )
				{
					for(int nodeIdx = 0; nodeIdx < childNodes.getLength(); nodeIdx++)
					{
						Node childNode = childNodes.item(nodeIdx);
						if(childNode.getNodeType() == Node.ELEMENT_NODE)
						{
							Element nodeProtocol = (Element)childNode;
							if(nodeProtocol != null && nodeProtocol.getTagName().equalsIgnoreCase("Protocol"))
							{
								ProtocolItem itemProtocol  = new ProtocolItem();
								
								itemProtocol.setId(nodeProtocol.getAttribute("id"));
								itemProtocol.setDeviceType(nodeProtocol.getAttribute("devicetype"));
								itemProtocol.setModuleName(nodeProtocol.getAttribute("windows_modulename"));
								itemProtocol.setTargetPath(nodeProtocol.getAttribute("windows_targetpath"));
								itemProtocol.setModuleNameOSX(nodeProtocol.getAttribute("macos_modulename"));
								itemProtocol.setTargetPathOSX(nodeProtocol.getAttribute("macos_targetpath"));
								itemProtocol.setClassName(nodeProtocol.getAttribute("html5_classname"));
								itemProtocol.setAndroidClassName(nodeProtocol.getAttribute("android_classname"));
								itemProtocol.setiOSClassName(nodeProtocol.getAttribute("ios_classname"));
								
								String deviceType = itemProtocol.getDeviceType();
								// Splits on commas without trimming and matches case-sensitively:
								// "Windows,HTML5" sets bWindows and bHTML5, while "Windows, HTML5"
								// sets only bWindows because " HTML5" keeps its leading space.
								// Unknown names set nothing, and the item is stored either way.
								String []deviceList = deviceType.split("\\,");
								for( int idx = 0; idx < deviceList.length; idx++ )
								{
									// Check DeviceType
									if(deviceList[idx].equals(SYSTEM_WINDOWS))
										itemProtocol.setbWindows(true);
									else if(deviceList[idx].equals(SYSTEM_MACOS))
										itemProtocol.setbOSX(true);
									else if(deviceList[idx].equals(SYSTEM_ANDROID))
										itemProtocol.setbAndroid(true);
									else if(deviceList[idx].equals(SYSTEM_IOS))
										itemProtocol.setbiOS(true);
									else if(deviceList[idx].equals("HTML5"))
										itemProtocol.setbHTML5(true);							
								}
								
								arrProtocol.add(itemProtocol);
							}
						}						
					}
				}
			}
			
			return true;
		}
		
		logger.error("Cannot find XML node.");
		return false;
	}
	
	/**
	 * Converts on first request; after LOAD_FAIL the empty string left by clear is returned and
	 * conversion is not retried.
	 */
	public String getServiceList()
	{
		if(loadServiceList == GENERATE_LOAD_TYPE.LOAD_NONE)
			conversionServices();		
		return serviceList;		
	}
	
	public String getExternalList()
	{
		if(loadExternalList == GENERATE_LOAD_TYPE.LOAD_NONE)
			conversionExternals();		
		return externalList;			
	}
	
	/**
	 * Meaningful only after initialize; before that the field is null.
	 */
	public String getCompLibPath()
	{
		return baseCompLibPath;
	}
		
	/**
	 * Converts once per LOAD_NONE; the result also holds HTML5 protocols, so it depends on
	 * protocols read in initialize.
	 */
	public String getComponentList()
	{
		if(loadComponentList == GENERATE_LOAD_TYPE.LOAD_NONE)
			conversionComponents();		
		return componentList;			
	}
	
	/**
	 * conversionDeviceAdaptors never sets loadDeviceAdaptorList, so each call rebuilds the adaptor
	 * list from scratch.
	 */
	public String getDeviceAdaptors()
	{
		if(loadDeviceAdaptorList == GENERATE_LOAD_TYPE.LOAD_NONE)
			conversionDeviceAdaptors();		
		return deviceAdaptorList;			
	}
	
	/**
	 * Reloads services from the document, then rebuilds serviceList from scratch; a failed reload
	 * marks LOAD_FAIL and leaves the string as it was.
	 */
	void conversionServices()
	{
		if(getServiceInfoList() == false)
		{
			loadServiceList = GENERATE_LOAD_TYPE.LOAD_FAIL;
			return;
		}
			
		// The first line registers the TypeDefinition file, named by PathUtil's file name and
		// extension of path. One talrifen._addService line per Service follows, each ending in
		// \r\n.
		serviceList = "talrifen._setTypeDefinitionURL(\"";
		
		PathUtil cPath  = new PathUtil(path);
		String typedefUrl = cPath.getFileName() + "." + cPath.getFileExt();
		
		serviceList += typedefUrl;
		serviceList += "\");";
		serviceList += "\r\n";
		
		// Worked example: prefix Base, type form, url ./Base/, cache level session, empty
		// codepage, language x, version 1 and communication version 2 give the _addService call
		// with arguments "Base", "form", "./Base/", "session", null, "x", "1", "2" (the url text
		// shown is what convertUrl returned).
		int nCount = arrService.size();
		for(int i = 0; i < nCount; i++)
		{
			ServiceItem itemSvc = arrService.get(i);
			if(itemSvc != null)
			{
				String line = "talrifen._addService(\"";	
				line += itemSvc.getPrefixID();
				line += "\", \"";
				line += itemSvc.getType();
				line += "\", \"";
				line += itemSvc.getUrl();
				line += "\", \"";
				line += itemSvc.getCacheLevel();
				
				// A codepage that is empty or the literal text null is written as a bare script
				// null; any other value is quoted. Attribute values are inserted without escaping.
				if(itemSvc.getCodePage().equals("null") == false && itemSvc.getCodePage().isEmpty() == false)
				{
					line += "\", \"";
					line += itemSvc.getCodePage();
					line += "\", \"";
				}					
				else
				{
					line += "\", ";		// Without quotation marks(") if the attribute value is null.
					line += "null";
					line += ", \"";
				}
				
				line += itemSvc.getLanguage();
				line += "\", \"";
				line += itemSvc.getVersion();
				line += "\", \"";
				line += itemSvc.getCommVersion();
				line += "\");";
				
				line += "\r\n";				
				
				serviceList += line;				
			}
		}
		
		loadServiceList = GENERATE_LOAD_TYPE.LOAD_SUCCESS;
	}
	
	/**
	 * Reads only direct Service children of the first Services element, with type and url
	 * normalized through GenerateHelper before storing; returns false only when the document has
	 * no root.
	 */
	boolean getServiceInfoList()
	{
		arrService.clear();
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if(nodeTD != null)
		{
			NodeList nodeList = nodeTD.getElementsByTagName("Services");
			if(nodeList != null && nodeList.getLength()>0)
			{
				Node nodeServices = nodeList.item(0);
				for(Node node = nodeServices.getFirstChild(); node != null; node = node.getNextSibling())
				{
					if(node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element nodeSvc = (Element)node;
						if(nodeSvc.getTagName().equalsIgnoreCase("Service"))
						{
							ServiceItem itemSvc = new ServiceItem();
							
							itemSvc.setPrefixID(nodeSvc.getAttribute("prefixid"));
							
							itemSvc.setType(nodeSvc.getAttribute("type"));
							// The raw attribute is stored first so the helper receives it through
							// the getter; the normalized value then replaces it.
							itemSvc.setType(GenerateHelper.checkServiceType(itemSvc.getType()));
							
							itemSvc.setUrl(nodeSvc.getAttribute("url"));
							itemSvc.setUrl(GenerateHelper.convertUrl("url", itemSvc.getUrl()));
							
							itemSvc.setCacheLevel(nodeSvc.getAttribute("cachelevel"));
							itemSvc.setCodePage(nodeSvc.getAttribute("codepage"));
							itemSvc.setLanguage(nodeSvc.getAttribute("language"));
							
							itemSvc.setVersion(nodeSvc.getAttribute("version"));
							itemSvc.setCommVersion(nodeSvc.getAttribute("communicationversion"));
							
							arrService.add(itemSvc);
						}
					}
				}
			}
			
			return true;
		}
		
		logger.error("Cannot find XML node.");
		return false;
	}
	
	/**
	 * Appends to externalList without emptying it; clear empties it, and the LOAD_NONE check in
	 * the getter keeps a second conversion from duplicating lines.
	 */
	void conversionExternals()
	{
		if(getExternalInfoList() == false)
		{
			loadExternalList = GENERATE_LOAD_TYPE.LOAD_FAIL;
			return;
		}
			
		int nCount = arrExternal.size();
		for(int i = 0; i < nCount; i++)
		{
			ExternalItem itemExt = arrExternal.get(i);
			if(itemExt != null)
			{
				String line = "talrifen._addExternal(";
				line += "\"" + itemExt.getID() + "\"";
				line += ", \"" + itemExt.getUrl() + "\"";
				line += ", \"" + itemExt.getType() + "\"";
				line += ", \"" + itemExt.getLoadType() + "\"";
				line += ", \"" + itemExt.getCrossOrigin() + "\"";
				line += ", \"" + itemExt.getIntegrity() + "\"";
				
				// Template items carry their trimmed text as source, written single-quoted; items
				// whose source is empty end with an empty double-quoted argument.
				if(itemExt.getSource().isEmpty() == true)
				{
					line += ", \"\");";
				}
				else
				{
					line += ", '" + itemExt.getSource() + "');";
					
				}
				
				line += "\r\n";			
				
				externalList += line;				
			}
		}
		
		loadExternalList = Defines.GENERATE_LOAD_TYPE.LOAD_SUCCESS;
	}
	
	/**
	 * Collects External items first and HTMLTemplate items after them, each from direct children
	 * of the first matching section; returns false only when the document has no root.
	 */
	boolean getExternalInfoList()
	{
		arrExternal.clear();
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if(nodeTD != null)
		{
			NodeList nodeList = nodeTD.getElementsByTagName("Externals");
			if(nodeList != null && nodeList.getLength()>0)
			{
				for(Node node = nodeList.item(0).getFirstChild(); node != null; node = node.getNextSibling())
				{
					// Node type 1 is Node.ELEMENT_NODE, so text and comment nodes between entries
					// are skipped.
					if(node.getNodeType() == 1)
					{
						Element nodeExt = (Element)node;
						if(nodeExt.getTagName().equalsIgnoreCase("External"))
						{
							ExternalItem itemExt = new ExternalItem();
							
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
			
			// HTMLTemplate children become items of type template keyed by templateid; url, load
			// type, cross-origin and integrity are not set for them here.
			nodeList = nodeTD.getElementsByTagName("HTMLTemplates");
			if(nodeList != null && nodeList.getLength()>0)
			{
				for(Node node = nodeList.item(0).getFirstChild(); node != null; node = node.getNextSibling())
				{
					if(node.getNodeType() == 1)
					{
						Element nodeHtml = (Element)node;
						if(nodeHtml.getTagName().equalsIgnoreCase("HTMLTemplate"))
						{
							ExternalItem itemExt = new ExternalItem();

							itemExt.setID(nodeHtml.getAttribute("templateid"));
							itemExt.setType("template");
							
							String txt = nodeHtml.getTextContent();
							itemExt.setSource(txt == null ? "" : txt.trim());

							arrExternal.add(itemExt);
						}
					}
				}
			}
			
			return true;
		}
		
		logger.error("Cannot find XML node.");
		return false;
	}
	
	/**
	 * Builds a registerclass array: one object per Component that has object metadata, then one
	 * per HTML5 protocol typed Protocol, closed with a CRLF and ];. metaInfo must be set before
	 * this runs.
	 */
	void conversionComponents()
	{
		componentList = "var registerclass = [" + "\r\n";
		
		String compList = "";
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if(nodeTD != null)
		{
			NodeList nodeList = nodeTD.getElementsByTagName("Components");
			if(nodeList != null && nodeList.getLength()>0)
			{
				Node nodeComponents = nodeList.item(0);
				for(Node node = nodeComponents.getFirstChild(); node != null; node = node.getNextSibling())
				{
					if(node.getNodeType() == 1)
					{
						Element nodeComp = (Element)node;
						if(nodeComp.getTagName().equalsIgnoreCase("Component"))
						{
							String ID = nodeComp.getAttribute("id");
							String type = nodeComp.getAttribute("type");
							String className = nodeComp.getAttribute("classname");

							// Skip components without object meta info
							ObjectInfo objInfo = metaInfo.findObjectInfoByClassName(className);
							if( objInfo == null )
							{
								logger.error(String.format("Cannot find object '%s'.", className));					
								continue;
							}
							
							// The separator goes before every entry but the first, so the array
							// never gets a trailing comma.
							if(compList.isEmpty() == false)
							{
								compList += ",";
								compList += "\r\n";
							}
							
							// Example: id Button, classname x.Button, type JS give two tabs and
							// then {"id":"Button", "classname":"x.Button", "type":"JS"}, with
							// Common.quote supplying the quotes.
							String line = "\t\t";
							line += "{";
							line += "\"id\"";
							line += ":";
							line += Common.quote(ID);
							line += ", ";
							line += "\"classname\"";
							line += ":";
							line += Common.quote(className);
							line += ", ";
							line += "\"type\"";
							line += ":";
							line += Common.quote(type);
							line += "}";
							
							compList += line;
						}
					}
				}
			}
		}
		
		// Protocol 정보 추가
		int nCount = arrProtocol.size();
		for(int i = 0; i < nCount; i++)
		{
			ProtocolItem itemProtocol = arrProtocol.get(i);
			// Protocols come from arrProtocol as read by initialize, not from the document at this
			// point.
			if(itemProtocol != null)
			{
				if( itemProtocol.isbHTML5() == false )		// Only Add HTML5 Protocol
					continue;
					
				String type = "Protocol";
				
				if(compList.isEmpty() == false)
				{
					compList += ",";
					compList += "\r\n";
				}
				
				String line = "\t\t";
				line += "{";
				line += "\"id\"";
				line += ":";
				line += Common.quote(itemProtocol.getId());
				line += ", ";
				line += "\"classname\"";
				line += ":";
				line += Common.quote(itemProtocol.getClassName());		
				line += ", ";
				line += "\"type\"";
				line += ":";
				line += Common.quote(type);
				line += "}";
				
				compList += line;
				
			}
		}
		
		compList += "\r\n";
		compList += "];";
		
		componentList += compList;
		loadComponentList = Defines.GENERATE_LOAD_TYPE.LOAD_SUCCESS;
	}
	
	/**
	 * Emits one call per adaptor that has metadata, for example this._addDeviceAdaptor("cam",
	 * CameraClass, {quality:"high"}); the class name is not quoted, so it stands in the script as
	 * an identifier.
	 */
	void conversionDeviceAdaptors()
	{
		deviceAdaptorList = "";
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if(nodeTD != null)
		{
			NodeList nodeList = nodeTD.getElementsByTagName("DeviceAdaptors");
			if(nodeList != null && nodeList.getLength()>0)
			{
				Element nodeDeviceAdaptors = (Element)nodeList.item(0);
				
				// The DeviceAdaptor list is used only to find the first one; the loop then walks
				// that element and its following siblings, and handles every element sibling as an
				// adaptor whatever its tag.
				nodeList = nodeDeviceAdaptors.getElementsByTagName("DeviceAdaptor");
	            if(nodeList != null && nodeList.getLength() > 0)
	            {
	                Node node = nodeList.item(0);
	                while(node != null)
	                {
	                    if(node.getNodeType() == 1)
	                    {
	                    	Element nodeAdaptor = (Element)node;
	                        
	                    	String ID = nodeAdaptor.getAttribute("id");
	                    	String className = nodeAdaptor.getAttribute("classname");
	                    	
	                    	ObjectInfo objectInfo = metaInfo.findObjectInfoByClassName(className);
	                        if(objectInfo == null )
	                        {
	            				// continue skips the advance at the end of the loop, so the skip
	            				// has to move to the next sibling itself.
	            				node = node.getNextSibling();
	                            continue;
	                        }
	                        
	                        deviceAdaptorList += "this._addDeviceAdaptor(";
	                        
	                        deviceAdaptorList += "\"";
	                        deviceAdaptorList += ID;
	                        deviceAdaptorList += "\"";
	                        
	                        deviceAdaptorList += ", ";
	                        deviceAdaptorList += className;
	                                                
	                        // Reassigning nodeList does not disturb the walk, which follows
	                        // sibling links; only the first Configuration descendant supplies the
	                        // options object.
	                        nodeList = nodeAdaptor.getElementsByTagName("Configuration");
	                        if(nodeList != null && nodeList.getLength() > 0)
	                        {
	                        	Element nodeConfigure = (Element)nodeList.item(0);

	                            deviceAdaptorList += ", {";
	                            
	                            NamedNodeMap attributes = nodeConfigure.getAttributes();
	                            int nAttrCount = attributes.getLength();
	                            for(int i = 0; i < nAttrCount; i++)
	                            {
	                                Attr attrNode = (Attr)attributes.item(i);
	                                String attId = attrNode.getName();
	                                String attVal = attrNode.getValue();
	                                
	                                // Only attributes that name a property in the adaptor's
	                                // metadata are written; values are quoted but not escaped.
	                                Property propertyInfo = objectInfo.findPropertyInfo(attId);
	                                if(propertyInfo != null)
	                                {
	                                	deviceAdaptorList += attId;
	                                	deviceAdaptorList += ":";
	                                	deviceAdaptorList += "\"";
	                                	deviceAdaptorList += attVal;
	                                	deviceAdaptorList += "\"";
	                                    
	                                    if(i < nAttrCount - 1)
	                                    	deviceAdaptorList += ", ";
	                                }
	                            }

	                            deviceAdaptorList += "}";
	                        }
	                        
	                        deviceAdaptorList += ");";
	                    }
	                    
						// A CRLF goes between entries whenever any sibling follows, whether an
						// element or a text node.
						node = node.getNextSibling();
	                    if(node != null)
	                    	deviceAdaptorList += "\r\n";
	                }
	            }
	        }
	    }
	}
	
	/**
	 * Resolves the matching service's url against basePath, or against the document path when
	 * basePath is empty, and ensures it ends in the path divider; returns empty when no service
	 * has that prefix.
	 */
	public String getPrefixPath(String prefixID, String basePath)
	{
		String pathStr = "";	
		
		if( basePath.isEmpty() )
			basePath = path;		
		
		Element nodeService = getServiceNode(prefixID);
		if(nodeService != null)
		{
			pathStr = nodeService.getAttribute("url");
			pathStr = Common.getAbsolutePath(pathStr, basePath);

			if(pathStr.charAt(pathStr.length()-1) != Defines.CY_PATH_DIVIDOR_C)
				pathStr += Defines.CY_PATH_DIVIDOR_C;
			
			return pathStr;
		}
		
		return pathStr;
	}
	
	/**
	 * Returns the first element child of the first Services element whose prefixid equals the id
	 * exactly, without checking the child's tag name; an empty id returns null without searching.
	 */
	public Element getServiceNode(String prefixID) 
	{
		if(prefixID.isEmpty())
			return null;
		
		Element nodeRoot = xmlDoc.getDocumentElement();
		if( nodeRoot == null)
			return null;
		
		NodeList nodeList = nodeRoot.getElementsByTagName("Services");
		if(nodeList != null && nodeList.getLength()>0)
		{
			Node nodeServiceGroup = nodeList.item(0);
			
			for(Node node = nodeServiceGroup.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if(node.getNodeType() == 1)
				{
					Element nodeService = (Element)node;
	
					String id = nodeService.getAttribute("prefixid");
					if(id.equals(prefixID))
						return nodeService;
				}
			}
		}
		else
			return null;
		
		return null;
	}
	
	/**
	 * Must be called before component, device-adaptor, framework and module-component conversions
	 * and before convertObjectidToClassname, because they all read metaInfo.
	 */
	public void setMetaInfoReader(MetaInfoManager metaInfo)
	{
		this.metaInfo = metaInfo;
	}	

	// Last Generated
	public boolean checkLastGenerated()
	{
		// Starts true and is narrowed only by the check of the document's own file, so the method
		// returns true exactly when that check reports skip.
		boolean lastGenerated = true;
		
		// Last Generated
		lastGenerated &= ((generator.checkLastGenerated(path, false, null)) == GeneratedInfo.TYPE.skip);
		
		// Library Info for History(Checksum)
		List<String> arrModuleList = new ArrayList<>();
		// Framework.json in the base library is always checked, ahead of the module files.
		String libPath = generator.getParseCmd().getBaseLibPath() + File.separator + "framework" + File.separator + "Framework.json";
		arrModuleList.add(libPath);
		
		Element nodeTD = xmlDoc.getDocumentElement();
		if( nodeTD != null )
		{
			Node nodeModules = com.talrifen.build.generate.generator.Common.getChildNode(nodeTD, "Modules", 0);
			if(nodeModules != null)
			{
				String libFullPath = generator.getParseCmd().getBaseLibPath() + File.separator + "component" + File.separator;
				String userLibFullPath = Common.getPathEndSlash(generator.getParseCmd().getRootPath());
				   userLibFullPath += "_extlib_" + File.separator;

				Element elemModule;
				Node nodeModule = nodeModules.getFirstChild();
				while(nodeModule != null)
				{
					if(nodeModule.getNodeType() != Node.ELEMENT_NODE)
					{
						nodeModule = nodeModule.getNextSibling();
						continue;
					}

					elemModule = (Element)nodeModule;
					// The walk stops at the first element child not tagged module, so any modules
					// after it are not checked.
					if("module".equalsIgnoreCase(elemModule.getTagName()) == false)
						break;

					String url = elemModule.getAttribute("url");
					// extlib:: urls are rooted in the project's _extlib_ folder, and other urls
					// are resolved against the library component folder.
					if(url.indexOf("extlib::") >= 0)
					{
						url = url.replace("extlib::", userLibFullPath);
					}
					else 
					{
						url = Common.getAbsolutePath(url, libFullPath);
					}
					
					arrModuleList.add(url);
					
					nodeModule = nodeModule.getNextSibling();
				}
			}
		}

		// Module results never change the return value: skip leaves it as it is, generate only
		// removes that path's stored checksum entry, and other states do nothing.
		for(int idx = 0; idx < arrModuleList.size(); idx++)
		{
			GeneratedInfo.TYPE enType = generator.checkLastGenerated(arrModuleList.get(idx), false, null);
			if(enType == GeneratedInfo.TYPE.skip)				
			{
				lastGenerated &= true;
			}
			else if(enType == GeneratedInfo.TYPE.generate)
			{
			  // Delete GeneratedChecksum (to Generate for History)
			  generator.getGeneratedChecksumList().searchDeleteItem(arrModuleList.get(idx),  "", true);				
			}
		}
		
		return lastGenerated;
	}
	
	/**
	 * Returns the classname of the first Component whose id matches exactly, otherwise the default
	 * class name from metaInfo; returns empty when the root or the Components section is missing.
	 */
	public String convertObjectidToClassname(String ID)
	{
		Element nodeTD = xmlDoc.getDocumentElement();
		if(nodeTD == null)
			return "";

		NodeList nodeList = nodeTD.getElementsByTagName("Components");
		if(nodeList != null && nodeList.getLength()>0)
		{
			Node nodeComponents = nodeList.item(0);
			for(Node node = nodeComponents.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if(node.getNodeType() == 1)
				{
					Element nodeComp = (Element)node;
					if(nodeComp.getTagName().equalsIgnoreCase("Component"))
					{
						String objectID = nodeComp.getAttribute("id");
						
						if(objectID.equals(ID))
						{
							String className = nodeComp.getAttribute("classname");
							return className;
						}
					}
				}
			}
			
			// 일치하는 id가 없으면, default classname을 돌려줌
			String className = metaInfo.getDefaultClassName(ID);
			return className;			
		}
		else
			return "";
	}
	
	/**
	 * Adds the files of one service, or of every service when prefixID is empty, to arrFileList
	 * without duplicates and returns the list size, which counts entries the caller added before;
	 * -1 means no root or no Services element.
	 */
	public int getServiceListPath(String prefixID, List<String> arrFileList)
	{
		boolean bAllService = prefixID.isEmpty();
		
		String servicePath = "";
		
		Element nodeRoot = xmlDoc.getDocumentElement();
		if( nodeRoot == null)
			return -1;
		
		NodeList nodeList = nodeRoot.getElementsByTagName("Services");
		if(nodeList == null || nodeList.getLength()<=0)
			return -1;
		
		Node nodeServiceGroup = nodeList.item(0);
		// Reset on every call, so the flags describe only the services this scan visited.
		bExtlib = false;
		bExistPlugin = false;
		
		for(Node node = nodeServiceGroup.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if(node.getNodeType() == 1)
			{
				Element nodeService = (Element)node;
				
				String type = nodeService.getAttribute("type");
				String ID = nodeService.getAttribute("prefixid");
				
				if(bAllService == false && ID.equals(prefixID) == false)	// specific service가 아니면 해당되지 않음.
					continue;
				
				if(bAllService && type.equals("resource") 
					&& (ID.equals("theme") || ID.equals("initvalue")))		// theme, initvalue는 제외
					continue;
				
				// Each service url is resolved against the document path and given a trailing
				// divider before files are listed.
				servicePath = nodeService.getAttribute("url");
				servicePath = Common.getAbsolutePath(servicePath, path);
				if(servicePath.charAt(servicePath.length()-1) != Defines.CY_PATH_DIVIDOR_C)
					servicePath += Defines.CY_PATH_DIVIDOR_C;
				
				int fileCount = 0;
				List<String> arrFileList2 = new ArrayList<String>();
				if(type.equalsIgnoreCase("resource"))
				{
					String ext = getServiceExt(nodeService);
					
					boolean bSubDir = false;
					// These four resource prefixes are listed recursively; extlib and plugin also
					// raise the flags read by checkExtlibPath and isExistPluginPath.
					if(ID.equals("imagerc") || ID.equals("theme") || ID.equals("extlib") || ID.equals("plugin"))
					{
						bSubDir = true;
						
						if(ID.equals("extlib"))
							bExtlib = true;
						
						if(ID.equals("plugin"))
							bExistPlugin = true;
					}

					fileCount = Common.getFileList(arrFileList2, servicePath, ext, bSubDir, false, true);					
					
					for(int i = 0; i < fileCount; i++)
					{
						String filePath = arrFileList2.get(i);
						// Used as a duplicate check, so a file reached through two services is
						// added once.
						if(Common.findString(arrFileList, filePath, true) < 0)
						{
							arrFileList.add(filePath);
						}
					}
				}	
				else if(type.equalsIgnoreCase("file") || type.equalsIgnoreCase("form") 
						|| type.equalsIgnoreCase("js") || type.equalsIgnoreCase("resource"))
				{
					// For non-resource services, the flags follow folder names in the resolved
					// path rather than the prefix id.
					if(servicePath.indexOf("_extlib_") >= 0)
					{
						bExtlib = true;						
					}
					
					if(servicePath.indexOf("_plugins_") >= 0)
					{
						bExistPlugin = true;
					}
					
					String ext = getServiceExt(nodeService);
					String subDir = nodeService.getAttribute("include_subdir");
					
					// Recursion here follows the service's include_subdir attribute instead of a
					// fixed list of prefixes.
					boolean bSubDir = Common.stringToBoolean(subDir);
					
					fileCount = Common.getFileList(arrFileList2, servicePath, ext, bSubDir, false, true);
					
					for(int i = 0; i < fileCount; i++)
					{
						String filePath = arrFileList2.get(i);
						
						PathUtil cPath = new PathUtil(filePath);
						// Files with the xtheme extension, in any case, are never taken from these
						// services.
						if(cPath.getFileExt().equalsIgnoreCase("xtheme")) 
						{
							continue;
						}
						
						if(Common.findString(arrFileList, filePath, true) < 0)
						{
							arrFileList.add(filePath);
						}
					}
				}
				
				// With a specific prefix the scan ends at the first matching service.
				if(bAllService == false && ID.equals(prefixID) == true)		// Specific Service이면 더이상 볼 필요가 없음.
					return arrFileList.size();
			}
		}
		
		return arrFileList.size();
	}
	
	/**
	 * Maps a service type to a semicolon-separated extension list: file turns commas in its
	 * file_ext attribute into semicolons ("js,json" becomes "js;json"), and types not listed,
	 * resource among them, give empty.
	 */
	String getServiceExt(Element nodeService)
	{
		String type = nodeService.getAttribute("type");
		if(type.equalsIgnoreCase("file"))
		{
			String ext = nodeService.getAttribute("file_ext");
			return ext.replace(",", ";");
		}
		else if(type.equalsIgnoreCase("form"))
		{
			return "xfdl;xjs;js";
		}
		else if(type.equalsIgnoreCase("js"))
		{
			return "js;xjs";
		}
		else if(type.equalsIgnoreCase("xcss"))
		{
			return "css;xcss";
		}
		
		return "";				
	}
	
	public boolean checkExtlibPath()
	{
		return bExtlib;
	}
	
	/**
	 * Adds the first existing module path whose extlib:: or plugin:: url contains modulename and
	 * returns true. The match is a substring test, so the name Comp also matches MyComp. Returns
	 * false when no module qualifies or there is no Modules child.
	 */
	public boolean getExtlibModule(List<String> arrPath, String modulename) 
	{
		Element nodeTD = xmlDoc.getDocumentElement();
		if(nodeTD == null)
			return false;
		
		Node nodeModules = com.talrifen.build.generate.generator.Common.getChildNode(nodeTD, "Modules", 0);
		if(nodeModules == null)
			return false;

		String rootPath = Common.getPathEndSlash(generator.getParseCmd().getRootPath());
		// The prefixes are replaced with the _extlib_ and _plugins_ folders under the project
		// root, each ending in the path divider.
		String userLibFullPath = rootPath;	   userLibFullPath += "_extlib_";		   userLibFullPath += Defines.CY_PATH_DIVIDOR_C;
		String pluginFullPath = rootPath; 		pluginFullPath += "_plugins_";  	   pluginFullPath += Defines.CY_PATH_DIVIDOR_C;

		Element elemModule;
		Node nodeModule = nodeModules.getFirstChild();
		while(nodeModule != null)
		{
			if(nodeModule.getNodeType() != Node.ELEMENT_NODE)
			{
				nodeModule = nodeModule.getNextSibling();
				continue;
			}

			elemModule = (Element)nodeModule;
			if("module".equalsIgnoreCase(elemModule.getTagName()) == false)
			{
				nodeModule = nodeModule.getNextSibling();
				continue;
			}

			String moduleFullPath = elemModule.getAttribute("url");
			if(moduleFullPath.indexOf("extlib::") >= 0)
			{
				if(moduleFullPath.indexOf(modulename) >= 0)
					moduleFullPath = moduleFullPath.replace("extlib::", userLibFullPath);
			}
			else if(moduleFullPath.indexOf("plugin::") >= 0)	
			{
				if(moduleFullPath.indexOf(modulename) >= 0)
					moduleFullPath = moduleFullPath.replace("plugin::", pluginFullPath);
			}	
			else 
			{
				nodeModule = nodeModule.getNextSibling();
				continue;
			}
			
			if(Common.isExistPath(moduleFullPath) == true)
			{
				arrPath.add(moduleFullPath);
				return true;
			}
			
			nodeModule = nodeModule.getNextSibling();
		}
		
		return false;
	}
	
	/**
	 * Collects JSON module paths into arrPath. allModule takes Framework.json, Resource.json and
	 * every module; otherwise only extlib or plugin modules whose flag is set are taken. Returns
	 * false only when the root or the Modules section is missing.
	 */
	public boolean getModuleJSONList(List<String> arrPath, boolean allModule, boolean extlibModule, boolean generatePlugin) 
	{
		if(allModule)																	// Generate All Module
		{
			String frameworkPath = generator.getParseCmd().getBaseLibPath();
			frameworkPath = Common.getPathEndSlash(frameworkPath);
			frameworkPath += "framework";
			frameworkPath += Defines.CY_PATH_DIVIDOR_C;
			String frameworkJson = frameworkPath + "Framework.json";

			// A missing file is logged and reported to the generator, but collection goes on with
			// the next path.
			if(Common.isExistPath(frameworkJson))
				arrPath.add(frameworkJson);
			else
			{
				logger.error(String.format("Cannot find the %s : \"%s\"", "file", frameworkJson));
				generator.generateFail(frameworkJson, "Cannot find the file.");
			}
			
			String resourcePath = generator.getParseCmd().getBaseLibPath();
			resourcePath = Common.getPathEndSlash(resourcePath);
			resourcePath += "resources";
			resourcePath += Defines.CY_PATH_DIVIDOR_C;
			String resourceJson = resourcePath + "Resource.json";

			if(Common.isExistPath(resourceJson))
				arrPath.add(resourceJson);
			else
			{
				logger.error(String.format("Cannot find the %s : \"%s\"", "file", resourceJson));
				generator.generateFail(resourceJson, "Cannot find the file.");
			}
			
			// Framework and resource files are added before the document is checked, so arrPath
			// may already hold them when false is returned.
			Element nodeTD = xmlDoc.getDocumentElement();
			if(nodeTD == null)
				return false;

			NodeList nodeList = nodeTD.getElementsByTagName("Modules");
			if(nodeList == null || nodeList.getLength()<=0)
				return false;			
			Node nodeModules = nodeList.item(0);			

			String libFullPath = generator.getParseCmd().getBaseLibPath();
			libFullPath = Common.getPathEndSlash(libFullPath);
			libFullPath += "component";
			libFullPath += Defines.CY_PATH_DIVIDOR_C;

			String rootPath = Common.getPathEndSlash(generator.getParseCmd().getRootPath());
			String userLibFullPath = rootPath;	   userLibFullPath += "_extlib_";		   userLibFullPath += Defines.CY_PATH_DIVIDOR_C;
			String pluginFullPath = rootPath; 		pluginFullPath += "_plugins_";  	   pluginFullPath += Defines.CY_PATH_DIVIDOR_C;


			for(Node node = nodeModules.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if(node.getNodeType() == 1)
				{
					Element nodeModule = (Element)node;

					if(nodeModule.getTagName().equalsIgnoreCase("module"))
					{
						String moduleFullPath = nodeModule.getAttribute("url");
						if(moduleFullPath.indexOf("extlib::") >= 0)
						{
							moduleFullPath = moduleFullPath.replace("extlib::", userLibFullPath);
						}
						else if(moduleFullPath.indexOf("plugin::") >= 0)
						{
							moduleFullPath = moduleFullPath.replace("plugin::", pluginFullPath);
						}
						else		// in general case
						{
							// Plain urls are resolved against the library component folder.
							moduleFullPath = Common.getAbsolutePath(moduleFullPath, libFullPath);						
						}
						
						if(Common.isExistPath(moduleFullPath))
							arrPath.add(moduleFullPath);
						else
						{
							logger.error(String.format("Cannot find the %s : \"%s\"", "file", moduleFullPath));
							generator.generateFail(moduleFullPath, "Cannot find the file.");
						}
					}
				}
			}
			
		}
		else if(extlibModule || generatePlugin)																// extlib, plugin module만 생성
		{
			Element nodeTD = xmlDoc.getDocumentElement();
			if(nodeTD == null)
				return false;

			Node nodeModules = com.talrifen.build.generate.generator.Common.getChildNode(nodeTD, "Modules", 0);
			if(nodeModules == null)
				return false;

			String rootPath = Common.getPathEndSlash(generator.getParseCmd().getRootPath());
			String userLibFullPath = rootPath;	   		userLibFullPath += "_extlib_";		   	userLibFullPath += Defines.CY_PATH_DIVIDOR_C;
			String pluginFullPath = rootPath; 			pluginFullPath += "_plugins_";  	   	pluginFullPath += Defines.CY_PATH_DIVIDOR_C;

			Element elemModule;
			Node nodeModule = nodeModules.getFirstChild();
			while(nodeModule != null)
			{
				if(nodeModule.getNodeType() != Node.ELEMENT_NODE)
				{
					nodeModule = nodeModule.getNextSibling();
					continue;
				}

				elemModule = (Element)nodeModule;
				if("module".equalsIgnoreCase(elemModule.getTagName()) == false)
				{
					nodeModule = nodeModule.getNextSibling();
					continue;
				}

				String moduleFullPath = elemModule.getAttribute("url");
				// Only prefixes whose flag is set are kept: with extlibModule true and
				// generatePlugin false, plugin:: and plain urls are skipped.
				if(moduleFullPath.indexOf("extlib::") >= 0 && extlibModule)
				{
					moduleFullPath = moduleFullPath.replace("extlib::", userLibFullPath);
				}
				else if(moduleFullPath.indexOf("plugin::") >= 0 && generatePlugin)	
				{
					moduleFullPath = moduleFullPath.replace("plugin::", pluginFullPath);
				}	
				else
				{
					nodeModule = nodeModule.getNextSibling();
					continue;
				}
				
				if(Common.isExistPath(moduleFullPath))
					arrPath.add(moduleFullPath);
				else
				{
					logger.error(String.format("Cannot find the %s : \"%s\"", "file", moduleFullPath));
					generator.generateFail(moduleFullPath, "Cannot find the file.");
				}
				
				nodeModule = nodeModule.getNextSibling();
			}
		
		}
		
		// Also reached when no mode flag is set, with nothing added.
		return true;
	}
	
	/**
	 * The first call converts the Update section for all four platforms and records each
	 * platform's updatetype as a side effect; update_max returns empty.
	 */
	public String getUpdateList(GE_UPDATE_TYPE enType)
	{
		if(loadUpdateList == GENERATE_LOAD_TYPE.LOAD_NONE)
		{
			Element nodeTD = xmlDoc.getDocumentElement();
			conversionUpdates(nodeTD);			
		}
		
		if(enType == GE_UPDATE_TYPE.update_windows)
			return updateList_Windows;
		else if(enType == GE_UPDATE_TYPE.update_android)
			return updateList_Android;
		else if(enType == GE_UPDATE_TYPE.update_ios)
			return updateList_iOS;
		else if(enType == GE_UPDATE_TYPE.update_osx)
			return updateList_OSX;
				
		return "";			
	}
	
	/**
	 * The first call builds deploy output for every platform; update_max returns empty.
	 */
	public String getDeployInfo(GE_UPDATE_TYPE enType)
	{
		if(loadDeployInfo == GENERATE_LOAD_TYPE.LOAD_NONE)
		{
			Element nodeTD = xmlDoc.getDocumentElement();
			conversionDeployInfo(nodeTD);			
		}
		
		if(enType == GE_UPDATE_TYPE.update_windows)
			return deployInfo_Windows;
		else if(enType == GE_UPDATE_TYPE.update_android)
			return deployInfo_Android;
		else if(enType == GE_UPDATE_TYPE.update_ios)
			return deployInfo_iOS;
		else if(enType == GE_UPDATE_TYPE.update_osx)
			return deployInfo_OSX;
				
		return "";					
	}
	
	/**
	 * Splits the Os children of the first Update element into per-platform lists and records each
	 * platform's updatetype.
	 */
	void conversionUpdates(Element nodeRoot)
	{
		updateList_Windows = "";
		updateList_Android = "";
		updateList_iOS = "";
		updateList_OSX = "";
		
		Element nodeTD = nodeRoot;
		if(nodeTD != null)
		{
			NodeList nodeList = nodeTD.getElementsByTagName("Update");
			if(nodeList != null && nodeList.getLength()>0)
			{
				Node nodeUpdate = nodeList.item(0);
				for(Node node = nodeUpdate.getFirstChild(); node != null; node = node.getNextSibling())
				{
					if(node.getNodeType() == 1)
					{
						Element nodeItem = (Element)node;
						if(nodeItem.getTagName().equalsIgnoreCase("Os"))
						{
							String temp = conversionUpdateOS(nodeItem);
							
							String osType = nodeItem.getAttribute("name");
							
							// Os names match ignoring case; any name other than Android, iOS or
							// macOS, win32 for example, goes into the Windows list.
							if(osType.equalsIgnoreCase(SYSTEM_ANDROID))
							{
								// When several Os elements name one platform, the last one's
								// updatetype is kept while their bodies are all joined with a
								// comma.
								updateType[GE_UPDATE_TYPE.update_android.getValue()] = nodeItem.getAttribute("updatetype");
							
								if(updateList_Android.isEmpty() == false)
								{
									updateList_Android += ",";
									updateList_Android += "\r\n";
								}
								
								updateList_Android += temp;
							}	
							else if(osType.equalsIgnoreCase(SYSTEM_IOS))
							{
								updateType[GE_UPDATE_TYPE.update_ios.getValue()] = nodeItem.getAttribute("updatetype");
								
								if(updateList_iOS.isEmpty() == false)
								{
									updateList_iOS += ",";
									updateList_iOS += "\r\n";
								}
								
								updateList_iOS += temp;
							}	
							else if(osType.equalsIgnoreCase(SYSTEM_MACOS))
							{
								updateType[GE_UPDATE_TYPE.update_osx.getValue()] = nodeItem.getAttribute("updatetype");
								
								if(updateList_OSX.isEmpty() == false)
								{
									updateList_OSX += ",";
									updateList_OSX += "\r\n";
								}
								
								updateList_OSX += temp;
							}			
							else
							{
								updateType[GE_UPDATE_TYPE.update_windows.getValue()] = nodeItem.getAttribute("updatetype");
								
								if(updateList_Windows.isEmpty() == false)
								{
									updateList_Windows += ",";
									updateList_Windows += "\r\n";
								}
								
								updateList_Windows += temp;
							}	
						}
					}
				}
			}
		}
		else
		{
			// Only a null root marks failure; a root without an Update element still counts as
			// success with empty lists.
			loadUpdateList = GENERATE_LOAD_TYPE.LOAD_FAIL;
			return;
		}
		
		loadUpdateList = GENERATE_LOAD_TYPE.LOAD_SUCCESS;
	}	

	// Conversion UpdateInfo Item
	String conversionUpdateOS(Element nodeOS)
	{
		// Builds one JSON member for an Os element: its header, then for each Version child a
		// version header and a resources array, and a final closing brace; the caller adds the
		// separators between members.
		String temp = "";
		
		String os = getUpdateOSInfo(nodeOS, false);
		if(os.isEmpty() == false)
		{
			temp += os;
		}
		
		for(Node node = nodeOS.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if(node.getNodeType() == 1)
			{
				Element nodeVersion = (Element)node;
				if(nodeVersion.getTagName().equalsIgnoreCase("Version"))
				{							
					String version = getUpdateOSInfo(nodeVersion, false);
					if(version.isEmpty() == false)
					{
						temp += ",";
						temp += "\r\n";
						temp += version;
					}
					
					temp += ",";
					temp += "\r\n";
					temp += "        \"resources\" :";
					temp += "\r\n";
					temp += "        [";
					
					boolean bAdded = false;
					// node2 is advanced inside the body so the code can look ahead. After a
					// resource is written, the separator is added only on reaching a later element
					// sibling, so whitespace text between Resource elements adds no commas and
					// none follows the last one.
					for(Node node2 = nodeVersion.getFirstChild(); node2 != null;)
					{
						if(node2.getNodeType() == 1)
						{
							Element nodeResource = (Element)node2;
							if(nodeResource.getTagName().equalsIgnoreCase("Resource"))
							{							
								String resource = getUpdateResource(nodeResource);
								if(resource.isEmpty() == false)
								{																	
									temp += resource;	
									bAdded = true;
								}
							}
						}
						
						node2 = node2.getNextSibling();
						
						if( node2 != null && node2.getNodeType() == 1 )
						{
							if( bAdded)
							{
								temp += ",";
								temp += "\r\n";
								temp += "        ";
								
								bAdded = false;
							}
						}
					}
				}
				
				temp += "]" + "\r\n";
				temp += "    }";
			}
		}
		
		temp += "\r\n" + "}";
				
		return temp;
	}

	/**
	 * Opens a JSON member keyed by the name attribute. win32 maps to Windows and iphone to iOS,
	 * then the key is lower-cased, so name="win32" gives "windows" : {. updateurl is always
	 * written; each other attribute only when non-empty.
	 */
	String getUpdateOSInfo(Element nodeOS, boolean bDeployInfo)
	{
		String osType       = nodeOS.getAttribute("name");
		String updateURL    = nodeOS.getAttribute("url");
		String engineURL    = nodeOS.getAttribute("engineurl");
		String engineSetupKey    = nodeOS.getAttribute("enginesetupkey");
		String engineVersion = nodeOS.getAttribute("engineversion");
		String timeout       = nodeOS.getAttribute("timeout");
		String retry         = nodeOS.getAttribute("retry");
		String autoUpdate    = nodeOS.getAttribute("autoupdate");
		String updateTypeStr  = nodeOS.getAttribute("updatetype");

		// The same method serves Version elements, whose own name attribute becomes their key.
		if(osType.equalsIgnoreCase("win32"))		osType = SYSTEM_WINDOWS;
		else if(osType.equalsIgnoreCase("iphone"))	osType = SYSTEM_IOS;
		
		osType = osType.toLowerCase();
		
		String line = "";
		line += Common.quote(osType);
		line += " : {";
		line += "\r\n";

		line += "    " + "\"updateurl\" : ";
		line += Common.quote(updateURL);

		// When bDeployInfo is true only updateurl and enginesetupkey are written; engineurl,
		// engineversion, timeout, retry, autoupdate and updatetype are left out.
		if(engineURL.isEmpty() == false && bDeployInfo == false)
		{
			line += ",";
			line += "\r\n";
			line += "    ";
			line += "\"engineurl\" : ";
			line += Common.quote(engineURL);
		}

		if(engineSetupKey.isEmpty() == false)
		{
			line += ",";
			line += "\r\n";
			line += "    ";
			line += "\"enginesetupkey\" : ";
			line += Common.quote(engineSetupKey);
		}
		
		if(engineVersion.isEmpty() == false && bDeployInfo == false)
		{
			line += ",";
			line += "\r\n";
			line += "    ";
			line += "\"engineversion\" : ";
			line += Common.quote(engineVersion);
		}
		
		if(timeout.isEmpty() == false && bDeployInfo == false)
		{
			line += ",";
			line += "\r\n";
			line += "    ";
			line += "\"timeout\" : ";
			line += Common.quote(timeout);
		}
		
		if(retry.isEmpty() == false && bDeployInfo == false)
		{
			line += ",";
			line += "\r\n";
			line += "    ";
			line += "\"retry\" : ";
			line += Common.quote(retry);
		}

		if(autoUpdate.isEmpty() == false && bDeployInfo == false)
		{
			line += ",";
			line += "\r\n";
			line += "    ";
			line += "\"autoupdate\" : ";
			line += Common.quote(autoUpdate);
		}

		if(updateTypeStr.isEmpty() == false && bDeployInfo == false)
		{
			line += ",";
			line += "\r\n";
			line += "    ";
			line += "\"updatetype\" : ";
			line += Common.quote(updateTypeStr);
		}

		return line;	
	}
	
	/**
	 * Example: type f, file a.js, targetpath lib\x and version 1 give {"type" : "f", "file" :
	 * "a.js", "targetpath" : "lib/x", "version" : "1"}; all four keys are always written.
	 */
	String getUpdateResource(Element nodeResource)
	{
		String resourceType  = nodeResource.getAttribute("type");
    	String file       	 = nodeResource.getAttribute("file");    	
		String targetPath  	 = nodeResource.getAttribute("targetpath");
        String version       = nodeResource.getAttribute("version");
        
		if(targetPath.isEmpty() == false)
			targetPath = targetPath.replace("\\", "/");

		String line = "";

		line += "{" + "\"type\" : ";
		line += Common.quote(resourceType);
		line += ", ";

		line += "\"file\" : ";
		line += Common.quote(file);
		line += ", ";

		line += "\"targetpath\" : ";
		line += Common.quote(targetPath);
		line += ", ";
        
		line += "\"version\" : ";
		line += Common.quote(version);
		
		line += "}"; 
			
		return line;			
	}

	/**
	 * Builds deploy output in two passes: Update section bodies for platforms that are not local,
	 * then Deploy section bodies for platforms whose updatetype is local.
	 */
	void conversionDeployInfo(Element nodeRoot)
	{
		deployInfo_Windows = "";
		deployInfo_Android = "";
		deployInfo_iOS = "";
		deployInfo_OSX = "";
		
		boolean bLocalAndroid 	= false;
		boolean bLocaliOS 		= false;
		boolean bLocalMacOS 	= false;
		boolean bLocalWindows	= false;
		String osType;
		
		Element nodeTD = nodeRoot;
		if(nodeTD != null)
		{
			
			NodeList nodeList = nodeTD.getElementsByTagName("Update");
			if(nodeList != null && nodeList.getLength()>0)
			{
				Node nodeUpdate = nodeList.item(0);
				for(Node node = nodeUpdate.getFirstChild(); node != null; node = node.getNextSibling())
				{
					if(node.getNodeType() == 1)
					{
						Element nodeItem = (Element)node;
						if(nodeItem.getTagName().equalsIgnoreCase("Os"))
						{
							String updateTypeStr = nodeItem.getAttribute("updatetype");
							
							// conversionDeployOS returns empty for a local Os, so in this pass a
							// local platform adds nothing and only sets its flag.
							String temp = conversionDeployOS(nodeItem);
							
							osType = nodeItem.getAttribute("name");
																					
							if(osType.equalsIgnoreCase(SYSTEM_ANDROID))
							{
								// Each flag reflects the last Os element seen for that platform.
								bLocalAndroid = updateTypeStr.equalsIgnoreCase(UPDATETYPE_LOCAL);
							
								if(bLocalAndroid == false)
								{
									if(deployInfo_Android.isEmpty() == false)
									{
										deployInfo_Android += ",";
										deployInfo_Android += "\r\n";
									}
								}
								
								deployInfo_Android += temp;
							}	
							else if(osType.equalsIgnoreCase(SYSTEM_IOS))
							{
								bLocaliOS = updateTypeStr.equalsIgnoreCase(UPDATETYPE_LOCAL);
								
								if(bLocaliOS == false)
								{
									if(deployInfo_iOS.isEmpty() == false)
									{
										deployInfo_iOS += ",";
										deployInfo_iOS += "\r\n";
									}
								}
								
								deployInfo_iOS += temp;
							}	
							else if(osType.equalsIgnoreCase(SYSTEM_MACOS))
							{
								bLocalMacOS = updateTypeStr.equalsIgnoreCase(UPDATETYPE_LOCAL);
								
								if(bLocalMacOS == false)
								{
									if(deployInfo_OSX.isEmpty() == false)
									{
										deployInfo_OSX += ",";
										deployInfo_OSX += "\r\n";
									}
								}
								
								deployInfo_OSX += temp;
							}			
							else
							{
								bLocalWindows = updateTypeStr.equalsIgnoreCase(UPDATETYPE_LOCAL);
								
								if(bLocalWindows == false)
								{
									if(deployInfo_Windows.isEmpty() == false)
									{
										deployInfo_Windows += ",";
										deployInfo_Windows += "\r\n";
									}
								}
								
								deployInfo_Windows += temp;
							}
						}
					}
				}
			}
			
			// With no platform local, the Deploy section is never read.
			if( bLocalAndroid == false && bLocaliOS == false && bLocalMacOS == false && bLocalWindows == false )
			{
				// No local update type
				loadDeployInfo = GENERATE_LOAD_TYPE.LOAD_SUCCESS;
				return;
			}
			
			// Deploy Info - Local
			nodeList = nodeTD.getElementsByTagName("Deploy");
			// Only the first Deploy element is read, and its Os elements that are themselves local
			// convert to empty and are skipped.
			if(nodeList != null && nodeList.getLength()>0)
			{
				Node nodeDeploy = nodeList.item(0);
				for(Node node = nodeDeploy.getFirstChild(); node != null; node = node.getNextSibling())
				{
					if(node.getNodeType() == 1)
					{
						Element nodeItem = (Element)node;
						if(nodeItem.getTagName().equalsIgnoreCase("Os"))
						{			
							String temp = conversionDeployOS(nodeItem);
							if(temp.isEmpty() == true)
								continue;
							
							osType = nodeItem.getAttribute("name");

															
							// Unlike the first pass, Windows here needs the name Windows ignoring
							// case; names such as win32 are not taken.
							if(osType.equalsIgnoreCase(SYSTEM_ANDROID) && bLocalAndroid)
							{
								if(deployInfo_Android.isEmpty() == false)
								{
									deployInfo_Android += ",";
									deployInfo_Android += "\r\n";
								}								
								deployInfo_Android += temp;					
							}	
							else if(osType.equalsIgnoreCase(SYSTEM_IOS) && bLocaliOS)
							{
								if(deployInfo_iOS.isEmpty() == false)
								{
									deployInfo_iOS += ",";
									deployInfo_iOS += "\r\n";
								}								
								deployInfo_iOS += temp;					
							}	
							else if(osType.equalsIgnoreCase(SYSTEM_MACOS) && bLocalMacOS)
							{
								if(deployInfo_OSX.isEmpty() == false)
								{
									deployInfo_OSX += ",";
									deployInfo_OSX += "\r\n";
								}								
								deployInfo_OSX += temp;					
							}			
							else if(osType.equalsIgnoreCase(SYSTEM_WINDOWS) && bLocalWindows)
							{
								if(deployInfo_Windows.isEmpty() == false)
								{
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
		else
		{
			loadDeployInfo = GENERATE_LOAD_TYPE.LOAD_FAIL;
			return;
		}
		
		loadDeployInfo = GENERATE_LOAD_TYPE.LOAD_SUCCESS;
	}	

	// Conversion DeployInfo Item
	String conversionDeployOS(Element nodeOS)
	{
		// Follows conversionUpdateOS but with deploy headers, and returns empty for a local Os so
		// callers can spot and skip it.
		String temp = "";
		
		String updateTypeStr = nodeOS.getAttribute("updatetype");
		if(updateTypeStr.equalsIgnoreCase(UPDATETYPE_LOCAL))
			return "";

		String os = getUpdateOSInfo(nodeOS, true);
		if(os.isEmpty() == false)
		{
			temp += os;
		}
		
		for(Node node = nodeOS.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if(node.getNodeType() == 1)
			{
				Element nodeVersion = (Element)node;
				if(nodeVersion.getTagName().equalsIgnoreCase("Version"))
				{							
					String version = getUpdateOSInfo(nodeVersion, true);
					if(version.isEmpty() == false)
					{
						temp += ",";
						temp += "\r\n";
						temp += version;
					}
					
					temp += ",";
					temp += "\r\n";
					temp += "        \"resources\" :";
					temp += "\r\n";
					temp += "        [";
					
					boolean bAdded = false;
					for(Node node2 = nodeVersion.getFirstChild(); node2 != null;)
					{
						if(node2.getNodeType() == 1)
						{
							Element nodeResource = (Element)node2;
							if(nodeResource.getTagName().equalsIgnoreCase("Resource"))
							{							
								String resource = getUpdateResource(nodeResource);
								if(resource.isEmpty() == false)
								{																	
									temp += resource;	
									bAdded  = true;
								}
							}
						}
						
						node2 = node2.getNextSibling();
						
						if( node2 != null && node2.getNodeType() == 1 )
						{
							if( bAdded )
							{
								temp += ",";
								temp += "\r\n";
								temp += "        ";
								
								bAdded = false;
							}
						}
					}
				}
				
				temp += "]" + "\r\n";
				temp += "    }";
			}
		}
		
		temp += "\r\n" + "}";
				
		return temp;
	}

	public double getVersion() {
		return dVersion;
	}	
	
	/**
	 * Rebuilds only the Android and iOS update bodies into the caller's builders, which are
	 * emptied first; the cached fields, updateType and loadUpdateList are left alone. A null or
	 * non-element root leaves both builders empty.
	 */
	public void conversionUpdates(Node nodeRoot, StringBuilder sbAndroid, StringBuilder sbiOS)
	{
		sbAndroid.setLength(0);
		sbiOS.setLength(0);
		
		Element nodeTD;
		if(nodeRoot != null && nodeRoot.getNodeType() == Node.ELEMENT_NODE)
			nodeTD = (Element)nodeRoot;
		else
		{
			return;
		}
		
		NodeList nodeList = nodeTD.getElementsByTagName("Update");
		if(nodeList != null && nodeList.getLength()>0)
		{
			Node nodeUpdate = nodeList.item(0);
			for(Node node = nodeUpdate.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if(node.getNodeType() == 1)
				{
					Element nodeItem = (Element)node;
					if(nodeItem.getTagName().equalsIgnoreCase("Os"))
					{
						String temp = conversionUpdateOS(nodeItem);
						
						String osType = nodeItem.getAttribute("name");
						
						if(osType.equalsIgnoreCase(SYSTEM_ANDROID))
						{
							if(sbAndroid.length() > 0)
							{
								sbAndroid.append(",").append("\r\n");
							}
							sbAndroid.append(temp);
						}	
						else if(osType.equalsIgnoreCase(SYSTEM_IOS))
						{
							if(sbiOS.length() > 0)
							{
								sbiOS.append(",").append("\r\n");
							}
							sbiOS.append(temp);
						}
					}
				}
			}
		}
	}
	
	public String getFrameworkListJson() 
	{
		// Merge follows the parsed command here, unlike the Mjs variant.
		if(loadFrameworkList == GENERATE_LOAD_TYPE.LOAD_NONE)
			conversionFramework(generator.getParseCmd().isMerge());
    	return frameworkListJson;			
	}
	
	// ESM Module
	public String getFrameworkListMjs() 
	{
		// Converts with merge on every call, overwriting the cached HTML and JSON lists;
		// afterwards the flag is set so the JSON and HTML getters rebuild with the command's merge
		// setting. After a failure the flag stays LOAD_FAIL and the earlier Mjs copy is returned.
		conversionFramework(true);			// Always Merge
		if(loadFrameworkList == GENERATE_LOAD_TYPE.LOAD_SUCCESS)
			loadFrameworkList = GENERATE_LOAD_TYPE.LOAD_NONE;		// Reset so the next request converts again

    	return frameworkListJsonMjs;			
	}
	
	/**
	 * Builds the HTML and JSON framework lists from the file names given by getFrameworkInfo and
	 * marks them loaded; on failure both stay empty.
	 */
	void conversionFramework(boolean bMerge)
	{
		frameworkListHtml = "";
		frameworkListJson = "";
		
		List<String> arrFW = new ArrayList<String>();
		// getFrameworkInfo must run before any line is built, because it also sets
		// frameworkModuleVersion, which every line uses.
		if(getFrameworkInfo(arrFW, bMerge) == false)
		{
			loadFrameworkList = GENERATE_LOAD_TYPE.LOAD_FAIL;
			return;
		}
		
		int count = arrFW.size();
		for(int i = 0; i < count; i++)
		{
			String file = arrFW.get(i);
			if(file.isEmpty() == false)
			{
				frameworkListHtml += conversionFrameworkHtml(file);
				// Every entry but the last gets a trailing comma: with three files, i+1 < 3 holds
				// only for i = 0 and 1.
				frameworkListJson += conversionFrameworkJson(file,  (((i+1) < count) ? true : false));
			}
		}
		
		frameworkListJsonMjs = frameworkListJson;
		loadFrameworkList = GENERATE_LOAD_TYPE.LOAD_SUCCESS;
	}
	
	String conversionFrameworkHtml(String file)
	{
		String conversion = "<script src=\"./";
		conversion += "nexacrolib";		
		conversion += "/framework/";
		conversion += file;
		
		if( generator.getEnvironmentItem().isNeedCheckVersion() )
		{
			if( frameworkModuleVersion.isEmpty() == false )
			{
				conversion += "?nexaversion=";
				conversion += frameworkModuleVersion;				
			}
		}
				
		if(generator.getParseCmd().isDefer())
			conversion += "\" defer></script>";
		else
			conversion += "\"></script>";
		
		conversion += "\r\n";
		
		return conversion;
	}
	
	/**
	 * Produces the same path as a quoted JSON string with the same optional version query, plus a
	 * comma when requested and a CRLF.
	 */
	String conversionFrameworkJson(String file, boolean bAddComma)
	{
		String conversion = "\"./";
		conversion += "nexacrolib";		
		conversion += "/framework/";
		conversion += file;
		
		if( generator.getEnvironmentItem().isNeedCheckVersion() )
		{
			if( frameworkModuleVersion.isEmpty() == false )
			{
				conversion += "?nexaversion=";
				conversion += frameworkModuleVersion;				
			}
		}
		
		conversion += "\"";		
		if(bAddComma)
			conversion += ",";
		
		conversion += "\r\n";
		
		return conversion;
	}
	
	/**
	 * Requires Framework.json in the base library's framework folder, otherwise logs and returns
	 * false; reads the module version and adds either one merged file or the module's scripts to
	 * flist.
	 */
	boolean getFrameworkInfo(List<String> flist, boolean bMerge)
	{
		String libPath = generator.getParseCmd().getBaseLibPath();
		libPath = Common.getPathEndSlash(libPath);
		libPath += "framework";
		libPath += Defines.CY_PATH_DIVIDOR_C;
		String modulePath = libPath + "Framework.json";
		if( Common.isExistPath(modulePath) )
		{
			JsonModule jsonModule = metaInfo.getModuleJsonObject("framework", "Framework.json");	 // Search JsonModule Data
			if( jsonModule != null )
			{
				if( jsonModule.getVersion() != null )
				{
					// The pattern removes one leading and one trailing double quote, so a version
					// stored as "1.2" with quotes becomes 1.2; without module data the previous
					// version stays.
					frameworkModuleVersion = jsonModule.getVersion().replaceAll("^\"|\"$", "");	
				}				
			}
			
			if( bMerge )
			{
				// Merged output is a single file: the name PathUtil gives for Framework.json
				// followed by .js.
				PathUtil cPath = new PathUtil(modulePath);
				String mergeFile = cPath.getFileName();												
				mergeFile += ".js";

				flist.add( mergeFile );
			}
			else
			{
				// Unmerged output lists the module's own scripts; without module data the list
				// stays empty but the method still returns true.
				if( jsonModule != null )
				{
					List<String> scripts = jsonModule.getScripts();
					flist.addAll(scripts);					
				}
			}
		}
		else
		{
			logger.error(String.format("Cannot find the %s : \"%s\"", "file", modulePath));
			return false;
		}
		
		return true;
	}
	
	/**
	 * The first conversion's list is cached whatever enType later calls pass, but the archive-file
	 * entry is worked out for the current enType on every call.
	 */
	public String getComponentListJson(CONVERSION_TYPE enType)
	{
		if(loadModuleCompList == GENERATE_LOAD_TYPE.LOAD_NONE)
			conversionModuleComps(enType, generator.getParseCmd().isMerge() );
		
		String result = componentListJson;
		
		// The archive entry is either a quoted path or a script tag, joined to the list with a
		// comma.
		String archiveFile = getComponentListMobile(enType);
		if(archiveFile.isEmpty() == false)
		{
			result += ",";
			result += "\r\n";
			result += archiveFile;
		}
				
		return result;		
	}
	
	public String getComponentListMjs(CONVERSION_TYPE enType)
	{	
		// Every call rebuilds with merge and overwrites the cached HTML and JSON lists as well.
		conversionModuleComps(enType, true);			// Always Merge
		if(loadModuleCompList == GENERATE_LOAD_TYPE.LOAD_SUCCESS)
			loadModuleCompList = GENERATE_LOAD_TYPE.LOAD_NONE;		// Reset so the next request converts again
		
		return componentListJsonMjs;			
	}
	
	/**
	 * Shares loadModuleCompList with the JSON getter, so whichever runs first decides enType and
	 * merge for both.
	 */
	public String getComponentListHtml(CONVERSION_TYPE enType)
	{
		if(loadModuleCompList == GENERATE_LOAD_TYPE.LOAD_NONE)
			conversionModuleComps(enType, generator.getParseCmd().isMerge());
		
		return componentListHtml;
	}
	
	public String getFrameworkListHtml()
	{
		if(loadFrameworkList == GENERATE_LOAD_TYPE.LOAD_NONE)
			conversionFramework(generator.getParseCmd().isMerge());
		return frameworkListHtml;
	}
	
	/**
	 * Chooses the archive-file entry for a mobile or desktop target, and returns empty when the
	 * platform's updatetype is server or the target is HTML5 or runtime.
	 */
	String getComponentListMobile(CONVERSION_TYPE enType)
	{
		String mobileFile = "";
		
		// Above library major version 21, OSX gets a quoted path and Android or iOS a script tag;
		// at 21 or below, Android and OSX get the quoted path and iOS the script tag.
		if( generator.getMetaInfoManager().getTalrifenLibMajor() > 21 )
		{
			// updateType is filled only by conversionUpdates, so before getUpdateList runs every
			// slot is empty and no platform counts as server.
			if(enType == CONVERSION_TYPE.CONV_OSX
					&& (updateType[GE_UPDATE_TYPE.update_osx.getValue()].equalsIgnoreCase(UPDATETYPE_SERVER) == false))
			{
				mobileFile = "./archivefiles.js";
				mobileFile = Common.quote(mobileFile);
			}
			else if(((enType == CONVERSION_TYPE.CONV_ANDROID) && (updateType[GE_UPDATE_TYPE.update_android.getValue()].equalsIgnoreCase(UPDATETYPE_SERVER) == false))
					|| ((enType == CONVERSION_TYPE.CONV_IOS) && (updateType[GE_UPDATE_TYPE.update_ios.getValue()].equalsIgnoreCase(UPDATETYPE_SERVER) == false)))
			{
				if(generator.getParseCmd().isDefer())
					mobileFile = "<script src=\"./archivefiles.js\" defer></script>";
				else
					mobileFile = "<script src=\"./archivefiles.js\"></script>";
			}
		}
		else
		{
			if((enType == CONVERSION_TYPE.CONV_ANDROID && (updateType[GE_UPDATE_TYPE.update_android.getValue()].equalsIgnoreCase(UPDATETYPE_SERVER) == false))
					|| (enType == CONVERSION_TYPE.CONV_OSX && (updateType[GE_UPDATE_TYPE.update_osx.getValue()].equalsIgnoreCase(UPDATETYPE_SERVER) == false)))
			{
				mobileFile = "./archivefiles.js";
				mobileFile = Common.quote(mobileFile);
			}
			else if((enType == CONVERSION_TYPE.CONV_IOS && (updateType[GE_UPDATE_TYPE.update_ios.getValue()].equalsIgnoreCase(UPDATETYPE_SERVER) == false)))
			{
				if(generator.getParseCmd().isDefer())
					mobileFile = "<script src=\"./archivefiles.js\" defer></script>";
				else
					mobileFile = "<script src=\"./archivefiles.js\"></script>";
			}	
		}
	
		return mobileFile;
	}
	
	// Component Module Node
	void conversionModuleComps(CONVERSION_TYPE enType, boolean bMerge)
	{
		// Rebuilds the component file list from every module element, resolving each url,
		// collecting file names with their versions into arrComponentFile, then rendering a script
		// tag and a JSON entry per file.
		componentListHtml = "";
		componentListJson = "";
		arrComponentFile.clear();
		
		// Library Folder
		String libFullPath = generator.getParseCmd().getBaseLibPath();
		libFullPath = Common.getPathEndSlash(libFullPath);
		libFullPath += "component";
		libFullPath += Defines.CY_PATH_DIVIDOR_C;
		
		String rootPath = Common.getPathEndSlash(generator.getParseCmd().getRootPath());
		
		String userLibFullPath = rootPath;	   		 userLibFullPath += "_extlib_";		   userLibFullPath += Defines.CY_PATH_DIVIDOR_C;
		String pluginFullPath = rootPath;	 		pluginFullPath += "_plugins_";		  pluginFullPath += Defines.CY_PATH_DIVIDOR_C;		
		
		Element nodeTD = xmlDoc.getDocumentElement();
		NodeList nodeList = nodeTD.getElementsByTagName("Modules");
		if(nodeList != null && nodeList.getLength()>0)
		{
			Node nodeModules = nodeList.item(0);
			for(Node node = nodeModules.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element nodeModule = (Element)node;
					if(nodeModule.getTagName().equalsIgnoreCase("module"))
					{
						String URL = nodeModule.getAttribute("url");
						// moduleName keeps the url with its prefix for the metadata lookup, while
						// URL drops the prefix and becomes the output file name.
						String moduleName = URL;

						String moduleFullPath = URL;
						if(StringUtils.contains(URL, "extlib::"))
						{
							URL = URL.replace("extlib::", "");
							moduleFullPath = moduleFullPath.replace("extlib::", userLibFullPath);
						}
						else if(StringUtils.contains(URL, "plugin::"))
						{
							if(generator.isDeployMerge() == true)
							{
								// Merge Option -> Plugin은 제외
								continue;								
							}						
							
							URL = URL.replace("plugin::", "");
							moduleFullPath = moduleFullPath.replace("plugin::", pluginFullPath);
						}
						else
						{
							moduleFullPath = Common.getAbsolutePath(moduleFullPath, libFullPath);											
						}
						
						if(Common.isExistPath(moduleFullPath))
						{
							PathUtil cPath = new PathUtil(moduleFullPath);
							if(cPath.getFileExt().equalsIgnoreCase("json"))
							{
								JsonModule jsonModule = metaInfo.getModuleJsonObject("component", moduleName);	 // Search JsonModule Data
								String moduleVersion = "";
								if( jsonModule != null )
								{
									if( jsonModule.getVersion() != null )
									{
										moduleVersion = jsonModule.getVersion().replaceAll("^\"|\"$", "");	
									}
								}
								
								if( bMerge )
								{
									String mergeName = URL;
									// Replaces the extension with .js, so MyComp.json becomes
									// MyComp.js; a name with no dot, or whose last dot is at
									// position 0, keeps its whole text and gets .js appended.
									int pos = mergeName.lastIndexOf(".");
									if( pos > 0 )
										mergeName = StringUtils.left(mergeName, pos);
									mergeName += ".js";

									arrComponentFile.add(new ValueStr(mergeName,  moduleVersion));
								}
								else
								{
									if( jsonModule != null )
									{
										List<String> arrModuleFile = jsonModule.getScripts();
										if( arrModuleFile != null )
										{
											for(int i = 0; i < arrModuleFile.size(); i++)
											{
												arrComponentFile.add(new ValueStr(arrModuleFile.get(i),  moduleVersion));
											}											
										}
									}
								}
							}
							else
								arrComponentFile.add(new ValueStr(URL, ""));		
						}
						else 
						{
							// A missing module is logged under its unprefixed url and left out,
							// without reporting failure to the generator.
							logger.error(String.format("Cannot find the %s : \"%s\"", "file", URL));														
						}
					}
				}
			}
		}
		
		int count = arrComponentFile.size();
		for(int i = 0; i < count; i++)
		{
			String file = arrComponentFile.get(i).getId();
			if(file.isEmpty() == false)
			{
				// With mode 17, both 17|1 and 17|16 equal 17, so each file gets both a script tag
				// and a JSON entry.
				long mode = 17L;				
				long runtime = 1L;
				long html5 = 16L;
				String lineHtml = "";
				String lineJson = "";
				
				String jsonVersion = arrComponentFile.get(i).getStr();

				if( (mode | runtime) == 17L )									// Runtime : html
				{
					lineHtml += "<script src=\"";
					lineHtml += "./";
					
					lineHtml += "nexacrolib";				
					
					lineHtml += "/component/";
					lineHtml += file;
					
					if( generator.getEnvironmentItem().isNeedCheckVersion() )
					{
						if( jsonVersion.isEmpty() == false )
						{
							lineHtml += "?nexaversion=";
							lineHtml += jsonVersion;
						}
					}

					if(generator.getParseCmd().isDefer())
						lineHtml += "\" defer></script>";					
					else
						lineHtml += "\"></script>";
					
					lineHtml += "\r\n";
				}
				
				if( (mode | html5) == 17L )								 // HTML5 : need Comma
				{
					// The comma goes before every entry but the first, so the list has no trailing
					// comma.
					if(componentListJson.isEmpty() == false)
					{
						lineJson += ",";
						lineJson += "\r\n";
					}
					
					String JS  = "./";
						   JS += "nexacrolib";					
						   JS += "/component/";
						   JS += file;
						   
					if( generator.getEnvironmentItem().isNeedCheckVersion() )
					{
						if( jsonVersion.isEmpty() == false )
						{
							JS += "?nexaversion=";
							JS += jsonVersion;
						}
					}
					
					JS = Common.quote(JS);
					
					lineJson += JS;
				}
				
				componentListHtml += lineHtml;
				componentListJson += lineJson;
			}
		}
		
		// The Mjs copy is taken after every conversion, whatever the merge setting.
		componentListJsonMjs = componentListJson;
		loadModuleCompList = GENERATE_LOAD_TYPE.LOAD_SUCCESS;
	}	
	
	
	/**
	 * Splits prefix::file at the first ::, so "theme::a/b.xcss" gives prefix theme and file
	 * a/b.xcss. The matching service's url is resolved against path, the file appended, and the
	 * result made relative to path and added to sb. Returns false with no :: after position 0, no
	 * root, no Services or an empty relative path, and true, with sb untouched, when no service
	 * has the prefix.
	 */
	public boolean convertRelativePathFromPrefixUrl(String prefixURL, StringBuilder sb)
	{
		int pos = prefixURL.indexOf("::");
		if(pos <= 0)
			return false;
		
		String fileName = prefixURL;
		fileName = fileName.substring(pos + 2);
		
		String prefixID = prefixURL;
		prefixID = StringUtils.left(prefixID, pos);
		
		Element nodeRoot = xmlDoc.getDocumentElement();
		if( nodeRoot == null)
			return false;
		
		NodeList nodeList = nodeRoot.getElementsByTagName("Services");
		if(nodeList != null && nodeList.getLength()>0)
		{
			Node nodeServiceGroup = nodeList.item(0);

			String fullPath = "";
			
			String ID = "";
			String URL = "";			
			for(Node node = nodeServiceGroup.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element nodeService = (Element)node;
					
					ID = nodeService.getAttribute("prefixid");
					if(ID.equals(prefixID))
					{
						URL = nodeService.getAttribute("url");
						URL = Common.getAbsolutePath(URL, path);
						
						URL += fileName;
						
						fullPath = URL;
						
						break;
					}
				}
			}
			
			if( fullPath.isEmpty() == false )
			{
				sb.append(Common.getRelativePath(path, fullPath, true));
				if(sb.length() > 0)
					return true;

				return false;
			}
			else
				return true;
		}
		else
			return false;
	}
	
	/**
	 * Returns empty when no service matches; DOM getAttribute also gives empty for an absent
	 * attribute.
	 */
	public String getServiceAttrValue(String prefixID, String attr)
	{
		String value = "";	
		
		Element nodeService = getServiceNode(prefixID);	
		if(nodeService != null)
		{
			value  = nodeService.getAttribute(attr);			
			return value;
		}
		
		return "";
	}
	
	/**
	 * conversionProtocols never sets loadProtocolList, so every call rebuilds the list for the
	 * enType given.
	 */
	public String getProtocolList(CONVERSION_TYPE enType)
	{
		if(loadProtocolList == GENERATE_LOAD_TYPE.LOAD_NONE)
			conversionProtocols(enType);
		
		return protocolList;
	}
	
	/**
	 * Builds an "adaptors" JSON array with one object per protocol that fits the target, holding
	 * the protocol name and, per platform, a module name and target path or a class name.
	 */
	void conversionProtocols(CONVERSION_TYPE enType)
	{
		protocolList = "";
		
		
		protocolList = "\"adaptors\" :" + "\r\n";
		protocolList += "[";
		
		String line = "";
		
		int count = arrProtocol.size();
		for(int i = 0; i < count; i++)
		{
			ProtocolItem itemProtocol = arrProtocol.get(i);
			if(itemProtocol != null)
			{
				String targetPath = itemProtocol.getTargetPath();
				// The slash change is written back into the shared item, so later calls see
				// forward slashes.
				if(targetPath.isEmpty() == false)
					itemProtocol.setTargetPath(targetPath.replace("\\", "/"));	
				
				// Each platform type keeps only protocols whose devicetype named that platform;
				// CONV_HTML5 filters nothing.
				if(itemProtocol.isbWindows() == false && enType == CONVERSION_TYPE.CONV_RUNTIME)
					continue;
						
				if(itemProtocol.isbOSX() == false && enType == CONVERSION_TYPE.CONV_OSX)
					continue;
				
				if(itemProtocol.isbAndroid() == false && enType == CONVERSION_TYPE.CONV_ANDROID)
					continue;
									
				if(itemProtocol.isbiOS() == false && enType == CONVERSION_TYPE.CONV_IOS)
					continue;
								
				// After the first entry, line is reset to a separator before the next object is
				// built, so entries in protocolList are joined by a comma, CRLF and a space.
				if(line.isEmpty() == false)
				{
					line = "";
					line += "," + "\r\n" + " ";
				}
				
				line += "{";						
				line += "\"protocolname\" : \"";
				line += itemProtocol.getId();
				line += "\"" + ", ";
				
				if(enType == CONVERSION_TYPE.CONV_RUNTIME)
				{
					String moduleName = itemProtocol.getModuleName();
					// The suffix is added when ".dll" is not found after position 0 and is stored
					// on the item: module name net becomes net.dll, and a later call leaves it as
					// it is.
					if(moduleName.indexOf(".dll") <= 0)
						itemProtocol.setModuleName(moduleName + ".dll");
					
					line += "\"modulename\" : \"";
					line += itemProtocol.getModuleName();
					line += "\"" + ", ";
					
					line += "\"targetpath\" : \"";
					line += itemProtocol.getTargetPath();
					line += "\"";
				}
				else if(enType == CONVERSION_TYPE.CONV_OSX)
				{
					String moduleNameOSX = itemProtocol.getModuleNameOSX();
					// Same rule with .dylib for the macOS module name, also stored on the item.
					if(moduleNameOSX.indexOf(".dylib") <= 0)
						itemProtocol.setModuleNameOSX(moduleNameOSX + ".dylib");
					
					line += "\"modulename\" : \"";
					line += itemProtocol.getModuleNameOSX();
					line += "\"" + ", ";
					
					line += "\"targetpath\" : \"";
					line += itemProtocol.getTargetPathOSX();
					line += "\"";
				}
				else if(enType == CONVERSION_TYPE.CONV_ANDROID)
				{
					// Android and iOS entries carry only a class name, with no module or target
					// path.
					line += "\"classname\" : \"";
					line += itemProtocol.getAndroidClassName();
					line += "\"";
				}
				else if(enType == CONVERSION_TYPE.CONV_IOS)
				{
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
	 * Makes the next framework and component-module requests convert again; the Mjs copies and the
	 * other cached lists are kept.
	 */
	public void resetModuleInfo()
	{
		loadFrameworkList		= GENERATE_LOAD_TYPE.LOAD_NONE;
		loadModuleCompList 	= GENERATE_LOAD_TYPE.LOAD_NONE;

		frameworkListHtml  			= "";
		frameworkListJson  			= "";
		componentListHtml  			= "";
		componentListJson 			= "";			
	}
	
	/**
	 * Reflects only the most recent getServiceListPath scan.
	 */
	public boolean isExistPluginPath()
	{
		return bExistPlugin;
	}
	
	/**
	 * Returns the plugin module paths that exist, with plugin:: replaced by the project's
	 * _plugins_ folder and missing files dropped without a log. Returns null rather than an empty
	 * list when there is no root or Modules child.
	 */
	public List<String> getPluginJsonList() 
	{
		Element nodeTD = xmlDoc.getDocumentElement();
		if(nodeTD == null)
			return null;
		
		Node nodeModules = com.talrifen.build.generate.generator.Common.getChildNode(nodeTD, "Modules", 0);
		if(nodeModules == null)
			return null;
		
		String pluginFullPath = Common.getPathEndSlash(generator.getParseCmd().getRootPath());
		pluginFullPath += "_plugins_";
		pluginFullPath += Defines.CY_PATH_DIVIDOR_C;

		List<String> plugins = new ArrayList<String>();
		
		Element elemModule;
		Node nodeModule = nodeModules.getFirstChild();
		while(nodeModule != null)
		{
			if(nodeModule.getNodeType() != Node.ELEMENT_NODE)
			{
				nodeModule = nodeModule.getNextSibling();
				continue;
			}

			elemModule = (Element)nodeModule;
			if("module".equalsIgnoreCase(elemModule.getTagName()) == false)
			{
				nodeModule = nodeModule.getNextSibling();
				continue;
			}
			
			String moduleFullPath = elemModule.getAttribute("url");
			
			if(moduleFullPath.indexOf("plugin::") >= 0)
			{
				moduleFullPath = moduleFullPath.replace("plugin::", pluginFullPath);
				
				if(Common.isExistPath(moduleFullPath))
					plugins.add(moduleFullPath);
				
				nodeModule = nodeModule.getNextSibling();
			}
			else
			{
				nodeModule = nodeModule.getNextSibling();
				continue;
			}
		}
		
		return plugins;
	}
}
