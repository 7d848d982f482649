/*
 * Converts an application-definition XML document into JavaScript source by building code
 * fragments and substituting them into a template. load decides whether generation is needed.
 * conversionMinimum reads only ids, bootstrap attributes and child-frame form urls. conversion
 * walks the full tree through conversionApplication, conversionMainframe, conversionFramebody and
 * conversionTrayGroup, appending code to the shared string fields initApplication, mainframe,
 * framebody and tray. save and saveQuickView hand those strings to makeSource together with a
 * template chosen by getFrameText, and writeFile then writes the output and processes the
 * dependent Style, form and script files.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.data.GeneratedInfo;
import com.talrifen.build.generate.data.PositionProperties;
import com.talrifen.build.generate.data.RefreshInfoPropertyArray;
import com.talrifen.build.generate.data.ValueStr;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.GenerateHelper;
import com.talrifen.build.generate.generator.GenerateHelper.SKIP_PROPERTY_TYPE;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.Defines.GENERATE_LOAD_TYPE;
import com.talrifen.build.generate.util.Defines.GENERATE_OUTPUT_TYPE;
import com.talrifen.build.generate.util.PathUtil;
import com.talrifen.project.MetainfoTypedef.PROPERTY_TYPE;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Per-instance string fields carry generated code from conversion to save, so each instance works
 * on the single path stored by load.
 */
public class ConversionAdl extends ConversionBase
{
	private static Logger logger = LoggerFactory
			.getLogger(ConversionAdl.class);// static 단일로 둔다.
	
	String generatedVersion;
	
	/**
	 * Comma-separated screen ids taken from the Application screenid attribute; checkUseScreenID
	 * splits it on commas and getScreenID fills it lazily while it is empty.
	 */
	String screenID;
	
	/**
	 * Built as the source name plus "." plus its extension, for example "app" and "adl" give
	 * "app.adl"; it is substituted for #{ADL_FILENAME}.
	 */
	String fileName;
	
	String appName;
	
	String adlID;
		
	String adlVersion;
		
	/**
	 * Statements for the Application's own attributes, ending with the attached-child-frame guard;
	 * it becomes #{ADL_INIT}.
	 */
	String initApplication;
	
	/**
	 * Holds the value of the licenseurl attribute, which is emitted as #{ADL_LICENSEKEY}.
	 */
	String licensekey;
	
	String eventListStr;
	
	/**
	 * createMainFrame call plus MainFrame property statements, substituted for #{ADL_MAINFRAME}.
	 */
	String mainframe;
	
	/**
	 * Constructor, property and addChild statements for every frame below MainFrame, substituted
	 * for #{ADL_MAINFRAME_CREATEBODY} in the full output only.
	 */
	String framebody;
	
	String title;
	
	/**
	 * Tray and popup-menu creation code wrapped in local declarations by conversionTrayGroup;
	 * stays empty when there is no Tray.
	 */
	String tray;
	
	/**
	 * formurl values in document order; duplicates may occur here, and getChildFrameFormUrls
	 * removes them case-insensitively when building JSON.
	 */
	ArrayList<String> arrFormUrl;
	
	/**
	 * Application attribute names that are copied into the bootstrap JSON; the constructor fixes
	 * them to three names.
	 */
	ArrayList<String> arrBootstrapJsonProperty;
	
	ArrayList<String> arrNeedGenerateTheme;
	
	/**
	 * Name and value pairs for those attributes that are present; getScreenToAdlJson clears them
	 * after reading them.
	 */
	ArrayList<ValueStr> arrBootstrapJsonPropertyValue;
	
	/**
	 * Progress marker: MINIMUM after a successful conversionMinimum, COMPLETE after a successful
	 * conversion, so repeated calls skip finished work.
	 */
	enum ADL_CONVERSION_TYPE
	{
		CONVERSION_NONE,
		CONVERSION_MINIMUM,
		CONVERSION_COMPLETE
	}
	
	ADL_CONVERSION_TYPE conversionType;
	
	/**
	 * Counter behind getNewFrameName; conversionMainframe resets it so names restart at frame0 on
	 * each conversion.
	 */
	int frameIndex;
	
	/**
	 * Last template text read by getFrameText.
	 */
	String frameAdl;
	
	final String TALRIFEN_OBJECT_ID_TRAYPOPUPMENU = "talrifen.TrayPopupMenu";
	
	/**
	 * Every string starts empty, so the later isEmpty checks and += concatenations never see null.
	 */
	public ConversionAdl(Generator generator)
	{
		this.generator = generator;
		
		conversionType = ADL_CONVERSION_TYPE.CONVERSION_NONE;		
		arrFormUrl = new ArrayList<String>();
		arrBootstrapJsonProperty = new ArrayList<String>();
		arrNeedGenerateTheme = new ArrayList<String>();
		arrBootstrapJsonPropertyValue = new ArrayList<ValueStr>();
		
		arrBootstrapJsonProperty.add("enginesetupkey");
		arrBootstrapJsonProperty.add("engineurl");
		arrBootstrapJsonProperty.add("engineversion");
		
		frameAdl = "";
		
		screenID = "";
		
		fileName = "";
		
		appName = "";
		
		adlID = "";
		
		adlVersion = "";
		
		initApplication = "";
		
		licensekey = "";
		
		eventListStr = "";
		
		cssList = "";
		
		mainframe = "";
		
		framebody = "";
		
		title = "";
		
		tray = "";
		
		generatedVersion = "1.14";
	}
	
	@Override
	public GENERATE_LOAD_TYPE load(String pathStr)
			throws IllegalArgumentException, IllegalAccessException,
			IOException, SAXException, ParserConfigurationException,
			ImageReadException, CSSException {
		
		// path is stored first because getOutputPath and the later checks read the field.
		path = pathStr;
		// Files that are themselves generator output are skipped before the base load runs.
		if(generator.isGeneratedFile(path))
		{
			return GENERATE_LOAD_TYPE.LOAD_SKIP;
		}
		
		if(super.load(pathStr)==GENERATE_LOAD_TYPE.LOAD_FAIL)
		{
			return GENERATE_LOAD_TYPE.LOAD_FAIL;
		}
		
		String outputPath = getOutputPath(0);
		String quickviewPath = getOutputPath(GENERATE_OUTPUT_TYPE.OUTPUT_QUICKVIEW.getValue());
		
		// With both outputs present, checkFile decides whether they are current; with either one
		// missing, the last-generated record is updated and generation proceeds.
		if(Common.isExistPath(outputPath)&&Common.isExistPath(quickviewPath))
		{
			// checkFile returns false both for a recorded error and for an up-to-date skip; the
			// result is LOAD_FAIL only when hasScriptError is true, otherwise LOAD_SKIP.
			if(!checkFile())
			{
				if(hasScriptError())
				{
					return GENERATE_LOAD_TYPE.LOAD_FAIL;
				}
				
				return GENERATE_LOAD_TYPE.LOAD_SKIP;
			}
		}
		else
		{
			generator.updateLastGenerated(path, true);
		}
		
		return GENERATE_LOAD_TYPE.LOAD_SUCCESS;
	}

	@Override
	public String getOutputPath(int opt)
	{
		String outputPath = generator.getOutputDirPath(path);
		// Any opt other than OUTPUT_QUICKVIEW, including the 0 used by callers, yields the main
		// ".js" output.
		if ( opt == GENERATE_OUTPUT_TYPE.OUTPUT_QUICKVIEW.getValue() )
		{
			outputPath += ".quickview.js";
		}
		else
		{
			//file.adl.js
			outputPath += ".js";
		}
		
		return outputPath;
	}
	
	@Override
	public String getOutputPath(int opt,boolean isDeploy)
	{
		String outputPath = generator.getOutputDirPath(path);
	
		// The deploy directory replaces the normal one; the suffix rules match the one-argument
		// overload.
		if(isDeploy)
		{
			outputPath = generator.getOutputDirPath(path,isDeploy);
		}
		
		if ( opt == GENERATE_OUTPUT_TYPE.OUTPUT_QUICKVIEW.getValue() )
		{
			outputPath += ".quickview.js";
		}
		else
		{
			//file.adl.js
			outputPath += ".js";
		}
		
		return outputPath;
	}
	
	@Override
	public boolean checkFile()
			throws IllegalArgumentException, IllegalAccessException,
			IOException, SAXException, ParserConfigurationException,
			ImageReadException, CSSException {				
		
		String outputPath = getOutputPath(0);
		String quickviewPath = getOutputPath(GENERATE_OUTPUT_TYPE.OUTPUT_QUICKVIEW.getValue());
		// The up-to-date check runs only when ADL regeneration isn't forced and both outputs
		// exist; otherwise true tells load to generate.
		if ( !generator.isNeedGenerateAdl() && Common.isExistPath(outputPath)&&Common.isExistPath(quickviewPath) )
		{
			StringBuffer bufError = new StringBuffer();
			// bufError receives the recorded failure text, which is passed on to generateFail.
			GeneratedInfo.TYPE enType = generator.checkLastGenerated(path, true,bufError);
			if ( enType == GeneratedInfo.TYPE.error )
			{
				logger.error(String.format("Failed to generate %s : \"%s\"","file", path));				
				// Both outputs are still registered in the output and tool lists even though
				// generation failed.
				generator.addToGeneratedOutputList(outputPath);
				generator.addToGenerateToolFileList(quickviewPath);
								
				generator.generateFail(path, bufError.toString());
				
				return false;
			}
			else if ( enType == GeneratedInfo.TYPE.skip )
			{
				generator.addToGeneratedOutputList(outputPath);
				generator.addToGenerateToolFileList(quickviewPath);
				
				logger.info(String.format("This file is already generated : \"%s\"",outputPath));

				generator.generateSkip(outputPath);
				
				logger.info(String.format("This file is already generated : \"%s\"",quickviewPath));

				generator.generateSkip(quickviewPath);

				// The skip path never reaches writeFile, where generateIncludeFiles otherwise
				// runs, so dependencies are collected and generated here.
				collectIncludeFiles();
				
				generateIncludeFiles();
				
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Fills the dependency lists without producing code: Style urls from direct children of the
	 * first Application, form urls from the MainFrame tree, then conversionScript over the first
	 * Script text. It returns quietly when the root or Application is missing.
	 */
	void collectIncludeFiles()
	{
		Element nodeRoot = xmlDoc.getDocumentElement();
		if(nodeRoot==null)
		{
			return;
		}
		
		//Application
		NodeList nodeList = nodeRoot.getElementsByTagName("Application");
		if(nodeList==null || nodeList.getLength()<=0)
		{
			return;
		}

		Element nodeApplication = (Element)nodeList.item(0);

		// Cleared first so that repeated calls don't accumulate entries.
		arrNeedGenerateCss.clear();
		arrNeedGenerateXjs.clear();

		Node node = nodeApplication.getFirstChild();
		for( ; node != null ; node = node.getNextSibling())
		{
			if(node.getNodeType()!=Node.ELEMENT_NODE)
				continue;
			Element nodeStyle = (Element)node;

			if(nodeStyle.getTagName().equalsIgnoreCase("Style"))
			{
				String url = nodeStyle.getAttribute("url");
				addNeedGenerateCss(url);
			}
		}

		//Layout
		nodeList = nodeApplication.getElementsByTagName("Layout");
		if(nodeList!=null && nodeList.getLength()>0)
		{
			Element nodeLayout = (Element)nodeList.item(0);
			
			//MainFrame
			nodeList = nodeLayout.getElementsByTagName("MainFrame");
			if(nodeList!=null && nodeList.getLength()>0)
			{
				Element nodeMainframe = (Element)nodeList.item(0);
				
				arrFormUrl.clear();
				
				makeChildFrameFormURL(nodeMainframe);
			}
		}

		// Script is looked up from the root, not only under Application.
		nodeList = nodeRoot.getElementsByTagName("Script");
		if(nodeList!=null && nodeList.getLength()>0)
		{
			Element nodeScript = (Element)nodeList.item(0);
			String script = nodeScript.getTextContent();
			
			conversionScript(script,false);

		}
	}
	
	/**
	 * Regeneration is switched off for dependencies unless this is a full generate, and the
	 * caller's setting is put back at the end. The script list is cleared after use. The css list
	 * and arrFormUrl are kept: deploy's XCSSMerger and getChildFrameFormUrls read them later.
	 */
	void generateIncludeFiles() throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException
	{
		boolean bRegenerate = generator.getParseCmd().isReGenerate();
		if(!generator.isFullGenerate())
		{
			generator.getParseCmd().setReGenerate(false);
		}
		
		int nCount = arrNeedGenerateCss.size();
		for(int i = 0; i < nCount; i++)
		{		
			generator.generateXcss(arrNeedGenerateCss.get(i));
		}
		
		nCount = arrFormUrl.size();
		for(int i = 0; i < nCount; i++)
		{
			String file = arrFormUrl.get(i);
			if(file.isEmpty())
				continue;
			String[] strArray = new String[1];
			strArray[0] = file;
			// checkUrl takes a one-element array, the form in which it can hand back a resolved
			// url; here only its boolean result is used.
			if(!GenerateHelper.checkUrl(generator, strArray, true, true,""))
			{
				generator.makeStartInfo();
			}
			
		}
		
		nCount = arrNeedGenerateXjs.size();
		for(int i = 0 ;i < nCount ; i++)
		{
			String file = arrNeedGenerateXjs.get(i);
			if(file.isEmpty())
				continue;
			
			String[] strArray = new String[1];
			strArray[0] = file;
			
			GenerateHelper.checkUrl(generator, strArray, true, true,"");
		}
		
		arrNeedGenerateXjs.clear();
		
		// Environment includes are gathered for this file's screen ids after the file's own
		// dependencies.
		generator.getEnvironmentItem().collectIncludeFiles(getScreenID());
		
		generator.getEnvironmentItem().generateIncludeFiles();

		generator.getParseCmd().setReGenerate(bRegenerate);
	}
	
	/**
	 * Recursively collects formurl values. A ChildFrame adds its own non-empty formurl, and
	 * MainFrame walks its direct children. Any other frame walks the direct children of its first
	 * Frames descendant, or else recurses into only its first ChildFrame descendant. For example,
	 * MainFrame > FrameSet > Frames > [ChildFrame a, ChildFrame b] adds a, then b.
	 */
	void makeChildFrameFormURL(Element nodeFrame)
	{
		if(nodeFrame==null)
			return;
		
		if(nodeFrame.getTagName().equalsIgnoreCase("ChildFrame"))
		{
			String formUrl = nodeFrame.getAttribute("formurl");
			if(!formUrl.isEmpty())
			{
				arrFormUrl.add(formUrl);
			}
		}
		else
		{
			Element nodeFrameGroup = null;
			if(nodeFrame.getTagName().equalsIgnoreCase("MainFrame"))
			{
				nodeFrameGroup = nodeFrame;
			}
			else
			{
				NodeList nodeList = nodeFrame.getElementsByTagName("Frames");
				if(nodeList!=null && nodeList.getLength()>0)
				{
					nodeFrameGroup = (Element)nodeList.item(0);
				}
			}
			
			if(nodeFrameGroup!=null)
			{
				Node node = nodeFrameGroup.getFirstChild();
				for( ; node != null ; node = node.getNextSibling())
				{
					if(node.getNodeType()!=Node.ELEMENT_NODE)
						continue;
					
					Element nodeChild = (Element)node;
					
					makeChildFrameFormURL(nodeChild);
				}
			}
			else
			{
				NodeList nodeList = nodeFrame.getElementsByTagName("ChildFrame");
				if(nodeList!=null && nodeList.getLength()>0)
				{
					makeChildFrameFormURL((Element)nodeList.item(0));
				}
			}			
		}
	}
	
	/**
	 * Returns the cached screenid, reading it from the first Application only while the cache is
	 * empty; a missing attribute leaves "", so the read repeats on each call.
	 */
	String getScreenID()
	{
		if(screenID.isEmpty())
		{
			Element nodeRoot = xmlDoc.getDocumentElement();
			if(nodeRoot==null)
			{
				return "";
			}
			
			//Application
			NodeList nodeList = nodeRoot.getElementsByTagName("Application");
			if(nodeList==null || nodeList.getLength()<=0)
			{
				return "";
			}

			Element nodeApplication = (Element)nodeList.item(0);
			
			screenID = nodeApplication.getAttribute("screenid");
		}	
		
		return screenID;
	}

	/**
	 * Records file name, id, screenid, version, the bootstrap attributes present and the form url
	 * list. It logs and returns false when the root, Application, Layout or MainFrame is missing;
	 * the type then stays NONE, so a later call tries again.
	 */
	public boolean conversionMinimum()
	{
		// Either an earlier minimum or a complete conversion has already filled these fields.
		if(conversionType!=ADL_CONVERSION_TYPE.CONVERSION_NONE)
			return true;
				
		PathUtil cPath = new PathUtil(path);		
		fileName = cPath.getFileName()+"." +cPath.getFileExt();
		
		appName = cPath.getFileName();
		
		Element nodeRoot = xmlDoc.getDocumentElement();
		if(nodeRoot==null)
		{
			logger.error("Cannot find XML node.");
			return false;
		}
		
		//Application
		NodeList nodeList = nodeRoot.getElementsByTagName("Application");
		if(nodeList==null || nodeList.getLength()<=0)
		{
			logger.error("Cannot find XML node.");
			return false;
		}

		Element nodeApplication = (Element)nodeList.item(0);
		
		adlID = nodeApplication.getAttribute("id");
		screenID = nodeApplication.getAttribute("screenid");
		adlVersion = nodeApplication.getAttribute("version");
		
		arrBootstrapJsonPropertyValue.clear();
		
		int nCount = arrBootstrapJsonProperty.size();
		for(int i = 0 ;i < nCount; i++)
		{
			String propID = arrBootstrapJsonProperty.get(i);
			
			// hasAttribute keeps absent properties out, so the JSON gets only keys actually
			// written in the document.
			if(nodeApplication.hasAttribute(propID))
			{
				String propValue = nodeApplication.getAttribute(propID);
			
				arrBootstrapJsonPropertyValue.add(new ValueStr(propID,propValue));
			}
		}
		
		//Layout
		nodeList = nodeApplication.getElementsByTagName("Layout");
		if(nodeList!=null && nodeList.getLength()>0)
		{
			Element nodeLayout = (Element)nodeList.item(0);
			
			//MainFrame
			nodeList = nodeLayout.getElementsByTagName("MainFrame");
			if(nodeList==null || nodeList.getLength()<=0)
			{
				logger.error("Cannot find XML node.");
				return false;
			}
			Element nodeMainframe = (Element)nodeList.item(0);
			
			arrFormUrl.clear();
			
			makeChildFrameFormURL(nodeMainframe);
		}
		else
		{
			logger.error("Cannot find XML node.");
			return false;
		}
		
		conversionType = ADL_CONVERSION_TYPE.CONVERSION_MINIMUM;
		
		return true;
	}
	
	/**
	 * Full pass: reset the dependency lists, convert Application and its layout, then compile the
	 * first Script. The type becomes COMPLETE only when every step succeeded.
	 */
	public boolean conversion() throws IllegalArgumentException,
			IllegalAccessException, IOException, SAXException,
			ParserConfigurationException, ImageReadException, CSSException {
		if(conversionType==ADL_CONVERSION_TYPE.CONVERSION_COMPLETE)
			return true;
		
		// A failure to initialise app variables is logged but doesn't stop conversion.
		if(!generator.getAppVarsItem().initialize())
		{
			logger.error(String.format("Failed to load file : \"%s\"","AppVariables"));
		}
		
		arrNeedGenerateCss.clear();
		arrNeedGenerateXjs.clear();
		
		PathUtil cPath = new PathUtil(path);		
		fileName = cPath.getFileName()+"." +cPath.getFileExt();
		
		appName = cPath.getFileName();
		
		Element nodeRoot = xmlDoc.getDocumentElement();
		if(nodeRoot==null)
		{
			lastErrorMessage = "Cannot find XML node.";
			logger.error(lastErrorMessage);
			return false;
		}
		
		//Application
		NodeList nodeList = nodeRoot.getElementsByTagName("Application");
		if(nodeList==null || nodeList.getLength()<=0)
		{
			lastErrorMessage = "Cannot find XML node.";
			logger.error(lastErrorMessage);
			return false;
		}

		Element nodeApplication = (Element)nodeList.item(0);		
		conversionApplication(nodeApplication);
		
		nodeList = nodeRoot.getElementsByTagName("Script");
		if(nodeList!=null && nodeList.getLength()>0)
		{
			Element nodeScript = (Element)nodeList.item(0);
			String scriptStr = nodeScript.getTextContent();
			
			if(!conversionScript(scriptStr,false))
			{
				return false;
			}
		}
		else
		{
			// With no Script element, #{ADL_COMPILED_SCRIPT} is replaced by an empty string.
			script = "";
		}
		
		conversionType = ADL_CONVERSION_TYPE.CONVERSION_COMPLETE;
		
		return true;
	}
	
	/**
	 * Resets the per-Application fields, then dispatches each attribute. id is emitted directly,
	 * events go to conversionEvent, and user and typed properties become statements in
	 * initApplication. Themes, the layout and the Style children follow.
	 */
	void conversionApplication(Element nodeApplication)throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException
	{
		adlID = "";
		initApplication = "";
		licensekey = "";
		screenID = "";
		cssList = "";
		adlVersion = "";
		
		arrBootstrapJsonPropertyValue.clear();
		
		if(nodeApplication==null)
			return;
				
		ObjectInfo objectInfo = generator.getObjectInfo("Application");
		RefreshInfoPropertyArray arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);
		
				
		NamedNodeMap attributes = nodeApplication.getAttributes();
		int count = attributes.getLength();
		for(int i = 0;  i < count ; i++)
		{			
			Attr attrNode = (Attr)attributes.item(i);
			
			String propID =attrNode.getName();
			String propVal = attrNode.getValue();
			if(propID.equals("id"))
			{
				adlID = propVal;
				initApplication += conversionAttribute("this", propID, propVal,false);
			}
			else if(!GenerateHelper.isSkipProperty(SKIP_PROPERTY_TYPE.skip_adl, propID))
			{
				if(arrBootstrapJsonProperty.indexOf(propID)>=0)
				{
					arrBootstrapJsonPropertyValue.add(new ValueStr(propID,propVal));
				}
				
				if(propID.equals("licenseurl"))
				{
					licensekey = propVal;
				}
				if(propID.equals("version"))
				{
					adlVersion = propVal;
				}
				
				// Without object metadata, every attribute is treated as a user property.
				PROPERTY_TYPE enType = (objectInfo!=null) ? objectInfo.getPropertyType(propID) : PROPERTY_TYPE.property_user;
				
				if(enType==PROPERTY_TYPE.property_event)
				{						
					conversionEvent("this", propID, propVal);
				}
				else if ( enType == PROPERTY_TYPE.property_user )
				{
					initApplication += ConversionObject.conversionUserProperty("this", propID, propVal);
				}
				else
				{			
					propVal = GenerateHelper.checkConvertPropertyValue(propID, enType, propVal);
		            
					// When check returns true the property isn't emitted inline;
					// toConversionString after the loop appends whatever the array collected.
					if(!arrRefreshProperties.check(propID, propVal, enType))
					{
						initApplication += conversionAttribute("this", propID, propVal,false);
					}
					
					// screenid is captured after value conversion, so the theme lookup below uses
					// the converted value.
					if(propID.equals("screenid"))
					{
						screenID = propVal;
					}
				}				
			}				
		}
		
		initApplication += arrRefreshProperties.toConversionString("this");
		

		
		List<String> arrTheme = new ArrayList<String>();

		// getUseTheme fills arrTheme for this screen and returns the count used to read it.
		int themeCount = generator.getEnvironmentItem().getUseTheme(screenID,arrTheme);
		
		for(int i = 0 ; i < themeCount; i++)
		{
			addNeedGenerateTheme(arrTheme.get(i));
		}
		
		
		// The emitted guard ends the generated init code when this._is_attach_childframe is true;
		// it is the last fragment this method adds to initApplication.
		String attachChildframe = "\r\nif (";
		attachChildframe +="this._is_attach_childframe";
		attachChildframe += ")";
		attachChildframe +="\r\n";
		attachChildframe +="\treturn;";
		attachChildframe +="\r\n";
		
		initApplication += attachChildframe;
		
		Node node = nodeApplication.getFirstChild();
		for( ; node != null ; node = node.getNextSibling())
		{
			if(node.getNodeType()!=Node.ELEMENT_NODE)
				continue;
			
			Element nodeChild = (Element)node;
			
			String tag = nodeChild.getTagName();
			
			// A Layout child converts its first MainFrame descendant and its Tray elements; a
			// Style child adds its url both to the css list and to the dependency list.
			if(tag.equals("Layout"))
			{
				NodeList nodeList = nodeChild.getElementsByTagName("MainFrame");
				if(nodeList!=null && nodeList.getLength()>0)
				{
					conversionMainframe(nodeList.item(0));
				}
				conversionTrayGroup(nodeChild);
			}
			else if(tag.equals("Style"))
			{
				String url = nodeChild.getAttribute("url");
				conversionCss(url);
				addNeedGenerateCss(url);
			}
		}
	
		
	}
	
	/**
	 * Adds a non-empty theme id only when Common.findString doesn't already find it in the list.
	 */
	void addNeedGenerateTheme(String themeid)
	{
		if(themeid.isEmpty())
			return;
		
		int nIndex = Common.findString(arrNeedGenerateTheme, themeid, true);
		if(nIndex<0)
		{
			arrNeedGenerateTheme.add(themeid);
		}
	}

	void conversionMainframe(Node node)
	{
		// Clearing these fields and the counter means each call rebuilds the frame code from this
		// MainFrame alone.
		mainframe = "";
		framebody = "";
		arrFormUrl.clear();
		frameIndex = 0;
		
		if(node==null || node.getNodeType()!=Node.ELEMENT_NODE)
		{
			return;
		}
		
		Element nodeMainframe = (Element)node;
		
		String ID = "";
		String style = "";
		String body = "";
		String initValueID = "";
		String name = "mainframe";
		
		PositionProperties pos = new PositionProperties();
		
		ObjectInfo objectInfo = generator.getObjectInfo("MainFrame");
		
		NamedNodeMap attributes = nodeMainframe.getAttributes();
		int count = attributes.getLength();
		
		RefreshInfoPropertyArray arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);
		
		for(int i = 0; i< count ; i++)
		{
			Attr attr = (Attr)attributes.item(i);
			
			String propID = attr.getName();
			String propVal = attr.getValue();
			
			// id, style and initvalueid are set aside for special handling, pos.check absorbs
			// position attributes, and the remaining attributes pass through the skip list and
			// type dispatch.
			if(propID.equals("id"))
			{
				ID = propVal;
			}
			else if(propID.equals("style"))
			{
				style = propVal;
			}
			else if(propID.equals("initvalueid"))
			{
				initValueID = propVal;
			}
			else if(!pos.check(propID, propVal))
			{
				if(GenerateHelper.isSkipProperty(SKIP_PROPERTY_TYPE.skip_mainframe, propID))
					continue;
				
				PROPERTY_TYPE enType = (objectInfo!=null) ? objectInfo.getPropertyType(propID) : PROPERTY_TYPE.property_user;
				
				if(enType==PROPERTY_TYPE.property_event)
				{						
					// With isExceedTalrifenV24 the owner ends in "?", the JavaScript
					// optional-chaining form.
					if(generator.isExceedTalrifenV24())
					{
						conversionEvent("this.mainframe?", propID, propVal);
					}
					else
					{
						conversionEvent("this.mainframe", propID, propVal);
					}
				}
				else if ( enType == PROPERTY_TYPE.property_user )
				{
					body += ConversionObject.conversionUserProperty(name, propID, propVal);
				}
				else
				{			
					propVal = GenerateHelper.checkConvertPropertyValue(propID, enType, propVal);
		            
					if(!arrRefreshProperties.check(propID, propVal, enType))
					{
						body += conversionAttribute(name, propID, propVal,false);
					}
					
					// titletext also sets the title field, using the converted value.
					if(propID.equals("titletext"))
					{
						title = propVal;
					}
				}			
			}
		}
		
		body += arrRefreshProperties.toConversionString(name);
		
		if(!style.isEmpty())
		{
			body += conversionStyle(name, style,null);
		}
		
		// set_initvalueid is placed ahead of all other statements for the frame.
		if(!initValueID.isEmpty())
		{
			String temp = "mainframe.set_initvalueid(\""+initValueID+"\");";
			temp += "\r\n";
			temp += body;
			
			body	= temp;
		}
		
		// Missing coordinates default to "0" and right and bottom are cleared; a MainFrame with
		// only width="1024" gets left "0", top "0", width "1024", height "0".
		if(pos.getLeft().isEmpty())
		{
			pos.setLeft("0");
		}
		if(pos.getTop().isEmpty())
		{
			pos.setTop("0");
		}
		if(pos.getWidth().isEmpty())
		{
			pos.setWidth("0");
		}
		if(pos.getHeight().isEmpty())
		{
			pos.setHeight("0");
		}
		
		pos.setRight("");
		pos.setBottom("");
		
		
		mainframe += "var mainframe = this.createMainFrame(";
		mainframe += Common.quote(ID);
		mainframe += ",";
		mainframe += Common.quoteOrNull(pos.getLeft());
		mainframe += ",";
		mainframe += Common.quoteOrNull(pos.getTop());			
		mainframe += ",";
		mainframe += Common.quoteOrNull(pos.getWidth());
		mainframe += ",";
		mainframe += Common.quoteOrNull(pos.getHeight());
		mainframe += ",";
		mainframe += Common.quoteOrNull(pos.getRight());
		mainframe += ",";
		mainframe += Common.quoteOrNull(pos.getBottom());
		mainframe += ",this);";
		mainframe += "\r\n";
		
		mainframe += body;
		
		// The frame tree isn't created inline: framebody is emitted separately, and this line
		// binds the frame's on_createBodyFrame to this.mainframe_createBodyFrame.
		mainframe += "mainframe.on_createBodyFrame = this.mainframe_createBodyFrame;";
		mainframe += "\r\n";
		
		Node nodeChild = nodeMainframe.getFirstChild();
		for( ; nodeChild != null;nodeChild = nodeChild.getNextSibling())
		{
			// Each direct child of MainFrame is converted with parent "this"; conversionFramebody
			// ignores non-element nodes.
			conversionFramebody(nodeChild,"this");		
		}
	}
	
	/**
	 * Emits one frame's constructor call, property statements and an addChild to parent. It then
	 * recurses into the children of its first Frames descendant, passing this frame's variable as
	 * their parent.
	 */
	void conversionFramebody(Node node,String parent)
	{
		if(node==null || node.getNodeType()!=Node.ELEMENT_NODE)
			return;
		
		Element nodeFrame = (Element)node;
		
		// The name is taken before recursing, so a frame gets a lower number than its children;
		// for example, frame0 for the top frame, then frame1 and frame2 for two children.
		String name = getNewFrameName();
		
		String tag = nodeFrame.getTagName();
		
		String ID = "";
		String formURL = "";
		String style = "";
		String body = "";
		String initValueID = "";
		String dotID = "";
		
		PositionProperties pos = new PositionProperties();
		
		// Metadata is looked up by the element's tag, so each frame type uses its own property
		// types.
		ObjectInfo objectInfo = generator.getObjectInfo(tag);
		
		RefreshInfoPropertyArray arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);
		
		NamedNodeMap attributes = nodeFrame.getAttributes();
		int count = attributes.getLength();
		
		for(int i = 0; i< count ; i++)
		{
			Attr attr = (Attr)attributes.item(i);
			
			String propID = attr.getName();
			String propVal = attr.getValue();
			
			if(propID.equals("id"))
			{
				ID = propVal;
			}
			else if(propID.equals("formurl"))
			{
				formURL = propVal;
			}
			else if(propID.equals("style"))
			{
				style = propVal;
			}
			else if(propID.equals("initvalueid"))
			{
				initValueID = propVal;
			}
			else if(!pos.check(propID, propVal))
			{
				if(GenerateHelper.isSkipProperty(SKIP_PROPERTY_TYPE.skip_frame, propID))
					continue;
				
				PROPERTY_TYPE enType = (objectInfo!=null) ? objectInfo.getPropertyType(propID) : PROPERTY_TYPE.property_user;
				
				if(enType==PROPERTY_TYPE.property_event)
				{
					// The dotted owner path is computed once per frame, on its first event
					// attribute.
					if(dotID.isEmpty())
					{
						dotID = getDotFrameID(nodeFrame);
					}
					
					conversionEvent(dotID, propID, propVal);
				}
				else if ( enType == PROPERTY_TYPE.property_user )
				{
					body += ConversionObject.conversionUserProperty(name, propID, propVal);
				}
				else
				{			
					propVal = GenerateHelper.checkConvertPropertyValue(propID, enType, propVal);
		            
					if(!arrRefreshProperties.check(propID, propVal, enType))
					{
						body += conversionAttribute(name, propID, propVal,false);
					}
				}			
			}
		}
		
		body += arrRefreshProperties.toConversionString(name);
		
		if(!style.isEmpty())
		{
			body += conversionStyle(name, style,null);
		}
		
		if(!initValueID.isEmpty())
		{
			body = name + ".set_initvalueid(\""+initValueID+"\");"+"\r\n"+ body;
		}
		
		framebody += "\r\n";
		framebody += "var "+name +" = new ";
		// With isExceedTalrifenV24 the frame class is namespace-qualified, for example "new
		// talrifen.ChildFrame(".
		if(generator.isExceedTalrifenV24())
		{
			framebody += "talrifen.";
		}
		framebody += tag + "(";
		
		framebody	+= Common.quote(ID);
		framebody	+= ",";
		framebody	+= Common.quoteOrNull(pos.getLeft());
		framebody	+= ",";
		framebody	+= Common.quoteOrNull(pos.getTop());
		framebody	+= ",";
		framebody	+= Common.quoteOrNull(pos.getWidth());
		framebody	+= ",";
		framebody	+= Common.quoteOrNull(pos.getHeight());
		framebody	+= ",";
		framebody	+= Common.quoteOrNull(pos.getRight());
		framebody	+= ",";
		framebody	+= Common.quoteOrNull(pos.getBottom());
		
		// Only ChildFrame constructors take the form url as an extra argument before the parent.
		if(tag.equals("ChildFrame"))
		{
			framebody += ",";
			framebody += Common.quote(formURL);
		}

		framebody += ",";
		framebody += parent;
		
		framebody += ");";
		framebody += "\r\n";
		framebody += body;
		
		// addChild registers the frame under its name property with the parent, which is "this" or
		// the enclosing frame's variable.
		framebody += parent + ".addChild("+name+".name, " +name+ ");";
		framebody += "\r\n";
		
		// A non-empty formurl is both recorded for dependency handling and set through
		// set_formurl.
		if(!formURL.isEmpty())
		{
			if(!formURL.isEmpty())
			{
				arrFormUrl.add(formURL);
			}
			framebody +=name+".set_formurl("+Common.quote(formURL)+");";
			framebody +="\r\n";
			framebody += "\r\n";
		}
		
		// Top-level frames are also assigned to this.frame; with several of them, the generated
		// assignments run in order and the last one remains.
		if(parent.equals("this"))
		{
			framebody += "this.frame=";
			framebody += name;
			framebody += ";";
			framebody += "\r\n";
		}
		
		NodeList nodeList = nodeFrame.getElementsByTagName("Frames");
		if(nodeList!=null && nodeList.getLength()>0)
		{
			Node nodeChildFrames = nodeList.item(0);
			Node nodeChild = nodeChildFrames.getFirstChild();
			for( ; nodeChild != null; nodeChild = nodeChild.getNextSibling())
			{
				conversionFramebody(nodeChild, name);	
			}
			
		}
	}
	
	/**
	 * Starts at the first Tray descendant of the Layout and walks its following siblings,
	 * converting each Tray element. The wrapper declares tray and obj and sets both to null at the
	 * end.
	 */
	void conversionTrayGroup(Element nodeTrayGroup) throws IllegalArgumentException, IllegalAccessException
	{
		tray = "";
		
		NodeList nodeList = nodeTrayGroup.getElementsByTagName("Tray");
		if(nodeList!=null && nodeList.getLength()>0)
		{
			Node node = nodeList.item(0);
			for(; node!=null; node = node.getNextSibling())
			{
				if(node.getNodeType()!=Node.ELEMENT_NODE)
				{
					continue;
				}
				Element nodeTray = (Element) node;
				if(nodeTray.getTagName().equalsIgnoreCase("Tray"))
				{
					conversionTray(nodeTray);
				}
			}
		}
		
		// When no Tray produced code, tray stays empty, so #{ADL_TRAY} gets no declarations.
		if(!tray.isEmpty())
		{
			tray = "var tray = null;\r\nvar obj = null;\r\n" 
				+ tray +"obj = null;"+"\r\n" 
				+ "tray = null;"+"\r\n";
		}		
	}
	
	/**
	 * Emits createTray for one Tray, then property statements against the local tray variable,
	 * then its popup menus.
	 */
	void conversionTray(Element nodeTray) throws IllegalArgumentException, IllegalAccessException
	{
		if(nodeTray==null) 
			return;
		
		String body  = "";
		String name = "tray";
		String ID = "";
		
		NamedNodeMap attributes = nodeTray.getAttributes();
		int count = attributes.getLength();
		
		ObjectInfo objectInfo = generator.getObjectInfo("Tray");
		
		RefreshInfoPropertyArray arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);
		
		for(int i = 0; i < count ;i++)
		{
			Attr attr = (Attr)attributes.item(i);
			
			String propID = attr.getName();
			String propVal = attr.getValue();
			if(propID.equals("id"))
			{
				ID = propVal; //등록할때이름으로사용
			}
			else
			{
				PROPERTY_TYPE enType = (objectInfo!=null) ? objectInfo.getPropertyType(propID) : PROPERTY_TYPE.property_user;
				// Event owners index this.trays by the tray id read from the id attribute.
				if(enType==PROPERTY_TYPE.property_event)
				{
					String owner = "this";
					owner += ".";
					if(generator.isExceedTalrifenV24())
					{
						//this.trays?.["tray1"]
						owner += "trays?.[";
						owner += Common.quote(ID);
						owner += "]?";
					}
					else
					{
						//this.trays["tray1"]
						owner += "trays[";
						owner += Common.quote(ID);
						owner += "]";
					}
					
					conversionEvent(owner, propID, propVal);
				}
				else if ( enType == PROPERTY_TYPE.property_user )
				{
					body += ConversionObject.conversionUserProperty(name, propID, propVal);
				}
				else
				{			
					propVal = GenerateHelper.checkConvertPropertyValue(propID, enType, propVal);
		            
					if(!arrRefreshProperties.check(propID, propVal, enType))
					{
						body += conversionAttribute(name, propID, propVal,false);
					}
				}				
			}
		}
		
		body += arrRefreshProperties.toConversionString(name);
		
		tray += "tray = this.createTray(";
		tray += Common.quote(ID);
		tray += ",";
		tray += " ";
		tray += "this";
		tray += ");";
		tray += "\r\n";
		tray += body;
		tray += "\r\n";
		
		// Only one leading non-element node is stepped over; conversionTrayPopupmenu returns at
		// once if the node it receives still isn't an element.
		Node nodeChild = nodeTray.getFirstChild();
		
		if(nodeChild!=null && nodeChild.getNodeType()!=Node.ELEMENT_NODE)
		{
			nodeChild = nodeChild.getNextSibling();
		}
		
		conversionTrayPopupmenu(nodeChild ,name);		
		
	}
	
	/**
	 * Emits one talrifen.TrayPopupMenu per PopupMenu element. The walk starts at the first
	 * PopupMenu descendant and continues through its siblings. Each item is attached to parent
	 * with addItem under its id.
	 */
	void conversionTrayPopupmenu(Node node, String parent) throws IllegalArgumentException, IllegalAccessException
	{
		if(node==null || node.getNodeType()!=Node.ELEMENT_NODE)
		{
			return;
		}
		
		ObjectInfo objectInfo = generator.getObjectInfo("PopupMenu");
		// One refresh array serves every menu item, and reset is called before each item's
		// attributes.
		RefreshInfoPropertyArray arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);		
		
		//popupMenu가 여러개있다.		
		Element nodeTrayPopupMenu = (Element)node;		
		NodeList nodeList = nodeTrayPopupMenu.getElementsByTagName("PopupMenu");//각각에대하여
		if(nodeList!=null && nodeList.getLength()>0)
		{
			Node nodeTemp = nodeList.item(0);
			for(; nodeTemp != null ; nodeTemp = nodeTemp.getNextSibling())
			{
				if(nodeTemp.getNodeType()!=Node.ELEMENT_NODE)
				{
					continue;
				}
			
				Element nodePopupMenu = (Element)nodeTemp;
				String tag = nodePopupMenu.getTagName();
				String ID = nodePopupMenu.getAttribute("id");
				
				if(!tag.equals("PopupMenu"))
					continue;
				
				tray += "obj";
				tray += " = new ";
				tray += TALRIFEN_OBJECT_ID_TRAYPOPUPMENU;
				tray += "(";
				tray += Common.quote(ID);
				tray += ",";
				tray += " ";
				tray += parent;
				tray += ");";
				tray += "\r\n";
								
				//attribute
				arrRefreshProperties.reset();
				NamedNodeMap attributes = nodePopupMenu.getAttributes();
				int count = attributes.getLength();

				// Inner dataset code for the item is emitted before its attribute statements.
				tray += GenerateHelper.conversionInnerdataset(generator,nodePopupMenu, ID, objectInfo);
				
				for(int i = 0; i < count; i++)
				{
					Attr attr = (Attr)attributes.item(i);					
					if(attr!=null)
					{
						String propID = attr.getName();
						String propVal = attr.getValue();
						
						if(propID.equals("id"))
						{
							continue;
						}
						
						PROPERTY_TYPE enType = (objectInfo!=null) ? objectInfo.getPropertyType(propID) : PROPERTY_TYPE.property_user;
						if(enType==PROPERTY_TYPE.property_event)
						{
							String trayID = "";
							// The parent of the node passed in is the Tray, so its id names the
							// tray in the owner path. This owner path is built the same way
							// whatever isExceedTalrifenV24 returns.
							Node nodeTemp2 = nodeTrayPopupMenu.getParentNode();
							if(nodeTemp2!=null && nodeTemp2.getNodeType()==Node.ELEMENT_NODE)
							{
								Element nodeTray = (Element)nodeTemp2;	
								trayID = nodeTray.getAttribute("id");
							}					
																			
							String owner = "this";
							owner += ".";
							owner += "trays[";
							owner += Common.quote(trayID);
							owner += "]";
							owner += ".";
							owner += "items[";
							owner += Common.quote(ID);
							owner += "]";
							
							conversionEvent(owner, propID, propVal);
						}
						else
						{			
							propVal = GenerateHelper.checkConvertPropertyValue(propID, enType, propVal);		
							
							if(!arrRefreshProperties.check(propID, propVal, enType))
							{
								// An innerdataset property whose value is the literal
								// "innerdataset" emits no statement.
								if(enType==PROPERTY_TYPE.property_innerdataset && (propID.equals("innerdataset") && (propVal.equals("innerdataset"))))
								{
								}
								else
								{
									tray += ConversionObject.conversionAttribute("obj", propID, propVal,false);
								}
							}
						}
					}
				}
				
				tray += arrRefreshProperties.toConversionString("obj");
				
				tray += parent;
				tray += ".";
				tray += "addItem(";
				tray += Common.quote(ID);
				tray += ",";
				tray += " ";
				tray += "obj";
				tray += ");";
				tray += "\r\n";
				tray += "\r\n"; 
			}
		}		
	}
	
	/**
	 * Returns frame0, frame1 and so on, advancing frameIndex by one on each call.
	 */
	String getNewFrameName()
	{
		return String.format("frame%d", frameIndex++);
	}
	
	/**
	 * Builds the dotted owner path for a frame event by prefixing the ids of its ancestors and
	 * skipping Frames wrappers. For a ChildFrame "cf1" in Frames under FrameSet "fs1" under
	 * MainFrame, the result is "this.mainframe.fs1.cf1", or "this.mainframe?.fs1.cf1?" when
	 * isExceedTalrifenV24. With no MainFrame ancestor, the path carries no "this.mainframe" prefix.
	 */
	String getDotFrameID(Element nodeFrame)
	{
		String ID = nodeFrame.getAttribute("id");
		
		String returnStr = ID;
				
		Node node = nodeFrame.getParentNode();
		for(; node != null ; node = node.getParentNode())
		{
			if(node.getNodeType()!=Node.ELEMENT_NODE)
				continue;
			
			Element nodeFrame2 = (Element)node;
			
			if(nodeFrame2.getTagName().equals("MainFrame"))
			{
				if(generator.isExceedTalrifenV24())
				{
					returnStr = "this.mainframe?." +returnStr+"?";
					
					return returnStr;
				}
				else
				{
					returnStr = "this.mainframe." + returnStr;
					
					return returnStr;		
				}
			}
			else if(nodeFrame2.getTagName().equals("Frames"))
			{
				;
			}
			else
			{
				ID = nodeFrame2.getAttribute("id");
				
				returnStr = ID+"."+returnStr;
			}
		}
		
		return returnStr;
	}
	
	/**
	 * The full output also fills the event list and frame body placeholders, which the quick view
	 * leaves out. APP_VARIABLES_OBJECT is filled only when isExceedTalrifenV24.
	 */
	public boolean save() throws IOException {
		// Each pushReplacement pairs a template placeholder with its text; makeSource then builds
		// the output from the template returned by getFrameText(0).
		pushReplacement("#{APP_VARIABLES_DATAOBJECT}",generator.getAppVarsItem().getDataObjects());
		pushReplacement("#{APP_VARIABLES_VARIABLE}",generator.getAppVarsItem().getVariables());
		pushReplacement("#{APP_VARIABLES_DATASET}",generator.getAppVarsItem().getDatasets());
		if(generator.isExceedTalrifenV24())
		{
			pushReplacement("#{APP_VARIABLES_OBJECT}",generator.getAppVarsItem().getObjects());
		}
		pushReplacement("#{APP_VARIABLES_EVENT}",generator.getAppVarsItem().getEventList());
		pushReplacement("#{ADL_INIT}",initApplication);
		pushReplacement("#{ADL_MAINFRAME}",mainframe);
		pushReplacement("#{ADL_TRAY}",tray);
		pushReplacement("#{ADL_PRELOADLIST}",generator.getAppVarsItem().getPreloadList());				
		pushReplacement("#{ADL_MAINFRAME_CREATEBODY}",framebody);
		pushReplacement("#{ADL_EVENT}",eventList);
		pushReplacement("#{ADL_COMPILED_SCRIPT}",script);
		pushReplacement("#{ADL_LICENSEKEY}",licensekey);
		pushReplacement("#{ADL_CSS}", cssList);
		pushReplacement("#{ADL_FILENAME}", fileName);
		
		return makeSource(getFrameText(0));
	}

	public boolean saveQuickView() throws IOException
	{
		pushReplacement("#{APP_VARIABLES_DATAOBJECT}",generator.getAppVarsItem().getDataObjects());
		pushReplacement("#{APP_VARIABLES_VARIABLE}",generator.getAppVarsItem().getVariables());
		pushReplacement("#{APP_VARIABLES_DATASET}",generator.getAppVarsItem().getDatasets());
		if(generator.isExceedTalrifenV24())
		{
			pushReplacement("#{APP_VARIABLES_OBJECT}",generator.getAppVarsItem().getObjects());
		}
		pushReplacement("#{ADL_INIT}",initApplication);
		pushReplacement("#{ADL_MAINFRAME}",mainframe);
		pushReplacement("#{ADL_TRAY}",tray);
		pushReplacement("#{ADL_PRELOADLIST}",generator.getAppVarsItem().getPreloadList());
		pushReplacement("#{ADL_CSS}", cssList);
		pushReplacement("#{ADL_COMPILED_SCRIPT}",script);
		pushReplacement("#{ADL_LICENSEKEY}",licensekey);
		pushReplacement("#{ADL_FILENAME}", fileName);
		
		// The quick-view template is chosen by passing OUTPUT_QUICKVIEW.
		return makeSource(getFrameText(GENERATE_OUTPUT_TYPE.OUTPUT_QUICKVIEW.getValue()));
	}
	
	/**
	 * Reads the template from the generate-rule directory when the library major version is above
	 * 21 and the file exists there; otherwise it reads a classpath resource under template/. The
	 * text is decoded as UTF-8 and kept in frameAdl, and the stream is closed even when reading
	 * throws.
	 */
	String getFrameText(int opt)throws IOException
	{
		InputStream inputStream = null;
		if(generator.getMetaInfoManager().getTalrifenLibMajor()>21)
		{
			File file = null;
			if ( opt == GENERATE_OUTPUT_TYPE.OUTPUT_QUICKVIEW.getValue() )
			{
				// The rule path is concatenated directly, so it must already end with a separator.
				file = new File(generator.getParseCmd().getGenerateRulePath() + "TemplateAdl_QuickView_ContentsBuilder");
			}
			else
			{
				file = new File(generator.getParseCmd().getGenerateRulePath() + "TemplateAdl_DataObject");
			}
					
			if (file.exists()) {
				inputStream = new FileInputStream(file);
			}
		}
		
		if(inputStream == null)
		{
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();
			if ( opt == GENERATE_OUTPUT_TYPE.OUTPUT_QUICKVIEW.getValue() )
			{
				inputStream = classloader.getResourceAsStream("template/"+"TemplateAdl_QuickView_ContentsBuilder_93414");
			}
			else
			{
				inputStream = classloader
						.getResourceAsStream("template/"+"TemplateAdl_DataObject");
			}
		}
		
		try
		{
			frameAdl = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
		}
		finally
		{
			if(inputStream != null)
			{
				inputStream.close();
			}
		}
		return frameAdl;
	}
	
	@Override
	public boolean writeFile(String pathStr)throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException
	{
		// The path is marked as generated before the error check, so it is recorded even when a
		// stored error stops the write.
		generator.generatedFile(pathStr);
		
		if(checkHasError())
		{
			generator.generateFail(pathStr, getLastErrorMessage());
			
			return false;
		}
		
		if(super.writeFile(pathStr))
		{
			// Dependencies are generated and start info is refreshed only after a successful base
			// write.
			generateIncludeFiles();
			
			generator.makeStartInfo();
			
			return true;
		}
		
		return false;
	}
	
	public boolean checkUseScreenID(String Id)
	{
		// Splits screenID on commas and looks Id up among the parts; for example, "a,b" is split
		// into "a" and "b".
		String[] arr = screenID.split("\\,");
		
		return (Common.findItem(arr, Id)>=0);		
	}	
	
	public String getApplicationFileName()
	{
		return fileName;
	}
	
	public String getApplicationVersion(){
		return adlVersion;
	}
	
	public String getInitApplication()
	{
		return initApplication;
	}
	
	public String getMainframe()
	{
		return mainframe;
	}
	
	public String getTray(){
		return tray;
	}
	
	public String getFramebody(){
		return framebody;
	}

	public String getLicensekey() {
		return licensekey;
	}	
	
	/**
	 * Formats this screen's bootstrap JSON entry: screenid, launch and quickview urls relative to
	 * the generator, the child form urls, then each collected bootstrap property as an extra key.
	 * When isNeedCheckVersion is set and a version exists, both urls get a version query
	 * parameter.
	 */
	public String getScreenToAdlJson() throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException
	{
		String format = 
				   "{\r\n"
				+  "\t\"screenid\":\"%s\",\r\n"
				+  "\t\"launch\":\"%s\",\r\n"
				+  "\t\"quickview\":\"%s\",\r\n"
                +  "\t\"form\":[%s]%s\r\n"
				+  "}";
		
		String addProperty= "";
		
		int count = arrBootstrapJsonPropertyValue.size();
		for(int i = 0; i < count; i++)
		{
			ValueStr valueStr = arrBootstrapJsonPropertyValue.get(i);
			if(valueStr!=null)
			{
				addProperty +=",";
				addProperty +="\r\n";
				addProperty +=String.format("\t\"%s\":\"%s\"", valueStr.getId(),valueStr.getStr());
			}
		}
		
		String adlUrl = generator.getRelativePath(getOutputPath(0));
		String adlQuickViewUrl = generator.getRelativePath(getOutputPath(GENERATE_OUTPUT_TYPE.OUTPUT_QUICKVIEW.getValue()));
		String formUrls = getChildFrameFormUrls();
		
		if(generator.getEnvironmentItem().isNeedCheckVersion())
		{
			if(!adlVersion.isEmpty())
			{				
				adlUrl += "?nexaversion=";
				adlUrl += adlVersion;
				
				adlQuickViewUrl +="?nexaversion="; 
				adlQuickViewUrl += adlVersion;
			}
			
		}
		
		// With no forms and no extra properties, the form array prints as [] and nothing follows
		// it.
		String text = String.format(format, screenID, adlUrl,adlQuickViewUrl, (formUrls!=null) ? formUrls : "",(addProperty!=null)  ? addProperty : "");
		
		// Cleared after use, so a second call omits the extra properties until they are collected
		// again.
		arrBootstrapJsonPropertyValue.clear();
		
		return text;
	}
	
	/**
	 * Builds the body of the form array. Each url that checkUrl resolves is made relative,
	 * deduplicated by its lower-cased value, quoted and written on its own tab-indented line.
	 * During deploy, urls missing from a non-empty deploy file list are left out.
	 */
	String getChildFrameFormUrls() throws IllegalArgumentException, IllegalAccessException, IOException, SAXException, ParserConfigurationException, ImageReadException, CSSException
	{
		boolean bAdded = false;
		
		List<String> arrAdded = new ArrayList<String>();
		
		String text="";
		int count = arrFormUrl.size();
		for(int i = 0 ;i < count; i++)
		{
			String file = arrFormUrl.get(i);
			if(file.isEmpty())
				continue;
			
			if(generator.getParseCmd().isDeploying())
			{
				String checkUrl = file;
				checkUrl = generator.getAbsolutePath(checkUrl, "");
				
				List<String> arrFileList = new ArrayList<String>();
				
				// The target checks run in order and each match replaces arrFileList, so with
				// several enabled targets the last matching one's list is used.
				if(generator.getParseCmd().isMakeBootstrap(1L)&&generator.checkMakeBootstrapFile(1L))
				{
					arrFileList = generator.getParseCmd().getDeployFile(Defines.DEPLOY_OS_INDEX.deploy_index_windows.getValue());
				}
				if(generator.getParseCmd().isMakeBootstrap(256L)&&generator.checkMakeBootstrapFile(2L))
				{
					arrFileList = generator.getParseCmd().getDeployFile(Defines.DEPLOY_OS_INDEX.deploy_index_android.getValue());
				}
				if(generator.getParseCmd().isMakeBootstrap(4096L)&&generator.checkMakeBootstrapFile(4L))
				{
					arrFileList = generator.getParseCmd().getDeployFile(Defines.DEPLOY_OS_INDEX.deploy_index_ios.getValue());
				}
				if(generator.getParseCmd().isMakeBootstrap(65536L)&&generator.checkMakeBootstrapFile(8L))
				{
					arrFileList = generator.getParseCmd().getDeployFile(Defines.DEPLOY_OS_INDEX.deploy_index_macos.getValue());
				}
				
				if(!arrFileList.isEmpty())
				{
					if(arrFileList.indexOf(checkUrl)<0)
					{
						continue;
					}
				}
			}
			
			String[] strArray = new String[1];
			strArray[0] = file;
			if(GenerateHelper.checkUrl(generator, strArray, true, false,""))
			{
				file = strArray[0];
				file = generator.getRelativePath(file);
				
				String temp = file;
				temp = temp.toLowerCase();
				
				int nIndex = arrAdded.indexOf(temp); 
				if(nIndex<0)
				{
					arrAdded.add(temp);
					file = Common.quote(file);
					
					if(bAdded)
					{
						text += ",";
						text += "\r\n";
					}
					text += "\t\t";
					text += file;
								
					bAdded = true;
				}
			}
		}
		
		// Non-empty text is wrapped so the array opens and closes on its own lines; two forms a
		// and b give "\r\n\t\t\"a\",\r\n\t\t\"b\"\r\n\t".
		if(!text.isEmpty())
		{
			text = "\r\n\t\t"+text+"\r\n"+"\t";
		}
		
		return text;
	}
	
	/**
	 * Replaces the individual css loads with one loadCss of a merged file named after the
	 * application id; id "app" gives "xcssrc::app_merged.xcss". Nothing changes when no css was
	 * collected.
	 */
	public void setMergeXcss()
	{
		if(cssList.isEmpty())
			return;
		
		String url="xcssrc::";
		url +=adlID;
		url +="_merged.xcss";
		
	    cssList = "this.loadCss(";
	    cssList += Common.quote(url);
	    cssList += ");";
	    cssList += "\r\n";
	}

	/**
	 * Writes the main output into the deploy tree. When the output directory differs from
	 * deployPath, ignoring a trailing slash, the backed-up output root is replaced with
	 * deployPath. Returns the written path, or "" when writeFile fails.
	 */
	public String writeDeployFile(String deployPath) throws Exception
	{
		//output release
		String orgOutputPath = getOutputPath(0);
		PathUtil cPath = new PathUtil(orgOutputPath);
		String purePath = cPath.getPurePath();
		String comparePath = deployPath;
		purePath = Common.removePathEndSlash(purePath);
		comparePath = Common.removePathEndSlash(comparePath);
		
		if(!purePath.equals(comparePath))
		{
			orgOutputPath = Common.replaceRootPath(orgOutputPath, generator.getParseCmd().getOutputPathBackup(), deployPath);
		}
		
		if(!writeFile(orgOutputPath))
			return "";
		
		return orgOutputPath;
	}
	
	public String getAppID() 
    {
        return this.adlID;
    }
}
