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
package com.talrifen.xcss;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.helger.commons.collection.impl.ICommonsList;
import com.helger.commons.io.file.SimpleFileIO;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSSelectorSimpleMember;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.writer.CSSWriter;
import com.helger.css.writer.CSSWriterSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.generatorInfo.CSSFile;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.Define;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.imaging.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CSSManager {
	private static Logger logger = LoggerFactory.getLogger(CSSManager.class);

	/**
	 * Collects the output paths that were written successfully, and, for merge builds, the paths
	 * to exclude.
	 */
	GenerateResult generateResult;
	/**
	 * Supplies the version flags, the module-developer flag and the theme and collision-prevent
	 * keys that pick branches throughout this class.
	 */
	GenerateConfig generateConfig;

	// generatorInfoManager
	GeneratorInfoManager generatorInfoManager = null;

	// WriterSetting
	CSSWriterSettings aSettings = new CSSWriterSettings(ECSSVersion.CSS30, false);

	// xcssFilePath
	String xcssPath = null;
	/**
	 * Read by the kindType 1 and 2 theme names and by both resource name builders.
	 */
	String fileName = null;		// Generated File Name.
	String themeName;

	/**
	 * Set by getGeneratorInfoCData to the nodename of the cssFile entry whose name matched the
	 * browser.
	 */
	String conversionInfoCheckBrowser = null;
	
	/**
	 * When true, cssFileCreateForResource also reports each written path to
	 * generateResult.generateExclude.
	 */
	boolean bMergeXcss;
	/**
	 * Read by themeFileNameByBrowser to pick the name pattern, and by getGeneratorInfoCData, which
	 * under V21+ emits defines only when this is 0 or less.
	 */
	int kindType = 0; 		// 0 : theme js , 1: xcssrc js, 2: xcssrc project

	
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
}
