/*
 * A mutable id and string pair with two boolean flags; it can be copied and compared by id, then
 * by string.
 */
package com.talrifen.build.generate.data;

public class ValueStr {
	public String id;
	public String str;
	public boolean type;
	public boolean extlib;
	
	/**
	 * Starts with empty strings, so compare and the other compare methods work on a fresh
	 * instance.
	 */
	public ValueStr() {
		this.id = "";
		this.str = "";
		this.type = false;
		this.extlib = false;
	}
	
	public ValueStr(String id, String str, boolean type, boolean extlib) {
		this.id = id;
		this.str = str;
		this.type = type;
		this.extlib = extlib;
	}
	
	/**
	 * Leaves type and extlib at their default false.
	 */
	public ValueStr(String id, String str) {
		this.id = id;
		this.str = str;
	}
	
	public ValueStr(ValueStr val) {
		this.id = val.id;
		this.str = val.str;
		this.type = val.type;
		this.extlib = val.extlib;
	}
	
	public void clear() {
		this.id = "";
		this.str = "";
		this.type = false;
		this.extlib = false;
	}
	
	public String getId() {
		return id;
	}

	public String getStr() {
		return str;
	}
	
	public boolean isType() {
		return type;
	}

	public boolean isExtlib() {
		return extlib;
	}

	public void set(String id, String str) {
		this.id = id;
		this.str = str;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setStr(String str) {
		this.str = str;
	}
	
	public void setType(boolean type) {
		this.type = type;
	}
	
	public void setExtlib(boolean extlib) {
		this.extlib = extlib;
	}
	
	/**
	 * Orders by id, then by str on a tie; for example ("a","z") against ("a","b") gives a positive
	 * value. Both ids and both strs must be non-null, or compareTo throws NullPointerException.
	 */
	public int compare(ValueStr item) {
		int ret = this.id.compareTo(item.id);
		return ret == 0 ? this.str.compareTo(item.str) : ret;
	}
	
	public int compareId(String id) {
		return this.id.compareTo(id);
	}
	
	public int compareStr(String str) {
		return this.str.compareTo(str);
	}
}
