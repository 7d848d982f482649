/*
 * Collects style entries keyed by ID plus pseudo state and renders them as generated code. add
 * updates the value of an entry matching both keys or appends a new one, so one ID can appear once
 * for each pseudo. toConversionString emits the "normal" entries first as owner-prefixed attribute
 * conversions, then each other pseudo as a setStyleValue call ending in a CRLF line break.
 */
package com.talrifen.build.generate.data;

import com.talrifen.build.generate.conversion.ConversionObject;
import com.talrifen.build.generate.generator.GenerateHelper;

import java.util.ArrayList;

public class StylePropertyArray extends ArrayList<StyleProperty>{

	private static final long serialVersionUID = -3857948232895783589L;

	final String STYLE_PSEUDO_NORMAL = "normal";
	
	public void add(String propID, String pseudo, String propValue)
	{
		StyleProperty item = findStyleProperty(propID, pseudo);
		
		if(item != null)
		{
			item.setPseudo(pseudo);
			item.setPropValue(propValue);
		}
		else
		{
			item = new StyleProperty(propID, pseudo, propValue);
			this.add(item);
		}
	}
	
	StyleProperty findStyleProperty(String propID, String pseudo)
	{
		StyleProperty item = null;
		int count = size();
		
		for(int i = 0; i < count; i++)
		{
			item = get(i);
			
			if(item != null)
			{
				if(item.compareProperty(propID, pseudo)) return item;
			}
		}
		
		return null;
	}

	public String toConversionString(String owner)
	{
		String normal = "";
		String pseudo = "";
		
		StyleProperty item = null;
		
		int count = size();
		
		for(int i = 0; i < count; i++)
		{
			item = get(i);
			
			if(item != null)
			{
				// Rewrites the stored value in place, so each entry keeps the converted value
				// after this call returns.
				item.setPropValue(GenerateHelper.convertUrl(item.getPropID(), item.getPropValue()));
				
				// The comparison is exact and case-sensitive: a pseudo of "Normal" takes the
				// setStyleValue branch, and a null pseudo throws NullPointerException.
				if(item.getPseudo().equals(this.STYLE_PSEUDO_NORMAL))
				{
					normal += owner;
					normal += ".";
					normal += ConversionObject.conversionAttribute("style", item.getPropID(), item.getPropValue(), false);
				}
				else
				{
					pseudo += owner;
					pseudo += ".style.setStyleValue(\"";
					pseudo += item.getPropID();
					pseudo += "\",\"";
					pseudo += item.getPseudo();
					pseudo += "\",\"";
					pseudo += item.getPropValue();
					pseudo += "\");";
					pseudo += "\r\n";
				}
			}
		}
		
		return normal + pseudo;
	}
}
