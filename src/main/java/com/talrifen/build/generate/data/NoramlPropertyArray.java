/*
 * Keeps an ordered list of NormalProperty entries, matched by ID without regard to case, and turns
 * them into generated code text. add goes through findNormalProperty: it updates the entry it
 * finds or appends a new one, so each ID appears once as long as entries are added only through
 * add. toConversionString then walks the list in insertion order and joins the text that
 * ConversionObject returns for each entry it keeps.
 */
package com.talrifen.build.generate.data;

import com.talrifen.build.generate.conversion.ConversionObject;
import com.talrifen.build.generate.generator.GenerateHelper;
import com.talrifen.project.MetainfoTypedef;
import com.talrifen.project.MetainfoTypedef.PROPERTY_TYPE;

import java.util.ArrayList;

public class NoramlPropertyArray extends ArrayList<NormalProperty>{
	private static final long serialVersionUID = -4842076202939943813L;

	public void add(String propID, String propValue, MetainfoTypedef.PROPERTY_TYPE enType)
	{
		NormalProperty item = findNormalProperty(propID);
		
		if(item != null)
		{
			item.setType(enType);
			item.setValue(propValue);
		}
		else
		{
			item = new NormalProperty(enType, propID, propValue);
			// Resolves to ArrayList.add(NormalProperty), not to this three-argument overload, so
			// there is no recursion.
			this.add(item);
		}
	}
	
	public NormalProperty findNormalProperty(String propID)
	{
		NormalProperty item = null;
		int count = size();
		
		for(int i = 0; i < count; i++)
		{
			item = get(i);
			
			if(item != null)
			{
				if(item.compareProperty(propID)) return item;
			}
		}
		
		return null;
	}

	/**
	 * Entries typed property_notused are skipped. User properties go to conversionUserProperty and
	 * all other types go to conversionAttribute, with URL types first rewritten by
	 * GenerateHelper.convertUrl.
	 */
	public String toConversionString(String owner)
	{
		String returnStr = "";
		
		NormalProperty item = null;
		
		int count = size();
		
		for(int i = 0; i < count; i++)
		{
			item = get(i);
			
			if(item != null)
			{
				if(item.getType() == PROPERTY_TYPE.property_notused) continue;
				
				String conv;
				if(item.getType() == PROPERTY_TYPE.property_user)
					conv = ConversionObject.conversionUserProperty(owner, item.getID(), item.getValue());
				else
				{
					String value = item.getValue();
					if(item.getType() == PROPERTY_TYPE.property_url)
						value = GenerateHelper.convertUrl(item.getID(), item.getValue());
					
					if(item.getType() == PROPERTY_TYPE.property_innerdataset)
					{
						// An innerdataset entry whose ID and value are both exactly "innerdataset"
						// produces no output.
						if(item.getID().equals("innerdataset") &&
								item.getValue().equals("innerdataset"))
							continue;
					}
					conv = ConversionObject.conversionAttribute(owner, item.getID(), value, false);
				}
				
				if(!conv.isEmpty())
					returnStr += conv;
			}
		}
		
		return returnStr;
	}
}
