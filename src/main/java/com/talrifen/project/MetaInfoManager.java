package com.talrifen.project;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.talrifen.project.entity.TypeDefinition;
import com.talrifen.project.entity.xml.Module;
import com.talrifen.project.metainfo.info.MetaInfo;
import com.talrifen.project.metainfo.info.ObjectInfo;
import com.talrifen.project.metainfo.json.JsonModule;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The meta info of every class the project can use, read from the module jsons of the library
 * (framework/Framework.json and the modules of the type definition) and the meta info files they
 * list in objInfo, plus the library version from framework/Framework.json.
 */
public class MetaInfoManager {
	private static Logger logger = LoggerFactory.getLogger(MetaInfoManager.class);

	XmlMapper xmlMapper = new XmlMapper();
	ObjectMapper jsonMapper = new ObjectMapper();

	Path projectPath;
	Path talrifenLibPath;
	String language;

	Map<String, MetaInfo> metaInfoForClassname = new LinkedHashMap<>();
	Map<String, MetaInfo> metaInfoForCSS = new HashMap<>();
	Map<String, String> defaultClassName = new HashMap<>();

	String talrifenLibVersion = "";
	int talrifenLibMajor;
	int talrifenLibMinor;
	int talrifenLibPatch;
	int talrifenLibBuild;

	/**
	 * Reads the version "major.minor.patch.build" of framework/Framework.json; missing parts are 0.
	 */
	public void loadTalrifenLibVersion() throws IOException {
		Path frameworkJson = talrifenLibPath.resolve("framework").resolve("Framework.json");
		JsonModule framework = jsonMapper.readValue(frameworkJson.toFile(), JsonModule.class);
		String version = framework.getVersion() != null ? framework.getVersion().replaceAll("^\"|\"$", "") : "";

		talrifenLibVersion = version;
		int[] parts = new int[4];
		String[] values = version.split("\\.");
		for (int i = 0; i < parts.length && i < values.length; i++) {
			try {
				parts[i] = Integer.parseInt(values[i].trim());
			} catch (NumberFormatException e) {
				parts[i] = 0;
			}
		}
		talrifenLibMajor = parts[0];
		talrifenLibMinor = parts[1];
		talrifenLibPatch = parts[2];
		talrifenLibBuild = parts[3];
		logger.info("Library version    : " + talrifenLibVersion);
	}

	/**
	 * Below zero when the library is older than the given version, zero when equal, above zero
	 * when newer.
	 */
	public int compareLibVersion(int major, int minor, int patch, int build) {
		int[] lib = { talrifenLibMajor, talrifenLibMinor, talrifenLibPatch, talrifenLibBuild };
		int[] other = { major, minor, patch, build };
		for (int i = 0; i < lib.length; i++) {
			if (lib[i] != other[i]) {
				return Integer.compare(lib[i], other[i]);
			}
		}
		return 0;
	}

	/**
	 * Reads the meta info files of framework/Framework.json and of each module of the type
	 * definition. A module json or meta info file that cannot be read is logged and skipped.
	 */
	public void loadMataInfo(TypeDefinition typeDefinition, Path projectPath, Path talrifenLibPath, String language) throws IOException {
		this.projectPath = projectPath;
		this.talrifenLibPath = talrifenLibPath;
		this.language = language;

		metaInfoForClassname.clear();
		metaInfoForCSS.clear();
		defaultClassName.clear();

		List<String[]> moduleJsons = new ArrayList<>();
		moduleJsons.add(new String[] { "framework", "Framework.json" });
		if (typeDefinition != null && typeDefinition.getModules() != null && typeDefinition.getModules().getModule() != null) {
			for (Module module : typeDefinition.getModules().getModule()) {
				moduleJsons.add(new String[] { "component", module.getUrl() });
			}
		}

		for (String[] moduleJson : moduleJsons) {
			JsonModule jsonModule = getModuleJsonObject(moduleJson[0], moduleJson[1]);
			if (jsonModule == null || jsonModule.getObjInfo() == null) {
				continue;
			}
			Path moduleDir = getModuleJsonPath(moduleJson[0], moduleJson[1]).getParent();
			for (String objInfo : jsonModule.getObjInfo()) {
				Path infoPath = moduleDir.resolve(objInfo).normalize();
				try {
					addMetaInfo(xmlMapper.readValue(infoPath.toFile(), MetaInfo.class));
				} catch (IOException e) {
					logger.error("Failed to load file : " + infoPath);
				}
			}
		}

		// link each class to the class it inherits from
		for (MetaInfo metaInfo : metaInfoForClassname.values()) {
			ObjectInfo objectInfo = metaInfo.getObject().getObjectInfo();
			objectInfo.setParentInfo(findObjectInfoByClassName(objectInfo.inheritance));
		}
		logger.debug("Loaded meta info : " + metaInfoForClassname.size() + " classes");
	}

	void addMetaInfo(MetaInfo metaInfo) {
		if (metaInfo == null || metaInfo.getObject() == null || metaInfo.getObject().getObjectInfo() == null) {
			return;
		}
		ObjectInfo objectInfo = metaInfo.getObject().getObjectInfo();
		metaInfoForClassname.put(objectInfo.classname, metaInfo);
		if (!objectInfo.id.isEmpty()) {
			defaultClassName.put(objectInfo.id, objectInfo.classname);
		}
		// csstypename lists the CSS names comma separated, text from "[" on dropped; a class without
		// one is known by its csscontrolname.
		String cssNames = !objectInfo.csstypename.isEmpty() ? objectInfo.csstypename : objectInfo.csscontrolname;
		for (String cssName : cssNames.split(",")) {
			int pos = cssName.indexOf('[');
			if (pos >= 0) {
				cssName = cssName.substring(0, pos);
			}
			cssName = cssName.trim();
			if (!cssName.isEmpty() && !metaInfoForCSS.containsKey(cssName)) {
				metaInfoForCSS.put(cssName, metaInfo);
			}
		}
	}

	public Map<String, MetaInfo> getMetaInfoForClassname() {
		return metaInfoForClassname;
	}

	public MetaInfo getMetaInfoByClassname(String className) {
		if (className == null) {
			return null;
		}
		return metaInfoForClassname.get(className);
	}

	public MetaInfo getMetaInfoByCSS(String cssName) {
		if (cssName == null) {
			return null;
		}
		return metaInfoForCSS.get(cssName);
	}

	/**
	 * null when the class is unknown.
	 */
	public ObjectInfo findObjectInfoByClassName(String className) {
		MetaInfo metaInfo = getMetaInfoByClassname(className);
		if (metaInfo == null || metaInfo.getObject() == null) {
			return null;
		}
		return metaInfo.getObject().getObjectInfo();
	}

	/**
	 * The class name of an object id such as "Button"; "" when the id is unknown.
	 */
	public String getDefaultClassName(String objectId) {
		String className = defaultClassName.get(objectId);
		return className != null ? className : "";
	}

	/**
	 * Reads a module json into a new object on every call; null when it cannot be read. An
	 * "extlib::" name is under the project's _extlib_ folder, a "plugin::" name under _plugins_,
	 * any other under the library folder dirName.
	 */
	public JsonModule getModuleJsonObject(String dirName, String fileName) {
		Path jsonPath = getModuleJsonPath(dirName, fileName);
		try {
			return jsonMapper.readValue(jsonPath.toFile(), JsonModule.class);
		} catch (IOException e) {
			logger.error("Failed to load file : " + jsonPath);
			return null;
		}
	}

	Path getModuleJsonPath(String dirName, String fileName) {
		if (fileName.indexOf("extlib::") >= 0) {
			return projectPath.resolve("_extlib_").resolve(fileName.replace("extlib::", "")).normalize();
		}
		if (fileName.indexOf("plugin::") >= 0) {
			return projectPath.resolve("_plugins_").resolve(fileName.replace("plugin::", "")).normalize();
		}
		Path libJson = talrifenLibPath.resolve(dirName).resolve(fileName).normalize();
		// deploy's Merger names an extlib module without its prefix: not in the library, it is the project's
		if (!libJson.toFile().exists() && dirName.equals("component")) {
			return projectPath.resolve("_extlib_").resolve(fileName).normalize();
		}
		return libJson;
	}

	public String getTalrifenLibVersion() {
		return talrifenLibVersion;
	}

	public int getTalrifenLibMajor() {
		return talrifenLibMajor;
	}

	public int getTalrifenLibMinor() {
		return talrifenLibMinor;
	}

	public int getTalrifenLibPatch() {
		return talrifenLibPatch;
	}

	public int getTalrifenLibBuild() {
		return talrifenLibBuild;
	}
}
