/*
 * Precompiles one script text by parsing it with the com.oracle.js.parser parser under ES5 or ES6
 * rules. The text is first rewritten in a loop. Each parse error at "<>" becomes "!=", and each
 * colon error inside parentheses has the ":type" parts of the parameters removed. The loop repeats
 * until a parse yields no fixable error. The result is parsed again and walked by ScriptConvertor,
 * which produces the output string and the list of include names. Callers set the text with
 * setScriptInfo, and optionally the version and include flag, before startPrecompileScript. Errors
 * accumulate in scriptError and bHasError.
 */
package com.talrifen.build.generate.script;

import com.talrifen.build.generate.data.IncludeInfo;
import com.talrifen.build.generate.data.OutputArgument;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.util.Defines;
import com.oracle.js.parser.Parser;
import com.oracle.js.parser.ParserException;
import com.oracle.js.parser.ScriptEnvironment;
import com.oracle.js.parser.Source;
import com.oracle.js.parser.Token;
import com.oracle.js.parser.TokenType;
import com.oracle.js.parser.ir.FunctionNode;

import java.util.ArrayList;
import java.util.List;

public class ScriptConvertModule {
	int scriptType;
	boolean bUseInclude;
	boolean bHasError = false;
	String text = "";
	String scriptError = "";
	/**
	 * Include names found by the last convertScript call; cleared at the start of each call and
	 * returned by getIncludeFileList.
	 */
	List<String> arrIncludeFile;
	/**
	 * Null or any value other than nJsVer_Es5 selects ES6 parsing in getScriptEnvironment.
	 */
	Common.JS_SCRIPT_VER enJsVer;
	
	public ScriptConvertModule() {
		arrIncludeFile = new ArrayList<String>();
	}
	
	public void setUseInclude(boolean bUse) {
		this.bUseInclude = bUse;
	}
	
	/**
	 * Stores the text that later conversion steps read; always returns true.
	 */
	public boolean setScriptInfo(String scriptText, int defaultType) {
		scriptType = defaultType;
        text = scriptText;
		return true;
	}

	public void setScriptVersion(Common.JS_SCRIPT_VER enJsVer) {
		this.enJsVer = enJsVer;
	}

	public boolean startPrecompileScript(int opt, OutputArgument arg) {
		String fileName = arg.getFilePath();		
		// Only the part after the last Defines.CY_PATH_DIVIDOR_C is used as the source name; with
		// no divider the whole path is kept.
		int pos = fileName.lastIndexOf(Defines.CY_PATH_DIVIDOR_C);
		if(pos >= 0) {
			fileName = fileName.substring(pos + 1);
		}
		
		ScriptEnvironment scriptEnv = getScriptEnvironment();
		String script = convertString(fileName, scriptEnv);
		if( !bHasError ) {
			// The tree walk runs with bInclude true, so ScriptConvertor builds include
			// registration output rather than stripping parameter types.
			arg.setOutput(convertScript(fileName, scriptEnv, script, opt, arg, true));
		}
	    
	    return (!bHasError);
	}
	
	ScriptEnvironment getScriptEnvironment() {
		ScriptEnvironment.Builder builder = ScriptEnvironment.builder();
		
		int version = 6;
		if( enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es5 ) version = 5;
		builder = builder.ecmaScriptVersion(version);
		
		return builder.build();
	}

	String convertString(String fileName, ScriptEnvironment env) {
		int copyPos = 0;
		String orgScript = "";
		StringBuilder scriptBuffer = new StringBuilder(text);
		boolean bNeedCheck;
		// Each pass reparses the current buffer and rebuilds it from that pass's original content;
		// copyPos marks how far the original has already been copied between fixes.
		do
		{
			bNeedCheck = false;
			ScriptErrorManager errorManager = new ScriptErrorManager();
			Source source = Source.sourceFor(fileName, scriptBuffer.toString());
	        Parser parser = new Parser(env, source, errorManager);

	        parser.parse();

			List<ParserException> parserExceptionList = errorManager.getErrors();
			// getErrors returns null when the parser recorded nothing, which leaves the buffer
			// untouched and ends the loop because bNeedCheck stays false.
			if (parserExceptionList != null) {
				copyPos = 0;
				orgScript = source.getContent().toString();
				scriptBuffer.setLength(0);

	        	for( ParserException parserException: parserExceptionList ) {
	        		long token = parserException.getToken();
	        		int descPosition = Token.descPosition(token);
	        		TokenType descType = Token.descType(token);

					// The error sits on the second character of "<>", so its start is
					// descPosition-1; e.g. "a <> b" with the error at 3 copies "a ", appends "!=",
					// and resumes at 4, giving "a != b".
					if( descPosition > 0 && (descType == TokenType.GT || (orgScript.length() > descPosition && orgScript.substring(descPosition-1, descPosition+1).equals("<>"))))
					{
						// Replace "<>" with "!="
						scriptBuffer.append(orgScript.substring(copyPos,descPosition-1));
						scriptBuffer.append("!=");
						copyPos = descPosition + 1;
                        bNeedCheck = true;
						continue;
					}

	        		if( descType != TokenType.COLON )
	        			continue;

	        		// Finds the nearest "(" before the colon and ")" after it. The fix is skipped
	        		// when either is missing, when a ")" lies between that "(" and the colon, or
	        		// when a "(" lies between the colon and the ")". Only a flat parenthesised
	        		// list is rewritten.
	        		int startParenthesesIndexOf = orgScript.lastIndexOf("(",descPosition);
	        		int endParenthesesIndexOf = orgScript.indexOf(")",descPosition);
	        		if( startParenthesesIndexOf < 0 || endParenthesesIndexOf < 0
	        				|| orgScript.lastIndexOf(")", descPosition) > startParenthesesIndexOf
	        				|| orgScript.substring(descPosition, endParenthesesIndexOf).contains("(") )
	        			continue;
	        		scriptBuffer.append(orgScript.substring(copyPos,startParenthesesIndexOf+1));
	        		String paramStr = source.getString( startParenthesesIndexOf + 1, ( endParenthesesIndexOf - startParenthesesIndexOf - 1 ) );
	        		// Each parameter keeps only the text before its first colon, so "a:int, b"
	        		// becomes "a, b".
	        		String[] params = paramStr.split(",");
	        		for(int i = 0;i < params.length;i++){
	        			String param = params[i];
	        			String[] items = param.split(":");
	        			scriptBuffer.append(items[0]);
	        			if( i < params.length - 1 ) scriptBuffer.append(",");
	        		}
	        		// copyPos is set to the ")" itself, so that character is copied with the
	        		// following text.
	        		copyPos = endParenthesesIndexOf;
                    bNeedCheck = true;
	        	}

	        	scriptBuffer.append(orgScript.substring(copyPos));
	        }
		}
        while(bNeedCheck);

        String returnStr = scriptBuffer.toString();
        // An empty result, such as from empty input text, falls back to the stored text.
        if( returnStr.isEmpty() ) {
            returnStr = text;
        }
		return returnStr;
	}

	/**
	 * Performs a single pass of the parameter-type removal on the given script, without the "<>"
	 * rewrite and without the checks that skip unbalanced or nested parentheses.
	 */
	String convertParameter(String fileName, ScriptEnvironment env, String script) {
		ScriptErrorManager errorManager = new ScriptErrorManager();
    	Source source = Source.sourceFor(fileName, script);
        Parser parser = new Parser(env, source, errorManager);

        parser.parse();
		int copyPos = 0;
        StringBuilder scriptBuffer = new StringBuilder();
        String orgScript = source.getContent().toString();
		
		
		List<ParserException> parserExceptionList = errorManager.getErrors();
		if (parserExceptionList != null) {
        	for( ParserException parserException: parserExceptionList ) {
        		long token = parserException.getToken();
        		int descPosition = Token.descPosition(token);
        		TokenType descType = Token.descType(token);
        		
        		if( descType != TokenType.COLON )
        			continue;
        		
        		int startParenthesesIndexOf = orgScript.lastIndexOf("(",descPosition);
        		int endParenthesesIndexOf = orgScript.indexOf(")",descPosition);
        		scriptBuffer.append(orgScript.substring(copyPos,startParenthesesIndexOf+1));
        		String paramStr = source.getString( startParenthesesIndexOf+1, (endParenthesesIndexOf - startParenthesesIndexOf - 1) );
        		String[] params = paramStr.split(",");
        		for(int i = 0;i < params.length;i++){
        			String param = params[i];
        			String[] items = param.split(":");
        			scriptBuffer.append(items[0]);
        			if( i < params.length - 1 ) scriptBuffer.append(",");
        		}
        		copyPos = endParenthesesIndexOf;
        	}
        	
        	scriptBuffer.append(orgScript.substring(copyPos));
        }
        
        String returnStr = scriptBuffer.toString();
        // With no parse errors the buffer stays empty, so the input script is returned unchanged.
        if( returnStr.isEmpty() ) {
            returnStr = script;
        }
		return returnStr;
	}
	
	/**
	 * Parses the rewritten script and lets ScriptConvertor walk the tree; on a null tree or a
	 * convertor error, the parser's messages go to scriptError and an empty string is returned.
	 */
	String convertScript(String fileName, ScriptEnvironment env, String script, int opt, OutputArgument arg, boolean bInclude) {
		arrIncludeFile.clear();
		String body = script;
		Source source = Source.sourceFor(fileName, body);
		ScriptErrorManager errorManager = new ScriptErrorManager();
      	Parser parser = new Parser(env, source, errorManager);
        FunctionNode functionNode = parser.parse();
        ScriptConvertor convertor = null;
        List<IncludeInfo> includeInfoList = null;
        
        if ( functionNode != null ) {
        	convertor = new ScriptConvertor(source, arg, opt, bInclude, bUseInclude);
        	functionNode.accept(convertor);
        	if( convertor.hasError() ) {
        		setScriptError(errorManager);
        		return "";
        	}
        	includeInfoList = convertor.getIncludeInfoList();
			// Copies the include names into arrIncludeFile so callers can read them after
			// conversion.
			for(int i = 0; i < includeInfoList.size(); i++ ) {
				IncludeInfo info = includeInfoList.get(i);
				arrIncludeFile.add(info.getName());
			}
            body = convertor.toString();
        } else {
        	setScriptError(errorManager);
        	return "";
        }
		
		return body;
	}
	
	public List<String> getIncludeFileList(){
		return arrIncludeFile;
	}
	
	public String getScriptError(){
		return scriptError;
	}

	public boolean hasScriptError() {
		return bHasError;
	}
	
	/**
	 * Replaces scriptError with this one message rather than appending to it.
	 */
	void setScriptError(ParserException exception){
		bHasError = true;
		this.scriptError = exception.toString();
	}
	
	void setScriptError(ScriptErrorManager manager){
		bHasError = true;
		List<ParserException> errors = manager.getErrors();
		for(ParserException error: errors){
			// Messages are joined with newlines and appended to any text left by earlier errors on
			// this instance.
			if( !this.scriptError.isEmpty() ) this.scriptError += "\n";
			this.scriptError += error.toString();
		}
	}
}
