/*
 * Builds a fixed set of NormalProperty slots from an ObjectInfo's refresh-info properties, each
 * starting as property_notused with an empty value. check fills only slots that already exist, and
 * reset returns every slot to that starting state, so the inherited toConversionString emits only
 * slots that check has set since the last reset.
 */
package com.talrifen.build.generate.data;

import com.talrifen.project.MetainfoTypedef.PROPERTY_TYPE;
import com.talrifen.project.metainfo.info.ObjectInfo;
import com.talrifen.project.metainfo.info.Property;

import java.util.ArrayList;
import java.util.List;

public class RefreshInfoPropertyArray extends NormalPropertyArray{
	private static final long serialVersionUID = -2533886790686995296L;

	public RefreshInfoPropertyArray(ObjectInfo info) {
		if(info != null)
		{
			List<Property> arrProperty = info.getPropertyInfoList(true, true, false);			
			List<Property> arrRefreshInfo = new ArrayList<Property>();
			
			int count = arrProperty.size();
			
			for(int i = 0; i < count; i++)
			{
				// A key returned for several properties ends up as a single slot, because add
				// updates an existing case-insensitive match.
				List<Property> arrInfo = info.getRefreshInfoPropertyList(arrProperty.get(i).getKey(), true, true, false);
				arrRefreshInfo.addAll(arrInfo);				
			}
			
			count = arrRefreshInfo.size();
			
			for(int i = 0; i < count; i++)
			{				
				add(arrRefreshInfo.get(i).getKey(), "", PROPERTY_TYPE.property_notused);
			}
		}
	}
	
	/**
	 * Returns false for an unknown ID instead of appending it, so the slot set fixed by the
	 * constructor never grows.
	 */
	public boolean check(String propID, String propValue, PROPERTY_TYPE enType)
	{
		NormalProperty item = findNormalProperty(propID);
		
		if(item != null)
		{
			item.setType(enType);
			item.setValue(propValue);
			return true;
		}
		
		return false;
	}
	
	public void reset()
	{
		NormalProperty item = null;
		
		int count = size();
		
		for(int i = 0; i < count; i++)
		{
			item = get(i);
			
			if(item != null)
			{
				item.setValue("");
				item.setType(PROPERTY_TYPE.property_notused);
			}
		}
	}
}
