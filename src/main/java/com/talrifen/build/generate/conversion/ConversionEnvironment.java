/*
 * Reads an environment XML definition, turns its Environment element into generated JavaScript
 * text, and writes it through a template. load() accepts only root version "2.1", loads and
 * converts every ADL file the project lists and the user font file, then uses the generator's
 * last-generated record to decide whether output is generated, skipped or failed (kept in
 * loadSkip). conversion() fills the text fragments: init attributes, events, variables, cookies,
 * HTTP headers and script. save() and makeSource() then substitute them into the template.
 * collectIncludeFiles() and generateIncludeFiles() gather and generate the init-value and theme
 * files that screens use, and getScreenInfoText() builds four cached per-screen object lists.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.data.GeneratedInfo;
import com.talrifen.build.generate.data.RefreshInfoPropertyArray;
import com.talrifen.build.generate.data.ValueStr;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.GenerateHelper;
import com.talrifen.build.generate.generator.GenerateProject;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.project.MetainfoTypedef;
import com.talrifen.project.metainfo.info.ObjectInfo;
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
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConversionEnvironment extends ConversionBase {
	private static Logger logger  = LoggerFactory.getLogger(ConversionEnvironment.class);
	
	/**
	 * Bit flags that tell addScreenInfoProperty which screen-info strings to write; ALL sets both
	 * bits (0x11), and screenInfo_Env is written whatever the flags.
	 */
	final long BOOTSTRAP_TYPE_RUNTIME = 0x01;
	final long BOOTSTRAP_TYPE_HTML5   = 0x10;
	final long BOOTSTRAP_TYPE_ALL     = (BOOTSTRAP_TYPE_RUNTIME | BOOTSTRAP_TYPE_HTML5);
	
	/**
	 * Once true, generateIncludeFiles and collectIncludeFiles return at once, so include files are
	 * generated at most once until initialize() resets it.
	 */
	boolean bGeneratedIncludeFiles;
	/**
	 * Set on the first getScreenInfoText call so the four screen-info strings are built once;
	 * later calls only pick one of the cached strings.
	 */
	boolean bConversionEnvScreens;
	boolean bConversionScript;
	/**
	 * Set by writeFile and by the first generateSkip call, so that generateSkip does its work at
	 * most once.
	 */
	boolean bGenerateSkip;
	boolean checkVersion;
	/**
	 * Outcome of load/checkFile: generate, skip or error; isSkip() is true for anything but
	 * generate, and generateSkip branches on it.
	 */
	GeneratedInfo.TYPE loadSkip;
	
	String envAttr;
	String variables;
	String cookies;
	String httpHeaders;
	String fileName;
	String locale;
	String envVersion;
	
	String frameEnv;
	
	/**
	 * Parallel outputs of getScreenInfoText: Json gets RUNTIME-flagged pairs, Html and QuickView
	 * get HTML5-flagged pairs, Env gets every pair.
	 */
	String screenInfo_Json;
	String screenInfo_Html ;
	String screenInfo_Html_QuickView;
	String screenInfo_Env ;
	
	/**
	 * Filled by generator.checkLastGenerated in checkFile and logged by generateSkip when loadSkip
	 * is error.
	 */
	StringBuffer generatedErrMsg;
	String generatedVersion;
	String appKey;
	
	/**
	 * Attribute names treated as bootstrap properties; Environment values act as defaults that
	 * each screen element can override in getScreenInfoText.
	 */
	List<String> arrBootstrapJsonProperty;
	/**
	 * Environment values for the names above, rebuilt on each screen-info build; each screen works
	 * on a copy of this list.
	 */
	List<ValueStr> arrBootstrapJsonPropertyValue;
	
	/**
	 * Attribute names conversionEnvironment leaves out of the init code; "dnsquery" is still
	 * picked up as a bootstrap property for screen info.
	 */
	List<String> arrIgnoreEnvProperty;
	
	/**
	 * IDs without duplicates, collected by collectIncludeFiles and resolved and generated by
	 * generateIncludeFiles; the theme list below works the same way.
	 */
	List<String> arrNeedGenerateInitValue;
	
	List<String> arrNeedGenerateTheme;
	
	public ConversionEnvironment(Generator generator) {
		this.generator = generator;
		
		arrBootstrapJsonPropertyValue = new ArrayList<>();
		arrBootstrapJsonProperty = new ArrayList<> ();
		arrIgnoreEnvProperty = new ArrayList<> ();
		arrNeedGenerateInitValue = new ArrayList<>();
		arrNeedGenerateTheme = new ArrayList<>();
		
		arrBootstrapJsonProperty.add("enablescreencapture");
		arrBootstrapJsonProperty.add("enablecookie");
		arrBootstrapJsonProperty.add("enablecache");
		arrBootstrapJsonProperty.add("enableclipboard");
		arrBootstrapJsonProperty.add("filesecurelevel");
		arrBootstrapJsonProperty.add("networksecurelevel");
		arrBootstrapJsonProperty.add("httpretry");
		arrBootstrapJsonProperty.add("httptimeout");
		arrBootstrapJsonProperty.add("usehttpkeepalive");
		arrBootstrapJsonProperty.add("loglevel");
		arrBootstrapJsonProperty.add("tracemode");
		arrBootstrapJsonProperty.add("enableinspector");
		arrBootstrapJsonProperty.add("dnsquery");
		
		arrIgnoreEnvProperty.add("dnsquery");

		// The lists above are filled only here, while initialize() resets the per-file state;
		// initialize() does not touch these lists.
		initialize();
	}

	/**
	 * Clears the flags and text fragments for a fresh run, including frameEnv, so the template is
	 * read again on the next getFrameText call.
	 */
	public void initialize(){
		bGeneratedIncludeFiles = false;
		bConversionEnvScreens = false;
		bGenerateSkip = false;
		
		bConversionScript = false;
		checkVersion = false;
		
		generatedErrMsg = new StringBuffer();
		generatedVersion = "1.05";
		loadSkip = GeneratedInfo.TYPE.generate;
		
		envAttr = "";
		variables = "";
		cookies = "";
		httpHeaders = "";
		fileName = "";
		locale = "";
		script = "";
		
		screenInfo_Json = "";
		screenInfo_Html = "";
		screenInfo_Html_QuickView = "";
		envVersion = "";
		frameEnv = "";
		appKey = "";

	} 

	@Override
	public Defines.GENERATE_LOAD_TYPE load(String pathStr) 
			throws
				IllegalArgumentException,
				IllegalAccessException,
				IOException,
				SAXException, 
				ParserConfigurationException, 
				ImageReadException, 
				CSSException {
		// The path is stored before the early skip check because checkFile, getOutputPath and the
		// include-file resolution all read it.
		path = pathStr;
		
		// A path the generator already produced in this run is marked skip and returned without
		// being parsed.
		if(generator.isGeneratedFile(path)){
			loadSkip = GeneratedInfo.TYPE.skip;
			return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;
		}
		
		if(super.load(pathStr) == Defines.GENERATE_LOAD_TYPE.LOAD_FAIL){
			return Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
		}
		
		Element nodeEnv = xmlDoc.getDocumentElement();
		String version = nodeEnv.getAttribute("version");

		// Only the exact string "2.1" passes; a missing attribute yields "" from getAttribute and
		// fails too.
		if(!version.equals("2.1")){
			logger.error(String.format("This file does not match the current version (%s). : \"%s\"", "2.1", pathStr));
			return Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
		}
		
		// getElementsByTagName searches all descendants, and only the first Environment element in
		// document order is used, here and in the other methods.
		NodeList nodeList = nodeEnv.getElementsByTagName("Environment");
		if(nodeList != null && nodeList.getLength() > 0){
			Element nodeEnvironment = (Element) nodeList.item(0);
			
			String value = nodeEnvironment.getAttribute("checkversion");
			// conversionEnvironment later resets checkVersion and recomputes it with its own rule:
			// any value other than "false" counts as true.
			checkVersion = Common.stringToBoolean(value);
			
			value = nodeEnvironment.getAttribute("version");
			envVersion = value;
			
			appKey = nodeEnvironment.getAttribute("appkey");
		}
		
		// Load ADL file list
		List<String> arrAdlFiles = new ArrayList<>();
		GenerateProject project = generator.getProjectItem();
		// The loop is bounded by the returned count rather than by the list size.
		int count = project.getAdlPathList(arrAdlFiles);
		if(arrAdlFiles != null){
			for(int i=0;i<count;i++){
				String adlPath = arrAdlFiles.get(i);
				
				ConversionAdl convAdl = new ConversionAdl(generator);
				// Each ConversionAdl is registered with the generator before it loads, so findADL
				// can return it later when screen info is built.
				generator.getCoversionAdlList().add(convAdl);
				
				if(convAdl.load(adlPath) == Defines.GENERATE_LOAD_TYPE.LOAD_FAIL){
					return Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
				}
				
				// A failed ADL conversion does not stop loading; only its message is kept, and a
				// later failure overwrites it.
				if(!convAdl.conversion()){
					lastErrorMessage = convAdl.getLastErrorMessage();
				}
			}
		}
		
		ConversionUserFont conv = new ConversionUserFont(generator, false);
		
		conv.clear();
		String userFontPath = getUserfontFilePath();
		// The user font is converted only when Environment has a userfontid; a failure only
		// records the message.
		if(!userFontPath.isEmpty()){
			if(!conv.conversionUserfontFile(userFontPath)){
				lastErrorMessage = conv.getLastErrorMessage();
			}
		}

		String outputPath = getOutputPath(0);
		
		// checkFile runs only when output already exists; on false it has set loadSkip to error or
		// skip, and the caller sees LOAD_SKIP in both cases.
		if(Common.isExistPath(outputPath)){
			if(!checkFile()){
				return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP; 
			}
		}
		return Defines.GENERATE_LOAD_TYPE.LOAD_SUCCESS;
	}
	
	@Override
	public boolean checkFile(){		
		// With existing output the generator decides between regenerate, skip and error; any
		// result other than error or skip falls through to true.
		if(Common.isExistPath(getOutputPath(0))){
			GeneratedInfo.TYPE enType = generator.checkLastGenerated(path, true, generatedErrMsg);
			if(enType == GeneratedInfo.TYPE.error){
				loadSkip = enType;
				return false;
			} else if(enType == GeneratedInfo.TYPE.skip){
				loadSkip = enType;
				return false;
			}
			
		} else {
			// With no output yet, the path is recorded as generated and the file is always
			// converted.
			generator.updateLastGenerated(path, true);
		}
		
		return true;
	}
	
	/**
	 * Resolves the Environment userfontid relative to this file's path; returns "" when no ID is
	 * set, and load() then skips the font step.
	 */
	public String getUserfontFilePath(){
		String userfontFilePath = "";
		String userfontID = getUserfontID();
		
		if(!userfontID.isEmpty()){
			userfontFilePath = generator.getAbsolutePath(userfontID, path);
		}
		
		return userfontFilePath;
	}
	
	String getUserfontID(){
		String userfontID = "";
		Element nodeRoot = xmlDoc.getDocumentElement();
		NodeList nodeList = nodeRoot.getElementsByTagName("Environment");
		if(nodeList != null && nodeList.getLength() > 0){
			Element nodeEnvironment = (Element)nodeList.item(0);
			userfontID = nodeEnvironment.getAttribute("userfontid");
		}
		return userfontID;
	}

	/**
	 * True after load ends in skip or error, meaning conversion and save should not produce new
	 * output.
	 */
	public boolean isSkip(){
		return loadSkip !=  GeneratedInfo.TYPE.generate;
	}
	
	public boolean conversion() 
			throws 
				IllegalArgumentException,
				IllegalAccessException {
		File file = new File(path);
		// fileName is the last path segment and feeds the ENV_FILENAME placeholder in save().
		fileName = file.getName();

		Element nodeRoot = xmlDoc.getDocumentElement();
		if(nodeRoot == null){
			lastErrorMessage = "Cannot find XML node.";
			logger.error(lastErrorMessage);
			return false;
		}
		
		NodeList nodeList = nodeRoot.getElementsByTagName("Environment");
		if(nodeList != null && nodeList.getLength() > 0){
			Node nodeEnvironment = nodeList.item(0);
			conversionEnvironment(nodeEnvironment);
			
			Element elementEnv = (Element)nodeEnvironment;
			// Variables, Cookies and httpheader are searched inside Environment, while Script
			// below is searched in the whole document.
			nodeList = elementEnv.getElementsByTagName("Variables");
			if(nodeList != null && nodeList.getLength() > 0){
				conversionVariables(nodeList.item(0));
			}
			
			nodeList = elementEnv.getElementsByTagName("Cookies");
			if(nodeList != null && nodeList.getLength() > 0){
				conversionCookies(nodeList.item(0));
			}
			
			nodeList = elementEnv.getElementsByTagName("httpheader");
			if(nodeList != null && nodeList.getLength() > 0){
				conversionHttpHeaders(nodeList.item(0));
			}
			
			nodeList = nodeRoot.getElementsByTagName("Script");
			if(nodeList != null && nodeList.getLength() > 0){
				Node nodeScript = nodeList.item(0);
				// A script conversion failure returns false at once, so bConversionScript stays
				// false and no include files are collected.
				if (!conversionScript(nodeScript.getTextContent(), true)) {
					return false;
				} 
			} else {
				script = "";
			}
			
			bConversionScript = true;
			// An empty filter collects the IDs of every screen plus the Environment defaults.
			collectIncludeFiles(""/*no-filter*/);
			
		} else {
			lastErrorMessage = "Cannot find XML node.";
			logger.error(lastErrorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Builds envAttr from the Environment attributes and routes event attributes through
	 * conversionEvent; the fields are reset before the null check, so a null node leaves them
	 * empty.
	 */
	void conversionEnvironment(Node nodeEnvironment) {
		envAttr = "";
		eventList = "";
		locale = "";
		checkVersion = false;

		if(nodeEnvironment==null || nodeEnvironment.getNodeType() != Node.ELEMENT_NODE) return;
		
		NamedNodeMap attributes = nodeEnvironment.getAttributes();
		int count = attributes.getLength();

		ObjectInfo objectInfo = generator.getObjectInfo("Environment");
		RefreshInfoPropertyArray arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);
		
		for(int idx=0;idx<count;idx++) {
			Attr attrNode  = (Attr)attributes.item(idx);
			String propID  = attrNode.getName();
			String propVal = attrNode.getValue();

			// Ignored names get neither init code nor any of the field updates below.
			if(arrIgnoreEnvProperty.contains(propID)){
				continue;
			}
			
			// These four attributes update fields but still fall through to the type-based
			// conversion below.
			if(propID.equals("locale")) locale = propVal;
			if(propID.equals("checkversion")) checkVersion = !propVal.equals("false");
			if(propID.equals("version")) envVersion = propVal;
			if(propID.equals("appkey")) appKey = propVal;

			// propID가 기본속성 (ex: left, top, width, height 같은 공통속성)과 겹치는 이름일 수 있어서 아래와 같이 type을 얻는다.
			MetainfoTypedef.PROPERTY_TYPE enType = (objectInfo != null ? objectInfo.getPropertyType(propID) : MetainfoTypedef.PROPERTY_TYPE.property_user);
			// When the metadata has no Environment object, every attribute takes the user-property
			// branch.
			if(enType == MetainfoTypedef.PROPERTY_TYPE.property_event) {
				conversionEvent("this", propID, propVal);

			// propID가 user property이면 무조건 converting 한다.
			} else if(enType == MetainfoTypedef.PROPERTY_TYPE.property_user) {
				envAttr += ConversionObject.conversionUserProperty("this", propID, propVal);
				
			} else {
				propVal = GenerateHelper.checkConvertPropertyValue(propID, enType, propVal);
				
				// Properties that RefreshInfoPropertyArray.check accepts are held back and emitted
				// together after the loop instead of inline.
				if(!arrRefreshProperties.check(propID, propVal, enType)) {
					envAttr += ConversionObject.conversionAttribute("this", propID, propVal, false);
				}
			}				
		}
		
		// return refresh info property
		envAttr += arrRefreshProperties.toConversionString("this");
		
	}
	
	/**
	 * Each Variable child element becomes one CRLF-terminated call. For example, id "a" with
	 * initval "1" gives this.setEnvironmentVariable("a", "1"); from V24 on, and the same call on
	 * talrifen below that.
	 */
	void conversionVariables(Node nodeVariableGroup){
		// Returns before clearing, so a null or non-element node keeps the previous variables
		// text.
		if(nodeVariableGroup == null || nodeVariableGroup.getNodeType() != Node.ELEMENT_NODE) return;
		
		variables = "";
		String ID = "";
		String value = "";
		String line = "";

		for (Node child = nodeVariableGroup.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Only element children count; whitespace and comment nodes between them are skipped.
			if(child.getNodeType() == Node.ELEMENT_NODE){
				Element nodeVariable = (Element)child;
				ID = nodeVariable.getAttribute("id");
				value = nodeVariable.getAttribute("initval");
				
				// The initval goes through checkBackSlash before being placed inside the quoted
				// literal.
				value = GenerateHelper.checkBackSlash(value);

				if(generator.isExceedTalrifenV24()){
					line = String.format("this.setEnvironmentVariable(\"%s\", \"%s\");",
							ID != null ? ID : "", value != null ? value : "");
				} else {
					line = String.format("talrifen.setEnvironmentVariable(\"%s\", \"%s\");",
							ID != null ? ID : "", value != null ? value : "");
				}
				// Every generated call ends in CRLF, so the fragment is one statement per line.
				line += "\r\n";
				
				variables += line;
			}
		}
	}
	
	/**
	 * Builds one set-cookie call per element child, for example id "sid", initval "x" and no
	 * secure give this.setCookieVariable("sid", "x", "false"); on V24 and later.
	 */
	void conversionCookies(Node nodeCookieGroup){
		if(nodeCookieGroup == null) return;
		
		cookies = "";
		String ID = null;
		String initVal = null;
		String secure = null;
		String line = "";

		for (Node child = nodeCookieGroup.getFirstChild(); child != null; child = child.getNextSibling()) {
			if(child.getNodeType() == Node.ELEMENT_NODE){
				Element nodeCookie = (Element)child;
				ID = nodeCookie.getAttribute("id");
				initVal = nodeCookie.getAttribute("initval");
				secure = nodeCookie.getAttribute("secure");
				
				initVal = GenerateHelper.checkBackSlash(initVal);

				if(generator.isExceedTalrifenV24()){
					line = String.format("this.setCookieVariable(\"%s\", \"%s\", \"%s\");",
							ID != null ? ID : "", initVal != null ? initVal : "", (secure == null || secure.isEmpty() ? "false" : secure));
				} else {
					line = String.format("talrifen.setCookieVariable(\"%s\", \"%s\", \"%s\");",
							ID != null ? ID : "", initVal != null ? initVal : "", (secure == null || secure.isEmpty() ? "false" : secure));
				}
				line += "\r\n";
				
				cookies += line;
			}
		}
	}
	
	/**
	 * Builds one header call per element child; an empty initval selects the one-argument form,
	 * for example id "Accept" alone gives this.setHTTPHeaderVariable("Accept"); on V24 and later.
	 */
	void conversionHttpHeaders(Node nodeHttpHeaderGroup){
		if(nodeHttpHeaderGroup == null) return;
		
		httpHeaders = "";
		String ID = null;
		String value = null;
		String line = "";

		for (Node child = nodeHttpHeaderGroup.getFirstChild(); child != null; child = child.getNextSibling()) {
			if(child.getNodeType() == Node.ELEMENT_NODE){
				Element nodeHttpHeader = (Element)child;
				ID = nodeHttpHeader.getAttribute("id");
				value = nodeHttpHeader.getAttribute("initval");
				
				value = GenerateHelper.checkBackSlash(value);

				if(generator.isExceedTalrifenV24()){
					if(value != null && !value.isEmpty()){
						line = String.format("this.setHTTPHeaderVariable(\"%s\", \"%s\");",
								ID != null ? ID : "", value != null ? value : "");
					} else {
						line = String.format("this.setHTTPHeaderVariable(\"%s\");",
								ID != null ? ID : "");
					}
					
				} else {
					if(value != null && !value.isEmpty()){
						line = String.format("talrifen.setHTTPHeaderVariable(\"%s\", \"%s\");",
								ID != null ? ID : "", value != null ? value : "");
					} else {
						line = String.format("nexacro.setHTTPHeaderVariable(\"%s\");",
								ID != null ? ID : "");
					}
				}
				line += "\r\n";
				
				httpHeaders += line;
			}
		}
	}
	
	/**
	 * Resets preload and datasets, then hands every child node, text nodes included, to
	 * conversionDataset with an empty parent.
	 */
	void conversionDataSets(Node nodeDataSetGroup){
		if(nodeDataSetGroup == null) return;
		
		preload = "";
		datasets = "";
		for(Node child=nodeDataSetGroup.getFirstChild(); child != null; child=child.getNextSibling()){
			conversionDataset("", child, false);
		}
	}
	
	/**
	 * Resets dataObjects and hands every child node to conversionDataObject with an empty parent.
	 */
	void conversionDataObjects(Node nodeDataObjectGroup)
			throws 
				IllegalArgumentException,
				IllegalAccessException {
		if(nodeDataObjectGroup == null) return;
		
		dataObjects = "";
		for(Node child = nodeDataObjectGroup.getFirstChild(); child != null; child = child.getNextSibling()){
			conversionDataObject("", child, false); 
		}
	}
	
	/**
	 * Resets objects and converts only the element children, each with an empty parent.
	 */
	void conversionObjects(Node nodeObjectGroup)
			throws 
				IllegalArgumentException,
				IllegalAccessException {
		if(nodeObjectGroup == null) return;
		
		objects = "";
		
		for(Node child = nodeObjectGroup.getFirstChild(); child != null; child = child.getNextSibling()){
			if(child.getNodeType() == Node.ELEMENT_NODE){
				Element nodeObj = (Element)child;
				conversionObject("", nodeObj, false);

			}
		}
		
	}

	/**
	 * screenID is a comma-separated list of screen IDs, and an empty string disables filtering.
	 */
	public void collectIncludeFiles(String screenID) {
		if(bGeneratedIncludeFiles) return;
		
		// The lists are cleared first, so each call rebuilds them instead of adding to earlier
		// results.
		arrNeedGenerateInitValue.clear();
		arrNeedGenerateTheme.clear();

		Element nodeRoot = xmlDoc.getDocumentElement();
		if(nodeRoot == null) return;
		
		// read information 
		NodeList nodeList = nodeRoot.getElementsByTagName("Environment");
		if(nodeList==null || nodeList.getLength()<=0) return;
		
		Element nodeEnvironment = (Element) nodeList.item(0);
		
		// Screen정보에 따라 다른 init_value_files, theme이 쓰일수 있으므로, init_value_files, Theme 정보를 얻는다. 
		nodeList = nodeEnvironment.getElementsByTagName("ScreenDefinition");
		// Without ScreenDefinition the method returns before the Environment fallbacks below,
		// leaving both lists empty.
		if(nodeList==null || nodeList.getLength()<=0) return;
		
		Node nodeScreenGroup = nodeList.item(0);
		boolean bFilterScreen = false;
		String[] arrScreen = null;
		if(!screenID.isEmpty()) {
			bFilterScreen = true;
			// The split uses a plain comma with no trimming, so "s1, s2" yields " s2", which
			// matches no screen ID.
			arrScreen = screenID.split("\\,");
		}
		
		boolean bFindInitValueFileID = false;
		boolean bFindThemeID = false;
		boolean bFindHiThemeID = false;
		
		String temp = "";
		for(Node child=nodeScreenGroup.getFirstChild(); child != null; child=child.getNextSibling()){
			if(child.getNodeType() == Node.ELEMENT_NODE){
				Element nodeScreen = (Element)child;
				if(bFilterScreen) {
					temp = nodeScreen.getAttribute("id");
					// Screens outside the filter contribute nothing, and their IDs don't set the
					// found flags.
					if(Common.findItem(arrScreen, temp) < 0) { 
						continue;
					}
				}

				temp = nodeScreen.getAttribute("initvaluefileid");
				if(!temp.isEmpty()){
					addNeedGenerateInitValue(temp);
					bFindInitValueFileID = true;
				}
				
				temp = nodeScreen.getAttribute("themeid");
				if(!temp.isEmpty()){
					addNeedGenerateTheme(temp);
					bFindThemeID = true;
				}
				
				temp = nodeScreen.getAttribute("highcontrastthemeid");
				if(!temp.isEmpty()){
					addNeedGenerateTheme(temp);
					bFindHiThemeID = true;
				}
			}
		}
		
		// fall back to the Environment values when no filtered screen defines its own
		if(!bFilterScreen || !bFindInitValueFileID) {
			temp = nodeEnvironment.getAttribute("initvaluefileid");
			addNeedGenerateInitValue(temp);
		}
		
		if(!bFilterScreen || !bFindThemeID) {
			temp = nodeEnvironment.getAttribute("themeid");
			addNeedGenerateTheme(temp);
		}
		
		if(!bFilterScreen || !bFindHiThemeID) {
			temp = nodeEnvironment.getAttribute("highcontrastthemeid");
			addNeedGenerateTheme(temp);
		}
	}
	
	/**
	 * Skips empty IDs and any ID that Common.findString already finds in the list, keeping
	 * first-seen order.
	 */
	void addNeedGenerateInitValue(String initValueFileId) {
		if(initValueFileId.isEmpty()) return;
		
		if(Common.findString(arrNeedGenerateInitValue, initValueFileId, true) <0) { 
			arrNeedGenerateInitValue.add(initValueFileId);
		}
	}
	
	/**
	 * Same rule as addNeedGenerateInitValue, shared by normal and high-contrast theme IDs.
	 */
	void addNeedGenerateTheme(String themeId) {
		if(themeId.isEmpty()) return;
		
		if(Common.findString(arrNeedGenerateTheme, themeId, true) <0) { 
			arrNeedGenerateTheme.add(themeId);
		}
	}
	
	/**
	 * The screen info, user font, and external type definition placeholders are filled only from
	 * V24 on, and with an empty value below. The string resource placeholder is filled with an
	 * empty value below V21.
	 */
	public boolean save() throws IOException, IllegalArgumentException, IllegalAccessException {
		if(generator.isExceedTalrifenV24()){
			pushReplacement("#{ENV_SCREENINFO}", generator.getScreenInfoText(Defines.BOOTSTRAP_FILE_TYPE.use_environment));
			pushReplacement("#{ENV_USERFONTINFO}", generator.getUserFontInfo(Defines.BOOTSTRAP_FILE_TYPE.use_environment));
		} else {
			pushReplacement("#{ENV_SCREENINFO}", "");
			pushReplacement("#{ENV_USERFONTINFO}", "");
		}
		
		pushReplacement("#{ENV_INIT}", envAttr);
		pushReplacement("#{ENV_COMPILED_SCRIPT}", script);
		pushReplacement("#{ENV_EVENT}", eventList);
		
		pushReplacement("#{TYPEDEFINITION_SERVICE}", generator.getTypedefinitionItem().getServiceList());
		if(generator.isExceedTalrifenV24()){
			pushReplacement("#{TYPEDEFINITION_EXTERNAL}", generator.getTypedefinitionItem().getExternalList());
		} else {
			pushReplacement("#{TYPEDEFINITION_EXTERNAL}", "");
		}
		pushReplacement("#{TYPEDEF_COMPLIB_PATH}", generator.getTypedefinitionItem().getCompLibPath());

		// The theme resource path is a fixed relative path, not read from the document.
		pushReplacement("#{THEME_RESOURCE_PATH}", "./_resource_/_theme_/");
		
		pushReplacement("#{TYPEDEFINITION_COMPONENT}", generator.getTypedefinitionItem().getComponentList());
		
		pushReplacement("#{ENV_VARIABLES}", variables);
		pushReplacement("#{ENV_COOKIES}", cookies);
		pushReplacement("#{ENV_HTTPHEADERS}", httpHeaders);
		pushReplacement("#{ENV_FILENAME}", fileName);

		pushReplacement("#{TYPEDEFINITION_DEVICE_ADAPTOR}", generator.getTypedefinitionItem().getDeviceAdaptors());

		if(generator.isExceedTalrifenV21()){
			pushReplacement("#{ENV_STRINGREOURCE}", generator.getStringResource().getLanguageList());
		} else {
			pushReplacement("#{ENV_STRINGREOURCE}", "");
		}
		
		// The template text is cached in frameEnv, so repeated saves reuse one read.
		return makeSource(getFrameText(0));
	}
	
	/**
	 * Returns the cached template once it has been read; initialize() clears the cache.
	 */
	String getFrameText(int opt) throws IOException {
		if(!frameEnv.isEmpty()) {
			return frameEnv;
		}
		
		InputStream inputStream = null;
		
		// a TemplateEnv file in the generate rule path overrides the bundled template
		if(generator.isExceedTalrifenV21()){
			// The rule path is joined directly to "TemplateEnv", so it must already end with a
			// path separator.
			File file = new File(generator.getParseCmd().getGenerateRulePath() + "TemplateEnv");
			if(file.exists()){
				inputStream = new FileInputStream(file);
			}
		}
		
		if(inputStream == null){
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();
			// Fallback template loaded as a classpath resource through the thread's context class
			// loader.
			inputStream = classloader.getResourceAsStream("template/TemplateEnv_86800");
		}

		// The try-with-resources block closes the stream, whether it came from the file or the
		// classpath.
		try (InputStream in = inputStream) {
			frameEnv = IOUtils.toString(in, StandardCharsets.UTF_8);
		}
		return frameEnv;
	}

	@Override
	public boolean writeFile(String pathStr) 
			throws 
				IllegalArgumentException, 
				IllegalAccessException, 
				IOException, 
				SAXException, 
				ParserConfigurationException, 
				ImageReadException, 
				CSSException {
		// Include files and start info are produced only after the base class has written this
		// file; on failure nothing else runs.
		if(super.writeFile(pathStr)){
			
			generateIncludeFiles();
			
			generator.makeStartInfo();
			
			// Marks the work done so a later generateSkip call returns true without generating
			// anything again.
			bGenerateSkip = true;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Generates every collected init-value file and theme, each ID resolved relative to this
	 * environment file's path.
	 */
	public void generateIncludeFiles() 
			throws 
				IllegalArgumentException, 
				IllegalAccessException, 
				IOException, 
				SAXException, 
				ParserConfigurationException, 
				ImageReadException, 
				CSSException {
		if(bGeneratedIncludeFiles) return;
		
		boolean bRegenerate = generator.getParseCmd().isReGenerate();
		
		// Outside a full generate, the include files are generated with regenerate turned off.
		if(!generator.isFullGenerate()){
			generator.getParseCmd().setReGenerate(false);
		}
		
		int count = arrNeedGenerateInitValue.size();
		for(int idx=0; idx<count; idx++){
			String initValueFileID = arrNeedGenerateInitValue.get(idx);
			String pathStr = generator.getAbsolutePath(initValueFileID, path);
			generator.generateInitvalueDef(pathStr);
		}
		
		count = arrNeedGenerateTheme.size();
		for(int i=0; i<count; i++){
			String themeID = arrNeedGenerateTheme.get(i);
			String pathStr = generator.getAbsolutePath(themeID, path);
			generator.generateTheme(pathStr);
		}
		
		// restore the original regenerate option
		generator.getParseCmd().setReGenerate(bRegenerate);
		
		bGeneratedIncludeFiles = true;
	}

	public boolean generateSkip() 
			throws 
				IllegalArgumentException, 
				IllegalAccessException, 
				IOException, 
				SAXException, 
				ParserConfigurationException, 
				ImageReadException, 
				CSSException {
		// Runs at most once; writeFile also sets the flag, so after a real write this returns
		// true.
		if(bGenerateSkip) return true;
		bGenerateSkip = true;
		String outputPath;
		
		// On error the output is registered and reported as failed, and include files are not
		// generated.
		if(loadSkip == GeneratedInfo.TYPE.error){
			generator.addToGeneratedOutputList(getOutputPath(0));
			generator.generateFail(path, generatedErrMsg.toString());
			logger.error(generatedErrMsg.toString());
			logger.error(String.format("Failed to generate %s : \"%s\"", "file", path));
			return false;
			
		} else if(loadSkip == GeneratedInfo.TYPE.skip){
			outputPath = getOutputPath(0);
			
			generator.addToGeneratedOutputList(outputPath);
			generator.generateSkip(outputPath);
			logger.info(String.format("This file is already generated : \"%s\"", outputPath));
		}
		
		// Include files are still needed for a skipped environment, so they are collected
		// unfiltered and generated here.
		collectIncludeFiles(""/*no-filter*/);
		generateIncludeFiles();
		
		return true;
	}		

	/**
	 * Appends the normal and high-contrast theme IDs of the listed screens, plus the Environment
	 * ones, to arrTheme; returns -1 and leaves arrTheme unchanged when Environment or
	 * ScreenDefinition is missing.
	 */
	public int getUseTheme(String screenID, List<String> arrTheme) {
		String[] arrScreen = screenID.split("\\,");

		Element nodeRoot = xmlDoc.getDocumentElement();
		NodeList nodeList = nodeRoot.getElementsByTagName("Environment");
		if(nodeList==null || nodeList.getLength()<=0) return -1;
		
		Element nodeEnvironment = (Element) nodeList.item(0);
		
		nodeList = nodeEnvironment.getElementsByTagName("ScreenDefinition");
		if(nodeList==null || nodeList.getLength()<=0) return -1;
		
		Node nodeScreenInfo = nodeList.item(0);
		
		String theme = "";
		List<String> arrTheme1 = new ArrayList<>();
		List<String> arrTheme2 = new ArrayList<>();
		String screen;

		for(Node node = nodeScreenInfo.getFirstChild(); node != null; node = node.getNextSibling()){
			if(node.getNodeType() == Node.ELEMENT_NODE){
				Element nodeScreen = (Element)node;
				screen = nodeScreen.getAttribute("id");
				if(Common.findItem(arrScreen, screen) >= 0) {
					theme = nodeScreen.getAttribute("themeid");
					if(!theme.isEmpty() && Common.findString(arrTheme1, theme, true) < 0) { 
						arrTheme1.add(theme);
					}
					
					theme = nodeScreen.getAttribute("highcontrastthemeid");
					if(!theme.isEmpty() && Common.findString(arrTheme2, theme, true) < 0) { 
						arrTheme2.add(theme);
					}
				}
			}
		}

		// Unlike collectIncludeFiles, the Environment themes are always added here, even when a
		// listed screen has its own.
		theme = nodeEnvironment.getAttribute("themeid");
		if(!theme.isEmpty()) arrTheme1.add(theme);
		theme = nodeEnvironment.getAttribute("highcontrastthemeid");
		if(!theme.isEmpty()) arrTheme2.add(theme);
		
		// Normal themes come before high-contrast ones. Example: s1 with themeid "a", s2 with "a"
		// and high-contrast "h", and Environment themeid "b" give a, b, h, and the method returns
		// 3.
		arrTheme.addAll(arrTheme1);
		arrTheme.addAll(arrTheme2);
		
		// Duplicates are removed over the whole list, including entries the caller passed in, and
		// the returned size counts them all.
		Common.removeDupList(arrTheme);
		
		return arrTheme.size();
	}

	public String getScreenInfoText(Defines.BOOTSTRAP_FILE_TYPE enType) {
		if(!bConversionEnvScreens){
			bConversionEnvScreens = true;
			String defaultTheme;
			String defaultInitValueFile;
			String propID, propVal;
			
			// These early returns happen after the built flag is set, so later calls return the
			// strings as they were before the build.
			if(this.xmlDoc == null) return "";
			Element nodeRoot = xmlDoc.getDocumentElement();
			if(nodeRoot == null) return "";
			
			NodeList nodeList = nodeRoot.getElementsByTagName("Environment");
			if(nodeList==null || nodeList.getLength()<=0) return "";
			
			Element nodeEnvironment = (Element) nodeList.item(0);
			
			nodeList = nodeEnvironment.getElementsByTagName("ScreenDefinition");
			if(nodeList==null || nodeList.getLength()<=0) return "";
			
			Node nodeScreenInfo = nodeList.item(0);
			Node node = nodeScreenInfo.getFirstChild();
			if(node == null) return "";
							
			// Environment themeid and initvaluefileid are defaults for screens that lack their
			// own.
			defaultTheme = nodeEnvironment.getAttribute("themeid");
			defaultInitValueFile = nodeEnvironment.getAttribute("initvaluefileid");
			 
			// Update Screen Info (bootstrapJson) by Environment.
			arrBootstrapJsonPropertyValue.clear();
			
			int bootstrapJsonPropertyCount = arrBootstrapJsonProperty.size();
			for(int i=0; i<bootstrapJsonPropertyCount; i++){
				propID = arrBootstrapJsonProperty.get(i);
				if(nodeEnvironment.hasAttribute(propID)){
					propVal = nodeEnvironment.getAttribute(propID);
					arrBootstrapJsonPropertyValue.add(new ValueStr(propID, propVal));
				}
			}			// end Update Screen Info (bootstrapJson) by Environment.
				
			screenInfo_Json="";
			screenInfo_Html="";
			screenInfo_Html_QuickView="";
			screenInfo_Env="";
			
			for(;node !=null; node=node.getNextSibling()) {
				if(node.getNodeType() == Node.ELEMENT_NODE){
					// Screen objects are joined with a comma and CRLF; the first object gets no
					// separator because each string is still empty.
					if(!screenInfo_Json.isEmpty()) {
						screenInfo_Json += ",";
						screenInfo_Json += "\r\n";
					}
					if(!screenInfo_Html.isEmpty()) {
						screenInfo_Html += ",";
						screenInfo_Html += "\r\n";
					}
					if(!screenInfo_Html_QuickView.isEmpty()) {
						screenInfo_Html_QuickView += ",";
						screenInfo_Html_QuickView += "\r\n";
					}
					if(!screenInfo_Env.isEmpty()) {
						screenInfo_Env += ",";
						screenInfo_Env += "\r\n";
					}
					
					Element nodeScreen = (Element)node;
					
					screenInfo_Json+="{";
					screenInfo_Html+="{";
					screenInfo_Html_QuickView+="{";
					screenInfo_Env+="{";
					
					// Update Screen Info (bootstrapJson) by Screen.
					List<ValueStr> arrBootstrapJsonPropertyValueNew = new ArrayList<>();
					// Each screen starts from a copy of the Environment bootstrap values, so one
					// screen's overrides never reach the next.
					arrBootstrapJsonPropertyValueNew.addAll(arrBootstrapJsonPropertyValue);

					NamedNodeMap attributes = nodeScreen.getAttributes();

					int count = attributes.getLength();
					for(int i=0;i<count;i++){
						Attr attr = (Attr)attributes.item(i);
						propID = attr.getName();
						propVal = attr.getValue();
						
						// themeid and initvaluefileid are skipped here and added after the loop
						// with the Environment fallback.
						if(GenerateHelper.isScreenExceptionProperty(propID) || propID.equals("themeid") || propID.equals("initvaluefileid")){
							continue;
						}
	
						// A bootstrap property replaces the inherited value in the copy and goes
						// straight to the HTML strings; the merged value reaches Json in the loop
						// below.
						if(arrBootstrapJsonProperty.indexOf(propID) >= 0){
							int findIndex = Common.find(arrBootstrapJsonPropertyValueNew, propID, false);
							if(findIndex >= 0){
								arrBootstrapJsonPropertyValueNew.set(findIndex, new ValueStr(propID, propVal));
							} else {
								arrBootstrapJsonPropertyValueNew.add(new ValueStr(propID, propVal));
							}
							
							addScreenInfoProperty(propID, propVal, true, BOOTSTRAP_TYPE_HTML5);
							
						} else {
							addScreenInfoProperty(propID, propVal, true, BOOTSTRAP_TYPE_ALL);
						}
					}
					
					// Update Screen Info (bootstrapJson) by Screen.
					ValueStr valueStr = null;
					bootstrapJsonPropertyCount = arrBootstrapJsonPropertyValueNew.size();
					// Writes the merged bootstrap values, Environment defaults overridden by this
					// screen, to the RUNTIME outputs.
					for(int i=0; i<bootstrapJsonPropertyCount; i++){
						valueStr = arrBootstrapJsonPropertyValueNew.get(i);
						if(valueStr != null){
							addScreenInfoProperty(valueStr.getId(), valueStr.getStr(), true, BOOTSTRAP_TYPE_RUNTIME);
						}
					}
					arrBootstrapJsonPropertyValueNew.clear();
					
					propVal = nodeScreen.getAttribute("themeid");
					// bAddEmptyValue is false here, so the pair is left out when neither the
					// screen nor the Environment sets it.
					addScreenInfoProperty("themeid", (!propVal.isEmpty() ? propVal : defaultTheme), false, BOOTSTRAP_TYPE_ALL);
					
					propVal = nodeScreen.getAttribute("initvaluefileid");
					addScreenInfoProperty("initvaluefileid", (!propVal.isEmpty() ? propVal : defaultInitValueFile), false, BOOTSTRAP_TYPE_ALL);
					
					///////////////////////////////////////////////////
					//
					// xadl
					//
					screenInfo_Json = StringUtils.left(screenInfo_Json, screenInfo_Json.length()-1);	// removed lastChar(comma)
					
					// Json has no xadl entry; the other three keep their trailing comma for the
					// xadl pair added below.
					String ID = nodeScreen.getAttribute("id");
					String adl = generator.findAdlByScreen(ID);
					ConversionAdl base = generator.findADL(ID);
					String adlVersion = "";
					if(base != null){
						adlVersion = base.getApplicationVersion();
					}
					
					// Without a matching ADL only a warning is logged and the object closes with
					// no xadl entry.
					if(adl.isEmpty()) {
						logger.warn(String.format("Cannot find any ADL file that uses '%s' screen.", ID));
						
					} else {
						screenInfo_Html += "\"xadl\":\"";
						screenInfo_Html += adl;
						
						// With version checking on and a non-empty ADL version, a version query
						// parameter is added; otherwise adl "app/Main" gives "app/Main.js" in Html
						// and Env and "app/Main.quickview.js" in the quick view.
						if(isNeedCheckVersion() && !adlVersion.isEmpty()){
							screenInfo_Html += ".js";
							screenInfo_Html += "?nexaversion=";
							screenInfo_Html += adlVersion;
							screenInfo_Html += "\"";
							
						} else {
							screenInfo_Html += ".js\"";
						}
						
						screenInfo_Html_QuickView += "\"xadl\":\"";
						screenInfo_Html_QuickView += adl;
						
						if(isNeedCheckVersion() && !adlVersion.isEmpty()){
							screenInfo_Html_QuickView += ".quickview.js";
							screenInfo_Html_QuickView += "?nexaversion=";
							screenInfo_Html_QuickView += adlVersion;
							screenInfo_Html_QuickView += "\"";
							
						} else {
							screenInfo_Html_QuickView += ".quickview.js\"";
						}
						
						screenInfo_Env += "\"xadl\":\"";
						screenInfo_Env += adl;
						
						if(isNeedCheckVersion() && !adlVersion.isEmpty()){
							screenInfo_Env += ".js";
							screenInfo_Env += "?nexaversion=";
							screenInfo_Env += adlVersion;
							screenInfo_Env += "\"";
							
						} else {
							screenInfo_Env += ".js\"";
						}
					}
					
					///////////////////////////////////////////////////
					//
					// object ending
					//
					screenInfo_Json += "}";
					screenInfo_Html += "}";
					screenInfo_Html_QuickView += "}";
					screenInfo_Env += "}";
				}
			}
		}
		
		// enType only chooses a cached string; an unmatched type gets "".
		if(enType == Defines.BOOTSTRAP_FILE_TYPE.use_json){
			return screenInfo_Json;
		}
		
		if(enType == Defines.BOOTSTRAP_FILE_TYPE.use_html){
			return screenInfo_Html;
		}
		
		if(enType == Defines.BOOTSTRAP_FILE_TYPE.use_html_quick){
			return screenInfo_Html_QuickView;
		}
					
		if(enType == Defines.BOOTSTRAP_FILE_TYPE.use_environment){
			return screenInfo_Env;
		}
		
		return "";
	}
	
	/**
	 * Appends one quoted key-value pair with a trailing comma to each selected string; an empty
	 * value is dropped only when bAddEmptyValue is false.
	 */
	void addScreenInfoProperty(String propID, String propVal, boolean bAddEmptyValue, long type){
		if(propVal.isEmpty() && !bAddEmptyValue) return;
		
		if((type & BOOTSTRAP_TYPE_RUNTIME) > 0){
			screenInfo_Json += Common.quote(propID);
			screenInfo_Json += ":";
			// The Json and Env strings pass true to replaceCarriageChar, while both HTML strings
			// pass false.
			screenInfo_Json += Common.quote(ConversionObject.replaceCarriageChar(propVal, true));
			screenInfo_Json += ",";
		}
		
		if((type & BOOTSTRAP_TYPE_HTML5) > 0){
			screenInfo_Html += Common.quote(propID);
			screenInfo_Html += ":";
			screenInfo_Html += Common.quote(ConversionObject.replaceCarriageChar(propVal, false));
			screenInfo_Html += ",";
			
			screenInfo_Html_QuickView += Common.quote(propID);
			screenInfo_Html_QuickView += ":";
			screenInfo_Html_QuickView += Common.quote(ConversionObject.replaceCarriageChar(propVal, false));
			screenInfo_Html_QuickView += ",";
		}
		
		// The Env string takes every pair whatever the type flags, so it collects both the RUNTIME
		// and the HTML5 pairs.
		screenInfo_Env += Common.quote(propID);
		screenInfo_Env += ":";
		screenInfo_Env += Common.quote(ConversionObject.replaceCarriageChar(propVal, true));
		screenInfo_Env += ",";
	}

	public boolean isNeedCheckVersion() { return checkVersion; }
	public void setNeedCheckVersion(boolean checkVersion) { this.checkVersion = checkVersion; }

	public String getEnvVersion(){
		return envVersion;
	}
	
	public String getAppKey(){ return appKey; };
	
	/**
	 * Reads the icon attribute of the first Environment element; returns "" when no document is
	 * loaded or there is no Environment.
	 */
	public String getIconPath() {
		String iconPath = "";
		
		if(xmlDoc == null) return "";
		Element nodeRoot = xmlDoc.getDocumentElement();
		NodeList nodeList = nodeRoot.getElementsByTagName("Environment");
		if(nodeList != null && nodeList.getLength() > 0){
			Element nodeEnvironment = (Element)nodeList.item(0);
			iconPath = nodeEnvironment.getAttribute("icon");	
		}
		return iconPath;
	}
	
	public String getLocale(){ return locale; };
	
	public String getEnvAttr(){
		return envAttr;
	} 
	
	public String getVariables() {
		return variables;
	}

	public String getCookies() {
		return cookies;
	}
	
	public String getHttpHeaders() {
		return httpHeaders;
	}
	
	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the field itself, so changes the caller makes affect what generateIncludeFiles
	 * generates.
	 */
	public List<String> getInitValueList(){
		return arrNeedGenerateInitValue;
	} 
	
	public List<String> getThemeList(){
		return arrNeedGenerateTheme;
	}

}
