/*
 * Keeps JsVariable entries in insertion order, adds them by name and option, and looks them up by
 * index or by exact name.
 */
package com.talrifen.build.generate.regacy.script;

import java.util.ArrayList;

/**
 * Variable list
 */
public class VariableList extends ArrayList<JsVariable> {

	private static final long serialVersionUID = 6630294489423710286L;

	public VariableList() {
		JsVariable variable = new JsVariable();
	}
	
	/**
	 * Returns the first matching index, or -1. An entry with a null name throws
	 * NullPointerException.
	 */
	int Find(String name) {
		JsVariable	pVar = null;
		int nCount = this.size();
		for(int i = 0; i < nCount; ++i) {
			pVar = this.get(i);
			if(pVar.name.equals(name)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Scans from the end, so with duplicate names it returns the latest entry: for names a, b, a
	 * this gives 2 where Find gives 0.
	 */
	int ReverseFind(String name) {
		JsVariable	pVar = null;
		int nCount = this.size();
		for(int i = nCount - 1; i >= 0; --i) {
			pVar = this.get(i);
			if(pVar.name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	int AddVariable(String name, int opt	) {
		JsVariable pVar = new JsVariable();
		pVar.name = name;
		pVar.opt = opt;
		pVar.pBlock = null;
		
		this.add(pVar);
		
		return this.size() - 1;
	}
	
	/**
	 * Out-of-range indexes give null instead of an exception.
	 */
	public JsVariable GetAt(int nIndex)	{
		if(!CheckIndex(nIndex)) {
			return null;
		}
		return this.get(nIndex);
	}
	private boolean CheckIndex(int nIndex) {
		return 0 <= nIndex && nIndex < this.size();
	}
}
