package com.talrifen.build.generate.script;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

/**
 * Source map of one converted script, built by {@link XjsParser}.
 * <p>
 * Segment k maps output position (outLine[k], outCol[k]) to source position (srcLine[k],
 * srcCol[k]), all 0-based character coordinates of the converted text and the script text.
 * {@link #withOffset(int, int)} places the converted text inside a bigger output file,
 * {@link #setSourceOffset(int, int)} places the script text inside its source file, and
 * {@link #toJson(String, String, boolean)} writes a Source Map version 3 document.
 */
public class XjsSourceMap {

    private static final String BASE64_CHARS =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private final int[] outLine;
    private final int[] outCol;
    private final int[] srcLine;
    private final int[] srcCol;
    private final int count;
    private final String originalSource;

    /** Added to every output line and output column. */
    private int lineOffset = 0;
    private int colOffset = 0;
    /** Added to every source line, and to the source columns of the script's first line. */
    private int srcLineOffset = 0;
    private int srcColOffset = 0;
    private String sourceRoot = "";

    public XjsSourceMap(int[] outLine, int[] outCol, int[] srcLine, int[] srcCol, int count, String originalSource) {
        this.outLine = outLine;
        this.outCol = outCol;
        this.srcLine = srcLine;
        this.srcCol = srcCol;
        this.count = count;
        this.originalSource = originalSource;
    }

    private XjsSourceMap copy() {
        XjsSourceMap map = new XjsSourceMap(outLine, outCol, srcLine, srcCol, count, originalSource);
        map.lineOffset = lineOffset;
        map.colOffset = colOffset;
        map.srcLineOffset = srcLineOffset;
        map.srcColOffset = srcColOffset;
        map.sourceRoot = sourceRoot;
        return map;
    }

    /**
     * Returns a copy whose output positions start lineOffset lines and colOffset columns further
     * on, for the converted text written after lineOffset lines of the output file.
     */
    public XjsSourceMap withOffset(int lineOffset, int colOffset) {
        XjsSourceMap map = copy();
        map.lineOffset = lineOffset;
        map.colOffset = colOffset;
        return map;
    }

    /**
     * Places the script text inside its source file: line is the number of lines before the
     * script's first line, column the 1-based column of its first character (as
     * ConversionFile.getSourceOffset gives them for a CDATA body).
     */
    public void setSourceOffset(int line, int column) {
        this.srcLineOffset = line;
        this.srcColOffset = column - 1;
    }

    /** Returns a copy with the given "sourceRoot". */
    public XjsSourceMap withSourceRoot(String sourceRoot) {
        XjsSourceMap map = copy();
        map.sourceRoot = sourceRoot;
        return map;
    }

    /**
     * Writes the map as Source Map version 3 JSON.
     *
     * @param source                the source file name, relative to the source root
     * @param file                  the name of the generated file
     * @param includeSourcesContent adds "sourcesContent" holding the original script text
     */
    public String toJson(String source, String file, boolean includeSourcesContent) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"version\":3");
        sb.append(",\"file\":").append(quote(file));
        sb.append(",\"sourceRoot\":").append(quote(sourceRoot));
        sb.append(",\"sources\":[").append(quote(source)).append(']');
        if (includeSourcesContent) {
            sb.append(",\"sourcesContent\":[").append(quote(originalSource)).append(']');
        }
        sb.append(",\"names\":[]");
        sb.append(",\"mappings\":").append(quote(getMappings()));
        sb.append('}');
        return sb.toString();
    }

    /**
     * Base64-VLQ mappings: ';' between output lines, ',' between segments of a line. A segment
     * holds the output column (relative within the line), then source index, source line and
     * source column (relative to the previous segment).
     */
    String getMappings() {
        StringBuilder sb = new StringBuilder();
        int line = 0;
        int prevOutCol = 0;
        int prevSrcLine = 0;
        int prevSrcCol = 0;
        boolean firstInLine = true;
        for (int k = 0; k < count; k++) {
            int genLine = outLine[k] + lineOffset;
            while (line < genLine) {
                sb.append(';');
                line++;
                prevOutCol = 0;
                firstInLine = true;
            }
            if (!firstInLine) sb.append(',');
            firstInLine = false;

            int genCol = outCol[k] + colOffset;
            int sLine = srcLine[k] + srcLineOffset;
            int sCol = srcCol[k] + (srcLine[k] == 0 ? srcColOffset : 0);

            appendVlq(sb, genCol - prevOutCol);
            appendVlq(sb, 0);
            appendVlq(sb, sLine - prevSrcLine);
            appendVlq(sb, sCol - prevSrcCol);

            prevOutCol = genCol;
            prevSrcLine = sLine;
            prevSrcCol = sCol;
        }
        return sb.toString();
    }

    /** Sign in the lowest bit, then 5 bits per digit, low digits first, 0x20 marks a following digit. */
    private static void appendVlq(StringBuilder sb, int value) {
        int vlq = value < 0 ? ((-value) << 1) | 1 : value << 1;
        do {
            int digit = vlq & 0x1f;
            vlq >>>= 5;
            if (vlq > 0) digit |= 0x20;
            sb.append(BASE64_CHARS.charAt(digit));
        } while (vlq > 0);
    }

    private static String quote(String s) {
        return "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(s == null ? "" : s)) + "\"";
    }
}
