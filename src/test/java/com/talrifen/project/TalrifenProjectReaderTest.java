/*
 * Reads the sample project through TalrifenProjectReader and checks the meta info built from the
 * library's component JSON files and the project's type definition. Tests cover the library
 * version and how versions compare, class lookups, module JSON reading, the ignore-compress list
 * and property rules. Each test builds its own reader, so no state is shared between tests.
 */
package com.talrifen.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrifen.project.MetainfoTypedef.PROPERTY_TYPE;
import com.talrifen.project.entity.IgnoreCompress;
import com.talrifen.project.metainfo.info.ObjectInfo;
import com.talrifen.project.metainfo.info.Property;
import com.talrifen.project.metainfo.json.JsonModule;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TalrifenProjectReaderTest {
	static final Path SAMPLE = Paths.get("src/test/resources/sample");
	static final String XPRJ = SAMPLE.resolve("project/Sample.xprj").toString();
	static final String LIB = SAMPLE.resolve("lib").toString();

	/** The reader as Main drives it: paths, ignore list, meta info, then the library version. */
	static TalrifenProjectReader readSample() throws Exception {
		TalrifenProjectReader reader = new TalrifenProjectReader();
		reader.setPaths(XPRJ, LIB);
		reader.setIgnoreCompressFilePath(SAMPLE.resolve("project/ignorecompress.xml").toString());
		reader.getMetaInfoManager().loadTalrifenLibVersion();
		return reader;
	}

	@Test
	void readsSampleProjectAsMainDoes() throws Exception {
		TalrifenProjectReader reader = readSample();
		MetaInfoManager metaInfo = reader.getMetaInfoManager();

		assertEquals("24.0.0.800", metaInfo.getTalrifenLibVersion());
		assertEquals(24, metaInfo.getTalrifenLibMajor());
		assertEquals(800, metaInfo.getTalrifenLibBuild());
		assertTrue(metaInfo.compareLibVersion(24, 0, 0, 700) >= 0);
		assertTrue(metaInfo.compareLibVersion(24, 0, 1, 0) < 0);

		// by class name and by object id, from a component json's objInfo
		assertEquals("Button", metaInfo.findObjectInfoByClassName("talrifen.Button").getObjectInfoValue("csstypename"));
		assertEquals("talrifen.NormalDataset", metaInfo.getDefaultClassName("Dataset"));
		// A type with no default class yields an empty string, and an unknown class name yields
		// null rather than an exception.
		assertEquals("", metaInfo.getDefaultClassName("Grid"));
		assertNull(metaInfo.findObjectInfoByClassName("talrifen.Grid"));
		// The meta info found by the CSS name Button lists talrifen.Static as its first control
		// class.
		assertEquals("talrifen.Static", metaInfo.getMetaInfoByCSS("Button").getObject().getControlInfo().control.get(0).classname);

		// The extlib:: form is accepted as the module name and yields that module's script list.
		JsonModule extlib = metaInfo.getModuleJsonObject("component", "extlib::ExtLib.json");
		assertEquals(List.of("ExtLib/ExtUtil.js"), extlib.getScripts());

		List<String> ignored = reader.getIgnoreCompress().stream().map(IgnoreCompress::getPath).collect(Collectors.toList());
		// Each path keeps the form written in ignorecompress.xml, backslashes included.
		assertEquals(List.of("Lib/common.xjs.js", "_extlib_\\ExtLib\\ExtUtil.js"), ignored);
		// The type definition is expected beside the absolute project file.
		assertEquals(Paths.get(XPRJ).toAbsolutePath().resolveSibling("typedefinition.xml"), reader.getTypeDefinitionPath());
	}

	@Test
	void missingUrlOfXprjFails(@TempDir Path dir) throws Exception {
		Path xprj = dir.resolve("Broken.xprj");
		Files.writeString(xprj, "<Project version=\"2.1\"><TypeDefinition url=\"./conf/typedefinition.xml\"/></Project>");
		TalrifenProjectReader reader = new TalrifenProjectReader();
		reader.setPaths(xprj.toString(), LIB);

		// The type definition url is resolved against the project file's folder; while
		// conf/typedefinition.xml is absent, getMetaInfoManager throws FileNotFoundException.
		assertThrows(FileNotFoundException.class, reader::getMetaInfoManager);

		// the same url resolves once the file is in that folder
		Files.createDirectories(dir.resolve("conf"));
		Files.copy(SAMPLE.resolve("project/typedefinition.xml"), dir.resolve("conf/typedefinition.xml"));
		// The failed call leaves nothing behind that stops a second call on the same reader from
		// succeeding.
		assertTrue(reader.getMetaInfoManager().getMetaInfoForClassname().containsKey("talrifen.Button"));
	}

	@Test
	void moduleJsonIsReadAfreshForEachCall() throws Exception {
		MetaInfoManager metaInfo = readSample().getMetaInfoManager();
		JsonModule first = metaInfo.getModuleJsonObject("component", "BasicComp.json");
		// Clearing the first result's script list must not affect a later call, which reads the
		// file again and still finds two scripts.
		first.getScripts().clear();
		JsonModule second = metaInfo.getModuleJsonObject("component", "BasicComp.json");
		assertNotSame(first, second);
		assertEquals(2, second.getScripts().size());
		// A module file that does not exist yields null.
		assertNull(metaInfo.getModuleJsonObject("component", "Missing.json"));
	}

	@Test
	void propertyRulesOfObjectInfo() throws Exception {
		MetaInfoManager metaInfo = readSample().getMetaInfoManager();
		ObjectInfo button = metaInfo.findObjectInfoByClassName("talrifen.Button");
		ObjectInfo statik = metaInfo.findObjectInfoByClassName("talrifen.Static");
		ObjectInfo form = metaInfo.findObjectInfoByClassName("talrifen.Form");

		// Property kinds come from the object info: event, user-defined, url and normal; Static
		// marks accessibilitylabel as not used.
		assertEquals(PROPERTY_TYPE.property_event, button.getPropertyType("onclick"));
		assertEquals(PROPERTY_TYPE.property_user, button.getPropertyType("myvalue"));
		assertEquals(PROPERTY_TYPE.property_url, button.getPropertyType("image"));
		assertEquals(PROPERTY_TYPE.property_normal, button.getPropertyType("text"));
		assertEquals(PROPERTY_TYPE.property_notused, statik.getPropertyType("accessibilitylabel"));

		// read-only and init-only properties only when asked for
		List<String> writable = button.getPropertyInfoList(false, false, false).stream().map(Property::getKey).collect(Collectors.toList());
		assertFalse(writable.contains("pressed") || writable.contains("id"));
		// With the first two flags set, Button lists nine properties.
		assertEquals(9, button.getPropertyInfoList(true, true, false).size());
		// For text on Static, the refresh list starts with usedecorate.
		assertEquals("usedecorate", statik.getRefreshInfoPropertyList("text", true, true, false).get(0).getKey());

		// inheritance follows the parent class named in the meta info
		assertTrue(form.CheckInheritanceClass("talrifen.Component"));
		assertFalse(form.CheckInheritanceClass("talrifen.NormalDataset"));
		// An unknown field name yields an empty string rather than null.
		assertEquals("", button.getObjectInfoValue("nosuchfield"));
		assertEquals("xml", metaInfo.findObjectInfoByClassName("talrifen.NormalDataset").getContentsInfo().getContentsformat());
	}
}
