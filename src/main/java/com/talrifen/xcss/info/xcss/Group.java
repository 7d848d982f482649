/*
 * Binds a Group element: its id, its type and a flat list of Define children, with any attribute
 * not bound to a field collected into otherAttributes by the any-setter. The lookups scan the
 * define list in order and stop at the first id match. Predefines reads type to decide how the
 * group is rendered, and turns otherAttributes into autoselect entries.
 */
package com.talrifen.xcss.info.xcss;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Group {
	@JacksonXmlProperty(isAttribute = true)
	public String id;

	@JacksonXmlProperty(isAttribute = true)
	public String type;

	/**
	 * With wrapping off, Define elements sit directly under Group with no wrapper element; the
	 * list stays null when the group has none.
	 */
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "Define")
	public List<Define> defineList;
	public Map<String, String> otherAttributes = new HashMap<>();

	/**
	 * Jackson calls this once for each attribute that has no matching field, so id and type never
	 * land here; the cast assumes attribute values arrive as strings, and HashMap keeps no
	 * attribute order.
	 */
	@JsonAnySetter
	public void setOtherAttributes(String key, Object value) {
		otherAttributes.put(key, (String) value);
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public List<Define> getDefineList() {
		return defineList;
	}

	public Map<String, String> getOtherAttributes() {
		return otherAttributes;
	}

	/**
	 * Returns the value of the first Define whose id matches, or null when the list is null or
	 * nothing matches; id must be non-null because equals is called on it. A match whose value is
	 * null also yields null, which is why isPredefinedId is a separate check.
	 */
	public String getPredefineValue(String id) {
		if (defineList != null) {
			Define define = null;
			for (int idx = 0; idx < defineList.size(); idx++) {
				define = defineList.get(idx);
				if (define != null && id.equals(define.getId())) {
					return define.getValue();
				}
			}
		}

		return null;
	}

	public boolean isPredefinedId(String id) {
		if (defineList != null) {
			Define define = null;
			for (int idx = 0; idx < defineList.size(); idx++) {
				define = defineList.get(idx);
				if (define != null && id.equals(define.getId())) {
					return true;
				}
			}
		}

		return false;
	}
}
