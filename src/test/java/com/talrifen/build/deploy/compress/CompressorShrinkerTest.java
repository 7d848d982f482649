/*
 * Runs the JavaScript compress and shrink step with both the Rhino and the Node.js engine. One
 * test runs a whole deploy through Main; the others drive a compressor directly on files copied
 * from the /compress/ test resources into a DeployContext built as context() shows. Behaviour is
 * compared by running scripts in Rhino before and after: FORM_HOST and FORM_CHECK for the sample
 * form, and host.js for generated forms. Each compressor's compressShrink runs before release, and
 * release is always called in finally.
 */
package com.talrifen.build.deploy.compress;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrifen.build.cli.Main;
import com.talrifen.build.deploy.ContextHelper;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.project.TalrifenProjectReader;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Compress and shrink through the js/ scripts, with each engine TalrifenDeploy picks for -JSENGINE:
 * a deploy from Main, then the compressors as TalrifenDeploy sets them up.
 */
class CompressorShrinkerTest {
	// a host for compress/form.js: records the properties set and runs the registered script
	private static final String FORM_HOST = "var form = { calls: [],"
			+ " set_name: function(v) { this.calls.push(v); }, set_titletext: function(v) { this.calls.push(v); },"
			+ " registerScript: function(name, body) { body.call(this); } };";
	/**
	 * Calls init with form as this, then joins the recorded property values, the sumItems result
	 * and the evalItems result with |, so one string captures the form's behaviour.
	 */
	private static final String FORM_CHECK = "init.call(form);"
			+ " form.calls.join() + '|' + form.sumItems([1, 2, 3]) + '|' + form.evalItems('factor * 2')";
	private static final Path SAMPLE = Paths.get("src/test/resources/sample");

	@TempDir
	Path temp;

	private static CompressorShrinkerImpl engine(String jsEngine) {
		// Any value other than NodeJS, compared ignoring case, gives Rhino.
		return jsEngine.equalsIgnoreCase("NodeJS") ? new CompressorShrinkerNodejs() : new CompressorShrinkerRhino();
	}

	private static Path resource(String name) throws URISyntaxException {
		// Resolved from the classpath, so the files come from the /compress/ test resources.
		return Paths.get(CompressorShrinkerTest.class.getResource("/compress/" + name).toURI());
	}

	/** The deploy context as TalrifenDeploy sets it up, over a folder holding the given files. */
	private DeployContext context(String... files) throws Exception {
		// createDirectories does not fail when the folder exists, so a second call in the same
		// test keeps the earlier files.
		Path in = Files.createDirectories(temp.resolve("in"));
		for (String file : files) {
			Files.copy(resource(file), in.resolve(file));
		}
		TalrifenProjectReader projectReader = new TalrifenProjectReader();
		projectReader.setProjectPath(in);

		DeployContext context = new DeployContext();
		context.setTalrifenProjectReader(projectReader);
		context.setInputPath(in.toString());
		context.setOutputPath(temp.resolve("out").toString());
		// The sources are whatever is in the input folder when the context is built.
		context.setSources(ContextHelper.getFileInfos(in.toString()));
		// The library map is empty, so only the copied files are processed.
		context.setTalrifenLibs(new HashMap<>());
		return context;
	}

	private CompressResultCount run(CompressorShrinkerImpl compressor, DeployContext context) throws Exception {
		// Compression is always on here; shrink and ignoreEval are set by each test beforehand.
		compressor.setCompress(true);
		try {
			return compressor.compressShrink(context);
		} finally {
			// release runs even when compressShrink throws.
			compressor.release();
		}
	}

	/** What the sample form gives, run in Rhino. */
	private static String runForm(Path script) throws IOException {
		// Rhino binds a context to the current thread; it is exited in finally.
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			cx.evaluateString(scope, FORM_HOST, "host", 1, null);
			// The script's completion value is bound to init, which FORM_CHECK then calls.
			scope.put("init", scope, cx.evaluateString(scope, Files.readString(script), script.toString(), 1, null));
			return Context.toString(cx.evaluateString(scope, FORM_CHECK, "check", 1, null));
		} finally {
			Context.exit();
		}
	}

	/** What a generated form does, run in Rhino on the framework stand-in host.js. */
	private static String runGeneratedForm(Path script) throws Exception {
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			cx.evaluateString(scope, Files.readString(resource("host.js")), "host.js", 1, null);
			scope.put("init", scope, cx.evaluateString(scope, Files.readString(script), script.toString(), 1, null));
			// Runs the form's init, then clicks btnNext and returns the host's log joined with |.
			return Context.toString(cx.evaluateString(scope, "init.call(form); form.btnNext.onclick(); log.join('|')", "check", 1, null));
		} finally {
			Context.exit();
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "Rhino", "NodeJS" })
	void deployCompressesTheGeneratedFormsWithEachEngine(String jsEngine) throws Exception {
		Path prj = temp.resolve("project");
		FileUtils.copyDirectory(SAMPLE.resolve("project").toFile(), prj.toFile());
		Files.createDirectories(temp.resolve("rule"));
		// A full run: generate, then deploy with compression on the chosen engine, skipping the
		// files on the -IGNORECOMPRESS list.
		Main.main("-P", prj.resolve("Sample.xprj").toString(), "-O", temp.resolve("gen").toString(),
				"-B", SAMPLE.resolve("lib").toString(), "-GENERATERULE", temp.resolve("rule").toString(),
				"-D", temp.resolve("dep").toString(), "-COMPRESS", "-JSENGINE", jsEngine,
				"-IGNORECOMPRESS", prj.resolve("ignorecompress.xml").toString());

		Path generated = temp.resolve("gen/Base/Form1.xfdl.js");
		Path deployed = temp.resolve("dep/Base/Form1.xfdl.js");
		// The layout comment exists in the generated form and is removed by compression, which
		// also makes the file smaller.
		assertTrue(Files.readString(generated).contains("//-- Default Layout"));
		assertFalse(Files.readString(deployed).contains("//-- Default Layout"));
		assertTrue(Files.size(deployed) < Files.size(generated));
		// The compressed form must behave exactly as the generated one.
		assertEquals(runGeneratedForm(generated), runGeneratedForm(deployed));
		assertTrue(runGeneratedForm(deployed).endsWith("stTitle.set_text(Hello, Form2)|go(Base::Form2.xfdl)"));
		// on the -IGNORECOMPRESS list
		assertArrayEquals(Files.readAllBytes(temp.resolve("gen/Lib/common.xjs.js")),
				Files.readAllBytes(temp.resolve("dep/Lib/common.xjs.js")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "Rhino", "NodeJS" })
	void aBrokenScriptIsCopiedAndTheRunGoesOn(String jsEngine) throws Exception {
		// bad.js cannot be compressed, so it is copied as it is, while form.js is still
		// compressed: one success and one copy.
		CompressResultCount result = run(engine(jsEngine), context("bad.js", "form.js"));

		assertEquals(1, result.getSuccessedCount());
		assertEquals(1, result.getCopyCount());
		assertArrayEquals(Files.readAllBytes(resource("bad.js")), Files.readAllBytes(temp.resolve("out/bad.js")));
		assertTrue(Files.size(temp.resolve("out/form.js")) < Files.size(resource("form.js")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "Rhino", "NodeJS" })
	void shrinkRenamesLocalsButNotBesideEvalUnlessIgnoreEval(String jsEngine) throws Exception {
		CompressorShrinkerImpl compressor = engine(jsEngine);
		compressor.setShrink(true);
		run(compressor, context("form.js"));
		String shrunk = Files.readString(temp.resolve("out/form.js"));

		// Local names are renamed, but factor stays in the function that calls eval, since eval
		// may refer to locals by name.
		assertFalse(shrunk.contains("total") || shrunk.contains("index") || shrunk.contains("items"));
		assertTrue(shrunk.contains("var factor=10;return eval(expression)"));
		// Renaming must not change what the form computes.
		assertEquals(runForm(resource("form.js")), runForm(temp.resolve("out/form.js")));

		compressor = engine(jsEngine);
		compressor.setShrink(true);
		// With ignoreEval, names beside eval are renamed too.
		compressor.setIgnoreEval(true);
		// The old output is deleted so that the check below reads the new file.
		Files.delete(temp.resolve("out/form.js"));
		// No files are passed, but the input folder still holds form.js from the first context, so
		// form.js is processed again.
		run(compressor, context());
		assertFalse(Files.readString(temp.resolve("out/form.js")).contains("factor"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "Rhino", "NodeJS" })
	void compressFileWorksInPlace(String jsEngine) throws Exception {
		CompressorShrinkerImpl compressor = engine(jsEngine);
		compressor.setCompress(true);
		try {
			// compressFile is called after a compressShrink run over an empty input folder, on the
			// same compressor and before release.
			compressor.compressShrink(context());
			Path merged = Files.copy(resource("form.js"), temp.resolve("merged.js"));
			// Source and target are the same path, so the file is replaced by its compressed form.
			compressor.compressFile(merged.toString(), merged.toString());
			assertTrue(Files.size(merged) < Files.size(resource("form.js")));
			assertEquals(runForm(resource("form.js")), runForm(merged));
		} finally {
			compressor.release();
		}
	}
}
