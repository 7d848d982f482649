/*
 * Turns the Predefines section of an XCSS document into generated text. The lookups walk the
 * groups in order and resolve a predefined id either to its literal value or to an expression that
 * refers to a CSS variable. getCssVariables handles groups of type root-cssvariable and
 * root-class-cssvariable, passing each define list to getRootVariables. That method writes CSS
 * custom-property declarations into one buffer and matching script object entries into another,
 * while gathering alternate-value and RTL redirections. These are appended as extra rule blocks
 * after all groups are done, followed by constant declarations for every variable name seen.
 */
package com.talrifen.xcss.info.xcss;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.talrifen.xcss.CSSPropertyGenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Predefines {
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "Group")
	public List<Group> groupList;

	public List<Group> getGroupList() {
		return groupList;
	}

	/**
	 * Maps physical position keywords to logical ones, for example left to start and middle to
	 * center. Lookup is exact and case-sensitive, and any other value returns null, meaning no alt
	 * variable is emitted for it.
	 */
	private class CssPositionMapper
	{
		private final Map<String, String> altMap = new HashMap<>();

		private CssPositionMapper() {
			altMap.put("left", "start");
			altMap.put("right", "end");
			altMap.put("top", "start");
			altMap.put("middle", "center");
			altMap.put("bottom", "end");
		}

		public String get(String key) {
			return altMap.get(key);
		}
	}
	CssPositionMapper cssPositionMapper = new CssPositionMapper();

	/**
	 * Returns the first non-null value across groups in list order; a group whose matching Define
	 * has no value is passed over and later groups are tried.
	 */
	public String getPredefineValue(String id) {
		if (groupList != null) {
			Group group = null;
			String value = null;
			for (int grpIdx = 0; grpIdx < groupList.size(); grpIdx++) {
				group = groupList.get(grpIdx);
				value = group.getPredefineValue(id);
				if (value != null)
					return value;
			}
		}
		return null;
	}

	/**
	 * Unlike the one-argument form, stops at the first group that declares the id even when its
	 * value is null; key is not used. Groups with no type or type replace-text inline the literal
	 * value. Any other type yields a variable reference: for a map target, id "main-color" gives
	 * getCSSPredefineValue(main_color), with the lower-cased property name as a second argument
	 * for wordWrap and edge; otherwise it gives var(--main-color).
	 */
	public String getPredefineValue(String id, String key, CSSPropertyGenInfo info) {

		if (groupList == null)
			return null;

		Group group = null;
		String type = null;
		int grpIdx = 0;
		while (grpIdx < groupList.size()) {
			group = groupList.get(grpIdx);
			if (group.isPredefinedId(id)) {
				type = group.getType();
				if (type == null || type.equals("replace-text")) {
					return group.getPredefineValue(id);
				} else {
					if (info.isMap()) {
						// Marks the property as depending on a root variable before the call
						// expression is returned.
						info.setRootVariable(true);
						if (info.getName().equals("wordWrap") || info.getName().equals("edge")) {
							return "getCSSPredefineValue(" + id.replace("-", "_") + ",\"" + info.getName().toLowerCase() + "\")";
						}
						else {
							return "getCSSPredefineValue(" + id.replace("-", "_") + ")";
						}
					} else {
						return "var(--" + id + ")";
					}
				}
			}
			grpIdx++;
		}
		return null;

	}

	/**
	 * Appends to four caller-owned buffers, and a group's script entry is preceded by a separator
	 * only when bufMapjs already has content, so a non-empty buffer continues an existing list.
	 * Groups of any other type are skipped.
	 */
	public void getCssVariables(String key, StringBuffer bufCss, StringBuffer bufMapjs, StringBuffer bufNames, StringBuffer bufAutoSelect) {
		if (groupList == null)
			return;

		Group group = null;
		String id = null;
		String type = null;
		List<Define> defines = null;
		List<String> names = new ArrayList<>(); 	// xcss의 변수명을 수집하여 frame에서 변수선언하기 위함.
		int count = groupList.size();
		// Root groups gather alt redirections here, classAltValues keeps one builder per class id
		// in encounter order, refAltValues holds ref-based alt redirections from all groups, and
		// rootRtlValues holds the RTL redirections of every group.
		StringBuilder rootAltValues = new StringBuilder();
		Map<String, StringBuilder> classAltValues = new LinkedHashMap<>();
		StringBuilder refAltValues = new StringBuilder();
		StringBuilder rootRtlValues = new StringBuilder();
		for (int grpIdx = 0; grpIdx < count; grpIdx++) {
			group = groupList.get(grpIdx);
			id = group.getId();
			type = group.getType();
			if("root-cssvariable".equalsIgnoreCase(type))
			{
				defines = group.getDefineList();
				if (defines != null && defines.size() > 0) {
					if(bufMapjs.length()>0)
					{
						bufMapjs.append(",\n\t\t\t");
					}
					// With a non-empty key the root group's script entry is named "root";
					// otherwise the group's own id is used.
					bufMapjs.append("\"").append((key!=null && !key.isEmpty())?"root":id).append("\" : {\n");
					getRootVariables(defines, key, bufCss, bufMapjs, names, rootAltValues, refAltValues, rootRtlValues);
					bufCss.append("\n");
					bufMapjs.append("\t\t\t}");
				}
			}
			else if("root-class-cssvariable".equalsIgnoreCase(type))
			{
				// The last flag compares against the final group of any type, so whether a
				// trailing comma is written depends on where this group sits in the whole list.
				getPredefineGroupAutoSelect(group, bufAutoSelect, grpIdx==(count-1));

				defines = group.getDefineList();
				if (defines != null && defines.size() > 0) {
					// A class group's declarations are nested in an "&.id" rule, so they apply
					// only when that class is present.
					bufCss.append("\t &.").append(id).append(" {\n");
					if(bufMapjs.length()>0)
					{
						bufMapjs.append(",\n\t\t\t");
					}
					bufMapjs.append("\"").append(id).append("\" : {\n");
					getRootVariables(defines, key, bufCss, bufMapjs, names, classAltValues.computeIfAbsent(id, k -> new StringBuilder()), refAltValues, rootRtlValues);
					bufCss.append("\t }\n\n");
					bufMapjs.append("\t\t\t}");
				}
			}
		}
		// Root alt redirections and all ref-based alt redirections share one rule block, which is
		// written only when some root define held a position keyword value; ref redirections alone
		// produce no root block.
		if(rootAltValues.length()>0) {
			bufCss.append("\t.nexaicontext, \n").append("\t.nexacontentsboxflex {").append(rootAltValues).append(refAltValues).append("\n\t}\n\n");
		}

		// Each class with alt redirections gets its own block, again followed by every ref-based
		// redirection.
		for (Map.Entry<String, StringBuilder> entry : classAltValues.entrySet())
		{
			if (entry.getValue().length()>0)
				bufCss.append("\t&.").append(entry.getKey()).append(".nexacroicontext, \n").append("\t&.").append(entry.getKey()).append(".nexacontentsboxflex {").append(entry.getValue()).append(refAltValues).append("\n\t}\n\n");
		}

		// The ltr block reuses the RTL text with --rtl replaced by --ltr, so "--dir:
		// var(--rtl-dir);" becomes "--dir: var(--ltr-dir);" there, while the rtl block uses the
		// text unchanged.
		if (rootRtlValues.length()>0) {
			String convRtl = rootRtlValues.toString();
			bufCss.append("\t.htmlcontrol:dir(ltr) {").append(convRtl.replace("--rtl", "--ltr")).append("\n\t}\n\n");
			bufCss.append("\t.htmlcontrol:dir(rtl) {").append(rootRtlValues).append("\n\t}\n\n");
		}

		// Closes the object that the first getPredefineGroupAutoSelect call opened.
		if(bufAutoSelect.length()>0)
		{
			bufAutoSelect.append("\n\t\t}");
		}

		// xcss 변수목록을 상수 선언으로 변환
		for(String name : names)
		{
			bufNames.append("\n");
			// Dashes cannot appear in the constant name, so "main-color" becomes const main_color
			// = "main-color";.
			if(name.indexOf("-") >= 0) {
				bufNames.append("\t\tconst " + name.replace("-", "_"));
			}else {
				bufNames.append("\t\tconst " + name);
			}
			bufNames.append(" = \"" + name + "\";");
		}
		bufNames.append("\n");
	}

	/**
	 * A define with a value writes "--id:value;" and a script property holding that value. A
	 * define with no value but a ref writes "--id: var(--ref);" and a getter that resolves ref at
	 * run time. A define with neither is skipped.
	 */
	private void getRootVariables(List<Define> defines, String key, StringBuffer bufCss, StringBuffer bufMapjs, List<String> names, StringBuilder sbAltValue, StringBuilder refAltValue, StringBuilder rtlValues) {
		Define define = null;
		String value = null;
		String rtlvalue = null;
		String ref = null;
		String id = null;
		for (int idx = 0; idx < defines.size(); idx++) {
			define = defines.get(idx);
			if (define != null) {
				id = define.getId();
				value = define.getValue();
				rtlvalue = define.getRtlValue();
				if (value != null) {
					if(value.indexOf("theme://")>=0)
					{
						value = value.replace("theme://", "./");
					}

					if(rtlvalue!=null && rtlvalue.indexOf("theme://")>=0)
					{
						rtlvalue = rtlvalue.replace("theme://", "./");
					}

					if (idx > 0) {
						bufCss.append("\n");
						bufMapjs.append(",\n");
					}
					getCssDefineId(key, id, bufCss);
					bufCss.append(value).append(";");

					// RTL 값이 있으면 ltr/rtl 변수를 함께 선언
					if (rtlvalue != null) {
						rtlValues.append("\n\t  --").append(id).append(":").append(" var(--rtl-").append(id).append(");");
						bufCss.append("\n\t  --ltr-").append(id).append(":").append(value).append(";");
						bufCss.append("\n\t  --rtl-").append(id).append(":").append(rtlvalue).append(";");
					} else {
						// Without an RTL value, only a position keyword gets an alt variant: value
						// "left" adds "--alt-id:start;" and collects "--id: var(--alt-id);" into
						// the group's alt buffer.
						String altValue = cssPositionMapper.get(value);	// left : start로 변경 ..
						if (altValue!=null)
						{
							sbAltValue.append("\n\t  --").append(id).append(":").append(" var(--alt-").append(id).append(");");
							bufCss.append("\n\t  --alt-").append(id).append(":").append(altValue).append(";");
						}
					} 
					bufMapjs.append("\t\t\t\t");
					bufMapjs.append("\"").append(id).append("\"").append(":");
					// Double quotes are escaped so the value stays a valid quoted string in the
					// script text.
					bufMapjs.append("\"").append(value.replace("\"", "\\\"")).append("\"");
				} else {
					ref = define.getRef();
					if(ref==null)
					{
						continue;
					}

					if (idx > 0) {
						bufCss.append("\n");
						bufMapjs.append(",\n");
					}
					getCssDefineId(key, id, bufCss);
					bufCss.append(" var(--");
					bufCss.append(ref).append(");");

					// A ref define mirrors the variants of the variable it references: ltr and rtl
					// ones when it has its own rtlvalue, otherwise an alt variant pointing at the
					// referenced alt variable.
					if(rtlvalue!=null) {
						bufCss.append("\n\t  --ltr-").append(id).append(":").append(" var(--ltr-").append(ref).append(");");
						bufCss.append("\n\t  --rtl-").append(id).append(":").append(" var(--rtl-").append(ref).append(");");

						rtlValues.append("\n\t  --").append(id).append(":").append(" var(--rtl-").append(id).append(");");
					} else {
						bufCss.append("\n\t  --alt-").append(id).append(":").append(" var(--alt-").append(ref).append(");");
						
						refAltValue.append("\n\t  --").append(id).append(":").append(" var(--alt-").append(id).append(");");
					}
					bufMapjs.append("\t\t\t\t");
					bufMapjs.append("get \"").append(id).append("\"()");
					bufMapjs.append(" { return talrifen._getCSSPredefineValue(\"");
					bufMapjs.append(ref);
					bufMapjs.append("\"); }");
				}

				// xcss의 변수명을 수집하여 frame에서 변수선언하기 위함.
				if(!names.contains(id))
				{
					// names keeps first-seen order without duplicates across all groups, so an id
					// defined in several groups yields one constant.
					names.add(id);
				}
			}
		}
		bufCss.append("\n");
		bufMapjs.append("\n");
	}

	/**
	 * key is not used; each declaration starts as tab-indented "--id:", and the caller appends the
	 * value.
	 */
	private void getCssDefineId(String key, String id, StringBuffer bufCss) {
		bufCss.append("\t  --");
		bufCss.append(id);
		bufCss.append(":");
	}

	/**
	* root-class-cssvariable 그룹의 속성정보를 autoselect 정보로 등록한다.
	* @param group xcss root-class-cssvariable 그룹
	* @param buffer autoselect 등록할 정보
	* @param last 마지막 그룹 여부
	*/
	private void getPredefineGroupAutoSelect(Group group, StringBuffer buffer, boolean last) {

		// Only the first call opens the object; getCssVariables closes it once all groups are
		// done.
		if(buffer.length()<=0) {
			buffer.append("{\n");
		}

		Map<String, String> attributes = group.getOtherAttributes();
		// Only attributes not bound to id or type are emitted, as quoted strings with no escaping,
		// in HashMap iteration order.
		if (attributes != null && !attributes.isEmpty()) {

			buffer.append("\t\t\t\"").append(group.getId()).append("\":{\n");	// id
			List<String> keys = new ArrayList<>(attributes.keySet());
			int count = keys.size();
			for (int idx=0;idx<count;idx++)
			{
				String key = keys.get(idx);

				buffer.append("\t\t\t\t\"").append(key).append("\":");
				buffer.append("\"").append(attributes.get(key)).append("\"");
				if(idx < count-1)
				{
					buffer.append(",");
				}
				buffer.append("\n");
			}
			buffer.append("\t\t\t}");
			if(!last)
			{
				buffer.append(",\n");
			}
		}
	}
}
