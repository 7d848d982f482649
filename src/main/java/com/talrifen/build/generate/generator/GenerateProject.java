/*
 * Reads a project XML file and answers path queries about it for the generator. load parses the
 * file and keeps its root element and path; every other method reads that root, so load must
 * succeed first. Relative url attributes are resolved against the project file path through
 * Common.getAbsolutePath, and when generator.isExceedTalrifenV24() is true some lookups trim the
 * url first. Results come back either as entries appended to a caller's list with a count, or as
 * ready-made JSON and HTML fragments that name the environment script.
 */
package com.talrifen.build.generate.generator;

import com.talrifen.build.generate.conversion.ConversionTypedef;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GenerateProject
{
	private static Logger logger = LoggerFactory.getLogger(GenerateProject.class);

	Generator generator;
	Document xmlDoc;
	Element nodeRoot;
	/**
	 * Project file path as given to load; it is the base for resolving every relative url.
	 */
	String path;
	Path basePath;

	/**
	 * basePath stays null until load runs.
	 */
	public GenerateProject(Generator generator)
	{
		this.generator = generator;
		this.nodeRoot = null;
		this.xmlDoc = null;
		this.path = "";
	}

	/**
	 * Sets path and basePath before the existence check. Returns false without parsing when the
	 * file is missing, which leaves nodeRoot null; parse failures come out as the declared
	 * exceptions.
	 */
	public boolean load(String pathStr) throws ParserConfigurationException, SAXException, IOException
	{
		this.path = pathStr;
		this.basePath = Paths.get(pathStr).getParent();
		
		File file = new File(pathStr);
		if (file.exists() == false)
		{
			logger.error(String.format("Cannot find the %s : \"%s\"", "file", pathStr));
			return false;
		}

		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		xmlDoc = builder.parse(file);
		// normalize merges adjacent text nodes, so later child walks see one text node between
		// elements.
		xmlDoc.getDocumentElement().normalize();
		nodeRoot = xmlDoc.getDocumentElement();
		if (nodeRoot == null)
			return false;

		return true;
	}

	/**
	 * Maps the enum to its tag, reads the url of the first matching element anywhere under the
	 * root and returns it as an absolute path. Returns null for any other enum value or when the
	 * tag is absent.
	 */
	public String getGlobalFilePath(Common.GLOBAL_FILE_TYPE enType)
	{
		String tag;
		
		if (enType == Common.GLOBAL_FILE_TYPE.file_typedefinition)
			tag = "TypeDefinition";
		else if (enType == Common.GLOBAL_FILE_TYPE.file_appvars)
			tag = "AppVariables";
		else if (enType == Common.GLOBAL_FILE_TYPE.file_environment)
			tag = "EnvironmentDefinition";
		else
			return null;

		NodeList nodeList = null;
		
		Element node = null;
		nodeList = nodeRoot.getElementsByTagName(tag);
		if (nodeList != null && nodeList.getLength() > 0)
		{
			node = (Element) nodeList.item(0);
			String pathStr= node.getAttribute("url");
			if(generator.isExceedTalrifenV24())
			{
				// For example "../../typedef/types.xml" becomes "typedef/types.xml" before it is
				// resolved; only a leading run of ../ or ..\ segments is removed.
				pathStr = pathStr.replaceFirst("^(\\.\\.[/\\\\])+", "");//v24 부터 global file 이 실행 패스에서 상위경로에 위치.
				pathStr = Common.getAbsolutePath(pathStr, this.path);
			} else {
				pathStr = Common.getAbsolutePath(pathStr, this.path);
			}
			
			return pathStr;
		}

		return null;
	}

	/**
	 * Appends the absolute url of each AppInfo and returns the list's total size, which also
	 * counts entries the caller put there earlier. Returns -1 with the list unchanged when there
	 * is no AppInfos or no AppInfo element.
	 */
	public int getAdlPathList(List<String> arrFiles)
	{
		String pathStr;
		NodeList nodeList = null;

		Element nodeApplications;
		Element nodeApplication;
		nodeList = nodeRoot.getElementsByTagName("AppInfos");
		if (nodeList != null && nodeList.getLength() > 0)
		{
			nodeApplications = (Element) nodeList.item(0);
			nodeList = nodeApplications.getElementsByTagName("AppInfo");
			if (nodeList != null && nodeList.getLength() > 0)
			{
				Node node;
				// Walks the siblings of the first AppInfo, not the node list, so only AppInfo
				// elements that share its parent are collected; the tag check skips other element
				// siblings.
				for (node = nodeList.item(0); node != null; node = node.getNextSibling())
				{
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						nodeApplication = (Element) node;
						if (nodeApplication.getTagName().equals("AppInfo") == true)
						{
							pathStr = nodeApplication.getAttribute("url");
							if(generator.isExceedTalrifenV24())
							{
								pathStr = pathStr.replaceFirst("^(\\.\\.[/\\\\])+", "");//v24 부터 adl file 이 실행 패스에서 상위경로에 위치.
								pathStr = Common.getAbsolutePath(pathStr, this.path);
							} else {
								pathStr = Common.getAbsolutePath(pathStr, this.path);
							}
							arrFiles.add(pathStr);
						}
					}
				}
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}

		return arrFiles.size();
	}

	/**
	 * Appends the files a module project needs: CDL urls, the theme folder path, the XCSS url,
	 * image files under the image resource folder and files in each user folder. Returns how many
	 * entries this call added, or -1 only when no Objects element exists; if Objects has no
	 * Object, the theme, XCSS, image and user folder steps still run.
	 */
	public int getModuleProjectFileList(List<String> arrFiles)
	{
		String pathStr;
		String themeID = "";
		int count = 0;
		NodeList nodeList = null;

		Element nodeObject;
		Element nodeChild;
		Node node;
		Node node2;
		nodeList = nodeRoot.getElementsByTagName("Objects");
		if (nodeList != null && nodeList.getLength() > 0)
		{
			nodeObject = (Element) nodeList.item(0);
			nodeList = nodeObject.getElementsByTagName("Object");
			if (nodeList != null && nodeList.getLength() > 0)
			{
				for (node = nodeList.item(0); node != null; node = node.getNextSibling())
				{
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						// Looks only at direct element children of each Object and matches the CDL
						// tag case-insensitively.
						for (node2 = node.getFirstChild(); node2 != null; node2 = node2.getNextSibling())
						{
							if (node2.getNodeType() == Node.ELEMENT_NODE)
							{
								nodeChild = (Element) node2;
								if (nodeChild.getTagName().equalsIgnoreCase("CDL") == true)
								{
									pathStr = nodeChild.getAttribute("url");
									pathStr = Common.getAbsolutePath(pathStr, this.path);
									arrFiles.add(pathStr);
									count++;
								}
							}
						}
					}
				}
			}
			
			// Theme ID
			themeID = nodeRoot.getAttribute("themeid");
			String themePrefix = "theme::";
			// A missing themeid attribute reads as an empty string and falls back to
			// theme::default.
			if(themeID.isEmpty()){
				themeID = themePrefix;
				themeID += "default";
			}
			String output = generator.getParseCmd().getProjectPath();
			PathUtil path = new PathUtil(output);
			output = path.getPurePath();
			output = Common.getPathEndSlash(output);
			String pathStr1 = output;
			pathStr1 = pathStr1 + "_running_environment_";
			pathStr1 = Common.getPathEndSlash(pathStr1);
			pathStr1 = pathStr1 + Defines.STR_MODULE_THEME_APP;
			pathStr1 = Common.getPathEndSlash(pathStr1);
			pathStr1 = pathStr1 + themeID;
			// Removes the theme:: prefix anywhere in the built path, so themeid "theme::blue"
			// leaves "blue" as the last segment under the theme folder.
			pathStr1 = pathStr1.replace(themePrefix, "");
			arrFiles.add(pathStr1);
			count++;
				
			// Only the url of the first XCSS element is added.
			nodeList = nodeRoot.getElementsByTagName("XCSS");
			if(nodeList != null && nodeList.getLength() > 0){
				Element node3 = (Element) nodeList.item(0);
				pathStr1 = node3.getAttribute("url");
				pathStr1 = Common.getAbsolutePath(pathStr1, this.path);
				arrFiles.add(pathStr1);
				count++;	
			}
			
			// ImageRC
			pathStr1 = Defines.STR_MODULE_IMAGERC_URL;
			pathStr1 = Common.getAbsolutePath(pathStr1, this.path);
			
			List<String> fileList = new ArrayList<>();
			// The extension list limits this scan to image files; only the first fileCount entries
			// that Common.getFileList reports are copied.
			int fileCount = Common.getFileList(fileList, pathStr1, "bmp;jpg;jpeg;jpe;jfif;gif;tif;tiff;png;ico", true, true,
					true);
			for (int i = 0; i < fileCount; i++)
			{
				arrFiles.add(fileList.get(i));
				count++;
			}

			nodeList = nodeRoot.getElementsByTagName("UserFolders");
			if (nodeList != null && nodeList.getLength() > 0)
			{
				Element nodeFolderGroup = (Element) nodeList.item(0);
				nodeList = nodeFolderGroup.getElementsByTagName("UserFolder");
				if (nodeList != null && nodeList.getLength() > 0)
				{
					// As in getAdlPathList, this walks the siblings of the first UserFolder.
					for (node = nodeList.item(0); node != null; node = node.getNextSibling())
					{
						if (node.getNodeType() == Node.ELEMENT_NODE)
						{
							nodeChild = (Element) node;
							pathStr = nodeChild.getAttribute("url");
							pathStr = Common.getAbsolutePath(pathStr, this.path);

							List<String> fileList1 = new ArrayList<>();
							// User folders are scanned with an empty extension filter, unlike the
							// image scan above.
							int fileCount1 = Common.getFileList(fileList1, pathStr, "", true, true,
									true);
							for (int i = 0; i < fileCount1; i++)
							{
								arrFiles.add(fileList1.get(i));
								count++;
							}
						}
					}
				}
			}
		}
		else
		{
			return -1;
		}

		return count;
	}
	
	/**
	 * Builds a JSON member that names the environment script, or returns "" when no
	 * EnvironmentDefinition exists. Under the v24 check, url "env/environment" with version "1.0"
	 * gives "file":"./environment.js?nexaversion=1.0".
	 */
	public String getEnvironmentFileJson(ConversionTypedef.CONVERSION_TYPE enType)
	{
		String returnStr;
		NodeList nodeList = null;
	
		Element node = null;
		nodeList = nodeRoot.getElementsByTagName("EnvironmentDefinition");
		if (nodeList != null && nodeList.getLength() > 0)
		{
			node = (Element) nodeList.item(0);
			String pathStr = node.getAttribute("url");
			
			returnStr = "";
			if(generator.isExceedTalrifenV24())
			{
				// Keeps only the text after the last forward slash; a url with no slash is used
				// whole.
				int idx = pathStr.lastIndexOf('/');
				if (idx >= 0)
					pathStr = pathStr.substring(idx + 1);
			}
			
			String envVersion =  generator.getEnvironmentItem().getEnvVersion();
			// The version query is added only when the environment item asks for a version check
			// and the version is non-empty; otherwise the plain ./name.js form is used.
			if(generator.getEnvironmentItem().isNeedCheckVersion() && !envVersion.isEmpty()){
				// environment.js?nexaversion=version_of_HtmlFramework 
				returnStr += "\"file\":\"./";
				returnStr += pathStr;
				returnStr += ".js";
				returnStr += "?nexaversion=";
				returnStr += envVersion;
				returnStr += "\"";
			} else {
				returnStr = String.format("\"file\":\"./%s.js\"", pathStr);
			}
			return returnStr;
		}
				
		return "";
	}
	
	/**
	 * Builds one script tag line ending in CRLF for the environment script, with the same name
	 * trimming and version query as the JSON form; returns "" when no EnvironmentDefinition
	 * exists.
	 */
	public String getEnvironmentFileHtml()
	{
		String returnStr;
		NodeList nodeList = null;
	
		Element node = null;
		nodeList = nodeRoot.getElementsByTagName("EnvironmentDefinition");
		if (nodeList != null && nodeList.getLength() > 0)
		{
			node = (Element) nodeList.item(0);
			String pathStr = node.getAttribute("url");
			
			returnStr = "";
			if(generator.isExceedTalrifenV24())
			{
				int idx = pathStr.lastIndexOf('/');
				if (idx >= 0)
					pathStr = pathStr.substring(idx + 1);
			}
			
			String envVersion =  generator.getEnvironmentItem().getEnvVersion();
			returnStr += "<script src=\"./";
			returnStr += pathStr;
			returnStr += ".js";
			if(generator.getEnvironmentItem().isNeedCheckVersion() && !envVersion.isEmpty()){
				// environment.js?nexaversion=version_of_HtmlFramework 
				returnStr += "?nexaversion=";
				returnStr += envVersion;
			}
			returnStr += "\"";
			// Under the v24 flag the tag is always a deferred module script and the command-line
			// defer option is ignored; otherwise defer is added only when that option is set.
			if(generator.bExceedTalrifenV24){
				returnStr += " type=\"module\" defer";
			} else {
				if(generator.getParseCmd().isDefer()){
					returnStr += " defer";
				}
			}
			returnStr += "></script>";
			returnStr += "\r\n";
			
			return returnStr;
		}
				
		return "";
	}

	/**
	 * Returns the root element kept by load, or null before a successful load.
	 */
	public Element getNode()
	{
		return nodeRoot;
	}
}
