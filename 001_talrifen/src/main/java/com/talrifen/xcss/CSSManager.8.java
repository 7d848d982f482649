/*
 * Generates a JavaScript map file from a tree of CSS maps. The tree is serialized to JSON text and
 * spliced into the template held in frameMapjs at its placeholder markers, together with a
 * status-options block and an image-size cache. Bitmap sizes are read with Commons Imaging, and
 * SVG sizes come from the width and height attributes of the root element. generateConfig,
 * themeName, kindType, docBuilder, both image lists and the predefine buffers must be set before
 * createFileJS runs. Scanning the theme directory removes the names it finds from themeImageList,
 * so the remaining entries are written afterwards with a size of 0 by 0.
 */
package com.talrifen.xcss;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionSelector;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class CSSManager {
	private static Logger logger = LoggerFactory.getLogger(CSSManager.class);
	
	GenerateResult generateResult;
	GenerateConfig generateConfig;
	GeneratorInfoManager generatorInfoManager = null;
	DocumentBuilder docBuilder = null;
	/**
	 * Each entry is split on "::" and its second part is used as a path under _resource_/_images_,
	 * so every entry must contain "::" or an ArrayIndexOutOfBoundsException follows.
	 */
	ArrayList<String> imagercList = null;
	ArrayList<String> themeImageList = null;
	
	String fileName = null;
	String themeName;
	String frameMapjs;
	/**
	 * Passed as the key to generatorInfoManager.getConversion by getGeneratorConverions.
	 */
	String conversionInfoCheckBrowser = null;
	/**
	 * The four predefine buffers are read only when the config exceeds V24 and cssVersion is above
	 * 1.0, and they must be non-null in that case.
	 */
	StringBuffer predefineMapJs;
	StringBuffer predefineNames;
	StringBuffer predefineObject;
	StringBuffer predefineAutoSelect;
	
	/**
	 * When it is 2, the image section is left empty; when it is 0, theme and imagerc images are
	 * scanned; any other value writes no image entries.
	 */
	int kindType = 0;  
	
	//statusCheck selector list
	public void statusCheckChange(ArrayList<SelectorInformation> selectorInformation, ResultFindNode resultFindNode, List<ConversionSelector> conversionSelectors) {
		
		// Only the last selector in the chain is checked, so an empty list throws
		// IndexOutOfBoundsException.
		SelectorInformation information = selectorInformation.get(selectorInformation.size()-1);
		if(information != null && information.isAttribute) {
			// Conversions are applied in list order, so each one works on the result of the ones
			// before it.
			for (int idx = 0; idx < conversionSelectors.size(); idx++) {
				ConversionSelector selector = conversionSelectors.get(idx);

				if (selector != null) {
					if ("pretext".equals(selector.conversiontype)) {
						String targetName = selector.targetname;

						if(generateConfig.isbExceedTalrifenV24()) {
							String key = generateConfig.getCollisionPreventKey();
							// The collision token is replaced by the configured key, or removed
							// when there is no key.
							targetName = targetName.replace("@csscollisionpreventkey", (key != null && !key.isEmpty()) ? generateConfig.getCollisionPreventKey() : "");
						}
						// Prepends the target, e.g. targetName ".x" and targetResult "btn" give
						// ".xbtn"; list entries are changed only when targetResultListSize is
						// above 1.
						resultFindNode.targetResult = targetName + resultFindNode.targetResult;
						if(resultFindNode.targetResultListSize > 1) {
							for (int i = 0; i < resultFindNode.targetResultList.size(); i++) {
								resultFindNode.targetResultList.set(i, targetName + resultFindNode.targetResultList.get(i));
							}
						}
					}
					else if ("all".equals(selector.conversiontype)) {
						String sourceText = selector.replacesourcetext;
						String targetText = selector.replacetargettext;
						
						// An empty source text is skipped because String.replace with "" would
						// insert targetText between every character.
						if( !sourceText.isEmpty() )
						{
							
							resultFindNode.targetResult = resultFindNode.targetResult.replace(sourceText, targetText);
							if(resultFindNode.targetResultListSize > 1) {
								for (int i = 0; i < resultFindNode.targetResultList.size(); i++) {
									resultFindNode.targetResultList.set(i, resultFindNode.targetResultList.get(i).replace(sourceText, targetText));
								}
							}
						}
					}
				}
			}
		}
	}
	
	public List<Conversion> getGeneratorConverions(){
		List<Conversion> conversions = generatorInfoManager.getConversion(conversionInfoCheckBrowser);
		return conversions;
	}
	
	public String objectToString(OutputArgument outputArgument) throws JsonProcessingException {
		StringBuffer strJson = new StringBuffer();
		// Writes the rootX tree as JSON text into strJson.
		CSSMapsSerializer.serialize(outputArgument.rootX, 3, strJson);
		return strJson.toString();
	}
	
	public String getMapjsString(String jsonstr, OutputArgument outputArgument, float cssVersion) throws IOException, SAXException  {

		String cssMaps = "";
		if(jsonstr!=null) {
			cssMaps = jsonstr;
		}
		String templateFrame = frameMapjs;
		String statusMap = getStatusMap(outputArgument.statusMapCheck);

		StringBuffer cssImagesArguemt = new StringBuffer();		
		cssImagesArguemt.setLength(0);
		// When kindType is 2 the CSS_IMAGES marker is replaced by an empty string. If the theme
		// directory is missing, getCssImagesArgument returns null, but this buffer stays empty.
		if (kindType != 2)
		{
			getCssImagesArgument(cssImagesArguemt, cssVersion);
		}

		StringBuilder result = new StringBuilder();
		String[][] replaceValue;
		
		// Three marker sets are possible: the full six markers for V24 with version above 1.0, a
		// trimmed template with three markers for V24 with version up to 1.0, and three markers
		// otherwise.
		if(generateConfig.isbExceedTalrifenV24())
		{
			if(cssVersion > 1.0f)
			{
				String[][] value = {
						{ "#{PREDEFINES_MAP}"			,predefineMapJs.toString() },
						{ "#{CSS_VARIABLES}"			,predefineObject.toString() + predefineNames.toString() },
						{ "#{CSS_MAPS}"					,cssMaps },
						{ "#{CSS_OPTIONS_STATUSMAP}"	,statusMap },
						{ "#{CSS_IMAGES}"				,cssImagesArguemt.toString() },
						{ "#{PREDEFINES_AUTOSELECT}"	,predefineAutoSelect.toString() },
				};
				replaceValue = value;
			}
			else
			{
				// Strips the predefine and variable blocks from the template so that only the
				// three remaining markers are left to splice.
				templateFrame = conversionTemplateFrame(cssVersion);
				String[][] value = {
						{ "#{CSS_MAPS}"					,cssMaps },
						{ "#{CSS_OPTIONS_STATUSMAP}"	,statusMap },
						{ "#{CSS_IMAGES}"				,cssImagesArguemt.toString() },
				};
				replaceValue = value;
			}
		}
		else
		{
			String[][] value = {
					{ "#{CSS_MAPS}"					,cssMaps },
					{ "#{CSS_OPTIONS_STATUSMAP}"	,statusMap },
					{ "#{CSS_IMAGES}"				,cssImagesArguemt.toString() },
			};
			replaceValue = value;
		}

		// Each marker is searched from the start of the template while the text before it is
		// copied from copyPos, so markers must appear in the template in array order. Only the
		// first occurrence of each marker is replaced, and a marker that is not found is skipped
		// along with its value. For example,
		// "A#{CSS_MAPS}B#{CSS_OPTIONS_STATUSMAP}C#{CSS_IMAGES}D" becomes A, maps, B, status, C,
		// images, with the trailing D added below.
		int copyPos = 0;
		for (int i = 0; i < replaceValue.length; i++) {
			int findIndex = templateFrame.indexOf(replaceValue[i][0]);
			if (findIndex > 0) {
				result.append(templateFrame.substring(copyPos, findIndex));
				result.append(replaceValue[i][1]);
				copyPos = findIndex + replaceValue[i][0].length();
			}
		}
		
		if (templateFrame.length() > copyPos) {
			result.append(templateFrame.substring(copyPos));
		}
		
		return result.toString();
		
	}

	private String conversionTemplateFrame(float xCSSVersion) {
		String convFramejs = frameMapjs;
		
		if(!(xCSSVersion > 1.0f))
		{
			// Each replacement matches exact tab and CRLF text; if the template differs by even
			// one whitespace character, that block stays unchanged.
			convFramejs = convFramejs.replace("talrifen, system, trace", "");
			convFramejs = convFramejs.replace("\r\n\t\ttalrifen._setCSSPredefineMaps (\r\n\t\t{\r\n\t\t\t#{PREDEFINES_MAP}\r\n\t\t}\r\n\t\t);\r\n\r\n", "");
			
			convFramejs = convFramejs.replace("\t\t#{CSS_VARIABLES}", "");
			
			// Turns the array-style image call into a local imgcache variable followed by the
			// marker, so that the statement-form image entries fit into it.
			convFramejs = convFramejs.replace("\t\ttalrifen._updateImageCacheMaps (\r\n\t\t#{CSS_IMAGES}\r\n\t\t);", "\t\tvar imgcache = talrifen._getImageCacheMaps();\r\n\t\t#{CSS_IMAGES}");
			
			convFramejs = convFramejs.replace("\t\ttalrifen._setCSSPredefineGroupAutoSelectInfo (\r\n\t\t#{PREDEFINES_AUTOSELECT}\r\n\t\t);", "");
			
		}
		
		return convFramejs;
	}

	/**
	 * Theme images are read from sourcePath/_resource_/_theme_/themeName.
	 */
	public StringBuffer getCssImagesArgument(StringBuffer cssImagesArguemt, float cssVersion) throws IOException, SAXException {
		String imagePath = generateConfig.getSourcePath() + File.separator 
				+ "_resource_" + File.separator 
				+ "_theme_" + File.separator + themeName;
		
		File path = new File( imagePath );
		File [] fileList = path.listFiles();
		
		// listFiles returns null when the path is not a directory or cannot be read, and the
		// caller's buffer is then left untouched.
		if (fileList == null){
			logger.warn("There is not Image Path : " + imagePath);
			return null;
		}

		if(kindType == 0) {
			for(int i=0; i< fileList.length; i++) {
				appendCacheImages(fileList[i], null, cssImagesArguemt, cssVersion);
			}
			
			//append appendCacheImages(theme://), appendResourceImages(imagerc)
			if(generateConfig.isbExceedTalrifenV24() && cssVersion > 1.0f)
			{
				for (int i = 0; i < themeImageList.size(); i++) {
					if (cssImagesArguemt.length() > 0) {
						cssImagesArguemt.append(",").append("\r\n");
					}
					
					cssImagesArguemt.append("\t\t\t[\"" + themeImageList.get(i) + "\", 0, 0]");
				}
				
				for (int i = 0; i < imagercList.size(); i++) {
					appendResourceImages(imagercList.get(i), cssImagesArguemt, cssVersion);
				}
				
				cssImagesArguemt.insert(0, "[\n");
				cssImagesArguemt.append("\n\t\t]");
			}
			else
			{
				// In statement form, each leftover theme name becomes an imgcache assignment with
				// width and height 0.
				for(int i = 0; i < themeImageList.size(); i++) {
					cssImagesArguemt.append("\r\n").append("\t\t");
					cssImagesArguemt.append("imgcache[talrifen._getImageLocation(\""+themeImageList.get(i)+"\")] = { width:0, height:0 };");
				}
				
				for (int i = 0; i < imagercList.size(); i++) {
					cssImagesArguemt.append("\r\n").append("\t\t");
					appendResourceImages(imagercList.get(i), cssImagesArguemt, cssVersion);
				}
			}
		}
		else {
			if(cssImagesArguemt.length() > 0) 
			{
				cssImagesArguemt.append("\r\n");
			}
		}
		
		return cssImagesArguemt;
	}

	public String getStatusMap(boolean statusMapCheck) {		
		// Builds the entries of an options object, separated by a comma, CRLF and three tabs to
		// match the template's indentation.
		String statusMap = "\"includeStatusMap\" : true";
		
		if(statusMapCheck) {
			statusMap = statusMap + "," + "\r\n" + "\t\t\t\"hasListViewExpandStatus\" : true";
		}
		// getGeneratorInfoVersion decides whether applyMarkupValidation is added; it is added when
		// the version is at least 1.3.
		if (getGeneratorInfoVersion() >= 1.3) {
			statusMap = statusMap + "," + "\r\n" + "\t\t\t\"applyMarkupValidation\" : true";
		}
		
		return statusMap;
	}
	
	/**
	 * Builds the whole script from fixed text instead of frameMapjs: an outer function that
	 * returns a function calling talrifen._setCSSMaps with the maps and the options, followed by
	 * imgcache statements.
	 */
	public String stringThemeMapJs(String jsonString, OutputArgument outputArgument) throws ImageReadException, IOException, SAXException {
		String fix_1 = "(function()";
		String fix_2 = "\n{";
		String fix_3 = "\n\treturn function()";
		String fix_4 = "\n\t{";
		String fix_5 = "\n\t\ttalrifen._setCSSMaps(";
		
		String cssMapArgument="";
		if(jsonString!=null) {
			cssMapArgument = jsonString;
		}
		// The JSON is broken into lines around braces and then indented so that it sits two tabs
		// deep inside the generated function.
		String beforeIndentation = beforeIndentation(cssMapArgument);
		String cssMap = indentation(beforeIndentation); //style data
		
		String fix_6 = "," ;
		String statusMap = "\n\t\t{" +
							"\n\t\t\t\"includeStatusMap\" : true";
		
		if(outputArgument.statusMapCheck) {
			statusMap = statusMap + ",\n\t\t\t\"hasListViewExpandStatus\" : true";
		}
		if (getGeneratorInfoVersion() >= 1.3) {
			statusMap = statusMap + ",\n\t\t\t\"applyMarkupValidation\" : true";
		}
		
	    statusMap = statusMap + "\n\t\t}";
		
		String fix_7 = "\n\t\t);";
		
		//content
		StringBuffer cssImagesArguemt = new StringBuffer();	
		cssImagesArguemt.setLength(0);
		
		if (kindType != 2)
		{
			String imagePath = generateConfig.getSourcePath() + File.separator
					+ "_resource_" + File.separator
					+ "_theme_" + File.separator + themeName;
			File path = new File( imagePath );
			File [] fList = path.listFiles();
			
			// Returns null for the whole script when the theme directory is missing.
			if (fList == null) {
				logger.warn("There is not Image Path : " + imagePath);
				return null;
			}
			
			cssImagesArguemt.append("\n\t\tvar imgcache = talrifen._getImageCacheMaps();");
			
			if(kindType == 0) {
				
				for(int i=0; i < fList.length; i++) {
					// Passing 0.0f keeps appendImageCacheString in statement form for bitmaps.
					appendCacheImages(fList[i], null, cssImagesArguemt, 0.0f);
				}
				
			    //insert combined theme images path and imagerc images path		
				for(int i=0; i < imagercList.size(); i++) {
					String imagerc = imagercList.get(i);
					String[] splitData = imagerc.split("\\::");
					String imagercFilePath = splitData[1];
					
					String[] eachPath = imagercFilePath.split("/");
					String imagercPath = generateConfig.getSourcePath() + File.separator + "_resource_"
							+ File.separator + "_images_";
		            
		            for (int index =0; index < eachPath.length; index++){
		            	imagercPath = imagercPath + File.separator + eachPath[index];
		            }
		            File paths = new File( imagercPath );
		            
					if(paths.exists()) {
						if(FilenameUtils.getExtension(paths.getName()).equalsIgnoreCase("svg")) {
							appendSVGImageCache(paths, imagerc, "imagerc", cssImagesArguemt);
						}
						else {	
				            try {
				            	List<BufferedImage> images = Imaging.getAllBufferedImages(paths);
								// Only the first decoded frame sets the size, and unreadable
								// images are skipped silently.
								BufferedImage bufferedImage = images.get(0);
								
						        cssImagesArguemt.append("\n\t\t");
					            cssImagesArguemt.append("imgcache[talrifen._getImageLocation(\""+imagerc+"\")] = { width:"+bufferedImage.getWidth()+", height:"+bufferedImage.getHeight()+" };");
							
							} catch (ImageReadException e) {
								
							}
						}
					}
				}
			}
			else {
				cssImagesArguemt.append("\n");
			}
		}
		
		String cssImages = cssImagesArguemt.toString();
		String fix_8 = "\n\t};";
		String fix_9 = "\n}";
		String fix_10 = "\n)();";

		String resultMapJs = fix_1 + fix_2 + fix_3 + fix_4 + fix_5 + cssMap + fix_6 + statusMap + fix_7 + cssImages + fix_8 + fix_9 + fix_10;
		return resultMapJs;
	}
	

	/**
	 * Add images form theme
	 * @param file
	 * @param parents
	 * @param buffer
	 * @throws IOException 
	 * @throws SAXException 
	 */	
	void appendCacheImages(File file, String parents, StringBuffer buffer, float xCSSVersion) throws IOException, SAXException {
		if(file.isDirectory()) {
			String filePath = file.getName();
			if(parents != null) filePath = parents + "/" + filePath;
			
			File[] files = new File(file.getPath()).listFiles();
            
            for(int idx=0; idx<files.length; idx++ ){
            	appendCacheImages(files[idx], filePath, buffer, xCSSVersion);
            }
		}
		else if(file.isFile()) {
			String fileName = file.getName();
			if(parents != null) fileName = parents + "/" + fileName;
			
			String cacheName = "theme://" + fileName;
			// Removing the name found on disk keeps getCssImagesArgument from writing it again as
			// a 0 by 0 entry.
			if(themeImageList.contains(cacheName)) {
				themeImageList.remove(cacheName);
			}
			
			if(FilenameUtils.getExtension(fileName).equalsIgnoreCase("svg")) {
				appendSVGImageCache(file, "theme://"+fileName, "theme", buffer);
			}
			else {
				try {
					// Header info is tried first; the image is fully decoded only when no info is
					// returned.
					ImageInfo imageInfo = Imaging.getImageInfo(file);
					
					if(imageInfo != null) {
						appendImageCacheString(buffer, "theme://"+fileName, imageInfo.getWidth(), imageInfo.getHeight(), xCSSVersion);
					}
					else {
						BufferedImage bufferedImage = Imaging.getBufferedImage(file);
						if(bufferedImage != null) {
							appendImageCacheString(buffer, "theme://"+fileName, bufferedImage.getWidth(), bufferedImage.getHeight(), xCSSVersion);
						} else {
							logger.warn(String.format("Fail to get image size : \"%s\"", fileName));
						}
					}
					
				} catch (ImageReadException e) {

				}
			}
		}
	}


	void appendImageCacheString(StringBuffer buffer, String name, int width, int height, float xCSSVersion) {
		if(generateConfig.isbExceedTalrifenV24() && xCSSVersion > 1.0f)
		{
			if (buffer.length() > 0)
			{
				buffer.append(",").append("\r\n");
			}
			
			buffer.append("\t\t\t[\"" + name + "\", " + width + ", " + height + "]");
		}
		else 
		{
			if(buffer.length() > 0) 
			{
				buffer.append("\r\n").append("\t\t");
			}
			
			buffer.append("imgcache[talrifen._getImageLocation(\""+name+"\")] = { width:"+width+", height:"+height+" };");
		}
	}


	/**
	 * SVG sizes arrive as text and are written exactly as given; with no version parameter, the
	 * output form depends only on the V24 flag.
	 */
	void appendImageCacheString(StringBuffer buffer, String name, String width, String height) {
		if(generateConfig.isbExceedTalrifenV24())
		{
			if (buffer.length() > 0)
			{
				buffer.append(",").append("\r\n");
			}
			
			buffer.append("\t\t\t[\"" + name + "\", " + width + ", " + height + "]");
		}
		else 
		{
			if(buffer.length() > 0) 
			{
				buffer.append("\r\n").append("\t\t");
			}
			
			buffer.append("imgcache[talrifen._getImageLocation(\""+name+"\")] = { width:"+width+", height:"+height+" };");
		}
	}
	

	/**
	 * Add image from imagerc
	 * @param imageRc
	 * @throws IOException 
	 * @throws SAXException 
	 */
	
	void appendResourceImages(String imageRc, StringBuffer cssImagesArguemt, float xCSSVersion) throws IOException, SAXException {
		
		// For example, "k::icons/a.png" resolves to sourcePath/_resource_/_images_/icons/a.png.
		String[] splitData = imageRc.split("\\::");
		String imagercFilePath = splitData[1];
		
		String[] eachPath = imagercFilePath.split("/");
		String imagercPath = generateConfig.getSourcePath() + File.separator + "_resource_"
				+ File.separator + "_images_";
        
        for (int index =0; index < eachPath.length; index++){
        	imagercPath = imagercPath + File.separator + eachPath[index];
        }
        
		File file = new File( imagercPath );
		if(file.exists()) {
			if(FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("svg")) {
				appendSVGImageCache(file, imageRc, "imagerc", cssImagesArguemt);
			}
			else {	
	            try {
	            	List<BufferedImage> images = Imaging.getAllBufferedImages(file);
					BufferedImage bufferedImage = images.get(0);
					
					if(bufferedImage != null) {
						appendImageCacheString(cssImagesArguemt, imageRc, bufferedImage.getWidth(), bufferedImage.getHeight(), xCSSVersion);
					}
				
				} catch (ImageReadException e) {
					//it is not image file
				}
			}
		} else {
			//not exists image
			appendImageCacheString(cssImagesArguemt, imageRc, 0, 0, xCSSVersion);
		}
	}
	

	/**
	 * Add SVG image(theme, imagerc) to buffer
	 * @param file
	 * @param pathName
	 * @param target
	 * @param sb
	 * @throws SAXException 
	 * @throws IOException 
	 */
	void appendSVGImageCache(File file, String pathName, String target, StringBuffer sb) throws IOException, SAXException {
		// docBuilder must be set; malformed XML throws SAXException to the caller.
		Document xmlDoc = docBuilder.parse(file);
		if(xmlDoc == null) {
			logger.warn(String.format("Invalid %s file : \"%s\"", target, pathName));
			return;
		}
		
		xmlDoc.getDocumentElement().normalize();
		Element root = xmlDoc.getDocumentElement();
		
		String width, height;
		
		if(root != null) {

			if(root.hasAttribute("width") && root.hasAttribute("height")) {
				width = root.getAttribute("width");
				height = root.getAttribute("height");
				
				if(width.isEmpty() || height.isEmpty()) {
					logger.warn(String.format("Does not have width or height value : \"%s\"", pathName));
					return; 
				}
				
				//can not parse 100% 
				char wCh = width.charAt(width.length()-1);
				char hCh = height.charAt(height.length()-1);
				
				if(!Character.isDigit(wCh) || !Character.isDigit(hCh)) {
					if(width.length() < 2 || height.length() < 2) {
						logger.warn(String.format("Does not have width or height value : \"%s\"", pathName));
						return;
					}
					
					String wUnit = width.substring(width.length()-2);
					String hUnit = height.substring(height.length()-2);
					
					if(!wUnit.equalsIgnoreCase("px") || !hUnit.equalsIgnoreCase("px")) {
						logger.warn(String.format("Image size only supports 'px' : \"%s\" (%s, %s)", pathName, width, height));
						return;
					}
					
					width = StringUtils.mid(width, 0, width.length()-2);
					height = StringUtils.mid(height, 0, height.length()-2);
				}
				
				try {
					// Both values must parse as numbers above zero; otherwise only a warning is
					// logged and no entry is written.
					if(Double.parseDouble(width) <= 0 || Double.parseDouble(height) <= 0) {
						logger.warn(String.format("Invalid image size : \"%s\" (%s, %s)", pathName, width, height));
						return;
					}
				} catch (NumberFormatException e) {
					logger.warn(String.format("Can not parse image size : \"%s\" (%s, %s)", pathName, width, height));
					return;
				}
				
				// The unit-free text is written as it stands, so "24.5" stays "24.5".
				appendImageCacheString(sb, pathName, width, height);
			}
			else {
				logger.warn(String.format("Does not have width or height attribute : \"%s\"", pathName));
				return;
			}
		}
	}

	public String beforeIndentation(String buffer) {
		StringBuffer stringBuffer = new StringBuffer();		
		// "};" and "}," come before "}" in the alternation, so each of them is matched as a single
		// token. For example, "{a:1}," becomes "\n{\n" + "a:1" + "\n},\n".
		Pattern p= Pattern.compile("(\\};|\\{|\\},|\\}|\\);)");
		Matcher m = p.matcher(buffer);
		
		while (m.find()) {
			m.appendReplacement(stringBuffer, "\n$1\n");
		}
		m.appendTail(stringBuffer);
		return stringBuffer.toString();
	}
	
	/**
	 * Line endings are turned into a marker and split on, and blank lines are dropped. The depth
	 * starts at 2 tabs; a line containing "}" is dedented before it is written, and a line
	 * containing "{" deepens the lines after it. For example, "{", "a:1", "}," become "\t\t{",
	 * "\t\t\ta:1", "\t\t},".
	 */
	public String indentation(String org) {
		String crlf = "__crlf__";
		org = org.replaceAll("(\r\n|\r|\n|\n\r)", crlf);
		
		String result = "";
		String[] orgSplit = org.split(crlf);
		
		int i = 2;
		for(String line : orgSplit) {
			
			String trimData = line.trim();
			if(trimData.length() == 0) {
				continue;
			}
			String sum = "";
			if(line.contains("}")){
				i -= 1;
			}
			for(int count = 0; count < i; count++) {
				sum = sum + "\t";
			}
			
			sum += line;
			if(line.contains("{"))
			{
				i += 1;
			}
			
			result = result + "\n" + sum;
		}
		return result;
	}
	
	public boolean createFileJS(OutputArgument outputArgument, String outputPath, float cssVersion) throws ImageReadException, IOException, SAXException {
		// The JSON is produced first because getMapjsString splices it into the CSS_MAPS marker.
		String jsonString = objectToString(outputArgument);
		String resultMapJs = getMapjsString(jsonString, outputArgument, cssVersion);

		if (resultMapJs == null) {
			logger.warn("createFileJS : resultMapJs is null");
			return false;
		}

		// Any existing file at outputPath is overwritten, and the text is written as UTF-8.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), StandardCharsets.UTF_8));
		writer.write(resultMapJs);
		writer.close();

		logger.info("Successfully generated map.js file : " + outputPath);
		// The output path is recorded as generated only after the writer has been closed.
		generateResult.generateSucess(outputPath);
		return true;
						
	}
	
}
