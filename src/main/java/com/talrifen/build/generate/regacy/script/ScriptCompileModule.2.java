/*
 * Converts the script held in text into output text for an OutputArgument by walking the token
 * list, copying the source text between tokens and rewriting selected token codes.
 * startPrecompileScript clears the shared tokenList and arrIncludeFile and then runs
 * PrecompileScript, which calls ParseScriptTokens over text. Only when that returns 0, an output
 * argument is given and the parser's last_ret is 0 does the code go on to PrecompileScriptToAjax.
 * That method first emits include registrations through PrecompileScriptToInclude, then converts
 * the body. The body pass is a recursive pair: PrecompileScriptToAjax and
 * PrecompileExprScriptToAjax call each other at nested token codes and return the token index
 * where they stopped, or -1.
 */
package com.talrifen.build.generate.regacy.script;

import com.talrifen.build.generate.data.OutputArgument;
import com.talrifen.build.generate.generator.Common;

import java.io.File;
import java.util.List;

/**
 * State is kept in fields rather than passed along, so one instance handles one script at a time,
 * and every conversion method reads the same text and tokenList.
 */
public class ScriptCompileModule {
    /**
     * Added to each token's parse_line when a nested call sets parseInfo.parse_line, so line
     * numbers are offset by this base.
     */
    private int baseLine = 0;
    /**
     * Accumulates across calls and is never reset here: PrecompileScript adds the last token's
     * position, and the ParseScriptTokens overload adds the parser position only on failure.
     */
    private int errorPos = 0;
    /**
     * Source script; the parsers read it, and the conversion copies substrings of it between token
     * positions, so token parse_pos values must index into this exact string.
     */
    String text;
    ExprTokenList tokenList;
    VariableList objList;

    /**
     * Selects parser behaviour and, when it is nJsVer_Es5, makes token code 21153 fail the
     * conversion and replaces code 22560 with a comment.
     */
    Common.JS_SCRIPT_VER enJsVer;
    ExprToken token;

    /**
     * Clearing first ensures tokens and include names from an earlier script do not leak into this
     * run, because the later steps only append to both lists.
     */
    public int startPrecompileScript(int opt, OutputArgument arg) {
        tokenList.clear();
        arrIncludeFile.clear();
        int ret = PrecompileScript(opt, arg);
        return ret;
    }

    /**
     * A fresh parser is built from text for tokenizing; PrecompileScriptToAjax builds its own
     * second parser, so positions set here do not affect the conversion pass.
     */
    private int PrecompileScript(int opt, OutputArgument arg) {
        ScriptParseUtil parse = new ScriptParseUtil();
        parse.Set(text);

        parse.SetScriptVersion(enJsVer);
        parse.super_cnt = 0;
        int ret = ParseScriptTokens(parse, opt);
        // Conversion is skipped when tokenizing reported an error, when there is no output
        // argument, or when the parser's last_ret is nonzero; ret then stays the tokenizer's
        // result.
        if( ret==0 && arg!=null && parse.last_ret==0) {
            ret = PrecompileScriptToAjax(arg, opt);
        }
        // errorPos advances to the start of the last token when any exist, otherwise to wherever
        // the parser stopped, so an empty token list falls back to the parser position.
        ExprToken token = tokenList.GetLast();
        if( token!=null ) {
            errorPos += token.parse_pos;
        }
        else {
            errorPos += parse.parse_pos;
        }
        return ret;
    }

    /**
     * Returns -1 for a null argument or when the body pass fails; otherwise returns 0, and the
     * converted text is appended to arg in every non-null case, even on failure.
     */
    private int PrecompileScriptToAjax(OutputArgument arg,  int opt) {
        if( arg ==null ) {
            return -1;
        }

        int ret = 0;
        ScriptParseUtil parse = new ScriptParseUtil();
        parse.Set(text);
        parse.super_cnt = 0;
        parse.SetScriptVersion(enJsVer);
        int endpos = 0;
        String fileName = arg.getFilePath();
        // Only the part after the last separator is kept as fileName, for example a path ending in
        // a separator followed by a.js gives a.js; with no separator nPos is -1 and the whole path
        // is used.
        int nPos = arg.getFilePath().lastIndexOf(File.separator);

        if( nPos>-1 ) {
            fileName = arg.getFilePath();
            fileName = fileName.substring(nPos+1);
        }
        String targetPath = null;
        int inputOpt = 0;

        // Every branch sets bit 0x20, so the body pass always takes the executeIncludeScript form
        // for token code 22720. For example opt 0x12 in a context or application case gives (0x12
        // & ~0x2) | 0x01 | 0x20 = 0x31, while the default case keeps bit 0x2 and only adds 0x20.
        switch(arg.getEnType()){
            case typeContext:
                targetPath = "path";
                inputOpt = (opt & ~0x2) | 0x01 | 0x20;
                break;

            case typeApplication:
                targetPath = String.format("\"%s\"", fileName);
                inputOpt = (opt & ~0x2) | 0x01 | 0x20;
                break;
            default:
                targetPath = String.format("\"%s\"", fileName);
                inputOpt = opt | 0x20;
                break;
        }

        String temp = targetPath;
        // The include registrations are written straight into arg before anything else, so they
        // precede the registerScript wrapper in the output; the returned index is not used.
        PrecompileScriptToInclude(temp, parse, tokenList, 0, arg);
        // Resetting the position makes the body pass start at token 0 again, so the tokens already
        // handled by the include step are converted a second time by the 22720 case.
        parse.parse_pos = 0;

        temp = "";
        // The size passed is 1.2 times the source length, for example 1000 characters gives 1200.
        TokenResult tokenResult = new TokenResult((int)(text.length() * 1.2));
        endpos = PrecompileScriptToAjax(parse, tokenList, endpos, tokenResult, inputOpt);

        temp = tokenResult.output.toString();


        // append the text that follows the last token
        ExprToken token = tokenList.GetLast();
        if( token != null ) {
            nPos = 0;
            // Example: with text_len 50 and a last token at 40 with length 3, nPos is 43 and the 7
            // remaining characters are appended.
            nPos = token.parse_pos + token.token_len;
            int nLen = parse.text_len - nPos;
            if( nLen>0 ) {
                temp += text.substring(nPos, nPos + nLen);
            }
        }

        // typeNoRegister output is the bare body; typeInnerForm wraps it in a function invoked
        // with the owner as this; every other type wraps it in a registerScript call keyed by
        // targetPath.
        if (arg.getEnType() == Common.OUTPUT_TYPE.typeNoRegister) {
            arg.appendOutputStr(temp);
        }
        else if( arg.getEnType() == Common.OUTPUT_TYPE.typeInnerForm) {
            String owner = arg.getOwner();
            arg.appendOutputStr("(function (){\r\n");
            arg.appendOutputStr(temp);
            arg.appendOutputStr("\r\n}).call(");
            arg.appendOutputStr(owner);
            arg.appendOutputStr(");");
        }
        else{
            arg.appendOutputStr( arg.getEnType() == Common.OUTPUT_TYPE.typeEnvironment ? "env.registerScript(" : "this.registerScript(");
            arg.appendOutputStr(targetPath);
            // Targets that pass isExceedTalrifenV24 get a callback taking talrifen, system and
            // trace, so the body can use those names as parameters.
            if (arg.isExceedTalrifenV24()) {
                arg.appendOutputStr(", function(talrifen, system, trace) {\r\n");
            } else {
                arg.appendOutputStr(", function() {\r\n");
            }
            arg.appendOutputStr(temp);
            arg.appendOutputStr("\r\n});\r\n");
        }
        // The wrapper is still written before this check, so a failed body pass leaves partial
        // output in arg and only the return value signals the failure.
        if( endpos<0) {
            return -1;
        }
        return ret;
    }

    /**
     * Collects the unquoted argument of each include found by PrecompileScriptToInclude; it is
     * cleared only by startPrecompileScript.
     */
    List<String> arrIncludeFile;

    /**
     * Scans tokens from nTokenIndex and, for each token with code 22720, writes an
     * addIncludeScript call with target and the following token's string to arg. It returns the
     * index of the first non-empty token that ends this leading run and stores that token's
     * position in parseInfo.parse_pos. If the list runs out first, it returns the token count.
     */
    public int PrecompileScriptToInclude(String target, ScriptParseUtil parseInfo, ExprTokenList tokenList, int nTokenIndex, OutputArgument arg) {

        boolean isIncludeSyntax = false;
        int i = nTokenIndex;

        int base_line = baseLine;
        int prev_parse_endpos = parseInfo.parse_pos;

        int tokenSize = tokenList.size();

        for (i = nTokenIndex; i < tokenSize; i++) {
            ExprToken token = tokenList.GetAt(i);
            if (token == null) {
                break;
            }
            if (token.token_len > 0) {

                // The include argument is taken as the very next token, and i is advanced past it
                // so the loop does not examine it again.
                if (token.token_code == 22720) {
                    prev_parse_endpos = token.parse_pos + token.token_len;
                    i++;
                    token = tokenList.GetAt(i);

                    StringBuilder expr;
                    if( arg.getEnType() == Common.OUTPUT_TYPE.typeEnvironment ) {
                        expr = new StringBuilder("env.addIncludeScript(");
                    }
                    else {
                        expr = new StringBuilder("this.addIncludeScript(");
                    }
                    expr.append(target);
                    expr.append(",");
                    expr.append(token.token_str);
                    expr.append(");");
                    expr.append("\r\n");


                    arg.appendOutputStr(expr.toString());

                    isIncludeSyntax = true;

                    // The stored name is the token string after UpdateUnQuoteStr, while the
                    // emitted call keeps the original token string.
                    arrIncludeFile.add(UpdateUnQuoteStr(token.token_str));
                }
                else if (!isIncludeSyntax || token.token_code != 20752 && token.token_code != 20752) {
                    parseInfo.parse_pos = token.parse_pos;
                    return i;
                }
            }

            prev_parse_endpos = token.parse_pos + token.token_len;
        }

        return i;
    }

    /**
     * Converts tokens from nTokenIndex into tokenResult.output, copying the source gaps between
     * tokens verbatim. It returns the index of the token where it stopped (a code 8510 token, an
     * early stop under bit 0x10, or the token count), or -1 when a nested conversion or a version
     * check fails.
     */
    public int PrecompileScriptToAjax(ScriptParseUtil parseInfo, ExprTokenList tokenList, int nTokenIndex, TokenResult tokenResult, int opt) {

        boolean isIncludeSyntax = false;
        int i = nTokenIndex;

        int base_line = baseLine;
        int prev_parse_endpos = parseInfo.parse_pos;

        int tokenSize = tokenList.size();

        for (i = nTokenIndex; i < tokenSize; i++) {
            ExprToken token = tokenList.GetAt(i);
            if (token == null) {
                break;
            }

            // When bit 0x1 of opt is set, tokens with codes 24384 to 24387 go to the else branch
            // instead of being converted.
            if (token.token_code != 24384 && token.token_code != 24385 && token.token_code != 24386
                    && token.token_code != 24387 || (opt & 0x1) != 1) {

                // With bit 0x10 set, the pass stops at the first non-empty token that is not
                // 22720, and after an include also not 20752, leaving parseInfo at that token's
                // start.
                if (token.token_len > 0 && token.token_code != 22720 && (opt & 0x10) == 0x10
                        && (!isIncludeSyntax || token.token_code != 20752 && token.token_code != 20752)) {
                    parseInfo.parse_pos = token.parse_pos;
                    return i;
                }

                // copy the text between the previous token and this one
                if (token.parse_pos != prev_parse_endpos) {
                    int nLen = token.parse_pos - prev_parse_endpos;
                    if (nLen > 0) {
                        tokenResult.output.append(text, prev_parse_endpos, prev_parse_endpos + nLen);
                    }
                    prev_parse_endpos = token.parse_pos;
                }

                if (token.token_len > 0) {
                    switch (token.token_code) {
                        // The expression converter starts on this same token; i becomes endpos - 1
                        // so the loop's increment lands on endpos, the token where the expression
                        // stopped.
                        case 8222: {
                            parseInfo.parse_pos = token.parse_pos + token.token_len;
                            parseInfo.parse_line = token.parse_line + base_line;
                            TokenResult temp = new TokenResult();
                            int endpos = PrecompileExprScriptToAjax(parseInfo, tokenList, i, temp, opt);
                            if (endpos < 0) {
                                return -1;
                            }
                            i = endpos - 1;
                            token = tokenList.GetAt(i);
                            if (token != null) {
                                tokenResult.output.append(temp.output);
                            }
                            // Setting prev_parse_endpos to the start of the endpos token and using
                            // continue skips the update below, so no gap text is copied twice.
                            token = tokenList.GetAt(endpos);
                            if (token != null) {
                                prev_parse_endpos = token.parse_pos;
                                continue;
                            }
                            break;
                        }
                        // The recursive call fills the same tokenResult and returns at the
                        // matching 8510 token, whose string is appended here; 8510 equals 8254 |
                        // 0x100.
                        case 8254: {
                            tokenResult.output.append(token.token_str);
                            parseInfo.parse_pos = token.parse_pos + token.token_len;
                            parseInfo.parse_line = token.parse_line + base_line;
                            i++;

                            int endpos = PrecompileScriptToAjax(parseInfo, tokenList, i, tokenResult, opt);
                            if (endpos < 0) {
                                return -1;
                            }
                            token = tokenList.GetAt(endpos);
                            if (token != null && token.token_code == 8510) {
                                tokenResult.output.append(token.token_str);
                            }
                            i = endpos;
                            break;
                        }
                        // The gap before this token is copied but the token itself is not, because
                        // the caller at 8254 appends its string after the nested call returns.
                        case 8510: {
                            int nLen = token.parse_pos - prev_parse_endpos;
                            if (nLen > 0) {
                                tokenResult.output.append(text, prev_parse_endpos, prev_parse_endpos + nLen);
                            }
                            return i;
                        }
                        // Outside ES5, continue skips the prev_parse_endpos update, so this
                        // token's text is copied verbatim as part of the next gap.
                        case 21153:
                            if( enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es5 ) {
                                return -1;
                            }
                            continue;
                        // Under ES5 this token and the one after it are replaced by a fixed
                        // comment; in any other version the text passes through unchanged as with
                        // 21153.
                        case 22560:
                            if( enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es5 ) {

                                tokenResult.output
                                        .append("/* The class definition has been removed by Talrifen Studio, because not available format. */");
                                i++;
                                token = tokenList.GetAt(i);

                                // The position moves past the following token, so the break and
                                // the update after the switch both leave it after that token, and
                                // neither token's text is copied.
                                prev_parse_endpos = token.parse_pos + token.token_len;
                                break;
                            }
                            continue;
                        case 22720: {
                            // With bit 0x20 the token and its argument are kept as a comment after
                            // an executeIncludeScript call, and the argument must have code 4368
                            // or the pass fails with -1.
                            if((opt & 0x20) == 0x20) {
                                StringBuilder expr = new StringBuilder();
                                expr.append("/*");
                                expr.append(token.token_str);
                                expr.append(" ");

                                prev_parse_endpos = token.parse_pos + token.token_len;
                                i++;


                                token = tokenList.GetAt(i);
                                if( token.token_code != 4368 )
                                    return -1;

                                expr.append(token.token_str);
                                expr.append("*/");

                                tokenResult.output.append("this.executeIncludeScript(");
                                tokenResult.output.append(token.token_str);
                                tokenResult.output.append("); ");
                                tokenResult.output.append(expr);
                            }
                            else{

                                prev_parse_endpos = token.parse_pos + token.token_len;
                                i++;

                                token = tokenList.GetAt(i);

                                // Without bit 0x20 the include becomes a _loadInclude call on
                                // path, and setting isIncludeSyntax lets later 20752 tokens pass
                                // the 0x10 stop check.
                                String expr = "this._loadInclude(path, ";
                                expr += token.token_str;
                                expr += ")";
                                tokenResult.output.append(expr);
                                isIncludeSyntax = true;
                            }
                            break;
                        }
                        // This case is reached only with bit 0x1 clear; it skips following 4624,
                        // 4642 and 14606 tokens like the else branch, and continue keeps their
                        // text out of the output.
                        case 24385:
                            for (; (token = tokenList.GetAt(i + 1)) != null && (token.token_code == 4624
                                    || token.token_code == 4642 || token.token_code == 14606); i++) {
                                prev_parse_endpos = token.parse_pos + token.token_len;
                            }
                            continue;
                        default: {
                            tokenResult.output.append(token.token_str);
                            break;
                        }
                    }
                }
                else {

                    // Zero-length tokens carry no text of their own, so these cases only copy the
                    // preceding gap or recurse.
                    switch( token.token_code ) {

                        case 8254: {

                            parseInfo.parse_pos = token.parse_pos;
                            parseInfo.parse_line = token.parse_line + base_line;
                            i++;

                            int endpos = PrecompileScriptToAjax(parseInfo, tokenList, i, tokenResult, opt);
                            if( endpos<0 ) {
                                return -1;
                            }

                            token = tokenList.GetAt(endpos);
                            i = endpos;

                            break;
                        }
                        case 8510: {
                            int nLen = token.parse_pos - prev_parse_endpos;
                            if (nLen > 0) {
                                tokenResult.output.append(text, prev_parse_endpos, prev_parse_endpos + nLen);
                            }

                            return i;
                        }
                        case 20752: {
                            int nLen = token.parse_pos - prev_parse_endpos;
                            if (nLen > 0) {
                                tokenResult.output.append(text, prev_parse_endpos, prev_parse_endpos + nLen);
                            }

                            break;
                        }
                        default:
                            break;
                    }

                }

                // A null token here means the nested call returned an index past the list, so the
                // pass ends at that index.
                if( token==null )
                    return i;


                // After each converted token the gap start moves to its end, so the next iteration
                // copies only the source text that lies between tokens.
                prev_parse_endpos = token.parse_pos + token.token_len;
            }
            else {
                // with the ajax option, skip the tokens that follow a function token
                for (; (token = tokenList.GetAt(i + 1)) != null
                        && (token.token_code == 4624 || token.token_code == 4642 || token.token_code == 14606); i++) {
                    prev_parse_endpos = token.parse_pos + token.token_len;
                }
            }
        }

        return i;
    }

    /**
     * Collects an expression into a local buffer and appends it to tokenResult only when
     * returning. It stops at a token whose code masked with 0xFF00 is 0x2100, 0x3800, 0x5100 or
     * 0x5300, or at the end of the list, and returns that index. It also stops right after an 8222
     * block followed by an 8254 token, returning that token's index, and it returns -1, with
     * nothing appended, on a rejected code.
     */
    private int PrecompileExprScriptToAjax(ScriptParseUtil parseInfo, ExprTokenList tokenList, int nTokenIndex, TokenResult tokenResult, int opt) {
        StringBuilder expr = new StringBuilder();

        int prev_token = 0;

        int base_line = baseLine;
        int prev_parse_endpos = -1;
        int prev_parse_lineno = 0;
        prev_parse_endpos = parseInfo.parse_pos;

        int tokenSize = tokenList.size();

        // Bit 0x01 of opt enables both the rejection of 0x58xx codes and the skipping of the
        // tokens that follow codes 24384 to 24387.
        boolean checkAjax = ((opt & 0x01) == 0x01);

        int i;
        for (i = nTokenIndex; i < tokenSize; i++) {
            ExprToken token = tokenList.GetAt(i);
            if (token == null) {
                break;
            }
            int token_code = token.token_code;
            int parse_pos = token.parse_pos;
            int token_len = token.token_len;
            String token_str = token.token_str;

            // 22528 is 0x5800, so any code in 0x5800 to 0x58FF fails, except 22688, 22560 and
            // 22720.
            if ((token_code & 0xFF00) == 22528 &&
                    token_code != 22688 &&
                    token_code != 22560 &&
                    token_code != 22720 &&
                    checkAjax) {
                return -1;
            }

            if( (token_code==24384 || token_code==24385 ||
                    token_code==24386 || token_code==24387) && checkAjax ) {

                for (; i + 1 < tokenSize; i++) {
                    token = tokenList.GetAt(i + 1);
                    if (token == null) {
                        break;
                    }
                    token_code = token.token_code;

                    if (token_code != 4624 &&
                            token_code != 4642 &&
                            token_code != 14606) {
                        break;
                    }
                    parse_pos = token.parse_pos;
                    token_len = token.token_len;
                    prev_parse_endpos = parse_pos + token_len;
                }
            }
            else
            {
                // The gap check guards against a negative start, and a token that starts before
                // the current end copies nothing.
                if (prev_parse_endpos > -1 && parse_pos != prev_parse_endpos) {
                    int nLen = parse_pos - prev_parse_endpos;
                    if (nLen > 0) {
                        expr.append(text, prev_parse_endpos, prev_parse_endpos + nLen);
                    }
                    prev_parse_endpos = parse_pos;
                }

                switch (token_code)  {

                    // Example: 8222 is 0x201E, so the block ends at a token with code 0x211E,
                    // which is 8478; that code's masked group 0x2100 is one of the stop groups, so
                    // each nested call returns at the closing token.
                    case 8222:
                    case 8238: {
                        int blockcode = token_code;

                        expr.append(token_str);

                        TokenResult temp = new TokenResult();

                        while (true) {

                            parseInfo.parse_pos = parse_pos + token_len;
                            parseInfo.parse_line = token.parse_line + base_line;

                            temp.output.setLength(0);
                            i++;
                            // On a negative result the block loop stops without appending temp,
                            // and processing continues with the next token rather than returning
                            // -1.
                            int endpos = PrecompileExprScriptToAjax(parseInfo, tokenList, i, temp, opt);
                            if (endpos < 0) {
                                break;
                            }

                            expr.append(temp.output);
                            i = endpos;

                            token = tokenList.GetAt(i);
                            if( token==null )
                                break;

                            token_code = token.token_code;
                            parse_pos = token.parse_pos;
                            token_str = token.token_str;
                            // An 8254 token here was returned by a nested call after an 8222
                            // block; stepping back one makes the next pass start the nested call
                            // on that token so its own 8254 case handles it.
                            if( token_code==8254 ) {
                                i--;
                                continue;
                            }

                            expr.append(token_str);
                            // the closing code of a block is its opening code with 0x100 set
                            if ((blockcode | 0x100) == token_code) {
                                break;
                            }
                        }
                        // After an 8222 block, a directly following 8254 token ends this
                        // expression: the gap up to it is copied, and its index is returned so the
                        // caller processes it next.
                        if( blockcode==8222 ) {
                            ExprToken nextitem = tokenList.GetAt(i+1);
                            if (nextitem != null) {
                                int nItem_code = nextitem.token_code;
                                int nItem_parse_pos = nextitem.parse_pos;
                                if( nItem_code==8254 ) {
                                    prev_parse_endpos = parse_pos + token_len;
                                    if (prev_parse_endpos > -1 && nItem_parse_pos != prev_parse_endpos) {
                                        int nLen = nItem_parse_pos - prev_parse_endpos;
                                        if (nLen > 0) {
                                            expr.append(text, prev_parse_endpos, prev_parse_endpos + nLen);
                                        }
                                        prev_parse_endpos = nItem_parse_pos;
                                    }

                                    tokenResult.output.append(expr);
                                    return i+1;
                                }
                            }
                        }

                        prev_parse_endpos = parse_pos + token_len;
                        break;
                    }
                    case 8254: {
                        expr.append(token_str);

                        parseInfo.parse_pos = parse_pos + token_len;
                        parseInfo.parse_line = token.parse_line + base_line;

                        TokenResult temp = new TokenResult();
                        i++;
                        // The statement-level converter handles the contents and returns at the
                        // closing token, whose string is appended here to close the construct in
                        // the expression.
                        int endpos = PrecompileScriptToAjax(parseInfo, tokenList, i, temp, opt);
                        if (endpos < 0) {
                            break;
                        }

                        expr.append(temp.output);

                        token = tokenList.GetAt(endpos);

                        if (token != null) {
                            parse_pos = token.parse_pos;
                            token_len = token.token_len;
                            token_str = token.token_str;

                            i = endpos;
                            expr.append(token_str);
                            prev_parse_endpos = parse_pos + token_len;
                        }
                        break;
                    }
                    // The token string <> is emitted as != and any other string with this code is
                    // emitted unchanged.
                    case 13160:
                        if (token_str.equals("<>")) {
                            expr.append("!=");
                        } else {
                            expr.append(token_str);
                        }
                        prev_parse_endpos = parse_pos + token_len;
                        break;
                    default: {

                        // Tokens in the other masked groups are appended when they have length,
                        // and zero-length ones only move the gap start.
                        switch( token_code & 0xff00 ) {
                            case 8448:
                            case 14336:
                            case 20736:
                            case 21248: {
                                tokenResult.output.append(expr);
                                return i;
                            }
                            default: {
                                if (token_len > 0) {
                                    expr.append(token_str);
                                }
                                prev_parse_endpos = parse_pos + token_len;
                                break;
                            }
                        }
                        break;
                    }
                }
                if( token!=null ) {
                    prev_token = token_code;
                    prev_parse_lineno = token.parse_line;
                }
            }
        }

        // Reached when the list runs out, so the index returned is the token count or the index of
        // a null entry.
        tokenResult.output.append(expr);

        return i;
    }

    /**
     * Returns the index of name in objList, adding it when Find gives an index outside 0 to size -
     * 1. When it already exists and clear is set, the stored opt is replaced, and insert first
     * adds a second entry and updates that one instead. Without clear, the existing index is
     * returned and its opt is left unchanged.
     */
    private  int AddLocalVariable(String name, int opt, boolean clear, boolean insert ) {

        int idx = objList.Find(name);
        if (idx < 0 || idx >= objList.size()) {

            idx = objList.AddVariable(name, opt);

        }
        else if( idx>=0 && clear) {
            if( insert ) {
                idx = objList.AddVariable(name, opt);
            }
            objList.GetAt(idx).opt = opt;

        }

        return idx;
    }


    /**
     * Builds a new parser positioned at the start of text with the given super count, async and
     * class flags, and adds its stop position to errorPos only when tokenizing returns nonzero.
     */
    private int ParseScriptTokens(int super_type, boolean bPosKeep, int opt, boolean bAsync, boolean bClass) {

        ScriptParseUtil parse = new ScriptParseUtil();
        parse.Set(text);
        parse.parse_pos = 0;
        parse.parse_line = 0;
        parse.SetScriptVersion(enJsVer);
        parse.super_cnt = super_type;
        parse.is_async = bAsync;
        parse.is_class = bClass;

        int ret = ParseScriptTokens(parse, opt);

        if( ret != 0 ) {
            errorPos += parse.parse_pos;
        }

        return ret;
    }

}
