/*
 * Exercises CSSManager, which turns XCSS theme, resource and service files into a .css file and a
 * .map.js file per input and records each written file in a GenerateResult. Every test builds a
 * manager from a GenerateConfig with a source and a target folder, the sample's meta info and a
 * fresh result. The theme and resource tests call addTheme before converting; the service tests do
 * not. Tests then read the written files and look for specific rules, predefine variables and map
 * entries, and one captures the WARN log to see how a CSS syntax error is reported.
 */
package com.talrifen.xcss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.helger.css.parser.ParseException;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.project.MetaInfoManager;
import com.talrifen.project.TalrifenProjectReader;
import com.talrifen.xcss.handler.CustomICSSParseErrorHandler;
import com.talrifen.xcss.handler.CustomICSSParseExceptionCallback;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSSManagerTest {
	static final Path SAMPLE = Paths.get("src/test/resources/sample");
	static final Path PROJECT = SAMPLE.resolve("project");

	/** The sample's metainfo, read as the reader gives it to the Generator. */
	static MetaInfoManager sampleMetaInfo() throws Exception {
		// The library version is not loaded here; config sets the V21 and V24 flags by hand
		// instead.
		TalrifenProjectReader reader = new TalrifenProjectReader();
		reader.setPaths(PROJECT.resolve("Sample.xprj").toString(), SAMPLE.resolve("lib").toString());
		return reader.getMetaInfoManager();
	}

	/** A config for the sample library's major 24, with one browser. */
	static GenerateConfig config(Path source, Path target, String cssRulePath, boolean rtl) {
		GenerateConfig config = new GenerateConfig();
		// Both folders are passed as absolute paths.
		config.setSourcePath(source.toAbsolutePath().toString());
		config.setTargetPath(target.toAbsolutePath().toString());
		config.setCssRulePath(cssRulePath);
		// Wrapped in an ArrayList, so the browser list is mutable, unlike the list from List.of.
		config.setBrowserList(new ArrayList<>(List.of("Chrome")));
		config.setRtl(rtl);
		config.setExceedTalrifenV21(true);
		config.setExceedTalrifenV24(true);
		return config;
	}

	@Test
	void themeWithRtlMakesCssAndMapJs(@TempDir Path out) throws Exception {
		GenerateResult result = new GenerateResult();
		// CSS_RULE_V1_2 names a rule set rather than a folder; RTL is on for this test.
		CSSManager cssManager = new CSSManager(config(PROJECT, out, "CSS_RULE_V1_2", true), sampleMetaInfo(), result);
		cssManager.addTheme("default");
		assertTrue(cssManager.makeThemeCSS(PROJECT.resolve("_resource_/_theme_/default/theme.xcss").toString(), "default"));

		Path themeDir = out.resolve("_resource_/_theme_/default");
		assertEquals(0, result.getFailCount());
		// Two successes: the CSS file and its map script.
		assertEquals(2, result.getSuccessCount());
		String css = Files.readString(themeDir.resolve("theme.css"));
		// the rule file's per-browser define, a property, a selector and a status conversion
		assertTrue(css.contains("@layer reset"), css);
		assertTrue(css.contains("color:#333333"), css);
		assertTrue(css.contains(".Button .icon .nodeicon { background-image:url('./images/btn_arrow.svg'); }"), css);
		assertTrue(css.contains(".Button[data-status=disabled]"), css);
		// the mirrored copies of the RTL flag
		assertTrue(css.contains(".Static:dir(rtl) { color:#000000; }"), css);

		String mapJs = Files.readString(themeDir.resolve("theme.map.js"));
		// Every #{ placeholder of the map template has been filled.
		assertFalse(mapJs.contains("#{"), mapJs);
		// The map script uses CRLF line breaks and tab indentation, so the expected strings spell
		// them out.
		assertTrue(mapJs.contains("\"disabled\" : {\r\n\t\t\t\t\t\t\"color\" : Color(\"#999999\")"), mapJs);
		assertTrue(mapJs.contains("[\"theme://images/btn_arrow.svg\", 8, 8]"), mapJs);
		// the desktop section's value is a getter, a member without a key
		assertTrue(mapJs.contains("{\r\n\t\t\t\t\t\tget font() { return getScreenCSSMapValue(Font, "), mapJs);
	}

	@Test
	void predefinesKeepEachClassFallbackAndNameTheirIdsAsDeclared(@TempDir Path dir) throws Exception {
		Path xcss = dir.resolve("src/_resource_/_theme_/default/theme.xcss");
		Files.createDirectories(xcss.getParent());
		// Four groups of three types: a root group with plain values and a ref that carries an
		// rtlvalue, two class groups with one position value each, and a replace-text group.
		Files.writeString(xcss, "<XCSS version=\"2.0\"><Predefines>"
				+ "<Group id=\"base\" type=\"root-cssvariable\"><Define id=\"main-color\" value=\"#123456\"/>"
				+ "<Define id=\"text-pos\" value=\"left\"/><Define id=\"dir-pos\" ref=\"text-pos\" rtlvalue=\"right\"/></Group>"
				+ "<Group id=\"compact\" type=\"root-class-cssvariable\"><Define id=\"pad-pos\" value=\"left\"/></Group>"
				+ "<Group id=\"wide\" type=\"root-class-cssvariable\"><Define id=\"box-pos\" value=\"bottom\"/></Group>"
				+ "<Group id=\"words\" type=\"replace-text\"><Define id=\"gray\" value=\"#808080\"/></Group>"
				+ "</Predefines><CSSData><![CDATA[.Static { color : -nexa-define(main-color); }]]></CSSData></XCSS>");
		GenerateResult result = new GenerateResult();
		CSSManager cssManager = new CSSManager(config(dir.resolve("src"), dir.resolve("out"), "CSS_RULE_V1_2", false), sampleMetaInfo(), result);
		cssManager.addTheme("default");
		assertTrue(cssManager.makeThemeCSS(xcss.toString(), "default"));

		Path themeDir = dir.resolve("out/_resource_/_theme_/default");
		String css = Files.readString(themeDir.resolve("theme.css"));
		// each class group's position fallback under its own class
		assertTrue(css.contains("&.compact.nexacontentsboxflex {\n\t  --pad-pos: var(--alt-pad-pos);\n\t}"), css);
		assertTrue(css.contains("&.wide.nexacontentsboxflex {\n\t  --box-pos: var(--alt-box-pos);\n\t}"), css);
		// a ref with an RTL value switches by direction, not in the fallbacks
		assertTrue(css.contains("\t.nexacontentsboxflex {\n\t  --text-pos: var(--alt-text-pos);\n\t}"), css);
		assertTrue(css.contains(".htmlcontrol:dir(rtl) {\n\t  --dir-pos: var(--rtl-dir-pos);\n\t}"), css);

		String mapJs = Files.readString(themeDir.resolve("theme.map.js"));
		// The ref define becomes a getter that reads the referenced id's value.
		assertTrue(mapJs.contains("get \"dir-pos\"() { return talrifen._getCSSPredefineValue(\"text-pos\"); }"), mapJs);
		// A hyphenated id becomes a JavaScript constant with an underscore, and the value is read
		// through getCSSPredefineValue.
		assertTrue(mapJs.contains("const main_color = \"main-color\";"), mapJs);
		assertTrue(mapJs.contains("Color(getCSSPredefineValue(main_color))"), mapJs);
	}

	@Test
	void xcssWithSyntaxErrorIsReportedAndTheRestConverted(@TempDir Path dir) throws Exception {
		Path xcss = dir.resolve("broken.xcss");
		// The Button rule lacks the colon between property and value; the Static rule after it is
		// valid.
		Files.writeString(xcss, "<XCSS version=\"1.0\"><![CDATA[.Button { color red } .Static { color : #000000; }]]></XCSS>");
		GenerateResult result = new GenerateResult();
		// a rule folder without rule files: the bundled rules and template are used
		CSSManager cssManager = new CSSManager(config(PROJECT, dir.resolve("out"), dir.toString() + "/", false), sampleMetaInfo(), result);
		cssManager.addTheme("default");

		List<String> warnings = new ArrayList<>();
		// A log4j appender joins the root logger at WARN and collects each formatted message;
		// updateLoggers applies the change to loggers already in use.
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		LoggerConfig root = context.getConfiguration().getRootLogger();
		AbstractAppender capture = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				warnings.add(event.getMessage().getFormattedMessage());
			}
		};
		capture.start();
		root.addAppender(capture, Level.WARN, null);
		context.updateLoggers();
		try {
			assertTrue(cssManager.makeResourceCSS(xcss.toString(), "Base", "", false));
		} finally {
			root.removeAppender("capture");
			context.updateLoggers();
		}

		// Position 1:21 is counted within the CSS text, from 1: column 21 is the closing brace of
		// the Button rule.
		assertTrue(warnings.stream().anyMatch(w -> w.startsWith("CSS parse error") && w.contains("broken.xcss(at 1:21)")), warnings.toString());
		// The syntax error is only a warning: no failure is counted and the valid Static rule is
		// still written.
		assertEquals(0, result.getFailCount());
		// The resource output for group Base and file broken.xcss is named Base_broken in the
		// default theme folder.
		String css = Files.readString(dir.resolve("out/_resource_/_theme_/default/Base_broken.css"));
		assertTrue(css.contains(".Static { color:#000000; }"), css);
		assertTrue(Files.readString(dir.resolve("out/_resource_/_theme_/default/Base_broken.map.js")).contains("\"Static\" : {"));
	}

	@Test
	void serviceCssKeepsEachScreenTypeInItsOwnBlock(@TempDir Path dir) throws Exception {
		Path xcss = dir.resolve("src/Base/style.xcss");
		Files.createDirectories(xcss.getParent());
		Files.writeString(xcss, "<XCSS version=\"2.0\"><CSSData type=\"desktop\"><![CDATA[.Button { color : #ff0000; }]]></CSSData>"
				+ "<CSSData type=\"mobile_small\"><![CDATA[.Static { color : #0000ff; }]]></CSSData></XCSS>");
		GenerateResult result = new GenerateResult();
		CSSManager cssManager = new CSSManager(config(dir.resolve("src"), dir.resolve("out"), "CSS_RULE_V1_2", false), sampleMetaInfo(), result);
		assertTrue(cssManager.makeServiceCSS(xcss.toString()));

		// The first success entry is read as the CSS output.
		String css = Files.readString(Paths.get(result.getSuccessList().get(0)));
		// Everything from the mobile_small key onward must hold the Static rule and no Button
		// rule, so the desktop rule was not carried into the later block.
		String small = css.substring(css.indexOf("\"mobile_small\""));
		assertTrue(small.contains(".Static"), css);
		assertFalse(small.contains(".Button"), css);
	}

	@Test
	void pseudoClassBeforeADescendantClassIsNoGap(@TempDir Path dir) throws Exception {
		Path xcss = dir.resolve("src/Base/style.xcss");
		Files.createDirectories(xcss.getParent());
		Files.writeString(xcss, "<XCSS version=\"2.0\"><CSSData><![CDATA[.Button:focused .icon { color : #00ff00; }]]></CSSData></XCSS>");
		GenerateResult result = new GenerateResult();
		CSSManager cssManager = new CSSManager(config(dir.resolve("src"), dir.resolve("out"), "CSS_RULE_V1_2", true), sampleMetaInfo(), result);
		assertTrue(cssManager.makeServiceCSS(xcss.toString()));

		assertEquals(0, result.getFailCount(), result.getFailList().toString());
		String mapJs = Files.readString(dir.resolve("out/Base/style.map.js"));
		// For .Button:focused .icon the map nests icon under parent and then Button; the
		// pseudo-class does not break the descendant chain.
		assertTrue(mapJs.contains("\"icon\" : {\r\n\t\t\t\t\"parent\" : {\r\n\t\t\t\t\t\"Button\" : {"), mapJs);
	}

	@Test
	void parseHandlersTakeOneLineMessages() throws Exception {
		// Both handlers append to this one buffer.
		StringBuffer message = new StringBuffer();
		new CustomICSSParseErrorHandler(message).onCSSParseError(new ParseException("Unexpected rule"), null);
		new CustomICSSParseExceptionCallback(message).onException(new ParseException("Encountered \"}\"\n    at line 2, column 1.\n"));
		// The callback's newline and indentation collapse to a single space and its trailing
		// newline is dropped; the handler's message is appended unchanged.
		assertEquals("Unexpected ruleEncountered \"}\" at line 2, column 1.", message.toString());
	}
}
