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
package com.talrifen.xcss;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSExpression;
import com.helger.css.decl.CSSStyleRule;
import com.talrifen.build.GenerateConfig;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.generatorInfo.Browser;
import com.talrifen.xcss.info.generatorInfo.Conversion;
import com.talrifen.xcss.info.generatorInfo.ConversionSelector;
import com.talrifen.xcss.info.generatorInfo.ConversionValue;
import com.talrifen.xcss.info.generatorInfo.NodeSelector;
import com.talrifen.xcss.info.generatorInfo.NodeSelectorInfo;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSSManager {
    /**
     * Used only to warn when a four-side shorthand value has more than four items.
     */
    private static Logger logger = LoggerFactory.getLogger(CSSManager.class);
    
    /**
     * Holds null until assigned, yet conversionPropertyChange dereferences it for every non-blank
     * target value and for every url() rewrite. It supplies the isbExceedTalrifenV24 switch and the
     * theme and imagerc version strings.
     */
    GenerateConfig generateConfig;
    
    /**
     * Starts as null; both selector overloads dereference it on their first line, so it must be
     * assigned before either runs.
     */
    GeneratorInfoManager generatorInfoManager = null;
    String conversionInfoCheckBrowser = null;

    /**
     * Read only at the end of conversionPropertyChange: isRtlProperty together with ltrMatchValue
     * decides whether a background value gets the LTR value put in front of it.
     */
    RtlCssContext rtlCssContext = new RtlCssContext();
    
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
    		        		        // "30%" becomes "cal(50% + (30 - 50%) *
    		        		        // var(--nexa-dir-sign))".
    		        		        String[] temp = propertyValue.split(" ");
    		        		        
    		        		        for (int j = 0 ; j < temp.length ; j++) {
    		        		            if (temp[j].contains("%")) {
    		        		                String percentValue = temp[j].substring(0, temp[j].length() - 1);
    		        		                String tempString = "cal(50% + (" + percentValue + " - 50%) * var(--nexa-dir-sign))"; 
    		        		                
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


}
