/*
 * Converts the style rules of a parsed xcss stylesheet into browser CSS rules, using generator
 * conversion rules loaded by the constructor. For each selector of each style rule, xcssLoadForCSS
 * builds a SelectorInformation list. generatorRuleChange then picks the node whose selector is
 * rewritten, and attributeCheckChange converts each declaration through propertyChange. New rules
 * are collected per target selector in a LinkedHashMap, which addStyleSheet writes into the output
 * stylesheet. conversionInfoCheckBrowser chooses which conversion blocks apply, and rtlCssContext
 * holds per-selector rtl state, so it is reset before each selector is converted.
 */
package com.talrifen.xcss;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.helger.commons.collection.impl.ICommonsList;
import com.helger.commons.io.file.SimpleFileIO;
import com.helger.css.CSSSourceLocation;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSExpression;
import com.helger.css.decl.CSSKeyframesRule;
import com.helger.css.decl.CSSMediaRule;
import com.helger.css.decl.CSSSelector;
import com.helger.css.decl.CSSSelectorAttribute;
import com.helger.css.decl.CSSSelectorSimpleMember;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CSSUnknownRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.decl.ECSSSelectorCombinator;
import com.helger.css.decl.ICSSSelectorMember;
import com.helger.css.reader.CSSReader;
import com.helger.css.reader.CSSReaderSettings;
import com.helger.css.writer.CSSWriter;
import com.helger.css.writer.CSSWriterSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.build.XCSSItem;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.metainfo.info.Control;
import com.talrifen.xcss.handler.CustomICSSParseErrorHandler;
import com.talrifen.xcss.handler.CustomICSSParseExceptionCallback;
import com.talrifen.xcss.info.CSSInfoManager;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.cssInfo.CSSPropertyType;
import com.talrifen.xcss.info.generatorInfo.Browser;
import com.talrifen.xcss.info.generatorInfo.CSSFile;
import com.talrifen.xcss.info.generatorInfo.CSSProperty;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionInfo;
import com.talrifen.xcss.info.generatorInfo.ConversionSelector;
import com.talrifen.xcss.info.generatorInfo.ConversionValue;
import com.talrifen.xcss.info.generatorInfo.Define;
import com.talrifen.xcss.info.generatorInfo.NodeSelector;
import com.talrifen.xcss.info.generatorInfo.NodeSelectorInfo;
import com.talrifen.xcss.info.xcss.Predefines;
import com.talrifen.xcss.info.xcss.XCSS;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Holds the conversion settings and the per-selector working state shared by the conversion
 * methods; its instance fields are reused across selectors, so one selector is processed at a
 * time.
 */
@SuppressWarnings("rawtypes")
public class CSSManager {
	// logger
	/**
	 * Shared by every instance and used for warnings about empty or partly invalid CSS and for
	 * write failures.
	 *
	 * Used only to warn when a four-side shorthand value has more than four items.
	 */
	private static Logger logger = LoggerFactory.getLogger(CSSManager.class);
	/**
	 * Resolves CSS class names and talrifen class names to meta info. It stays null until assigned,
	 * and both selectMemberSave and ruleMatching dereference it, so it must be set before makeLink
	 * runs.
	 */
	MetaInfoManager metaInfoManager = null;
	/**
	 * Collects the output paths that were written successfully, and, for merge builds, the paths
	 * to exclude.
	 *
	 * Receives every written path through generateSucess, and through generateExclude as well when
	 * bMergeXcss is set.
	 * To write results of map.js
	 */
	GenerateResult generateResult;
	/**
	 * Supplies the version flags, the module-developer flag and the theme and collision-prevent
	 * keys that pick branches throughout this class.
	 *
	 * Holds null until assigned, yet conversionPropertyChange dereferences it for every non-blank
	 * target value and for every url() rewrite. It supplies the isbExceedTalrifenV24 switch and the
	 * theme and imagerc version strings.
	 */
	GenerateConfig generateConfig;
	/**
	 * css xml info
	 */
	CSSInfoManager  cssInfoManager  =  null;
	/**
	 * Starts null; isProperty and both xcssLoadForCSS variants dereference it, so it must be
	 * populated before any conversion call.
	 *
	 * Starts as null; both selector overloads dereference it on their first line, so it must be
	 * assigned before either runs.
	 */
	GeneratorInfoManager generatorInfoManager = null;
	/**
	 * CSS define
	 */
	Predefines predefines = null;

	/**
	 * CSS level used when parsing the generator CData in addCdata.
	 *
	 * CSS level handed to every CSSReader call, so the parser grammar is fixed for all screen
	 * types.
	 *
	 * CSS level handed to every CSSReader call in this class.
	 */
	ECSSVersion 			s_eVersion 		  	= ECSSVersion.CSS30;
	/**
	 * Serializes declaration expressions back to text in attributeCheckChange and writes the reset
	 * layer; the constructor turns on URL quoting, so url() values in converted output carry
	 * quotes.
	 *
	 * Used every time a declaration's expression is turned back into text before it is re-wrapped
	 * as a simple expression.
	 *
	 * WriterSetting
	 *
	 * The same settings are used for every expression rendered here, so map values and image scans
	 * see identical CSS text.
	 */
	CSSWriterSettings 	    aSettings  			= new CSSWriterSettings(ECSSVersion.CSS30, false);
	/**
	 * Built in the constructor with namespace handling, validation, DTD loading, external entities
	 * and entity expansion all switched off.
	 */
	DocumentBuilder 		docBuilder 		  	= null;	
	/**
	 * Set by loadXcssXml and used only in log messages and exception text, so messages name the
	 * file loaded most recently.
	 */
	File xcssPathFile = null;
	
	ArrayList<String> themeList = null;
	/**
	 * Each entry is split on "::" and its second part is used as a path under _resource_/_images_,
	 * so every entry must contain "::" or an ArrayIndexOutOfBoundsException follows.
	 *
	 * Both lists are created lazily and emptied at the start of each load, so they only describe
	 * the most recent sheet.
	 */
	ArrayList<String> imagercList = null;
	ArrayList<String> themeImageList = null;
		
	String sourceRootPath = null;
	String targetRootPath = null;
	
	String xcssString = null;
	/**
	 * xcssFilePath
	 *
	 * Only quoted in the "Unknown selector class" error messages, to name the source being
	 * processed.
	 */
	String xcssPath = null;
	/**
	 * Read by the kindType 1 and 2 theme names and by both resource name builders.
	 * Generated File Name.
	 */
	String fileName = null;
	String themeName;
	String frameMapjs;
	String serviceFolder = null;
	/**
	 * Matched against each ConversionInfo name in propertyChange and passed to
	 * getCSSSelectorForStatus, so it decides which browser-specific rules apply.
	 *
	 * Passed both to the status selector lookup and to every RTL method; the browser argument of
	 * the merge method is used only for addCdata.
	 *
	 * Set by getGeneratorInfoCData to the nodename of the cssFile entry whose name matched the
	 * browser.
	 *
	 * gridCheckChange calls equals on this field, so it must be non-null before that call; the
	 * value "_runtime" turns the Grid rewrite off.
	 *
	 * Passed as the key to generatorInfoManager.getConversion by getGeneratorConverions.
	 */
	String conversionInfoCheckBrowser = null;
		
	StringBuffer predefineCss;
	/**
	 * The four predefine buffers are read only when the config exceeds V24 and cssVersion is above
	 * 1.0, and they must be non-null in that case.
	 */
	StringBuffer predefineMapJs;
	StringBuffer predefineNames;
	StringBuffer predefineObject;
	StringBuffer predefineAutoSelect;
		
	final String xcssPredefine = "-nexa-define(";
	final String valueFunctionToDecimal = "toDecimal";
	final String TEMPLATEMAPJS = "TemplateMapjs_82859";
	final String TALRIFEN_TEMPATLE_MAPJS = "TemplateMapjs";
	/**
	 * Cleared before each screen type is processed and set once that type's first output is done,
	 * so the members called in between can see whether this type was handled already.
	 *
	 * Cleared before each round of browser or type passes and set after each pass, so it is false
	 * only during the first pass of a round.
	 *
	 * when set, unknown selector errors are not logged
	 *
	 * When true, unknown-selector errors are not logged, but makeSimpleNode still returns null for
	 * them.
	 */
	boolean bMemberLoged;
	/**
	 * When true, cssFileCreateForResource also reports each written path to
	 * generateResult.generateExclude.
	 */
	boolean bMergeXcss;
	/**
	 * Length of the define marker, which is 13 characters for "-nexa-define(".
	 *
	 * Length of the prefix "-nexa-define(" (13). Adding it to a match position skips to the first
	 * character of the predefine id.
	 */
	int defineStrLen = xcssPredefine.length();
	/**
	 * makeThemeCSS always resets this to 0 before it builds any output.
	 *
	 * Marks which entry point is running: 1 for makeResourceCSS, 2 for makeServiceCSS, 3 for both
	 * makeMergeCSS overloads; makeResourceCSS passes it on to makeMapJSForResource.
	 *
	 * Read by themeFileNameByBrowser to pick the name pattern, and by getGeneratorInfoCData, which
	 * under V21+ emits defines only when this is 0 or less.
	 * 0 : theme js , 1: xcssrc js, 2: xcssrc project
	 *
	 * When it is 2, the image section is left empty; when it is 0, theme and imagerc images are
	 * scanned; any other value writes no image entries.
	 */
	int kindType = 0;
	/**
	 * Names of themes added through makeThemeCSS or addTheme; being a set, a repeated name is
	 * stored once.
	 *
	 * Themes to generate; as a HashSet its iteration order, and so the order in which output files
	 * are written, is unspecified. makeResourceCSS uses a set holding only default instead for
	 * module developers.
	 */
	HashSet<String> themeSet = new HashSet<String>();
	
	/**
	 * Per-selector rtl state; as an inner class it reads the enclosing generateConfig to decide
	 * whether rtl extension properties are honoured.
	 */
	private class RtlCssContext {
		final HashMap<String, String> rtlToLtrMap = new HashMap<>();
		/**
		 * Receives the single-target rules that propertyChange builds while isRtlProperty is true,
		 * instead of the normal result map.
		 */
		LinkedHashMap<String, java.util.List> rtlResult = new LinkedHashMap<>();
		boolean isRtlProperty = false;
		String ltrMatchKey = null;
		String ltrMatchValue = null;
		
		/**
		 * Clears the per-selector state but keeps rtlToLtrMap, which is fixed once the context is
		 * constructed.
		 */
		void initialize() {
			this.isRtlProperty = false;
			this.ltrMatchKey = null;
			this.ltrMatchValue = null;
			this.rtlResult.clear();
		}
		
		private RtlCssContext() {
			// rtl extension property --> ltr property it applies to
			rtlToLtrMap.put("-nexa-rtl-background-image", "background");
			// Each rtl key is paired with exactly one ltr property; attributeCheckChange looks for
			// that ltr declaration in the same rule.
			rtlToLtrMap.put("-nexa-rtl-background-image-add", "-nexa-background-odd");
			rtlToLtrMap.put("-nexa-rtl-edge-image", "-nexa-edge");
			rtlToLtrMap.put("-nexa-rtl-edge-image-odd", "-nexa-edge-odd");
			rtlToLtrMap.put("-nexa-rtl-icon", "-nexa-icon");
		}
		
		/**
		 * Returns null for an unmapped key; in attributeCheckChange a null target equals no
		 * property name, so such an rtl declaration produces no rules.
		 */
		String mapToLtrProperty(String rtlKey) {
			return rtlToLtrMap.get(rtlKey);
		}

		boolean hasMapping(String rtlKey) {
			return rtlToLtrMap.containsKey(rtlKey);
		}
		
		/**
		 * Both conditions are required: with the V24 flag off, a key like "-nexa-rtl-icon" is not
		 * treated as rtl and attributeCheckChange skips it.
		 */
		boolean isRtlExtProperty(String propertyKey) {
			return generateConfig.isbExceedTalrifenV24() && propertyKey.startsWith("-nexa-rtl");
		}

	}
	/**
	 * Reinitialized once per selector in the merge loop, and read afterwards by addCSS_dirRTL
	 * through its rtlResult map.
	 *
	 * Read only at the end of conversionPropertyChange: isRtlProperty together with ltrMatchValue
	 * decides whether a background value gets the LTR value put in front of it.
	 */
	RtlCssContext rtlCssContext = new RtlCssContext();
	
	public RtlCssContext getRtlContext() {
		return this.rtlCssContext;
	}
	
	/**
	 * Swapping the context replaces all rtl state, including the key map, seen by later
	 * attributeCheckChange and propertyChange calls.
	 */
	public void setRtlContext(RtlCssContext rtlContext) {
		this.rtlCssContext = rtlContext;
	}
	
	/**
	 * Builds the XML parser first and then loads the CSS info, generator rules and map template in
	 * that order; parser configuration and JSON reading failures propagate out of the constructor.
	 */
	public CSSManager(GenerateConfig config, MetaInfoManager metaInfo,GenerateResult result) throws StreamReadException, DatabindException, IOException, ParserConfigurationException {
	    this.generateResult = result;
		this.metaInfoManager = metaInfo;
		this.generateConfig = config;
		// Must be set before any serialization, because aSettings is shared by all later writes.
		this.aSettings.setQuoteURLs(true);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(false);
		dbf.setValidating(false);
		// setFeature throws ParserConfigurationException when the parser does not support a
		// feature, so construction fails rather than running with the feature unset.
		dbf.setFeature("http://xml.org/sax/features/namespaces", false);
		dbf.setFeature("http://xml.org/sax/features/validation", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);
		docBuilder = dbf.newDocumentBuilder();
		loadCssInfo();
		// Generator rules and the map template are both read from the configured CSS rule path.
		loadGeneratorInfo(generateConfig.getCssRulePath());
		loadMapjsTemplate(generateConfig.getCssRulePath());
    }
	
	/**
	 *  function         : Changes the classes, attr [''] in the generator
	 *  selectorInformation  : Information on the grid in the entire selector 
	 *		(isCssID,isAttribute,cssID,selectorAttributeList[0]),(selectorAttributeList[1]),(isBlank), ...)
	 *  resultNode : grid information (index, targetResult, isSelf_selector, isParent_selector)
	 */
	public ResultFindNode generatorRuleChange(ArrayList<SelectorInformation> selectorInformationList, List<Conversion> conversions){
		
		// Walks the selector members from the last one backwards; with an empty list, point starts
		// at -1 and null is returned.
		int point = selectorInformationList.size() -1 ;
		ResultFindNode resultNode = null;
		
		while(point != -1) {
			
			// The returned index becomes the next position to examine, and the loop stops once it
			// is -1.
			ResultFindNode resultFindNode = indexSearchParentChild(selectorInformationList,point); 
			logger.debug("generatorRuleChange() resultFindNode.isSelf_selector:"+resultFindNode.isSelf_selector+", resultFindNode.isParent_selector:"+resultFindNode.isParent_selector);
			// A node matching both itself and its parent is checked against the conversions, and
			// the first one ruleCheckChange accepts ends the search and is returned.
			if(resultFindNode.isSelf_selector && resultFindNode.isParent_selector) {
				boolean result = ruleCheckChange(resultFindNode,selectorInformationList,conversions);
				if(result) {
					resultNode = resultFindNode;
					break;
				}
			}
			// For a self-only match, the full selector text is rebuilt from every member: cssID
			// "Button", attribute ("userstatus","selected"), a blank and cssID "icon" give
			// ".Button[userstatus=selected] .icon".
			if(resultFindNode.isSelf_selector && !resultFindNode.isParent_selector) {
				String newSelector = "";
				for(int i=0;i<selectorInformationList.size();i++) {
					if(selectorInformationList.get(i).isCssID == true) newSelector=newSelector+"."+selectorInformationList.get(i).cssID;
					if(selectorInformationList.get(i).isAttribute == true) newSelector = newSelector+"["+selectorInformationList.get(i).selectorAttributeList.get(0)+"="+selectorInformationList.get(i).selectorAttributeList.get(1)+"]";
					if(selectorInformationList.get(i).isBlank == true) newSelector=newSelector+" ";
					resultFindNode.targetResult=newSelector;				
				}
			}
			if(resultFindNode.isSelf_selector==false && resultFindNode.isParent_selector==false) {
			}
			// Without an accepted match, the last node examined is returned.
			point = resultFindNode.index;
			resultNode = resultFindNode;
		} 
		return resultNode;
	}
	
	/**
	 *  
	 *                     : Conversion for the grid changing the property and functions in the generator
	 *	resultNode : grid information (index, targetResult, isSelf_selector, isParent_selector)
	 *	cssProperty             : Properties and functions of generator
	 * 	propertyKey		    : property Key 
	 * 	propertyValue       : property Value 
	 * 	selectorInformation : selector information (isCssID, isAttribute, cssID, selectorAttributeList[0]), (selectorAttributeList[1]), (isBlank),... )
	 *  result : final grid, property result 
	 */
	public boolean propertyChange(ResultFindNode resultNode,CSSProperty cssProperty,String propertyKey,String propertyValue,
	                              ArrayList<SelectorInformation> selectorInformation,
	                              LinkedHashMap<String,java.util.List> result) {
		// propertyKey : property name
		// propertyValue : property value
		
		List<ConversionInfo> listConversionInfo = cssProperty.conversionInfo;
		
		// Each ConversionInfo name is a comma-separated list; "a, b" becomes the trimmed set {a,
		// b}.
		for(ConversionInfo conversionInfo : listConversionInfo) {
			
			HashSet<String> set = new HashSet<String>();
			String [] temp_name = conversionInfo.name.split(",");				
			
			for(int i=0;i<temp_name.length;i++) {
				set.add(temp_name[i].trim());
			}
			// A block is used only if its set contains the current browser or its whole name is
			// exactly "all".
			if(!set.contains(conversionInfoCheckBrowser) && !conversionInfo.name.equals("all")) {
				continue;
			}
			List<Conversion> listConversion = conversionInfo.conversion;
			// Shared by every conversion of the same block and handed to conversionPropertyChange
			// each time.
			HashMap<String,String> key_value = new HashMap<String,String>();
			
			for(Conversion conversion : listConversion) {
				
				boolean isSuccess = conversionConditionCheck(conversion,
				                                             propertyKey,
				                                             propertyValue,
				                                             selectorInformation);
				if(isSuccess ) {
					// When the node resolved to several target selectors, each one gets its own
					// new rule; a non-null conversionSelectorChange result replaces that target's
					// selector.
					if(resultNode.targetResultListSize > 1) {
						for(int i = 0; i< resultNode.targetResultList.size(); i++) {
							String changeSelector = 
							conversionSelectorChange(conversion,propertyKey, resultNode.targetResultList.get(i));
							String addSelector = (changeSelector!=null)?changeSelector:resultNode.targetResultList.get(i);
							CSSStyleRule eNewCSS=new CSSStyleRule();
							conversionPropertyChange(conversion,
	                                                 key_value,
	                                                 propertyKey,
	                                                 propertyValue,
	                                                 eNewCSS);
							// These per-target rules are appended without merging and always go to
							// result, even while an rtl property is being converted.
							addRule(result, addSelector, eNewCSS); 
						 }
						 // Skips the single-target handling below for this conversion.
						 continue;
					}
					String addSelector = conversionSelectorChange(conversion,propertyKey, resultNode);
					CSSStyleRule eNewCSS=new CSSStyleRule();
					conversionPropertyChange(conversion,
                                             key_value,
                                             propertyKey,
                                             propertyValue,
                                             eNewCSS);
					// A rewritten selector merges, so its declarations replace same-named ones
					// already stored there; otherwise the rule is simply appended under the node's
					// targetResult.
					if(addSelector!=null) {
						mergeAndAddRule(rtlCssContext.isRtlProperty? rtlCssContext.rtlResult : result, addSelector, eNewCSS);
					}else {
						addRule(rtlCssContext.isRtlProperty? rtlCssContext.rtlResult :result, resultNode.targetResult,eNewCSS);
					}
				}
			} 
		} 
		// Always reports success; conversions that do not match add nothing.
		return true;
	}

	/**
	 * Later conversions win: any earlier rule under the same selector loses declarations whose
	 * property names the new rule also sets, and then the new rule is appended.
	 */
	private void mergeAndAddRule(LinkedHashMap<String, java.util.List> result, String addSelector, CSSStyleRule newRule) {
		if ( result.containsKey(addSelector) ) {
			// remove 
			// Merge : ex) -nexa-background-image, -nexa-background-image-add
			// .btnRepeat:focus              <-- already existed CSSStyleRule 
			// {
			//   background-image: destroy.png;   <-- exist property, has been removed, and has added to the new rule
			// }
			
			ArrayList<CSSStyleRule> list = (ArrayList<CSSStyleRule>) result.get(addSelector);
			// Example: an existing rule with "background-image: a.png" and a new rule setting
			// background-image to b.png leave the list as [old rule without it, new rule].
			for ( int index = 0; index < list.size(); index++ ) {
				CSSStyleRule	back = list.get(index);
				ICommonsList<CSSDeclaration> detail = newRule.getAllDeclarations();
				for ( CSSDeclaration cssDeclaration : detail ) {
					String tempKey = cssDeclaration.getProperty();
					CSSDeclaration checkKey = back.getDeclarationOfPropertyName(tempKey);	
					if ( checkKey != null ) {
						back.removeDeclaration(checkKey);
					}
				}
			}
			list.add(newRule);
		} else {
			// The cast above relies on every stored list being an ArrayList created here or in
			// addRule.
			ArrayList<CSSStyleRule> list = new ArrayList<CSSStyleRule>();
			list.add(newRule);
			result.put(addSelector, list);
		}
	}
	
	/**
	 *  function	 : Appends the new rule to the rule list of the given selector
	 *	result       : selector, rule list result
	 *	targetResult : selector
	 * 	eNewCSS: New styleRule that changed to rule in generator
	 */
	private void addRule(LinkedHashMap<String, java.util.List> result, String targetResult, CSSStyleRule eNewCSS) {
		// Unlike mergeAndAddRule, duplicate properties are kept; the LinkedHashMap keeps selectors
		// in first-insertion order.
		if ( result.containsKey(targetResult) ) {
			ArrayList<CSSStyleRule> list = (ArrayList<CSSStyleRule>) result.get(targetResult);
			list.add(eNewCSS);
			
		} else {
			ArrayList<CSSStyleRule> list = new ArrayList<CSSStyleRule>();
			list.add(eNewCSS);
			result.put(targetResult, list);
		}
	}
	
	/**
	 * Linear search by exact, case-sensitive name; the first match wins, and null means the
	 * generator has no rule for the key.
	 */
	public CSSProperty isProperty(String propertyKey) {
		
		CSSProperty cssProperty = null;
		List<CSSProperty> cssPropertyList = generatorInfoManager.getGeneratorInfo().cssPropertyInfo.cssProperty;
		for (CSSProperty p : cssPropertyList) {
	        if (p.name.equals(propertyKey)) {
	        	cssProperty = p;
	            break;
	        }
	    }
		return cssProperty;
	}

	/**
	 * function         : Changes the selectors, properties and functions in the generator
	 * iCSSStyleRule    : xcss CSS information (template1, .btnSpinMinus,..)
	 * resultNode       : grid information (index, targetResult, isSelf_selector, isParent_selector)
	 * 	if(isSelf_selector==true && isParent_selector==true): Select the template with CSS selector conversion
	 *  if(isSelf_selector==true && isParent_selector==false): Select the current after CSS selector conversion
	 * selectorInformation : (isCssID ,isAttribute, cssID, selectorAttributeList[0]), (selectorAttributeList[1]), (isBlank), ...)
	 * result : finalizing parentCSS
	 */	
	public boolean attributeCheckChange(CSSStyleRule iCSSStyleRule,
	                                    ArrayList<SelectorInformation> selectorInformation, 
	                                    ResultFindNode resultNode,
	                                    LinkedHashMap<String,java.util.List> result) {
		
		ICommonsList<CSSDeclaration> cssDeclarations = iCSSStyleRule.getAllDeclarations();
		
		// A single holder is reused across declarations and reset by init at the start of each
		// one.
		CSSPropertyGenInfo propertyInfo = new CSSPropertyGenInfo();
		for( CSSDeclaration cssDeclaration : cssDeclarations) {
			CSSProperty				cssProperty = null;
			
			propertyInfo.init();
			
			String propertyKey = cssDeclaration.getProperty();
			// The important flag is carried inside the value text, so conversions see it as a
			// trailing " !important".
			String propertyValue = cssDeclaration.getExpression().getAsCSSString(this.aSettings) + (cssDeclaration.isImportant() ? " !important" : "");

			// Reset per declaration, so only rtl declarations route their results into rtlResult.
			rtlCssContext.isRtlProperty = false;

			cssProperty = isProperty(propertyKey);
			if ( cssProperty != null ) 
			{
				// V24 and later resolve predefines through the holder object; older targets use
				// the plain string form.
				if ( generateConfig.isbExceedTalrifenV24() ) {
					propertyInfo.setValue(propertyValue);
					propertyValue = getPredefineInfo(propertyInfo);
				} else {
					propertyValue = getPredefineInfo(propertyValue);
				}
				// A value that resolves to empty drops the declaration entirely.
				if(propertyValue.isEmpty()) continue;
				propertyChange(resultNode,cssProperty,propertyKey,propertyValue,selectorInformation,result);
			} else if ( rtlCssContext.isRtlExtProperty(propertyKey) ) {
				/*
				 -nexa-rtl-background-image-add, 	-nexa-background-odd
				 */				
				String ltrTargetKey = rtlCssContext.mapToLtrProperty(propertyKey);
				// Looks for the paired ltr declaration anywhere in the same rule; for example,
				// "-nexa-rtl-icon" converts only when "-nexa-icon" is also declared.
				for ( CSSDeclaration ltrCssDeclaration : cssDeclarations ) {
					String ltrMatchKey = ltrCssDeclaration.getProperty();
					if ( !ltrMatchKey.equals(ltrTargetKey) ) {
						continue;
					}
					
					String ltrMatchValue = ltrCssDeclaration.getExpression().getAsCSSString(this.aSettings) + (ltrCssDeclaration.isImportant() ? " !important" : "");
					
					cssProperty = isProperty(ltrMatchKey);
					// Set before the null check, so it stays true for this declaration even when
					// the ltr key has no generator rule.
					rtlCssContext.isRtlProperty = true;
					rtlCssContext.ltrMatchKey	= ltrMatchKey;
					rtlCssContext.ltrMatchValue = ltrMatchValue;
					if ( cssProperty != null ) {
						// rtl value is converted with the rules of the matching ltr property
						propertyInfo.setValue(propertyValue);
						propertyValue = getPredefineInfo(propertyInfo);
						if(propertyValue.isEmpty())  continue;
						// The rtl value is converted under the ltr property's key and rules.
						propertyChange(resultNode,cssProperty,ltrMatchKey,propertyValue,selectorInformation,result);
					}
				}
			} else {
				// Properties unknown to the generator and not rtl extensions produce no output.
				continue;
			}
		}
		return true;
	}
	
	public void addCdata(CascadingStyleSheet newStyleSheet,String browser, StringBuilder resetLayer) throws CSSException {
		// Extra CSS text attached to the generator info for this browser; an absent or empty value
		// leaves the stylesheet unchanged.
		String generaotrInfoCdata = getGeneratorInfoCData(browser);

		if(generaotrInfoCdata == null || generaotrInfoCdata.isEmpty()) return;
		// add CS Data
		StringBuffer message = new StringBuffer();
		CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
		CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);
		// Both handlers append to the same buffer, which becomes the exception message if parsing
		// yields no stylesheet.
		CascadingStyleSheet dataStyleSheet = CSSReader.readFromString(generaotrInfoCdata, s_eVersion, handler1, handler2);
		if (dataStyleSheet == null) {
			logger.error("Fail to css read : \"" + xcssPathFile + "\"");
			throw new CSSException(message.toString());
		}
		ICommonsList<CSSStyleRule> styleRules = dataStyleSheet.getAllStyleRules();
		ICommonsList<CSSKeyframesRule> framesRules = dataStyleSheet.getAllKeyframesRules();
		ICommonsList<CSSMediaRule> mediaRules = dataStyleSheet.getAllMediaRules();
		
		// Rules are added grouped as style, then keyframes, then media, not in their source order.
		for (CSSStyleRule rule : styleRules) {
			newStyleSheet.addRule(rule);
		}
		for (CSSKeyframesRule rule : framesRules) {
			newStyleSheet.addRule(rule);		
		}
		for (CSSMediaRule rule : mediaRules) {
			newStyleSheet.addRule(rule);		
		}
		
		// For V24 and later, everything currently in newStyleSheet is written into resetLayer and
		// then removed, so it is not written again with the converted rules.
		if (this.generateConfig.isbExceedTalrifenV24()) {	
			CSSWriter aWriter = new CSSWriter(aSettings);
			aWriter.setWriteHeaderText(false);
			aWriter.setWriteFooterText(false);
			resetLayer.append(aWriter.getCSSAsString(newStyleSheet));
			newStyleSheet.removeAllRules();
		}
		
	}
	
	/*
	 * aBaseCSS, File Path Information, ,CSS information, FCSSFilName Information, Convsersion check, merge check
	 */
	public boolean xcssLoadForCSS(CascadingStyleSheet aBaseCSS, 
	                              String browser,
	                              String output, 
	                              StringBuilder prefixWhere,
	                              CascadingStyleSheet newStyleSheet, 
	                              boolean isMerge,
	                              LayerAccumulator baseLayer, 
	                              LayerAccumulator stateLayer
	                              ) throws StreamReadException, DatabindException, IOException, CSSException {
		
		ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();
		// Fetched once per call and reused for every selector.
		List<ConversionSelector> conversionSelectors = generatorInfoManager.getCSSSelectorForStatus(conversionInfoCheckBrowser);
		List<Conversion> conversions   				 = this.getGeneratorConverions();
		
		for (CSSStyleRule iCSSStyleRule : xcssAllStyleRules) { 
			ICommonsList<CSSSelector> cssSelectors = iCSSStyleRule.getAllSelectors();
			for (CSSSelector cssSelector : cssSelectors) 
			{	
			  	ICommonsList<ICSSSelectorMember> iCSSSelectorMembers = cssSelector.getAllMembers();		
			  	ArrayList<SelectorInformation>   selectorInformationList = null;
			  
			  	// Selectors for which makeLink returns null are skipped.
			  	selectorInformationList = makeLink(iCSSSelectorMembers);
			  	if(selectorInformationList == null) continue;
				selectorInformationListShow(selectorInformationList);
			  	ResultFindNode resultNode = generatorRuleChange(selectorInformationList,conversions);
				gridCheckChange(selectorInformationList,resultNode);
				// Status conversion runs only when the generator defines status selectors for this
				// browser.
				if(conversionSelectors != null){
					if(conversionSelectors.size()>0)
						statusCheckChange(selectorInformationList,resultNode,conversionSelectors);
				}			
			  	// Fresh per selector, so converted rules never leak between selectors.
			  	LinkedHashMap<String,java.util.List> result=new LinkedHashMap<String,java.util.List>();
				// Must precede attributeCheckChange, which reads and writes the rtl state.
				rtlCssContext.initialize();
			  	attributeCheckChange(iCSSStyleRule,selectorInformationList,resultNode,result);
			  	
			  	addStyleSheet(result,newStyleSheet,resultNode,prefixWhere,baseLayer,stateLayer);
			} 		      
		} 
		
		// When merging, nothing is written here and the caller keeps the accumulated
		// newStyleSheet.
		if(!isMerge) {
			cssFileCreate(newStyleSheet, output, new  StringBuilder());
		}
		
		return true;
	}
	
	/**
	 * Same per-selector pipeline as xcssLoadForCSS; only the final write goes through
	 * cssFileCreateForResource.
	 */
	public boolean xcssLoadForCSSInResource(CascadingStyleSheet aBaseCSS,
	                                        String browser,
	                                        String outputPath, 
	                                        StringBuilder prefixWhere,
	                                        CascadingStyleSheet newStyleSheet, 
	                                        boolean isMerge,
	                                        LayerAccumulator baseLayer, 
	                                        LayerAccumulator stateLayer) throws StreamReadException, DatabindException,
	    IOException, CSSException
	{
		ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();
		List<ConversionSelector> conversionSelectors = generatorInfoManager.getCSSSelectorForStatus(conversionInfoCheckBrowser);
		List<Conversion> conversions   				 = this.getGeneratorConverions();
		
		for (CSSStyleRule iCSSStyleRule : xcssAllStyleRules) { 
			ICommonsList<CSSSelector> cssSelectors = iCSSStyleRule.getAllSelectors();
			for (CSSSelector cssSelector : cssSelectors) 
			{	
			  	ICommonsList<ICSSSelectorMember> iCSSSelectorMembers = cssSelector.getAllMembers();		
			  	ArrayList<SelectorInformation> selectorInformationList = null;
			  
			  	selectorInformationList = makeLink(iCSSSelectorMembers);
			  	if(selectorInformationList == null) continue;
				selectorInformationListShow(selectorInformationList);
			  	ResultFindNode resultNode = generatorRuleChange(selectorInformationList,conversions);
				gridCheckChange(selectorInformationList,resultNode);
				if(conversionSelectors != null){
					if(conversionSelectors.size()>0)
						statusCheckChange(selectorInformationList,resultNode,conversionSelectors);
				}			
			  	LinkedHashMap<String,java.util.List> result=new LinkedHashMap<String,java.util.List>();
				rtlCssContext.initialize();
			  	attributeCheckChange(iCSSStyleRule,selectorInformationList,resultNode,result);
			  	
			  	addStyleSheet(result,newStyleSheet,resultNode,prefixWhere,baseLayer,stateLayer);
			} 		      
		} 
		
		if(!isMerge) {
			cssFileCreateForResource(newStyleSheet, outputPath, new  StringBuilder());
		}
		
		return true;
	}

	/*
	 * Turns a parsed stylesheet into a newly generated one. For every selector of every style rule, it
	 * builds selector information, applies the generator conversions and the grid, status and
	 * attribute checks to fill an ordered map from selector to rules, and then writes the merged
	 * declarations into a new sheet that cssFileCreate writes out. When generateConfig asks for
	 * right-to-left output, each rule also gets a mirrored copy: direction-sensitive properties are
	 * swapped, and the selector is tagged with .nexartl or, in the V24 mode, with :dir(rtl). In V24
	 * mode the mirrored rule text is also sorted into a base or state layer accumulator. The config
	 * flags, aSettings, conversionInfoCheckBrowser and rtlCssContext are shared by all methods.
	 */

	
	/**
	 * Always returns true; failures from the generator info or file output reach the caller as
	 * exceptions instead of a false result.
	 */
	public boolean xcssLoadForCSSInMerge(CascadingStyleSheet baseStyleSheet, String browser, String output) throws StreamReadException, DatabindException, IOException, CSSException {
		final ICommonsList<CSSStyleRule> xcssAllStyleRules = baseStyleSheet.getAllStyleRules();

		CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
		
		// Runs before any rule is added, so whatever addCdata puts into the new sheet comes ahead
		// of the converted rules.
		addCdata(newStyleSheet, browser, new StringBuilder());
		
		List<ConversionSelector> conversionSelectors = generatorInfoManager.getCSSSelectorForStatus(this.conversionInfoCheckBrowser);
		List<Conversion> conversions = getGeneratorConverions();
		
		// A single pair of layer accumulators is shared by every selector, so the layer text
		// builds up across the whole input sheet.
		LayerAccumulator baseLayer = new LayerAccumulator("base");
		LayerAccumulator stateLayer = new LayerAccumulator("state");

		for (final CSSStyleRule iCSSStyleRule : xcssAllStyleRules) {
			ICommonsList<CSSSelector> cssSelectors = iCSSStyleRule.getAllSelectors();

			for (CSSSelector cssSelector : cssSelectors) {
				ArrayList<SelectorInformation> selectorInformationList = null;
			
				ICommonsList<ICSSSelectorMember> iCSSSelectorMembers = cssSelector.getAllMembers();
	
				selectorInformationList = makeLink(iCSSSelectorMembers);
				
				// A selector whose members makeLink cannot link is skipped entirely and produces
				// no output rule.
				if(selectorInformationList == null) {
					continue;
				}
				
				selectorInformationListShow(selectorInformationList);

				// The node found here is passed to every later check and to output, so this call
				// must come before the grid, status and attribute steps.
				ResultFindNode resultNode = generatorRuleChange(selectorInformationList, conversions);
				
				gridCheckChange(selectorInformationList, resultNode);
				
				// Status conversion runs only when the lookup returned at least one selector; a
				// null or empty list skips it.
				if(conversionSelectors != null && conversionSelectors.size() > 0) {
					statusCheckChange(selectorInformationList, resultNode, conversionSelectors);
				}
	
				// Insertion order is kept, so output rules follow the order in which
				// attributeCheckChange added selectors.
				LinkedHashMap<String, List> result = new LinkedHashMap<String, List>();
				
				this.rtlCssContext.initialize();
				
				attributeCheckChange(iCSSStyleRule, selectorInformationList, resultNode, result);
				
				addStyleSheet(result, newStyleSheet, resultNode, new StringBuilder(), baseLayer, stateLayer);
			}
		}
		applyCSSLayerRules(newStyleSheet, baseLayer, stateLayer, new StringBuilder(), new StringBuilder());
		cssFileCreate(newStyleSheet, output, new StringBuilder());
		return true;
	}
	
	/**
	 * Flattens, for each selector key, all of its collected rules into one rule and emits it.
	 * Values must really be ArrayList instances of CSSStyleRule, or the cast below throws
	 * ClassCastException. Always returns true.
	 */
	public boolean addStyleSheet(LinkedHashMap<String, List> result, CascadingStyleSheet newStyleSheet, ResultFindNode resultNode, StringBuilder prefixWhere, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {
		for(String selector: result.keySet()){
		    CSSStyleRule part = new CSSStyleRule();
		    ArrayList<CSSStyleRule> list = (ArrayList<CSSStyleRule>) result.get(selector);
	
		    for (CSSStyleRule cc : list) {
		    	ICommonsList<CSSDeclaration> ss =  cc.getAllDeclarations();
		    	for (CSSDeclaration cssDeclaration : ss) {
		    		String propertyKey = cssDeclaration.getProperty();
		    		// The !important flag is folded into the value text, so the new simple
		    		// declaration carries it as part of the string rather than as a flag.
		    		String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
		    		CSSDeclaration newDecl= new CSSDeclaration(propertyKey, CSSExpression.createSimple(propertyValue));
		    		part.addDeclaration(newDecl);
				}
		    }
		    
		    // In LTR mode only the plain rule is added; in RTL mode the rule goes through
		    // addCSS_RTL first and then gets its mirrored copy.
		    if(generateConfig.isbRtl() == false) {
		    	addCSS(part, selector, newStyleSheet, prefixWhere, baseLayer, stateLayer);	
		    } else {
		    	addCSS_RTL(resultNode, this.conversionInfoCheckBrowser, part, selector, newStyleSheet, prefixWhere, baseLayer, stateLayer);
		    	// to rtl
		    	rtlSelectorWork(resultNode, this.conversionInfoCheckBrowser, part, selector, newStyleSheet, prefixWhere, baseLayer, stateLayer);
		    }
		}
		// Runs once per call, after every selector in result, and covers the selectors gathered in
		// rtlCssContext instead of result.
		if(generateConfig.isbExceedTalrifenV24()) {
			addCSS_dirRTL(resultNode, newStyleSheet,  prefixWhere, baseLayer, stateLayer);
		}
		
		return true;
	}
	/**
	 * Same flattening as addStyleSheet, but over the RTL selectors in rtlCssContext, each merged
	 * rule being sent only to rtlSelectorWork for mirroring.
	 */
	private void addCSS_dirRTL(ResultFindNode resultNode, CascadingStyleSheet newStyleSheet, StringBuilder whereCSS, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {
		
		for(String selector: this.rtlCssContext.rtlResult.keySet()) {
			CSSStyleRule part = new CSSStyleRule();
			ArrayList<CSSStyleRule> list = (ArrayList<CSSStyleRule>) this.rtlCssContext.rtlResult.get(selector);
	
			for (CSSStyleRule cc : list) {
				ICommonsList<CSSDeclaration> ss =  cc.getAllDeclarations();
				for (CSSDeclaration cssDeclaration : ss) {
					String propertyKey = cssDeclaration.getProperty();
					String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
					part.addDeclaration(new CSSDeclaration(propertyKey, CSSExpression.createSimple(propertyValue)));
				}
			}
			
			rtlSelectorWork(resultNode, this.conversionInfoCheckBrowser, part, selector, newStyleSheet, whereCSS, baseLayer, stateLayer);
		}
	}
	/**
	 * Builds one mirrored rule for the node's targetResult selector, not the rule's own selectors,
	 * and adds it straight to the sheet with no layer handling.
	 */
	public void rtlWork(final CSSStyleRule iCSSStyleRule, ResultFindNode resultNode, CascadingStyleSheet newStyleSheet) {
		String selector = resultNode.targetResult;
		CSSStyleRule newRtlCSS = new CSSStyleRule();

		ICommonsList<CSSDeclaration> cssDeclarations = iCSSStyleRule.getAllDeclarations();
		String borderRight = null;
		String borderLeft = null;
		
		for (CSSDeclaration cssDeclaration : cssDeclarations) {
			String propertyKey = cssDeclaration.getProperty();
			String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
			
			if(propertyKey.equals("border-right")) {
				borderRight = propertyValue;
			}
			
			if(propertyKey.equals("border-left")) {
				borderLeft = propertyValue;
			}
			
			// Four-value padding is top right bottom left, so swapping the second and fourth
			// values mirrors it: 1px 2px 3px 4px becomes 1px 4px 3px 2px.
			if(propertyKey.equals("padding")) {
				String[] temp = propertyValue.split(" ");
				if(temp.length == 4) {
					String newValue = String.format("%s %s %s %s", temp[0].trim(), temp[3].trim(), temp[2].trim(), temp[1].trim()); 
					newRtlCSS.addDeclaration(new CSSDeclaration("padding", CSSExpression.createSimple(newValue)));
				}
			}
			
			if(propertyKey.equals("box-shadow")) {
				String[] temp = propertyValue.split(" ");
				// Only a four-token shadow is mirrored, by prefixing the first (horizontal) token
				// with a minus: 2px 3px 4px #000 becomes -2px 3px 4px #000.
				if(temp.length == 4) {
					String newValue = String.format("-%s %s %s %s", temp[0].trim(), temp[1].trim(), temp[2].trim(), temp[3].trim()); 
					newRtlCSS.addDeclaration(new CSSDeclaration("box-shadow", CSSExpression.createSimple(newValue)));
				}
			}
			
			if(propertyKey.equals("border-radius")) {
				String[] temp = propertyValue.split(" ");
				// Two values are swapped, so 4px 0 becomes 0 4px; the four-value case below swaps
				// within each pair, so a b c d becomes b a d c.
				if(temp.length == 2) {
					String newValue = String.format("%s %s", temp[1].trim(), temp[0].trim()); 
					new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
					
				}  else if(temp.length == 3) {
					String newValue = String.format("%s %s %s %s", temp[1].trim(), temp[0].trim(), temp[1].trim(), temp[2].trim()); 
					new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
				} else if(temp.length == 4) {
					String newValue = String.format("%s %s %s %s", temp[1].trim(), temp[0].trim(), temp[3].trim(), temp[2].trim()); 
					new CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
				} else if(temp.length > 5) {
					
					String[] splitString = propertyValue.split("/");
					
					if(splitString.length == 2) {
						String[] temp1 = splitString[0].split(" ");
						String[] temp2 = splitString[1].split(" ");
						if(temp1.length == 4 && temp2.length == 4) {
							String newValue = String.format("%s %s %s %s / %s %s %s %s", temp1[1].trim(), temp1[0].trim(), temp1[3].trim(), temp1[2].trim(), temp2[1].trim(), temp2[0].trim(), temp2[3].trim(), temp2[2].trim());
							newRtlCSS.addDeclaration(new CSSDeclaration("border-radius", CSSExpression.createSimple(newValue)));
						}
					}
				}
			}
			
			if(propertyKey.equals("background-position")) {
				// String.replace swaps every occurrence, and only one direction is applied per
				// value, with left checked first.
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "right");
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position", CSSExpression.createSimple(newValue)));
				} else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "left");
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position", CSSExpression.createSimple(newValue)));
				}
			}
			
			if(propertyKey.equals("background")) {
				boolean check = false;
				if(propertyValue.contains("left")) {
					propertyValue = propertyValue.replace("left", "right");
					check = true;
				} else if(propertyValue.contains("right")) {
					propertyValue = propertyValue.replace("right", "left");
					check = true;
				}
				
				// A no-repeat background gets an explicit right position appended so the image
				// anchors to the mirrored side.
				if(propertyValue.endsWith("no-repeat")) {
					propertyValue = propertyValue + " right";
					check = true;
				}

				// Gradients are left alone; otherwise each token containing % is mirrored as 100
				// minus its value, so 30% becomes 70%.
				if(propertyValue.contains("linear-gradient") == false) {
					String[] temp = propertyValue.split(" ");
					for(int i=0; i<temp.length; i++) {
						if(temp[i].contains("%")) {
							String percentValue = temp[i].substring(0, temp[i].length() - 1);
							int v = Integer.parseInt(percentValue);
							int nv = 100 - v;
							propertyValue = propertyValue.replace(temp[i], "" + nv + "%");
							check = true;
						}
					}
				}

				// The background is re-emitted only if some rewrite above changed it.
				if(check) {
					newRtlCSS.addDeclaration(new CSSDeclaration("background", CSSExpression.createSimple(propertyValue)));
				}
			}
			
			if(propertyKey.equals("text-align")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "right");
					newRtlCSS.addDeclaration(new CSSDeclaration("text-align", CSSExpression.createSimple(newValue)));
				} else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "left");
					newRtlCSS.addDeclaration(new CSSDeclaration("text-align", CSSExpression.createSimple(newValue)));
				}
			}
			
			if(propertyKey.equals("background-position-x")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "right");
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x", CSSExpression.createSimple(newValue)));
				} else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "left");
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x", CSSExpression.createSimple(newValue)));
				}
			}
		}
		
		
		// Borders are swapped only when both sides are declared; a rule with just one side keeps
		// no border in the mirrored copy.
		if(borderRight != null && borderLeft != null) {
			newRtlCSS.addDeclaration(new CSSDeclaration("border-right", CSSExpression.createSimple(borderLeft)));
			newRtlCSS.addDeclaration(new CSSDeclaration("border-left", CSSExpression.createSimple(borderRight)));
		}
		
		// to rtl
		String[] spaceString = selector.split(" ");
		String rtlSelector = "";
		// 첫부분만 처리하고 뒤에는 값만 연결 해주는 로직
		for(int i=0; i<spaceString.length; i++) {
			if(i == 0) {
				String[] dotString = spaceString[i].split("\\.");
				for(int j=0; j<dotString.length; j++) {
					if(j != 0) {
						if(j == 1) {
							rtlSelector = rtlSelector + "." + dotString[j] + ".nexartl";
						} else {
							rtlSelector = rtlSelector + "." + dotString[j];
						}
					}
				}
			} else {
				rtlSelector = rtlSelector + " " + spaceString[i];
			}
		}
		
		newRtlCSS.addSelector(new CSSSelectorSimpleMember(rtlSelector));
		newStyleSheet.addRule(newRtlCSS);
	}
	
	/**
	 * Makes the mirrored copy of one merged rule. Property mirroring is left to
	 * conversionRtlProperty, while the border swap and selector rewrite happen here. In V24 mode
	 * the rule text goes to a layer and the rule is not added to the sheet here; otherwise it is
	 * added directly. Both paths end in addWhereCSS.
	 */
	public void rtlSelectorWork(ResultFindNode resultNode, String browser, final CSSStyleRule iCSSStyleRule, String selector, CascadingStyleSheet newStyleSheet, StringBuilder whereCSS, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {
		
		// When the node has several targets, only selectors containing the first target are
		// mirrored; other selectors return with no output.
		if(resultNode.targetResultListSize > 1 && selector.contains(resultNode.targetResultList.get(0)) == false ) {
			return ;
		}
		
		CSSStyleRule newRtlCSS = new CSSStyleRule();
		ICommonsList<CSSDeclaration> cssDeclarations = iCSSStyleRule.getAllDeclarations();
		String borderRight = null;
		String borderLeft = null;
		
		boolean isPropertyChange = false;
		
		for (CSSDeclaration cssDeclaration : cssDeclarations) {
			String propertyKey = cssDeclaration.getProperty();
			String propertyValue = cssDeclaration.getExpression().getAsCSSString(aSettings) + (cssDeclaration.isImportant() ? " !important" : "");
			
			if(propertyKey.equals("border-right")) {
				borderRight = propertyValue;
				isPropertyChange = true;
			}
			
			if(propertyKey.equals("border-left")) {
				borderLeft = propertyValue;
				isPropertyChange = true;
			}
			
			// The flag is passed by value, so this call cannot change the local flag.
			conversionRtlProperty(propertyKey, propertyValue, isPropertyChange, newRtlCSS);
			isPropertyChange = false;
		}
		
		
		// As in rtlWork, the border swap needs both sides present.
		if(borderRight != null && borderLeft != null) {
			newRtlCSS.addDeclaration(new CSSDeclaration("border-right", CSSExpression.createSimple(borderLeft)));
			newRtlCSS.addDeclaration(new CSSDeclaration("border-left", CSSExpression.createSimple(borderRight)));
		}
		
		
		if(generateConfig.isbExceedTalrifenV24()) {
			// to rtl
			String[] spaceString = selector.split(" ");
			String rtlSelector = "";
			
			// A leading #nexacontainer token is dropped and the second token takes the RTL marker,
			// so #nexacontainer .Form.x .y becomes .Form:dir(rtl).x .y.
			if(spaceString[0].contains("#nexacontainer")) {
				for(int i=1; i<spaceString.length; i++) {
					if(i == 1) {
						String[] dotString = spaceString[i].split("\\.");
						for(int j=0; j<dotString.length; j++) {
							if(j != 0) {
								if(j == 1) {
									rtlSelector = rtlSelector + "." + dotString[j] + ":dir(rtl)";
								} else {
									rtlSelector = rtlSelector + "." + dotString[j];
								}
							}
						}
					} else {
						rtlSelector = rtlSelector + " " + spaceString[i];
					}
				}
			} else {
				for(int i=0; i<spaceString.length; i++) {
					if(i == 0) {
						String[] dotString = spaceString[i].split("\\.");
						for(int j=0; j<dotString.length; j++) {
							if(j != 0) {
								if(j == 1) {
									rtlSelector = rtlSelector + "." + dotString[j] + ":dir(rtl)";
								} else {
									rtlSelector = rtlSelector + "." + dotString[j];
								}
							}
						}
					} else {
						rtlSelector = rtlSelector + " " + spaceString[i];
					}
				}
			}
			
			newRtlCSS.addSelector(new CSSSelectorSimpleMember(rtlSelector));
			
			
			// <layer>
			String cssRuleText = newRtlCSS.getAsCSSString();
			
			// Selectors that mention data-status or data-userstatus go to the state layer and all
			// others to the base layer, so state overrides stay in a separate block.
			boolean isState = selector.contains("data-status") || selector.contains("data-userstatus");
			
			
			if(isState) {
				stateLayer.appendRule(cssRuleText);
			} else {
				baseLayer.appendRule(cssRuleText);
			}
			
			addWhereCSS(newRtlCSS, rtlSelector, newStyleSheet, whereCSS);
			
		} else {
			// to rtl
			String[] spaceString = selector.split(" ");
			String rtlSelector = "";
			
			if(spaceString[0].contains("#nexacontainer")) {
				for(int i=1; i<spaceString.length; i++) {
					if(i == 1) {
						String[] dotString = spaceString[i].split("\\.");
						for(int j=0; j<dotString.length; j++) {
							if(j != 0) {
								if(j == 1) {
									rtlSelector = rtlSelector + "." + dotString[j] + ".nexartl";
								} else {
									rtlSelector = rtlSelector + "." + dotString[j];
								}
							}
						}
					} else {
						rtlSelector = rtlSelector + " " + spaceString[i];
					}
				}
			} else {
				for(int i=0; i<spaceString.length; i++) {
					if(i == 0) {
						String[] dotString = spaceString[i].split("\\.");
						for(int j=0; j<dotString.length; j++) {
							if(j != 0) {
								if(j == 1) {
									rtlSelector = rtlSelector + "." + dotString[j] + ".nexartl";
								} else {
									rtlSelector = rtlSelector + "." + dotString[j];
								}
							}
						}
					} else {
						rtlSelector = rtlSelector + " " + spaceString[i];
					}
				}
			}
			
			newRtlCSS.addSelector(new CSSSelectorSimpleMember(rtlSelector));
			newStyleSheet.addRule(newRtlCSS);
			
			addWhereCSS(newRtlCSS, rtlSelector, newStyleSheet, whereCSS);
		}
	}

	/*
	 * Turns one XCSS theme file into CSS and map.js files under the theme output folder, and rewrites
	 * single declarations for right-to-left layouts. makeThemeCSS drives everything: loadXcssXml reads
	 * the XML and records the path fields that later log messages use, parseXcssDataFromString or
	 * parseXcssDataFromString2 parse the CSS text of each screen type, and the result goes to the CSS
	 * and JS writers. Two pipelines exist, chosen by generateConfig: from V24 on, every screen type is
	 * merged into a single theme.css and a merged theme.map.js, while older targets get one CSS file
	 * per browser and screen type plus one map.js per type. The caller must set generateConfig and
	 * generateResult, and must call loadGeneratorInfo before getGeneratorInfoVersion.
	 */



	/**
	 * Adds to newRtlCSS either a mirrored copy of one declaration or the declaration unchanged.
	 * isPropertyChange is a plain boolean, so the caller never sees the flag set here; its only
	 * effect is to stop the closing copy. If a caller passes true and no rule matches, nothing is
	 * added.
	 */
	public void conversionRtlProperty(String propertyKey,String propertyValue,boolean isPropertyChange, CSSStyleRule newRtlCSS) {

		// From V24 on, mirroring is written as var(--nexa-dir-*) references so that one stylesheet
		// serves both directions; older targets get the mirrored literal values in the else
		// branch.
		if(generateConfig.isbExceedTalrifenV24()) {			
			// Only the first side keyword found is rewritten, because of the else-if: a value
			// holding left is never also checked for right.
			if(propertyKey.equals("background-position")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "var(--nexa-dir-right)");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
				else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "var(--nexa-dir-left)");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
			

			if(propertyKey.equals("background")) {
				boolean check = false;
				if(propertyValue.contains("left")) {
					propertyValue = propertyValue.replace("left", "var(--nexa-dir-right)");
					check = true;
				}
				else if(propertyValue.contains("right")) {
					propertyValue = propertyValue.replace("right", "var(--nexa-dir-left)");
					check = true;
				}
				
				if(propertyValue.endsWith("no-repeat")) {
					propertyValue = propertyValue + " var(--nexa-dir-right)";
					check = true;
				}
				
				// Gradients keep their percentages, since there a percentage is a color stop
				// position and not a horizontal position.
				if(propertyValue.contains("linear-gradient")) {
					
				}
				else {
					// Tokens are split on single spaces, so a token like "30%" becomes "30" and
					// then "calc(50% + (30 - 50%) * var(--nexa-dir-sign))". String.replace
					// rewrites every identical token in the whole value.
					String[] temp = propertyValue.split(" ");
					for(int i =0 ; i < temp.length;i++) {
						if(temp[i].contains("%")) {
							String percentValue = temp[i].substring(0, temp[i].length()-1);
							String tempString = "calc(50% + (" + percentValue + " - 50%) * var(--nexa-dir-sign))";
							propertyValue = propertyValue.replace(temp[i], tempString);
							check = true;
						}
					}
				}
								
				// A background declaration is written only when some rewrite happened; otherwise
				// the copy at the end of the method keeps it unchanged.
				if(check) {
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background",CSSExpression.createSimple(propertyValue)));
					isPropertyChange = true;
				}
			}
				
				
			if(propertyKey.equals("background-position-x")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "var(--nexa-dir-right)");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
				else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "var(--nexa-dir-left)");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
		}
		else {
			// Four-value padding is top, right, bottom, left; swapping the 2nd and 4th turns "1px
			// 2px 3px 4px" into "1px 4px 3px 2px". One, two or three values are already symmetric
			// and fall through to the unchanged copy.
			if(propertyKey.equals("padding")) {
				String[] temp = propertyValue.split(" ");
				if(temp.length == 4) {
					String newValue = String.format("%s %s %s %s", temp[0].trim(),temp[3].trim(),temp[2].trim(),temp[1].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("padding",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}

			// Only a four-token shadow is mirrored, by putting a minus sign before the horizontal
			// offset: "2px 3px 4px black" becomes "-2px 3px 4px black".
			if(propertyKey.equals("box-shadow")) {
				String[] temp = propertyValue.split(" ");
				if(temp.length == 4) {
					String newValue = String.format("-%s %s %s %s", temp[0].trim(),temp[1].trim(),temp[2].trim(),temp[3].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("box-shadow",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}


			if(propertyKey.equals("border-radius")) {
				String[] temp = propertyValue.split(" ");
				// Corners are mirrored by swapping left and right: "a b" becomes "b a", "a b c"
				// becomes "b a b c", and "a b c d" becomes "b a d c".
				if(temp.length == 2) {
					String newValue = String.format("%s %s", temp[1].trim(),temp[0].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;

				}
				else if(temp.length == 3) {	
					String newValue = String.format("%s %s %s %s", temp[1].trim(),temp[0].trim(),temp[1].trim(),temp[2].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}

				else if(temp.length == 4) {	
					String newValue = String.format("%s %s %s %s", temp[1].trim(),temp[0].trim(),temp[3].trim(),temp[2].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
				else if(temp.length > 5) {	
					String[] splitString = propertyValue.split("/");
					if(splitString.length ==2) {
						String[] temp1 = splitString[0].split(" ");
						String[] temp2 = splitString[1].split(" ");
						if(temp1.length ==4 && temp2.length ==4) {
							String newValue = String.format("%s %s %s %s / %s %s %s %s", temp1[1].trim(),temp1[0].trim(),temp1[3].trim(),temp1[2].trim(),temp2[1].trim(),temp2[0].trim(),temp2[3].trim(),temp2[2].trim());
							newRtlCSS.addDeclaration(new CSSDeclaration("border-radius",CSSExpression.createSimple(newValue)));
							isPropertyChange = true;
						}
					}
				}
			}
			
			if(propertyKey.equals("background-position")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "right");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
				else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "left");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}

			

			if(propertyKey.equals("background")) {
				boolean check = false;
				if(propertyValue.contains("left")) {
					propertyValue = propertyValue.replace("left", "right");
					check = true;
				}
				else if(propertyValue.contains("right")) {
					propertyValue = propertyValue.replace("right", "left");
					check = true;
				}
				
				if(propertyValue.endsWith("no-repeat")) {
					propertyValue = propertyValue + " right";
					check = true;
				}
				
				if(propertyValue.contains("linear-gradient")) {
					
				}
				else {
					// Each percentage becomes its mirror around 100, so "30%" becomes "70%".
					// Decimal values are kept, so "12.5%" becomes "87.5%".
					String[] temp = propertyValue.split(" ");
					for(int i =0 ; i < temp.length;i++) {
						if(temp[i].contains("%")) {
							String percentValue = temp[i].substring(0, temp[i].length()-1);
							BigDecimal v = new BigDecimal(percentValue);
							String nv = BigDecimal.valueOf(100).subtract(v).stripTrailingZeros().toPlainString();
							propertyValue = propertyValue.replace(temp[i], "" + nv + "%");
							check = true;
						}
					}
				}
								
				

				if(check) {
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background",CSSExpression.createSimple(propertyValue)));
					isPropertyChange = true;
				}
			}


			if(propertyKey.equals("text-align")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "right");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("text-align",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;				
				}

				else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "left");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("text-align",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
			
			if(propertyKey.equals("background-position-x")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "right");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;				
				}

				else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "left");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
		}

		// Any declaration no rule rewrote is still copied, so the RTL rule keeps every property of
		// the source rule.
		if(isPropertyChange == false) {
			CSSExpression newValueExpression = new  CSSExpression();
			newRtlCSS.addDeclaration(new CSSDeclaration(propertyKey,CSSExpression.createSimple(propertyValue)));
		}
	}




	/*
	 * CSS 정보를 load 한다.
	 */
	boolean loadCssInfo() throws IOException {
		// Replaces any earlier CSSInfoManager, so each call reloads from scratch.
		cssInfoManager = new CSSInfoManager();
		cssInfoManager.load();
		return true;
	}

	/*
	 * generator 정보 및 rule 설정을 load 한다.
	 */
	boolean loadGeneratorInfo(String rulepath) throws IOException {
		generatorInfoManager = new GeneratorInfoManager();
		// The RTL flag from generateConfig is passed to the load, so the rules loaded depend on
		// whether RTL output is enabled.
		generatorInfoManager.load(rulepath, generateConfig.isbRtl());
		return true;
	}

	void loadMapjsTemplate(String path) throws IOException {

		InputStream inputStream = null;

		// A template file named path + "TemplateMapjs" is used only from V21 on; the name is
		// joined with no separator, so path has to end in one.
		if(generateConfig.isbExceedTalrifenV21()) {
			if(path != null && path.length() > 0) {
				File file = new File(path  + "TemplateMapjs");
				if( file.exists() ) {
					inputStream = new FileInputStream(file);
				}

			}
		}

		// With no usable template file, a template bundled on the classpath is loaded instead, and
		// which one depends on whether the target is V24 or later.
		if(inputStream == null) {
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();	
			if(generateConfig.isbExceedTalrifenV24()) {
				inputStream = classloader.getResourceAsStream("template/TemplateMapjs");
			}
			else {
				inputStream = classloader.getResourceAsStream("template/TemplateMapjs_82859");
			}
		}
		try (InputStream in = inputStream) {
			frameMapjs = IOUtils.toString(in,StandardCharsets.UTF_8);
		}
	}

	public double getGeneratorInfoVersion() {
		// 1.2 is used when the generator info gives no version; a non-numeric version makes
		// Double.parseDouble throw NumberFormatException.
		double dVersion = 1.2;

		String version = generatorInfoManager.getGeneratorInfo().getVersion();
		if(version != null) {
			dVersion = Double.parseDouble(version);
		}

		return dVersion;
	}

	public boolean addTheme(String themeName) {
		// Returns false when the theme is already present, so a duplicate name leaves the set
		// unchanged.
		boolean result = themeSet.add(themeName);
		return result;
	}

	public boolean delTheme(String themeName) {
		// Returns false when the theme was not present.
		boolean result = themeSet.remove(themeName);
		return result;
	}


	/*
	 * xcss xml_object에서 CSS 정보(cdata)만 추출한다.
	 */
	public CascadingStyleSheet parseXcssDataFromString(String typename, XCSS xcss) throws StreamReadException, DatabindException, IOException, CSSException {
		String dataStr = null;

		// Version 1.0 files hold a single CDATA block. Newer files hold shared data, read with a
		// null type, and from V21 on the screen type's own data is appended after it so its rules
		// come later.
		if(xcss.getVersion() > 1.0f) {		
			dataStr = xcss.getCSSData(null);

			if(generateConfig.isbExceedTalrifenV21()) {
				if(dataStr == null) {
					dataStr = "";
				}

				String typeData = xcss.getCSSData(typename);
				if(typeData != null) {
					dataStr += typeData;
				}
			}
		} else {
			dataStr = xcss.cdata;
		}

		// Empty data still gets parsed, as an empty string, so the caller receives an empty
		// stylesheet and not an exception; only a warning is logged.
		if(dataStr == null || dataStr.isEmpty()) {
			dataStr = "";

			String type = "";
			if(xcss.getVersion() > 1.0f && generateConfig.isbExceedTalrifenV21()) {
				type = " (" + typename + ")";
			}

			logger.warn("CSS data is empty : \"" + xcssPath + type + "\"");
		}

		// Both handlers append to this one buffer, so a non-empty buffer after parsing means the
		// parser recovered from errors and skipped some input.
		StringBuffer message = new StringBuffer();

		CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
		CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);


		CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(dataStr, new CSSReaderSettings().setCSSVersion(s_eVersion).setCustomErrorHandler(handler1).setCustomExceptionHandler(handler2).setBrowserCompliantMode(true));
		// Only a read that produces no stylesheet at all throws, and the collected parser messages
		// become the CSSException text.
		if (aBaseCSS == null) {
			logger.error("Fail to css read : \"" + xcssPathFile + "\"");
			throw new CSSException(message.toString());
		}

		if(message.length() > 0) {
			logger.warn("CSS parse error : " + xcssPathFile + "(" + message.toString() + ")");
		}

		return aBaseCSS;
	}


	/*
	 * xcss xml_object에서 CSS 정보(cdata)만 추출한다. screen type
	 */
	public CascadingStyleSheet parseXcssDataFromString2(String typename, XCSS xcss) throws StreamReadException, DatabindException, IOException, CSSException {
		String dataStr = null;

		// Unlike parseXcssDataFromString, only the screen type's own data is used, with no shared
		// block prepended, and empty data is parsed silently.
		if(xcss.getVersion() > 1.0f) {		
			String typeData = xcss.getCSSData(typename);
			if(typeData != null) {
				dataStr = typeData;
			}
		} else {
			dataStr = xcss.cdata;
		}

		if(dataStr == null || dataStr.isEmpty()) {
			dataStr = "";
		}

		StringBuffer message = new StringBuffer();

		CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
		CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);


		CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(dataStr, new CSSReaderSettings().setCSSVersion(s_eVersion).setCustomErrorHandler(handler1).setCustomExceptionHandler(handler2).setBrowserCompliantMode(true));
		if (aBaseCSS == null) {
			logger.error("Fail to css read : \"" + xcssPathFile + "\"");
			throw new CSSException(message.toString());
		}

		if(message.length() > 0) {
			logger.warn("CSS parse error : " + xcssPathFile + "(" + message.toString() + ")");
		}

		return aBaseCSS;
	}



	public XCSS loadXcssXml(String path) throws StreamReadException, DatabindException, IOException {

		// These fields are overwritten on every load, so log messages from later parsing name the
		// file loaded last.
		xcssPath = path;
		xcssPathFile = new File(xcssPath);
		String xcssFileName = xcssPathFile.getName();		
		// The text after the last dot is cut off: "a.b.xcss" gives "a.b". A name whose only dot
		// comes first, such as ".xcss", is kept whole because pos is 0.
		int pos = xcssFileName.lastIndexOf('.');
		if(pos > 0) {
			fileName = xcssFileName.substring(0, pos);
		} else {
			fileName = xcssFileName;
		}


		XCSS xcss = null;
		XmlMapper xmlMapper = new XmlMapper();

		// A file of 3 bytes or fewer, such as one holding only a UTF-8 byte-order mark, is treated
		// as empty and parsed from an empty version 1.0 XCSS document so that the XML read does
		// not fail.
		if(xcssPathFile.length() <= 3) {
			xcss = xmlMapper.readValue(getEmptyXcssString(), XCSS.class);
		} else {			
			xcss = xmlMapper.readValue(xcssPathFile, XCSS.class);
		}

		return xcss;
	}


	/*
	 * XCSS 파일은 있으나 빈 파일인 경우 오류 방지를 위하여 <?xml version="1.0" encoding="utf-8"?><XCSS version="1.0"><![CDATA[]]></XCSS> 형태로 생성한다.
	 */
	private String getEmptyXcssString() {
		// An empty version 1.0 document; parseXcssDataFromString then reads its empty CDATA and
		// logs an empty-data warning.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><XCSS version=\"1.0\"><![CDATA[]]></XCSS>";
	}


	/*
	 * xcss를 로드하여 css 및 map.js 파일을 만든다.
	 */
	public boolean makeThemeCSS(String xcssPath, String themeName) throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {

		// Adding the theme name is done before any output is made, so the name stays in themeSet
		// even when generation fails later.
		themeSet.add(themeName);

		int kindType = 0;
		this.kindType = kindType;


		// Predefines are cleared so values from a previous XCSS file are not reused; only
		// version-above-1.0 files provide them.
		predefines = null;
		XCSS xCSS = loadXcssXml(xcssPath);
		if(xCSS.getVersion() > 1.0f) {
			predefines = xCSS.getPredefines();	

			if(generateConfig.isbExceedTalrifenV24()) {
				setPredefineValues(predefines);
			}
		}



		if(generateConfig.isbExceedTalrifenV24()) {
			setPredefineObjects();
		}

		CSSCommon.XCSS_SCREEN_TYPE screenTypes[] = CSSCommon.XCSS_SCREEN_TYPE.values();

		String outputRoot = "";
		if(generateConfig.isbModuleDeveloper()) {
			// Module developers write into the source tree's _running_environment_ folder and
			// everyone else into the target path; both end in _resource_/_theme_/<themeName>/.
			outputRoot = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		} else {
			outputRoot = generateConfig.getTargetPath();
		}
		outputRoot = outputRoot + File.separator + "_resource_" + File.separator + "_theme_" + File.separator + themeName + File.separator;


		// These two accumulators collect rule data across all screen types and are applied to the
		// stylesheet once, after the loop.
		LayerAccumulator baseLayer = new LayerAccumulator("base");
		LayerAccumulator stateLayer = new LayerAccumulator("state");

		if(generateConfig.isbExceedTalrifenV24())
		{
			// The V24 pipeline writes one stylesheet for a single fixed browser name, whatever is
			// in the browser list; an unknown name ends generation with false.
			String changeBrowser = browserNameChange("Chrome");
			if (changeBrowser == null) {
				return false;
			}

			CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();

			StringBuilder resetLayer = new StringBuilder();
			addCdata(newStyleSheet, changeBrowser, resetLayer);

			String cssOutputPath = outputRoot + "theme.css";
			//css parsing
			
			int size=0;
			
			// A version 1.0 file has no per-type sections, so only the first screen type is
			// processed.
			if(xCSS.getVersion() > 1.0f) {
				size = screenTypes.length;
			}
			else {
				size=1;
			}
			
			StringBuilder whereCSSBase = new StringBuilder();
			StringBuilder whereCSSState = new StringBuilder();

			for (int index = 0; index < size; ++index) {
				String typeName = screenTypes[index].getName();
				CascadingStyleSheet aBaseCSS = parseXcssDataFromString2(typeName, xCSS);
				if (aBaseCSS == null) {
					continue;
				}
				
				// For each type the order is fixed: the where-clause prefix is built first, then
				// CSS is loaded with that prefix, then the where rules are gathered into the
				// shared buffers.
				bMemberLoged= false;
				
				//1. where 문 수집
				StringBuilder prefixWhere = new StringBuilder();
				prepareWhereCSS(aBaseCSS, prefixWhere, typeName, baseLayer, stateLayer);
				
				//2. css parsing
				xcssLoadForCSS(aBaseCSS,changeBrowser, cssOutputPath, prefixWhere, newStyleSheet, true, baseLayer, stateLayer);
				
				loadWhereCSS(aBaseCSS, baseLayer, stateLayer, whereCSSBase, whereCSSState, prefixWhere);
				
				bMemberLoged = true;

				
				OutputArgument screenOutputArg = new OutputArgument();
				// themeName must be set before xcssLoadForJS runs, because the field is set
				// nowhere else in this method.
				this.themeName = themeName; 
				xcssLoadForJS(aBaseCSS, screenOutputArg, true, xCSS.getVersion());
				// Each type's JS output is stored in CSSMapsMerge under its type name and merged
				// after the loop into one map.
				CSSMapsMerge.setOutputMap(typeName, screenOutputArg);
			}
			
				
			
			applyCSSLayerRules(newStyleSheet, baseLayer, stateLayer, whereCSSBase, whereCSSState);
				
				

			// The CSS is written only after every screen type has been processed, and a write
			// failure ends the method with false.
			if (!cssFileCreate(newStyleSheet, cssOutputPath, resetLayer)) {
				generateResult.generateFail(cssOutputPath, "Failed to generate css file.");
				logger.error("Failed to generate css file : " + cssOutputPath);
				return false;
			}

			OutputArgument outputArgument = CSSMapsMerge.mergeMap();
			
			String mapOutputPath = outputRoot + "theme.map.js";
			// A map.js failure is logged and recorded but does not change the result, so the
			// method can still return true.
			if (!createFileJS(outputArgument, mapOutputPath, xCSS.getVersion())) {
				generateResult.generateFail(mapOutputPath, "Failed to generate map js file.");
				logger.error("Failed to generate map js file : " + mapOutputPath);

			}
	
		}else {

			int size = 1;
			int i =0;

			// From V21 on, the loop starts at index 1 and covers the other screen types; older
			// targets process only the type at index 0.
			if(generateConfig.isbExceedTalrifenV21()) {
				i = 1;
				size = screenTypes.length;
			}
			
			for (; i < size; ++i) {

				String typeName = screenTypes[i].getName();

				CascadingStyleSheet aBaseCSS = parseXcssDataFromString(typeName, xCSS);
				if (aBaseCSS == null) {
					continue;
				}

				bMemberLoged= false;


				// Each browser in the config gets its own stylesheet built from the same parsed
				// source; names that browserNameChange cannot convert are skipped.
				for(int j=0; j<generateConfig.getBrowserList().size(); j++) {

					//browser 명을 변환한다.
					String changeBrowser = browserNameChange(generateConfig.getBrowserList().get(j));
					if (changeBrowser == null) {
						continue;
					}

					String outputPath = outputRoot + themeFileNameByBrowser(changeBrowser, typeName);
					CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();

					//cdata를 newStyleSheet에 추가한다.
					addCdata(newStyleSheet, changeBrowser, new StringBuilder());

					// Here the layer accumulators are passed but never applied afterwards, and one
					// failing CSS file stops the whole theme with false.
					if (!xcssLoadForCSS(aBaseCSS,changeBrowser, outputPath, new StringBuilder() ,newStyleSheet, false, baseLayer, stateLayer)) {
						generateResult.generateFail(outputPath, "Failed to generate css file.");
						logger.error("Failed to generate css file : " + outputPath);
						return false;
					}

					bMemberLoged = true;
				}

				// An empty or null type name gives theme.map.js, otherwise for example
				// theme.<type>.map.js, one per screen type.
				String addType = (typeName == null || typeName.isEmpty()) ? "" : "." + typeName;
				String outputPath = outputRoot + "theme" + addType + ".map.js";
				// As in the V24 pipeline, a map.js failure is only recorded and logged, so the
				// loop goes on with the next screen type.
				if (!makeMapJS(aBaseCSS, themeName, outputPath, xCSS.getVersion())) {
					generateResult.generateFail(outputPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outputPath);
				}
			}

		}
		return true;
	}

	/*
	 * Builds CSS style sheets and map.js files from xcss theme sources for three kinds of output:
	 * resource themes, merged themes and service folders. Each public entry point loads or parses the
	 * xcss and picks a range of screen types from CSSCommon.XCSS_SCREEN_TYPE. It then loops over
	 * types, themes and browsers, writing one file per combination under a _resource_/_theme_ tree or
	 * under the service folder. Failures are reported to generateResult and logged; some stop the call
	 * with false, others are only recorded. The methods share mutable fields such as kindType,
	 * predefines, bMemberLoged, themeName and serviceFolder, so generateConfig, generateResult and
	 * themeSet must be set before a call, and one instance should run one call at a time.
	 */

	
	/**
	 * @param xcssFile the source xcss file path
	 * @param preFixName prefix of the generated file names
	 * @param addPath additional path given resource
	 * @param mergeXcss whether the xcss is merged
	 * @return false when the browser name is unknown or a css file fails to be generated
	 * @throws StreamReadException
	 * @throws DatabindException
	 * @throws IOException
	 * @throws CSSException
	 * @throws ImageReadException 
	 * @throws SAXException 
	 */
	public boolean makeResourceCSS(String xcssFile, String preFixName, String addPath, boolean mergeXcss)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {
		bMergeXcss = mergeXcss;
		kindType = 1;
		// css read..
		predefines = null;
		// predefines was cleared just before, so a value from a previous call never carries into
		// this one; it is refilled only for xcss versions above 1.0.
		XCSS aXCSS = loadXcssXml( xcssFile);

		// check xcss's version
		if ( aXCSS.getVersion() > 1.0f ) {
			predefines = aXCSS.getPredefines();
			// predefines
			if ( generateConfig.isbExceedTalrifenV24() ) {
				// Predefine values are applied only when the target exceeds V24, although
				// predefines is read for any version above 1.0.
				setPredefineValues( predefines);
			}
		}
		
		// common who's type is not defined
		if ( generateConfig.isbExceedTalrifenV24() ) {
			setPredefineObjects();
		}

		// Example: source path src in module-developer mode gives
		// src/_running_environment_/_resource_/_theme_/, whose trailing separator lets a theme
		// name be appended directly.
		String rootTargetPath = "";
		if (generateConfig.isbModuleDeveloper()) {
			rootTargetPath = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		} else {
			rootTargetPath = generateConfig.getTargetPath();
		}
		rootTargetPath = rootTargetPath + File.separator + "_resource_" + File.separator + "_theme_" + File.separator;
		
		HashSet<String> arrTheme = themeSet;
		List<String> arrBrowser = generateConfig.getBrowserList();
		
		// Module developers always get the single theme default, the single browser NRE and the
		// prefix style, whatever the config holds; arrBrowser is read only by the pre-V24 branch
		// below.
		if (generateConfig.isbModuleDeveloper()) {
			preFixName = "style";
			arrTheme = new HashSet<String>(Arrays.asList("default"));
			arrBrowser = new ArrayList<String>(Arrays.asList("NRE"));
		}

		CSSCommon.XCSS_SCREEN_TYPE[] types = CSSCommon.XCSS_SCREEN_TYPE.values();
		
		// [02]set by screens css
		if ( generateConfig.isbExceedTalrifenV24() ) { // by screen
			// From V24 on, one CSS is written per theme for the name mapped from Chrome; if there
			// is no mapping, the call returns false before any file is written.
			String browser = browserNameChange("Chrome");
			if ( browser == null ) {
				return false;
			}
			int startIndex = 0;
			int endIndex = 0;
			// Version-1.0 xcss covers only the first screen type; newer files cover every type,
			// e.g. with three types, indexes 0, 1 and 2.
			if ( aXCSS.getVersion() > 1.0f ) {
				startIndex = 0;
				endIndex = types.length;
			} else {
				startIndex = 0;
				endIndex = 1;
			}
			String cssPath = "";
			for(String theme : arrTheme) {
				// Layers, where-CSS buffers, the style sheet and resetLayer are created fresh for
				// each theme, so rules from one theme never reach another, while all types of one
				// theme accumulate into them.
				LayerAccumulator baseLayer = new LayerAccumulator("base");
				LayerAccumulator stateLayer = new LayerAccumulator("state");
				StringBuilder whereCSSBase = new StringBuilder();
				StringBuilder whereCSSState = new StringBuilder();
				CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
				StringBuilder resetLayer = new StringBuilder();
				addCdata( newStyleSheet, browser, resetLayer );
				boolean result;
				for ( int i = startIndex; i < endIndex; i++ ) {
					String type = types[i].getName();
					
					CascadingStyleSheet aBaseCSS = parseXcssDataFromString2( type, aXCSS );
					// A type that yields no sheet is skipped and records no map through
					// setOutputMap.
					if ( aBaseCSS == null ) {
						continue;
					}
					
					bMemberLoged = false;
					cssPath = rootTargetPath + theme + File.separator;
					
					if (addPath != null && !addPath.isEmpty()) {
						cssPath = cssPath + addPath + File.separator;
					}
					
					// The browser and type arguments are empty, so cssPath is the same for every
					// type of a theme and is still valid after the loop.
					cssPath = cssPath + resourceFileNameByBrowser("", preFixName, "");
					StringBuilder prefixWhere = new StringBuilder();
					// prefixWhere is filled here and then passed to xcssLoadForCSSInResource and
					// loadWhereCSS, in that order.
					prepareWhereCSS( aBaseCSS, prefixWhere, type, baseLayer, stateLayer);
					result = xcssLoadForCSSInResource( aBaseCSS, browser, cssPath, prefixWhere, newStyleSheet, true, baseLayer, stateLayer);
					loadWhereCSS( aBaseCSS, baseLayer, stateLayer, whereCSSBase, whereCSSState, prefixWhere );
					bMemberLoged = true;
					OutputArgument fileInfo = new OutputArgument();
					// themeName is updated inside the type loop, so after the call it names the
					// last theme processed.
					themeName = theme;
					xcssLoadForJS(aBaseCSS, fileInfo, true, aXCSS.getVersion());
					// map array
					CSSMapsMerge.setOutputMap( type, fileInfo );
				}
				// Layer rules are added once per theme, after every type has been loaded, and the
				// sheet is then written together with resetLayer as a single file.
				applyCSSLayerRules( newStyleSheet, baseLayer, stateLayer, whereCSSBase, whereCSSState);
				result = cssFileCreateForResource( newStyleSheet, cssPath, resetLayer);
				// In this branch a failed write is recorded, the loop moves on to the next theme,
				// and the method still returns true.
				if ( !result ) {
					generateResult.generateFail(cssPath, "Failed to generate css file.");
					logger.error("Failed to generate css file : " + cssPath );
				}
				OutputArgument fileInfo = new OutputArgument();
				// CSSMapsMerge is used through static calls, so mergeMap reads what setOutputMap
				// stored during this theme's type loop; the fresh OutputArgument above is
				// replaced.
				fileInfo = CSSMapsMerge.mergeMap();
				String outPath = rootTargetPath+theme+File.separator+resourceFileName(preFixName, "");
				result = createFileJSForResource( outPath, fileInfo, aXCSS.getVersion() );
				if ( !result ) {
					generateResult.generateFail(outPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outPath );
				}
			}	
			
		} else {

			// Before V24 only the first screen type is used, unless the target exceeds V21; then
			// index 0 is skipped and types 1 to the end each get their own set of files.
			int startIndex = 0;
			int endIndex = 1;

			if ( generateConfig.isbExceedTalrifenV21() ) {
				startIndex = 1;
				endIndex = types.length;
			}
			LayerAccumulator baseLayer = new LayerAccumulator("base");
			LayerAccumulator stateLayer = new LayerAccumulator("state");
			for ( int i = startIndex; i < endIndex; i++ ) {
				String type = types[i].getName();
				// Each type is parsed once and reused for every theme and browser.
				CascadingStyleSheet aBaseCSS = parseXcssDataFromString( type, aXCSS );
				// for theme;
				for(String theme : arrTheme) {
				
					// Reset for each theme, so the first browser of every theme runs with false.
					bMemberLoged = false;
					// -all browser logic
					for ( int j = 0; j < arrBrowser.size(); j++ ) {
						
						// Browsers without a mapped name are skipped instead of failing the call.
						String changeBrowserName = browserNameChange(arrBrowser.get( j ));
						if ( changeBrowserName == null ) {
							continue;
						}
	
						String outPath = rootTargetPath + theme + File.separator;
						if (addPath != null && !addPath.isEmpty()) {
							outPath = outPath + addPath + File.separator;
						}
						// File names carry both browser and type, so each combination gets its own
						// CSS file.
						outPath = outPath + resourceFileNameByBrowser( changeBrowserName, preFixName, type);
						// A type with no CSS still gets a CSS file per browser, holding only what
						// addCdata adds; a failure here is logged without stopping, whereas the
						// else branch returns false at once.
						if ( aBaseCSS == null ) {
							CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
							addCdata( newStyleSheet, changeBrowserName, new StringBuilder() );
							boolean result = cssFileCreateForResource( newStyleSheet, outPath, new StringBuilder());
							if ( !result ) {
								generateResult.generateFail(outPath, "Failed to generate css file.");
								logger.error("Failed to generate css file : " + outPath );
							}
						} else {						
							CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
							addCdata( newStyleSheet, changeBrowserName, new StringBuilder() );
							boolean result = xcssLoadForCSSInResource( aBaseCSS, changeBrowserName, outPath, new StringBuilder(), newStyleSheet, false, baseLayer, stateLayer );
							if ( !result ) {
								generateResult.generateFail(outPath, "Failed to generate css file.");
								logger.error("Failed to generate css file : " + outPath );
								return false;
							}
						}
						
						bMemberLoged = true;
	
					}
					// One map.js is written per theme and type, after all browsers; a null sheet
					// is replaced by an empty one so the map file is still produced.
					String outPath = rootTargetPath + theme + File.separator + resourceFileName( preFixName, type);
					CascadingStyleSheet aCurBaseCSS = null;
					if ( aBaseCSS == null ) {
						aCurBaseCSS = new CascadingStyleSheet();
					} else {
						aCurBaseCSS = aBaseCSS;
					}
					boolean result = makeMapJSForResource( aCurBaseCSS, kindType, theme, outPath, aXCSS.getVersion() );
					if ( !result ) {
						generateResult.generateFail(outPath, "Failed to generate map js file.");
						logger.error("Failed to generate map js file : " + outPath );
					}
				}
			}
		}
				
		// True means the browser check passed; individual write failures may already be recorded
		// in generateResult.
		return true;
	}
	
	public boolean makeMergeCSS(String mergeFileName, String anotherOutputRootPath, List<XCSSItem> itemList, List<String> arrMapJS) throws StreamReadException, DatabindException, IOException, CSSException, ImageReadException, SAXException
	{
		kindType = 3;
		predefines = null;

		int startIndex = 0;
		int endIndex = 1;

		CSSCommon.XCSS_SCREEN_TYPE[] types = CSSCommon.XCSS_SCREEN_TYPE.values();

		// Same type range as the pre-V24 resource flow: index 0 only, or indexes 1 to the end
		// above V21.
		if ( generateConfig.isbExceedTalrifenV21() ) {
			startIndex = 1;
			endIndex = types.length;
		}
		
		String rootTargetPath = "";
		if (generateConfig.isbModuleDeveloper()) {
			rootTargetPath = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		} else {
			rootTargetPath = anotherOutputRootPath;
		}
		rootTargetPath = rootTargetPath + File.separator + "_resource_" + File.separator + "_theme_" + File.separator;

		for ( int i = startIndex; i < endIndex; i++ ) {
			String type = types[i].getName();

			StringBuilder cdata = new StringBuilder();
			// Every item is loaded again for each type, and the texts are joined with CRLF, e.g.
			// items A and B give A, CRLF, B.
			for (int nPath = 0; nPath < itemList.size(); nPath++) {
				XCSS aXCSS = loadXcssXml(itemList.get(nPath).getXcssPath());
				if (cdata.length() > 0) {
					cdata.append("\r\n");
				}
				// For versions above 1.0 the shared CSS (null type) comes first, followed by the
				// type-specific part only above V21; older files contribute their raw cdata for
				// every type.
				if (aXCSS.getVersion() > 1.0f) {
					cdata.append( StringUtils.defaultString(aXCSS.getCSSData(null)) );
					if ( generateConfig.isbExceedTalrifenV21() ) { // v2.1
						cdata.append( StringUtils.defaultString(aXCSS.getCSSData(type)) );
					}
					// When several items define predefines, the last non-null one is kept.
					if (aXCSS.getPredefines() != null) {
						predefines = aXCSS.getPredefines();
					}
				} else {
					cdata.append( aXCSS.cdata );
				}
			}

			StringBuffer msg = new StringBuffer();
			CustomICSSParseErrorHandler parseErrorHandler = new CustomICSSParseErrorHandler(msg);
			CustomICSSParseExceptionCallback parseExceptionCallback = new CustomICSSParseExceptionCallback(msg);
			
			// Parse errors and exceptions are gathered into msg by the custom handlers;
			// browser-compliant mode lets the reader skip invalid rules the way a browser would.
			CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(cdata.toString(), new CSSReaderSettings().setCSSVersion(s_eVersion)
					.setCustomErrorHandler(parseErrorHandler)
					.setCustomExceptionHandler(parseExceptionCallback)
					.setBrowserCompliantMode(true));
			
			// A null sheet means parsing failed outright and ends the call with the collected
			// messages; messages that come with a non-null sheet are only logged as a warning.
			if (aBaseCSS == null) { // css parse error
				logger.error("Fail to css read : \"" + xcssPathFile + "\"");
				throw new CSSException(msg.toString());
			}
			
			if (msg.length() > 0) { // css parse error
				logger.warn("CSS parse error : " + xcssPathFile + "(" + msg.toString() + ")");
			}			
			
			// for theme;
			for(String theme : themeSet) {
				bMemberLoged = false;
				// -all browser logic
				for ( int j = 0; j < generateConfig.getBrowserList().size(); j++ ) {
					
					String changeBrowserName = browserNameChange((String) generateConfig.getBrowserList().get( j ));
					if ( changeBrowserName == null ) {
						continue;
					}
					String outPath = rootTargetPath + theme + File.separator + mergeFileNameByBrowser( changeBrowserName, mergeFileName, type);
					// Any CSS write failure ends the whole call with false, leaving files for
					// earlier themes and browsers already written.
					boolean result = xcssLoadForCSSInMerge( aBaseCSS, changeBrowserName, outPath);
					if ( !result ) {
						generateResult.generateFail(outPath, "Failed to generate css file.");
						logger.error("Failed to generate css file : " + outPath );
						return false;
					}
					
					bMemberLoged = true;

				}
				// make map.js
				String mapJSFileName = ( type == null || type.isEmpty() ) ? "" : "." + type;
				
				String outPath = rootTargetPath + theme + File.separator + mergeFileName + mapJSFileName + ".map.js";
				
				boolean result = makeMapJSForMerge( aBaseCSS, outPath );
				// Only maps that were written are added to the caller's arrMapJS; a failed map is
				// recorded but does not stop the call.
				if ( result ) {
					arrMapJS.add(outPath);
				} else {
					generateResult.generateFail(outPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outPath );
				}
			}
		}

		return true;
	}
	
	/**
	 * Produces the same output as the list overload, but from an already assembled xcss string
	 * that is parsed once and reused for every type; the string is also kept in xcssString.
	 */
	public boolean makeMergeCSS(String xcssFileString, String mergeFileName, String anotherOutputRootPath, List<String> arrMapJS) throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException
	{
		kindType = 3;
		
		this.xcssString = xcssFileString;
		
		CascadingStyleSheet aBaseCSS = null;
		StringBuffer msg = new StringBuffer();
		CustomICSSParseErrorHandler parseErrorHandler = new CustomICSSParseErrorHandler(msg);
		CustomICSSParseExceptionCallback parseExceptionCallback = new CustomICSSParseExceptionCallback(msg);
		aBaseCSS = CSSReader.readFromStringReader(xcssFileString, new CSSReaderSettings().setCSSVersion(s_eVersion)
				.setCustomErrorHandler(parseErrorHandler)
				.setCustomExceptionHandler(parseExceptionCallback)
				.setBrowserCompliantMode(true));
		
		if (aBaseCSS == null) { // css parse error
			logger.error("Fail to css read : \"" + xcssPathFile + "\"");
			throw new CSSException(msg.toString());
		}
		
		if (msg.length() > 0) { // css parse error
			logger.warn("CSS parse error : " + xcssPathFile + "(" + msg.toString() + ")");
		}
		
		int startIndex = 0;
		int endIndex = 1;
		CSSCommon.XCSS_SCREEN_TYPE[] types = CSSCommon.XCSS_SCREEN_TYPE.values();

		if ( generateConfig.isbExceedTalrifenV21() ) {
			startIndex = 1;
			endIndex = types.length;
		}
		
		// Outside module-developer mode the tree is rooted at anotherOutputRootPath rather than
		// the target path.
		String rootTargetPath = "";
		if (generateConfig.isbModuleDeveloper()) {
			rootTargetPath = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		} else {
			rootTargetPath = anotherOutputRootPath;
		}
		rootTargetPath = rootTargetPath + File.separator + "_resource_" + File.separator + "_theme_" + File.separator;
		
		for ( int i = startIndex; i < endIndex; i++ ) {
			String type = types[i].getName();			
			// for theme;
			for(String theme : themeSet) {
				bMemberLoged = false;
				// -all browser logic
				for ( int j = 0; j < generateConfig.getBrowserList().size(); j++ ) {
					
					String changeBrowserName = browserNameChange((String) generateConfig.getBrowserList().get( j ));
					if ( changeBrowserName == null ) {
						continue;
					}
					String outPath = rootTargetPath + theme + File.separator + mergeFileNameByBrowser( changeBrowserName, mergeFileName, type);
					boolean result = xcssLoadForCSSInMerge( aBaseCSS, changeBrowserName, outPath);
					if ( !result ) {
						generateResult.generateFail(outPath, "Failed to generate css file.");
						logger.error("Failed to generate css file : " + outPath );
						return false;
					}
					
					bMemberLoged = true;

				}
				// make map.js
				String mapJSFileName = ( type == null || type.isEmpty() ) ? "" : "." + type;
				
				String outPath = rootTargetPath + theme + File.separator + mergeFileName + mapJSFileName + ".map.js";
				
				boolean result = makeMapJSForMerge( aBaseCSS, outPath );
				if ( result ) {
					arrMapJS.add(outPath);
				} else {
					generateResult.generateFail(outPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outPath );
				}
			}
		}
		return true;
	}

	public String getServiceFolder() {
		return serviceFolder;
	}

	/**
	 * Maps the folder of the given xcss file from the source path onto the target path.
	 * @param path the xcss file path
	 */
	public void setServiceFolder(String path) {
		// Example: target T, source /s, path /s/app/skin/a.xcss: the replace leaves
		// /app/skin/a.xcss with three name elements, the -1 drops the file name, and the result is
		// T/app/skin. replace removes every occurrence of the source path, not only a prefix, and
		// if it does not occur, all folders of the absolute path are appended.
		String serviceFolder = generateConfig.getTargetPath();
		String absoluteXcssFile = Paths.get(path).toFile().getAbsolutePath();
		
		String foldersToRmove = absoluteXcssFile.replace(generateConfig.getSourcePath(), "");
		Path serviceFolderPath = Paths.get(foldersToRmove);
		
		int folderCount = serviceFolderPath.getNameCount() - 1;
		
		for (int index=0; index<folderCount; index++) {
			serviceFolder += File.separator + serviceFolderPath.getName(index);
		}

		// The local variable shadows the field until this assignment.
		this.serviceFolder = serviceFolder;
	}
	
	/**
	 * Creates the folder when it does not exist.
	 * @param serviceFolder
	 */
	public void folderCreate(String serviceFolder) {
		// mkdirs also creates missing parents; its result is ignored, so a folder that cannot be
		// created goes unnoticed here.
		File file = new File(serviceFolder);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * Sets the service folder for the given xcss file and creates it.
	 * @param path
	 */
	public void serviceFolder(String path) {
		// The field must be set before folderCreate reads it.
		this.setServiceFolder(path);
		folderCreate(serviceFolder);
	}

	/**
	 * 
	 * @param xcssFile the source xcss file path
	 * @return false when the browser name is unknown or a css file fails to be generated
	 * @throws ImageReadException
	 * @throws IOException
	 * @throws SAXException 
	 */
	public boolean makeServiceCSS(String xcssFile) throws StreamReadException, DatabindException, IOException,
			ImageReadException, CSSException, SAXException {
		// The service folder is computed and created first, because every output path below starts
		// from it.
		serviceFolder(xcssFile);
		kindType = 2;
		// css read..
		predefines = null;

		XCSS aXCSS = loadXcssXml( xcssFile);
		// check xcss's version
		if ( aXCSS.getVersion() > 1.0f ) {
			predefines = aXCSS.getPredefines();
			// predefines
			if ( generateConfig.isbExceedTalrifenV24() ) {
				setPredefineValues( predefines);
			}
		}
		
		// common who's type is not defined
		if ( generateConfig.isbExceedTalrifenV24() ) {
			setPredefineObjects();
		}		

		String rootTargetPath = this.serviceFolder + File.separator;

		CSSCommon.XCSS_SCREEN_TYPE[] types = CSSCommon.XCSS_SCREEN_TYPE.values();
		
		LayerAccumulator baseLayer = new LayerAccumulator("base");
		LayerAccumulator stateLayer = new LayerAccumulator("state");
		if ( generateConfig.isbExceedTalrifenV24() ) {
			
			String browser = browserNameChange("Chrome");
			if ( browser == null ) {
				return false;
			}
			
			CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
			StringBuilder resetLayer = new StringBuilder();
			addCdata( newStyleSheet, browser, resetLayer );
			
			// The single CSS file is named after the fileName field, which must be set beforehand.
			String cssPath = rootTargetPath + fileName + ".css";
			int startIndex = 0;
			int endIndex = 0;

			if ( aXCSS.getVersion() > 1.0f ) {
				startIndex = 0;
				endIndex = types.length;
			} else {
				startIndex = 0;
				endIndex = 1;
			}

			StringBuilder whereCSSBase = new StringBuilder();
			StringBuilder whereCSSState = new StringBuilder();
			for ( int i = startIndex; i < endIndex; i++ ) {
				String type = types[i].getName();
				CascadingStyleSheet aBaseCSS = parseXcssDataFromString2( type, aXCSS );
				if ( aBaseCSS == null ) {
					continue;
				}
				bMemberLoged = false;
				StringBuilder prefixWhere = new StringBuilder();
				prepareWhereCSS( aBaseCSS, prefixWhere, type, baseLayer, stateLayer);
				// Unlike makeResourceCSS, this calls xcssLoadForCSS and then cssFileCreate and
				// createFileJS, writing inside the service folder.
				boolean result = xcssLoadForCSS( aBaseCSS, browser, cssPath, prefixWhere, newStyleSheet, true, baseLayer, stateLayer);
				loadWhereCSS( aBaseCSS, baseLayer, stateLayer, whereCSSBase, whereCSSState, prefixWhere );
				bMemberLoged = true;
				OutputArgument fileInfo = new OutputArgument();
				themeName = themeName;
				xcssLoadForJS(aBaseCSS, fileInfo, true, aXCSS.getVersion());
				// map array
				CSSMapsMerge.setOutputMap( type, fileInfo );

			}

			applyCSSLayerRules( newStyleSheet, baseLayer, stateLayer, whereCSSBase, whereCSSState);
			boolean result = cssFileCreate( newStyleSheet, cssPath, resetLayer);
			// In the service flow a failed CSS write returns false and skips the map.js; a failed
			// map write is only recorded.
			if ( !result ) {
				generateResult.generateFail(cssPath, "Failed to generate css file.");
				logger.error("Failed to generate css file : " + cssPath );
				return false;
			}

			OutputArgument fileInfo = CSSMapsMerge.mergeMap();
			String outPath = rootTargetPath+fileName+".map.js";
			result = createFileJS( fileInfo, outPath, aXCSS.getVersion() );
			if ( !result ) {
				generateResult.generateFail(outPath, "Failed to generate map js file.");
				logger.error("Failed to generate map js file : " + outPath );
			}
			
		} else {
			int startIndex = 0;
			int endIndex = 1;

			if ( generateConfig.isbExceedTalrifenV21() ) {
				startIndex = 1;
				endIndex = types.length;
			}

			for ( int i = startIndex; i < endIndex; i++ ) {
				String type = types[i].getName();
				
				
				CascadingStyleSheet aBaseCSS = parseXcssDataFromString( type, aXCSS );
				// Unlike the resource flow, a type without CSS writes no files here, neither CSS
				// nor map.js.
				if ( aBaseCSS == null ) {
					continue;
				}
				
				bMemberLoged = false;
				// -all browser logic
				for ( int j = 0; j < generateConfig.getBrowserList().size(); j++ ) {
					
					String changeBrowserName = browserNameChange((String) generateConfig.getBrowserList().get( j ));
					if ( changeBrowserName == null ) {
						continue;
					}
					// Output names come from themeFileNameByBrowser and include no theme folder,
					// since the service flow has no theme loop.
					String outPath = rootTargetPath + themeFileNameByBrowser( changeBrowserName, type);
					CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
					addCdata( newStyleSheet, changeBrowserName, new StringBuilder() );
					boolean result = xcssLoadForCSS( aBaseCSS, changeBrowserName, outPath, new StringBuilder(), newStyleSheet, false, baseLayer, stateLayer);
					if ( !result ) {
						generateResult.generateFail(outPath, "Failed to generate css file.");
						logger.error("Failed to generate css file : " + outPath );
						return false;
					}

					bMemberLoged = true;

				}
				// make map.js
				String mapJSFileName = ( type == null || type.isEmpty() ) ? "" : "." + type;
				
				// Example: fileName f and type t give f.t.map.js inside the service folder.
				String outPath = rootTargetPath + fileName + mapJSFileName + ".map.js";
				boolean result = makeMapJS( aBaseCSS, themeName, outPath, aXCSS.getVersion() );
				if ( !result ) {
					generateResult.generateFail(outPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outPath );
				}
			}

		}

		// True even when some map writes failed; those appear only in generateResult.
		return true;
	}

	/*
	 * Turns parsed CSS into per-browser CSS files and their names, building selectors and
	 * `:where([data-screen = "..."])` blocks on the way. Each makeMapJS variant makes a fresh
	 * OutputArgument, fills it through xcssLoadForJS and hands it to a matching createFileJS method.
	 * When generateConfig reports a version beyond V24, rule text is collected in a base and a state
	 * LayerAccumulator. That text is then folded into the sheet and written inside "@layer reset" and
	 * "@layer base" blocks. Otherwise rules go straight into a CascadingStyleSheet. The fields
	 * themeName, fileName, kindType, bMergeXcss and conversionInfoCheckBrowser are shared between
	 * calls, and generateConfig and generateResult must be set before any method that reads them.
	 */


	
	/**
	 * Stores themeName before loading, so that naming and loading code reading the field sees this
	 * call's theme.
	 */
	public boolean makeMapJS(CascadingStyleSheet aBaseCSS, String themeName, String output, float cssVersion) throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {
		
		OutputArgument outputArgument = new OutputArgument();
		logger.debug("makeMapJS() xcssFilePath:" + xcssPath + ", kindType:" +kindType +  ", themeName:" + themeName);
		this.themeName = themeName;

		// The call fills outputArgument, and createFileJS writes from it, so the load must run
		// first.
		xcssLoadForJS(aBaseCSS, outputArgument, false, cssVersion);
		
		return createFileJS(outputArgument, output,  cssVersion);
	}
	
	/**
	 * The themeName argument is stored in the field before loading; the kindType argument here
	 * only appears in the debug log.
	 */
	public boolean makeMapJSForResource(CascadingStyleSheet aBaseCSS, int kindType, String themeName, String outputPath,  float cssVersion) throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {
		
		OutputArgument outputArgument = new OutputArgument();
		logger.debug("makeMapJSForResource() xcssFilePath:" + xcssPath + ", kindType:" +kindType +  ", themeName:" + themeName);
		this.themeName = themeName;
		
		xcssLoadForJS(aBaseCSS, outputArgument, false, cssVersion);
		
		return createFileJSForResource(outputPath, outputArgument,   cssVersion);
	}
	
	public boolean makeMapJSForMerge(CascadingStyleSheet aBaseCSS, String outputPath ) throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {
		
		OutputArgument outputArgument = new OutputArgument();

		// The load and write version comes from config rather than a parameter: 1.1 beyond V24,
		// otherwise 1.0.
		float xcssVersion = (generateConfig.isbExceedTalrifenV24()) ? 1.1F : 1.0F; 
		
		xcssLoadForJS(aBaseCSS, outputArgument, false, xcssVersion);

		return createFileJSForMerge(outputArgument, outputPath, xcssVersion);
	}

	
	/**
	 * Maps a browser display name to a file-name suffix; null means that browser gets no suffix.
	 * For example, "Chrome" gives "_chrome", and "Internet Explorer 11" gives null once the
	 * version is beyond V21.
	 */
	public String browserNameChange(String browser) {
		if(browser.equals("NRE")) {
			 
			// Module developers always get "_runtime" for NRE; other users get null beyond V24.
			if (generateConfig.isbExceedTalrifenV24()  && !generateConfig.isbModuleDeveloper()) {
				return null;
			} else {
				return "_runtime";
			}
			
		} else if(browser.equals("Talrifen Browser (deprecated)") && !generateConfig.isbModuleDeveloper()) {
			// Reached only for non-module developers; for a module developer the
			// deprecated-browser name matches no branch and falls through to the final null.
			if (generateConfig.isbExceedTalrifenV24()) {
				return null;
			} else {
				return "_runtime";
			}
			
		} else if(browser.equals("Internet Explorer 11")) {
			if (generateConfig.isbExceedTalrifenV21()) {
				return null;
			} else {
				return "_ie11";
			}
			
		} else if(browser.equals("Internet Explorer 10")) {
			if (generateConfig.isbExceedTalrifenV21()) {
				return null;
			} else {
				return "_ie10";
			}
			
		} else if(browser.equals("Chrome")) {
			return "_chrome";
		} else if(browser.equals("Firefox")) {
			return "_firefox";
		} else if(browser.equals("Opera")) {
			return "_opera";
		} else if(browser.equals("Safari")) {
			return "_safari";
		}
		return null;
	}

	/**
	 * Skips rules with no declarations and always returns true. Beyond V24 the rule's text is
	 * routed to a layer. Otherwise the rule joins newStyleSheet and may be moved straight into
	 * where text.
	 */
	public boolean addCSS(CSSStyleRule newCSS, String selector, CascadingStyleSheet newStyleSheet, StringBuilder prefixWhere, LayerAccumulator baseLayer, LayerAccumulator stateLayer ) {

		if (generateConfig.isbExceedTalrifenV24()) {
			if(newCSS.getAllDeclarations().size() > 0) {

				// The selector is added before getAsCSSString so that the rule text carries it.
				newCSS.addSelector(new CSSSelectorSimpleMember(selector));
				String cssRuleText = newCSS.getAsCSSString();
				
				// Selectors naming data-status or data-userstatus go to stateLayer; all others go
				// to baseLayer.
				boolean isState = selector.contains("data-status") || selector.contains("data-userstatus");
				// prefixWhere holds "data-screen" only after prepareWhereCSS opened a block for a
				// non-empty typeName, so only then does the rule go to the layer's where text.
				boolean isWhere = prefixWhere.indexOf("data-screen") >= 0 ? true : false;

				LayerAccumulator targetLayer = (isState) ? stateLayer : baseLayer;		
				
				if (isWhere) {
					targetLayer.appendWhereRule(cssRuleText);
				} else {
					targetLayer.appendRule(cssRuleText);
				}
			}
		} else {
			 if(newCSS.getAllDeclarations().size() > 0) {
				 newCSS.addSelector(new CSSSelectorSimpleMember(selector));
				 newStyleSheet.addRule(newCSS);
				 // If whereCSS is non-empty, addWhereCSS removes the rule again, so each rule ends
				 // up either in the sheet or in the where text, never both.
				 addWhereCSS(newCSS, selector, newStyleSheet, prefixWhere );
			 }
		 }
		 return true;
	}
	
	/**
	 * Prefixes the selector with "* " for "_runtime" or "div" otherwise; ".Button" on "_chrome"
	 * becomes "div.Button". With more than one target result, only selectors containing the first
	 * one are prefixed.
	 */
	public boolean addCSS_RTL(ResultFindNode resultNode, 
							  String browser, 
							  CSSStyleRule newCSS, 
							  String selector, 
							  CascadingStyleSheet newStyleSheet, 
							  StringBuilder whereCSS,
							  LayerAccumulator baseLayer, 
							  LayerAccumulator stateLayer ) {
		
			if(newCSS.getAllDeclarations().size() > 0) {
				if(resultNode.targetResultListSize > 1) {
					if(selector.contains(resultNode.targetResultList.get(0))) {
						if(browser.equals("_runtime")) {
							newCSS.addSelector(new CSSSelectorSimpleMember("* " + selector));
						} else {
							newCSS.addSelector(new CSSSelectorSimpleMember("div" + selector));
						}
					} else {
						newCSS.addSelector(new CSSSelectorSimpleMember(selector));
					}
					newStyleSheet.addRule(newCSS);
				} else {
					if(browser.equals("_runtime")) {
						newCSS.addSelector(new CSSSelectorSimpleMember("* " + selector));
					} else {
						newCSS.addSelector(new CSSSelectorSimpleMember("div" + selector));
					}
					newStyleSheet.addRule(newCSS);
				}
				// The where copy always uses the prefixed selector, even when the rule itself kept
				// the bare selector.
				if(browser.equals("_runtime")) {
					addWhereCSS(newCSS, "* " + selector, newStyleSheet, whereCSS );
				} else {
					addWhereCSS(newCSS, "div" + selector, newStyleSheet, whereCSS );
				}
			}
		return true;
	}
	
	
	/**
	 * The selector is resultNode.targetResult as is, and no where text is produced.
	 */
	public boolean addCSS(CSSStyleRule newCSS, ResultFindNode resultNode, CascadingStyleSheet newStyleSheet) {
		
			if(newCSS.getAllDeclarations().size() > 0) {
				newCSS.addSelector(new CSSSelectorSimpleMember(resultNode.targetResult));
				newStyleSheet.addRule(newCSS);
			}
		return true;
	}
	
	public boolean addCSS_RTL(CSSStyleRule newCSS, ResultFindNode resultNode, CascadingStyleSheet newStyleSheet) {

		if(newCSS.getAllDeclarations().size() > 0) {
			newCSS.addSelector(new CSSSelectorSimpleMember("div" + resultNode.targetResult));
			newStyleSheet.addRule(newCSS);
		}
		return true;
	}

	// Moves the rule out of the style sheet into the where-block text
	private void addWhereCSS(CSSStyleRule newCSS, String selector, CascadingStyleSheet newStyleSheet, StringBuilder whereCSS  ) {
		// An empty whereCSS means no `:where` block is open, so the rule stays in the sheet.
		if (whereCSS.length() > 0) {
			newStyleSheet.removeRule(newCSS);
			whereCSS.append("\r\n");
			whereCSS.append(" ").append(selector);
			whereCSS.append(" ");
			whereCSS.append("{");
			
			int index = 0;
			ICommonsList<CSSDeclaration> cssDeclarList = newCSS.getAllDeclarations();
			for (final CSSDeclaration cssDeclaration : cssDeclarList) {
				index++;
				String whereKey = cssDeclaration.getProperty();
				// The value is serialized with aSettings, with " !important" appended when the
				// declaration is flagged.
				String whereValue = cssDeclaration.getExpression().getAsCSSString(aSettings)
									+ (cssDeclaration.isImportant() ? " !important" : "");

				// A single declaration stays on the selector's line, as " .a { color:red; }"; with
				// several, each goes on its own line, indented four spaces.
				if (cssDeclarList.size() == 1) {
					whereCSS.append(" ").append(whereKey).append(":").append(whereValue).append(";");
				} else {
					whereCSS.append("\r\n");
					whereCSS.append("    ").append(whereKey).append(":").append(whereValue).append(";");
				}
			}
			// After the loop index equals the declaration count, so this picks the closing format
			// that matches the layout above.
			if (index == 1) {
				whereCSS.append(" }");
			} else {
				whereCSS.append(" ");
				whereCSS.append("\r\n");
				whereCSS.append(" }");
			}
			whereCSS.append("\r\n");
		}
	}
	
	/**
	 * Opens `:where([data-screen = "typeName"]) {` only when aBaseCSS has style rules and typeName
	 * is non-empty; typeName must not be null. Returns null for a null sheet.
	 */
	public StringBuilder prefixWhereCSS(CascadingStyleSheet aBaseCSS, StringBuilder whereCSS, String typeName ) {
		if (aBaseCSS == null) {
			return null;
		} else {
			ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();

			if (xcssAllStyleRules.size()>0 ) {
				if (!typeName.equals("")) {
					whereCSS.append("\r\n");
					whereCSS.append(":where([data-screen = \"").append(typeName).append("\"])");
					whereCSS.append(" {");
				}
			}
			return whereCSS;
		}
	}
	
	/**
	 * Closes the block opened by prefixWhereCSS with "}" only when whereCSS is non-empty and the
	 * base sheet has style rules.
	 */
	public StringBuilder suffixWhereCSS(CascadingStyleSheet aBaseCSS, StringBuilder whereCSS) {
		if (aBaseCSS == null) {
			return null;
		} else {
			ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();

			if (xcssAllStyleRules.size()>0 ) {
				if(whereCSS.length() > 0) {
					whereCSS.append("}");
					whereCSS.append("\r\n");
				}
			}
			return whereCSS;
		}
	}

	/**
	 * The layered (beyond V24) counterpart of prefixWhereCSS: a newline separates the new opening
	 * from existing text.
	 */
	public void prepareWhereCSS(CascadingStyleSheet aBaseCSS, StringBuilder whereCSS, String typeName, LayerAccumulator baseLayer, LayerAccumulator stateLayer) {
		if (aBaseCSS == null) {
			return;
		} else {
			ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();

			if (xcssAllStyleRules.size()>0 ) {
				if (!typeName.equals("")) {
					if(whereCSS.length() > 0) {
						whereCSS.append("\r\n");
					}
					whereCSS.append(":where([data-screen = \"").append(typeName).append("\"])");
					whereCSS.append(" {");
				}
			}
		}
		// Clears both layers' where text for every non-null sheet, so rules gathered for one
		// screen type cannot carry into the next block.
		baseLayer.resetWhere();
		stateLayer.resetWhere();
	}
	
	/**
	 * Wraps each layer's where text as prefix, newline, rules, "}" and newline, for example
	 * `:where([data-screen = "tablet"]) {` followed by the rules. Output is appended, so each call
	 * needs empty builders, and nothing is written when prefix is empty.
	 */
	private void loadWhereCSS(CascadingStyleSheet aBaseCSS, LayerAccumulator baseLayer, LayerAccumulator stateLayer, StringBuilder whereCSSBase, StringBuilder whereCSSState, StringBuilder prefix) {
		if (aBaseCSS == null) {
			return;
		} else {
			ICommonsList<CSSStyleRule> xcssAllStyleRules = aBaseCSS.getAllStyleRules();

			if (xcssAllStyleRules.size()>0 && prefix.length() > 0) {
				if (baseLayer.hasWhereCss()) {
					whereCSSBase.append(prefix);
					whereCSSBase.append("\n");
					whereCSSBase.append(baseLayer.whereCss);
					whereCSSBase.append("}");
					whereCSSBase.append("\n");
				}
				if (stateLayer.hasWhereCss()) {
					whereCSSState.append(prefix);
					whereCSSState.append("\n");
					whereCSSState.append(stateLayer.whereCss);
					whereCSSState.append("}");
					whereCSSState.append("\n");
				}
			}
		}
	}
	
	/**
	 * Base is applied before state, so state rules follow base rules in the output. A layer's
	 * where text is appended only when that layer also has plain rules, and each layer's CSS is
	 * reset after it becomes a sheet rule.
	 */
	private void applyCSSLayerRules(CascadingStyleSheet newStyleSheet, LayerAccumulator baseLayer, LayerAccumulator stateLayer, StringBuilder whereCSSBase, StringBuilder whereCSSState) {
		if (baseLayer.hasRule()) {
			if (whereCSSBase.length() > 0)
				baseLayer.appendRule(whereCSSBase.toString());
			newStyleSheet.addRule(baseLayer.toRule());
			baseLayer.resetCss();
		}
		if (stateLayer.hasRule()) {
			if(whereCSSState.length() > 0)
				stateLayer.appendRule(whereCSSState.toString());
			newStyleSheet.addRule(stateLayer.toRule());
			stateLayer.resetCss();
		}
	}

	public boolean cssFileCreateForResource(CascadingStyleSheet newStyleSheet, String outputPath, StringBuilder resetLayer) {

		CSSWriter aWriter = new CSSWriter(aSettings);
		// Header and footer text are switched off so the file holds only the rules.
		aWriter.setWriteHeaderText(false);
		aWriter.setWriteFooterText(false);

		String sCSSCode = "";

		if (generateConfig.isbExceedTalrifenV24()) {

			StringBuilder sbRLayer = makeCSSLayerString(resetLayer.toString(), "@layer reset");
			StringBuilder sbSLayer = makeCSSLayerString(aWriter.getCSSAsString(newStyleSheet), "@layer base");

			StringBuilder sCSSStr = new StringBuilder();
			sCSSStr.append(sbRLayer).append(sbSLayer);

			StringBuilder sbKeyLayer = new StringBuilder();
			if (generateConfig.getCollisionPreventKey() != null && !generateConfig.getCollisionPreventKey().isEmpty()) {

				sbKeyLayer.append(".").append(generateConfig.getCollisionPreventKey()).append(" {\n")
						.append(sCSSStr)
						.append("\n}");
			} else {
				sbKeyLayer.append(sCSSStr);
			}
			sCSSCode = sbKeyLayer.toString();
		} else {
			sCSSCode = aWriter.getCSSAsString(newStyleSheet);
		}
		File file = new File(outputPath);
		SimpleFileIO.writeFile(file, sCSSCode, StandardCharsets.UTF_8);
		logger.info("Successfully generated css file : " + outputPath);
		generateResult.generateSucess(outputPath);
		
		if(bMergeXcss) {
			generateResult.generateExclude(outputPath);
		}

		return true;
	}

	/**
	 * Same layering as cssFileCreateForResource, but nested under the theme key, and the path is
	 * never marked excluded.
	 */
	public boolean cssFileCreate(CascadingStyleSheet newStyleSheet, String outputPath, StringBuilder resetLayer) {

		CSSWriter aWriter = new CSSWriter(aSettings);
		aWriter.setWriteHeaderText(false);
		aWriter.setWriteFooterText(false);

		String sCSSCode = "";

		if (generateConfig.isbExceedTalrifenV24()) {

			StringBuilder sbRLayer = makeCSSLayerString(resetLayer.toString(), "@layer reset");
			StringBuilder sbSLayer = makeCSSLayerString(aWriter.getCSSAsString(newStyleSheet), "@layer base");

			StringBuilder sCSSStr = new StringBuilder();
			sCSSStr.append(sbRLayer).append(sbSLayer);

			StringBuilder sbKeyLayer = new StringBuilder();
			if (generateConfig.getThemeKey() != null && !generateConfig.getThemeKey().isEmpty()) {

				sbKeyLayer.append(".").append(generateConfig.getThemeKey()).append(" {\n")
						.append(sCSSStr)
						.append("\n}");
			} else {
				sbKeyLayer.append(sCSSStr);
			}
			sCSSCode = sbKeyLayer.toString();
		}
		else {
			sCSSCode = aWriter.getCSSAsString(newStyleSheet);
		}
		File file = new File(outputPath);
		SimpleFileIO.writeFile(file, sCSSCode, StandardCharsets.UTF_8);
		logger.info("Successfully generated css file : " + outputPath);
		generateResult.generateSucess(outputPath);

		return true;
	}

	// themeFileNameByBrowser
	public String themeFileNameByBrowser(String browser, String typeName) {

		// Stays null when kindType is not 0, 1 or 2. Example: kindType 1, fileName "a", typeName
		// "tablet", browser "_chrome" gives "xcssrc_a_tablet_chrome.css".
		String editFileName = null;

		String addType = ((typeName != null && !typeName.isEmpty()) ? "_" + typeName : "");
		
		if (kindType == 0) {			// theme_Chrome		
			editFileName = "theme" + addType + browser + ".css";
		} else if (kindType == 1) {		// xcssrc_1234_resource_Chrome
			editFileName = "xcssrc_" + fileName + addType + browser + ".css";
		} else if (kindType == 2) {		// 1234_resource_Chrome
			editFileName =  fileName + addType + browser + ".css";
		}
		
		return editFileName;
	}

	// Builds the per-browser CSS file name; the file name part is left out for module developers
	public String resourceFileNameByBrowser(String browser, String preFixName, String typeName ) {

		// Set PreFixName
		String prefix = ((preFixName != null && !preFixName.isEmpty()) ?  preFixName : "");
		// Example: prefix "p", fileName "f", typeName "t", browser "_chrome" gives
		// "p_f_t_chrome.css", or "p_t_chrome.css" for a module developer.
		String editFileName =  (generateConfig.isbModuleDeveloper() ? "" : "_" + fileName );

		// Set Type
		String addType = ((typeName != null && !typeName.isEmpty()) ? "_" + typeName : "");

		// {preFixName} + [ _ ]  + {fileName} + {typeName} +{browser} 
		return prefix + editFileName + addType + browser + ".css";
	}


	/**
	 * Same pattern as resourceFileNameByBrowser, but the type is joined with "." and there is no
	 * browser part, so "p", "f" and "t" give "p_f.t.map.js".
	 */
	public String resourceFileName(String preFixName, String typeName) {

		// Set PreFixName
		String prefix = ((preFixName != null && !preFixName.isEmpty()) ?  preFixName : "");
		String editFileName =  (generateConfig.isbModuleDeveloper() ? "" : "_" + fileName );
		// Set Type
		String addType = ((typeName != null && !typeName.isEmpty()) ? "." + typeName : "");

		// {preFixName} + [ _ ]  + {fileName} + [ . ] + {typeName} + .map.js
		return prefix + editFileName + addType + ".map.js";
	}

	
	//mergeFileNameByBrowser
	public String mergeFileNameByBrowser(String browser, String mergeFileName, String typeName) {
		// Example: "merged", typeName "tablet" and browser "_chrome" give
		// "merged_tablet_chrome.css".
		String addType = ((typeName != null && !typeName.isEmpty()) ? "_" + typeName : "");
		return mergeFileName + addType + browser +".css";
	}
	
	/**
	 * Uses the first cssFile entry whose name equals browser, records its nodename, and joins its
	 * define texts, each followed by "\r\n". Returns null when no entry matches.
	 */
	public String getGeneratorInfoCData(String browser) {

		List<CSSFile> cssFileList = generatorInfoManager.getGeneratorInfo().cssFileInfo.cssFile;
		String key = generateConfig.getCollisionPreventKey();

		for(int i=0; i<cssFileList.size(); i++) {
			if(browser.equals(cssFileList.get(i).name)) {
				conversionInfoCheckBrowser = cssFileList.get(i).nodename;

				String cdata = "";
				List<Define> defineList = cssFileList.get(i).define;

				// Under V21+ with kindType above 0 no defines are added, so the method returns ""
				// rather than null.
				if(!generateConfig.isbExceedTalrifenV21() || kindType <= 0) {

					for(int defineCount=0; defineCount<defineList.size(); defineCount++) {

						String define = defineList.get(defineCount).cdata;
						if(define != null) {
							if (generateConfig.isbExceedTalrifenV24()) {
								// For ELEMENT defines, the collision-prevent placeholder becomes
								// "_" plus the key, or is removed when the key is empty.
								if(defineList.get(defineCount).name.equalsIgnoreCase("ELEMENT")) {
									define = define.replace("_@csscollisionpreventkey", ((key != null && !key.isEmpty()) ? "_" + key : ""));
								}
							}
							cdata = cdata + define;
						}
						// The line break is added even when a define has no text.
						cdata = cdata + "\r\n";
					}
				}
				return cdata;
			}
		}
		return null;
	}
	
	/**
	 * Every filter passes when its conversion field is empty, so those fields must not be null,
	 * and all filters must pass. For example, with propertyvalue "red" the rule applies only when
	 * the value is exactly "red".
	 */
	public boolean conversionConditionCheck(Conversion conversion, String propertyKey, String propertyValue, ArrayList<SelectorInformation> nexaCSSMemberLinkList) {
		// propertyvalue
		String propertyvalue = conversion.propertyvalue;
		if((propertyvalue.length() == 0) || (propertyvalue.equals(propertyValue))) {
		} else {
			return false;
		}
		
		// propertyvalue_not
		String propertyvalue_not = conversion.propertyvalue_not;
		if((propertyvalue_not.length() == 0) || !(propertyvalue_not.equals(propertyValue))) {
		} else {
			return false;
		}
		
		// propertyvalueincludedtext
		String propertyvalueincludedtext = conversion.propertyvalueincludedtext;
		if((propertyvalueincludedtext.length() == 0) || (propertyValue.contains(propertyvalueincludedtext))) {
		} else {
			return false;
		}
		
		// propertyvalueexcludedtext
		String propertyvalueexcludedtext = conversion.propertyvalueexcludedtext;
		if((propertyvalueexcludedtext.length() == 0) || !(propertyValue.contains(propertyvalueexcludedtext))) {
		} else {
			return false;
		}
		
		// objectedittypecomponent
		String objectedittypecomponent = conversion.objectedittypecomponent;
		// Walks back to the owning member: a trailing attribute is skipped, then steps back while
		// members have a parent. [A, B(hasParent), attr] gives 3, then 2, then 1, so A is checked.
		// The list must reach a member without a parent, or the index becomes -1.
		if(objectedittypecomponent.length() != 0) {
			int membersize = nexaCSSMemberLinkList.size();
			if(nexaCSSMemberLinkList.get(membersize-1).isAttribute) {
				membersize--;
			}
			while(nexaCSSMemberLinkList.get(membersize-1).hasParent) {
				membersize--;
			}
			SelectorInformation info = nexaCSSMemberLinkList.get(membersize-1);
			if(!IsEditTypeComponent(info, objectedittypecomponent)) {
					return false;
			}
		}
		
		// objectedittypecomponent_not
		String objectedittypecomponent_not = conversion.objectedittypecomponent_not;
		// Same walk as above, but the condition fails when the member does match the listed
		// components.
		if(objectedittypecomponent_not.length() != 0) {
			int membersize = nexaCSSMemberLinkList.size();
			if(nexaCSSMemberLinkList.get(membersize-1).isAttribute) {
				membersize--;
			}
			while(nexaCSSMemberLinkList.get(membersize-1).hasParent) {
				membersize--;
			}
			SelectorInformation info = nexaCSSMemberLinkList.get(membersize-1);
			if(!IsEditTypeComponent(info, objectedittypecomponent_not)) {
					
			} else {
				return false;
			}
			
		}
		return true;
	}
	
	/**
	 * edittype is a comma-separated list compared case-insensitively and untrimmed, so in "Edit,
	 * Combo" the second entry is " Combo". Returns false when info or its objectInfo is null.
	 */
	boolean IsEditTypeComponent(SelectorInformation info, String edittype) {
		if(info != null && info.objectInfo != null) {
			String[] components = edittype.split(",");
			for (String comp : components ) {
				if(comp.equalsIgnoreCase(info.objectInfo.edittypecomponent)) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * Builds converted CSS from parsed style rules, following conversion rules held in the generator
	 * info. The two conversionSelectorChange overloads make a new selector string from a matched
	 * target selector and the ConversionSelector entries of a Conversion. conversionPropertyChange
	 * turns one source property into declarations added to a CSSStyleRule. The selector methods read
	 * nodeSelectorInfo through generatorInfoManager and pick a browser entry by
	 * conversionInfoCheckBrowser, so both fields must be set before the first call. Property
	 * conversion reads generateConfig for a version switch and resource version strings, reads
	 * rtlCssContext for right-to-left handling, and shares key_value with the caller across entries
	 * and calls.
	 */

    
    /**
     * Walks every ConversionSelector entry and, for each one with a non-blank targetname, builds a
     * complete selector and overwrites changeSelector, so the last qualifying entry decides the
     * result. resultNode supplies the matched selector text (targetResult) and propertyKey picks
     * the mapped node selector name.
     */
    public String conversionSelectorChange(Conversion conversion, String propertyKey, ResultFindNode resultNode) {
    	
    	// Fetched once before the loop, because only the "@nodeselectormap" case needs it.
    	NodeSelectorInfo nodeSelectorInfo = generatorInfoManager.getGeneratorInfo().nodeSelectorInfo;
    	
    	List<ConversionSelector> conversionSelectorList = conversion.conversionSelector;
    	
    	String pretext; 
        String posttext;

    	// Stays null when the list is null or no entry has a non-blank targetname, and the caller
    	// receives that null.
    	String changeSelector = null;
    	
        if(conversionSelectorList != null) {
            for(int i = 0; i < conversionSelectorList.size(); i++) {
                ConversionSelector conversionSelector = conversionSelectorList.get(i);
                
                // Reset for each entry. When targetname is "@name" or any other '@' token not
                // handled below, it stays empty and the result ends in a bare trailing space, e.g.
                // ".btn ".
                String addSelector = "";
                
                String nodeselector = conversionSelector.nodeselector;
                String targetname = conversionSelector.targetname;
                
                // Entries with a null targetname leave changeSelector untouched.
                if( targetname != null) {
                	// targetname이 있는 경우만 변환 
                	
                	targetname = targetname.trim();
                	if( targetname.length() == 0 ) {
                		continue;
                	}
                	
                	// Deliberately empty: "@name" contains '@', so the plain-name rule below does
                	// not apply either, and addSelector stays empty.
                	if( targetname.equals("@name") )
                	{
                		// @name로 오는 경우는 slector를 변경하지 않는다.
                	}
                	
                	// "@nodeselector" either looks up a mapped name for propertyKey or takes the
                	// entry's nodeselector text as given. nodeselector is dereferenced here, so
                	// such entries need a non-null nodeselector.
                	if( targetname.equals("@nodeselector") )
                	{
                		if( nodeselector.equals("@nodeselectormap") )
                		{
                			// css의 노드셀렉터명을 변환
                			
                			List<Browser> browserList = nodeSelectorInfo.browser; 
                			List<NodeSelector> nodeSelector = null;
                			
                			// The first Browser entry wins, so list order matters. A name like
                			// "ie, edge" is split and trimmed into {"ie","edge"}, while "all"
                			// matches only when it is the whole untrimmed name.
                			for(int browserListIndex = 0 ; browserListIndex < browserList.size() ; ++browserListIndex) {

                                HashSet<String> set = new HashSet<String>();
                                String[] temp_name = browserList.get(browserListIndex).name.split(",");
                                for(int ii = 0; ii < temp_name.length; ii++) {
                                    set.add(temp_name[ii].trim());
                                }
                                    
                                // conversionInfoCheckBrowser와 동일하거나 all이면
                                if(set.contains(conversionInfoCheckBrowser) || browserList.get(browserListIndex).name.equals("all")) {
                                    nodeSelector = browserList.get(browserListIndex).nodeSelector;
                                    break;
                                }
                            }
                			
                			// The first NodeSelector whose propertyname equals propertyKey
                			// supplies the appended selector. With no match, addSelector stays
                			// empty.
                			for(int count = 0 ; count < nodeSelector.size() ; ++count)
                			{
                				NodeSelector ns = nodeSelector.get(count);
                				
                				// propertyKey에 매핑된 노드셀렉터명을 사용
                				if( ns.propertyname.equals(propertyKey) )
                				{
                					addSelector = ns.nodeselectorname;
                					break;
                				}
                			}
                		}
                		else
                		{
                			addSelector = nodeselector;
                		}
                	}                	
                	
                	// A targetname without '@' is used as the appended selector as it stands.
                	// Because "@nodeselector" contains '@', this never overrides the lookup above.
                	if( targetname.contains("@") == false )
                    {
                        // 특수 문자열이 없으면 타겟명을 변환값으로 사용한다
                		addSelector = targetname;
                    }
                		
                	// Prefix and suffix are trimmed, so any spacing they need must come from the
                	// surrounding text rather than from the configured strings.
                	pretext = conversionSelector.pretext;
                    if(pretext != null) {                  	
                    	pretext = pretext.trim();                        
                    	if(pretext.length() <= 0) {
                    		pretext = "";
                    	}
                    }
                   
                    posttext = conversionSelector.posttext;
                    if(posttext != null) {
                    	posttext = posttext.trim();
                        if(posttext.length() <= 0) {
                            posttext = "";
                        }
                    }
                		
                    // With an attribute part, posttext goes before the first '[' so pseudo-classes
                    // attach to the element name. E.g. target "Button[userstatus=x]", empty
                    // pretext and posttext ":hover" give "Button:hover[userstatus=x]". Each later
                    // split piece gets its '[' back.
                    if (resultNode.targetResult.contains("[")) {
                        String[] splitData = resultNode.targetResult.split("\\[");
                        for(int index = 0 ; index < splitData.length; index++) {
                            if (index == 0) {
                                pretext += splitData[index] + posttext; 
                            } else {
                               pretext += "[" + splitData[index]; 
                            }
                        }
                         
                        // One space joins the base and the appended selector, making the appended
                        // part a descendant selector.
                        changeSelector =  pretext + " " + addSelector;
                    } else {
                        // Without brackets the prefix is joined to the target with no space. E.g.
                        // pretext "Form", target ".btn", empty posttext and addSelector ".icon"
                        // give "Form.btn .icon".
                        changeSelector =  pretext + resultNode.targetResult + posttext + " " + addSelector;
                    }
                    
                    // Trimmed here but used only if a replacesourcetext is configured.
                    String replacetargettext = conversionSelector.replacetargettext;
                    if(replacetargettext != null) {
                        replacetargettext = replacetargettext.trim();                        
                    } 
                    
                    
                    String replacesourcetext = conversionSelector.replacesourcetext;
                    if(replacesourcetext != null) {
                        replacesourcetext = replacesourcetext.trim();
                        // String.replace changes every occurrence in the built selector, not only
                        // the first.
                        if (changeSelector.contains(replacesourcetext)) {
                            changeSelector = changeSelector.replace(replacesourcetext, replacetargettext);
                        }
                    }
                		
                }              
            }
        }
        
        
        // Selector from the last entry with a non-blank targetname, or null.
        return changeSelector;
    }

    /**
     * Same construction as the ResultFindNode overload, but takes the matched selector text
     * directly. The two bodies are identical apart from that source, so a change to one must be
     * copied into the other to keep their results the same.
     */
    public String conversionSelectorChange(Conversion conversion, String propertyKey, String targetResult) {
    	
    	// Needed only when an entry asks for "@nodeselectormap", but it is read first either way.
    	NodeSelectorInfo nodeSelectorInfo = generatorInfoManager.getGeneratorInfo().nodeSelectorInfo;
    	
    	List<ConversionSelector> conversionSelectorList = conversion.conversionSelector;
    	
    	String pretext; 
        String posttext;

    	String changeSelector = null;
    	
        if(conversionSelectorList != null) {
        	
            for(int i = 0; i < conversionSelectorList.size(); i++) {
                ConversionSelector conversionSelector = conversionSelectorList.get(i);
                
                String addSelector = "";
                
                String nodeselector = conversionSelector.nodeselector;
                String targetname = conversionSelector.targetname;
                
                // As in the other overload, each qualifying entry replaces the result rather than
                // adding to it.
                if( targetname != null) {
                	// targetname이 있는 경우만 변환 
                	
                	targetname = targetname.trim();
                	if( targetname.length() == 0 ) {
                		continue;
                	}
                	
                	if( targetname.equals("@name") )
                	{
                		// @name로 오는 경우는 slector를 변경하지 않는다.
                	}
                	
                	if( targetname.equals("@nodeselector") )
                	{
                		if( nodeselector.equals("@nodeselectormap") )
                		{
                			// css의 노드셀렉터명을 변환
                			
                			List<Browser> browserList = nodeSelectorInfo.browser; 
                			List<NodeSelector> nodeSelector = null;
                			
                			// Picks the node selector list for the current browser. An exact "all"
                			// entry placed before a browser-specific one shadows it.
                			for(int browserListIndex = 0 ; browserListIndex < browserList.size() ; ++browserListIndex) {

                                HashSet<String> set = new HashSet<String>();
                                String[] temp_name = browserList.get(browserListIndex).name.split(",");
                                for(int ii = 0; ii < temp_name.length; ii++) {
                                    set.add(temp_name[ii].trim());
                                }
                                    
                                // conversionInfoCheckBrowser와 동일하거나 all이면
                                if(set.contains(conversionInfoCheckBrowser) || browserList.get(browserListIndex).name.equals("all")) {
                                    nodeSelector = browserList.get(browserListIndex).nodeSelector;
                                    break;
                                }
                            }
                			
                			// The search stops at the first name mapped to propertyKey, so
                			// duplicate propertyname entries after it are ignored.
                			for(int count = 0 ; count < nodeSelector.size() ; ++count)
                			{
                				NodeSelector ns = nodeSelector.get(count);
                				
                				// propertyKey에 매핑된 노드셀렉터명을 사용
                				if( ns.propertyname.equals(propertyKey) )
                				{
                					addSelector = ns.nodeselectorname;
                					break;
                				}
                			}
                		}
                		else
                		{
                			addSelector = nodeselector;
                		}
                	}                	
                	
                	// A literal targetname such as ".cell" becomes the descendant part, e.g.
                	// target ".grid" gives ".grid .cell".
                	if( targetname.contains("@") == false )
                    {
                        // 특수 문자열이 없으면 타겟명을 변환값으로 사용한다
                		addSelector = targetname;
                    }
                		
                	pretext = conversionSelector.pretext;
                    if(pretext != null) {                  	
                    	pretext = pretext.trim();                        
                    	if(pretext.length() <= 0) {
                    		pretext = "";
                    	}
                    }
                   
                    posttext = conversionSelector.posttext;
                    if(posttext != null) {
                    	posttext = posttext.trim();
                        if(posttext.length() <= 0) {
                            posttext = "";
                        }
                    }
                		
                    // pretext is reassigned from the entry at the start of each iteration, so the
                    // text added here does not carry over into the next entry.
                    if (targetResult.contains("[")) {
                        String[] splitData = targetResult.split("\\[");
                        for(int index = 0 ; index < splitData.length; index++) {
                            if (index == 0) {
                                pretext += splitData[index] + posttext; 
                            } else {
                               pretext += "[" + splitData[index]; 
                            }
                        }
                         
                        // Suffix and attributes were already merged into pretext above, so only
                        // the descendant part is added here.
                        changeSelector =  pretext + " " + addSelector;
                    } else {
                        changeSelector =  pretext + targetResult + posttext + " " + addSelector;
                    }
                    
                    String replacetargettext = conversionSelector.replacetargettext;
                    if(replacetargettext != null) {
                        replacetargettext = replacetargettext.trim();                        
                    } 
                    
                    
                    // Runs after the whole selector is built, so the replacement can match across
                    // the prefix, target and appended parts.
                    String replacesourcetext = conversionSelector.replacesourcetext;
                    if(replacesourcetext != null) {
                        replacesourcetext = replacesourcetext.trim();
                        if (changeSelector.contains(replacesourcetext)) {
                            changeSelector = changeSelector.replace(replacesourcetext, replacetargettext);
                        }
                    }
                		
                }              
            }
        }
        
        
        return changeSelector;
    }
    
	/**
	 * For each ConversionValue entry, works out the output property name (key) and value text,
	 * fills placeholders from propertyValue, adds the prefix and suffix, applies text replacement,
	 * rewrites resource URLs, optionally runs a value function, and adds a declaration to newCSS.
	 * propertyValue is a parameter that the box-shadow and background branches reassign inside the
	 * loop, so later entries see the rewritten value.
	 */
	public void conversionPropertyChange(Conversion conversion, HashMap<String,String> key_value, String propertyKey, String propertyValue, CSSStyleRule newCSS)
    {
        List<ConversionValue> conversionValueList = conversion.conversionValue;
        
        String pretext; 
        String posttext;
        
        
        if(conversionValueList != null) {        	
        	
        	for(int i = 0; i < conversionValueList.size(); i++) {
                ConversionValue conversionValue = conversionValueList.get(i);
                
                // Stays empty when targetproperty is null or blank.
                String key = "";
                
                String targetproperty = conversionValue.targetproperty;
                if(targetproperty != null) {
                	targetproperty = targetproperty.trim();
                	if(targetproperty.length() > 0)
                	{
                		// "@cssgeneratepropertyname" keeps the source property name. Any other
                		// text renames the output property.
                		if( targetproperty.equals("@cssgeneratepropertyname") ) 
                		{
                			key = propertyKey; 	
                		}
                		else 
                		{
                			key = targetproperty;
                		}
                	}                		
                }
                
                // Placeholder filling happens only for a non-blank template. "@value..." tokens in
                // the template are replaced with pieces of propertyValue.
                String targetvalue = conversionValue.targetvalue;
                if(targetvalue != null) {
                	targetvalue = targetvalue.trim();
                	if(targetvalue.length() > 0)
                	{
                		// Edge values are space-separated image, fixedwidth and fixedheight. E.g.
                		// "url('e.png') 5px 6px" fills @value.image with url('e.png'),
                		// @value.fixedwidth with 5px and @value.fixedheight with 6px.
                		if( propertyKey.equals("-nexa-edge") || propertyKey.equals("-nexa-edge-odd") ) {
                			if (targetvalue.contains("@")) {
	                			// Split on single spaces, so doubled spaces create empty tokens
	                			// and change the count that picks the case below.
	                			String[] splitData = propertyValue.split(" ");
	                            
	                			if( splitData.length == 3 ) {
	                				targetvalue = targetvalue.replace("@value.image", propertyValue.split(" ")[0]);
	                				targetvalue = targetvalue.replace("@value.fixedwidth", propertyValue.split(" ")[1]);
	                				targetvalue = targetvalue.replace("@value.fixedheight", propertyValue.split(" ")[2]);
	                			}                            
	                			else if( splitData.length == 1) {
	                				targetvalue = targetvalue.replace("@value.image", propertyValue.split(" ")[0]);
	                                // With only an image, an earlier slice or width already stored
	                                // under the same key in key_value is reused instead of the
	                                // filled template.
	                                if ( key_value.containsKey(key) ) {
	                                    if (key.equals("border-image-slice")) {
	                                        targetvalue = key_value.get("border-image-slice");
	                                    } else if (key.equals("border-image-width")) {
	                                        targetvalue = key_value.get("border-image-width");
	                                    }
	                                }
	                			}
                            }
                            // Stored after filling so later entries, or later calls sharing
                            // key_value, can read this edge value back by key.
                            key_value.put(key, targetvalue);
                		}                		
                		else if( propertyKey.equals("-nexa-border") )
                		{
                			// Splits on commas that are not inside parentheses, so "1px solid
                			// rgb(1,2,3),2px solid red" gives two items, not four. Items follow
                			// the CSS four-side shorthand order.
                			String[] valueList = propertyValue.split(",(?![^()]*\\))");
                			
                			if(valueList.length == 0) {
                				targetvalue = targetvalue.replace("@value", valueList[0]);
                			}
                			else if(valueList.length == 1) {
                				// One item fills all four sides.
                				targetvalue = targetvalue.replace("@value.border-top", valueList[0]);
                				targetvalue = targetvalue.replace("@value.border-right", valueList[0]);
                				targetvalue = targetvalue.replace("@value.border-bottom", valueList[0]);
                				targetvalue = targetvalue.replace("@value.border-left", valueList[0]);
                			}
                			else if(valueList.length == 2) {
                				// Two items: the first is top and bottom, the second right and
                				// left.
                				targetvalue = targetvalue.replace("@value.border-top", valueList[0]);
                				targetvalue = targetvalue.replace("@value.border-right", valueList[1]);
                				targetvalue = targetvalue.replace("@value.border-bottom", valueList[0]);
                				targetvalue = targetvalue.replace("@value.border-left", valueList[1]);
                			}
                			else if(valueList.length == 3) {
                				// Three items: top, then right and left, then bottom.
                				targetvalue = targetvalue.replace("@value.border-top", valueList[0]);
                				targetvalue = targetvalue.replace("@value.border-right", valueList[1]);
                				targetvalue = targetvalue.replace("@value.border-bottom", valueList[2]);
                				targetvalue = targetvalue.replace("@value.border-left", valueList[1]);
                			}
                			else if(valueList.length >= 4) {
                				// Four items map to top, right, bottom, left in that order.
                				targetvalue = targetvalue.replace("@value.border-top", valueList[0]);
                				targetvalue = targetvalue.replace("@value.border-right", valueList[1]);
                				targetvalue = targetvalue.replace("@value.border-bottom", valueList[2]);
                				targetvalue = targetvalue.replace("@value.border-left", valueList[3]);
                				
                				// Items beyond the fourth are dropped; only a warning records
                				// them.
                				if( valueList.length > 4)
                				{
                					logger.warn("Property value contains too many items (" +  propertyKey + " : " + propertyValue + ")");
                				}
                			}
                		}
                		
                		// Direction-aware rewrites below run only when this config switch is on.
                		if (generateConfig.isbExceedTalrifenV24()) {
                			
                			if (propertyKey.equals("border-radius")) {
                	            // Support for / separator in border-radius Ex) 2px 9px 10px / 4px 5px 9px 11px
                	            String[] parts = propertyValue.split("\\s*/\\s*");
                	            String[] hValues = parts[0].trim().split("\\s+");
                	            String[] vValues = (parts.length > 1) ? parts[1].trim().split("\\s+")
                	                                                  : hValues;
                	            String[] h = expandRadiusValues(hValues);
                	            String[] v = expandRadiusValues(vValues);

                	            // Expanded indexes 0 to 3 are written to top-left, top-right,
                	            // bottom-right and bottom-left in that order.
                	            targetvalue = targetvalue
                	                .replace("@value.border-top-left-radius.horizontal-radius",     h[0])
                	                .replace("@value.border-top-left-radius.vertical-radius",       v[0])
                	                .replace("@value.border-top-right-radius.horizontal-radius",    h[1])
                	                .replace("@value.border-top-right-radius.vertical-radius",      v[1])
                	                .replace("@value.border-bottom-right-radius.horizontal-radius", h[2])
                	                .replace("@value.border-bottom-right-radius.vertical-radius",   v[2])
                	                .replace("@value.border-bottom-left-radius.horizontal-radius",  h[3])
                	                .replace("@value.border-bottom-left-radius.vertical-radius",    v[3]);
                	        }
                			
                			// nexa-padding values separated by blanks are spread over the four padding slots.
                			if( propertyKey.equals("-nexa-padding") ) {
                			    
                			    // Same four-side shorthand rule as -nexa-border, but split on
                			    // single spaces. E.g. "1px 2px 3px" gives top 1px, right 2px,
                			    // bottom 3px, left 2px.
                			    String[] valueList = propertyValue.split(" ");
                			    
                			    if(valueList.length == 0) {
                                    targetvalue = targetvalue.replace("@value", valueList[0]);
                                } else if(valueList.length == 1) {
                                    targetvalue = targetvalue.replace("@value.padding-top", valueList[0]);
                                    targetvalue = targetvalue.replace("@value.padding-right", valueList[0]);
                                    targetvalue = targetvalue.replace("@value.padding-bottom", valueList[0]);
                                    targetvalue = targetvalue.replace("@value.padding-left", valueList[0]);
                                } else if(valueList.length == 2) {
                                    targetvalue = targetvalue.replace("@value.padding-top", valueList[0]);
                                    targetvalue = targetvalue.replace("@value.padding-right", valueList[1]);
                                    targetvalue = targetvalue.replace("@value.padding-bottom", valueList[0]);
                                    targetvalue = targetvalue.replace("@value.padding-left", valueList[1]);
                                } else if(valueList.length == 3) {
                                    targetvalue = targetvalue.replace("@value.padding-top", valueList[0]);
                                    targetvalue = targetvalue.replace("@value.padding-right", valueList[1]);
                                    targetvalue = targetvalue.replace("@value.padding-bottom", valueList[2]);
                                    targetvalue = targetvalue.replace("@value.padding-left", valueList[1]);
                                } else if(valueList.length >= 4) {
                                    targetvalue = targetvalue.replace("@value.padding-top", valueList[0]);
                                    targetvalue = targetvalue.replace("@value.padding-right", valueList[1]);
                                    targetvalue = targetvalue.replace("@value.padding-bottom", valueList[2]);
                                    targetvalue = targetvalue.replace("@value.padding-left", valueList[3]);
                                    
                                    if( valueList.length > 4)
                                    {
                                        logger.warn("Property value contains too many items (" +  propertyKey + " : " + propertyValue + ")");
                                    }
                                }
                			}
                			
                			// first px value of box-shadow (horizontal offset) converts to calc with the direction sign
                			if(propertyKey.equals("box-shadow")) {
                			    // Only the first token ending in "px", the horizontal offset, is
                			    // wrapped. E.g. "inset 2px 3px 4px #000" becomes "inset
                			    // calc(var(--nexa-dir-sign) * 2px) 3px 4px #000". The change goes
                			    // into propertyValue and reaches the output through "@value".
                			    String[] temp = propertyValue.split(" ");
                			    int pxCount = 0;
                			    
                			    for(int j = 0 ; j < temp.length ; j++) {
                			        if(temp[j].equals("inset")) {
                			            continue;
                			        } else {
                			            if(temp[j].endsWith("px")) {
                			                if (++pxCount == 1) {
                			                    temp[j] = "calc(var(--nexa-dir-sign) * " + temp[j] + ")";
                			                }
                			            }
                			        }    
                			    }
                			    
                			    propertyValue = String.join(" ", temp);
                			}
                			
                		}
                		
                		// Takes the first color of a linear gradient. The text after the first '('
                		// is split on commas. An exact direction keyword as the first argument
                		// moves the color to the second. E.g. "linear-gradient(to right,red
                		// 0%,blue 100%)" yields "red".
                		if(propertyKey.equals("background") || propertyKey.equals("-nexa-background-odd")) {
                		    if (propertyValue.contains("linear-gradient")) {
                		        String color = "";
                		        String[] values = propertyValue.split("\\(");
                		        String[] subValues = values[1].split(",");
                		        
                		        if (subValues[0].equals("to left") ||
                		            subValues[0].equals("to right") ||
                		            subValues[0].equals("to top") ||
                		            subValues[0].equals("to bottom") || 
                		            subValues[0].equals("to left top") || 
                		            subValues[0].equals("to left bottom") || 
                		            subValues[0].equals("to right top") || 
                		            subValues[0].equals("to right bottom")) {
                		            
                		            color = subValues[1].split(" ")[0];
                		        } else {
                		            color = subValues[0].split(" ")[0];
                		        }
                		        
                		        targetvalue = targetvalue.replace("@value.linear-gradient.startcolor-stop.color", color);
                		    }
                		    
                		    if (generateConfig.isbExceedTalrifenV24()) {
                		        if (!propertyValue.contains("linear-gradient")) {
    		        		        // Every space-separated token containing '%' is rewritten by
    		        		        // text replacement of that token across the whole value. E.g.
    		        		        // "30%" becomes "calc(50% + (30 - 50%) *
    		        		        // var(--nexa-dir-sign))".
    		        		        String[] temp = propertyValue.split(" ");
    		        		        
    		        		        for (int j = 0 ; j < temp.length ; j++) {
    		        		            if (temp[j].contains("%")) {
    		        		                String percentValue = temp[j].substring(0, temp[j].length() - 1);
    		        		                String tempString = "calc(50% + (" + percentValue + " - 50%) * var(--nexa-dir-sign))"; 
    		        		                
    		        		                propertyValue = propertyValue.replace(temp[j], tempString);
    		        		            } 
    		        		        }
                		        }
                		        
                		        // Only one side keyword is swapped. "left" is checked first, and
                		        // replace changes every occurrence of that word in the value.
                		        if (propertyValue.contains("left")) {
                		            propertyValue = propertyValue.replace("left", "var(--nexa-dir-left)");
                		        } else if (propertyValue.contains("right")) {
                		            propertyValue = propertyValue.replace("right", "var(--nexa-dir-right)");
                		        }
                		        
                		        // A value ending in no-repeat gets an explicit horizontal position
                		        // through the direction variable.
                		        if (propertyValue.endsWith("no-repeat")) {
                		            propertyValue = propertyValue + " var(--nexa-dir-left)";
                		        }
                		    }
                		}
                		
                		// The plain "@value" token is replaced last. Done earlier, it would also
                		// match the start of the specific "@value.xxx" tokens and break them.
                		targetvalue = targetvalue.replace("@value", propertyValue);
                	}                		
                }
                
                // Prefix and suffix join the value with a single space, unlike selector building,
                // which joins the prefix directly.
                pretext = conversionValue.pretext;
                if(pretext != null) 
                {                	
                    pretext = pretext.trim();
                    
                    if(pretext.length() > 0) 
                    {
                    	targetvalue =  pretext + " " + targetvalue;						
                    }
                }               	
                        
                posttext = conversionValue.posttext;
                if(posttext != null) 
                {
                    posttext = posttext.trim();
                    if(posttext.length() > 0) 
                    {
                    	targetvalue = targetvalue + " " + posttext;
                    }
                }						
                
                String replacetargettext = conversionValue.replacetargettext;
                if(replacetargettext != null) {
                    replacetargettext = replacetargettext.trim();
                }
                
                
                // Replacement runs only for a non-blank source string and changes every
                // occurrence.
                String replacesourcetext = conversionValue.replacesourcetext;
                if(replacesourcetext != null) {
                    replacesourcetext = replacesourcetext.trim();
                    
                    if( replacesourcetext.length() > 0 ) {
                        if (targetvalue.contains(replacesourcetext)) {
                            targetvalue = targetvalue.replace(replacesourcetext, replacetargettext);
                        }
                    }
                }
                               
                if( targetvalue.contains("url") )
                {
                    // url() 처리부분이 theme:// 혹은 imagerc:: 로 시작하면 copy resource 의 경로로 치환한다.
                    
                    String version = "";
                    if (targetvalue.indexOf("theme://") >= 0)
                    {
                        targetvalue = targetvalue.replace("theme://", "./");
                        
                        version = generateConfig.getThemeVersion();
                        
                    } else if (targetvalue.indexOf("imagerc::") >= 0)
                    {
                        targetvalue = targetvalue.replace("imagerc::", "./../../../_resource_/_images_/");
                        
                        version = generateConfig.getImagercVersion();
                    }
                    
                    // The version text is inserted verbatim, with no separator, into the first
                    // url( only.
                    if (!version.isEmpty())
                    {
                        // url에 resourceVersion parameter 추가
                        int pos = targetvalue.indexOf("url(");
                        // Both quote styles are searched from the url( position. Double quotes win
                        // when both are found, and an unquoted url(...) gets no version.
                        int endPos1 = targetvalue.indexOf("\")", pos);
                        int endPos2 = targetvalue.indexOf("')", pos);
                        
                        if (endPos1 > 0)
                        {
                            targetvalue = targetvalue.substring(0, endPos1) + version + targetvalue.substring(endPos1);
                            
                        } else if (endPos2 > 0)
                        {
                            targetvalue = targetvalue.substring(0, endPos2) + version + targetvalue.substring(endPos2);
                        }
                    }
                }
                
                // valuefunction is dereferenced, so entries need a non-null value. Its result
                // replaces the value before the emptiness check.
                if( !conversionValue.valuefunction.isEmpty() )
                {
                    targetvalue = callValueFunction(conversionValue.valuefunction, targetvalue);
                }
                
                // An empty final value adds no declaration, so a conversion can drop a property by
                // producing empty text.
                if( !targetvalue.isEmpty() )
                {
                    // For background keys in an RTL property, the stored LTR value goes in front
                    // of the converted value, except when that LTR value holds a gradient or a
                    // url.
                    if (generateConfig.isbExceedTalrifenV24() && rtlCssContext.isRtlProperty) {
                	    if ((key.equals("background") || key.equals("-nexa-background-odd")) 
                	        && !rtlCssContext.ltrMatchValue.contains("linear-gradient")
                	        && !rtlCssContext.ltrMatchValue.contains("url")) {
                	        targetvalue = rtlCssContext.ltrMatchValue + " "  + targetvalue;
                	    }
                	}
                    // createSimple wraps the whole text as one expression member, so the value is
                    // written out as given rather than split into separate terms.
                    newCSS.addDeclaration(new CSSDeclaration(key, CSSExpression.createSimple(targetvalue)));
                }
            }
        }
    }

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
                
                // Reads the last entry, that of the nearest earlier member that added one; a
                // pseudo-class member adds none.
                if(selectorInformationList.get(selectorInformationList.size()-1).isBlank) {//blank라면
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

	/*
	 * Generates a JavaScript map file from a tree of CSS maps. The tree is serialized to JSON text and
	 * spliced into the template held in frameMapjs at its placeholder markers, together with a
	 * status-options block and an image-size cache. Bitmap sizes are read with Commons Imaging, and
	 * SVG sizes come from the width and height attributes of the root element. generateConfig,
	 * themeName, kindType, docBuilder, both image lists and the predefine buffers must be set before
	 * createFileJS runs. Scanning the theme directory removes the names it finds from themeImageList,
	 * so the remaining entries are written afterwards with a size of 0 by 0.
	 */
  
	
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
	    	int idx = containSelector(0, new String[] { ".ListViewBandExpandBarControl"}, iCSSSelectorMembers);
	 	   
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

	/*
	 * Resolves parsed CSS selectors against project meta info, expands -nexa-define(...) references
	 * into predefine values, builds the predefine CSS and JavaScript text buffers, and reformats
	 * generated CSS into @layer blocks. makeSimpleNode reads metaInfoManager and writes nothing
	 * shared. The predefine helpers read predefines and generateConfig. The layer formatters read the
	 * buffers filled by setPredefineValues. formatNormalLayer injects predefine CSS variables only
	 * after setPredefineValues has created predefineCss; before that the field is null and nothing is
	 * inserted.
	 */


	private class LayerAccumulator {
		private final String layerName;
		private StringBuilder css = new StringBuilder();
		private StringBuilder whereCss = new StringBuilder();
		private boolean hasCss = false;
		private boolean hasWhereCss = false;

		LayerAccumulator(String layerName) {
			this.layerName = layerName;
			css.append("@layer ").append(layerName).append(" {\n");
		}

		void appendRule(String cssRule) {
			// Splitting on \r?\n handles both LF and CRLF input. Each line gets one tab of indent
			// inside the layer block, and a blank line follows every rule.
			for (String line : cssRule.split("\\r?\\n")) {
				css.append("\t").append(line).append("\n");
			}
			css.append("\n");
			hasCss = true;
		}

		void appendWhereRule(String cssRule) {
			for (String line : cssRule.split("\\r?\\n")) {
				whereCss.append(" ").append(line).append("\n");
			}
			whereCss.append("\n");
			// A where-rule also counts as content, so hasRule() turns true even when only
			// where-rules were added.
			hasCss = true;
			hasWhereCss = true;
		}

		/**
		 * Clears only the where buffer and its flag; hasCss stays true if anything was appended
		 * earlier.
		 */
		void resetWhere() {
			hasWhereCss = false;
			if (whereCss.length() > 0) {
				whereCss.setLength(0);
			}
		}

		void resetCss() {
			if (css.length() > 0) {
				css.setLength(0);
			}
		}

		boolean hasRule() { return hasCss; }
		boolean hasWhereCss() { return hasWhereCss; }

		/**
		 * Appends a closing brace every time it is called, so a second call would add a second
		 * brace to the same buffer.
		 */
		CSSUnknownRule toRule() {
			css.append(" }\n");
			return new CSSUnknownRule(css.toString());
		}
	}
	
	/**
	 * Walks the selector members in order and appends one SelectorInformation for each class,
	 * combinator or attribute member; other member kinds add nothing. Returns null as soon as a
	 * class cannot be resolved to meta info. The first class is the root object. A class directly
	 * after another node is a modifier of it. A class after a combinator is resolved as a child
	 * control of the last resolved node (preLink).
	 */
	public ArrayList<SelectorInformation> makeSimpleNode(ICommonsList<ICSSSelectorMember> iCSSSelectorMembers) {
		SelectorInformation preLink = null;
		ArrayList<SelectorInformation> nexaCSSLinkList = new ArrayList<SelectorInformation>();
		for (int i = 0; i < iCSSSelectorMembers.size(); i++) {
			SelectorInformation xCSSLink = new SelectorInformation();
			
			ICSSSelectorMember iCSSSelectorMember = iCSSSelectorMembers.get(i);
			if (iCSSSelectorMember instanceof CSSSelectorSimpleMember) {
				CSSSelectorSimpleMember cssSelectorSimpleMember = (CSSSelectorSimpleMember) iCSSSelectorMember;
				if (cssSelectorSimpleMember.isClass()) {
					if (i == 0) {
						xCSSLink.index = i;
						xCSSLink.isDummy = true;
						// The class text is split on dots and the second piece is kept, e.g.
						// ".Button" splits into "" and "Button", giving the id "Button".
						xCSSLink.cssID = cssSelectorSimpleMember.getValue().split("\\.")[1];
						xCSSLink.isCssID = true;
						xCSSLink.metaInfo = metaInfoManager.getMetaInfoByCSS(xCSSLink.cssID);
						if (xCSSLink.metaInfo == null) {
							if( !bMemberLoged ) {
								CSSSourceLocation loc = cssSelectorSimpleMember.getSourceLocation();	
								logger.error("Unknown selector class : " + cssSelectorSimpleMember.getValue() + " : " + xcssPath + " [Line : " + loc.getFirstTokenBeginLineNumber() + "]");
							}
							return null;
						} else {
							xCSSLink.objectInfo = xCSSLink.metaInfo.getObject().getObjectInfo();
							xCSSLink.controlInfo = xCSSLink.metaInfo.getObject().getControlInfo();
							xCSSLink.isBlank = false;
							xCSSLink.isAttribute = false;
							xCSSLink.hasChild = false;
							nexaCSSLinkList.add(xCSSLink);
							preLink = xCSSLink;
						}
					} else {
						xCSSLink.index = i;
						xCSSLink.cssID = cssSelectorSimpleMember.getValue().split("\\.")[1];
						xCSSLink.isCssID = true;
						// No combinator before this class (as in ".Button.selected"), so it is a
						// modifier on the previous node. That node is marked hasChild, no meta
						// lookup is made, and preLink stays on the earlier resolved node.
						if (!nexaCSSLinkList.get(nexaCSSLinkList.size()-1).isBlank) {
							xCSSLink.index = i;
							xCSSLink.hasParent = true;
							
							nexaCSSLinkList.get(nexaCSSLinkList.size()-1).hasChild = true;
							
							xCSSLink.isBlank = false;
							xCSSLink.isAttribute = false;
							xCSSLink.hasChild = false;
							xCSSLink.isDummy = false;
							nexaCSSLinkList.add(xCSSLink);
						} else {
							// After a combinator (as in ".Grid .cell"), the id is looked up by
							// name in the previous node's control list to find its classname. If
							// no control matches, the node is added without metaInfo but still
							// becomes preLink.
							String nexaClassname = null;
							if (preLink.controlInfo != null && preLink.controlInfo.control != null) {
								List<Control> metaInfoControlList = preLink.controlInfo.control;
								for (int j = 0; j < metaInfoControlList.size(); j++) {
									if (metaInfoControlList.get(j).name.equals(xCSSLink.cssID)) {
										nexaClassname = metaInfoControlList.get(j).classname;
										break;
									}
								}
							}
							
							if (nexaClassname != null && !nexaClassname.isEmpty()) {
								xCSSLink.metaInfo = metaInfoManager.getMetaInfoByClassname(nexaClassname);
								if (xCSSLink.metaInfo == null) {
									if( !bMemberLoged ) {
										CSSSourceLocation loc = cssSelectorSimpleMember.getSourceLocation();	
										logger.error("Unknown selector class : " + cssSelectorSimpleMember.getValue() + " : " + xcssPath + " [Line : " + loc.getFirstTokenBeginLineNumber() + "]");
									}
									return null;
								} else {
									xCSSLink.objectInfo = xCSSLink.metaInfo.getObject().getObjectInfo();
									xCSSLink.controlInfo = xCSSLink.metaInfo.getObject().getControlInfo();
								}
							}
							xCSSLink.isBlank = false;
							xCSSLink.isAttribute = false;
							xCSSLink.hasChild = false;
							xCSSLink.isDummy = true;
							nexaCSSLinkList.add(xCSSLink);
							preLink = xCSSLink;
						}
					}
				}
			}
			// Combinator entries are marked isBlank. That flag is what makes the next class
			// resolve as a child control instead of a modifier.
			if (iCSSSelectorMember instanceof ECSSSelectorCombinator) {
				xCSSLink.index = i;
				xCSSLink.isBlank = true;
				xCSSLink.hasChild = false;
				xCSSLink.isDummy = false;
				nexaCSSLinkList.add(xCSSLink);
			}
			// Attribute selectors are stored as a two-item list: attribute name first, then value.
			if (iCSSSelectorMember instanceof CSSSelectorAttribute) {
				CSSSelectorAttribute cssSelectorAttribute = (CSSSelectorAttribute) iCSSSelectorMember;
				xCSSLink.index = i;
				xCSSLink.isAttribute = true;
				xCSSLink.hasChild = false;
				xCSSLink.isDummy = false;
				ArrayList<String> attributeList = new ArrayList<String>();
				attributeList.add(cssSelectorAttribute.getAttrName());
				attributeList.add(cssSelectorAttribute.getAttrValue());
				xCSSLink.selectorAttributeList = attributeList;
				
				nexaCSSLinkList.add(xCSSLink);
			}
		}
		return nexaCSSLinkList;
	}
	
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	
	/**
	 * Returns a fresh copy of themeSet, so callers cannot change the set. Because themeSet is a
	 * HashSet, the order is not defined.
	 */
	public ArrayList<String> getThemeName() {
		return new ArrayList<String>(themeSet);
	}
	
	public void setOutputPath(String outputPath) {
		// A relative outputPath is resolved against the working directory before it is stored as
		// the target path.
		generateConfig.setTargetPath(Paths.get(outputPath).toFile().getAbsolutePath());
	}
	
	public List<String> getBrowerList() {
		return generateConfig.getBrowserList();
	}
	
	public void setBrowserList(ArrayList<String> browserList) {
		generateConfig.setBrowserList(browserList);
	}
	
	public Predefines getPredefines() {
		return predefines;
	}
	
	public void setPredefines(Predefines predefines) {
		this.predefines = predefines;
	}
	
	public int getKindType() {
		return kindType;
	}
	
	public void setKindType(int kindType) {
		this.kindType = kindType;
	}
	
	// Replaces each -nexa-define(...) reference with its predefine value
	public String getPredefineInfo(String propValue) {		
		String value = propValue;		
		if(predefines == null) return propValue;
		if(value.isEmpty()) return propValue;
		
		int start = value.indexOf("-nexa-define(");
		while(start >= 0) {									
			int end = value.indexOf(')', start+defineStrLen);
			if(end < 0) {
				logger.error("Expected ')' : " + value);
				break;
			}
			else {
				String predefStr = value.substring(start, end+1);
				String predefId = value.substring(start+defineStrLen, end);
				if (predefId.startsWith("--")) {
					predefId = predefId.substring(2);
				}
				
				String predefVal = predefines.getPredefineValue(predefId);							
				if(predefVal == null) {
					logger.warn("Cannot find predefine : " + predefId);
					if(start == 0) {
						if(value.length() > predefStr.length() && value.charAt(predefStr.length()) == ' ')
							value = value.replace(predefStr+" " ,"");
						else value = value.replace(predefStr, "");
					}
					else {
						if(value.charAt(start-1) == ' ') value = value.replace(" "+predefStr ,"");
						else value = value.replace(predefStr, "");
					}
				}
				else {
					value = value.replace(predefStr, predefVal);
				}			
			}
			start = value.indexOf("-nexa-define(");		
		}
		
		return value;
	}
	
	/**
	 * Same expansion loop, but the lookup also passes the collision prevent key and the property.
	 * For a root variable of a map property, the whole value is wrapped as a getter. For example,
	 * name "color", object name "X" and value "-nexa-define(a)" become "get color() { return
	 * X(<value of a>) }". Shorthand values are quoted inside the call. The loop then keeps
	 * scanning the wrapped string.
	 */
	private String getPredefineInfo(CSSPropertyGenInfo property) {		
		String value = property.getValue();		
		if(predefines == null) return property.getValue();
		if(value.isEmpty()) return property.getValue();
		
		int start = value.indexOf("-nexa-define(");
		while(start >= 0) {									
			int end = value.indexOf(')', start+defineStrLen);
			if(end < 0) {
				logger.error("Expected ')' : " + value);
				break;
			}
			else {				
				String predefStr = value.substring(start, end+1);
				String predefId = value.substring(start+defineStrLen, end);
				if (predefId.startsWith("--")) {
					predefId = predefId.substring(2);
				}
				
				String predefVal = predefines.getPredefineValue(predefId, generateConfig.getCollisionPreventKey(), property);					
				if(predefVal == null) {
					logger.warn("Cannot find predefine : " + predefId);
					if(start == 0) {
						if(value.length() > predefStr.length() && value.charAt(predefStr.length()) == ' ')
							value = value.replace(predefStr+" " ,"");
						else value = value.replace(predefStr, "");
					}
					else {
						if(value.charAt(start-1) == ' ') value = value.replace(" "+predefStr ,"");
						else value = value.replace(predefStr, "");
					}
				}
				else {
					// root variables of map properties become getter expressions
					if (property.isMap()) {
						if (property.isRootVariable()) {
							// wordWrap is handled separately
							if ("wordWrap".equals(property.getName())) {
								String prefix = "get " + property.getName() + "() { return ";
								if (property.isShorthand()) {
									value = prefix + "'" + value.replace(predefStr, predefVal) + "') }";
								} else {
									value = prefix + value.replace(predefStr, predefVal) + "}";
								}
							} else {
								String prefix = "get " + property.getName() + "() { return " + property.getObjectName() + "(";
								if (property.isShorthand()) {
									value = prefix + "'" + value.replace(predefStr, predefVal) + "') }";
								} else {
									value = prefix + value.replace(predefStr, predefVal) + ") }";
								}
							}
						} else {
							value = value.replace(predefStr, predefVal);
						}
					} else {
						value = value.replace(predefStr, predefVal);
					}
				}			
			}
			start = value.indexOf("-nexa-define(");		
		}
		
		return value;
	}
		
	public GeneratorInfoManager getGeneratorInfoManager() {
		return generatorInfoManager;
	}

	/**
	 * Only "toDecimal" is recognised; any other function name returns the value unchanged.
	 */
	private String callValueFunction(String function, String value) {
		String ret = value;
		if( "toDecimal".equals(function))
		{
			ret = toDecimal(value);			
		}
		
		return ret;
	}
		
	/**
	 * Strips every "%" and divides by 100, then formats to two decimals. For example "50%" gives
	 * 0.5, which becomes "0.50". Text that does not parse is logged and returned as it was.
	 */
	private String toDecimal(String value) {
		if(value == null || value.isEmpty()) {
			return value;
		}		
		
		String newValue = value.replace("%", "");
		
		double dbValue;
		try {
			dbValue = Double.parseDouble(newValue);
			dbValue = dbValue / 100;
		} catch (Exception e) {
			logger.error("Can not parse by number : " + newValue);
			return value;
		}
		
		return String.format("%.2f", dbValue);
	}
	
	/**
	 * Creates or empties all four buffers before filling them, so repeated calls never pile up old
	 * output. With null predefines they stay empty. The parameter is used, not the predefines
	 * field, and predefineObject is not touched.
	 */
	public void setPredefineValues(Predefines predefines) {		
		if(predefineCss == null) predefineCss = new StringBuffer();
		else predefineCss.delete(0, predefineCss.length());
		
		if(predefineMapJs == null) predefineMapJs = new StringBuffer();
		else predefineMapJs.delete(0, predefineMapJs.length());
		
		if(predefineNames == null) predefineNames = new StringBuffer();	
		else predefineNames.delete(0, predefineNames.length());
		
		if(predefineAutoSelect == null) predefineAutoSelect = new StringBuffer();
		else predefineAutoSelect.delete(0, predefineAutoSelect.length());
		
		if(predefines == null) return;		
		predefines.getCssVariables(generateConfig.getCollisionPreventKey(), predefineCss, predefineMapJs, predefineNames, predefineAutoSelect);
	}
	
	/**
	 * For each property type whose map object name starts with "talrifen.", emits one "const Foo =
	 * talrifen.Foo" line per distinct name, joined by a newline and two tabs. Names starting with
	 * "@" and all other names are skipped. Two helper aliases are always appended at the end, even
	 * when no constants were written.
	 */
	public void setPredefineObjects() {
		if(predefineObject == null) predefineObject = new StringBuffer();
		else predefineObject.delete(0, predefineObject.length());
		
		List<CSSPropertyType> propertyTypes = cssInfoManager.metaInfo.cssInfo.CSSPropertyTypeInfo.cssPropertyType;
		List<String> nameList = new ArrayList<String>();
		
		for(CSSPropertyType type : propertyTypes) {					
			String objName = type.getCssmapobjectname();
			if(objName.startsWith("@")) continue;
			if(objName.startsWith("talrifen.")) {
				String varName = objName.replace("talrifen.", "");
				if(nameList.contains(varName)) continue;
				nameList.add(varName);
				if(predefineObject.length() > 0) predefineObject.append("\n\t\t");
				predefineObject.append("const " + varName);
				predefineObject.append(" = " + objName);
			}
		}				
		predefineObject.append("\n");			
		predefineObject.append("\n\t\tconst getCSSPredefineValue = talrifen._getCSSPredefineValue;");
		predefineObject.append("\n\t\tconst getScreenCSSMapValue = talrifen._getScreenCSSMapValue;");
		predefineObject.append("\n");			
	}
	
	final String LAYER_RESET = "@layer reset";
	final String LAYER_BASE = "@layer base";
	final String LAYER_STATE = "@layer state";
	private StringBuilder makeCSSLayerString(String css, String layer) {		
		// remove empty {} following a closing brace
		css = css.replaceAll("(?s)\\}\\s*\\{\\}", "}");
		String result = css;		
		// add new line after :where() { ... } block
		result = result.replaceAll("(?s)(:where\\([^\\)]*\\)\\s*\\{.*?\\})\\s*(\\})", "$1\n\t$2");		
		// blank line between } and @layer
		result = result.replaceAll("\\}\\s*\\n\\s*(@layer)", "}\n\n$1");		
		
		return formatByLayer(result, layer);
	}

	private StringBuilder formatByLayer(String css, String layer) {
		if (LAYER_RESET.equals(layer)) {
			return formatResetLayer(css);
		}
		return formatNormalLayer(css);
	}

	/**
	 * Tab-indents every line and drops the final newline, so the closing " }" follows one " \n"
	 * line.
	 */
	private StringBuilder formatResetLayer(String css) {
		StringBuilder indented = new StringBuilder();
		// Add leading tab to each line
		for (String line : css.split("\\r?\\n")) {
			indented.append("\t").append(line).append("\n");
		}
		if (indented.length() > 0) {
			indented.setLength(indented.length() - 1);
		}

		return new StringBuilder()
				.append(" @layer reset {").append("\n")
				.append(indented).append(" ").append("\n")
				.append(" }").append("\n")
				.append("\n");
	}

	private StringBuilder formatNormalLayer(String css) {
		StringBuilder sb = new StringBuilder(css.length() + 64);
		sb.append(css);

		insertLeadingSpace(sb, LAYER_BASE);
		insertLeadingSpace(sb, LAYER_STATE);

		// insert predefined CSS variables at the start of the base layer
		if (predefineCss != null) {
			String target = LAYER_BASE + " {" + "\n";
			int index = sb.indexOf(target);
			if (index != -1) {
				sb.insert(index + target.length(), predefineCss);
			}
		}

		// space before the last closing brace
		int lastBraceIndex = sb.lastIndexOf("}");
		if (lastBraceIndex != -1) {
			sb.insert(lastBraceIndex, ' ');
		}
		return sb;
	}

	private void insertLeadingSpace(StringBuilder sb, String keyword) {
		int index = sb.indexOf(keyword);
		while (index != -1) {
			// insert a space before keyword unless one is already there
			if (index == 0 || sb.charAt(index - 1) != ' ') {
				sb.insert(index, ' ');
				index++;
			}
			index = sb.indexOf(keyword, index + keyword.length());
		}
	}

	/**
	 * Splits the text into rules using the first '{' and the next '}' after it, so each rule body
	 * is taken to have no nested braces. Text with no further '{' or '}' is copied through as it
	 * is. Rules whose selector contains from are rebuilt by buildWrappedBlock; all others are
	 * rewritten as "selector {body}" followed by a blank line.
	 */
	private String replacementSelector(String css, String layerName, String from, String to) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		int len = css.length();

		while (i < len) {
			// === Parse selector ===
			int braceOpen = css.indexOf('{', i);
			if (braceOpen == -1) {
				out.append(css.substring(i));
				break;
			}

			String selectorPart = css.substring(i, braceOpen).trim();

			// === Parse inner block ===
			int braceClose = css.indexOf('}', braceOpen);
			if (braceClose == -1) {
				out.append(css.substring(i));
				break;
			}

			String bodyPart = css.substring(braceOpen + 1, braceClose);

			// move to next rule
			i = braceClose + 1;

			// === No wrapper selector ===
			if (!selectorPart.contains(from)) {
				if (LAYER_BASE.equals(layerName) && !selectorPart.contains("@layer")) {
					// replaceFirst with an empty pattern matches at position 0, so this only
					// prepends one tab to non-@layer selectors in the base layer.
					selectorPart = selectorPart.replaceFirst("", "\t"); // prepend a tab
				}
				out.append(selectorPart).append(" {").append(bodyPart).append("}\n\n");
				continue;
			}

			// === Wrap selectors in 'to' ===
			out.append(buildWrappedBlock(selectorPart, bodyPart, from, to));
		}

		return out.toString();
	}

	/**
	 * Removes every occurrence of from, then splits on commas. For example, with from "W" and to
	 * ":where", "W.a, W.b" becomes ":where(", then "  .a,", then "  .b", then ") {". Body lines
	 * are trimmed, blank ones dropped, and the rest indented by two spaces.
	 */
	private String buildWrappedBlock(String selectorPart, String bodyPart, String from, String to) {
		// === Split selectors ===
		String cleanedSelector = selectorPart.replace(from, "").trim();
		String[] selectors = cleanedSelector.split(",");

		// === Build output ===
		StringBuilder sb = new StringBuilder();
		sb.append(to).append("(\n");

		for (int i = 0; i < selectors.length; i++) {
			String sel = selectors[i].trim();
			if (!sel.isEmpty()) {
				sb.append("  ").append(sel);
				if (i < selectors.length - 1) {
					sb.append(",");
				}
				sb.append("\n");
			}
		}

		sb.append(") {\n");
		// === Build body block ===
		for (String line : bodyPart.split("\\r?\\n")) {
			if (!line.trim().isEmpty()) {
				sb.append("  ").append(line.trim()).append("\n");
			}
		}
		sb.append("}\n\n");
		return sb.toString();
	}
	
	/**
	 * Follows the border-radius shorthand order: top-left, top-right, bottom-right, bottom-left.
	 * Two values "4px 8px" give 4px, 8px, 4px, 8px. Three values "1 2 3" give 1, 2, 3, 2, so the
	 * missing fourth copies the second. Items past four are dropped with a warning.
	 */
	private static String[] expandRadiusValues(String[] values) {
		String[] result = new String[4];

		switch (values.length) {
			case 1:
				result[0] = result[1] = result[2] = result[3] = values[0];
				break;
			case 2:
				result[0] = result[2] = values[0];
				result[1] = result[3] = values[1];
				break;
			case 3:
				result[0] = values[0];
				result[1] = result[3] = values[1];
				result[2] = values[2];
				break;
			default:
				// 4 or more (ignore extra)
				result[0] = values[0];
				result[1] = values[1];
				result[2] = values[2];
				result[3] = values[3];
				if (values.length > 4) {
					logger.warn("Property value contains too many items (border-radius: " + String.join(" ", values) + ")");
				}
				break;
		}

		return result;
	}

}
