/*
 * Turns XML elements for datasets, data objects and other objects into script text that builds
 * each object, sets its properties, wires its events and registers it with its owner. Each
 * conversion method appends to its own buffer field: datasets, dataObjects or objects. Event
 * bindings collect in eventList, and preload entries collect in preload. The bGlobal flag decides
 * how results are placed. When it is set, events are flushed straight into the object's own code
 * and objects are registered through this._add... calls. When it is clear, events stay in
 * eventList and objects are attached with owner.addChild. Callers read the accumulated text back
 * through the getters.
 */
package com.talrifen.build.generate.conversion;

import com.talrifen.build.generate.data.PositionProperties;
import com.talrifen.build.generate.data.RefreshInfoPropertyArray;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.GenerateHelper;
import com.talrifen.build.generate.util.PathUtil;
import com.talrifen.project.MetainfoTypedef;
import com.talrifen.project.metainfo.info.ObjectInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ConversionObject extends ConversionXml {
	private static Logger logger = LoggerFactory.getLogger(ConversionObject.class);

	/**
	 * When true, objects are registered on the enclosing script (this._addDataset, _addDataObject,
	 * _addObject) and their events are bound to the local obj variable. When false, objects are
	 * attached with owner.addChild and events are bound through an owner path.
	 */
	boolean bGlobal = false;
	/**
	 * Each buffer below only grows across conversion calls; nothing in this class clears them
	 * except eventList, which is emptied when global events are flushed.
	 */
	String datasets = "";
	String preload = "";
	String objects = "";
	String dataObjects = "";
	String eventList = "";

	/**
	 * Builds one setter call, or an empty string when attrName is empty. For example, owner "obj",
	 * name "text" and value "a\nb" give obj.set_text(...), with the argument being Common.quote
	 * applied to the escaped text a\\nb. With bStyle set, owner "btn" and name "color" give
	 * btn.style.set_color(...). With an empty owner and bStyle clear, the call is a bare
	 * set_text(...).
	 */
	public static String conversionAttribute(String owner, String attrName, String attrValue, boolean bStyle) {
		String returnStr = "";

		if (attrName.isEmpty())
			return "";

		if (bStyle) {
			returnStr += owner;
			returnStr += ".style.set_";
		} else {
			if (owner.isEmpty())
				returnStr += "set_";
			else {
				returnStr += owner;
				returnStr += ".set_";
			}
		}
		returnStr += attrName;
		returnStr += "(";
		returnStr += com.talrifen.build.generate.generator.Common.quote(replaceCarriageChar(attrValue, false));
		returnStr += ");";
		returnStr += "\r\n";

		return returnStr;
	}

	/**
	 * Escapes backspace, tab, newline, form feed, carriage return, backslash and double quote so
	 * the value can sit inside a quoted script literal. A single quote is escaped only when bJson
	 * is false: It's becomes It\'s, but stays It's for JSON. Every other character, including
	 * other control characters, is copied unchanged.
	 */
	public static String replaceCarriageChar(String orgSentence, boolean bJson) {
		StringBuilder sbReturn = new StringBuilder();
		int nLength = orgSentence.length();
		for (int i = 0; i < nLength; i++) {
			char ch = orgSentence.charAt(i);
			switch (ch) {
			case '\b':
				sbReturn.append("\\b");
				break;
			case '\t':
				sbReturn.append("\\t");
				break;
			case '\n':
				sbReturn.append("\\n");
				break;
			case '\f':
				sbReturn.append("\\f");
				break;
			case '\r':
				sbReturn.append("\\r");
				break;
			case '\\':
				sbReturn.append("\\\\");
				break;
			case '"':
				sbReturn.append("\\\"");
				break;
			case '\'':
				if (bJson) {
					sbReturn.append(ch);
				} else {
					sbReturn.append("\\'");
				}
				break;
			default:
				sbReturn.append(ch);
			}
		}

		return sbReturn.toString();
	}

	/**
	 * Appends a line of the form owner.addEventHandler(<quoted propID>,this.<propVal>,this); so
	 * propVal must name a handler member of the generated script.
	 */
	void conversionEvent(String owner, String propID, String propVal) {
		eventList += owner;
		eventList += ".addEventHandler(";
		eventList += com.talrifen.build.generate.generator.Common.quote(propID);
		eventList += ",";
		eventList += "this.";
		eventList += propVal;
		eventList += ",this);";
		eventList += "\r\n";
	}

	/**
	 * An unknown class is logged and treated as a user property. Its attributes are then emitted
	 * through getSetter(...).set(...) rather than as direct set_ calls.
	 */
	MetainfoTypedef.PROPERTY_TYPE getPropertyType(String classID, String propID) {
		ObjectInfo objectInfo = generator.getObjectInfo(classID);
		if (objectInfo == null) {
			logger.warn(String.format("Cannot find object '%s'.", classID));
			return MetainfoTypedef.PROPERTY_TYPE.property_user;
		}

		return objectInfo.getPropertyType(propID);
	}

	/**
	 * Produces owner.getSetter(<quoted name>).set(<quoted escaped value>); for properties that are
	 * not in the metainfo. Owner "obj", name "myProp" and value "x" give
	 * obj.getSetter(...).set(...) on one line. An empty name yields an empty string.
	 */
	public static String conversionUserProperty(String owner, String attrName, String attrValue) {
		String returnStr = "";

		if (attrName.isEmpty())
			return returnStr;

		if (owner.isEmpty())
			returnStr += "getSetter(";
		else {
			returnStr += owner;
			returnStr += ".getSetter(";
		}

		returnStr += com.talrifen.build.generate.generator.Common.quote(attrName);
		returnStr += ").set(";
		returnStr += com.talrifen.build.generate.generator.Common.quote(replaceCarriageChar(attrValue, false));
		returnStr += ");";
		returnStr += "\r\n";

		return returnStr;
	}

	/**
	 * Returns false and appends nothing unless the node is an element. An empty owner defaults to
	 * this. The constructor line passes the id and the owner, plus .form when bInnerForm is set.
	 */
	public boolean conversionDataset(String owner, Node node, boolean bInnerForm) {
		boolean convertToJson;
		if (node == null || node.getNodeType() != node.ELEMENT_NODE)
			return false;

		if (owner.isEmpty())
			owner = "this";

		Element nodeDataset = (Element) node;

		String tag = nodeDataset.getTagName();
		String ID = nodeDataset.getAttribute("id");

		ObjectInfo objectInfo = generator.getObjectInfo(tag);
		RefreshInfoPropertyArray arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);

		datasets += "\r\n";
		datasets += "obj = new ";
		PathUtil pathUtil = new PathUtil(this.path);
		// xcdl files use the metainfo class name when one is known, otherwise the bare tag,
		// prefixed with "talrifen." only on V24 or later. Other files before V24 always use the
		// bare tag, even when metainfo is known.
		if (pathUtil.getFileExt().equals("xcdl")) {
			if (objectInfo != null) {
				datasets += objectInfo.getClassname();
			} else {
				if (generator.isExceedTalrifenV24()) {
					datasets += "talrifen.";
				}
				datasets += tag;
			}
		} else {
			if (generator.isExceedTalrifenV24()) {
				if (objectInfo != null) {
					datasets += objectInfo.getClassname();
				} else {
					datasets += "talrifen.";
					datasets += tag;
				}
			} else {
				datasets += tag;
			}
		}
		datasets += "(\"";
		datasets += ID;
		datasets += "\", ";
		datasets += owner;

		if (bInnerForm) {
			datasets += ".form";
		}
		datasets += "); ";
		datasets += "\r\n";

		String properties = "";
		String initvalueID = "";

		// This local variable shadows the preload field, so the field is written later through
		// this.preload.
		String preload = "";
		String urlStr = "";
		String arg = "";
		boolean bGenerateRows = true;

		NamedNodeMap attributes = nodeDataset.getAttributes();
		int nCount = attributes.getLength();

		for (int i = 0; i < nCount; i++) {
			Attr attrNode = (Attr) attributes.item(i);
			String propID = attrNode.getName();
			if (propID.equals("id"))
				continue;

			String propVal = attrNode.getValue();
			if (propID.equals("initvalueid")) {
				initvalueID = propVal;
			} else {
				// preload, url and arguments are captured before the skip check, so they still
				// feed the preload entry even when isSkipProperty drops them from the setter
				// output.
				if (propID.equals("preload")) {
					preload = propVal;
				}
				if (propID.equals("url")) {
					urlStr = propVal;
				}
				if (propID.equals("arguments")) {
					arg = propVal;
				}

				// A non-empty binddataobject turns off row generation, which removes the Rows
				// child in both the JSON and the legacy contents paths below.
				if (propID.equals("binddataobject") && !propVal.isEmpty())
					bGenerateRows = false;

				if (GenerateHelper.isSkipProperty(GenerateHelper.SKIP_PROPERTY_TYPE.skip_dataset, propID))
					continue;

				MetainfoTypedef.PROPERTY_TYPE enType = getPropertyType(tag, propID);
				if (enType == MetainfoTypedef.PROPERTY_TYPE.property_event) {
					// In global mode the handler binds to obj and is flushed into this dataset's
					// code below. Otherwise it binds to owner[.form].ID and remains in eventList
					// for the caller.
					if (bGlobal) {
						conversionEvent("obj", propID, propVal);
					} else {
						String eventStr = owner;
						if (bInnerForm) {
							eventStr += ".form";
						}
						eventStr += ".";
						eventStr += ID;
						conversionEvent(eventStr, propID, propVal);
					}
				} else if (enType == MetainfoTypedef.PROPERTY_TYPE.property_user) {
					properties += this.conversionUserProperty("obj", propID, propVal);
				} else {
					propVal = GenerateHelper.checkConvertPropertyValue(propID, enType, propVal);

					// Properties for which check returns true get no direct setter here;
					// toConversionString then appends the array's statements for obj after the
					// regular setters.
					if (!arrRefreshProperties.check(propID, propVal, enType))
						properties += this.conversionAttribute("obj", propID, propVal, false);
				}
			}
		}

		properties += arrRefreshProperties.toConversionString("obj");

		if (bGlobal) {
			properties += this.eventList;
			this.eventList = "";
		}

		if (generator.getMetaInfoManager().getTalrifenLibMajor() > 21) {
			convertToJson = generator.getMetaInfoManager().compareLibVersion(24, 0, 0, 700) >= 0;
		} else {
			convertToJson = (generator.getMetaInfoManager().compareLibVersion(21, 0, 0, 1900) >= 0);
		}

		if (convertToJson) {
			properties += "obj._setContents(";
			properties += Common.makeDatasetJsonString(nodeDataset, bGenerateRows);
			properties += ");";
			properties += "\r\n";
		} else {
			StringBuilder sbContents = new StringBuilder();
			Node nodeTemp = nodeDataset.getFirstChild();
			while (nodeTemp != null) {
				if (nodeTemp.getNodeType() == nodeTemp.ELEMENT_NODE) {
					Element nodeContents = (Element) nodeTemp;
					String nodeName = nodeContents.getTagName();
					if (!bGenerateRows && nodeName.equals("Rows")) {
						nodeTemp = nodeTemp.getNextSibling();
						continue;
					}
					sbContents.append(Common.makeDatasetNodeString(nodeTemp));
				}
				nodeTemp = nodeTemp.getNextSibling();
			}

			properties += "obj._setContents(\"";
			properties += Common.replaceCarriageChar(sbContents.toString());
			properties += "\");";
			properties += "\r\n";
		}
		// Prepending puts set_initvalueid right after the constructor, so it runs before every
		// other setter and before _setContents.
		if (!initvalueID.isEmpty()) {
			properties = "obj.set_initvalueid(\"" + initvalueID + "\");" + "\r\n" + properties;
		}

		datasets += properties;

		if (bGlobal) {
			datasets += "this._addDataset(obj.name, obj);";
		} else {
			datasets += owner;
			datasets += ".addChild(obj.name, obj);";
		}
		datasets += "\r\n";
		datasets += "\r\n";

		// Only a preload value that stringToBoolean accepts adds an entry. For example, url u and
		// id ds1 with arguments a give this._addPreloadList("data","<converted u>","ds1","a"); and
		// without arguments the last field is left out.
		if (!preload.isEmpty() && Common.stringToBoolean(preload)) {
			this.preload += "this._addPreloadList(\"data\"," + "\"";
			urlStr = Common.convertUrl("preload", urlStr);
			this.preload += urlStr;
			this.preload += "\",\"";
			this.preload += ID;
			if (!arg.isEmpty()) {
				this.preload += "\",\"";
				this.preload += arg;
			}
			this.preload += "\");";
			this.preload += "\r\n";
		}

		return true;
	}

	/**
	 * Follows the same layout as conversionDataset, with some differences. No attributes are
	 * skipped. initvalueid ends its iteration early. There is no contents block. The
	 * object-specific output from conversionObjectException is inserted before the
	 * refresh-property statements.
	 */
	public boolean conversionDataObject(String owner, Node node, boolean bInnerForm)
			throws IllegalArgumentException, IllegalAccessException {
		if (node == null || node.getNodeType() != node.ELEMENT_NODE)
			return false;

		if (owner.isEmpty())
			owner = "this";

		Element nodeObject = (Element) node;

		String tag = nodeObject.getTagName();
		String ID = nodeObject.getAttribute("id");

		ObjectInfo objectInfo = generator.getObjectInfo(tag);
		RefreshInfoPropertyArray arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);

		dataObjects += "\r\n";
		dataObjects += "obj = new ";
		PathUtil pathUtil = new PathUtil(this.path);
		if (pathUtil.getFileExt().equals("xcdl")) {
			if (objectInfo != null) {
				dataObjects += objectInfo.getClassname();
			} else {
				if (generator.isExceedTalrifenV24()) {
					dataObjects += "talrifen.";
				}
				dataObjects += tag;
			}
		} else {
			if (generator.isExceedTalrifenV24()) {
				if (objectInfo != null) {
					dataObjects += objectInfo.getClassname();
				} else {
					dataObjects += "talrifen.";
					dataObjects += tag;
				}
			} else {
				dataObjects += tag;
			}
		}
		dataObjects += "(\"";
		dataObjects += ID;
		dataObjects += "\", ";
		dataObjects += owner;

		if (bInnerForm) {
			dataObjects += ".form";
		}
		dataObjects += ");";
		dataObjects += "\r\n";

		String propertiesStr = "";
		String initvalueIDStr = "";
		NamedNodeMap attributes = nodeObject.getAttributes();
		int nCount = attributes.getLength();
		String propIDStr = "";
		String propValStr = "";
		String preload = "";
		String urlStr = "";

		for (int i = 0; i < nCount; i++) {
			Attr attr = (Attr) attributes.item(i);
			propIDStr = attr.getName();
			propValStr = attr.getValue();

			if (propIDStr.equals("id"))
				continue;

			if (propIDStr.equals("initvalueid")) {
				initvalueIDStr = propValStr;
				continue;
			}

			if (propIDStr.equals("preload")) {
				preload = propValStr;
			}

			if (propIDStr.equals("url")) {
				urlStr = propValStr;
			}

			MetainfoTypedef.PROPERTY_TYPE enType = getPropertyType(tag, propIDStr);
			if (enType == MetainfoTypedef.PROPERTY_TYPE.property_event) {
				if (bGlobal) {
					conversionEvent("obj", propIDStr, propValStr);
				} else {
					String eventStr = owner;
					if (bInnerForm) {
						eventStr += ".form";
					}
					eventStr += ".";
					eventStr += ID;
					conversionEvent(eventStr, propIDStr, propValStr);
				}
			} else if (enType == MetainfoTypedef.PROPERTY_TYPE.property_user) {
				propertiesStr += conversionUserProperty("obj", propIDStr, propValStr);
			} else {
				propValStr = GenerateHelper.checkConvertPropertyValue(propIDStr, enType, propValStr);

				if (!arrRefreshProperties.check(propIDStr, propValStr, enType))
					propertiesStr += conversionAttribute("obj", propIDStr, propValStr, false);
			}
		}

		// 특수 타입 객체 처리
		propertiesStr += GenerateHelper.conversionObjectException(this.generator, nodeObject, "");

		propertiesStr += arrRefreshProperties.toConversionString("obj");

		if (bGlobal) {
			propertiesStr += this.eventList;
			this.eventList = "";
		}

		if (!initvalueIDStr.isEmpty()) {
			propertiesStr = "obj.set_initvalueid(\"" + initvalueIDStr + "\");" + "\r\n" + propertiesStr;
		}

		dataObjects += propertiesStr;

		if (bGlobal) {
			dataObjects += "this._addDataObject(obj.name, obj);";
		} else {
			dataObjects += owner;
			dataObjects += ".addChild(obj.name, obj);";
		}
		dataObjects += "\r\n";
		dataObjects += "\r\n";

		// A preload entry is added only when the metainfo class name matches talrifen.DataObject,
		// ignoring case. An unknown class never preloads. The entry has no arguments field and
		// takes its URL from GenerateHelper.convertUrl.
		if (!preload.isEmpty() && Common.stringToBoolean(preload)) {
			if (objectInfo != null && objectInfo.getClassname().equalsIgnoreCase("talrifen.DataObject")) {
				this.preload += "this._addPreloadList(\"dataobject\"," + "\"";
				urlStr = GenerateHelper.convertUrl("preload", urlStr);
				this.preload += urlStr;
				this.preload += "\",\"";
				this.preload += ID;
				this.preload += "\");";
				this.preload += "\r\n";
			}
		}
		return true;
	}

	/**
	 * Takes an Element directly, so the only rejected input is null. The constructor and property
	 * handling match the other conversions.
	 */
	public boolean conversionObject(String owner, Element nodeObject, boolean bInnerForm)
			throws IllegalArgumentException, IllegalAccessException {
		if (nodeObject == null)
			return false;

		if (owner.isEmpty())
			owner = "this";

		String tag = nodeObject.getTagName();
		String ID = nodeObject.getAttribute("id");

		ObjectInfo objectInfo = generator.getObjectInfo(tag);
		RefreshInfoPropertyArray arrRefreshProperties = new RefreshInfoPropertyArray(objectInfo);

		objects += "\r\n";
		objects += "obj = new ";
		PathUtil pathUtil = new PathUtil(this.path);
		if (pathUtil.getFileExt().equals("xcdl")) {
			if (objectInfo != null) {
				objects += objectInfo.getClassname();
			} else {
				if (generator.isExceedTalrifenV24()) {
					objects += "talrifen.";
				}
				objects += tag;
			}
		} else {
			if (generator.isExceedTalrifenV24()) {
				if (objectInfo != null) {
					objects += objectInfo.getClassname();
				} else {
					objects += "talrifen.";
					objects += tag;
				}
			} else {
				objects += tag;
			}
		}
		objects += "(\"";
		objects += ID;
		objects += "\", ";
		objects += owner;

		if (bInnerForm) {
			objects += ".form";
		}
		objects += ");";
		objects += "\r\n";

		String properties = "";
		String initValueID = "";

		NamedNodeMap attributes = nodeObject.getAttributes();
		int count = attributes.getLength();
		for (int i = 0; i < count; i++) {
			Attr attr = (Attr) attributes.item(i);
			String propID = attr.getName();
			String propVal = attr.getValue();

			if (propID.equals("id")) {
				continue;
			}

			if (propID.equals("initvalueid")) {
				initValueID = propVal;
			} else {
				MetainfoTypedef.PROPERTY_TYPE enType = getPropertyType(tag, propID);
				if (enType == MetainfoTypedef.PROPERTY_TYPE.property_event) {
					// Global binding to obj happens only on V24 and later. In every other case the
					// handler targets this.<ID>, ignoring owner and bInnerForm, and the line stays
					// in eventList.
					if (bGlobal && generator.isExceedTalrifenV24()) {
						conversionEvent("obj", propID, propVal);
					} else {
						conversionEvent("this." + ID, propID, propVal);
					}
				} else if (enType == MetainfoTypedef.PROPERTY_TYPE.property_user) {
					properties += this.conversionUserProperty("obj", propID, propVal);
				} else {
					propVal = GenerateHelper.checkConvertPropertyValue(propID, enType, propVal);

					if (!arrRefreshProperties.check(propID, propVal, enType))
						properties += this.conversionAttribute("obj", propID, propVal, false);
				}
			}
		}

		properties += GenerateHelper.conversionObjectException(this.generator, nodeObject, "");
		properties += arrRefreshProperties.toConversionString("obj");

		if (bGlobal && generator.isExceedTalrifenV24()) {
			properties += this.eventList;
			this.eventList = "";
		}

		if (!initValueID.isEmpty()) {
			properties = "obj.set_initvalueid(\"" + initValueID + "\");" + "\r\n" + properties;
		}

		objects += properties;

		// A LiteDBParameters child adds statements from conversionLiteDBStatement after the
		// properties and before the object is registered, so they act on the obj instance that has
		// just been configured.
		Node node = Common.getChildNode(nodeObject, "LiteDBParameters", 0);
		if (node != null) {
			objects += GenerateHelper.conversionLiteDBStatement(nodeObject);
		}

		if (bGlobal) {
			objects += "this._addObject(obj.name, obj);";
		} else {
			objects += owner;
			objects += ".addChild(obj.name, obj);";
		}
		objects += "\r\n";
		objects += "\r\n";

		return true;
	}

	/**
	 * Emits owner.move(left,top,width,height,right,bottom); in that fixed order, with each
	 * position value passed through quoteOrNull.
	 */
	public String conversionMoveMethod(String owner, PositionProperties pos) {
		String returnStr = owner;
		returnStr += ".move(";
		returnStr += com.talrifen.build.generate.generator.Common.quoteOrNull(pos.getLeft());
		returnStr += ",";
		returnStr += com.talrifen.build.generate.generator.Common.quoteOrNull(pos.getTop());
		returnStr += ",";
		returnStr += com.talrifen.build.generate.generator.Common.quoteOrNull(pos.getWidth());
		returnStr += ",";
		returnStr += com.talrifen.build.generate.generator.Common.quoteOrNull(pos.getHeight());
		returnStr += ",";
		returnStr += com.talrifen.build.generate.generator.Common.quoteOrNull(pos.getRight());
		returnStr += ",";
		returnStr += com.talrifen.build.generate.generator.Common.quoteOrNull(pos.getBottom());
		returnStr += ");";
		returnStr += "\r\n";

		return returnStr;
	}

	/**
	 * Holds only the handlers not yet flushed, which in non-global mode means every event
	 * collected so far.
	 */
	public String getEventList() {
		return eventList;
	}

	public String getDatasets() {
		return datasets;
	}

	public String getPreload() {
		return preload;
	}

	public String getObjects() {
		return objects;
	}

	public String getDataObjects() {
		return dataObjects;
	}
}
