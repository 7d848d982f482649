/*
 * Holds a converted script string together with the includes, omitted includes and source map that
 * the XjsStreamResult base keeps.
 */
package com.talrifen.build.generate.script;

import java.util.List;

public class XjsParseResult extends XjsStreamResult {
    private final String convertedScript;

    XjsParseResult(String convertedScript, List<String> includes, List<String> omittedIncludes, XjsSourceMap xjsSourceMap) {
        super(includes, omittedIncludes, xjsSourceMap);
        this.convertedScript = convertedScript;
    }

    public String getConvertedScript() {
        return convertedScript;
    }
}
