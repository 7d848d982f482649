package com.talrifen.build.deploy.compress;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrifen.build.deploy.ContextHelper;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.project.TalrifenProjectReader;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Compress and shrink through the js/ scripts, with each engine TalrifenDeploy picks for -JSENGINE.
 */
class CompressorShrinkerTest {
	// a host for the sample form: records the properties set and runs the registered script
	private static final String FORM_HOST = "var form = { calls: [],"
			+ " set_name: function(v) { this.calls.push(v); }, set_titletext: function(v) { this.calls.push(v); },"
			+ " registerScript: function(name, body) { body.call(this); } };";
	private static final String FORM_CHECK = "init.call(form);"
			+ " form.calls.join() + '|' + form.sumItems([1, 2, 3]) + '|' + form.evalItems('factor * 2')";

	@TempDir
	Path temp;

	private static CompressorShrinkerImpl engine(String jsEngine) {
		return jsEngine.equalsIgnoreCase("NodeJS") ? new CompressorShrinkerNodejs() : new CompressorShrinkerRhino();
	}

	private static Path resource(String name) throws URISyntaxException {
		return Paths.get(CompressorShrinkerTest.class.getResource("/compress/" + name).toURI());
	}

	/** The deploy context as TalrifenDeploy sets it up, over a folder holding the given files. */
	private DeployContext context(String... files) throws Exception {
		Path in = Files.createDirectories(temp.resolve("in"));
		for (String file : files) {
			Files.copy(resource(file), in.resolve(file));
		}
		TalrifenProjectReader projectReader = new TalrifenProjectReader();
		projectReader.setProjectPath(in);
		projectReader.setIgnoreCompressFilePath(resource("ignore.xml").toString());

		DeployContext context = new DeployContext();
		context.setTalrifenProjectReader(projectReader);
		context.setInputPath(in.toString());
		context.setOutputPath(temp.resolve("out").toString());
		context.setSources(ContextHelper.getFileInfos(in.toString()));
		context.setTalrifenLibs(new HashMap<>());
		return context;
	}

	private CompressResultCount run(CompressorShrinkerImpl compressor, DeployContext context) throws Exception {
		compressor.setCompress(true);
		try {
			return compressor.compressShrink(context);
		} finally {
			compressor.release();
		}
	}

	/** What the sample form gives, run in Rhino. */
	private static String runForm(Path script) throws IOException {
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			cx.evaluateString(scope, FORM_HOST, "host", 1, null);
			scope.put("init", scope, cx.evaluateString(scope, Files.readString(script), script.toString(), 1, null));
			return Context.toString(cx.evaluateString(scope, FORM_CHECK, "check", 1, null));
		} finally {
			Context.exit();
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "Rhino", "NodeJS" })
	void compressedFormIsSmallerAndRunsAlike(String jsEngine) throws Exception {
		CompressResultCount result = run(engine(jsEngine), context("form.js"));

		Path out = temp.resolve("out/form.js");
		assertEquals(1, result.getSuccessedCount());
		assertTrue(Files.size(out) < Files.size(resource("form.js")));
		assertFalse(Files.readString(out).contains("sums the items"));
		assertEquals(runForm(resource("form.js")), runForm(out));
		assertEquals("sample,Sample form|6|20", runForm(out));
	}

	@ParameterizedTest
	@ValueSource(strings = { "Rhino", "NodeJS" })
	void ignoredAndBrokenFilesAreCopiedAndTheRunGoesOn(String jsEngine) throws Exception {
		CompressResultCount result = run(engine(jsEngine), context("ignored.js", "bad.js", "form.js"));

		assertEquals(1, result.getSuccessedCount());
		assertEquals(2, result.getCopyCount());
		for (String name : new String[] { "ignored.js", "bad.js" }) {
			assertArrayEquals(Files.readAllBytes(resource(name)), Files.readAllBytes(temp.resolve("out").resolve(name)));
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "Rhino", "NodeJS" })
	void shrinkRenamesLocalsButNotBesideEvalUnlessIgnoreEval(String jsEngine) throws Exception {
		CompressorShrinkerImpl compressor = engine(jsEngine);
		compressor.setShrink(true);
		run(compressor, context("form.js"));
		String shrunk = Files.readString(temp.resolve("out/form.js"));

		assertFalse(shrunk.contains("total") || shrunk.contains("index") || shrunk.contains("items"));
		assertTrue(shrunk.contains("var factor=10;return eval(expression)"));
		assertEquals(runForm(resource("form.js")), runForm(temp.resolve("out/form.js")));

		compressor = engine(jsEngine);
		compressor.setShrink(true);
		compressor.setIgnoreEval(true);
		Files.delete(temp.resolve("out/form.js"));
		run(compressor, context());
		assertFalse(Files.readString(temp.resolve("out/form.js")).contains("factor"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "Rhino", "NodeJS" })
	void compressFileWorksInPlace(String jsEngine) throws Exception {
		CompressorShrinkerImpl compressor = engine(jsEngine);
		compressor.setCompress(true);
		try {
			compressor.compressShrink(context());
			Path merged = Files.copy(resource("form.js"), temp.resolve("merged.js"));
			compressor.compressFile(merged.toString(), merged.toString());
			assertTrue(Files.size(merged) < Files.size(resource("form.js")));
			assertEquals(runForm(resource("form.js")), runForm(merged));
		} finally {
			compressor.release();
		}
	}
}
