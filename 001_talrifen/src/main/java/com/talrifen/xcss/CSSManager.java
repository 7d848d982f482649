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
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSKeyframesRule;
import com.helger.css.decl.CSSMediaRule;
import com.helger.css.decl.CSSSelector;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.decl.ICSSSelectorMember;
import com.helger.css.reader.CSSReader;
import com.helger.css.writer.CSSWriter;
import com.helger.css.writer.CSSWriterSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.xcss.handler.CustomICSSParseErrorHandler;
import com.talrifen.xcss.handler.CustomICSSParseExceptionCallback;
import com.talrifen.xcss.info.CSSInfoManager;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.generatorInfo.CSSProperty;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionInfo;
import com.talrifen.xcss.info.generatorInfo.ConversionSelector;
import com.talrifen.xcss.info.xcss.Predefines;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the conversion settings and the per-selector working state shared by the conversion
 * methods; its instance fields are reused across selectors, so one selector is processed at a
 * time.
 */
@SuppressWarnings("rawtypes")
public class CSSManager {
	// logger
	private static Logger logger = LoggerFactory.getLogger(CSSManager.class);
	
	MetaInfoManager metaInfoManager = null;
	GenerateResult generateResult;
	GenerateConfig generateConfig;
	CSSInfoManager  cssInfoManager  =  null;
	/**
	 * Starts null; isProperty and both xcssLoadForCSS variants dereference it, so it must be
	 * populated before any conversion call.
	 */
	GeneratorInfoManager generatorInfoManager = null;
	Predefines predefines = null;

	/**
	 * CSS level used when parsing the generator CData in addCdata.
	 */
	ECSSVersion 			s_eVersion 		  	= ECSSVersion.CSS30;
	/**
	 * Serializes declaration expressions back to text in attributeCheckChange and writes the reset
	 * layer; the constructor turns on URL quoting, so url() values in converted output carry
	 * quotes.
	 */
	CSSWriterSettings 	    aSettings  			= new CSSWriterSettings(ECSSVersion.CSS30, false);
	/**
	 * Built in the constructor with namespace handling, validation, DTD loading, external entities
	 * and entity expansion all switched off.
	 */
	DocumentBuilder 		docBuilder 		  	= null;	
	
	File xcssPathFile = null;
	
	ArrayList<String> themeList = null;
	ArrayList<String> imagercList = null;
	ArrayList<String> themeImageList = null;
		
	String sourceRootPath = null;
	String targetRootPath = null;
	
	String xcssString = null;
	String xcssPath = null;
	String fileName = null;
	String themeName;
	String frameMapjs;
	String serviceFolder = null;
	/**
	 * Matched against each ConversionInfo name in propertyChange and passed to
	 * getCSSSelectorForStatus, so it decides which browser-specific rules apply.
	 */
	String conversionInfoCheckBrowser = null;
		
	StringBuffer predefineCss;
	StringBuffer predefineMapJs;
	StringBuffer predefineNames;
	StringBuffer predefineObject;
	StringBuffer predefineAutoSelect;
		
	final String xcssPredefine = "-nexa-define(";
	final String valueFunctionToDecimal = "toDecimal";
	final String TEMPLATEMAPJS = "TemplateMapjs_82859";
	final String TALRIFEN_TEMPATLE_MAPJS = "TemplateMapjs";
	
	boolean bMemberLoged;
	boolean bMergeXcss;
	/**
	 * Length of the define marker, which is 13 characters for "-nexa-define(".
	 */
	int defineStrLen = xcssPredefine.length();
	int kindType = 0;
	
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
	
}
