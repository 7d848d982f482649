package com.talrifen.build.generate.script;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Parser for talrifen scripts (.xjs files).
 * <p>
 * Rewrites Talrifen-style include declarations and removes TypeScript type annotations.
 *
 * <h3>Types removed</h3>
 * <ul>
 *   <li>Variable declarations: {@code var x:String = "foo"}</li>
 *   <li>Parameter annotations: {@code function(a:String, b:int)}</li>
 *   <li>Arrow function params: {@code (a:String) => {}}</li>
 *   <li>Class property declarations: {@code class C { p:String; }}</li>
 * </ul>
 *
 * <h3>Types preserved</h3>
 * <ul>
 *   <li>Ternary expressions: {@code a?b:c}</li>
 *   <li>Object literals: {@code {key: value}}</li>
 * </ul>
 *
 * <h3>Stream semantics</h3>
 * <p>{@link #stream(String, java.io.Writer)}는 출력 문자열을 Writer로 기록하고,
 * {@link #parse(String)}와 동일한 character coordinate 기반 source map 을 반환한다.
 *
 * @see XjsParseResult
 * @see XjsStreamResult
 */
public class XjsParser {

    // ── Options ──

    private boolean commentSegments = false;

    /**
     * When enabled, comment text still gets source-map segments; otherwise no segments are
     * recorded inside comments. Comment characters are written to the output either way.
     */
    public XjsParser setCommentSegments(boolean enabled) {
        this.commentSegments = enabled;
        return this;
    }

    public boolean isCommentSegments() {
        return commentSegments;
    }

    /**
     * When true, include statements produce no output, and their paths go to the omitted list
     * instead of the include list.
     */
    private boolean omitIncludeOutput = false;

    public XjsParser setOmitIncludeOutput(boolean enabled) {
        this.omitIncludeOutput = enabled;
        return this;
    }

    public boolean isOmitIncludeOutput() {
        return omitIncludeOutput;
    }

    /**
     * Inverse of omitIncludeOutput: passing true keeps the executeIncludeScript calls in the
     * output.
     */
    public void setIncludeScripts(boolean includeScripts) {
        setOmitIncludeOutput(!includeScripts);
    }

    // ── State machine ──

    private enum State {
        /**
         * NORMAL is the only state that rewrites includes, detects keywords and strips types;
         * every other state copies characters through unchanged.
         */
        NORMAL,
        IN_STRING_DOUBLE,
        IN_STRING_SINGLE,
        IN_LINE_COMMENT,
        IN_BLOCK_COMMENT,
        IN_TEMPLATE
    }

    // ── Smart Frame Stack ──
    private static final class Frame {
        /**
         * Kind is '{', '[' or '(' for a real bracket. It is 'V' for the virtual frame opened by
         * var, let or const, which closes at the next ';', newline or closing bracket rather than
         * at a matching character.
         */
        final char kind;
        /**
         * Eligibility at push time. Only frames that started eligible are toggled by '=' and ',';
         * a frame that started ineligible never becomes eligible.
         */
        final boolean nativelyEligible;
        /**
         * Whether a colon after an identifier in this frame counts as a type annotation. A plain
         * '=' clears it so the ternary or object colons of an initializer survive, and ','
         * restores it for the next declarator or parameter.
         */
        boolean eligible;
        final boolean isParamList;
        final boolean isClassBody;

        Frame(char kind, boolean eligible, boolean isParamList, boolean isClassBody) {
            this.kind = kind;
            this.nativelyEligible = eligible;
            this.eligible = eligible;
            this.isParamList = isParamList;
            this.isClassBody = isClassBody;
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Source-map accumulator
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * output character 위치와 source character 위치를 segment 단위로 누적한다.
     * commentSegments가 false이면 주석 구간에서는 segment가 기록되지 않으며,
     * skip() 이후 또는 줄바꿈 이후 새로운 출력 run이 시작될 때 새 segment가 기록된다.
     */
    private static final class SourceMapBuilder {
        /**
         * Parallel arrays with one entry per segment; index k of all four describes the same
         * segment, so they always grow and trim together.
         */
        private int[] outLineArr;
        private int[] outColArr;
        private int[] srcLineArr;
        private int[] srcColArr;
        private int count = 0;

        // Position tracking state — updated by emit()/advance()/skip()
        int srcLine, srcCol;
        int outLine, outCol;
        /**
         * Reset to '\0' at each newline so a colon at the start of a line is never taken as an
         * annotation.
         */
        char lastOutputChar = '\0';
        /** Set after skip() or a newline so the next emit() of a non-newline character records a new segment. */
        boolean pending = true;
        /**
         * commentSegments가 false일 때 주석 구간에서 true.
         * emit()는 이 플래그를 확인해 segment 기록을 건너뛴다.
         */
        boolean skipSegments = false;
        /**
         * 마지막 segment 기록 이후 skip()이 호출된 경우 true.
         * 이 상태에서 공백이 출력되면 pending = true로 설정해 다음 출력에서 segment를 기록한다.
         */
        boolean afterSkip = false;

        SourceMapBuilder(int initialCapacity) {
            // Never below 256 entries, so a small or empty source still starts with room.
            int cap = Math.max(initialCapacity, 256);
            this.outLineArr = new int[cap];
            this.outColArr  = new int[cap];
            this.srcLineArr = new int[cap];
            this.srcColArr  = new int[cap];
        }

        /** No output, only advances srcLine/Col. Does NOT update outLine/Col or lastOutputChar. */
        void skip(char c) {
            advance(c);
            this.pending   = true; // next emit opens a new segment
            this.afterSkip = true; // track skip history for post-skip whitespace handling
        }

        /** srcLine/srcCol만 갱신 (출력 없음). */
        void advance(char c) {
            if (c == '\n') { srcLine++; srcCol = 0; }
            else           { srcCol++; }
        }

        /**
         * 출력 문자를 기록하고 outLine/outCol을 갱신한다.
         * {@code skipSegments}=true 구간에서는 segment를 기록하지 않는다.
         */
        void emit(Writer out, char c) throws IOException {
            // A newline never opens a segment and leaves pending set, so the first visible char of
            // the next line records one. Example: after ":String" is skipped in "var x:String =
            // 1", the following space opens a segment at output column 5 mapped to source column
            // 12.
            if (pending && c != '\n' && !skipSegments) {
                if (count == outLineArr.length) grow();
                outLineArr[count] = outLine;
                outColArr[count]  = outCol;
                srcLineArr[count] = srcLine;
                srcColArr[count]  = srcCol;
                count++;
                pending   = false;
                afterSkip = false;
            }
            out.write(c);
            if (c == '\n') {
                outLine++;
                outCol = 0;
                pending = true;
                lastOutputChar = '\0';
            } else {
                outCol++;
                lastOutputChar = c;
            }
        }

        /** String version of emit. */
        void emitStr(Writer out, String s) throws IOException {
            for (int j = 0; j < s.length(); j++) {
                emit(out, s.charAt(j));
            }
        }

        private void grow() {
            // Doubling keeps appends amortized constant; all four arrays are resized to the same
            // capacity.
            int newCap = outLineArr.length << 1;
            outLineArr = Arrays.copyOf(outLineArr, newCap);
            outColArr  = Arrays.copyOf(outColArr,  newCap);
            srcLineArr = Arrays.copyOf(srcLineArr, newCap);
            srcColArr  = Arrays.copyOf(srcColArr,  newCap);
        }

        /**
         * Copies only the first count entries, so the map holds exactly the recorded segments and
         * later emits on this builder cannot change it.
         */
        XjsSourceMap build(String originalSource) {
            return new XjsSourceMap(
                Arrays.copyOf(outLineArr, count),
                Arrays.copyOf(outColArr,  count),
                Arrays.copyOf(srcLineArr, count),
                Arrays.copyOf(srcColArr,  count),
                count,
                originalSource);
        }
    }

    // ── Public API ──────────────────────────────────────────────────────────────

    /**
     * Parses the given talrifen script and returns a {@link XjsParseResult}
     * containing cleaned JavaScript source code and extracted include script paths.
     *
     * @param source non-null talrifen script source code
     * @return parse result with cleaned source and include list
     * @throws IllegalArgumentException if source is null
     */
    public XjsParseResult parse(String source) {
        // An empty string is accepted and yields empty output, no includes and no segments.
        if (source == null) {
            throw new IllegalArgumentException("source must not be null");
        }

        return parseInternalString(source);
    }

    /**
     * Reads a file using UTF-8 encoding and parses its content.
     *
     * @param file the talrifen script file
     * @return parse result with cleaned source, include list, and source map
     * @throws IOException if reading fails
     */
    public XjsParseResult parse(File file) throws IOException {
        return parse(file, StandardCharsets.UTF_8);
    }

    /**
     * Reads a file using the specified encoding and parses its content.
     *
     * @param file    the talrifen script file
     * @param charset the character encoding to use
     * @return parse result with cleaned source, include list, and source map
     * @throws IOException if reading fails
     */
    public XjsParseResult parse(File file, Charset charset) throws IOException {
        // The file stream is closed here even when parsing throws.
        try (InputStream in = new FileInputStream(file)) {
            return parse(in, charset);
        }
    }

    /**
     * Reads all bytes from the given stream using UTF-8 encoding and parses the content.
     *
     * @param in the input stream to read
     * @return parse result with cleaned source and include list
     * @throws IOException if reading fails
     */
    public XjsParseResult parse(InputStream in) throws IOException {
        return parse(in, StandardCharsets.UTF_8);
    }

    /**
     * Reads all bytes from the given stream using the specified encoding and parses the content.
     *
     * @param in      the input stream to read
     * @param charset the character encoding to use
     * @return parse result with cleaned source and include list
     * @throws IOException if reading fails
     */
    public XjsParseResult parse(InputStream in, Charset charset) throws IOException {
        // The caller keeps ownership of the stream: it is read to the end but never closed here.
        // The whole input is held in memory before parsing starts.
        return parse(new String(readAllBytes(in), charset));
    }

    /**
     * Reads all characters from the given reader and parses the content.
     *
     * @param reader the reader to read
     * @return parse result with cleaned source and include list
     * @throws IOException if reading fails
     */
    public XjsParseResult parse(Reader reader) throws IOException {
        return parse(readAll(reader));
    }

    // ── Stream API ──────────────────────────────────────────────────────────────

    /**
     * Parses the given source string and writes the cleaned JavaScript to the given Writer.
     * <p>
     * Include handling is controlled by {@link #setOmitIncludeOutput(boolean)}.
     *
     * @param source non-null source code
     * @param out    non-null writer to receive the cleaned output
     * @return stream result with include lists and source map
     * @throws IOException if writing to the Writer fails
     * @throws IllegalArgumentException if source is null
     */
    public XjsStreamResult stream(String source, Writer out) throws IOException {
        if (source == null) {
            throw new IllegalArgumentException("source must not be null");
        }
        List<String> includes = new ArrayList<String>();
        List<String> omittedIncludes = new ArrayList<String>();
        // The writer is only written to, never flushed or closed here; output reaches it char by
        // char during the scan.
        SourceMapBuilder smb = new SourceMapBuilder(estimateCapacity(source.length()));

        parseCore(source, out, includes, omittedIncludes, smb);

        return new XjsStreamResult(includes, omittedIncludes, smb.build(source));
    }

    /**
     * Reads a file using UTF-8 encoding and streams cleaned JavaScript to the given Writer.
     *
     * @param file the talrifen script file
     * @param out  non-null writer to receive the cleaned output
     * @return stream result with include lists and source map
     * @throws IOException if reading or writing fails
     */
    public XjsStreamResult stream(File file, Writer out) throws IOException {
        return stream(file, StandardCharsets.UTF_8, out);
    }

    /**
     * Reads a file using the specified encoding and streams cleaned JavaScript to the given Writer.
     *
     * @param file    the talrifen script file
     * @param charset the character encoding to use
     * @param out     non-null writer to receive the cleaned output
     * @return stream result with include lists and source map
     * @throws IOException if reading or writing fails
     */
    public XjsStreamResult stream(File file, Charset charset, Writer out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return stream(in, charset, out);
        }
    }

    /**
     * Reads all bytes from the given stream using UTF-8 encoding and streams cleaned JavaScript to the given Writer.
     *
     * @param in  the input stream to read
     * @param out non-null writer to receive the cleaned output
     * @return stream result with include lists and source map
     * @throws IOException if reading or writing fails
     */
    public XjsStreamResult stream(InputStream in, Writer out) throws IOException {
        return stream(in, StandardCharsets.UTF_8, out);
    }

    /**
     * Reads all bytes from the given stream using the specified encoding and streams cleaned JavaScript to the given Writer.
     *
     * @param in      the input stream to read
     * @param charset the character encoding to use
     * @param out     non-null writer to receive the cleaned output
     * @return stream result with include lists and source map
     * @throws IOException if reading or writing fails
     */
    public XjsStreamResult stream(InputStream in, Charset charset, Writer out) throws IOException {
        return stream(new String(readAllBytes(in), charset), out);
    }

    /**
     * Reads all characters from the given reader and streams cleaned JavaScript to the given Writer.
     *
     * @param in  the reader to read
     * @param out non-null writer to receive the cleaned output
     * @return stream result with include lists and source map
     * @throws IOException if reading or writing fails
     */
    public XjsStreamResult stream(Reader in, Writer out) throws IOException {
        return stream(readAll(in), out);
    }

    // ── Shared core ─────────────────────────────────────────────────────────────

    /**
     * 원본 소스를 스캔하여 parseCore를 호출하고 {@link XjsParseResult}로 조립하여 반환한다.
     *
     * @param source 원본 소스 코드 (non-null)
     * @return parse 결과
     */
    private XjsParseResult parseInternalString(String source) {
        List<String> includes = new ArrayList<String>();
        List<String> omittedIncludes = new ArrayList<String>();
        SourceMapBuilder smb = new SourceMapBuilder(estimateCapacity(source.length()));

        // The length is only an initial capacity; rewritten includes can make the output longer
        // than the source.
        StringWriter sw = new StringWriter(source.length());
        try {
            parseCore(source, sw, includes, omittedIncludes, smb);
        } catch (IOException e) {
            // StringWriter never throws IOException
            throw new AssertionError("StringWriter cannot throw IOException", e);
        }

        return new XjsParseResult(sw.toString(), includes, omittedIncludes, smb.build(source));
    }

    /**
     * 상태 머신 루프 — source map을 구축한다.
     * 출력은 {@code out} Writer로 스트리밍되고, segment 기록은 {@code smb}가 담당한다.
     *
     * @param source        원본 소스
     * @param out           출력 Writer
     * @param includes      include 경로 누적 리스트
     * @param omittedIncludes omit 설정으로 스킵된 include 경로 리스트
     * @param smb           source-map accumulator
     * @throws IOException out.write 실패 시
     */
    private void parseCore(String source, Writer out, List<String> includes, List<String> omittedIncludes, SourceMapBuilder smb) throws IOException {
        int len = source.length();
        int i = 0;
        State state = State.NORMAL;
        // True at input start and after '{', '}', ';', a newline or the end of a line comment.
        // Spaces and tabs keep it, so an indented include is still recognised.
        boolean atStatementStart = true;
        // Counts open braces of the current ${...} expression; 0 means none is open. When it falls
        // back to 0, scanning returns to the template text.
        int templateExprBrace = 0;
        // Counts of the enclosing ${...} expressions, saved when a nested one opens.
        Deque<Integer> templateBraceStack = new ArrayDeque<Integer>();

        Deque<Frame> frames = new ArrayDeque<Frame>();

        // One-shot flags set by a keyword and consumed by the next '(' or '{'. ',', ';', a
        // newline, '}' and most other punctuation clear them again.
        boolean pendingFunctionParen = false;
        boolean pendingCatchParen = false;
        boolean pendingClassBody = false;
        // Set by the ')' of a parameter list so the following '{' opens a function body, whose
        // frame is ineligible. Body statements are then stripped only inside a var, let or const
        // frame.
        boolean justClosedParamList = false;

        while (i < len) {
            char c = source.charAt(i);

            switch (state) {

                case NORMAL:
                    // Comments
                    if (c == '/' && i + 1 < len && source.charAt(i + 1) == '/') {
                        state = State.IN_LINE_COMMENT;
                        if (!commentSegments) smb.skipSegments = true;
                        smb.emit(out, c);     smb.advance(c);
                        smb.emit(out, '/');   smb.advance(source.charAt(i + 1));
                        i += 2;
                        atStatementStart = false;
                        continue;
                    }
                    if (c == '/' && i + 1 < len && source.charAt(i + 1) == '*') {
                        state = State.IN_BLOCK_COMMENT;
                        if (!commentSegments) smb.skipSegments = true;
                        smb.emit(out, c);     smb.advance(c);
                        smb.emit(out, '*');   smb.advance(source.charAt(i + 1));
                        i += 2;
                        atStatementStart = false;
                        continue;
                    }

                    // String literals
                    if (c == '`') {
                        state = State.IN_TEMPLATE;
                        smb.emit(out, c); smb.advance(c); i++;
                        atStatementStart = false;
                        continue;
                    }
                    if (c == '"') {
                        state = State.IN_STRING_DOUBLE;
                        smb.emit(out, c); smb.advance(c); i++;
                        atStatementStart = false;
                        continue;
                    }
                    if (c == '\'') {
                        state = State.IN_STRING_SINGLE;
                        smb.emit(out, c); smb.advance(c); i++;
                        atStatementStart = false;
                        continue;
                    }

                    // include "..." at statement start
                    if (atStatementStart && isIncludeKeyword(source, i)) {
                        i = processInclude(source, i, out, includes, omittedIncludes, smb);
                        atStatementStart = source.charAt(i - 1) == ';';
                        continue;
                    }

                    // Detect declaration keywords
                    if (c == 'v' && matchesWordAt(source, i, "var")) {
                        frames.push(new Frame('V', true, false, false));
                    } else if (c == 'l' && matchesWordAt(source, i, "let")) {
                        frames.push(new Frame('V', true, false, false));
                    } else if (c == 'c' && matchesWordAt(source, i, "const")) {
                        frames.push(new Frame('V', true, false, false));
                    } else if (c == 'f' && matchesWordAt(source, i, "function")) {
                        pendingFunctionParen = true;
                    } else if (c == 'c' && matchesWordAt(source, i, "catch")) {
                        pendingCatchParen = true;
                    } else if (c == 'c' && matchesWordAt(source, i, "class")) {
                        pendingClassBody = true;
                    }

                    // Check if top frame is an object/array literal (not a class body)
                    boolean inDestructuringBracket = !frames.isEmpty() && (frames.peek().kind == '{' || frames.peek().kind == '[') && !frames.peek().isClassBody;

                    // Type annotation: colon after identifier char
                    if (c == ':' && smb.lastOutputChar != '\0' && isIdentifierChar(smb.lastOutputChar) && i + 1 < len && isTypeStartChar(source.charAt(i + 1)) && currentEligible(frames) && !inDestructuringBracket) {
                        // Skip colon
                        smb.skip(':');
                        i++;

                        // Skip type name
                        while (i < len && isTypeNameChar(source.charAt(i))) {
                            smb.skip(source.charAt(i++));
                        }

                        // Skip generic parameters
                        if (i < len && source.charAt(i) == '<') {
                            i = skipGenericPart(source, i, smb);
                        }

                        continue; // do not change atStatementStart
                    }

                    // Emit normal character
                    smb.emit(out, c); smb.advance(c); i++;

                    // Frame push/pop and eligibility updates
                    if (c == '{') {
                        atStatementStart = true;
                        if (templateExprBrace > 0) templateExprBrace++;

                        // A class body starts eligible so "p:String;" is stripped, and a body
                        // after a parameter list starts ineligible. Any other brace inherits the
                        // enclosing frame's eligibility.
                        boolean classBodyFrame = pendingClassBody;
                        boolean funcBodyFrame = !classBodyFrame && justClosedParamList;
                        boolean nativeElig = classBodyFrame || (!funcBodyFrame && currentEligible(frames));
                        
                        frames.push(new Frame('{', nativeElig, false, classBodyFrame));
                        pendingClassBody = false;
                        pendingCatchParen = false;
                        justClosedParamList = false;
                    } else if (c == '}') {
                        atStatementStart = true;
                        // The brace closing a ${...} expression is emitted in NORMAL state and
                        // then hands control back to the template text.
                        if (templateExprBrace > 0 && --templateExprBrace == 0) {
                            state = State.IN_TEMPLATE;
                            templateExprBrace = templateBraceStack.pop();
                        }
                        // Declaration frames end with the block that holds them. The brace frame
                        // is popped only when it is really on top, so a stray '}' leaves other
                        // frames in place.
                        popThroughVirtual(frames);
                        if (!frames.isEmpty() && frames.peek().kind == '{') {
                            frames.pop();
                        }
                        pendingFunctionParen = false;
                        pendingCatchParen = false;
                        pendingClassBody = false;
                        justClosedParamList = false;
                    } else if (c == '[') {
                        frames.push(new Frame('[', currentEligible(frames), false, false));
                        atStatementStart = false;
                    } else if (c == ']') {
                        popThroughVirtual(frames);
                        if (!frames.isEmpty() && frames.peek().kind == '[') {
                            frames.pop();
                        }
                        atStatementStart = false;
                    } else if (c == '(') {
                        int openParenIdx = i - 1;
                        // A '(' directly in an eligible class body opens a method's parameter
                        // list. After an assignment in the body, as in "p = f(x)", the body is
                        // ineligible and the call does not count as one.
                        boolean classMethodParen = !frames.isEmpty() && frames.peek().kind == '{' && frames.peek().isClassBody && frames.peek().eligible;
                        boolean paramList = pendingFunctionParen || pendingCatchParen || classMethodParen || isArrowFunctionParamList(source, openParenIdx);

                        // Parameter lists start eligible. Calls, grouping and conditions start
                        // ineligible, so ternaries inside them keep their colons.
                        frames.push(new Frame('(', paramList, paramList, false));
                        pendingFunctionParen = false;
                        pendingCatchParen = false;
                        atStatementStart = false;
                    } else if (c == ')') {
                        popThroughVirtual(frames);
                        // Read before the pop, since popping discards the frame that carries the
                        // flag.
                        boolean wasParamList = !frames.isEmpty() && frames.peek().kind == '(' && frames.peek().isParamList;
                        if (!frames.isEmpty() && frames.peek().kind == '(') {
                            frames.pop();
                        }
                        if (wasParamList) {
                            justClosedParamList = true;
                        }
                        atStatementStart = false;
                    } else if (c == '=') {
                        // i - 1 is the index of the '='. Only a plain assignment counts; "==",
                        // "=>", "<=", "+=" and similar leave eligibility unchanged.
                        if (isAssignmentEquals(source, i - 1)) {
                            if (!frames.isEmpty() && frames.peek().nativelyEligible) {
                                frames.peek().eligible = false;
                            }
                        }
                        atStatementStart = false;
                    } else if (c == ',') {
                        // ',' starts a new declarator or parameter, so a frame that was eligible
                        // at push becomes eligible again after a default value or initializer.
                        if (!frames.isEmpty() && frames.peek().nativelyEligible) {
                            frames.peek().eligible = true;
                        }
                        pendingFunctionParen = false;
                        pendingCatchParen = false;
                        pendingClassBody = false;
                        justClosedParamList = false;
                        atStatementStart = false;
                    } else if (c == '\n' || c == '\r' || c == ';') {
                        // A newline or ';' ends the declaration; a class body becomes eligible
                        // again for its next member.
                        atStatementStart = true;
                        popThroughVirtual(frames);
                        if (!frames.isEmpty() && frames.peek().isClassBody) {
                            frames.peek().eligible = true;
                        }
                        pendingFunctionParen = false;
                        pendingCatchParen = false;
                        pendingClassBody = false;
                        justClosedParamList = false;
                    } else if (c == ' ' || c == '\t') {
                        if (smb.afterSkip) smb.pending = true;
                    } else {
                        atStatementStart = false;
                        // '>' keeps the pending flags, so in "(a) => {" the brace still follows a
                        // closed parameter list and opens a function body.
                        if (c == '>') {
                            continue;
                        }
                        // Any other punctuation cancels the pending keyword context
                        if (!isIdentifierChar(c) && c != '.' && c != '*') {
                            pendingFunctionParen = false;
                            pendingCatchParen = false;
                            pendingClassBody = false;
                            justClosedParamList = false;
                        }
                    }
                    break;

                case IN_LINE_COMMENT:
                    smb.emit(out, c); smb.advance(c); i++;
                    // The newline is written while still in comment state; segments resume on the
                    // next line.
                    if (c == '\n') {
                        smb.skipSegments = false;
                        state = State.NORMAL;
                        atStatementStart = true;
                    }
                    break;

                case IN_BLOCK_COMMENT:
                    // An unterminated block comment runs to the end of the input.
                    if (c == '*' && i + 1 < len && source.charAt(i + 1) == '/') {
                        smb.emit(out, '*'); smb.advance('*');
                        smb.emit(out, '/'); smb.advance('/');
                        i += 2;
                        smb.skipSegments = false;
                        state = State.NORMAL;
                    } else {
                        smb.emit(out, c); smb.advance(c); i++;
                    }
                    break;

                case IN_STRING_DOUBLE:
                    smb.emit(out, c); smb.advance(c); i++;
                    // The escaped char is copied with its backslash so an escaped quote does not
                    // end the string.
                    if (c == '\\' && i < len) {
                        char esc = source.charAt(i);
                        smb.emit(out, esc); smb.advance(esc); i++;
                    } else if (c == '"') {
                        state = State.NORMAL;
                    }
                    break;

                case IN_STRING_SINGLE:
                    smb.emit(out, c); smb.advance(c); i++;
                    if (c == '\\' && i < len) {
                        char esc = source.charAt(i);
                        smb.emit(out, esc); smb.advance(esc); i++;
                    } else if (c == '\'') {
                        state = State.NORMAL;
                    }
                    break;

                case IN_TEMPLATE:
                    // Two chars are copied at once so an escaped backtick or "\${" stays template
                    // text.
                    if (c == '\\' && i + 1 < len) {
                        smb.emit(out, c); smb.advance(c);
                        char next = source.charAt(i + 1);
                        smb.emit(out, next); smb.advance(next);
                        i += 2;
                    } else if (c == '`') {
                        smb.emit(out, c); smb.advance(c); i++;
                        state = State.NORMAL;
                    } else if (c == '$' && i + 1 < len && source.charAt(i + 1) == '{') {
                        smb.emit(out, '$'); smb.advance('$');
                        smb.emit(out, '{'); smb.advance('{');
                        i += 2;
                        // The enclosing count is saved and restored when this expression closes.
                        // The pushed '{' frame is ineligible so colons in the expression are kept,
                        // and the matching '}' pops it.
                        templateBraceStack.push(templateExprBrace);
                        templateExprBrace = 1;
                        state = State.NORMAL;
                        atStatementStart = false;
                        frames.push(new Frame('{', false, false, false));
                    } else {
                        smb.emit(out, c); smb.advance(c); i++;
                    }
                    break;
            }
        }
    }

    // ── Include processing ───────────────────────────────────────────────────

    /**
     * {@code include} 키워드가 현재 위치 i 에서 시작되는지 확인한다.
     *
     * @param source 원본 소스 코드
     * @param i      검사 시작 위치
     * @return include 키워드 여부
     */
    private boolean isIncludeKeyword(String source, int i) {
        // "include" is 7 characters
        if (i + 7 > source.length()) return false;
        // Only spaces and tabs may separate the keyword from its quote; "include(" or a line break
        // does not qualify.
        if (!source.startsWith("include", i)) return false;

        // Must not be part of a larger identifier
        int j = i + 7;
        // Rejects longer words such as "includes".
        if (j < source.length() && isIdentifierChar(source.charAt(j))) return false;

        // Skip optional whitespace
        while (j < source.length() && (source.charAt(j) == ' ' || source.charAt(j) == '\t')) j++;

        // Must be followed by a quote character
        if (j >= source.length()) return false;
        return source.charAt(j) == '"' || source.charAt(j) == '\'';
    }

    /**
     * {@code include "path";} 구문을 파싱하고, omit 설정에 따라 경로 추출 또는 함수 호출로 변환한다.
     * <p>
     * 호출 경로:
     * <ul>
     *   <li>Omit 설정에 걸리면: skip all and append to omittedIncludes.</li>
     *   <li>그 외 ({@code omitIncludeOutput=false}): {@code this.executeIncludeScript("path");} 출력 후 includes 목록에 기록</li>
     * </ul>
     *
     * @param source        원본 소스 코드
     * @param i             include 키워드 시작 위치
     * @param out           출력 Writer
     * @param includes      include 경로 누적 리스트
     * @param omittedIncludes omit 설정으로 무시된 include 경로 리스트
     * @param smb           source-map accumulator
     * @return 세미콜론 이후 위치 (다음 읽기 위치)
     * @throws IOException out.write 실패 시
     */
    private int processInclude(String source, int i, Writer out, List<String> includes, List<String> omittedIncludes, SourceMapBuilder smb) throws IOException {
        int len = source.length();

        // Skip "include" keyword
        int j = i + 7;

        // Skip whitespace
        while (j < len && (source.charAt(j) == ' ' || source.charAt(j) == '\t')) j++;

        // Safety guard: end of input reached, skip the consumed region and return
        if (j >= len) {
            for (int k = i; k < j; k++) smb.skip(source.charAt(k));
            return j;
        }

        // Either quote kind opens the path, and only the same kind closes it.
        char quote = source.charAt(j++);
        StringBuilder scriptName = new StringBuilder();
        while (j < len && source.charAt(j) != quote) {
            // Escapes are copied raw, backslash included, and the path is written into the call
            // unchanged.
            if (source.charAt(j) == '\\' && j + 1 < len) {
                // Preserve escape sequence as-is
                scriptName.append(source.charAt(j)).append(source.charAt(j + 1));
                j += 2;
            } else {
                scriptName.append(source.charAt(j++));
            }
        }
        // Without a closing quote the path runs to the end of the input.
        if (j < len) j++; // consume closing quote

        // Skip whitespace then optional semicolon
        while (j < len && (source.charAt(j) == ' ' || source.charAt(j) == '\t')) j++;
        // Only spaces and tabs may come before the semicolon. A line break is left to the main
        // loop, which then marks a statement start.
        if (j < len && source.charAt(j) == ';') {
            j++;
        }

        String name = scriptName.toString();
        // Example: include "common/util.xjs"; becomes
        // this.executeIncludeScript("common/util.xjs"); and every statement adds its path,
        // duplicates included. When omitted, nothing is written and the next emitted char opens a
        // new segment.
        if (this.omitIncludeOutput) {
            omittedIncludes.add(name);
        } else {
            includes.add(name);
            // The replacement is emitted before the source region is skipped, so its segment maps
            // to the source position of the include keyword.
            smb.emitStr(out, "this.executeIncludeScript(\"");
            smb.emitStr(out, name);
            smb.emitStr(out, "\");");
        }
        // skip() the consumed region so outLine/Col and lastOutputChar are unchanged
        for (int k = i; k < j; k++) smb.skip(source.charAt(k));
        return j;
    }

    // ── Generic skipping ─────────────────────────────────────────────────────

    /**
     * {@code <Type>} 또는 {@code <Foo<Bar>>} 형태의 제네릭 파라미터를 emit 없이 건너뛴다.
     * <p>
     * 중첩 {@code <…>} 를 처리하여 매칭되는 {@code >} 바깥까지 소비한다.
     *
     * @param source 원본 소스 코드
     * @param i      '<' 위치 (여기서 소비 시작)
     * @param smb    source-map accumulator
     * @return '>' 바로 다음 위치
     */
    private int skipGenericPart(String source, int i, SourceMapBuilder smb) {
        // Depth starts at 0 and the first char is '<', so "<Map<K,V>>" stops just after the second
        // '>'. An unbalanced '<' consumes the rest of the input.
        int depth = 0;
        int len = source.length();
        while (i < len) {
            char c = source.charAt(i);
            smb.skip(c);
            i++;
            if (c == '<') {
                depth++;
            } else if (c == '>') {
                depth--;
                if (depth == 0) break;
            }
        }
        return i;
    }

    // ── Classify character range ───────────────────────────────────────────────

    private boolean isIdentifierChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    /**
     * Digits cannot start a type, so "x:1" is never stripped.
     */
    private boolean isTypeStartChar(char c) {
        return Character.isLetter(c) || c == '_' || c == '$';
    }

    private boolean isTypeNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
    }

    private boolean currentEligible(Deque<Frame> frames) {
        return !frames.isEmpty() && frames.peek().eligible;
    }

    /**
     * Virtual frames never outlive the bracket or statement that contains them.
     */
    private void popThroughVirtual(Deque<Frame> frames) {
        while (!frames.isEmpty() && frames.peek().kind == 'V') {
            frames.pop();
        }
    }

    private boolean matchesWordAt(String source, int i, String word) {
        int len = source.length();
        int wlen = word.length();
        if (i + wlen > len) return false;
        if (!source.regionMatches(i, word, 0, wlen)) return false;
        // Both ends must be word boundaries. A keyword followed by ':' is rejected, so a key such
        // as "class:" in an object literal is not taken as a keyword.
        if (i > 0 && isIdentifierChar(source.charAt(i - 1))) return false;
        
        int end = i + wlen;
        if (end < len && isIdentifierChar(source.charAt(end))) return false;
        if (end < len && source.charAt(end) == ':') return false;
        return true;
    }

    private boolean isAssignmentEquals(String source, int eqIndex) {
        int len = source.length();
        // eqIndex is the '=' itself. Examples: "a = b" counts; "a == b", "a => b", "a >= b", "a !=
        // b" and "a += b" do not.
        char next = eqIndex + 1 < len ? source.charAt(eqIndex + 1) : '\0';
        if (next == '=' || next == '>') return false;

        char prev = eqIndex > 0 ? source.charAt(eqIndex - 1) : '\0';
        switch (prev) {
            case '=': case '!': case '>': case '<':
            case '+': case '-': case '*': case '/':
            case '%': case '&': case '|': case '^':
            case '?': case '~':
                return false;
            default:
                return true;
        }
    }

    /**
     * Scans from the '(' to its matching ')', skipping quoted strings, and accepts only when "=>"
     * follows after whitespace, line breaks included. No matching ')' means false. Each '('
     * rescans the text after it.
     */
    private boolean isArrowFunctionParamList(String source, int openParenIdx) {
        int len = source.length();
        int depth = 0;
        for (int i = openParenIdx; i < len; i++) {
            char c = source.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                if (depth == 0) {
                    int j = i + 1;
                    while (j < len) {
                        char w = source.charAt(j);
                        if (w != ' ' && w != '\t' && w != '\n' && w != '\r') break;
                        j++;
                    }
                    if (j + 1 < len && source.charAt(j) == '=' && source.charAt(j + 1) == '>') {
                        return true;
                    }
                    return false;
                }
            } else if (c == '"' || c == '\'' || c == '`') {
                char quote = c;
                i++;
                while (i < len && source.charAt(i) != quote) {
                    if (source.charAt(i) == '\\' && i + 1 < len) i++;
                    i++;
                }
            }
        }
        return false;
    }

    /** source.length()/20 ≈ segment 개수 추정 → 초기 array 크기 산정 */
    private static int estimateCapacity(int sourceLen) {
        // Example: a 100,000-char source starts with 5,000 entries; anything under 5,120 chars
        // gets the 256 minimum.
        return Math.max(256, sourceLen / 20);
    }

    // ── I/O helpers ─────────────────────────────────────────────────────────────

    private byte[] readAllBytes(InputStream in) throws IOException {
        // Reads until end of stream in 64 KiB chunks; the stream is not closed here.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[65536];
        int n;
        while ((n = in.read(chunk)) != -1) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    private String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] chunk = new char[65536];
        int n;
        while ((n = reader.read(chunk)) != -1) sb.append(chunk, 0, n);
        return sb.toString();
    }

}
