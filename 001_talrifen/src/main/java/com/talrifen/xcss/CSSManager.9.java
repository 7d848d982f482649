/*
 * Turns parsed XCSS rules into a nested map in outputArgument.rootX, keyed by selector path and
 * state, and writes it out as a UTF-8 map.js file. One xcssLoadForJS overload takes an already
 * parsed sheet and the other parses a string first. Both send every style rule that has
 * declarations through makeSimpleNode and makeMap, flag expand/collapse selectors through
 * statusMapCheck, and gather imagerc and theme: references into the per-instance lists. A
 * createFileJS method is then called to turn the filled OutputArgument into text through
 * objectToString and getMapjsString and save it. generateResult, generateConfig and cssInfoManager
 * are dereferenced without checks, so they must be set before loading or writing.
 */
package com.talrifen.xcss;

import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSSelector;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.decl.ICSSSelectorMember;
import com.helger.css.reader.CSSReader;
import com.helger.css.reader.CSSReaderSettings;
import com.helger.css.writer.CSSWriterSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.xcss.handler.CustomICSSParseErrorHandler;
import com.talrifen.xcss.handler.CustomICSSParseExceptionCallback;
import com.talrifen.xcss.info.CSSInfoManager;
import com.talrifen.xcss.info.cssInfo.CSSPropertyType;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.imaging.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CSSManager {
	private static Logger logger = LoggerFactory.getLogger(CSSManager.class);
	/**
	 * Receives every written path through generateSucess, and through generateExclude as well when
	 * bMergeXcss is set.
	 */
	GenerateResult generateResult;    //To write results of map.js
    GenerateConfig generateConfig;
	CSSInfoManager cssInfoManager = null; //css xml info
    ECSSVersion s_eVersion = ECSSVersion.CSS30;
    /**
     * The same settings are used for every expression rendered here, so map values and image scans
     * see identical CSS text.
     */
    CSSWriterSettings aSettings = new CSSWriterSettings(ECSSVersion.CSS30, false);
    File xcssPathFile = null;
    /**
     * Both lists are created lazily and emptied at the start of each load, so they only describe
     * the most recent sheet.
     */
    ArrayList<String> imagercList = null;
    ArrayList<String> themeImageList=null;
    boolean bMergeXcss;
    
    /**
     * Serializes outputArgument, builds the map.js text from it and writes that text to
     * outputPath, replacing any existing file.
     */
    public boolean createFileJSForResource(String outputPath, OutputArgument outputArgument, float cssVersion) throws ImageReadException, IOException, SAXException{
    		String jsonString = objectToString(outputArgument);
    		
			String resultMapJs = getMapjsString(jsonString, outputArgument, cssVersion);
			
			// A null text means no file is created and nothing is reported to generateResult.
			if (resultMapJs == null) {
				logger.warn("resultMapJs is null");
			
				return false;
			}
			
			// Save with UTF-8
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), StandardCharsets.UTF_8));
			writer.write(resultMapJs);
			writer.close();
			
			logger.info("Successfully generated map.js file : " + outputPath);
			// Success is reported only after the writer is closed, so the file is complete when it
			// is announced.
			generateResult.generateSucess(outputPath);
			
			// In merge mode the same file is reported as excluded as well as generated.
			if (bMergeXcss) {
			    generateResult.generateExclude(outputPath);
			}
			
			return true;
    }
    
	/**
	 * Same steps as createFileJSForResource with the arguments in a different order, but the
	 * output is never reported as excluded.
	 */
	public boolean createFileJSForMerge(OutputArgument outputArgument, String outputPath, float xcssVersion) throws ImageReadException, IOException, SAXException {
			String jsonString = objectToString(outputArgument);
			
			String resultMapJs = getMapjsString(jsonString, outputArgument, xcssVersion);
			
			
			if (resultMapJs == null) {
				logger.warn("resultMapJs is null");

				return false;
			}
			
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), StandardCharsets.UTF_8));
			writer.write(resultMapJs);
			writer.close();
			
			logger.info("Successfully generated map.js file : " + outputPath);
			generateResult.generateSucess(outputPath);
			return true;
	    }
    
	 /**
	  * Returns the index of the first member at or after start whose CSS text equals any of names,
	  * ignoring case, or -1 if none does. For example, with members ".ListView", ".body" and
	  * ".expandbar", looking for ".expandbar" from index 1 returns 2.
	  */
	 private int containSelector(int start, String[] names, ICommonsList<ICSSSelectorMember> iCSSSelectorMembers) {
	    	for(int idx = start; idx < iCSSSelectorMembers.size(); idx++) {
	     	   String findName = iCSSSelectorMembers.get(idx).getAsCSSString();
	     	   
	     	   for(int i=0; i<names.length; i++) {
	     		  if(findName.equalsIgnoreCase(names[i])){
	     			 return idx;
	     		  }
	     	   }
	        }
	    	
	    	return -1;
	    }
	 
	    /**
	     * Sets outputArgument.statusMapCheck when a selector names an expand/collapse user status
	     * on a list view band expand bar. It only ever sets the flag to true and never clears it.
	     */
	    public void statusMapCheck(ICommonsList<ICSSSelectorMember> iCSSSelectorMembers, OutputArgument outputArgument) {
	    	int idx = -1;
	 	   idx = containSelector(0, new String[] { ".ListViewBandExpandBarControl"}, iCSSSelectorMembers);
	 	   
	 	   //.ListViewBandExpandBarControl <= [userstatus=expand], [userstatus=collapse]
	 	   if(idx >= 0) {
	 		  // The search starts at idx+1, so any match is at least 1 and the > 0 test accepts
	 		  // every match.
	 		  if(containSelector(idx+1, new String[] { "[userstatus=expand]", "[userstatus=collapse]"}, iCSSSelectorMembers) > 0) {
	 			 outputArgument.statusMapCheck = true;
	 		  }
	 	   } else {
	 		   // Each step searches only after the previous match, so the parts must appear in
	 		   // this order, but other members may sit between them.
	 		   idx = containSelector(0, new String[] { ".ListView"}, iCSSSelectorMembers);
	 		   
	 		   //.ListView .body .expandbar <= [userstatus=expand], [userstatus=collapse]
	 		   if(idx >= 0) {
	 			  idx = containSelector(idx+1, new String[] { ".body"}, iCSSSelectorMembers);
	 			   
	 			   if(idx > 0) {
	 				   idx = containSelector(idx+1, new String[] { ".expandbar"}, iCSSSelectorMembers);
	 			   
	 				   if(idx > 0) {
	 					  idx = containSelector(idx+1, new String[] { "[userstatus=expand]", "[userstatus=collapse]"}, iCSSSelectorMembers);
	 					   
	 					  if(idx > 0) {
	 						 outputArgument.statusMapCheck = true; 
	 				   }
	 				   }
	 			   }
	 		   }
	 	  }
	    }
	    
	    /**
	     * Walks a sheet that has already been parsed, passing isMerge through to makeMap.
	     * Declaration values are resolved through getPredefineInfo before images are scanned, so
	     * references that appear only after resolution are also collected.
	     */
	    public boolean xcssLoadForJS(CascadingStyleSheet aBaseCSS, OutputArgument outputArgument, boolean isMerge, float xcssVersion) throws CSSException	{
			// The lists are reused across calls and are cleared here, so references from an
			// earlier sheet are not reported again.
			if(imagercList == null) {
				imagercList = new ArrayList<String>();
			}else {
				imagercList.clear();
			}
			
			if(themeImageList==null) {
				themeImageList=new ArrayList<String>();
			}else {
				themeImageList.clear();
			}
			
			CSSPropertyGenInfo propertyInfo = new CSSPropertyGenInfo();
			
			//3. walk the style rules of the parsed stylesheet
			ICommonsList<CSSStyleRule> allStyleRules  = aBaseCSS.getAllStyleRules();
	
			
			for (CSSStyleRule iCSSStyleRule : allStyleRules) {
				ICommonsList<CSSDeclaration>  cssDeclarations = iCSSStyleRule.getAllDeclarations();
				ICommonsList<CSSSelector>	cssSelectors	  = iCSSStyleRule.getAllSelectors();
				
				// A rule with no declarations adds nothing, not even an empty path, to rootX.
				if(cssDeclarations.size()==0){
					continue;
				}
				
				//4. xcss option setting 		
				for (CSSSelector cssSelector : cssSelectors) {
				    ICommonsList<ICSSSelectorMember> iCSSSelectorMembers = cssSelector.getAllMembers();
				    ArrayList<SelectorInformation> selectorInformation = null;
				    
				    // A null result skips only this selector, and the rule's other selectors are
				    // still mapped.
				    selectorInformation = makeSimpleNode(iCSSSelectorMembers);
				    
				    if(selectorInformation == null) {
				    	continue;	
				    }
				    
				    // 5. Make Map
				    makeMap(selectorInformation,  cssDeclarations, outputArgument, isMerge, xcssVersion);
				    
				    // Once any selector has set the flag, later selectors are no longer checked.
				    if(!outputArgument.statusMapCheck) {
				    	statusMapCheck(iCSSSelectorMembers, outputArgument);
				    }
				}
				
				// collect imagerc and theme image references
				for (CSSDeclaration cssDeclaration : cssDeclarations) {
					// Resets the shared info object so that nothing from the previous declaration
					// carries over.
					propertyInfo.init();
					
					cssDeclaration.getProperty();
					
					String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
					
					// Newer targets resolve the value through the info object, older ones through
					// the plain string overload.
					if(generateConfig.isbExceedTalrifenV24()) {
						propertyInfo.setValue(propertyValue);
						propertyValue = getPredefineInfo(propertyInfo);
					}else {
						propertyValue = getPredefineInfo(propertyValue); 
					}
					
					
					// The match is lazy and stops at the first closing parenthesis, so in
					// "a(b(c))" the captured text is "b(c".
					Pattern p = Pattern.compile("\\((.*?)\\)");   // Finds string surrounded by parenthesis
					Matcher m = p.matcher(propertyValue);  
					
					while(m.find()) {
						String value = m.group(1); 


						// imagerc wins when a value contains both markers. For
						// url('imagerc::x.png') the capture 'imagerc::x.png' is stored as
						// imagerc::x.png.
						if(value.contains("imagerc")) {
							value = trimQuote(value);
							
							// The contains check drops duplicates and keeps references in the
							// order they are first seen.
							if(!imagercList.contains(value))
								imagercList.add(value);
						}else if(value.contains("theme:")) {
							value = trimQuote(value);
							
							if(!themeImageList.contains(value))
								themeImageList.add(value);
						}
					}
				}
			}
			
			return true;
	    }
	    
	    /**
	     * Removes at most one leading and one trailing quote, checked separately, so the two need
	     * not match: 'a" becomes a, a lone ' becomes empty, and an empty string is returned
	     * unchanged.
	     */
	    String trimQuote(String source) {
			if(source.startsWith("'") || source.startsWith("\"")) {
				source = source.substring(1);
			}
			
			if(source.endsWith("'") || source.endsWith("\"")) {
				source = source.substring(0, source.length()-1);
			}
			
			return source;
		}
	    
	    /**
	     * Parses xcssString and maps it the same way as the other overload, except that makeMap
	     * always receives isMerge false and image references are scanned in the raw value, without
	     * predefine resolution.
	     */
	    public boolean xcssLoadForJS(String xcssString, OutputArgument outputArgument, float xCSSVersion) throws CSSException {
		  	//1. css read 
			 if(xcssString == null) {
				 // Null input returns success before the image lists are cleared, so they keep
				 // whatever the previous load left in them.
				 return true;
			 }
			 
			if(imagercList == null) {
				imagercList = new ArrayList<String>();
			}else {
				imagercList.clear();
			}

			if(themeImageList == null) {
				themeImageList = new ArrayList<String>();
			}else {
				themeImageList.clear();
			}
			
			//2. css list parsing
			StringBuffer message = new StringBuffer();
			// Both handlers append to the same buffer, so one message holds parse errors and
			// exceptions alike.
			CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
			CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);
			
			// Browser-compliant mode lets the reader keep going past invalid parts, and the reader
			// returns null only when no sheet can be built.
			CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(xcssString, new CSSReaderSettings()
											.setCSSVersion(s_eVersion)
											.setCustomErrorHandler(handler1)
											.setCustomExceptionHandler(handler2)
											.setBrowserCompliantMode(true));	
			
			// A sheet that cannot be read is reported by throwing the collected messages, while
			// non-fatal messages only cause the warning below. The log names xcssPathFile, which
			// this method does not set.
			if (aBaseCSS == null) {
				logger.error("Fail to css read : \""+ xcssPathFile + "\"");
				throw new CSSException(message.toString());
			}
			
			if(message.length() > 0) {
				logger.warn("CSS parse error : "+ xcssPathFile + "(" + message.toString() + ")");
			}

			//3. walk the style rules of the parsed stylesheet
			ICommonsList<CSSStyleRule> allStyleRules  = aBaseCSS.getAllStyleRules();
			
			for (CSSStyleRule iCSSStyleRule : allStyleRules) {
				ICommonsList<CSSDeclaration>  cssDeclarations = iCSSStyleRule.getAllDeclarations();
				ICommonsList<CSSSelector>	cssSelectors	  = iCSSStyleRule.getAllSelectors();
				
				if(cssDeclarations.size()==0) {
					continue;
				}
				
				for (CSSSelector cssSelector : cssSelectors)	{
				    ICommonsList<ICSSSelectorMember> iCSSSelectorMembers = cssSelector.getAllMembers();
				    ArrayList<SelectorInformation> selectorInformation = null;
				    
				    
				    selectorInformation = makeSimpleNode(iCSSSelectorMembers);
				    if(selectorInformation == null){
				    	continue;	
				    }
				    
				    // 4. Make Map
				    makeMap(selectorInformation,  cssDeclarations, outputArgument, false, xCSSVersion);
				    
				    if(!outputArgument.statusMapCheck) {
				    	statusMapCheck(iCSSSelectorMembers, outputArgument);
				    }
				}
				
				// collect imagerc and theme image references
				for (CSSDeclaration cssDeclaration : cssDeclarations) {
									
					// The value is rendered exactly as makeMap renders it for @value properties,
					// including the !important suffix.
					cssDeclaration.getProperty();
					
					String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
					
					Pattern p = Pattern.compile("\\((.*?)\\)");   // Finds string surrounded by parenthesis
					Matcher m = p.matcher(propertyValue);  
					
					while(m.find()) {
						String value = m.group(1); 

						if(value.contains("imagerc")) {
							value = trimQuote(value);

							if(!imagercList.contains(value))
								imagercList.add(value);
						}else if(value.contains("theme:")){
							value = trimQuote(value);
							
							if(!themeImageList.contains(value))
								themeImageList.add(value);
						}
					}
				}
			}
			
			return true;
	    }
	  // Builds the selector path in outputArgument.rootX and stores the mapped property values at its end
	  
	    public void makeMap(ArrayList<SelectorInformation> selectorInformationList, ICommonsList<CSSDeclaration> cssDeclarations, OutputArgument outputArgument, boolean isMerge, float xcssVersion) throws CSSException {
			// Selector parts are read from right to left, and the keys of the path are collected
			// in jsonList.
			int count = selectorInformationList.size();	  
	
			boolean isAttribute=false;
		    String attributevlaue=null;	// key=value 
		    String attributekey =null;
		    ArrayList<String> jsonList = new ArrayList<String>();	//keys of the selector path, root first
		    ArrayList<Integer> indexList=new ArrayList<Integer>(); //save cssClass node index for processing multiple gCSSClass.~
		    HashMap<String,String> attributeMap = new HashMap<String,String>();
		    
		    // Counts down from the last part to index 0.
		    for(int index=count-1;  index != -1;  index = index-1) {
				SelectorInformation selectorInfo = selectorInformationList.get(index);
				
				if(selectorInfo.isCssID) {
					// A class marked hasParent is deferred until the next class without that mark
					// is reached, and is then attached below that class.
					if(selectorInfo.hasParent) {
						indexList.add(index);
					}else {
						jsonList.add(selectorInfo.cssID);
						if(indexList.size() > 0) {
							// indexList.get(0) is the highest deferred index, because it was added
							// first during the right-to-left walk. For the parts A and B, where B
							// has hasParent, this yields A, class, B.
							int class_count = indexList.get(0);
							
							// Each index between the deferred one and this class adds "class", and
							// adds a name only when that part is a class, so a blank in between
							// adds a bare "class" key.
							while (class_count > index) {
								jsonList.add("class");
								SelectorInformation xCSSMemberLinkClass = selectorInformationList.get(class_count);
								
								if(xCSSMemberLinkClass.isCssID) {
									jsonList.add(xCSSMemberLinkClass.cssID);
								}
								
								class_count--;
							} 
						}
						
						indexList.clear();
					}
				} 
				
				// A blank part adds a "parent" level to the path.
				if(selectorInfo.isBlank) {
					jsonList.add("parent");
				}
				
				// Repeated keys keep one map entry, and attributevlaue ends as the leftmost
				// attribute's value because the walk runs right to left.
				if(selectorInfo.isAttribute) {
					isAttribute = true;
					attributekey = selectorInfo.selectorAttributeList.get(0);
					attributevlaue = selectorInfo.selectorAttributeList.get(1);
					attributeMap.put(attributekey, attributevlaue);
			    }
				
			}
	    
			// Every path ends in "self" followed by one state key.
			jsonList.add("self");    			
			
			if (isAttribute == true) {
				int attrCnt = attributeMap.size();
				
				// Two keys must be exactly status and userstatus.
				// [status=disabled][userstatus=selected] gives "disabled_selected", and any other
				// pair, or three or more keys, throws CSSException.
				if(attrCnt == 1){
					jsonList.add(attributevlaue);
				}else if(attrCnt == 2){
					String statusValue = attributeMap.get("status");
					String userstatusValue = attributeMap.get("userstatus");
					
					if(statusValue == null || userstatusValue == null) {
						logger.error("Loaded attribute map : " + attributeMap);
						throw new CSSException(attributeMap.toString());
					}
					
				    attributevlaue = statusValue + "_" + userstatusValue;
					
					jsonList.add(attributevlaue);
				}else{
					logger.error("Loaded attribute map : " + attributeMap);
					throw new CSSException(attributeMap.toString());
				} 
			} else {
				// A selector without attributes is stored under the "enabled" state.
				jsonList.add("enabled");
			}
			
			// After the loop below, mapParentPoint is the leaf map for this selector, and the
			// properties are stored there.
			HashMap<String,Object> mapParentPoint=null;
			ArrayList<Object> listParentPoint=null;
			
			int defineCnt = 0;
			
			// make basic select map
			for(int i=0; i< jsonList.size();i++) {
				// Fresh nodes are made on every step but used only when the key is not present
				// yet, so rules with the same path share one leaf.
				HashMap<String,Object> mapNode = new HashMap<String,Object>();
				ArrayList<Object> arrayNode = new ArrayList<Object>();
				 
				String key = jsonList.get(i);
				
				// A "class" key holds a list of single-key maps rather than a map, so several
				// classes can sit under one parent.
				if(key.equals("class")) {
					if(mapParentPoint.containsKey(key)) {
						arrayNode = (ArrayList<Object>)mapParentPoint.get(key);
						listParentPoint =arrayNode;
					}else {
					    mapParentPoint.put(key, arrayNode);
					    listParentPoint=arrayNode;
					}
				}else{
					// The first key is looked up directly in rootX. For Button, self, enabled the
					// leaf is rootX.Button.self.enabled.
					if(i == 0) {
						if(outputArgument.rootX.containsKey(key)) {
							mapParentPoint = (HashMap<String, Object>) outputArgument.rootX.get(key);
						}else {
							outputArgument.rootX.put(key, mapNode);
							mapParentPoint=mapNode;
						}

					}// i != 0
					else {
						// A key that follows "class" is looked for among the list's entries. If no
						// entry has it, a new entry key → {} is appended, and the walk then
						// returns to plain map nesting.
						if(null != listParentPoint) {
							boolean check = false;
							
							for(int ii=0;ii < listParentPoint.size();ii++) {
								HashMap<String, Object> temp = (HashMap<String,Object>) listParentPoint.get(ii);
								
								if(temp.containsKey(key)) {
									mapParentPoint = (HashMap<String,Object>) temp.get(key);
									listParentPoint=null;
									check = true;
									break;
								}
							}

							if (!check) {
								listParentPoint.add(mapNode);
								mapNode.put(key,new HashMap<String,Object>());// map add
								mapParentPoint = (HashMap<String, Object>) mapNode.get(key);
								listParentPoint=null;
							}
						}else {
							if(mapParentPoint.containsKey(key)) {
								mapParentPoint = (HashMap<String,Object>) mapParentPoint.get(key);
							}else {
								mapParentPoint.put(key, mapNode);
								mapParentPoint =  mapNode;
							}
						}
					}
				}		
			}
			
		    // One info object is reused and reset for each declaration that finds its meta entry.
		    CSSPropertyGenInfo propertyInfo = new CSSPropertyGenInfo();
			// The meta list is searched in order, and the first entry whose name equals the
			// property exactly is used (see the break below).
			ArrayList<CSSPropertyType> cssPropertyTypeList = (ArrayList<CSSPropertyType>) cssInfoManager.metaInfo.cssInfo.CSSPropertyTypeInfo.cssPropertyType;
			
			// search the css meta info for each property
			for(CSSDeclaration cssDeclaration : cssDeclarations) {
				for(int i=0;i < cssPropertyTypeList.size(); i++ ) {
					if (cssPropertyTypeList.get(i).name.equals(cssDeclaration.getProperty())) {
						String propertyValue = null;
						
				        propertyInfo.init();
				        
						// "@value" entries keep the CSS text as a quoted string. They are stored
						// only if cssmappropertyname is also non-empty.
						if(cssPropertyTypeList.get(i).cssmapobjectname.equals("@value")) {
							propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
							
							// The resolved path applies only when the config allows it and the
							// sheet version is above 1.0. A word-wrap value that uses
							// -nexa-define( stays unquoted, while every other value is quoted.
							if(generateConfig.isbExceedTalrifenV24() && xcssVersion > 1.0f) {
								if(cssPropertyTypeList.get(i).name.equals("-nexa-word-wrap") && propertyValue.contains("-nexa-define(")) {

									propertyInfo.setName(cssPropertyTypeList.get(i).cssmappropertyname);
									propertyInfo.setObjecName("");
									propertyInfo.setValue(propertyValue);
									propertyInfo.setMap(true);
									propertyValue = getPredefineInfo(propertyInfo);
								}else {										
									propertyInfo.setObjecName(cssPropertyTypeList.get(i).cssmapobjectname);
									propertyInfo.setValue(propertyValue);
									propertyValue = "\""+ getPredefineInfo(propertyInfo) +"\"";
								}

								// In merge mode the value is resolved again, and an empty value
								// becomes the text undefined.
								if (isMerge) {
								    String value = propertyValue.isEmpty() ? "undefined" : ""+ propertyValue +"";
									propertyValue = ""+ getPredefineInfo(value) +"";
								}
							}else {
								propertyValue = "\""+ getPredefineInfo(propertyValue) +"\"";
							}
						}else if (!cssPropertyTypeList.get(i).cssmappropertyname.equals("")) { 
							
							String targetValue = null;
							String changeValue = null;
							
							// The value is marked as a shorthand when its expression has more than
							// one member, for example "1px solid" but not "1px".
							propertyInfo.setShorthand(cssDeclaration.getExpression().getMemberCount() > 1);
							
							propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
							
							// On the newer path the "talrifen." text is removed from the object
							// name before the value is wrapped as objectName("value").
							if(generateConfig.isbExceedTalrifenV24() && xcssVersion > 1.0f) {

								propertyInfo.setValue(propertyValue);
								propertyInfo.setName(cssPropertyTypeList.get(i).cssmappropertyname);
								propertyInfo.setObjecName(cssPropertyTypeList.get(i).cssmapobjectname.replace("talrifen.", ""));
								propertyInfo.setMap(true);
								
								propertyValue = getPredefineInfo(propertyInfo);

								// Inner double quotes are escaped so they survive inside the
								// wrapping quotes, except in values that contain
								// getCSSPredefineValue(, which are left as they are.
								if(!propertyValue.isEmpty() && !propertyValue.contains("getCSSPredefineValue(") && propertyValue.contains("\"")) {
								    propertyValue = propertyValue.replace("\"", "\\\"");
								}
								
								// Root variables are stored without the objectName(...) wrapper.
								// In merge mode an empty value produces objectName(undefined).
								if(!propertyInfo.isRootVariable()) {
									if (isMerge) {
									    String value = propertyValue.isEmpty() ? "undefined" : "\"" + propertyValue +"\"";
										propertyValue = propertyInfo.getObjectName() + "("+ value + ")";
									}else {
										propertyValue = propertyInfo.getObjectName() + "(\""+ propertyValue + "\")";
									}
								}
									
							}else {
								propertyValue = getPredefineInfo(propertyValue);

								// Older path: a b"c becomes objectName("a b\"c"), using the full
								// object name as it is.
								if(!propertyValue.isEmpty() && propertyValue.contains("\"")) {
								    propertyValue = propertyValue.replace("\"", "\\\"");
								}
								
							    propertyValue = cssPropertyTypeList.get(i).cssmapobjectname + "(\"" + propertyValue + "\")";
							}
						}
						
						if(cssPropertyTypeList.get(i).cssmappropertyname != null  && !cssPropertyTypeList.get(i).cssmappropertyname.equals("")) {
							
							// Empty results are never stored, so a property that resolves to
							// nothing leaves no key.
							if(!propertyValue.isEmpty()) {
								if(generateConfig.isbExceedTalrifenV24()) {
									// Merge mode stores every property as "name:value" under the
									// keys --root0, --root1 and so on, and the counter restarts at
									// 0 on each makeMap call.
									if(isMerge){
										propertyValue = cssPropertyTypeList.get(i).cssmappropertyname+":"+propertyValue;
										
										mapParentPoint.put("--root"+defineCnt, propertyValue);
										defineCnt++;
									}else {
										// Root variables use the same numbered keys, and all other
										// properties are stored under their mapped property name.
										if(propertyInfo.isRootVariable()) {
											mapParentPoint.put("--root"+defineCnt, propertyValue);
											defineCnt++;
										}else {
											mapParentPoint.put(cssPropertyTypeList.get(i).cssmappropertyname, propertyValue);
										}
									}

								}else {
									mapParentPoint.put(cssPropertyTypeList.get(i).cssmappropertyname, propertyValue);
								}
							}
						} 
						
						// Only the first matching meta entry is used for each declaration, and any
						// later entries with the same name are ignored.
						break; //css meta info search End
					}
				}	//css meta info search
			}			
		}	

	   /**
	    * Builds selector text from the parts in order: a class becomes "." plus its cssID, a blank
	    * becomes a space, and an attribute becomes "[key=value]".
	    */
	   public void show_selector_text(ArrayList<SelectorInformation> selectorInformation){
		   String selector = "";

		   for (int i=0;i < selectorInformation.size();i++){
		   
			   if(selectorInformation.get(i).isCssID)
			   		selector = selector + "." + selectorInformation.get(i).cssID; 
			   if(selectorInformation.get(i).isBlank)
				    selector = selector + " ";
				   if(selectorInformation.get(i).isAttribute)
				   		selector = selector + "["+ selectorInformation.get(i).selectorAttributeList.get(0) + "="+ selectorInformation.get(i).selectorAttributeList.get(1) +"]";

		   }
	   }

}
