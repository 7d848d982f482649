/*
 * Turns pieces of script text into an ExprTokenList: comma-separated expression runs, with a check
 * for a trailing label, and function headers whose bodies are found by bracket matching and then
 * compiled by a child ScriptCompileModule. Both methods read and advance the shared
 * ScriptParseUtil cursor (parse_pos, parse_line, last_ret) and refill the tokenResult field
 * through FindToken, reading tlen right after each call. ParseFunctionTokens registers each
 * parameter as a local of the child module, scans ahead to the body's closing '}', then calls the
 * child's ParseScriptTokens on that range only. Results are 0 on success or a negative code, and
 * errorPos collects offsets from failures.
 */
package com.talrifen.build.generate.regacy.script;
import com.talrifen.build.generate.generator.Common;
import java.util.ArrayList;
import java.util.List;

public class ScriptCompileModule {
    /**
     * Passed to the child module's setScriptInfo as its line base when a function header is
     * parsed.
     */
    private int baseLine = 0;
    /**
     * Grows on failure by the body-relative offset of an unclosed bracket, or by the child
     * module's own errorPos.
     */
    private int errorPos = 0;
    /**
     * Set on the child module to the line where the body scan stopped, just before the child
     * compiles the body.
     */
    private int closeLine = 0;

    /**
     * Names (function and parameter) are cut from this string using parseInfo positions, so it
     * must be the same text parseInfo scans.
     */
    String text;
    /**
     * Gates every ES6-only branch below and is copied to child modules through setScriptVersion.
     */
    Common.JS_SCRIPT_VER enJsVer;
    /**
     * Shared scratch filled by FindToken; each method calls Initialize first and reads tlen
     * straight after every FindToken, because a later FindToken overwrites it.
     */
    TokenResult tokenResult;

    ExprToken token;

    /**
     * Parses comma-joined expressions, appending one ',' token between parts, e.g. "a, b" gives
     * tokens for a, a ',' token, then tokens for b; returns 0 at end of text or on success, else a
     * negative code.
     */
    private int ParseMultiExprTokens(ScriptParseUtil parseInfo, ExprTokenList tokenList, int opt)
    {
        // Empty text or a cursor already past the end counts as success with nothing added.
        if (parseInfo.text_len <= 0 || parseInfo.parse_pos >= parseInfo.text_len)
            return 0;

        int spos;
        int ret;
        int tlen = 0;
        boolean bMulti;
        tokenResult.Initialize();

        bMulti = false;
        while (true) {
            // spos marks where this part's tokens start, so an empty part can be detected after
            // ParseExprTokens returns.
            spos = tokenList.size();
            ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
            if (ret != 0)
                return ret;
            // ParseExprTokens leaves the code of the token that stopped it in last_ret; only a ','
            // continues the run.
            if (parseInfo.last_ret != 0x5120) // ',' 이면 multi
                break;

            // A ',' with no expression before it, as in ", b", is rejected here.
            if (spos == tokenList.size()) // 아무 토큰도 추가되지 않았다면
                return -2063597562;

            // The ',' itself has not been consumed yet, so it is re-read, stored and skipped
            // before parsing the next part.
            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;
            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;
            bMulti = true;
        }

        // Catches a trailing comma such as "a, " where the last part added nothing; the loop check
        // above cannot see it because last_ret is no longer ','.
        if (bMulti && spos == tokenList.size()) // multi 토큰인데 아무 토큰도 추가되지 않았다면
            return -2063597562;

        // A label is only allowed after a single expression, so any comma run ending here is an
        // error.
        if (parseInfo.last_ret == 0x3810) { // label 처리
            if (bMulti)
                return -2063597562; // multi 표현식에서는 label 을 사용할 수 없다

            ArrayList<BlockCtrlInfo> pBlockList = parseInfo.m_arrblockCtrl;

            // When the innermost block control entry is of type 0x5260 the label check is skipped
            // and success returned.
            int nblockCount = (int) pBlockList.size();
            if (nblockCount > 0) {
                BlockCtrlInfo it = pBlockList.get(nblockCount - 1);
                if (it.m_nType == 0x5260) {
                    if (it != null)
                        it = null;
                    return 0;
                }
            }

            // The label must be exactly one token; "a.b:" would add several and fail.
            if (spos + 1 != tokenList.size())
                return -2063597562;
            ExprToken token = tokenList.get(spos);
            int token_code = token.token_code;
            String token_str = token.token_str;
            BlockCtrlInfo it = null;
            if (token_code == 0x1210) { //ID 타입이면
                // Walks the block stack from innermost to outermost; a name already held in any
                // enclosing block's arrLabels gives -2063597545.
                for (int i = nblockCount - 1; i >= 0; i--) {
                    it = pBlockList.get(i);
                    if (it != null) {
                        if (it.arrLabels.contains(token_str) == true) {
                            return -2063597545;
                        }
                    }
                }

                // lableList gathers labels that share the same start index; a label at a new index
                // starts a fresh list.
                if (parseInfo.lableList.size() == 0) {
                    parseInfo.m_labelPos = spos;
                } else if (parseInfo.m_labelPos != spos) { //라벨이 시작하는 시점 찾기
                    parseInfo.m_labelPos = spos;
                    parseInfo.lableList.clear();
                }
                parseInfo.lableList.add(token_str);
            } else
                return -2063597562;
        }

        return 0;
    }

    // 함수토큰 처리함수
    private int ParseFunctionTokens(ScriptParseUtil parseInfo, ExprTokenList tokenList, int nFuncType, int opt)
    {
        // Parses a function header and its parameter list into tokenList, finds the body range,
        // compiles it in a child module and appends a 0x5000 marker plus the closing '}'; the
        // body's own tokens are not added to tokenList here.
        int ret;
        int tlen = 0;
        tokenResult.Initialize();

        ret = parseInfo.FindToken(tokenResult);
        tlen = tokenResult.tlen;
       String fname = null;

        // In ES6 an optional 0x346C token may come before the name; it is stored and the next
        // token read.
        if ((enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) && (ret == 0x346C)) {
            tokenList.add(new ExprToken(ret, parseInfo, tlen));
            parseInfo.parse_pos += tlen;
            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;
        }

        // An optional ID is the function name; either way the next token must be '(' or the header
        // fails with -2063597559.
        if (ret == 0x1210) {
            fname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
            tokenList.add(new ExprToken(ret, parseInfo.parse_pos, parseInfo.parse_line, tlen, fname));
            parseInfo.parse_pos += tlen;
            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;
            if (ret != 0x201E)
                return -2063597559;
        } else if (ret != 0x201E)
            return -2063597559;


        tokenList.add(new ExprToken(ret, parseInfo, tlen));
        // The '(' is advanced by one character rather than tlen.
        parseInfo.parse_pos++;

       String functionName = fname;

        // 인자변수리스트
        List<String> arrArgNames = new ArrayList<String>();
        // The child module shares the same text and version; parameters become its locals and it
        // later compiles the body.
        ScriptCompileModule mod = new ScriptCompileModule();
        mod.setScriptInfo(parseInfo.text, parseInfo.text_len, baseLine, getScriptType());
        mod.setScriptVersion(enJsVer);

        // Turns true once a parameter with a literal after 0x3601 is seen; from then on each later
        // parameter must also carry a 0x3601 clause.
        boolean check_Pram_val = false;
        int nInBrace = 0;
        int nInBraket = 0;
        // One pass per parameter; ES6 '{' and '[' only bump depth counters, so destructured names
        // are read at depth and closed by the ']' and '}' handlers.
        while (true) {
            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;

            // A ')' right after a ',' (names already collected) is a trailing comma and fails;
            // "()" breaks with the ')' still unconsumed for the code after the loop.
            if (ret == 0x211E) { //')'
                if (arrArgNames.size() != 0) {
                    return -2063597562;
                } else
                    break;
            } else if ((enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) && ret == 0x203E) { // '{'
                parseInfo.parse_pos += tlen;
                nInBrace++;
                continue;
            } else if ((enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) && ret == 0x202E) { // '['
                parseInfo.parse_pos += tlen;
                nInBraket++;
                continue;
            } else if ((ret == 0x1250) && (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6)) {
                tokenList.add(new ExprToken(ret, parseInfo, tlen));
                parseInfo.parse_pos += tlen;
                continue;
            } else if ((ret == 0x5120) && (nInBraket > 0) && (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6)) { // ',',
                tokenList.add(new ExprToken(ret, parseInfo, tlen));
                parseInfo.parse_pos += tlen;
                continue;
            } else if ((enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) && (ret == 0x212E)) { // ']'
                // After a ']' the following token decides: ',' continues, ')' ends the list only
                // at depth 0, and any other token while nested keeps looping; otherwise it falls
                // through to the checks below.
                if (nInBraket <= 0)
                    return -2063597557;
                parseInfo.parse_pos += tlen;
                ret = parseInfo.FindToken(tokenResult);
                tlen = tokenResult.tlen;
                nInBraket--;
                if (ret == 0x5120) {
                    tokenList.add(new ExprToken(ret, parseInfo, tlen));
                    parseInfo.parse_pos += tlen;
                    continue;
                } else if (ret == 0x211E && nInBraket == 0) {
                    break;
                } else if (nInBraket > 0) {
                    continue;
                }
            }
            if ((enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) && (ret == 0x213E)) { // '}'
                if (nInBrace <= 0)
                    return -2063597556;
                parseInfo.parse_pos += tlen;
                ret = parseInfo.FindToken(tokenResult);
                tlen = tokenResult.tlen;
                nInBrace--;
                if (ret == 0x5120) {
                    tokenList.add(new ExprToken(ret, parseInfo, tlen));
                    parseInfo.parse_pos += tlen;
                    continue;
                } else if (ret == 0x211E && nInBrace == 0) {
                    break;
                } else if (nInBrace > 0) {
                    continue;
                }
            }
            // Only 0x1210, 0x5040 and 0x5050 may name a parameter; anything else is stored for
            // error reporting and fails.
            if (ret != 0x1210 && ret != 0x5040 && ret != 0x5050) {
                tokenList.add(new ExprToken(ret, parseInfo, tlen));
                return -2063597275;
            }

            String vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
            tokenList.add(new ExprToken(ret, parseInfo.parse_pos, parseInfo.parse_line, tlen,vname));
            parseInfo.parse_pos += tlen;
            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;

            // Inside braces the 0x3810 token is kept as is, outside it is stored as 0x5f41; the
            // expression after it is parsed by the child module and must add at least one token.
            if (ret == 0x3810) {
                if (nInBrace > 0) {
                    tokenList.add(new ExprToken(ret, parseInfo, tlen));
                } else {
                    tokenList.add(new ExprToken(0x5f41, parseInfo, tlen));
                }
                parseInfo.parse_pos += tlen;
                int spos = tokenList.size();
                // The last argument, -0x3601, is passed on to the child's ParseExprTokens.
                ret = mod.ParseExprTokens(parseInfo, tokenList, opt, -0x3601);
                int epos = tokenList.size();
                if (ret != 0 || spos == epos)
                    return -2063597535;

                ret = parseInfo.last_ret;
            }

            // Each parameter name is recorded as a local of the child module before its optional
            // clause is parsed.
            arrArgNames.add(vname);
            mod.AddLocalVariable(vname, 0, true, false);


            // ES6 0x3601 clause: one optional extra 0x3601 or 0x345B token, then either a literal
            // (high byte 0x11 or 0x12) or an expression starting with '=', '(', '[' or '{'.
            if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 0x3601) {
                tokenList.add(new ExprToken(ret, parseInfo, tlen));
                parseInfo.parse_pos += tlen;
                ret = parseInfo.FindToken(tokenResult);
                tlen = tokenResult.tlen;

                if (ret == 0x3601) {
                    tokenList.add(new ExprToken(ret, parseInfo, tlen));
                    parseInfo.parse_pos += tlen;
                    ret = parseInfo.FindToken(tokenResult);
                    tlen = tokenResult.tlen;
                } else if (ret == 0x345B) {
                    tokenList.add(new ExprToken(ret, parseInfo, tlen));
                    parseInfo.parse_pos += tlen;
                    ret = parseInfo.FindToken(tokenResult);
                    tlen = tokenResult.tlen;
                }
                if (((ret & 0xff00) == 0x1100) || ((ret & 0xff00) == 0x1200)) { // literal
                    tokenList.add(new ExprToken(ret, parseInfo, tlen));
                    parseInfo.parse_pos += tlen;
                    ret = parseInfo.FindToken(tokenResult);
                    tlen = tokenResult.tlen;
                    check_Pram_val = true;
                    // A '(' after the literal is parsed as a following expression in this module,
                    // not the child.
                    if (ret == 0x201E) { // '('
                        ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
                        if (ret != 0)
                            return ret;
                        ret = parseInfo.FindToken(tokenResult);
                        tlen = tokenResult.tlen;
                    }
                } else if (ret == 0x5030 || ret == 0x201E || ret == 0x202E || ret == 0x203E) { //'=' ,'(','[','{'
                    ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
                    if (ret != 0)
                        return ret;
                    ret = parseInfo.FindToken(tokenResult);
                    tlen = tokenResult.tlen;
                } else {
                    return -2063597275;
                }
            } else if (check_Pram_val) {
                return -2063597275;
            }

            // Separator after a parameter: ',' loops, ')' ends the list but fails with -2063597555
            // while any '{' or '[' is still open.
            if (ret == 0x5120) { // ',',
                tokenList.add(new ExprToken(ret, parseInfo, tlen));
                parseInfo.parse_pos += tlen;
                continue;
            } else if (ret == 0x211E) { // ')'
                if (nInBrace > 0 || nInBraket > 0)
                    return -2063597555;
                break;
            } else if ((enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) && (ret == 0x213E)) { // '}'
                if (nInBrace <= 0)
                    return -2063597556;
                parseInfo.parse_pos += tlen;
                ret = parseInfo.FindToken(tokenResult);
                tlen = tokenResult.tlen;
                nInBrace--;
                if (ret == 0x5120) {
                    tokenList.add(new ExprToken(ret, parseInfo, tlen));
                    parseInfo.parse_pos += tlen;
                    continue;
                } else if (ret == 0x211E && nInBrace == 0)
                    break;
                else if (nInBrace > 0) {
                    continue;
                }
            }
            // Closing ']' after a parameter; inside braces a following 0x3810 starts another
            // parsed expression, and while nested the loop continues.
            if ((enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) && (ret == 0x212E)) { // ']'
                if (nInBraket <= 0)
                    return -2063597557;
                parseInfo.parse_pos += tlen;
                ret = parseInfo.FindToken(tokenResult);
                tlen = tokenResult.tlen;
                nInBraket--;
                if (ret == 0x5120) {
                    tokenList.add(new ExprToken(ret, parseInfo, tlen));
                    parseInfo.parse_pos += tlen;
                    continue;
                } else if (ret == 0x211E && nInBraket == 0)
                    break;
                else if (ret == 0x3810 && nInBrace > 0) {
                    tokenList.add(new ExprToken(ret, parseInfo, tlen));
                    parseInfo.parse_pos += tlen;
                    int spos = tokenList.size();
                    ret = mod.ParseExprTokens(parseInfo, tokenList, opt, -0x3601);
                    int epos = tokenList.size();
                    if (ret != 0 || spos == epos)
                        return -2063597535;
                    ret = parseInfo.last_ret;
                }
                if (nInBraket > 0 || nInBrace > 0) {
                    continue;
                }
            }
            // Any other separator fails.
            return -2063597503;
        } //while
        // ')' ret
        tokenList.add(new ExprToken(ret, parseInfo, tlen));
        // The ')' left unconsumed by the loop is stored and skipped here.
        parseInfo.parse_pos += tlen;

        ret = parseInfo.FindToken(tokenResult);
        tlen = tokenResult.tlen;
        // An optional 0x3810 part after ')' is stored as 0x5f41 and parsed up to '{'; it may be
        // empty only when last_ret ends as 0x5f1b.
        if (ret == 0x3810) {
            tokenList.add(new ExprToken(0x5f41, parseInfo, tlen));
            parseInfo.parse_pos += tlen;
            int spos = tokenList.size();
            ret = ParseExprTokens(parseInfo, tokenList, opt, -0x203E);
            int epos = tokenList.size();
            if (ret != 0 || parseInfo.last_ret != 0x5f1b && spos == epos)
                return -2063597535;
            ret = parseInfo.FindToken(tokenResult);
            tlen = tokenResult.tlen;
        }

        // The body must open with '{'.
        if (ret != 0x203E)
            return -2063597556;

        tokenList.add(new ExprToken(ret, parseInfo, tlen));

        parseInfo.parse_pos += tlen;

        // 여기부터 '}' 블럭의 범위를 인식한다
        int fspos = parseInfo.parse_pos;
        // fspos and baseline mark where the body starts; the child compiles from here.
        int baseline = parseInfo.parse_line;
        BlockList blockList = new BlockList();
        int last_ret = 0;
        int last_pos = fspos;
        int last_line = baseline;

        // The stack starts with the body's '{'; popping it to empty means the matching '}' was
        // found, and parse_pos is left on that '}'.
        blockList.AddBlock(0x203E, parseInfo.parse_pos); // '{' 추가..
        while ((ret = parseInfo.FindToken(tokenResult)) > 0) {
            tlen = tokenResult.tlen;
            if (ret == 0x211E) { // ')'
                // A closer that does not match the innermost opener stops the scan with the stack
                // non-empty, which becomes an error below.
                if (blockList.GetBlockType(blockList.size() - 1) != 0x201E) {
                    break;
                } else {
                    blockList.remove(blockList.size() - 1);
                    if (blockList.size() <= 0)
                        break;
                }
            } else if (ret == 0x212E) { // ']'
                if (blockList.GetBlockType(blockList.size() - 1) != 0x202E) {
                    break;
                } else {
                    blockList.remove(blockList.size() - 1);
                    if (blockList.size() <= 0)
                        break;
                }
            } else if (ret == 0x213E) { // '}'
                if (blockList.GetBlockType(blockList.size() - 1) != 0x203E) {
                    break;
                } else {
                    blockList.remove(blockList.size() - 1);
                    if (blockList.size() <= 0)
                        break;
                }
            } else if (ret == 0x201E || ret == 0x202E || ret == 0x203E) { //'(','[','{'
                blockList.AddBlock(ret, parseInfo.parse_pos);
            } else if (ret == 0x347C) { // regex
                // A 0x347C token is taken as a regex only after an opener, at the start, after a
                // 0x3xxx token, or in ES6 after 0x5270 or ','; then its full length comes from
                // FindRegExpEnd, otherwise the token's own tlen is used.
                if (last_ret == 0x201E || last_ret == 0x202E || last_ret == 0x203E || last_ret == 0
                        || (last_ret & 0xf000) == 0x3000
                        || enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && (last_ret == 0x5270 || last_ret == 0x5120)) {
                    int pos = parseInfo.FindRegExpEnd(parseInfo.parse_pos, parseInfo.text_len - parseInfo.parse_pos);
                    if (pos < 0) {
                        break;
                    }
                    tlen = pos;
                }
            } else if ((ret & 0xf000) == 0x5000) {
                int subgrp = ret & 0xff00;

                // Operators in groups 0x50, 0x51, 0x52 and 0x5820 pass anywhere; other 0x5xxx
                // operators stop the scan when the innermost open bracket is '(' or '['.
                if (subgrp == 0x5000 || subgrp == 0x5100 || subgrp == 0x5200 || ret == 0x5820) {
                    //Assignment, Logical Bitwise, Relational, Equality
                } else {
                    long last = blockList.GetBlockType(blockList.size() - 1);
                    if (last == 0x201E || last == 0x202E) {
                        break;
                    }
                }
            }
            // last_pos and last_line end as the position and line after the last body token before
            // the closing '}'.
            parseInfo.parse_pos += tlen;
            last_ret = ret;
            last_pos = parseInfo.parse_pos;
            last_line = parseInfo.parse_line;
        } //while find

        Block pBlock;
        // A non-empty stack means the body never closed; a FindToken failure is returned as is,
        // else the code is chosen by the innermost opener: '(' gives -2063597558, '[' gives
        // -2063597557, otherwise -2063597555.
        if (blockList.size() > 0) { // 블럭 유형이 깨졌다면...
            if (ret < 0)
                return ret;
            pBlock = blockList.get(blockList.size() - 1);
            if (pBlock != null) {
                // The offset of the unclosed opener from the body start, e.g. opener at 130 and
                // body at 100, adds 30.
                errorPos += (pBlock.nPos - fspos);
                switch (pBlock.nType) {
                    case 0x201E:
                        return -2063597558;
                    case 0x202E:
                        return -2063597557;
                    default:
                        break;
                }
            }
            return -2063597555;
        }

        // Limits the child to the body range, from fspos up to the closing '}'.
        mod.setScriptInfo(parseInfo.parse_pos, fspos, baseline, getScriptType());
        mod.closeLine = parseInfo.parse_line;
        ret = mod.ParseScriptTokens(parseInfo.super_cnt, true, opt, parseInfo.is_async, false);
        if (ret != 0) {
            // On failure the cursor is put back at the body start and the child's error offset is
            // added to this one.
            parseInfo.parse_pos = fspos;
            errorPos += mod.errorPos;
            return ret;
        }

        // Expression functions and unnamed functions add no local here; otherwise the name is
        // registered in this module, with a non-zero nFuncType passed as true.
        if ((nFuncType != ScriptDef.FUNCTIONTYPE.CYEXPR_FUNCTYPE_EXPR.ordinal()) && (fname != null && fname.length() > 0)){
            boolean bFuncType = (nFuncType != 0) ? true : false;
            AddLocalVariable(functionName, 0, bFuncType, false);
        }

        // Zero-length 0x5000 marker placed at the end of the last body token.
        tokenList.add(new ExprToken(0x5000, last_pos, last_line, 0));

        // Reads, stores and skips the closing '}' on which the scan stopped.
        ret = parseInfo.FindToken(tokenResult);
        tlen = tokenResult.tlen;
        tokenList.add(new ExprToken(ret, parseInfo, tlen));
        parseInfo.parse_pos += tlen;
        // Callers see '}' as the last token code, as if they had parsed the body themselves.
        parseInfo.last_ret = 0x213E;
        blockList.clear();
        arrArgNames.clear();
        mod.clear();

        return 0;
    } //ParseFunctionTokens

 }
