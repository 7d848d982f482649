package com.talrifen.build.generate.script;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable result of a {@link XjsParser#stream(String, java.io.Writer)} parse operation.
 * <p>
 * Unlike {@link XjsParseResult}, the cleaned source is streamed to the provided
 * {@link java.io.Writer} and is therefore not stored here.
 *
 * @see XjsParser
 * @see XjsParseResult
 */
public class XjsStreamResult {

    private final List<String>    includes;
    private final List<String>    omittedIncludes;
    private final XjsSourceMap sourceMap;

    XjsStreamResult(List<String> includes, List<String> omittedIncludes, XjsSourceMap sourceMap) {
        // Both lists are copied before wrapping, so later changes to the parser's lists do not
        // show through and callers cannot modify the result.
        this.includes        = Collections.unmodifiableList(new ArrayList<String>(includes));
        this.omittedIncludes = Collections.unmodifiableList(new ArrayList<String>(omittedIncludes));
        // The source map is stored as given, without a copy.
        this.sourceMap       = sourceMap;
    }

    /**
     * Returns the paths extracted from {@code include} statements, in order of appearance.
     * <p>
     * Only populated when {@link XjsParser#setOmitIncludeOutput(boolean)} is {@code false}.
     *
     * @return unmodifiable list of include script paths
     */
    public List<String> getIncludes() {
        return includes;
    }

    /**
     * Returns the paths of {@code include} statements omitted from the output script.
     * <p>
     * Populated when {@link XjsParser#setOmitIncludeOutput(boolean)} is {@code true}.
     *
     * @return unmodifiable list of omitted include script paths
     */
    public List<String> getOmittedIncludes() {
        return omittedIncludes;
    }

    /**
     * Returns the source map for cleaned output character coordinates.
     * 배열은 이미 trim 완료된 상태로 반환된다.
     *
     * @return source map; never null
     */
    public XjsSourceMap getSourceMap() {
        return sourceMap;
    }
}
