package com.talrifen.build.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrifen.build.GenerateResult;
import com.talrifen.build.generate.generator.ParseCmd;
import com.talrifen.project.TalrifenProjectReader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;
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
	static final Path SAMPLE = Paths.get("src/test/resources/sample");

	@TempDir
	Path tmp;
	Path prj;
	Path out;
	Path rule;

	@BeforeEach
	void copySample() throws IOException {
		prj = tmp.resolve("project");
		out = tmp.resolve("out");
		rule = tmp.resolve("rule");
		FileUtils.copyDirectory(SAMPLE.resolve("project").toFile(), prj.toFile());
		Files.createDirectories(rule);
	}

	GenerateResult generate(Consumer<ParseCmd> options) throws Exception {
		return generate("Sample.xprj", options);
	}

	GenerateResult generate(String projectFile, Consumer<ParseCmd> options) throws Exception {
		String xprj = prj.resolve(projectFile).toString();
		String lib = SAMPLE.resolve("lib").toString();
		TalrifenProjectReader reader = new TalrifenProjectReader();
		reader.setPaths(xprj, lib);
		reader.getMetaInfoManager().loadTalrifenLibVersion();

		ParseCmd cmd = new ParseCmd();
		cmd.setProjectPath(xprj);
		cmd.setOutputPath(out.toString());
		cmd.setBaseLibPath(lib);
		cmd.setGenerateRulePath(rule.toString());
		options.accept(cmd);
		cmd.parsedValidation();
		return new TalrifenGenerate().start(reader, cmd);
	}

	boolean exists(String relative) {
		return Files.exists(out.resolve(relative));
	}

	String read(String relative) throws IOException {
		return Files.readString(out.resolve(relative));
	}

	@Test
	void generatesWholeProjectThenSkipsThenRegenerates() throws Exception {
		GenerateResult first = generate(cmd -> {});

		for (String file : new String[] { "environment.xml.js", "Sample.xadl.js", "Sample.xadl.quickview.js",
				"Base/Form1.xfdl.js", "Base/Form2.xfdl.js", "Lib/common.xjs.js",
				"_resource_/_theme_/default/theme.css", "_resource_/_theme_/default/theme.map.js",
				"_resource_/_theme_/default/images/btn_arrow.svg" }) {
			assertTrue(exists(file), file);
		}
		assertEquals(0, first.getFailCount(), first.getFailList().toString());
		assertTrue(first.getSuccessCount() >= 8);
		assertTrue(first.getSuccessList().contains(out.resolve("Base/Form2.xfdl.js").toString()));
		assertTrue(exists("$Geninfo$.geninfo"));

		GenerateResult second = generate(cmd -> {});
		assertEquals(0, second.getSuccessCount(), second.getSuccessList().toString());
		assertEquals(0, second.getFailCount());
		assertTrue(second.getSkipList().contains(out.resolve("Base/Form1.xfdl.js").toString()), second.getSkipList().toString());

		GenerateResult third = generate(cmd -> cmd.setReGenerate(true));
		assertTrue(third.getSuccessList().contains(out.resolve("Base/Form1.xfdl.js").toString()));
		assertTrue(third.getSuccessList().contains(out.resolve("Sample.xadl.js").toString()));
		assertEquals(0, third.getSkipCount(), third.getSkipList().toString());
	}
}
