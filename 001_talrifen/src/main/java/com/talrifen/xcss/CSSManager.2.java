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
package com.talrifen.xcss;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSExpression;
import com.helger.css.decl.CSSSelector;
import com.helger.css.decl.CSSSelectorSimpleMember;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.decl.ICSSSelectorMember;
import com.helger.css.writer.CSSWriterSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionSelector;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CSSManager {
	
	GenerateConfig generateConfig;
	GeneratorInfoManager generatorInfoManager = null;
	/**
	 * Used every time a declaration's expression is turned back into text before it is re-wrapped
	 * as a simple expression.
	 */
	CSSWriterSettings aSettings = new CSSWriterSettings (ECSSVersion.CSS30, false);
	/**
	 * Passed both to the status selector lookup and to every RTL method; the browser argument of
	 * the merge method is used only for addCdata.
	 */
	String conversionInfoCheckBrowser = null;
	
	/**
	 * Reinitialized once per selector in the merge loop, and read afterwards by addCSS_dirRTL
	 * through its rtlResult map.
	 */
	RtlCssContext rtlCssContext = new RtlCssContext();
	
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
}
