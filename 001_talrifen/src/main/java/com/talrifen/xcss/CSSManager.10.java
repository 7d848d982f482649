/*
 * Resolves parsed CSS selectors against project meta info, expands -nexa-define(...) references
 * into predefine values, builds the predefine CSS and JavaScript text buffers, and reformats
 * generated CSS into @layer blocks. makeSimpleNode reads metaInfoManager and writes nothing
 * shared. The predefine helpers read predefines and generateConfig. The layer formatters read the
 * buffers filled by setPredefineValues. formatNormalLayer injects predefine CSS variables only
 * after setPredefineValues has created predefineCss; before that the field is null and nothing is
 * inserted.
 */
package com.talrifen.xcss;

import com.helger.commons.collection.impl.ICommonsList;
import com.helger.css.CSSSourceLocation;
import com.helger.css.decl.CSSSelectorAttribute;
import com.helger.css.decl.CSSSelectorSimpleMember;
import com.helger.css.decl.CSSUnknownRule;
import com.helger.css.decl.ECSSSelectorCombinator;
import com.helger.css.decl.ICSSSelectorMember;
import com.talrifen.build.GenerateConfig;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.metainfo.info.Control;
import com.talrifen.xcss.info.CSSInfoManager;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.cssInfo.CSSPropertyType;
import com.talrifen.xcss.info.xcss.Predefines;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSSManager {
	
	private static Logger logger = LoggerFactory.getLogger(CSSManager.class);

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

	MetaInfoManager metaInfoManager = null;

	GenerateConfig generateConfig;
	CSSInfoManager cssInfoManager = null;
	GeneratorInfoManager generatorInfoManager = null;

	Predefines predefines = null;
	
	String xcssPath = null;
	
	String themeName;
	HashSet<String> themeSet = new HashSet<String>();
	
	StringBuffer predefineCss;
	StringBuffer predefineMapJs;
	StringBuffer predefineNames;
	StringBuffer predefineObject;
	StringBuffer predefineAutoSelect;

	/**
	 * When true, unknown-selector errors are not logged, but makeSimpleNode still returns null for
	 * them.
	 */
	boolean bMemberLoged;
	
	/**
	 * Length of the prefix "-nexa-define(" (13). Adding it to a match position skips to the first
	 * character of the predefine id.
	 */
	int defineStrLen = "-nexa-define(".length();
	
	int kindType = 0;
	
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
						if (!nexaCSSLinkList.get(i-1).isBlank) {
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
