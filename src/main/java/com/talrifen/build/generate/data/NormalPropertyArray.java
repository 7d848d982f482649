/*
 * Ordered list of NormalProperty entries, matched by ID without regard to case, that renders into
 * generated code through a StringBuilder. add finds an entry with findNormalProperty and either
 * updates its type and value or appends a new entry, so repeated IDs collapse into one slot.
 * toConversionString visits entries in insertion order and appends each non-empty conversion.
 */
package com.talrifen.build.generate.data;

import com.talrifen.build.generate.conversion.ConversionObject;
import com.talrifen.build.generate.generator.GenerateHelper;
import com.talrifen.project.MetainfoTypedef.PROPERTY_TYPE;

import java.util.ArrayList;

public class NormalPropertyArray extends ArrayList<NormalProperty>{
	private static final long serialVersionUID = -8575739198286907936L;

	/**
	 * Upsert: after add("left", "10", t), calling add("LEFT", "20", t) overwrites the same entry
	 * with 20 instead of appending a second one.
	 */
	public void add(String propID, String propValue, PROPERTY_TYPE enType)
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
	 * property_notused entries are dropped. property_user entries use conversionUserProperty;
	 * every other type goes to conversionAttribute, and property_url values are first rewritten by
	 * GenerateHelper.convertUrl.
	 */
	public String toConversionString(String owner)
	{
		StringBuilder returnStr = new StringBuilder();
		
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
					String propValue = item.getValue();
					if(item.getType() == PROPERTY_TYPE.property_url)
						propValue = GenerateHelper.convertUrl(item.getID(), item.getValue());
					
					// The placeholder innerdataset entry, whose ID and value are both exactly
					// "innerdataset", is left out of the output.
					if(item.getType() == PROPERTY_TYPE.property_innerdataset)
					{
						if(item.getID().equals("innerdataset") &&
								item.getValue().equals("innerdataset"))
							continue;
					}
					conv = ConversionObject.conversionAttribute(owner, item.getID(), propValue, false);
				}
				
				if(!conv.isEmpty())
					returnStr.append(conv);
			}
		}
		
		return returnStr.toString();
	}
}
