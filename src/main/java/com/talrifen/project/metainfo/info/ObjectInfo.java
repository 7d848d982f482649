package com.talrifen.project.metainfo.info;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.talrifen.project.MetainfoTypedef.PROPERTY_TYPE;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The ObjectInfo element of a meta info file. Its attributes describe the class (id is the object
 * id used in forms, inheritance the class name of the parent class); its children list the
 * contents, the properties and the event handlers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObjectInfo {
	@JacksonXmlProperty(isAttribute = true)
	public String id = "";
	@JacksonXmlProperty(isAttribute = true)
	public String classname = "";
	@JacksonXmlProperty(isAttribute = true)
	public String inheritance = "";
	@JacksonXmlProperty(isAttribute = true)
	public String group = "";
	@JacksonXmlProperty(isAttribute = true)
	public String subgroup = "";
	@JacksonXmlProperty(isAttribute = true)
	public String csstypename = "";
	@JacksonXmlProperty(isAttribute = true)
	public String csscontrolname = "";
	@JacksonXmlProperty(isAttribute = true)
	public String edittype = "";
	@JacksonXmlProperty(isAttribute = true)
	public String edittypecomponent = "";
	@JacksonXmlProperty(isAttribute = true)
	public String contents = "";
	@JacksonXmlProperty(isAttribute = true)
	public String useinitvalue = "";
	@JacksonXmlProperty(isAttribute = true)
	public String defaultwidth = "";
	@JacksonXmlProperty(isAttribute = true)
	public String defaultheight = "";

	@JacksonXmlProperty(localName = "ContentsInfo")
	ContentsInfo contentsInfo;

	@JacksonXmlElementWrapper(localName = "PropertyInfo")
	@JacksonXmlProperty(localName = "Property")
	List<Property> propertyInfo = new ArrayList<>();

	@JacksonXmlElementWrapper(localName = "EventHandlerInfo")
	@JacksonXmlProperty(localName = "EventHandler")
	List<Property> eventHandlerInfo = new ArrayList<>();

	/**
	 * The object info of the class named by inheritance, set by MetaInfoManager once all meta info
	 * is loaded; null for a class without a known parent.
	 */
	@JsonIgnore
	ObjectInfo parentInfo;

	public String getClassname() {
		return classname;
	}

	/**
	 * The value of the attribute field named fieldName, "" when there is no such field or it has no
	 * value.
	 */
	public String getObjectInfoValue(String fieldName) throws IllegalArgumentException, IllegalAccessException {
		Field field;
		try {
			field = ObjectInfo.class.getField(fieldName);
		} catch (NoSuchFieldException e) {
			return "";
		}
		Object value = field.get(this);
		return value != null ? value.toString() : "";
	}

	public ContentsInfo getContentsInfo() {
		return contentsInfo;
	}

	public boolean isUseInitValue() {
		return Boolean.parseBoolean(useinitvalue);
	}

	/**
	 * True when this class or one of its parent classes is className.
	 */
	public boolean CheckInheritanceClass(String className) {
		for (ObjectInfo info = this; info != null; info = info.parentInfo) {
			if (info.classname.equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks a property up by name, ignoring case; null when the object has no such property.
	 */
	public Property findPropertyInfo(String propID) {
		return findByKey(propertyInfo, propID);
	}

	/**
	 * Event handlers are property_event, properties unknown to the meta info property_user.
	 */
	public PROPERTY_TYPE getPropertyType(String propID) {
		if (findByKey(eventHandlerInfo, propID) != null) {
			return PROPERTY_TYPE.property_event;
		}
		Property property = findPropertyInfo(propID);
		if (property == null) {
			return PROPERTY_TYPE.property_user;
		}
		if (property.isUnused()) {
			return PROPERTY_TYPE.property_notused;
		}
		if (property.getEdittype().equalsIgnoreCase("url")) {
			return PROPERTY_TYPE.property_url;
		}
		if (property.getEdittype().equalsIgnoreCase("InnerDatasetID")) {
			return PROPERTY_TYPE.property_innerdataset;
		}
		return PROPERTY_TYPE.property_normal;
	}

	/**
	 * The properties in file order. Read-only, init-only and unused properties are in the list only
	 * when the matching flag is true.
	 */
	public List<Property> getPropertyInfoList(boolean bReadonly, boolean bInitonly, boolean bUnused) {
		List<Property> list = new ArrayList<>();
		if (propertyInfo == null) {
			return list;
		}
		for (Property property : propertyInfo) {
			if (accept(property, bReadonly, bInitonly, bUnused)) {
				list.add(property);
			}
		}
		return list;
	}

	/**
	 * As getPropertyInfoList(boolean, boolean, boolean), limited to the properties of the given
	 * edittype (ignoring case).
	 */
	public List<Property> getPropertyInfoList(String edittype, boolean bReadonly, boolean bInitonly, boolean bUnused) {
		List<Property> list = new ArrayList<>();
		for (Property property : getPropertyInfoList(bReadonly, bInitonly, bUnused)) {
			if (property.getEdittype().equalsIgnoreCase(edittype)) {
				list.add(property);
			}
		}
		return list;
	}

	/**
	 * The properties named in the refreshinfo of propID, filtered by the flags as in
	 * getPropertyInfoList; empty when propID is unknown or refreshes nothing.
	 */
	public List<Property> getRefreshInfoPropertyList(String propID, boolean bReadonly, boolean bInitonly, boolean bUnused) {
		List<Property> list = new ArrayList<>();
		Property property = findPropertyInfo(propID);
		if (property == null) {
			return list;
		}
		for (String name : property.getRefreshinfo().split(",")) {
			Property refresh = findPropertyInfo(name.trim());
			if (refresh != null && accept(refresh, bReadonly, bInitonly, bUnused)) {
				list.add(refresh);
			}
		}
		return list;
	}

	/**
	 * Called by MetaInfoManager to link the parent class.
	 */
	public void setParentInfo(ObjectInfo parentInfo) {
		this.parentInfo = parentInfo;
	}

	static boolean accept(Property property, boolean bReadonly, boolean bInitonly, boolean bUnused) {
		if (property.isReadonly() && !bReadonly) return false;
		if (property.isInitonly() && !bInitonly) return false;
		if (property.isUnused() && !bUnused) return false;
		return true;
	}

	static Property findByKey(List<Property> list, String propID) {
		if (list == null || propID == null) {
			return null;
		}
		for (Property property : list) {
			if (property.getKey().equalsIgnoreCase(propID)) {
				return property;
			}
		}
		return null;
	}
}
