/*
 * Turns the text of a script into output text, working over tokens already held in tokenList, and
 * also parses the clauses after import and export into a token list. _CompileScript wraps the
 * field text in a ScriptParseUtil, picks option bits from the OutputArgument type, lets
 * _CompileInclude gather include names into arrIncludeFile, then resets parse_pos and runs
 * _PrecompileScript. _PrecompileScript appends token text and the source text between tokens to
 * tokenResult.output, calling itself for each 0x203e token and returning at the matching 0x213e.
 * ParseImport, ParseExport and ParseImportBody read tokens with FindToken, add the ones they
 * accept to the list and move parse_pos past each one.
 */
package com.talrifen.build.generate.regacy.script;

import com.talrifen.build.generate.data.OutputArgument;
import com.talrifen.build.generate.generator.Common;
import java.util.ArrayList;
import java.util.List;

public class ScriptCompileModule {
    /**
     * Added to token.parse_line whenever _PrecompileScript sets parseInfo.parse_line.
     */
    private int baseLine = 0;
    /**
     * Source text; every substring call indexes into it, so parse_pos and token positions must be
     * offsets in this string.
     */
    String text;
    List<String> arrIncludeFile; // include file names collected by _CompileInclude
    ExprTokenList tokenList;
    /**
     * Passed to SetScriptVersion and checked against nJsVer_Es5 in _PrecompileScript to reject or
     * replace some tokens.
     */
    Common.JS_SCRIPT_VER enJsVer;
    ExprToken token;

	// Parses the clauses that follow the "import" keyword.
	// Returns 0 on success, a negative error code otherwise.
    private int ParseImport(ScriptParseUtil parseInfo, ExprTokenList tokenList, int opt) {

        int tlen = 0;
        TokenResult tokenResult = new TokenResult();
        // FindToken returns the code of the token at parse_pos and its length in tokenResult.tlen;
        // the code here moves parse_pos on by tlen itself after each token it accepts.
        int ret = parseInfo.FindToken(tokenResult);
        tlen = tokenResult.tlen;

        if(ret == 0x1210) {
			// identifier; another import clause may follow
            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;

            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;

            // A 0x5120 after the 0x1210 name makes the method call itself for the next clause and
            // return that result, so a chain of clauses is handled by recursion; any other token
            // falls through to the "from" check without being consumed.
            if(ret == 0x5120) {
                tokenList.add(new ExprToken(ret, parseInfo, tlen));
                parseInfo.parse_pos += tlen;
                return ParseImport(parseInfo, tokenList, opt);
            }
        }
        else if(ret == 0x346c) {
			// * as name
            parseInfo.parse_pos += tlen;
            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;
            // The text of the token is read at parse_pos with the token's length, so the "as" test
            // depends on parse_pos pointing at the token's start.
            String vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);

            if(ret == 0x1210 && vname.equals("as")) {
				// as
                tokenList.add(new ExprToken(ret, parseInfo, tlen));
                parseInfo.parse_pos += tlen;

				// name
                ret = parseInfo.FindToken(tokenResult);
                tlen = tokenResult.tlen;
                if(ret != 0x1210) return -2063597562; // Syntax error : ParseImport() '*as'

                tokenList.add(new ExprToken(ret, parseInfo, tlen));
                parseInfo.parse_pos += tlen;
            }

            else return -2063597562; // Syntax error : ParseImport() 'as'
        }
        else if(ret == 0x1110) {
			// import 'module';
            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;
            // A lone 0x1110 module token ends the clause at once, and no "from" is looked for.
            parseInfo.last_ret = ret;
            return 0;
         }
        else if(ret == 0x203e) {
			// {
            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;
            // ParseImportBody leaves the closing token unread, so FindToken must return 0x213e
            // next.
            ret = ParseImportBody(parseInfo,tokenList, opt);
            if(ret != 0) return ret;

            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;
            if(ret != 0x213e) return -2063597555; // Synatx error : ParseImport() '{'

            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;
        }

        else if(ret == 0x201e) {
            // The 0x1110 token between 0x201e and 0x211e is stepped over but not added, so only
            // the two outer tokens reach tokenList; no "from" follows this form.
            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;
            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;
            if(ret != 0x1110) return -2063597562;

            parseInfo.parse_pos += tlen;
            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;
            if(ret != 0x211e) return -2063597558;

            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;
            parseInfo.last_ret = ret;
            return 0;
        }
        else {
			return -2063597562; // Other syntax error
        }
		// "from"
        ret = parseInfo.FindToken(tokenResult);
        tlen = tokenResult.tlen;
        String vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
        if(ret != 0x1210 || !vname.equals("from")) return -2063597562; // Syntax error : ParseImport() from

        tokenList.add(new ExprToken(ret, parseInfo, tlen));
        parseInfo.parse_pos += tlen;

		// module string
        ret = parseInfo.FindToken(tokenResult);
        tlen = tokenResult.tlen;
        if(ret != 0x1110) return ret;

        tokenList.add(new ExprToken(ret, parseInfo, tlen));
        parseInfo.parse_pos += tlen;
        parseInfo.last_ret = ret;
        return 0;
    }

	// Parses the clauses that follow the "export" keyword.
	// Returns 0 on success, a negative error code otherwise.
    private int ParseExport(ScriptParseUtil parseInfo, ExprTokenList tokenList, int opt) {

        int tlen = 0;
        TokenResult tokenResult = new TokenResult();
        int ret = parseInfo.FindToken(tokenResult);
        tlen = tokenResult.tlen;

        // These codes return 0 without consuming the token, leaving it for the caller.
        if(ret == 0x52a0 || ret == 0x52a1) return 0;
        if(ret == 0x52a3) {
            int slen = tlen;
            parseInfo.parse_pos += slen;
            ret = parseInfo.FindToken(tokenResult);
            slen = tokenResult.tlen;
            // If no 0x203e follows the 0x52a3 token, 0 is returned with parse_pos already past
            // 0x52a3.
            if(ret != 0x203e) return 0;

            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;
            ret = ParseImportBody(parseInfo,tokenList, opt);
            if(ret != 0) return ret;

            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;
            if(ret != 0x213e) return -2063597555; // syntax error :ParseExport() '{'

            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;
        }
		// not handled here
        else if( ret == 0x5820 || ret == 0x5030 ) return 0;
        else if(ret == 0x346c) {
			// * as
            parseInfo.parse_pos += tlen;
            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;
            String vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);

			if(ret == 0x1210 && vname.equals("as")) {
				// export 'as'
				tokenList.add(new ExprToken(ret, parseInfo, tlen));
				parseInfo.parse_pos += tlen;

				// name
				ret = parseInfo.FindToken(tokenResult);
				tlen = tokenResult.tlen;
				if(ret != 0x1210) return -2063597562; // sytax error : ParseExport() export '*as'

				tokenList.add(new ExprToken(ret, parseInfo, tlen));
				parseInfo.parse_pos += tlen;
            }
        else return -2063597562; // Error : ParseExport() 'as'
        }
		else if( ret == 0x5262 ) {
			// A 0x5262 token is recorded and ends the export, with no tail read.
			tokenList.add(new ExprToken(ret, parseInfo, tlen));
			parseInfo.parse_pos += tlen;
			return 0;
		}
        else if(ret != 0x203e) return -2063597562;	// Other syntax error
		else {
			// {
			tokenList.add(new ExprToken(ret, parseInfo, tlen));
			parseInfo.parse_pos += tlen;
			ret = ParseImportBody(parseInfo,tokenList, opt);
			if(ret != 0) return ret;

			ret = parseInfo.FindToken(tokenResult);
			tlen = tokenResult.tlen;
			if(ret != 0x213e) return -2063597555; // syntax error : ParseExport() '{'

			tokenList.add(new ExprToken(ret, parseInfo, tlen));
			parseInfo.parse_pos += tlen;
		}

        // After the 0x52a3, 0x346c or 0x203e forms an optional tail is read: "from" plus a 0x1110
        // token, 0x3601 plus an expression, or a 0x5110 token; any other token is left unconsumed
        // and 0 is returned.
        ret = parseInfo.FindToken(tokenResult);
        tlen = tokenResult.tlen;

        String parseInputStr = text.substring(parseInfo.parse_pos, text.length());
        // Same text as substring(parse_pos, parse_pos + tlen), taken from the rest of the source.
        String vname = parseInputStr.substring(0, tlen);
        if(ret == 0x1210 && vname.equals("from")) {
            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;

			// module string
            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;
            if(ret != 0x1110) return -2063597562; // Syntax error : ParseExport() from

            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;
            parseInfo.last_ret = ret;
            return 0;
		}

		else if( ret == 0x3601 ) {
			tokenList.add(new ExprToken(ret, parseInfo, tlen));
			parseInfo.parse_pos += tlen;
			// The expression after 0x3601 goes to ParseExprTokens, and any non-zero result is
			// passed back to the caller.
			ret = ParseExprTokens(parseInfo,tokenList, opt, 0);
			if(ret != 0) return ret;
		}
		else if( ret == 0x5110 ) {
			tokenList.add(new ExprToken(ret, parseInfo, tlen));
			parseInfo.parse_pos += tlen;
		}
        return 0;
    }

	// Parses the names between '{' and '}' of an import or export clause; the '}' itself is not consumed.
    private int ParseImportBody(ScriptParseUtil parseInfo, ExprTokenList tokenList, int opt) {

        int tlen = 0;
        TokenResult tokenResult = new TokenResult();
        int ret = parseInfo.FindToken(tokenResult);
        tlen = tokenResult.tlen;

        // The first token must be 0x1210 or 0x5262; otherwise the error code is returned before
        // anything is consumed.
        if( ret == 0x1210 || ret == 0x5262 ) {
        }
        else return -2063597562;

        tokenList.add(new ExprToken(ret, parseInfo, tlen));
        parseInfo.parse_pos += tlen;

        // Holds the code of the last 0x1210, 0x5120 or 0x5262 token, used to reject a 0x213e right
        // after 0x5120.
        int pre_ret = 0;
        // The loop also ends when FindToken returns zero or a negative code; the method then
        // returns 0 without having seen 0x213e.
        while( (ret = parseInfo.FindToken(tokenResult)) > 0) {
            tlen = tokenResult.tlen;
            String vname = "";
			// '}'
            if(ret == 0x213e) {
                if(pre_ret == 0x5120) {
                    return -2063597562;
                }
                // The 0x213e token is not consumed; the callers read it again with FindToken and
                // add it themselves.
                parseInfo.last_ret = ret;
                break;
            }

            // Every other token, including codes not listed in the switch, is added and consumed;
            // only 0x1210, 0x5120 and 0x5262 update pre_ret.
            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;
            switch(ret) {
                case 0x1210:
                    case 0x5120: case 0x5262: {
                        if(ret == 0x1210) {
							if(pre_ret == 0x1210) {
								if(!vname.isEmpty()) {
									if(!vname.equals("as")) {
										// two names in a row, NG
										return -2063597562;
									}
								}
							}
                        }
                        pre_ret = ret;
                        vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
                    } break;
            }
        }

        return 0;
    }




	private int _CompileScript(OutputArgument arg, int opt) {
		int ret = 0;
		// A null argument returns -1 before the parser is set up.
		if (arg == null) return -1;
		ScriptParseUtil parse = new ScriptParseUtil();
		parse.Set(text);
		parse.super_cnt = 0;
		parse.SetScriptVersion(enJsVer);

		int endpos = 0;

		// keep only the file name after the last '\'
		String fileName = arg.getFilePath();
		// Only a backslash splits the path, e.g. "dir\a.js" gives "a.js"; a path with no backslash
		// is used whole.
		int nPos = arg.getFilePath().lastIndexOf("\\");
		if (nPos > -1) {
			fileName = arg.getFilePath();
			fileName = fileName.substring(nPos+1);
		}

		String targetPath = null;
		int inputOpt = 0;

		// Context and application types clear bit 2 and set bits 1 and 0x20, e.g. opt 0x12 becomes
		// 0x31; other types keep opt and add 0x20. In _PrecompileScript bit 1 drops 0x5f40 to
		// 0x5f43 tokens and bit 0x20 drops include statements.
		switch (arg.getEnType()){
			case typeContext :
				targetPath = "path";
				inputOpt = (opt & ~2) | 1 | 0x20;
				break;
			case typeApplication:
				// The file name is wrapped in double quotes, e.g. a.js becomes "a.js" with the
				// quotes kept.
				targetPath = String.format("\"%s\"", fileName);
				inputOpt = (opt & ~2) | 1 | 0x20;
				break;
			default:
				targetPath = String.format("\"%s\"", fileName);
				inputOpt = opt | 0x20;
				break;
		}

		// collect the include file names, then precompile from the start of the script
		ret = _CompileInclude( targetPath, parse, tokenList, 0, arg);
		// _CompileInclude moves parse_pos to the first token that is not part of the include
		// block, so it is reset to let precompiling start at the beginning of the text.
		parse.parse_pos = 0;

		TokenResult tokenResult = new TokenResult();
		endpos = _PrecompileScript(parse, tokenList, endpos, tokenResult, inputOpt );

		return 0;
	}




	/**
	 * Scans from tokenIndex; each 0x58c0 token adds the next token's string, unquoted, to
	 * arrIncludeFile. The scan stops at the first non-empty token that is not 0x58c0 and, once an
	 * include has been seen, not 0x5110, setting parse.parse_pos to it and returning its index;
	 * zero-length tokens are passed over.
	 */
	private int _CompileInclude(String targetPath, ScriptParseUtil parse, ExprTokenList tokenList, int tokenIndex, OutputArgument arg){

		boolean isIncludeSyntax = false;
		int i = tokenIndex;
		int base_line = baseLine;
		int prev_parse_endpos = parse.parse_pos;
		int tokenSize = tokenList.size();

		for(i = tokenIndex; i<tokenSize; i++){
			ExprToken token = tokenList.GetAt(i);
			if( token == null ) break;
			if ( token.token_len > 0 ) {
				switch ( token.token_code ){
					case 0x58c0:{
						// include, followed by the file name
						prev_parse_endpos = token.parse_pos + token.token_len;
						// The token after 0x58c0 is taken as the file name, e.g. 'lib.js' is
						// stored as lib.js.
						token = tokenList.GetAt( ++i);
						isIncludeSyntax = true;
						String temp = token.token_str;
						arrIncludeFile.add(UpdateUnQuoteStr( temp ) );
					}
					break;
					default:
						if( isIncludeSyntax ){
							if ( token.token_code != 0x5110 ) {
								parse.parse_pos = token.parse_pos;
								return i;
							}
						}else{
							parse.parse_pos = token.parse_pos;
							return i;
						}
				}

			}
			prev_parse_endpos = token.parse_pos + token.token_len;
		}
		return i;
	}

	/**
	 * Returns the index where it stopped: a 0x213e that closes the current level, a stop forced by
	 * bit 0x10, or the end of the list; -1 signals an error. Output goes into tokenResult.output,
	 * which nested calls share.
	 */
	private int _PrecompileScript(ScriptParseUtil parseInfo, ExprTokenList tokenList, int nTokenIndex, TokenResult tokenResult, int opt) {
		boolean isIncludeSyntax = false;
		int i = nTokenIndex, endpos = 0;
		int base_line = baseLine;
		int prev_parse_endpos = parseInfo.parse_pos;
		int tokenSize = tokenList.size();
		int CopyLength = 0;
		String parseEndPosStr = "";
		for (i = nTokenIndex; i < tokenSize ; i++) {
			ExprToken token = tokenList.GetAt( i);

			if( token == null ) break;

			// skip the token together with the tokens that follow it
			if ( (token.token_code == 0x5f40 || token.token_code == 0x5f41 || token.token_code == 0x5f42 || token.token_code == 0x5f43 )
					&& (opt & 1) == 1 ) {
				for(; ( token = tokenList.GetAt( i+1)) != null; ) {
					if ( token.token_code == 0x1210 || token.token_code == 0x1222 || token.token_code == 0x390e ) {
						prev_parse_endpos = token.parse_pos + token.token_len;
						i++;
					}else{
						break;
					}
				}
				continue;
			}

			// stop at the first token that does not belong to the include block
			if ( token.token_len > 0 && token.token_code != 0x58c0) {
				if ((opt & 0x10) == 0x10) {
					if( isIncludeSyntax ) {
						if( (token.token_code != 0x5110 ) && (token.token_code != 0x5110) ) {
							parseInfo.parse_pos = token.parse_pos;
							return i;
						}
					}
					else {
						parseInfo.parse_pos = token.parse_pos;
						return i;
					}
				}
			}

			// copy the text between the previous token and this one
			if( token.parse_pos != prev_parse_endpos ) {
				CopyLength = token.parse_pos - prev_parse_endpos;
				if( CopyLength > 0 ){
					parseEndPosStr = text.substring(prev_parse_endpos, text.length());
					tokenResult.output.append(parseEndPosStr.substring(0, CopyLength));
				}
				prev_parse_endpos = token.parse_pos;
			}

			if( token.token_len > 0 ) {

				switch ( token.token_code ) {
					case 0x58c0: {
						if( (opt & 0x20) == 0x20 ){
							prev_parse_endpos = token.parse_pos + token.token_len;
							i++;
							token = tokenList.GetAt( i );
							if( token.token_code != 0x1110 ) return -1;
							token = tokenList.GetAt( i+1 );
							if( token.token_code == 0x5110 ){
								i++;
							}
							break;
						}

						// Without bit 0x20 the include token and the token after it produce no
						// output, and isIncludeSyntax lets later 0x5110 tokens pass the bit 0x10
						// check.
						prev_parse_endpos = token.parse_pos + token.token_len;
						i++;
						token = tokenList.GetAt( i );
						String expr = "";
						tokenResult.output.append(expr);
						isIncludeSyntax = true;
					}
					break;
					case 0x201e: {
						parseInfo.parse_pos = token.parse_pos + token.token_len;
						parseInfo.parse_line = token.parse_line + base_line;
						TokenResult tempResult = new TokenResult();
						// The span starting at this token is turned into text by
						// PrecompileExprScriptToAjax into a fresh result; a negative endpos leaves
						// the switch without appending anything.
						endpos = PrecompileExprScriptToAjax( parseInfo, tokenList, i, tempResult, opt );
						if( endpos < 0 ) break;

						// Setting i to endpos - 1 and continuing makes the loop's i++ land on
						// endpos, with prev_parse_endpos at that token's start so no gap is copied
						// twice.
						i = endpos - 1;
						token = tokenList.GetAt( i );
						if( token != null ) {
							tokenResult.output.append(tempResult.output);
						}
						token = tokenList.GetAt( endpos );
						if( token != null ) {
							prev_parse_endpos = token.parse_pos;
							continue;
						}
					}
					break;
					case 0x203e: {
						tokenResult.output.append(token.token_str);
						parseInfo.parse_pos = token.parse_pos + token.token_len;
						parseInfo.parse_line = token.parse_line + base_line;
						i++;
						// The nested call runs until its matching 0x213e and returns that index;
						// the closing text is appended here, and i = endpos makes the loop move
						// past it.
						endpos = _PrecompileScript( parseInfo, tokenList, i, tokenResult, opt );
						if( endpos < 0 ) return -1;
						token = tokenList.GetAt( endpos );
						if( token != null && token.token_code == 0x213e ) {
							tokenResult.output.append(token.token_str);
						}
						i = endpos;
					}
					break;
					case 0x213e: {
						CopyLength = token.parse_pos - prev_parse_endpos;
						if( CopyLength > 0 ){
							parseEndPosStr = text.substring(prev_parse_endpos, text.length());
							tokenResult.output.append(parseEndPosStr.substring(0, CopyLength));
						}
						// The closing token is not appended here; the caller that opened the block
						// appends it.
						return i;
					}
					case 0x52a1: {
						// not available in ES5
						if( enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es5 ) return -1;
						continue;
					}
					case 0x5820: {
						// not available in ES5
						if( enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es5) {
							// Under ES5 a fixed comment replaces this token and the token after
							// it, whose end becomes prev_parse_endpos.
							tokenResult.output.append("/ * The class definition has been removed by Talrifen Studio, because not available format. * /");
							i++;
							token = tokenList.GetAt(i);
							prev_parse_endpos = token.parse_pos + token.token_len;
							break;
						}
						continue;
					}
					case 0x5f41: {
						// Reached only when bit 1 is clear; any following 0x1210, 0x1222 or 0x390e
						// tokens are skipped and prev_parse_endpos moves past them.
						for(; ( token = tokenList.GetAt( i+1)) != null && ( token.token_code == 0x1210
								|| token.token_code == 0x1222 || token.token_code == 0x390e ); i++ ) {
							prev_parse_endpos = token.parse_pos + token.token_len;
						}
						continue;
					}
					default:
						// Any other non-empty token is appended as its own text.
						tokenResult.output.append(token.token_str);
						break;
				}
			}
			else {
				// Zero-length tokens add no text of their own, but 0x203e and 0x213e still open
				// and close nested levels.
				switch( token.token_code ) {
					case 0x203e: {
						parseInfo.parse_pos = token.parse_pos;
						parseInfo.parse_line = token.parse_line + base_line;
						i++;
						endpos = _PrecompileScript( parseInfo, tokenList, i, tokenResult, opt );

						if( endpos < 0) return -1;
						token = tokenList.GetAt(endpos);
						i = endpos;
					}
					break;
					case 0x213e: {
						CopyLength = token.parse_pos - prev_parse_endpos;
						if( CopyLength > 0 ){
							parseEndPosStr = text.substring(prev_parse_endpos, text.length());
							tokenResult.output.append(parseEndPosStr.substring(0, CopyLength));
						}
						return i;
					}
					case 0x5110: {
						CopyLength = token.parse_pos - prev_parse_endpos;
						if( CopyLength > 0 ){
							parseEndPosStr = text.substring(prev_parse_endpos, text.length());
							tokenResult.output.append(parseEndPosStr.substring(0, CopyLength));
						}
					}
					break;
					default:
						break;
				}
			}
			// A null token here means a nested call ran to the end of the list without a closing
			// token.
			if( token == null ) {
				return i;
			}

			// The next gap copy starts right after the current token.
			prev_parse_endpos = token.parse_pos + token.token_len;
		}
		return i;
	}

	private void SwapArrayData(List<String> first, List<String> second){

		List<String> temp = new ArrayList<>();
		temp = first;
		first = second;
		second = temp;
		temp.clear();
	}

	// Removes matching single or double quotes around the string.
	private String UpdateUnQuoteStr( String str ) {
		int strLength = str.length();
		// Strings shorter than two characters come back unchanged.
		if ( strLength < 2 ) return str;
		char currChar = str.charAt(0);

		if ( currChar == '\"' ||  currChar == '\'' ) {
			// The quotes must match, e.g. 'a' gives a, "" gives an empty string, and "a' is
			// unchanged.
			if( currChar == str.charAt(strLength - 1) ) {
				return str.substring(1, strLength - 1);
			}
		}
		return str;
	}

	// Collects the letters, digits, '-' and '.' that end at nPos, reading backwards.
	private String FindOwnerString( String src, int nPos ) {
		String strReturn = "";
		char ch;
		int i, nCount;
		// nPos must be a valid index into src, or charAt throws.
		ch = src.charAt( nPos );
		// Collects backwards, e.g. "x foo.bar" with nPos 8 gathers "rab.oof" and stops at the
		// space; a disallowed character at nPos gives "".
		while ( Character.isLetterOrDigit(ch) || ch == '-' || ch == '.' ) {
			strReturn += String.valueOf(ch);
			nPos--;
			// Reading stops at the start of src.
			if ( nPos < 0 ) break;
			ch = src.charAt( nPos );
		}
		if ( !strReturn.isEmpty() ) {
			// reverse the collected characters
			String temp = strReturn;
			nCount = temp.length();
			for ( i=0; i<nCount; i++ ){
				// Each position i takes the character at nCount - 1 - i of the collected text, so
				// "rab.oof" becomes "foo.bar".
				strReturn = strReturn.substring( 0, i ) + temp.charAt( nCount -1 - i ) + strReturn.substring( i + 1 );
			}
		}
		return strReturn;
	}
}
