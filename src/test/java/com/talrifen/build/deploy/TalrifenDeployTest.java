/*
 * Deploy tests: before each test, the sample project and library are copied into a temporary
 * folder, and a log4j appender is attached to the root logger that collects every formatted
 * message into log. run calls Main with generate and deploy options plus the test's own options.
 * The tests then inspect the deploy folder out, and the log through generatedFiles and finishLine.
 * Some tests edit the copied library or project first, for example to raise the library version,
 * add a decoy file or add a second style. The appender is removed after each test.
 */
package com.talrifen.build.deploy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.exc.StreamReadException;
import com.talrifen.build.OSType;
import com.talrifen.build.cli.Main;
import com.talrifen.build.deploy.compress.LzssCompressor;
import com.talrifen.build.deploy.packing.Package;
import com.talrifen.build.generate.generator.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program on a copy of the sample project and library: Main generates it, then
 * TalrifenDeploy deploys it under -D with the options of each job.
 */
class TalrifenDeployTest {
	/**
	 * The path is relative to the working directory, so the tests must run from the project root.
	 */
	static final Path SAMPLE = Paths.get("src/test/resources/sample");
	/**
	 * Folder name under the deploy root where the library's files are expected, used as the prefix
	 * in every library path checked below.
	 */
	static final String LIB = Common.TALRIFEN_BASELIB;

	@TempDir
	Path tmp;
	/**
	 * Set in copySample before each test: the project copy, the library copy, the generate output
	 * and the deploy root.
	 */
	Path prj;
	Path lib;
	Path gen;
	Path out;
	/**
	 * Filled by the appender with every message that reaches the root logger during the test;
	 * generatedFiles and finishLine parse it.
	 */
	final List<String> log = new ArrayList<>();
	/**
	 * The appender has no filter and no layout, and ignoreExceptions is true; only the formatted
	 * message text is kept.
	 */
	final AbstractAppender appender = new AbstractAppender("deploy-test", null, null, true, Property.EMPTY_ARRAY) {
		@Override
		public void append(LogEvent event) {
			log.add(event.getMessage().getFormattedMessage());
		}
	};

	@BeforeEach
	void copySample() throws IOException {
		prj = tmp.resolve("project");
		lib = tmp.resolve("lib");
		gen = tmp.resolve("gen");
		out = tmp.resolve("deploy");
		// Copies are used so that tests can change the project and library without touching the
		// sample under src/test/resources.
		FileUtils.copyDirectory(SAMPLE.resolve("project").toFile(), prj.toFile());
		FileUtils.copyDirectory(SAMPLE.resolve("lib").toFile(), lib.toFile());
		// Left empty; the folder only has to exist for -GENERATERULE.
		Files.createDirectories(tmp.resolve("rule"));
		// The appender is started before it is attached, so the configuration passes it events.
		appender.start();
		loggerContext().getConfiguration().getRootLogger().addAppender(appender, null, null);
		// Loggers that already exist pick up the changed root configuration only after
		// updateLoggers.
		loggerContext().updateLoggers();
	}

	@AfterEach
	void removeAppender() {
		// Removal matters because the logger context outlives the test; otherwise a finished
		// test's appender would keep collecting later tests' messages.
		loggerContext().getConfiguration().getRootLogger().removeAppender(appender.getName());
		loggerContext().updateLoggers();
	}

	static LoggerContext loggerContext() {
		// The cast holds because log4j-core supplies the context; it is needed for
		// getConfiguration.
		return (LoggerContext) LogManager.getContext(false);
	}

	void setLibraryVersion(String version) throws IOException {
		Path json = lib.resolve("framework/Framework.json");
		Files.writeString(json, Files.readString(json).replaceFirst("\"version\": \"[^\"]*\"", "\"version\": \"" + version + "\""));
	}

	/** Runs the program: generates the sample copy into gen, then deploys it under out with the options given. */
	void run(String... options) throws Exception {
		// Every run generates into gen and deploys into out; each test's options are appended
		// after these.
		List<String> args = new ArrayList<>(Arrays.asList("-P", prj.resolve("Sample.xprj").toString(), "-O", gen.toString(),
				"-B", lib.toString(), "-GENERATERULE", tmp.resolve("rule").toString(), "-D", out.toString()));
		args.addAll(Arrays.asList(options));
		Main.main(args.toArray(new String[0]));
	}

	List<String> generatedFiles() {
		// Takes the text between the first and last double quote of each generation message. For
		// example, a message ending in "/t/gen/Base/Form1.xfdl.js" yields
		// /t/gen/Base/Form1.xfdl.js.
		return log.stream().filter(line -> line.startsWith("Successfully generated file : "))
				.map(line -> line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'))).toList();
	}

	boolean exists(String relative) {
		return Files.isRegularFile(out.resolve(relative));
	}

	String read(String relative) throws IOException {
		return Files.readString(out.resolve(relative));
	}

	String finishLine() {
		// Returns "" when no finish line was logged, so the contains checks fail instead of
		// throwing.
		return log.stream().filter(line -> line.startsWith("Finish deploying")).findFirst().orElse("");
	}

	@Test
	void copiesGeneratedFilesAndModulesAsCopies() throws Exception {
		run();

		// The log itself is the failure message, so a short list can be read in the report.
		assertTrue(generatedFiles().size() > 5, log.toString());
		for (String file : generatedFiles()) {
			// Each generated file must reappear at the same path, relative to gen, under the
			// deploy root.
			Path relative = gen.relativize(Paths.get(file));
			assertTrue(exists(relative.toString()), relative.toString());
		}
		// Without -MERGE, module sources are deployed as separate files under the library prefix.
		for (String file : new String[] { "Base/Form1.xfdl.js", LIB + "/framework/Core.js",
				LIB + "/component/BasicComp/Button.js", LIB + "/component/ExtLib/ExtUtil.js" }) {
			assertTrue(exists(file), file);
		}
		long files;
		try (Stream<Path> walk = Files.walk(out)) {
			files = walk.filter(Files::isRegularFile).count();
		}
		// Every regular file under the deploy root is counted as one copy. With 42 files the line
		// must contain "Copy 42,"; the comma keeps 42 from matching 420.
		assertTrue(finishLine().contains("Copy " + files + ","), finishLine() + " / files " + files);
	}

	@Test
	void mergeJoinsEachModuleAndFromMajor25WritesMjs() throws Exception {
		// The sources are read before the run to build the expected merged text.
		String button = Files.readString(lib.resolve("component/BasicComp/Button.js"));
		String statik = Files.readString(lib.resolve("component/BasicComp/Static.js"));
		// a file whose path only ends in a listed name belongs to no module
		Files.createDirectories(lib.resolve("framework/mycomponent/BasicComp"));
		Files.writeString(lib.resolve("framework/mycomponent/BasicComp/Button.js"), "var other;");
		run("-MERGE");

		// BasicComp.json lists Static.js, then Button.js
		String merged = read(LIB + "/component/BasicComp.js");
		// Both sides have CRLF turned into LF and are stripped, so line endings and trailing blank
		// lines do not affect the comparison.
		assertEquals((statik + button).replace("\r\n", "\n").strip(), merged.replace("\r\n", "\n").strip());
		// Merged sources are not deployed separately, but the decoy outside the module is.
		assertFalse(exists(LIB + "/component/BasicComp/Button.js"));
		assertTrue(exists(LIB + "/framework/mycomponent/BasicComp/Button.js"));
		assertTrue(exists(LIB + "/component/ExtLib.js"));
		assertFalse(exists(LIB + "/component/ExtLib/ExtUtil.js"));
		assertTrue(log.contains("------ Make bootstrap"), log.toString());
		assertTrue(exists("index.html"));
		// The sample library is below major 25, so no .mjs is written.
		assertFalse(exists(LIB + "/component/BasicComp.mjs"));

		// The first deploy is cleared so that the second run's checks see only its own output.
		FileUtils.deleteDirectory(out.toFile());
		setLibraryVersion("25.0.0.100");
		// the component mjs imports the framework when the library has ES module components
		Path basicComp = lib.resolve("component/BasicComp.json");
		// The regex \{ matches the first literal brace, so "esmodule": true becomes the first key
		// of BasicComp.json's top object.
		Files.writeString(basicComp, Files.readString(basicComp).replaceFirst("\\{", "{ \"esmodule\": true,"));
		run("-MERGE");
		// All four modules get an .mjs, although only BasicComp.json was marked as an ES module.
		for (String module : new String[] { "component/BasicComp", "component/DataComp", "component/ExtLib", "framework/Framework" }) {
			assertTrue(exists(LIB + "/" + module + ".mjs"), module);
		}
		assertTrue(read(LIB + "/framework/Framework.mjs").strip().endsWith("export {talrifen ,trace, system, createApp}"));
		assertTrue(read(LIB + "/component/BasicComp.mjs").startsWith("import {talrifen ,trace, system} from "),
				read(LIB + "/component/BasicComp.mjs"));
	}

	/** The plain LZSS decoder: 4096-byte ring of spaces written from 4078, flag bit 1 = literal. */
	static byte[] lzssDecode(byte[] in) {
		// The first 4078 bytes of the ring are spaces and the last 18 are zero; writing starts at
		// 4078.
		byte[] ring = new byte[4096];
		Arrays.fill(ring, 0, 4096 - 18, (byte) ' ');
		int r = 4096 - 18;
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		int i = 0;
		while (i < in.length) {
			// One flag byte governs up to eight items, read from the lowest bit up.
			int flags = in[i++] & 0xFF;
			// Decoding stops inside a group when the input ends, so a final partial group is fine.
			for (int bit = 0; bit < 8 && i < in.length; bit++) {
				if ((flags >> bit & 1) == 1) {
					// A literal is both written out and stored in the ring; & 4095 wraps the
					// index.
					decoded.write(ring[r++ & 4095] = in[i++]);
				} else {
					// A match is a 12-bit ring position and a 4-bit length plus 3. For example,
					// low 0x34 and high 0xA5 give pos 0xA34 = 2612 and 5 + 3 = 8 bytes.
					int low = in[i++] & 0xFF, high = in[i++] & 0xFF;
					int pos = low | (high & 0xF0) << 4;
					// Bytes are copied one at a time, so a source that overlaps the bytes just
					// written repeats a run.
					for (int k = 0; k < (high & 0x0F) + 3; k++) {
						decoded.write(ring[r++ & 4095] = ring[(pos + k) & 4095]);
					}
				}
			}
		}
		return decoded.toByteArray();
	}

	@Test
	void compileWritesScriptsAsLzssAndCopiesTheRest() throws Exception {
		// a library script longer than the 4096-byte window
		StringBuilder script = new StringBuilder();
		// 1500 lines of 12 to 19 bytes each give a script well over 4096 bytes, with varied values
		// so it does not collapse into one repeat.
		for (int i = 0; i < 1500; i++) {
			script.append("var v").append(i).append(" = ").append(i * 7919 % 1000).append(";\n");
		}
		Files.writeString(lib.resolve("framework/Platform.js"), script);
		run("-COMPILE");
		Path compiled = out.resolve("_compiled_");

		for (String file : new String[] { "Base/Form1.xfdl.js", "start.json", LIB + "/framework/Platform.js" }) {
			byte[] written = Files.readAllBytes(compiled.resolve(file));
			// The compressed data follows a 6-byte header: a 2-byte mark, then a 4-byte CRC.
			byte[] data = Arrays.copyOfRange(written, 6, written.length);
			assertArrayEquals(LzssCompressor.CY_COMPRESS_MARK, Arrays.copyOf(written, 2), file);
			CRC32 crc = new CRC32();
			crc.update(data);
			// The CRC covers the compressed bytes and is stored big-endian. The cast compares the
			// low 32 bits of the unsigned value as a signed int.
			assertEquals((int) crc.getValue(), ByteBuffer.wrap(written, 2, 4).getInt(), file);
			// Decoding must give back the plain deployed file at the same path, not the generated
			// one.
			assertArrayEquals(Files.readAllBytes(out.resolve(file)), lzssDecode(data), file);
		}
		Path svg = Paths.get("_resource_/_theme_/default/images/btn_arrow.svg");
		// Non-script resources are copied byte for byte into _compiled_.
		assertArrayEquals(Files.readAllBytes(out.resolve(svg)), Files.readAllBytes(compiled.resolve(svg)));
		// html pages at the top are left out
		assertFalse(Files.exists(compiled.resolve("index.html")));
	}

	@Test
	void packagesPerOsWithDefaultAndGivenTargets() throws Exception {
		// Each -D_ option names a per-OS folder under the deploy root. -DT_WEB limits web to
		// resources, and -DT_MAC limits mac to bootstrap plus source. The other three OS folders
		// keep their default targets.
		run("-D_WIN", "win", "-D_WEB", "web", "-DT_WEB", String.valueOf(Package.DEPLOY_TARGET_RESOURCE), "-D_AND", "and",
				"-D_IOS", "ios", "-D_MAC", "mac", "-DT_MAC", String.valueOf(Package.DEPLOY_TARGET_BOOTSTRAP | Package.DEPLOY_TARGET_SOURCE),
				"-UNARCHIVE", "ios,android");
		for (String file : new String[] { "win/start.json", "win/Base/Form1.xfdl.js", "win/_resource_/_theme_/default/images/btn_arrow.svg",
				"win/" + LIB + "/framework/Core.js", "and/start_android.json", "and/Base/Form2.xfdl.js", "and/Run.html",
				"and/popup.html", "and/" + LIB + "/framework/Core.js", "ios/start_ios.json", "ios/Lib/common.xjs.js", "ios/comm.html",
				"ios/Run.html", "ios/_resource_/_theme_/default/images/btn_arrow.svg", "web/_resource_/_theme_/default/images/btn_arrow.svg",
				"mac/start_macos.json", "mac/Base/Form1.xfdl.js" }) {
			assertTrue(exists(file), file);
		}
		// html pages, json files and the library stay out of the source copy; the targets given leave out the rest
		assertFalse(exists("win/index.html"));
		// Web is given only resource, so no form is copied.
		assertFalse(exists("web/Base/Form1.xfdl.js"));
		// Mac is given bootstrap and source only, so it gets neither the library nor the
		// resources.
		assertFalse(exists("mac/" + LIB + "/framework/Core.js"));
		assertFalse(exists("mac/_resource_/_theme_/default/images/btn_arrow.svg"));
	}

	@Test
	void packingJsonArchivesItsFilesAndAnInvalidOneStopsTheDeploy() throws Exception {
		// An "{}" file is placed in the library under the library json archive name; it is
		// expected at the end of the module archive.
		Files.writeString(lib.resolve(Package.ARCHIVE_NAME_LIB_JSON), "{}");
		Path packing = tmp.resolve("packing.json");
		// One Windows archive set: forms.zip with two forms, and the module archive with two
		// library scripts.
		Files.writeString(packing, "{ \"archiveInfo\": [ { \"target\": \"" + OSType.Windows.getOSName() + "\", \"archive\": [\n"
				+ "  { \"name\": \"forms.zip\", \"file\": [ \"Base/Form1.xfdl\", \"Base/Form2.xfdl\" ] },\n"
				+ "  { \"name\": \"" + Package.ARCHIVE_NAME_MODULE + "\", \"file\": [ \"" + LIB + "/framework/Core.js\", \"" + LIB + "/framework/Platform.js\" ] } ] } ] }");
		run("-PACKING", packing.toString(), "-D_WIN", "win");

		try (ZipFile zip = new ZipFile(out.resolve("win/forms.zip").toFile())) {
			// The entries appear in the order listed, each form mapped to its .xfdl.js output,
			// with the include entry appended last.
			assertEquals(Arrays.asList("Base/Form1.xfdl.js", "Base/Form2.xfdl.js", Package.ARCHIVE_NAME_INCLUDE),
					zip.stream().map(ZipEntry::getName).toList());
		}
		try (ZipFile zip = new ZipFile(out.resolve("win/" + Package.ARCHIVE_NAME_MODULE).toFile())) {
			// The library json file is appended last, under the library prefix.
			assertEquals(Arrays.asList(LIB + "/framework/Core.js", LIB + "/framework/Platform.js", LIB + "/" + Package.ARCHIVE_NAME_LIB_JSON),
					zip.stream().map(ZipEntry::getName).toList());
		}
		// archived parts are not copied as well
		assertFalse(exists("win/Base/Form1.xfdl.js"));

		FileUtils.deleteDirectory(out.toFile());
		// Malformed JSON, to check that the deploy stops.
		Files.writeString(packing, "{ \"archiveInfo\": ] }");
		// Jackson's parse error propagates out of Main unchanged.
		assertThrows(StreamReadException.class, () -> run("-PACKING", packing.toString()));
		assertTrue(log.stream().anyMatch(line -> line.startsWith("TalrifenDeploy Exception")), log.toString());
		// The deploy folder is never created, so the packing file is parsed before anything is
		// written.
		assertFalse(Files.exists(out));
	}

	@Test
	void mergeXcssLoadsOneMergedCssForAnAppWithTwo() throws Exception {
		// A second style whose rule turns Static green, beside the app's existing style.
		Files.writeString(prj.resolve("Css/second.xcss"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<XCSS version=\"1.0\"><![CDATA[\n.Static\n{\n\tcolor : #00ff00;\n}\n]]></XCSS>\n");
		Path xadl = prj.resolve("Sample.xadl");
		// The second Style element is added directly after the first, so the app now loads two
		// styles.
		Files.writeString(xadl, Files.readString(xadl).replace("<Style url=\"Css::app.xcss\"/>", "<Style url=\"Css::app.xcss\"/>\n    <Style url=\"Css::second.xcss\"/>"));
		run("-MERGEXCSS");

		String app = read("Sample.xadl.js");
		// The app loads one merged stylesheet through the xcssrc:: prefix, and no reference to the
		// separate Css:: files remains.
		assertTrue(app.contains("this.loadCss(\"xcssrc::Sample_merged.xcss\");"), app);
		assertFalse(app.contains("Css::"), app);
		try (Stream<Path> walk = Files.walk(out.resolve("_resource_/_theme_/default"))) {
			List<String> merged = walk.map(p -> p.getFileName().toString()).filter(n -> n.startsWith("xcssrc_Sample_merged")).toList();
			// The merged output has a css file per device and browser, plus a map script.
			assertTrue(merged.contains("xcssrc_Sample_merged_desktop_chrome.css") && merged.contains("xcssrc_Sample_merged.desktop.map.js"), merged.toString());
		}
		// the rules of both xcss files
		String css = read("_resource_/_theme_/default/xcssrc_Sample_merged_desktop_chrome.css");
		// The merged css holds one rule from each xcss file, each written on a single line.
		assertTrue(css.contains(".Button { color:#ff0000; }") && css.contains(".Static { color:#00ff00; }"), css);
		assertTrue(read("_resource_/_theme_/default/xcssrc_Sample_merged.desktop.map.js").contains("\"Static\" : {"));
	}
}
