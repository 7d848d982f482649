/*
 * Checks the XJS-to-JavaScript conversion: type annotations after colons are removed, include
 * statements become executeIncludeScript calls or are dropped, and each parse also yields a source
 * map. Tests parse a script and read the converted text and the include lists. They render the map
 * to JSON with Jackson, decode its mappings with a small Base64-VLQ decoder, and look up single
 * segments to check where an output position points in the source.
 */
package com.talrifen.build.generate.script;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class XjsParserTest {

    /**
     * An include, a typed variable and a typed parameter spread over five source lines, numbered
     * from 0 in the map.
     */
    private static final String SCRIPT =
        "include \"lib/util.xjs\";\n"
        + "var count:int = 0;\n"
        + "function add(step:Number) {\n"
        + "  count = count + step;\n"
        + "}\n";

    /** Parses the way ConversionBase.conversionScript does for a form script. */
    private static XjsParseResult convert(String script) {
        XjsParser parser = new XjsParser();
        // With include scripts on, include statements become executeIncludeScript calls and are
        // recorded in getIncludes.
        parser.setIncludeScripts(true);
        return parser.parse(script);
    }

    @Test
    void formScriptLosesTypesKeepsIncludeAndMapsBack() throws Exception {
        XjsParseResult result = convert(SCRIPT);

        String out = result.getConvertedScript();
        assertFalse(out.contains(":int"), out);
        assertFalse(out.contains(":Number"), out);
        assertTrue(out.contains("var count = 0;"), out);
        assertTrue(out.contains("function add(step) {"), out);
        assertTrue(out.startsWith("this.executeIncludeScript(\"lib/util.xjs\");"), out);
        assertEquals(List.of("lib/util.xjs"), result.getIncludes());
        // an include right after another one's semicolon is one too
        assertEquals("this.executeIncludeScript(\"a.xjs\");this.executeIncludeScript(\"b.xjs\");",
            convert("include \"a.xjs\";include \"b.xjs\";").getConvertedScript());

        // With the last argument false, the map carries no sourcesContent; the names list stays
        // empty.
        JsonNode map = new ObjectMapper().readTree(result.getSourceMap().toJson("form.xfdl", "form.xfdl.js", false));
        assertEquals(3, map.get("version").asInt());
        assertEquals("form.xfdl.js", map.get("file").asText());
        assertEquals("form.xfdl", map.get("sources").get(0).asText());
        assertEquals(0, map.get("names").size());
        assertFalse(map.has("sourcesContent"));

        List<int[]> segments = decode(map.get("mappings").asText());
        // Output "var count = 0;": the space after "count" (column 9) comes from column 13 of
        // source line 1, behind the removed ":int".
        assertArrayEquals(new int[] { 1, 9, 0, 1, 13 }, find(segments, 1, 9));
        // Output line 3 "  count = count + step;" comes from source line 3.
        assertEquals(3, find(segments, 3, 0)[3]);
    }

    @Test
    void offsetsPlaceTheMapInOutputAndSourceFiles() throws Exception {
        // As ConversionFile does: the script body starts on output line 5, and in the source
        // file it starts on line 3 (0-based), column 10 (1-based) behind "<![CDATA[".
        XjsSourceMap sourceMap = convert(SCRIPT).getSourceMap().withOffset(5, 0);
        sourceMap.setSourceOffset(3, 10);
        JsonNode map = new ObjectMapper().readTree(
            sourceMap.withSourceRoot("file:/root/").toJson("forms/a.xfdl", "a.xfdl.js", true));

        assertEquals("file:/root/", map.get("sourceRoot").asText());
        // With the last argument true, the unconverted script text is embedded as sourcesContent.
        assertEquals(SCRIPT, map.get("sourcesContent").get(0).asText());
        List<int[]> segments = decode(map.get("mappings").asText());
        // The script's first line moves by line and column, later lines by line only.
        assertArrayEquals(new int[] { 5, 0, 0, 3, 9 }, segments.get(0));
        assertArrayEquals(new int[] { 6, 9, 0, 4, 13 }, find(segments, 6, 9));
    }

    @Test
    void colonsThatAreNoTypesStay() {
        // Each pair is input and expected output: colons in object literals, ternaries, case
        // labels and template literals (nested ones too) stay, while types on variables, class
        // fields, method and arrow parameters, generic types such as Array<String>, and catch
        // parameters go.
        String[][] cases = {
            { "var o = {a: b, c: d};", "var o = {a: b, c: d};" },
            { "var p:Object = {k: v}, q:int = x ? y : z;", "var p = {k: v}, q = x ? y : z;" },
            { "switch (v) { case A: f(); }", "switch (v) { case A: f(); }" },
            { "var s = `${a ? b : c}`;", "var s = `${a ? b : c}`;" },
            { "var s = `${`a${b}`} c:d`; var t:int;", "var s = `${`a${b}`} c:d`; var t;" },
            { "f(x ? y : z);", "f(x ? y : z);" },
            { "class C { p:String; m(a:int) { return a; } }", "class C { p; m(a) { return a; } }" },
            { "var g = (a:Array<String>, b) => a;", "var g = (a, b) => a;" },
            { "try { } catch (e:Error) { }", "try { } catch (e) { }" },
        };
        for (String[] c : cases) {
            assertEquals(c[1], convert(c[0]).getConvertedScript());
        }
    }

    @Test
    void innerFormScriptDropsIncludes() {
        // conversionInnerformScript turns include scripts off: the statement leaves no output.
        XjsParser parser = new XjsParser();
        parser.setIncludeScripts(false);
        XjsParseResult result = parser.parse("include 'a.xjs';\nvar x:int;");
        // The newline after the dropped include stays, so var x remains on the second line; the
        // include is listed as omitted rather than as an include.
        assertEquals("\nvar x;", result.getConvertedScript());
        assertTrue(result.getIncludes().isEmpty());
        assertEquals(List.of("a.xjs"), result.getOmittedIncludes());
    }

    /**
     * Throws an AssertionError naming the position when no segment matches, so the test fails with
     * that message.
     */
    private static int[] find(List<int[]> segments, int line, int col) {
        for (int[] s : segments) {
            if (s[0] == line && s[1] == col) return s;
        }
        throw new AssertionError("no segment at " + line + ":" + col);
    }

    /** Decodes Base64-VLQ mappings into {outLine, outCol, source, srcLine, srcCol} segments. */
    private static List<int[]> decode(String mappings) {
        // The standard Base64 alphabet; a character's index is its 6-bit digit.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        List<int[]> segments = new ArrayList<>();
        // Running sums of output column, source index, source line and source column, because each
        // field is stored as a delta from the previous segment's value.
        int[] prev = new int[4];
        // The limit -1 keeps trailing empty lines, so list indices match output line numbers.
        String[] lines = mappings.split(";", -1);
        for (int line = 0; line < lines.length; line++) {
            // Only the output column restarts on each new line; the other three sums run on across
            // lines.
            prev[0] = 0;
            for (String seg : lines[line].split(",")) {
                if (seg.isEmpty()) continue;
                int[] s = new int[5];
                // Fields that a short segment lacks stay 0.
                s[0] = line;
                int field = 0, value = 0, shift = 0;
                for (char ch : seg.toCharArray()) {
                    int digit = chars.indexOf(ch);
                    // The low five bits are data, least significant group first; bit 0x20 means
                    // another digit follows.
                    value += (digit & 0x1f) << shift;
                    shift += 5;
                    if ((digit & 0x20) == 0) {
                        // The lowest bit of the finished value is the sign: A (0) decodes to 0, C
                        // (2) to +1 and D (3) to -1.
                        int v = (value & 1) != 0 ? -(value >>> 1) : value >>> 1;
                        prev[field] += v;
                        s[field + 1] = prev[field];
                        field++;
                        value = 0;
                        shift = 0;
                    }
                }
                segments.add(s);
            }
        }
        return segments;
    }
}
