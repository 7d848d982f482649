/*
 * Holds one style entry (property ID, pseudo state and value), all empty when built with no
 * arguments.
 */
package com.talrifen.build.generate.data;

public class StyleProperty {
	
	String propID;
	String pseudo;
	String propValue;
	
	public StyleProperty(){
		propID = "";
		pseudo = "";
		propValue = "";
	}
	
	public StyleProperty(String propID, String pseudo,
			String propValue) {
		this.propID = propID;
		this.pseudo = pseudo;
		this.propValue = propValue;
	}

	public boolean compareProperty(StyleProperty prop)
	{		
		if(this.propID.equalsIgnoreCase(prop.getPropID()) || this.propID.equalsIgnoreCase(prop.getPseudo())) return true;
		return false;
	}
	
	/**
	 * Matches when the IDs are equal ignoring case and the pseudos are too, or both pseudos are
	 * null; for example ("color", "hover") matches ("COLOR", "Hover") but not ("color", "normal").
	 */
	public boolean compareProperty(String propID, String pseudo)
	{
		if(this.propID.equalsIgnoreCase(propID) && (this.pseudo == null ? pseudo == null : this.pseudo.equalsIgnoreCase(pseudo))) return true;
		return false;
	}
	
	public String getPropID() {
		return propID;
	}
	public void setPropID(String propID) {
		this.propID = propID;
	}
	public String getPseudo() {
		return pseudo;
	}
	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}
	public String getPropValue() {
		return propValue;
	}
	public void setPropValue(String propValue) {
		this.propValue = propValue;
	}
}
