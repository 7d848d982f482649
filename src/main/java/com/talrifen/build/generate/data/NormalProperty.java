/*
 * Holds one property entry (its type, ID and value), and two entries count as the same property
 * when their IDs match ignoring case; the no-argument form starts as property_normal with an empty
 * ID and value.
 */
package com.talrifen.build.generate.data;

import com.talrifen.project.MetainfoTypedef.PROPERTY_TYPE;

public class NormalProperty {
		
	PROPERTY_TYPE enType;
	String propID;
	String propValue;	

	public NormalProperty()	{
		enType = PROPERTY_TYPE.property_normal;
		propID = "";
		propValue = "";
	}
	
	public NormalProperty(PROPERTY_TYPE enType, String propID, String propValue)
	{
		this.enType = enType;
		this.propID = propID;
		this.propValue = propValue;
	}
	
	/**
	 * Both overloads compare only the ID, ignoring case, so type and value play no part; a null ID
	 * on this entry throws NullPointerException.
	 */
	public boolean compareProperty(NormalProperty prop)
	{
		if(this.propID.equalsIgnoreCase(prop.propID)) return true;
		return false;
	}
	
	public boolean compareProperty(String propID)
	{
		if(this.propID.equalsIgnoreCase(propID)) return true;
		return false;
	}
	
	public PROPERTY_TYPE getType()
	{
		return enType;
	}

	public void setType(PROPERTY_TYPE type) {
		this.enType = type;
	}

	public void setValue(String value) {
		this.propValue = value;		
	}
	
	public String getValue()
	{
		return propValue;
	}
	
	public String getID()
	{
		return propID;
	}
}
