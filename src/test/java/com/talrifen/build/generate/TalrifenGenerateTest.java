/*
 * Runs the whole generate pipeline over a copy of the sample project and checks which files it
 * writes, skips, copies and reports as failed. Each test copies the sample into its own temporary
 * folder, then calls generate one or more times. Every call builds a new project reader and
 * ParseCmd the same way, lets the test adjust the command through a callback, validates it and
 * starts a new TalrifenGenerate. The output folder survives between calls inside one test, so a
 * later call sees the history the earlier one left and can skip unchanged sources. The last
 * generator is kept so the deploy test can hand it to a DeployContext.
 */
package com.talrifen.build.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrifen.build.GenerateResult;
import com.talrifen.build.GenerateFailItem;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.bootstrap.GenerateDefaultBoostrap;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.ParseCmd;
import com.talrifen.project.TalrifenProjectReader;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Generates a copy of the sample project through TalrifenGenerate.start, with the ParseCmd built
 * as Main builds it.
 */
class TalrifenGenerateTest {
	/**
	 * Relative to the working directory, so the tests expect to run from the module root.
	 */
	static final Path SAMPLE = Paths.get("src/test/resources/sample");

	/**
	 * JUnit makes a new folder for each test method, so no output or generate history carries over
	 * from one test to another.
	 */
	@TempDir
	Path tmp;
	Path prj;
	Path out;
	Path rule;
	/**
	 * An instance field, so a test may point it at an altered library before calling generate, as
	 * the below-V24 test does.
	 */
	Path libPath = SAMPLE.resolve("lib");
	/**
	 * Overwritten by each generate call, so only the last run's generator is reachable afterwards.
	 */
	TalrifenGenerate talrifenGenerate;

	@BeforeEach
	void copySample() throws IOException {
		prj = tmp.resolve("project");
		out = tmp.resolve("out");
		rule = tmp.resolve("rule");
		// The project and the module project are copied side by side under the temporary folder,
		// which is where generate looks for .xmprj files; the rule folder is created empty.
		FileUtils.copyDirectory(SAMPLE.resolve("project").toFile(), prj.toFile());
		FileUtils.copyDirectory(SAMPLE.resolve("module").toFile(), tmp.resolve("module").toFile());
		Files.createDirectories(rule);
	}

	GenerateResult generate(Consumer<ParseCmd> options) throws Exception {
		return generate("Sample.xprj", options);
	}

	GenerateResult generate(String projectFile, Consumer<ParseCmd> options) throws Exception {
		// Example: "Module.xmprj" resolves to tmp/module/Module.xmprj, while "Sample.xprj"
		// resolves to tmp/project/Sample.xprj.
		String xprj = (projectFile.endsWith(".xmprj") ? tmp.resolve("module") : prj).resolve(projectFile).toString();
		String lib = libPath.toString();
		TalrifenProjectReader reader = new TalrifenProjectReader();
		reader.setPaths(xprj, lib);
		// The library version is read before start, so version-dependent output, such as the V24
		// environment template, follows whatever library libPath names.
		reader.getMetaInfoManager().loadTalrifenLibVersion();

		ParseCmd cmd = new ParseCmd();
		cmd.setProjectPath(xprj);
		cmd.setOutputPath(out.toString());
		cmd.setBaseLibPath(lib);
		cmd.setGenerateRulePath(rule.toString());
		// The test's options run after the fixed paths and before parsedValidation, so validation
		// sees the final command and a test may override any of those paths.
		options.accept(cmd);
		cmd.parsedValidation();
		talrifenGenerate = new TalrifenGenerate();
		return talrifenGenerate.start(reader, cmd);
	}

	/** Files under the output folder, outside the library folder and the history. */
	List<String> outputFiles() throws IOException {
		// Files.walk holds directory handles while it runs, so the stream is closed by the try
		// block.
		try (Stream<Path> files = Files.walk(out)) {
			// Paths are made relative and use forward slashes on every platform; the library
			// folder and any top-level name starting with "$", such as $Geninfo$.geninfo, are
			// dropped, and sorting makes list comparisons independent of walk order.
			return files.filter(Files::isRegularFile).map(f -> out.relativize(f).toString().replace('\\', '/'))
					.filter(f -> !f.startsWith(Common.TALRIFEN_BASELIB + "/") && !f.startsWith("$")).sorted()
					.collect(Collectors.toList());
		}
	}

	boolean exists(String relative) {
		return Files.exists(out.resolve(relative));
	}

	String read(String relative) throws IOException {
		return Files.readString(out.resolve(relative));
	}

	@Test
	void generatesWholeProjectThenSkipsThenRegenerates() throws Exception {
		// An empty callback keeps the default command.
		GenerateResult first = generate(cmd -> {});

		for (String file : new String[] { "environment.xml.js", "Sample.xadl.js", "Sample.xadl.quickview.js",
				"Base/Form1.xfdl.js", "Base/Form2.xfdl.js", "Lib/common.xjs.js",
				"_resource_/_theme_/default/theme.css", "_resource_/_theme_/default/theme.map.js",
				"_resource_/_theme_/default/Css_app.css", "_resource_/_theme_/default/Css_app.map.js",
				"_resource_/_stringrc_/en/stringresource.xstring.json",
				"_resource_/_theme_/default/images/btn_arrow.svg" }) {
			assertTrue(exists(file), file);
		}
		// The fail list serves as the assertion message, so a failure shows which sources broke.
		assertEquals(0, first.getFailCount(), first.getFailList().toString());
		// Only a lower bound is checked; the exact number of generated sources is not pinned.
		assertTrue(first.getSuccessCount() >= 8);
		assertTrue(first.getSuccessList().contains(out.resolve("Base/Form2.xfdl.js").toString()));
		// The generate history written here is what lets the second run below skip unchanged
		// sources.
		assertTrue(exists("$Geninfo$.geninfo"));
		String env = read("environment.xml.js");
		assertTrue(env.contains("return { \"en\":true, \"ko\":true }"), env);
		// from V24 the template takes the externals, the screens and the user fonts
		assertTrue(env.contains("this._addExternal(\"ext_style\", \"./ext/ext.css\", \"css\""), env);
		assertTrue(env.contains(", '<div class=\\'card\\'>\\n  <span>${title}</span>\\n</div>');"), env);
		assertTrue(env.contains("{\"id\":\"Desktop_screen\",\"screenwidth\":\"1280\",\"type\":\"desktop\",\"themeid\":\"theme::default\",\"xadl\":\"./Sample.xadl.js\"}"), env);
		assertTrue(env.contains("this._setUserFontInfo([\r\n    {family:'UserFont'}\r\n    ]);"), env);
		// The module variant holds the same body as the script variant, compared after trimming
		// surrounding whitespace.
		assertTrue(read("environment.xml.mjs").contains(read("environment.xml.js").trim()));
		// the theme service's version="0" adds no url parameter while the environment checks no version
		assertTrue(read("_resource_/_theme_/default/theme.css").contains("url('./images/btn_arrow.svg')"));

		// library modules copied, bootstrap files written
		String lib = Common.TALRIFEN_BASELIB + "/";
		for (String file : new String[] { "framework/Framework.json", "framework/Core.js", "component/BasicComp.json",
				"component/BasicComp/Button.js", "component/DataComp/Dataset.js", "resources/images/blank.svg",
				"component/ExtLib/ExtUtil.js" }) {
			// Module copies are reported as absolute output paths, the same form the success and
			// skip lists use.
			assertTrue(first.getModuleCopyList().contains(out.resolve(lib + file).toString()), file);
		}
		// index.html names the app, its screen, the library scripts it needs and the environment
		// script.
		String index = read("index.html");
		assertTrue(index.contains("\"xadl\":\"./Sample.xadl.js\""), index);
		assertTrue(index.contains("Desktop_screen"));
		assertTrue(index.contains("./" + lib + "component/BasicComp/Button.js"));
		assertTrue(index.contains("./environment.xml.js"));
		// start.json names the app to launch and lists form and library scripts as ./ relative
		// paths.
		String start = read("start.json");
		assertTrue(start.contains("\"launch\":\"./Sample.xadl.js\""), start);
		assertTrue(start.contains("\"./Base/Form1.xfdl.js\""));
		assertTrue(start.contains("\"./" + lib + "component/DataComp/Dataset.js\""));

		// Nothing changed since the first run, so the history turns every source into a skip: zero
		// successes and zero failures.
		GenerateResult second = generate(cmd -> {});
		assertEquals(0, second.getSuccessCount(), second.getSuccessList().toString());
		assertEquals(0, second.getFailCount());
		assertTrue(second.getSkipList().contains(out.resolve("Base/Form1.xfdl.js").toString()), second.getSkipList().toString());

		// setReGenerate bypasses the history: Form1 and the app are made again and nothing is
		// skipped.
		GenerateResult third = generate(cmd -> cmd.setReGenerate(true));
		assertTrue(third.getSuccessList().contains(out.resolve("Base/Form1.xfdl.js").toString()));
		assertTrue(third.getSuccessList().contains(out.resolve("Sample.xadl.js").toString()));
		assertEquals(0, third.getSkipCount(), third.getSkipList().toString());
	}

	@Test
	void changedSourcesAreMadeAgainAndTheRestSkipped() throws Exception {
		generate(cmd -> {});
		Path form1 = prj.resolve("Base/Form1.xfdl");
		// Only Form1's text changes, so Form2 must be skipped while Form1 is made again with the
		// new text.
		Files.writeString(form1, Files.readString(form1).replace("Hello", "Hi"));
		// a changed environment makes every app again
		Path env = prj.resolve("environment.xml");
		Files.writeString(env, Files.readString(env).replace("guest", "nobody"));

		GenerateResult result = generate(cmd -> {});

		assertTrue(result.getSuccessList().contains(out.resolve("Base/Form1.xfdl.js").toString()));
		assertTrue(result.getSkipList().contains(out.resolve("Base/Form2.xfdl.js").toString()));
		assertTrue(result.getSuccessList().contains(out.resolve("environment.xml.js").toString()));
		assertTrue(result.getSuccessList().contains(out.resolve("Sample.xadl.js").toString()));
		assertTrue(read("Base/Form1.xfdl.js").contains("\"Hi\""));
	}

	@Test
	void pluginFileWritesTheCordovaPluginListWithEveryPlatform() throws Exception {
		// the plugin file declares the android runtime only
		Files.createDirectories(prj.resolve("_plugins_"));
		// The plugin module file goes under _plugins_ and is registered in typedefinition.xml by
		// inserting a Module entry just before the closing Modules tag.
		Files.writeString(prj.resolve("_plugins_/" + Common.TALRIFEN_MODULE_CORDOVA_PLUGIN),
				"{ \"plugins\": { \"Android_NRE\": [ { \"id\": \"camera\" } ] } }");
		Path typedef = prj.resolve("typedefinition.xml");
		Files.writeString(typedef, Files.readString(typedef).replace("</Modules>",
				"<Module url=\"plugin::" + Common.TALRIFEN_MODULE_CORDOVA_PLUGIN + "\"/></Modules>"));

		GenerateResult result = generate(cmd -> {});

		assertEquals(0, result.getFailCount(), result.getFailList().toString());
		String plugins = read(Common.TALRIFEN_CORDOVA_PLUGIN_JS);
		assertTrue(plugins.contains("\"id\" : \"camera\""), plugins);
		// Whitespace is stripped before matching, so the layout of the written JSON does not
		// matter; platforms absent from the plugin file still appear, as empty arrays.
		assertTrue(plugins.replaceAll("\\s", "").contains("\"ios\":[],\"browser\":[]"), plugins);
	}

	@Test
	void brokenFormFailsAloneAndTheRestGoesOn() throws Exception {
		Path form2 = prj.resolve("Base/Form2.xfdl");
		// Renaming the closing tag makes Form2 malformed XML.
		Files.writeString(form2, Files.readString(form2).replace("</Form>", "</Frm>"));

		GenerateResult result = generate(cmd -> {});

		assertEquals(1, result.getFailCount());
		GenerateFailItem fail = result.getFailList().get(0);
		// The failure is reported under the source path, not the output path; the broken form gets
		// no output, while Form1 and the app are still written.
		assertEquals(form2.toString(), fail.getFilePath());
		assertFalse(exists("Base/Form2.xfdl.js"));
		assertTrue(exists("Base/Form1.xfdl.js"));
		assertTrue(exists("Sample.xadl.js"));
	}

	@Test
	void moduleOptionCopiesOnlyTheModules() throws Exception {
		GenerateResult result = generate(cmd -> cmd.setModules(true));

		// Module copies land only under the library folder, which outputFiles leaves out, so the
		// empty list shows no source was generated.
		assertEquals(List.of(), outputFiles());
		assertTrue(result.getModuleCopyCount() > 0);
		// Every copy counted is a module copy.
		assertEquals(result.getModuleCopyCount(), result.getCopyCount());
		assertEquals(0, result.getSuccessCount());
		assertTrue(exists(Common.TALRIFEN_BASELIB + "/framework/Core.js"));
	}

	@Test
	void bootstrapOptionWritesOnlyBootstrapFilesWithItsFlavours() throws Exception {
		GenerateResult result = generate(cmd -> {
			cmd.setBootStrap(true);
			cmd.setDefer(true);
			cmd.setSplash(true);
			cmd.setRoutePath("/app/");
			// every native target unarchived: Run.html without Run.zip
			cmd.setUnArchive((Object) "");
			cmd.setProjectUrl("https://example.com/app/");
		});

		// The expected list is in String order, so uppercase Run.html sorts before the lowercase
		// names; no form, app or environment output appears.
		assertEquals(List.of("Run.html", "index.html", "index_mfe.html", "launch.html", "popup.html", "quickview.html", "start.json",
				"start_android.json", "start_ios.json", "start_macos.json"), outputFiles());
		assertEquals(0, result.getFailCount());
		String index = read("index.html");
		assertTrue(index.contains("\"splash\": true"), index);
		assertTrue(index.contains("\"defer\": true"));
		// The route path prefixes the library script URLs written into index.html.
		assertTrue(index.contains("<script src=\"/app/" + Common.TALRIFEN_BASELIB + "/framework/Core.js\""), index);
		// the typedefinition's externals, as a whole generate writes them
		assertTrue(index.contains("<script id=\"ext_chart\" src=\"https://example.com/chart.min.js\"></script>"), index);
		assertTrue(index.contains("<link id=\"ext_style\" href=\"./ext/ext.css\" rel=\"stylesheet\">"), index);
		// The splash and unarchive flags and the project URL also reach the native start files.
		assertTrue(read("start_android.json").contains("\"splash\": true"));
		assertTrue(read("start_ios.json").contains("\"unarchive\": true"));
		assertTrue(read("start_ios.json").contains("\"projecturl\": \"https://example.com/app/\""));
		// update info: Android's from the project's ArchiveInfo, iOS's from the typedefinition's Update
		ObjectMapper json = new ObjectMapper();
		JsonNode android = json.readTree(read("start_android.json"));
		assertEquals("https://example.com/archive/android/", android.at("/resource/updateurl").asText());
		assertEquals("https://example.com/update/android/", android.at("/deploy/updateurl").asText());
		JsonNode ios = json.readTree(read("start_ios.json"));
		assertEquals("server", ios.at("/resource/updatetype").asText());
		assertEquals("res/app", ios.at("/resource/common/resources/0/targetpath").asText());
		// two macOS entries are joined as JSON members
		assertEquals("https://example.com/update/macos2/", json.readTree(read("start_macos.json")).at("/deploy/updateurl").asText());
	}

	@Test
	void fileOptionMakesOnlyThatFormAndCountsAMissingOneAsFailed() throws Exception {
		GenerateResult result = generate(cmd -> cmd.setFileList(List.of(prj.resolve("Base/Missing.xfdl").toString(),
				prj.resolve("Base/Form2.xfdl").toString())));

		// Only Form2 and its source map are written; the missing file does not stop the run and
		// counts as one failure under the path it was given.
		assertEquals(List.of("Base/Form2.xfdl.js", "Base/Form2.xfdl.js.map"), outputFiles());
		assertEquals(1, result.getFailCount());
		assertEquals(prj.resolve("Base/Missing.xfdl").toString(), result.getFailList().get(0).getFilePath());
	}

	@Test
	void fileOptionMakesAnAppWithTheEnvironmentItUses() throws Exception {
		// Names relative to the project folder are accepted too; asking for the app and its
		// environment writes them and index.html, but no form.
		GenerateResult result = generate(cmd -> cmd.setFileList(List.of("Sample.xadl", "environment.xml")));

		assertEquals(0, result.getFailCount(), result.getFailList().toString());
		for (String file : new String[] { "Sample.xadl.js", "Sample.xadl.quickview.js", "environment.xml.js", "index.html" }) {
			assertTrue(exists(file), file);
		}
		assertFalse(exists("Base/Form2.xfdl.js"));
	}

	@Test
	void belowV24TheEnvironmentTemplateLeavesNoPlaceholder() throws Exception {
		// The library is copied into the temporary folder so its Framework.json can be edited
		// without touching the sample.
		libPath = tmp.resolve("lib23");
		FileUtils.copyDirectory(SAMPLE.resolve("lib").toFile(), libPath.toFile());
		Path framework = libPath.resolve("framework/Framework.json");
		// Every version string starting with "24." becomes "23.", so the reader reports a major
		// version below 24.
		Files.writeString(framework, Files.readString(framework).replace("\"24.", "\"23."));
		generate(cmd -> {});

		String env = read("environment.xml.js");
		// Without the V24 template, no unfilled #{ placeholder and no external registration appear
		// in the environment script.
		assertFalse(env.contains("#{"), env);
		assertFalse(env.contains("_addExternal"), env);
	}

	@Test
	void serviceOptionMakesOneServicesFiles() throws Exception {
		// Only the Lib service's script and its map are produced.
		GenerateResult result = generate(cmd -> cmd.setServiceList(List.of("Lib")));

		assertEquals(List.of("Lib/common.xjs.js", "Lib/common.xjs.js.map"), outputFiles());
		assertEquals(0, result.getFailCount());
	}

	@Test
	void moduleProjectMakesItsThemeUnderTheRunningEnvironment() throws Exception {
		// A module project writes its theme inside its own folder under _running_environment_, not
		// under the output folder, so outputFiles stays empty.
		GenerateResult result = generate("Module.xmprj", cmd -> {});

		Path theme = tmp.resolve("module/_running_environment_/_resource_/_theme_/default");
		assertTrue(Files.exists(theme.resolve("theme.css")), result.getFailList().toString());
		assertTrue(Files.exists(theme.resolve("theme.map.js")));
		assertTrue(Files.exists(theme.resolve("style.css")));
		assertTrue(Files.exists(theme.resolve("style.map.js")));
		assertEquals(0, result.getFailCount());
		assertEquals(List.of(), outputFiles());
	}

	@Test
	void deployBootstrapIsWrittenToTheDeployFolder() throws Exception {
		// The generate runs first so the generator holds the project state that the deploy
		// bootstrap reads.
		generate(cmd -> {});
		Path deploy = tmp.resolve("deploy");

		// as TalrifenDeploy runs it for -MERGE, after the generate
		DeployContext context = new DeployContext();
		context.setGenerate(talrifenGenerate);
		context.setOutputPath(deploy.toString());
		// The bootstrap step reports a success count of one.
		assertEquals(1, new GenerateDefaultBoostrap().generate(context).getSuccessedCount());

		// The generator reports a deploy merge once the bootstrap has run.
		assertTrue(talrifenGenerate.getTalrifenGenerator().isDeployMerge());
		String start = Files.readString(deploy.resolve("start.json"));
		assertTrue(start.contains("\"launch\":\"./Sample.xadl.js\""), start);
		assertTrue(start.contains("\"./" + Common.TALRIFEN_BASELIB + "/framework/Core.js\""));
		assertTrue(Files.exists(deploy.resolve("index.html")));
	}
}
