/*
 * Turns script source text into a flat list of statement-level tokens. ParseScriptTokens reads one
 * token at a time with parseInfo.FindToken into the shared tokenResult, appends ExprToken entries
 * to tokenList, and hands expressions, functions, exports and imports to the ParseMultiExprTokens,
 * ParseExprTokens, ParseFunctionTokens, ParseExport and ParseImport calls. Blocks, loop bodies,
 * switch bodies, try parts and single-statement bodies are parsed by recursive calls that share
 * the parse position, the block-control stack m_arrblockCtrl, the name list m_letList and objList.
 * Each successful call reports the code it stopped on through parseInfo.last_ret, and the caller
 * must check that code (for example 8510 after a braced block) before going on. Errors are
 * negative codes returned at once, with the parse state left where it stopped.
 */
package com.talrifen.build.generate.regacy.script;

import com.talrifen.build.generate.generator.Common;
import java.util.ArrayList;
import java.util.List;

/**
 * Its instance fields hold state shared by every recursive ParseScriptTokens call on the same
 * instance, while a class body is handed to a separate, freshly configured instance.
 */
public class ScriptCompileModule {
	
	/**
	 * Changed in this code only when a nested class-body module fails; it then grows by that
	 * module's errorPos minus one.
	 */
	private int errorPos = 0;
	/**
	 * Assigned only on the nested module built for a class body, from the line where the class
	 * body's closing token was found.
	 */
	private int closeLine = 0;
	/**
	 * High-water mark of m_letList's size, raised when a block entry is popped, so a block
	 * releases names up to the largest size seen, not just the current size.
	 */
	private int letMaxCount;
	/**
	 * When false, the include statement (22720) is rejected with -2063597273 before any token is
	 * read.
	 */
	private boolean bUseInclude = true;
	
	/**
	 * Source text that parse positions index into; names are cut out with substring(parse_pos,
	 * parse_pos + tlen) after FindToken has placed parse_pos at a token.
	 */
	String text;
	/**
	 * Output list that every case appends to; sizes taken before and after a sub-parse are
	 * compared to detect empty expressions.
	 */
	ExprTokenList tokenList;
	/**
	 * Declared variables, searched from the end with ReverseFind for redeclaration and constant
	 * checks; a braced block trims it back to its size at block entry.
	 */
	VariableList objList;
	
	/**
	 * Selects the ES6 rules: several branches (destructuring, for-of, object and array patterns,
	 * 20496) exist only when this equals nJsVer_Es6.
	 */
	Common.JS_SCRIPT_VER enJsVer;
	/**
	 * Reused result holder: every FindToken call overwrites it, so tlen must be read right after
	 * the call that produced the code being handled.
	 */
	TokenResult tokenResult;
	
	/**
	 * Holds the most recent 14352 token added by the var/let or const cases so that its code can
	 * be rewritten after the following expression is parsed.
	 */
	ExprToken token;
	
	/**
	 * Parses statements from the current parse position and appends their tokens to the token list.
	 * @param parseInfo parse state
	 * @param opt parse options
	 * @return 0 on success, otherwise an error code
	 */
	public int ParseScriptTokens(ScriptParseUtil parseInfo, int opt)
	{
		// Empty text or a position at or past the end returns success with last_ret 0 and no
		// tokens, so a block caller expecting 8510 then reports -2063597555 for an unclosed block.
		if (parseInfo.text_len <= 0 || parseInfo.parse_pos >= parseInfo.text_len) {
			parseInfo.last_ret = 0;
			return 0;
		}

		int tlen = 0;
		int ret;
		// prev_op_code 0 means no statement has been completed yet in this call, which turns off
		// the same-line check for the first statement; prev_op_pos and prev_op_line mark where the
		// last statement ended so the default branch can rewind there.
		int prev_op_code = 0;
		int prev_op_pos = parseInfo.parse_pos;
		int prev_op_line = parseInfo.parse_line;

		// These are instance fields, so a nested call resets them as well; the cases therefore
		// call FindToken again after each nested call instead of reading values left over from
		// before it.
		token.Initialize();
		tokenResult.Initialize();

		// break, continue label check
		ArrayList<BlockCtrlInfo> pBlockList = parseInfo.m_arrblockCtrl;

		// After FindToken, parse_pos is used as the start of the found token and parse_line is
		// compared to spot line changes; a token counts as consumed only once the code adds tlen
		// to parse_pos, which is why restoring both fields re-reads a token.
		while ((ret = parseInfo.FindToken(tokenResult)) > 0) {
			tlen = tokenResult.tlen;
			// two statements on one line without a separator
			if (prev_op_code != 0 && parseInfo.parse_line == prev_op_line && prev_op_code != 20752
					&& prev_op_code != 14352) {
				// Reached when the previous statement in this call ended on this same line with a
				// code other than 20752 or 14352, so two statements share a line without a
				// separator; this is the -2063597560 format error.
				return -2063597560;
			}

			// Set to the pushed block code in this pass; after the switch it triggers popping that
			// entry and releasing its names, while 0 lets a single-statement body end the
			// enclosing control statement instead.
			int nBlock = 0;
			// statements that open a block get a block control entry
			if (ret == 8254 || ret == 21154 || ret == 21008 || ret == 21024 || ret == 21040 || ret == 21088
					|| ret == 21120 || ret == 21168) {
				// Each of the eight codes gets its entry before its case runs, so the case and any
				// recursive body parse see it on top of the stack; m_nLetPos snapshots m_letList's
				// size so names added inside can be removed on exit.
				BlockCtrlInfo pBInfo = new BlockCtrlInfo();
				pBInfo.m_nType = ret;
				pBInfo.m_nLetPos = parseInfo.m_letList.size();
				pBInfo.m_nStart = parseInfo.parse_pos;
				// Pending labels belong to this statement only when the label position is exactly
				// two tokens back; for example with 10 tokens and m_labelPos 8 the labels are
				// moved into arrLabels and the start moves back to the label position.
				if (parseInfo.m_labelPos == tokenList.size() - 2) {
					pBInfo.m_nStart = parseInfo.m_labelPos;
					SwapArrayData(pBInfo.arrLabels, parseInfo.lableList);
				}
				pBlockList.add(pBInfo);
				parseInfo.m_arrblockCtrl = pBlockList;
				// Label state is cleared whether or not it was attached, so a label can never
				// carry over to a later statement.
				parseInfo.m_labelPos = -1;
				parseInfo.lableList.clear();
				if (pBInfo != null) {
					pBInfo = null;
				}
				nBlock = ret;
			}

			// Most cases end by setting ret to 20752 so the code after the switch treats the
			// statement as complete; cases that return early either report an error or pass a stop
			// code up through last_ret.
			switch (ret) {
				case 8254: { // block start
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					// objList's size before the nested parse lets names declared inside the block
					// be dropped afterwards; with 3 entries before and 5 after, indices 4 and then
					// 3 are removed, from the end so the lower indices stay valid.
					int nInitialObjListCnt = objList.size();
					ret = ParseScriptTokens(parseInfo, opt);
					if (ret != 0) {
						return ret;
					}

					// drop variables declared inside the block
					int nFinalObjListCnt = objList.size();
					if (nFinalObjListCnt > nInitialObjListCnt) {
						for (int i = nFinalObjListCnt - 1; i >= nInitialObjListCnt; i--) {
							objList.remove(i);
						}
					}
					// The nested call must have stopped at 8510; end of text or any other stop
					// leaves the block unclosed and gives -2063597555.
					if (parseInfo.last_ret != 8510) {
						return -2063597555;
					}

					// The nested call reports the closing code without stepping over it, so that
					// token is found again here, appended and consumed.
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;
					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					// A braced block counts as a finished statement, so a following statement may
					// share its closing line and it can serve as a complete loop or if body.
					ret = 20752;
				}
				break;

				case 20496:
					// Accepted only under ES6; the keyword and an optional following 13420 are
					// consumed, then the rest is parsed by a recursive call whose success leaves
					// ret 0, so prev_op_code becomes 0 and the next statement skips the same-line
					// check.
					if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;
						prev_op_line = parseInfo.parse_line;
						prev_op_pos = parseInfo.parse_pos;
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						if (ret == 13420) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
						}
						ret = ParseScriptTokens(parseInfo, opt);
						if (ret != 0) {
							return ret;
						}
						break;
					}
					return -2063597524;

				case 20512: {
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;
					// The expression list after 20512 must add at least one token; if the keyword
					// is directly followed by a stop code, the sizes match and -2063597496 is
					// returned.
					int spos = tokenList.size();
					ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
					if (ret != 0) {
						return ret;
					}
					if (spos == tokenList.size()) {
						return -2063597496;
					}
					ret = 20752;
				}
				break;

				case 20528: { // function
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					// The function kind starts as normal and changes to getter or setter only when
					// the word after the keyword is get or set and that word is followed by 4624.
					int nFuncType = ScriptDef.FUNCTIONTYPE.CYEXPR_FUNCTYPE_NORMAL.ordinal();
					// getter / setter check
					String tname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
					if (tname.equals("get") || tname.equals("set")) {
						int nameline = parseInfo.parse_line;
						int namepos = parseInfo.parse_pos;

						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						// With 8222 right after get or set, that word is the function's own name,
						// so the position is moved back to it for ParseFunctionTokens; any code
						// other than 8222 or 4624 gives -2063597275.
						if (ret == 8222) {
							parseInfo.parse_line = nameline;
							parseInfo.parse_pos = namepos;
						} else {
							if (ret != 4624) {
								return -2063597275;
							}
							if (tname.equals("get")) {
								nFuncType = ScriptDef.FUNCTIONTYPE.CYEXPR_FUNCTYPE_GET.ordinal();
							} else {
								nFuncType = ScriptDef.FUNCTIONTYPE.CYEXPR_FUNCTYPE_SET.ordinal();
							}
						}
					}

					ret = ParseFunctionTokens(parseInfo, tokenList, nFuncType, opt);
					if (ret != 0) {
						return ret;
					}

					// ES6 Syntax
					if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						if (ret == 14606) {
							parseInfo.parse_pos += tlen;
						}
					}
					ret = 20752;
				}
				break;

				// An empty statement: the token is appended and ret stays 20752, so it also counts
				// as a complete single-statement body.
				case 20752:
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;
					break;

				case 20768:
					// 20768 cannot start a statement here and yields -2063597562, as 21042 does
					// below.
					return -2063597562;

				case 21008: { // do
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					int spos = tokenList.size();
					// The top entry must be the do entry pushed before the switch; its start is
					// then reset to a token index, one past the keyword's index.
					BlockCtrlInfo it = pBlockList.get(pBlockList.size() - 1); // block list
					if (it.m_nType != 21008) {
						return -2063597566;
					}
					it.m_nStart = spos + 1;
					spos += 2;

					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					// The body's shape is decided by a peek: 8254 means braced; otherwise bOneLine
					// when the body starts on the keyword's line. An unbraced multi-line body with
					// opt bit 0x100 set is wrapped in zero-length 8254 and 8510 tokens, while
					// one-line bodies are parsed with 0x100 cleared so their own bodies are not
					// wrapped.
					boolean bHasBrace = ret == 8254;
					boolean bOneLine = !bHasBrace && (prev_op_line == parseInfo.parse_line);
					if (!bHasBrace && !bOneLine && (opt & 0x100) == 256) {
						tokenList.add(new ExprToken(8254, parseInfo, 0));
					}

					// Rewinding to just after the keyword lets the recursive call read the body's
					// first token itself; an unbraced body returns after one statement and a
					// braced one returns with last_ret 8510, both through the checks after the
					// switch, because the top entry is a loop entry.
					parseInfo.parse_line = prev_op_line;
					parseInfo.parse_pos = prev_op_pos;
					ret = ParseScriptTokens(parseInfo, bOneLine ? (opt & ~0x100) : opt);
					if (ret != 0) {
						return ret;
					}
					if (!bHasBrace) {
						if (!bOneLine && (opt & 0x100) == 256) {
							tokenList.add(new ExprToken(8510, parseInfo, 0));
						}
					} else if (parseInfo.last_ret != 8510) {
						return -2063597555;
					}

					// 'while' search
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					if (ret != 21024) {
						return -2063597546;
					}
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					if (ret != 8222) {
						return -2063597559;
					}
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					// The condition must stop at 8478, which is then found again and appended; a
					// missing 8222 gives -2063597559 and any other stop code gives -2063597558.
					ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
					if (ret != 0) {
						return ret;
					}
					if (parseInfo.last_ret != 8478) {
						return -2063597558;
					}

					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					// After the condition a 20752 is consumed if present. Any other token gets a
					// zero-length 20752 and a rewind so it is read again as the next statement;
					// before ES6 it must be on a later line or -2063597560 results. At end of text
					// ret stays 0.
					if (ret == 20752) {
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;
						break;
					}
					if (ret != 0) {
						if (enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6 && prev_op_line == parseInfo.parse_line) {
							return -2063597560;
						}
						tokenList.add(new ExprToken(20752, parseInfo, 0));
						ret = 20752;
						parseInfo.parse_line = prev_op_line;
						parseInfo.parse_pos = prev_op_pos;
					}
				}
				break;

				case 21024: { // while
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					int spos = tokenList.size();
					BlockCtrlInfo it = pBlockList.get(pBlockList.size() - 1); // block list
					if (it.m_nType != 21024) {
						return -2063597566;
					}
					// For while the start is the token index just after the keyword; an empty
					// condition gives -2063597562.
					it.m_nStart = spos;

					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					if (ret != 8222) {
						return -2063597559;
					}
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					spos = tokenList.size();
					ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
					if (ret != 0) {
						return ret;
					}
					int epos = tokenList.size();
					if (spos == epos) {
						return -2063597562;
					}
					if (parseInfo.last_ret != 8478) {
						return -2063597558;
					}

					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					// last_ret has already shown the condition stopped at 8478, so the found token
					// is appended under that code and consumed.
					tokenList.add(new ExprToken(8478, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					boolean bHasBrace = ret == 8254;
					boolean bOneLine = !bHasBrace && (prev_op_line == parseInfo.parse_line);
					if (!bHasBrace && !bOneLine && (opt & 0x100) == 256) {
						tokenList.add(new ExprToken(8254, parseInfo, 0));
					}

					parseInfo.parse_line = prev_op_line;
					parseInfo.parse_pos = prev_op_pos;
					ret = ParseScriptTokens(parseInfo, bOneLine ? (opt & ~0x100) : opt);
					if (ret != 0) {
						return ret;
					}
					if (!bHasBrace) {
						if (!bOneLine && (opt & 0x100) == 256) {
							tokenList.add(new ExprToken(8510, parseInfo, 0));
						}
					} else if (parseInfo.last_ret != 8510) {
						return -2063597555;
					}
					// The loop counts as one complete statement; its entry is popped by the block
					// handling after the switch.
					ret = 20752;
				}
				break;

				case 21040: { // for
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					if (ret == 8222) {
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;

						// look ahead for the for-in / for-of form
						int init_pos = parseInfo.parse_pos;
						int init_line = parseInfo.parse_line;
						boolean bForIn = false;
						boolean bForOf = false;

						if (ret == 21152 || ret == 21153
								|| ret == 21155 && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
							// skip declaration keyword
							parseInfo.parse_pos += tlen;
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
						}

						if (ret == 4624) {
							parseInfo.parse_pos += tlen;
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							if (ret == 14697) {
								bForIn = true;
							} else if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 4624) {
								String vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
								if (vname.equals("of")) {
									bForOf = true;
								}
							}
						} else if (ret == 8238) {
							// brackets counts nested 8238 inside the pattern, and each 8494 closes
							// one; only an 8494 at depth 0 ends the scan. For example the outer
							// 8238, then 8238, 8494, 8494 leaves depth 1, back to 0, then stops.
							// Reaching end of text or 20752 first gives -2063597557.
							int brackets = 0;
							while (true) {
								parseInfo.parse_pos += tlen;
								ret = parseInfo.FindToken(tokenResult);
								tlen = tokenResult.tlen;

								if (ret == 8238) {
									brackets++;
									continue;
								}
								if (ret != 8494) {
									if (ret != 0 && ret != 20752) {
										continue;
									}
									return -2063597557;
								}
								if (brackets == 0) {
									parseInfo.parse_pos += tlen;
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
									if (ret == 14697) {
										bForIn = true;
									}
									break;
								}
								brackets--;
							}
						}

						parseInfo.parse_pos = init_pos;
						parseInfo.parse_line = init_line;

						if (bForIn) {
							String strFor = "for";
							// A placeholder name is appended to m_letList after the for entry
							// recorded its m_nLetPos, so it lies in the range released when that
							// entry is popped.
							parseInfo.Append(parseInfo.m_letList, strFor);

							int init_type = 0;
							int var_scope = 0;
							String vname = null;
							String value = null;

							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							if (ret == 21152 || ret == 21153
									|| ret == 21155 && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								var_scope = ret;
								parseInfo.parse_pos += tlen;
								ret = parseInfo.FindToken(tokenResult);
								tlen = tokenResult.tlen;
							}

							// A bracketed left side: under ES6 the loop takes 4624 names, each
							// optionally followed by 20768, and leaves the labelled block at the
							// first other token, which must then be 8494.
							if (ret == 8238) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;

								destructure: {
									if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
										do {
											ret = parseInfo.FindToken(tokenResult);
											tlen = tokenResult.tlen;
											if (ret != 4624) {
												break destructure;
											}
											tokenList.add(new ExprToken(ret, parseInfo, tlen));
											vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
											parseInfo.parse_pos += tlen;

											ret = parseInfo.FindToken(tokenResult);
											tlen = tokenResult.tlen;
											init_type++;
											if (ret == 20768) {
												tokenList.add(new ExprToken(ret, parseInfo, tlen));
												parseInfo.parse_pos += tlen;
											}
										} while (!vname.isEmpty());

										return -2063597562;
									}

									// Before ES6, with a declaration keyword, the pattern may hold
									// a name and, after 20768, a second name; init_type adds 1 for
									// the first and 2 for the second. If neither is found,
									// -2063597562 is returned.
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;

									if (var_scope > 0) {
										if (ret == 4624) {
											tokenList.add(new ExprToken(ret, parseInfo, tlen));
											vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
											parseInfo.parse_pos += tlen;

											ret = parseInfo.FindToken(tokenResult);
											tlen = tokenResult.tlen;
											init_type++;
										}

										if (ret == 20768) {
											tokenList.add(new ExprToken(ret, parseInfo, tlen));
											parseInfo.parse_pos += tlen;
											ret = parseInfo.FindToken(tokenResult);
											tlen = tokenResult.tlen;

											if (ret == 4624) {
												tokenList.add(new ExprToken(ret, parseInfo, tlen));
												value = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
												parseInfo.parse_pos += tlen;

												ret = parseInfo.FindToken(tokenResult);
												tlen = tokenResult.tlen;
												init_type += 2;
											}
										}

										if (value == null && vname == null) {
											return -2063597562;
										}

										int v_idx = -1;
										int v_idx2 = -1;
										// Names declared with 21152 (or 21155 under ES6) go to the
										// local variables, those with 21153 go to m_letList;
										// var_scope is then overwritten with 4625 or 4626 to
										// record which happened.
										if (var_scope != 21152 && (var_scope != 21155
												|| enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6)) {
											if (var_scope == 21153) {
												if (vname != null) {
													v_idx = parseInfo.Append(parseInfo.m_letList, vname);
												}
												if (value != null) {
													v_idx2 = parseInfo.Append(parseInfo.m_letList, value);
												}
												var_scope = 4626;
											}
										} else {
											if (vname != null) {
												v_idx = AddLocalVariable(vname, 0, true, false);
											}
											if (value != null) {
												v_idx2 = AddLocalVariable(value, 0, true, false);
											}
											var_scope = 4625;
										}
									} else {
										// Without a declaration keyword, the pattern is read as
										// one or two expressions separated by 20768, each counted
										// in init_type only if it added tokens.
										tokenList.add(new ExprToken(ret, parseInfo, tlen));

										int s_pos = tokenList.size();
										ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
										if (ret != 0) {
											return ret;
										}
										if (s_pos != tokenList.size()) {
											init_type++;
										}

										if (parseInfo.last_ret == 20768) {
											ret = parseInfo.FindToken(tokenResult);
											tlen = tokenResult.tlen;
											tokenList.add(new ExprToken(20768, parseInfo, tlen));
											parseInfo.parse_pos += tlen;

											int ss_pos = tokenList.size();
											ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
											if (ret != 0) {
												return ret;
											}
											if (ss_pos != tokenList.size()) {
												init_type += 2;
											}
										}
										ret = parseInfo.FindToken(tokenResult);
										tlen = tokenResult.tlen;
									}
								}

								if (ret != 8494) {
									return -2063597557;
								}
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;
								ret = parseInfo.FindToken(tokenResult);
								tlen = tokenResult.tlen;
							} else {
								// The plain for-in left side must be 4624; with a declaration
								// keyword its name is registered by the same scope rules before
								// the rest of the left side is parsed up to 14697.
								if (ret != 4624) {
									return -2063597275;
								}
								if (var_scope > 0) {
									vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
									if (var_scope != 21152 && (var_scope != 21155
											|| enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6)) {
										if (var_scope == 21153) {
											parseInfo.Append(parseInfo.m_letList, vname);
										}
									} else {
										AddLocalVariable(vname, 0, true, false);
									}
								}
								ret = ParseExprTokens(parseInfo, tokenList, opt, -14697);
								ret = parseInfo.last_ret;
								init_type = 1;
								ret = parseInfo.FindToken(tokenResult);
								tlen = tokenResult.tlen;
							}

							// Each for-in form must reach 14697, or -2063597562 is returned; the
							// iterated expression must then stop at 8478, which is only peeked
							// here and appended once the for entry has been checked.
							if (ret != 14697) {
								return -2063597562;
							}
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += 2;

							ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
							if (parseInfo.last_ret != 8478) {
								return -2063597558;
							}
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
						} else if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && bForOf) {
							int var_scope = 0;

							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							if (ret != 21152 && ret != 21153
									&& (ret != 21155 || enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6)) {
								if (ret != 4624) {
									return -2063597275;
								}
							} else {
								var_scope = ret;
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;
								ret = parseInfo.FindToken(tokenResult);
								tlen = tokenResult.tlen;
							}

							// The for-of binding name is cut out before its token is consumed, and
							// the following token must be 4624 whose text is exactly of; otherwise
							// -2063597562 is returned.
							String vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;

							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							if (ret != 4624) {
								return -2063597562;
							}

							String strOf = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
							if (!strOf.equals("of")) {
								return -2063597562;
							}

							// Registration for for-of follows the same scope rules, but
							// AddLocalVariable receives the caller's opt here, and a negative
							// index gives -2063597566.
							if (var_scope != 21152
									&& (var_scope != 21155 || enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6)) {
								if (var_scope == 21153) {
									parseInfo.Append(parseInfo.m_letList, vname);
								}
							} else if (AddLocalVariable(vname, opt, true, false) < 0) {
								return -2063597566;
							}

							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;

							ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
							if (parseInfo.last_ret != 8478) {
								return -2063597558;
							}
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
						} else {
							int var_scope = 0;
							// The position after any declaration keyword is saved so that, with no
							// declaration, the initializer can be re-parsed from there as a plain
							// expression list.
							int init_pos2 = parseInfo.parse_pos;
							int init_line2 = parseInfo.parse_line;

							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							if (ret == 21152 || ret == 21153
									|| ret == 21155 && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
								var_scope = ret;
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;
								init_pos2 = parseInfo.parse_pos;
								init_line2 = parseInfo.parse_line;

								ret = parseInfo.FindToken(tokenResult);
								tlen = tokenResult.tlen;
							}

							// initializer part of the for header
							forInit: {
								// An initializer that is just 20752 is empty; that is accepted
								// only with no declaration keyword, otherwise -2063597275.
								if (ret != 20752) {
									if (var_scope == 21152 || var_scope == 21153
											|| var_scope == 21155 && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
										while (true) {
											// A bracketed declarator is parsed as a pattern (mode
											// 1 for 21152, else 2), must end at 8494 and must have
											// a 13825 initializer, or -2063597554; then 20768
											// moves to the next declarator and 20752 ends the
											// initializer.
											if (ret == 8238) {
												tokenList.add(new ExprToken(ret, parseInfo, tlen));
												parseInfo.parse_pos += tlen;
												ret = ParseExprTokens(parseInfo, tokenList, opt,
														var_scope == 21152 ? 1 : 2);
												if (ret != 0) {
													return ret;
												}
												if (parseInfo.last_ret != 8494) {
													return -2063597557;
												}

												ret = parseInfo.FindToken(tokenResult);
												tlen = tokenResult.tlen;
												tokenList.add(new ExprToken(ret, parseInfo, tlen));
												parseInfo.parse_pos += tlen;

												ret = parseInfo.FindToken(tokenResult);
												tlen = tokenResult.tlen;
												if (ret != 13825) {
													return -2063597554;
												}
												tokenList.add(new ExprToken(13825, parseInfo, tlen));
												parseInfo.parse_pos += tlen;

												ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
												if (ret != 0) {
													return ret;
												}

												ret = parseInfo.last_ret;
												if (ret == 20768) {
													ret = parseInfo.FindToken(tokenResult);
													tlen = tokenResult.tlen;
													tokenList.add(new ExprToken(ret, parseInfo, tlen));
													parseInfo.parse_pos += tlen;
													ret = parseInfo.FindToken(tokenResult);
													tlen = tokenResult.tlen;
													continue;
												}
												if (ret == 20752) {
													ret = parseInfo.FindToken(tokenResult);
													tlen = tokenResult.tlen;
													break forInit;
												}
												return -2063597560;
											}

											if (ret != 4624) {
												return -2063597275;
											}
											String vname = text.substring(parseInfo.parse_pos,
													parseInfo.parse_pos + tlen);
											// Declared names get a token carrying their text; a
											// name followed by 13825 is registered only after its
											// initializer is parsed, with 21152 through
											// AddLocalVariable and 21153 by appending to
											// m_letList.
											tokenList.add(new ExprToken(ret, parseInfo.parse_pos,
													parseInfo.parse_line, tlen, vname));
											parseInfo.parse_pos += tlen;

											ret = parseInfo.FindToken(tokenResult);
											tlen = tokenResult.tlen;
											if (ret != 20768 && ret != 20752) {
												if (ret == 13825) {
													tokenList.add(new ExprToken(13825, parseInfo, tlen));
													parseInfo.parse_pos += tlen;
													ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
													if (ret != 0) {
														return ret;
													}

													if (var_scope == 21152) {
														int idx = AddLocalVariable(vname, 0, true, false);
														if (idx < 0) {
															return -2063597566;
														}
													} else if (var_scope == 21153) {
														parseInfo.Append(parseInfo.m_letList, vname);
													}

													ret = parseInfo.last_ret;
													if (ret == 20768) {
														ret = parseInfo.FindToken(tokenResult);
														tlen = tokenResult.tlen;
														tokenList.add(new ExprToken(ret, parseInfo, tlen));
														parseInfo.parse_pos += tlen;
														ret = parseInfo.FindToken(tokenResult);
														tlen = tokenResult.tlen;
														continue;
													}
													if (ret == 20752) {
														ret = parseInfo.FindToken(tokenResult);
														tlen = tokenResult.tlen;
														break forInit;
													}
												}
												return -2063597560;
											}

											// A name without initializer, followed by 20768 or
											// 20752, is registered by the usual scope rules; 20768
											// continues with the next declarator and 20752 leaves
											// the loop.
											if (var_scope != 21152 && (var_scope != 21155
													|| enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6)) {
												if (var_scope == 21153) {
													parseInfo.Append(parseInfo.m_letList, vname);
												}
											} else if (AddLocalVariable(vname, opt, true, false) < 0) {
												return -2063597566;
											}

											if (ret != 20768) {
												break;
											}
											tokenList.add(new ExprToken(ret, parseInfo, tlen));
											parseInfo.parse_pos += tlen;
											ret = parseInfo.FindToken(tokenResult);
											tlen = tokenResult.tlen;
										}
										ret = parseInfo.FindToken(tokenResult);
										tlen = tokenResult.tlen;
									} else {
										// With no declaration keyword the initializer is read as
										// an expression list from the saved position and must stop
										// at 20752, or -2063597560 is returned.
										parseInfo.parse_pos = init_pos2;
										parseInfo.parse_line = init_line2;

										ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
										if (ret != 0) {
											return ret;
										}
										if (parseInfo.last_ret != 20752) {
											return -2063597560;
										}
										ret = parseInfo.FindToken(tokenResult);
										tlen = tokenResult.tlen;
									}
								} else if (var_scope != 0) {
									return -2063597275;
								}
							}

							// On each non-error path out of forInit, ret holds the unconsumed
							// token that ended the initializer, which the scan or last_ret showed
							// to be 20752; it is appended and stepped over here so the condition
							// starts after it.
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;

							// condition part
							ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
							if (ret != 0) {
								return ret;
							}
							if (parseInfo.last_ret != 20752) {
								return -2063597560;
							}

							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;

							// increment part
							ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
							if (ret != 0) {
								return ret;
							}
							if (parseInfo.last_ret != 8478) {
								return -2063597558;
							}
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
						}
					} else {
						// Without 8222 right after the keyword, only the 21042 form is accepted;
						// it then needs 8222, an optional declaration, a 4624 name, 14697 and an
						// expression stopping at 8478.
						if (ret != 21042) {
							return -2063597562;
						}
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						if (ret != 8222) {
							return -2063597559;
						}
						// loop label add
						String strFor = "for";
						parseInfo.Append(parseInfo.m_letList, strFor);

						int var_scope = 0;
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						if (ret == 21152 || ret == 21153
								|| ret == 21155 && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
							var_scope = ret;
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
						}
						if (ret != 4624) {
							return -2063597275;
						}

						if (var_scope > 0) {
							int v_idx = -1;
							String vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
							if (var_scope != 21152
									&& (var_scope != 21155 || enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6)) {
								if (var_scope == 21153) {
									v_idx = parseInfo.Append(parseInfo.m_letList, vname);
								}
							} else {
								v_idx = AddLocalVariable(vname, 0, true, false);
							}

							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
						} else {
							ret = ParseExprTokens(parseInfo, tokenList, opt, -14697);
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
						}
						if (ret != 14697) {
							return -2063597562;
						}

						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
						if (parseInfo.last_ret != 8478) {
							return -2063597558;
						}
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
					}

					// Whatever header form was parsed, the top entry must still be the for entry
					// pushed before the switch, or -2063597566 is returned; the peeked 8478 is
					// then appended and consumed.
					BlockCtrlInfo it = pBlockList.get(pBlockList.size() - 1); // block list
					if (it.m_nType != 21040) {
						return -2063597566;
					}
					if (it != null) {
						it = null;
					}

					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					// loop body
					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					boolean bHasBrace = ret == 8254;
					boolean bOneLine = !bHasBrace && (prev_op_line == parseInfo.parse_line);
					if (!bHasBrace && !bOneLine && (opt & 0x100) == 256) {
						tokenList.add(new ExprToken(8254, parseInfo, 0));
					}

					parseInfo.parse_line = prev_op_line;
					parseInfo.parse_pos = prev_op_pos;
					ret = ParseScriptTokens(parseInfo, bOneLine ? (opt & ~0x100) : opt);
					if (ret != 0) {
						return ret;
					}
					if (!bHasBrace) {
						if (!bOneLine && (opt & 0x100) == 256) {
							tokenList.add(new ExprToken(8510, parseInfo, 0));
						}
					} else if (parseInfo.last_ret != 8510) {
						return -2063597555;
					}
					ret = 20752;
				}
				break;

				case 21042:
					return -2063597562;

				case 21056: { // break
					// A break with no open block entry in this parse is rejected with -2063597548.
					if (pBlockList.size() == 0) {
						return -2063597548;
					}

					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					String bname = "";
					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					// A token on a later line ends the statement: a zero-length 20752 is added and
					// the position rewound, so a name on the next line is not read as a label. A
					// same-line token must be 4624, taken as the label, and must then be followed
					// by 20752 or a line break.
					if (ret == 20752) {
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;
					} else if (prev_op_line != parseInfo.parse_line) { // different line
						tokenList.add(new ExprToken(20752, parseInfo, 0));
						ret = 20752;
						parseInfo.parse_line = prev_op_line;
						parseInfo.parse_pos = prev_op_pos;
					} else {
						if (ret != 4624) {
							return -2063597562;
						}
						bname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						prev_op_line = parseInfo.parse_line;
						prev_op_pos = parseInfo.parse_pos;
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						if (ret == 20752) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
						} else {
							if (prev_op_line == parseInfo.parse_line) {
								return -2063597560; // format error
							}
							tokenList.add(new ExprToken(20752, parseInfo, 0));
							ret = 20752;
							parseInfo.parse_line = prev_op_line;
							parseInfo.parse_pos = prev_op_pos;
						}
					}

					boolean bLoop = false;
					BlockCtrlInfo it = null;
					int nCount = pBlockList.size();
					// Entries are searched from the innermost outward; only do, while and for
					// entries (21008, 21024, 21040) can match, on any label when bname is empty or
					// on a label listed in arrLabels.
					for (int i = nCount - 1; i >= 0; i--) {
						it = pBlockList.get(i);
						if (it.m_nType == 21008 || it.m_nType == 21024 || it.m_nType == 21040) {
							bLoop = true;
							if (bname.length() == 0 || it.arrLabels.indexOf(bname) >= 0) { // block find...
								break;
							}
						}
					}
					if (it == null) {
						if (bLoop) {
							return -2063597544; // no loop
						}
						return -2063597548; // no label
					}
				}
				break;

				case 21072: { // continue
					// A continue with no open block entry in this parse is rejected with
					// -2063597549; the label rules after the keyword match those of break.
					if (pBlockList.size() == 0) {
						return -2063597549;
					}

					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					String bname = "";
					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					if (ret == 20752) {
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;
					} else if (prev_op_line != parseInfo.parse_line) { // different line
						tokenList.add(new ExprToken(20752, parseInfo, 0));
						ret = 20752;
						parseInfo.parse_line = prev_op_line;
						parseInfo.parse_pos = prev_op_pos;
					} else {
						if (ret != 4624) {
							return -2063597562;
						}
						bname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						prev_op_line = parseInfo.parse_line;
						prev_op_pos = parseInfo.parse_pos;
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						if (ret == 20752) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
						} else {
							if (prev_op_line == parseInfo.parse_line) {
								return -2063597560; // format error
							}
							tokenList.add(new ExprToken(20752, parseInfo, 0));
							ret = 20752;
							parseInfo.parse_line = prev_op_line;
							parseInfo.parse_pos = prev_op_pos;
						}
					}

					boolean bLoop = false;
					BlockCtrlInfo it = null;
					int nCount = pBlockList.size();
					for (int i = nCount - 1; i >= 0; i--) {
						it = pBlockList.get(i);
						int type = it.m_nType;
						List<String> lables = it.arrLabels;
						// The search differs from break: a 21088 entry also matches an empty or
						// listed label, and a plain 8254 block matches only when its arrLabels
						// holds bname.
						if (type != 21008 && type != 21024 && type != 21040 && type != 21088) {
							if (type == 8254) {
								bLoop = true;
								if (lables.indexOf(bname) >= 0) { // block find...
									break;
								}
							}
						} else {
							if (type != 21088) {
								bLoop = true;
							}
							if (bname.length() == 0 || lables.indexOf(bname) >= 0) { // block find...
								break;
							}
						}
					}
					if (it == null) {
						if (bLoop && !bname.isEmpty()) {
							return -2063597544; // no loop
						}
						return -2063597549; // no label
					}
					it = null;
				}
				break;

				case 21088: { // switch
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					// 8222 is required after the keyword; after appending it the position advances
					// by one character.
					if (parseInfo.FindToken(tokenResult) != 8222) {
						return -2063597559;
					}
					tlen = tokenResult.tlen;
					tokenList.add(new ExprToken(8222, parseInfo, tlen));
					parseInfo.parse_pos++;

					int spos = tokenList.size();
					ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
					if (ret != 0) {
						return ret;
					}
					int epos = tokenList.size();
					// The switch value must add at least one token and be followed by 8478, then
					// 8254; the first token inside must be 21089, 21090 or 8510, or -2063597555 is
					// returned.
					if (spos == epos) {
						return -2063597562;
					}

					if ((ret = parseInfo.FindToken(tokenResult)) != 8478) {
						return -2063597558;
					}
					tlen = tokenResult.tlen;
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					if ((ret = parseInfo.FindToken(tokenResult)) != 8254) {
						return -2063597556;
					}
					tlen = tokenResult.tlen;
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					if (ret != 21089 && ret != 21090 && ret != 8510) {
						return -2063597555;
					}

					// The body is parsed from just inside its opening token, so no 8254 entry is
					// pushed and the 21088 entry stays on top, which the case and default checks
					// need. The nested call ends with last_ret 8510 through a label followed
					// directly by 8510 or through the default branch's block-end handling.
					parseInfo.parse_line = prev_op_line;
					parseInfo.parse_pos = prev_op_pos;
					ret = ParseScriptTokens(parseInfo, opt);
					if (ret != 0) {
						return ret;
					}
					if (parseInfo.last_ret != 8510) {
						return -2063597555;
					}

					// The closing token is appended as 8510 while parse_line keeps the value it
					// had before FindToken ran.
					prev_op_line = parseInfo.parse_line;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					parseInfo.parse_line = prev_op_line;
					tokenList.add(new ExprToken(8510, parseInfo, tlen));
					parseInfo.parse_pos += tlen;
					ret = 20752;
				}
				break;

				case 21089: { // case
					if (pBlockList.size() == 0) {
						return -2063597278;
					}
					// case is valid only when the innermost entry is the switch entry 21088;
					// otherwise -2063597278.
					BlockCtrlInfo it = pBlockList.get(pBlockList.size() - 1);
					int type = it.m_nType;
					if (type != 21088) {
						return -2063597278;
					}

					int spos = tokenList.size();
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
					// If the last token is still the case keyword, its expression added nothing;
					// this gives -2063597268 and is checked before the parse result, which is then
					// returned as is if nonzero.
					ExprToken pTokenLast = tokenList.GetLast();
					if (pTokenLast.token_code == 21089) {
						return -2063597268;
					}
					if (ret != 0) {
						return ret;
					}
					int epos = tokenList.size();
					if (spos == epos) {
						return -2063597562;
					}
					// The expression must stop at 14352, which is then appended and consumed.
					if (parseInfo.last_ret != 14352) {
						return -2063597561;
					}

					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					// A case followed directly by 8510 returns with last_ret 8510 and the token
					// unconsumed, ending the switch body's nested parse; otherwise m_nCaseCount is
					// incremented and the position rewound so the statements under the case are
					// read normally.
					if (ret == 8510) {
						parseInfo.last_ret = ret;
						return 0;
					}
					it.m_nCaseCount++;
					parseInfo.parse_line = prev_op_line;
					parseInfo.parse_pos = prev_op_pos;
					ret = 20752;
				}
				break;

				case 21090: { // default
					if (pBlockList.size() == 0) {
						return -2063597277;
					}

					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					if (ret != 14352) {
						return -2063597562;
					}
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					// As with case, default followed directly by 8510 ends the switch body's
					// parse; the switch entry checks happen only on the other path.
					if (ret == 8510) {
						parseInfo.last_ret = ret;
						return 0;
					}
					parseInfo.parse_line = prev_op_line;
					parseInfo.parse_pos = prev_op_pos;

					BlockCtrlInfo it = pBlockList.get(pBlockList.size() - 1);
					int type = it.m_nType;
					int defaultPos = it.m_defaultPos;
					if (type != 21088) {
						return -2063597277;
					}
					// m_defaultPos 0 means no default yet; a second default gives -2063597543. The
					// stored token index is never 0 because the switch tokens come before it.
					if (defaultPos != 0) {
						return -2063597543;
					}
					it.m_defaultPos = tokenList.size();
					ret = 20752;
				}
				break;

				case 21104: {
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					// The expression list after 21104 may be empty, so no size check follows; ret
					// is then forced to 20752 so the statement counts as complete.
					ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
					if (ret != 0) {
						return ret;
					}

					ret = parseInfo.last_ret;
					if ((ret == 20752 || ret == 0) && ret != 0) {
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;
					}
					ret = 20752;
				}
				break;

				case 21120: { // if
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					if (parseInfo.FindToken(tokenResult) != 8222) {
						return -2063597559;
					}
					tlen = tokenResult.tlen;
					tokenList.add(new ExprToken(8222, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					// The if condition must add at least one token (else -2063597562) and stop at
					// 8478 (else -2063597558).
					int spos = tokenList.size();
					ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
					if (ret != 0) {
						return ret;
					}
					int epos = tokenList.size();
					if (spos == epos) {
						return -2063597562;
					}
					if (parseInfo.last_ret != 8478) {
						return -2063597558;
					}

					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					boolean bHasBrace = ret == 8254;
					boolean bOneLine = !bHasBrace && (prev_op_line == parseInfo.parse_line);
					if (!bHasBrace && !bOneLine && (opt & 0x100) == 256) {
						tokenList.add(new ExprToken(8254, parseInfo, 0));
					}

					// The body is parsed with the 21120 entry on top, so an unbraced body returns
					// after one statement and a braced one returns with last_ret 8510.
					parseInfo.parse_line = prev_op_line;
					parseInfo.parse_pos = prev_op_pos;
					ret = ParseScriptTokens(parseInfo, bOneLine ? (opt & ~0x100) : opt);
					if (ret != 0) {
						return ret;
					}
					if (!bHasBrace) {
						if (!bOneLine && (opt & 0x100) == 256) {
							tokenList.add(new ExprToken(8510, parseInfo, 0));
						}
					} else if (parseInfo.last_ret != 8510) {
						return -2063597555;
					}

					// else search
					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					// For 21121, a temporary 21121 entry is pushed so the else body returns after
					// one statement (or with 8510 if braced); it is popped right after the call,
					// before the result is checked, so an error does not leave it on the stack.
					if (ret == 21121) {
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						prev_op_line = parseInfo.parse_line;
						prev_op_pos = parseInfo.parse_pos;
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						bHasBrace = ret == 8254;
						bOneLine = !bHasBrace && (prev_op_line == parseInfo.parse_line);
						if (!bHasBrace && !bOneLine && (opt & 0x100) == 256) {
							tokenList.add(new ExprToken(8254, parseInfo, 0));
						}

						parseInfo.parse_line = prev_op_line;
						parseInfo.parse_pos = prev_op_pos;

						BlockCtrlInfo pBInfo = new BlockCtrlInfo();
						pBInfo.m_nType = 21121;
						pBlockList.add(pBInfo);
						if (pBInfo != null) {
							pBInfo = null;
						}

						ret = ParseScriptTokens(parseInfo, bOneLine ? (opt & ~0x100) : opt);
						int index = pBlockList.size() - 1;
						pBlockList.remove(index);
						if (ret != 0) {
							return ret;
						}
						if (!bHasBrace) {
							if (!bOneLine && (opt & 0x100) == 256) {
								tokenList.add(new ExprToken(8510, parseInfo, 0));
							}
						} else if (parseInfo.last_ret != 8510) {
							return -2063597555;
						}
						ret = 20752;
						break;
					}

					// With no 21121 the peeked token is given back by rewinding, so the next pass
					// reads it as a new statement.
					parseInfo.parse_line = prev_op_line;
					parseInfo.parse_pos = prev_op_pos;
					ret = 20752;
				}
				break;

				case 21121:
					// 21121 reached at a statement start rather than right after an if body sets
					// last_ret 21121 and fails with -2063597540.
					parseInfo.last_ret = 21121;
					return -2063597540;

				case 21152:
				case 21153: { // var, let
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					boolean bInLiteral = false;
					boolean bCloseLiteral = false;
					boolean bVariable = true;
					// last_let keeps the code that ended the previous declarator pass; it is
					// tested near the end of the loop to reject a closed ES6 pattern that has no
					// following initializer or separator.
					int last_let = ret;
					int s_token = ret;

					while (true) {
						last_let = ret;
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;

						// A declarator starting with 8238 is a bracketed pattern parsed in mode 1
						// for 21152 and 2 otherwise. Under ES6, parts separated by 20768 continue,
						// and at 8494 the code peeks one token further: 20768 there continues with
						// another part, anything else ends the pattern.
						if (ret == 8238) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;

							if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
								if (ret == 8238) {
									ret = ParseExprTokens(parseInfo, tokenList, opt, s_token == 21152 ? 1 : 2);
									while (parseInfo.last_ret == 20768) {
										// eat ','
										parseInfo.parse_pos += tlen;
										ret = ParseExprTokens(parseInfo, tokenList, opt,
												s_token == 21152 ? 1 : 2);
										if (parseInfo.last_ret == 8494) {
											int nBackupPos = parseInfo.parse_pos;
											parseInfo.parse_pos += tlen;
											int temp_ret = parseInfo.FindToken(tokenResult);
											tlen = tokenResult.tlen;
											parseInfo.parse_pos = nBackupPos; // back
											if (temp_ret == 20768) {
												parseInfo.last_ret = 20768;
												continue;
											}
											break;
										}
									}
								}
							} else {
								ret = ParseExprTokens(parseInfo, tokenList, opt, s_token == 21152 ? 1 : 2);
							}

							if (ret != 0) {
								return ret;
							}
							// The pattern must end at 8494; then, under ES6, an optional 14352
							// part may follow, and a 13825 initializer is required (else
							// -2063597554) before 20768 continues or 20752 ends the statement.
							if (parseInfo.last_ret != 8494) {
								return -2063597557;
							}

							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;

							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 14352) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;

								int spos = tokenList.size();
								ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
								if (ret != 0) {
									return ret;
								}
								if (spos == tokenList.size()) {
									return -2063597562;
								}
								if (parseInfo.last_ret == 8510) {
									continue;
								}
							}

							if (ret != 13825) {
								return -2063597554;
							}
							tokenList.add(new ExprToken(13825, parseInfo, tlen));
							parseInfo.parse_pos += tlen;

							ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
							if (ret != 0) {
								return ret;
							}

							ret = parseInfo.last_ret;
							if (ret == 20768) {
								ret = parseInfo.FindToken(tokenResult);
								tlen = tokenResult.tlen;
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;
								continue;
							}
							if (ret != 20752) {
								return -2063597560;
							}
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
						} else {
							// Under ES6, 8254 opens an object-style pattern (bInLiteral) and its
							// 8510 closes it (bCloseLiteral); the names between them are declared
							// one at a time by the loop.
							if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 8254) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;
								bInLiteral = true;
								continue;
							}
							if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 8510 && bInLiteral) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;
								bInLiteral = false;
								bCloseLiteral = true;
								continue;
							}
							// Before a pattern has closed, the declared name must be 4624, 20544
							// or 20560, and 20560 is refused inside an async context under ES6;
							// the offending token is appended before -2063597275 is returned.
							if (!bCloseLiteral && ret != 4624 && ret != 20544 && ret != 20560) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								return -2063597275;
							}
							if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 20560 && parseInfo.is_async) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								return -2063597275;
							}

							String vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
							prev_op_line = parseInfo.parse_line;

							if (!bCloseLiteral && ret != 13825) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;
								ret = parseInfo.FindToken(tokenResult);
								tlen = tokenResult.tlen;
								bVariable = true;
							} else if (ret == 13825) {
								bVariable = false;
							}

							int idx = -1;
							int nAddOpt = 0;
							// 21152 with a 14352 outside a pattern is rejected under ES6 with
							// -2063597566; 21153 names are also appended to m_letList and use
							// option 4, while 21152 uses option 0.
							if (s_token == 21152) {
								if (ret == 14352 && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && !bInLiteral) {
									return -2063597566;
								}
								nAddOpt = 0;
							} else if (s_token == 21153) {
								idx = parseInfo.Append(parseInfo.m_letList, vname);
								nAddOpt = 4;
							}

							// redeclaration check
							idx = objList.ReverseFind(vname);
							if (idx >= 0 && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret != 14352) {
								JsVariable pVariable = objList.GetAt(idx);
								int nBlockList = pBlockList.size();
								if (s_token == 21153 && nBlockList <= 0) {
									return -2063597276;
								}
								BlockCtrlInfo rit = null;
								if (pBlockList.size() > 0) {
									rit = pBlockList.get(pBlockList.size() - 1); // block list
								} else {
									rit = null;
								}
								if (pVariable.pBlock == rit && pVariable.opt != 0) {
									return -2063597276;
								}
								BlockCtrlInfo it = null;
								if (pBlockList.size() > 0) {
									it = pBlockList.get(pBlockList.size() - 1); // block list
								} else {
									it = null;
								}
								if (pVariable.pBlock != null) {
									boolean bRedeclaration = pVariable.opt != 0 && nAddOpt != 0;
									if (bRedeclaration && pVariable.pBlock.m_nStart == it.m_nStart) {
										return -2063597276;
									}
								}
							}

							// The 14352 token is kept in the token field so its code can be
							// rewritten after its expression is parsed: 24385 for 21152 and 24386
							// otherwise, unless inside an ES6 pattern. An empty or failing
							// expression gives -2063597535.
							if (ret == 14352) {
								int tidx = tokenList.Add(new ExprToken(ret, parseInfo, tlen));
								token = tokenList.GetAt(tidx);
								parseInfo.parse_pos += tlen;

								int spos = tokenList.size();
								ret = ParseExprTokens(parseInfo, tokenList, opt, -13825);
								int epos = tokenList.size();
								if (ret != 0 || spos == epos) {
									return -2063597535;
								}
								if (enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6 || !bInLiteral) {
									if (s_token == 21152) {
										token.token_code = 24385;
									} else {
										token.token_code = 24386;
									}
								}

								prev_op_line = parseInfo.parse_line;
								ret = parseInfo.FindToken(tokenResult);
								tlen = tokenResult.tlen;
								if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 8510 && bInLiteral) {
									tokenList.add(new ExprToken(ret, parseInfo, tlen));
									parseInfo.parse_pos += tlen;
									bInLiteral = false;
									bCloseLiteral = true;
									continue;
								}
								if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 20768 && bInLiteral) {
									tokenList.add(new ExprToken(ret, parseInfo, tlen));
									parseInfo.parse_pos += tlen;
									continue;
								}
							}

							// Names are registered only when a name token was read in this pass;
							// the new variable is bound to the innermost block entry so later
							// redeclaration checks can compare blocks.
							if (bVariable) {
								idx = AddLocalVariable(vname, nAddOpt, true, true);
								if (idx < 0) {
									return -2063597566;
								}
								JsVariable pVariable = objList.GetAt(idx);
								if (pBlockList.size() > 0) {
									pVariable.pBlock = pBlockList.get(pBlockList.size() - 1); // block list
								}
							}

							if (ret == 13825) {
								tokenList.add(new ExprToken(13825, parseInfo, tlen));
								parseInfo.parse_pos += tlen;

								ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
								if (ret != 0) {
									return ret;
								}
								// If the last token is still the 13825, the initializer added
								// nothing and -2063597562 is returned; 20768 then continues with
								// the next declarator and 20752 is appended and consumed.
								ExprToken pLastToken = tokenList.GetLast();
								if (pLastToken != null && pLastToken.token_code == 13825) {
									return -2063597562;
								}

								if (parseInfo.last_ret == 20768) {
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
									tokenList.add(new ExprToken(ret, parseInfo, tlen));
									parseInfo.parse_pos += tlen;
									continue;
								}
								if (parseInfo.last_ret == 20752) {
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
									tokenList.add(new ExprToken(ret, parseInfo, tlen));
									parseInfo.parse_pos += tlen;
								}
								if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && parseInfo.last_ret == 8510
										&& bInLiteral) {
									continue;
								}
							} else if (ret != 20768 && ret != 20752 && ret != 0
									&& prev_op_line == parseInfo.parse_line) {
								if (bInLiteral && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 8510) {
									continue;
								}
								if (ret != 20752 && ret != 0 && prev_op_line == parseInfo.parse_line) {
									return -2063597560;
								}
							} else {
								// A separator is consumed; 20768 loops for the next declarator,
								// while 20752 or a line break ends the declaration.
								if (ret == 20752 || ret == 20768) {
									tokenList.add(new ExprToken(ret, parseInfo, tlen));
									parseInfo.parse_pos += tlen;
								}
								if (ret == 20768) {
									continue;
								}
								if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && last_let == 8510) {
									return -2063597562;
								}
							}
						}
						break;
					}
					ret = 20752;
				}
				break;

				case 21154: {
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					// 21154 needs 8222, an expression list and 8478 (else -2063597559 or
					// -2063597558), then a body that must start with 8254 (else -2063597556).
					if (parseInfo.FindToken(tokenResult) != 8222) {
						return -2063597559;
					}
					tlen = tokenResult.tlen;
					tokenList.add(new ExprToken(8222, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					tokenList.size();
					ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
					if (ret != 0) {
						return ret;
					}

					if (parseInfo.FindToken(tokenResult) != 8478) {
						return -2063597558;
					}
					tlen = tokenResult.tlen;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					tokenList.add(new ExprToken(8478, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					if (parseInfo.FindToken(tokenResult) != 8254) {
						return -2063597556;
					}
					tlen = tokenResult.tlen;

					// Rewinding before the 8254 lets the nested call handle the braced body
					// through its own case; with the 21154 entry on top, that block returns with
					// last_ret 8510.
					parseInfo.parse_line = prev_op_line;
					parseInfo.parse_pos = prev_op_pos;
					ret = ParseScriptTokens(parseInfo, opt);
					if (ret != 0) {
						return ret;
					}
					if (parseInfo.last_ret != 8510) {
						return -2063597555;
					}
					ret = 20752;
				}
				break;

				case 21155: { // const
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					boolean bInLiteral = false;
					boolean bCloseLiteral = false;
					boolean bVariable = true;

					while (true) {
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;

						// Under ES6 both 8238 and 8254 open a pattern for const, and 8510 closes
						// it.
						if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 8238) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							bInLiteral = true;
							continue;
						}
						if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 8254) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							bInLiteral = true;
							continue;
						}
						if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 8510 && bInLiteral) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							bInLiteral = false;
							bCloseLiteral = true;
							continue;
						}
						if (!bCloseLiteral && ret != 4624 && ret != 20544 && ret != 20560) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							return -2063597275;
						}
						if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 20560 && parseInfo.is_async) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							return -2063597275;
						}

						String vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
						prev_op_line = parseInfo.parse_line;

						if (!bCloseLiteral && ret != 13825) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							bVariable = true;
						} else if (ret == 13825) {
							bVariable = false;
						}

						// redeclaration check
						int idx = objList.ReverseFind(vname);
						if (idx >= 0 && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret != 14352) {
							JsVariable pVariable = objList.GetAt(idx);
							int nBlockList = pBlockList.size();
							if (nBlockList <= 0) {
								return -2063597276;
							}
							if (pVariable.pBlock == pBlockList.get(pBlockList.size() - 1)) {
								return -2063597276;
							}
						}

						if (ret == 14352) {
							int tidx = tokenList.Add(new ExprToken(ret, parseInfo, tlen));
							token = tokenList.GetAt(tidx);
							parseInfo.parse_pos += tlen;

							int spos = tokenList.size();
							ret = ParseExprTokens(parseInfo, tokenList, opt, -13825);
							int epos = tokenList.size();
							if (ret != 0 || spos == epos) {
								return -2063597535;
							}
							if (enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6 || !bInLiteral) {
								// The 14352 token of a const declarator becomes 24387 unless it is
								// inside an ES6 pattern.
								token.token_code = 24387;
							}

							prev_op_line = parseInfo.parse_line;
							prev_op_pos = parseInfo.parse_pos;
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 8510 && bInLiteral) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;
								bInLiteral = false;
								bCloseLiteral = true;
								continue;
							}
							if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 20768 && bInLiteral) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;
								continue;
							}
						}

						if (bVariable) {
							// Constants are registered with option 8; the default branch below
							// tests for opt 8 to reject assignments to them.
							idx = AddLocalVariable(vname, 8, true, true);
							if (idx < 0) {
								return -2063597566;
							}
							JsVariable pVariable = objList.GetAt(idx);
							if (pBlockList != null && pBlockList.size() > 0) {
								pVariable.pBlock = pBlockList.get(pBlockList.size() - 1); // block list
							}
						}

						if (bInLiteral && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 20768) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							continue;
						}
						if (bInLiteral && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6
								&& (ret == 8494 || ret == 8510)) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							bInLiteral = false;
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
						}

						// a constant needs an initializer
						if (ret != 13825) {
							return -2063597554;
						}
						tokenList.add(new ExprToken(13825, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
						if (ret != 0) {
							return ret;
						}
						ExprToken pLastToken = tokenList.GetLast();
						if (pLastToken != null && pLastToken.token_code == 13825) {
							return -2063597562;
						}

						ret = parseInfo.last_ret;
						if (ret == 20768) {
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							continue;
						}
						if (ret == 20752) {
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
						}
						// The loop repeats after the initializer only for an ES6 pattern that
						// stopped at 8510; otherwise the const statement is complete.
						if (enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6 || parseInfo.last_ret != 8510
								|| !bInLiteral) {
							break;
						}
					}
					ret = 20752;
				}
				break;

				case 21168: { // try
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					// try requires a braced block; the position is rewound before 8254 so the
					// nested call parses it as a block, which returns with last_ret 8510 because
					// the 21168 entry is on top.
					if (ret != 8254) {
						return -2063597556;
					}

					parseInfo.parse_line = prev_op_line;
					parseInfo.parse_pos = prev_op_pos; // back
					ret = ParseScriptTokens(parseInfo, opt);
					if (ret != 0) {
						return ret;
					}
					if (parseInfo.last_ret != 8510) {
						return -2063597555;
					}

					// catch, finally search
					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					boolean bExistCatch = false;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					if (ret == 21169) {
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						if (ret != 8222) {
							return -2063597559;
						}
						tokenList.add(new ExprToken(8222, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;

						// Under ES6 the catch binding is either a 4624 name or an 8238/8254
						// pattern parsed in mode 2; before ES6 only a 4624 name is allowed. A name
						// is appended to m_letList, so it is released when the try entry is
						// popped.
						if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
							if (ret != 8238 && ret != 8254) {
								if (ret != 4624) {
									return -2063597275;
								}
								String ename = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
								parseInfo.Append(parseInfo.m_letList, ename);
								tokenList.add(new ExprToken(ret, parseInfo.parse_pos, parseInfo.parse_line,
										tlen, ename));
								parseInfo.parse_pos += tlen;
								ret = parseInfo.FindToken(tokenResult);
								tlen = tokenResult.tlen;
							} else {
								ret = ParseExprTokens(parseInfo, tokenList, opt, 2);
								if (ret != 0) {
									return ret;
								}
								ret = parseInfo.last_ret;
								if (ret == 8494 || ret == 8510) {
									tokenList.add(new ExprToken(ret, parseInfo, tlen));
									parseInfo.parse_pos += tlen;
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
								}
							}
						} else {
							if (ret != 4624) {
								return -2063597275;
							}
							String ename = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
							parseInfo.Append(parseInfo.m_letList, ename);
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
						}

						// The binding must be followed by 8478 and then a braced body, else
						// -2063597558 or -2063597556; bExistCatch records that a catch was parsed.
						if (ret != 8478) {
							return -2063597558;
						}
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						prev_op_line = parseInfo.parse_line;
						prev_op_pos = parseInfo.parse_pos;
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						if (ret != 8254) {
							return -2063597556;
						}
						bExistCatch = true;

						parseInfo.parse_line = prev_op_line;
						parseInfo.parse_pos = prev_op_pos; // back
						ret = ParseScriptTokens(parseInfo, opt);
						if (ret != 0) {
							return ret;
						}
						if (parseInfo.last_ret != 8510) {
							return -2063597555;
						}

						prev_op_line = parseInfo.parse_line;
						prev_op_pos = parseInfo.parse_pos;
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
					}

					// 21170 takes a braced body too; whether or not it is present, a zero-length
					// 21171 token marks the end of the whole try statement.
					if (ret == 21170) {
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						prev_op_line = parseInfo.parse_line;
						prev_op_pos = parseInfo.parse_pos;
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						if (ret != 8254) {
							return -2063597556;
						}

						parseInfo.parse_line = prev_op_line;
						parseInfo.parse_pos = prev_op_pos; // back
						ret = ParseScriptTokens(parseInfo, opt);
						if (ret != 0) {
							return ret;
						}
						if (parseInfo.last_ret != 8510) {
							return -2063597555;
						}
						tokenList.add(new ExprToken(21171, parseInfo, 0));
					} else {
						// A try needs at least one of 21169 or 21170, else -2063597541; with only
						// a catch, the peeked token is given back by rewinding.
						if (!bExistCatch) {
							return -2063597541;
						}

						parseInfo.parse_line = prev_op_line;
						parseInfo.parse_pos = prev_op_pos; // back
						tokenList.add(new ExprToken(21171, parseInfo, 0));
					}
					ret = 20752;
				}
				break;

				case 21169:
					// 21169 or 21170 found at a statement start, without a preceding try in this
					// call, gives -2063597279.
					return -2063597279;

				case 21170:
					return -2063597279;

				case 22560: { // class
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					// The class name is optional, but without it the next code must be 22576 or
					// 8254, else -2063597275.
					if (ret == 4624) {
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
					} else if (ret != 22576 && ret != 8254) {
						return -2063597275;
					}

					// A 22576 clause is stepped over without adding its keyword: an 8222 starts an
					// expression parsed by ParseExprTokens, otherwise one 4355 or 4624 token is
					// skipped.
					if (ret == 22576) {
						parseInfo.parse_pos += tlen;
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						if (ret == 8222) {
							ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
						} else {
							if (ret != 4624 && ret != 4355) {
								return -2063597275;
							}
							parseInfo.parse_pos += tlen;
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
						}
					}

					if (ret == 8254) {
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						int fspos = parseInfo.parse_pos;
						int baseline = parseInfo.parse_line;
						int tlen_s = 0;
						int lastret_s = 8254;

						// find the end of the class body by matching brackets
						List<Integer> blockList = new ArrayList<>();
						blockList.add(Integer.valueOf(ret));
						int ret_s;
						while ((ret_s = parseInfo.FindToken(tokenResult)) > 0) {
							tlen_s = tokenResult.tlen;
							if (ret_s == 8478) {
								if (blockList.get(blockList.size() - 1).intValue() != 8222) {
									break;
								}
								blockList.remove(blockList.size() - 1);
								if (blockList.size() <= 0) {
									break;
								}
							} else if (ret_s == 8494) {
								if (blockList.get(blockList.size() - 1).intValue() != 8238) {
									break;
								}
								blockList.remove(blockList.size() - 1);
								if (blockList.size() <= 0) {
									break;
								}
							} else if (ret_s == 8510) {
								if (blockList.get(blockList.size() - 1).intValue() != 8254) {
									break;
								}
								blockList.remove(blockList.size() - 1);
								if (blockList.size() <= 0) {
									break;
								}
							} else if (ret_s != 8222 && ret_s != 8238 && ret_s != 8254) {
								// a '/' at an operand position starts a regular expression
								if (ret_s == 13436 && (lastret_s == 8222 || lastret_s == 8238
										|| lastret_s == 8254 || lastret_s == 0 || (lastret_s & 0xf000) == 12288
										|| enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6
										&& (lastret_s == 21104 || lastret_s == 20768))) {
									tlen_s = parseInfo.FindRegExpEnd(parseInfo.parse_pos,
											parseInfo.text_len - parseInfo.parse_pos);
									if (tlen_s < 0) {
										break;
									}
								}
							} else {
								blockList.add(Integer.valueOf(ret_s));
							}

							lastret_s = ret_s;
							parseInfo.parse_pos += tlen_s;
						}

						// A non-empty stack means the scan ended without matching the opening
						// 8254; the position is put back at the body start and -2063597555 is
						// returned.
						if (blockList.size() > 0) {
							parseInfo.parse_pos = fspos;
							return -2063597555;
						}

						// parse the class body with a separate module
						ScriptCompileModule mod = new ScriptCompileModule();
						String fsposStr = text.substring(fspos, text.length());
						mod.setScriptInfo(fsposStr, parseInfo.parse_pos - fspos, baseline, getScriptType());
						mod.closeLine = parseInfo.parse_line;
						mod.setScriptVersion(enJsVer);
						ret = mod.ParseScriptTokens(parseInfo.super_cnt, true, opt, parseInfo.is_async, true);
						if (ret != 0) {
							errorPos += mod.errorPos - 1;
							return ret;
						}
						// The closing 8510 is appended and consumed here, then a zero-length 22688
						// token marks the class end; ending on 8510 sets last_ret and leaves ret
						// 0, so prev_op_code becomes 0.
						if (ret_s == 8510) {
							tokenList.add(new ExprToken(ret_s, parseInfo, tlen));
						}
						ret = ret_s;
						parseInfo.parse_pos += tlen_s;
					}

					tokenList.add(new ExprToken(22688, parseInfo, 0));

					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					if (ret == 8510) {
						parseInfo.last_ret = ret;
						ret = 0;
					}
				}
				break;

				case 22640: {
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					// On success ret is 0 here, as it is after export and import, so the next
					// statement is not checked for sharing a line with this one.
					ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
					if (ret != 0) {
						return ret;
					}
				}
				break;

				case 22720: { // include
					if (!bUseInclude) {
						return -2063597273;
					}

					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					// include must be followed by a 4368 token (else -2063597308) with non-empty
					// text, which is stored in its token; then 20752 or a line break must follow,
					// and any other token on the same line gives -2063597560.
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					if (ret != 4368) {
						return -2063597308;
					}

					String scrname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
					if (scrname.isEmpty()) {
						return -2063597273;
					}
					tokenList.add(new ExprToken(ret, parseInfo.parse_pos, parseInfo.parse_line, tlen, scrname));
					parseInfo.parse_pos += tlen;

					prev_op_line = parseInfo.parse_line;
					prev_op_pos = parseInfo.parse_pos;
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					if (ret == 20752) {
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;
					} else {
						if (prev_op_line == parseInfo.parse_line) {
							return -2063597560;
						}
						parseInfo.parse_line = prev_op_line;
						parseInfo.parse_pos = prev_op_pos;
					}
					ret = 20752;
				}
				break;

				case 24416: { // export
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					ret = ParseExport(parseInfo, tokenList, opt);
					if (ret != 0) {
						return ret;
					}
				}
				break;

				case 24432: { // import
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;

					ret = ParseImport(parseInfo, tokenList, opt);
					if (ret != 0) {
						return ret;
					}
				}
				break;

				case 24464:
					// 24464 is appended and consumed, and ret keeps 24464, so another statement on
					// the same line is then rejected with -2063597560.
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;
					break;

				default:
					// Any other positive code starts an expression statement. For a 4624 name that
					// ReverseFind resolves to a variable with opt 8 (a const), a following 13825
					// is appended and reported as -2063597276.
					if (ret > 0) {
						// assignment to a constant
						if (ret == 4624) {
							String vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
							int idx = objList.ReverseFind(vname);
							if (idx >= 0) {
								JsVariable pVariable = objList.GetAt(idx);
								if (pVariable.opt == 8) {
									parseInfo.parse_pos += tlen;
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
									if (ret == 13825) {
										tokenList.add(new ExprToken(ret, parseInfo, tlen));
										return -2063597276;
									}
								}
							}
						}

						// The position goes back to where the previous statement ended, so the
						// expression parser reads this statement's first token itself.
						parseInfo.parse_line = prev_op_line;
						parseInfo.parse_pos = prev_op_pos; // back
						ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
						if (ret != 0) {
							return ret;
						}

						ret = parseInfo.last_ret;
						if (ret == 20752) {
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							break;
						}
						if (ret == 0) {
							break;
						}
						// A stop code whose bits 0xff00 equal 8448 other than 8510 gives
						// -2063597562. For 8510, at least one enclosing entry of type 8254, 21088,
						// 21040, 21008, 21024 or 21121 must exist; then last_ret 8510 ends this
						// nested call with the token unconsumed, otherwise -2063597556.
						if ((ret & 0xff00) == 8448) {
							if (ret == 8510) { // block end
								int nBlockCount = 0;
								int nCount = pBlockList.size();
								BlockCtrlInfo it = null;
								for (int i = nCount - 1; i >= 0; i--) {
									it = pBlockList.get(i);
									int type = it.m_nType;
									if (type == 8254 || type == 21088 || type == 21040 || type == 21008
											|| type == 21024 || type == 21121) {
										nBlockCount++;
									}
								}
								if (nBlockCount == 0) {
									parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
									return -2063597556;
								}
								parseInfo.last_ret = ret;
								return 0;
							}
							return -2063597562;
						}
						// A statement stopped by 14352 has that token consumed and leaves ret
						// 14352, one of the two codes that let the next statement begin on the
						// same line.
						if (ret == 14352) {
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							break;
						}

						// statement ended without a separator
						if (tokenList.size() > 0) {
							ExprToken last = tokenList.GetAt(tokenList.size() - 1);
							tokenList.add(new ExprToken(20752, last.parse_pos + last.token_len, last.parse_line, 0));
						}
						ret = 20752;
					}
					break;
			}

			// a single statement body ends the enclosing control statement
			if (nBlock == 0 && ret == 20752 && pBlockList.size() > 0) {
				BlockCtrlInfo rit = pBlockList.get(pBlockList.size() - 1);
				int type = rit.m_nType;
				if (type == 21120 || type == 21040 || type == 21008 || type == 21024 || type == 21121) {
					parseInfo.last_ret = 20752;
					if (rit != null) {
						rit = null;
					}
					return 0;
				}
			}
			if (nBlock > 0 && pBlockList.size() > 0) {
				BlockCtrlInfo rit = pBlockList.get(pBlockList.size() - 1); // block list
				// The popped entry must be the one this pass pushed, or -2063597566 is returned.
				if (rit.m_nType != nBlock) {
					return -2063597566;
				}

				// release the block scoped names
				if (letMaxCount < parseInfo.m_letList.size()) {
					letMaxCount = parseInfo.m_letList.size();
				}
				rit.m_nLetCount = letMaxCount - rit.m_nLetPos;
				for (int i = 0; i < rit.m_nLetCount; i++) {
					if (rit.m_nLetPos < parseInfo.m_letList.size()) {
						int nCnt = 1;
						if (rit.m_nLetPos + nCnt > parseInfo.m_letList.size()) {
							nCnt = parseInfo.m_letList.size() - rit.m_nLetPos;
						}
						if (nCnt > 0) {
							parseInfo.m_letList.remove(rit.m_nLetPos);
						}
					}
				}
				pBlockList.remove(pBlockList.size() - 1);

				if (pBlockList.size() > 0) {
					rit = pBlockList.get(pBlockList.size() - 1); // block list
				} else {
					rit = null;
				}
				// A braced block closed directly inside a control statement's entry (anything but
				// 8254 or 21088) ends this nested call with last_ret 8510, which is what the do,
				// while, for, if, try and 21154 cases check for.
				if (nBlock == 8254 && rit != null && rit.m_nType != 8254 && rit.m_nType != 21088) {
					parseInfo.last_ret = 8510;
					if (rit != null) {
						rit = null;
					}
					return 0;
				}
				// If a 21121 entry is on top after popping, the body parsed by the else case is
				// finished; the next token's code is recorded in last_ret without being consumed.
				if (rit != null && rit.m_nType == 21121) {
					parseInfo.last_ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					return 0;
				}
				ret = 20752;
				if (rit != null) {
					rit = null;
				}
			}
			// Records how and where this statement ended for the same-line check and for the
			// default branch's rewind in the next pass.
			prev_op_code = ret;
			prev_op_line = parseInfo.parse_line;
			prev_op_pos = parseInfo.parse_pos;
		}

		// A non-positive FindToken result ends the loop and is stored in last_ret while the call
		// still returns 0, so callers tell end of text apart from a block close by that code.
		parseInfo.last_ret = ret;
		return 0;
	}
}
