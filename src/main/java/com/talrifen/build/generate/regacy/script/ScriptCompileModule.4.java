/*
 * Turns one expression of script text into a flat ExprToken list and checks its shape along the
 * way; more forms are accepted when enJsVer is nJsVer_Es6. ParseExprTokens peeks tokens through
 * parseInfo.FindToken into the shared tokenResult. It recurses into itself for bracketed lists,
 * arguments and sub-expressions, sends function bodies to ParseFunctionTokens and
 * bracket-delimited bodies to a fresh ScriptCompileModule, and returns 0 or a negative error code.
 * When it stops at a token it does not own, it rewinds parse_pos and parse_line to just after the
 * last accepted token and leaves that token's code in last_ret for the caller to inspect and
 * consume.
 */
package com.talrifen.build.generate.regacy.script;
import com.talrifen.build.generate.generator.Common;
import java.util.ArrayList;
import java.util.List;

public class ScriptCompileModule {
	/**
	 * Offset reported with a failure. An unclosed body adds the distance from the body start to
	 * the innermost open block, and a failing child module's value is copied or added in.
	 */
	private int errorPos = 0;
	/**
	 * Set on child modules to the line where the scan of their body stopped.
	 */
	private int closeLine = 0;
	/**
	 * Full source text; names and child-script bodies are cut from it with substring at parse_pos
	 * offsets, so positions in parseInfo must index into this string.
	 */
	String text;
	/**
	 * Searched by name when an identifier is classified; a name found here is emitted as token
	 * 4625 instead of 4624.
	 */
	VariableList objList;
	/**
	 * Compared with nJsVer_Es6 to switch on the extra branches, and passed to every child module
	 * so nested bodies are parsed under the same rules.
	 */
	Common.JS_SCRIPT_VER enJsVer;

	/**
	 * Scratch result shared by every FindToken call. tlen must be copied out right after each
	 * call, because the next FindToken, including those inside recursive calls, overwrites it.
	 */
	TokenResult tokenResult;

	// Tokenizes one expression into tokenList; returns 0 on success or a negative error code.
	private int ParseExprTokens(ScriptParseUtil parseInfo, ExprTokenList tokenList, int opt, int dAssign) {
		// Empty or fully consumed input returns 0 at once, without adding tokens or updating
		// last_ret, so a caller sees the last_ret left by earlier parsing.
		if (parseInfo.text_len <= 0 || parseInfo.parse_pos >= parseInfo.text_len)
			return 0;

		int tlen = 0;
		int op_idx = 0;
		int prev_op_code = 0;
		// prev_op_pos and prev_op_line mark the point just after the last accepted token; each
		// early return rewinds to it so the stopping token stays unconsumed.
		int prev_op_pos = parseInfo.parse_pos;
		int prev_op_line = parseInfo.parse_line;
		tokenResult.Initialize();
		int ret;
		// Each FindToken result is used as a peek: a token is consumed only when tlen is added to
		// parse_pos. The loop ends on 0 (end of input) or a negative error, which is handled after
		// the loop.
		while ((ret = parseInfo.FindToken(tokenResult)) > 0) {
			tlen = tokenResult.tlen;

			// Dispatch is on the high byte of the code. For example, 8222 (0x201E) masks to 8192
			// and opens a bracketed form, while 8478 (0x211E) masks to 8448 and ends the
			// expression. 14352 (0x3810) masks to 14336 and 20768 (0x5120) masks to 20736, so both
			// of these also stop a nested call.
			switch (ret & 0xff00) {
				case 4352:
				{
					// A token of this group right after an operand (previous code outside the
					// 12288 (0x3000) group and not 0) is not an operator continuation. On another
					// line it ends the expression. On the same line it is an error, except in ES6
					// after 4624, 4688 or 8478.
					if ((prev_op_code & 0xf000) != 12288 && prev_op_code != 0) {
						if (prev_op_line != parseInfo.parse_line) {
							// a new line ends the expression: insert a virtual terminator
							if (tokenList.size() > 1) {
								ExprToken last = tokenList.GetAt(tokenList.size() - 1);
								// The virtual terminator 20752 has length 0 and is placed at the
								// end offset of the last token. It is added only when more than
								// one token has been collected.
								tokenList.add(new ExprToken(20752, last.parse_pos + last.token_len, last.parse_line, 0));
							}
							// The token that triggered the stop is handed back unconsumed through
							// last_ret; the caller decides whether it starts the next statement.
							parseInfo.parse_line = prev_op_line;
							parseInfo.parse_pos = prev_op_pos;
							parseInfo.last_ret = ret;
							return 0;
						}
						if (enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6) {
							return -2063597560;
						}
						if (prev_op_code != 4624 && prev_op_code != 4688 && prev_op_code != 8478) {
							return -2063597560;
						}
					}
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;
					break;
				}
				case 8192:
				{
					closeParen:
					{
						// Codes of the 8192 group: 8238 and other non-8222 codes are handled in
						// this branch, and 8222 in the else branch below. Every path leaves the
						// matching closer unconsumed in last_ret so that the shared step after the
						// label consumes it exactly once.
						if (ret != 8222) {
							if (ret == 8238) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;
								// If the previous token is not one of the listed operand codes,
								// 8238 starts a list literal whose elements may be empty.
								// Otherwise the code skips to the indexed form at the next loop,
								// where each comma-separated part must be non-empty.
								if (prev_op_code != 4624 && (prev_op_code & 0xff00) != 8448
										&& prev_op_code != 4688
										&& (enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6 || prev_op_code != 4368)
										&& prev_op_code != 4880 && prev_op_code != 4896) {
									// A list literal may only follow an operator-group code or
									// stand at the start; any other preceding token is rejected.
									if ((prev_op_code & 0xf000) != 12288 && prev_op_code != 0) {
										return -2063597562;
									}
									int args = 0;
									while (true) {
										int spos = tokenList.size();
										// Nested calls get 4 | dAssign, so declaration bits
										// survive. For example, outer 2 becomes 6, and (6 & 3) is
										// still 2. Because 6 is not below 4, the early return two
										// checks below applies only at the outermost level.
										ret = ParseExprTokens(parseInfo, tokenList, opt, dAssign > 0 ? 4 | dAssign : 0);
										if (ret != 0) return ret;

										int epos = tokenList.size();
										// The nested call stopped at 8494, which closes the list.
										// With an outer dAssign of 1 to 3 the method returns at
										// once and leaves that closer to the caller.
										if (parseInfo.last_ret == 8494) {
											if (args > 0 || spos != epos) {
												args++;
											}
											ret = parseInfo.last_ret;
											if (dAssign > 0 && dAssign < 4) {
												return 0;
											}
											break closeParen;
										}
										// After an element, only the 20768 separator may follow;
										// the separator is then re-peeked from tokenResult and
										// consumed as its own token.
										if (parseInfo.last_ret != 20768) {
											return -2063597502;
										}
										args++;
										ret = parseInfo.FindToken(tokenResult);
										tlen = tokenResult.tlen;
										tokenList.add(new ExprToken(ret, parseInfo, tlen));
										parseInfo.parse_pos += tlen;
									}
								}
								// Indexed form after an operand: comma-separated expressions up to
								// 8494. Each part must add tokens, except in ES6 when the previous
								// code was 4688.
								while (true) {
									int spos = tokenList.size();
									ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
									if (ret != 0) return ret;

									if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
										if (prev_op_code != 4688 && spos == tokenList.size()) {
											return -2063597562;
										}
									} else if (spos == tokenList.size()) {
										return -2063597562;
									}
									if (parseInfo.last_ret != 20768) {
										break;
									}
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
									tokenList.add(new ExprToken(ret, parseInfo, tlen));
									parseInfo.parse_pos += tlen;
								}
								// A part that stops on anything other than 8494 means the bracket
								// was never closed.
								if (parseInfo.last_ret != 8494) {
									return -2063597557;
								}
								ret = parseInfo.last_ret;
							} else {
								// This branch handles 8254 and other 8192-group codes. Right after
								// an operand this is an error, unless the caller passed dAssign
								// -8254, in which case the method stops and returns the opener
								// unconsumed.
								if (prev_op_code != 0 && (prev_op_code & 0xf000) != 12288
										&& (prev_op_code & 0xf000) != 8192) {
									if (dAssign == -8254) {
										parseInfo.parse_line = prev_op_line;
										parseInfo.parse_pos = prev_op_pos;
										parseInfo.last_ret = ret;
										return 0;
									}
									return -2063597560;
								}
								// After a closing 8478 this opener is treated as an arrow-style
								// body. The backward scan finds the matching 8222 and checks the
								// token before it. That token must be in the 4608 group. Otherwise
								// it must be 20544 inside a class (is_class). A 20544 two tokens
								// before the group marks the body async.
								if (prev_op_code == 8478) {
									// body of an arrow function whose parameter list has just been closed
									int tok_pos = tokenList.size() - 1;
									boolean bHasComma = false;
									int nParenDepth = 0;
									int next_tok_code = 0;
									boolean bIsAsyncFunc = false;
									while (tok_pos >= 0) {
										ExprToken tok = tokenList.GetAt(tok_pos);
										if (tok == null || tok_pos == tokenList.size() - 1
												&& (tok.token_code & 0xff00) == 4608) {
											break;
										}
										if (tok.token_code == 8478) {
											nParenDepth++;
										}
										if (tok.token_code == 8222) {
											nParenDepth--;
											bHasComma = false;
										}
										if (nParenDepth != 0 && tok.token_code == 20768) {
											bHasComma = true;
										}
										if (nParenDepth != 0) {
											next_tok_code = tok.token_code;
											tok_pos--;
											continue;
										}
										tok_pos--;
										if (!bHasComma && (tok_pos < 0
												|| (tokenList.GetAt(tok_pos).token_code & 0xff00) != 4608)) {
											if (!bHasComma && (tok_pos < 0
													|| tokenList.GetAt(tok_pos).token_code != 20544)) {
												return -2063597562;
											}
											if (!parseInfo.is_class) {
												return -2063597266;
											}
											tok_pos--;
										} else if (--tok_pos >= 0
												&& tokenList.GetAt(tok_pos).token_code == 20544) {
											bIsAsyncFunc = true;
										}
										break;
									}
									// The opener is consumed here, so fspos is the first offset
									// inside the body.
									tokenList.Add(new ExprToken(ret, parseInfo, tlen));
									parseInfo.parse_pos += tlen;
									int fspos = parseInfo.parse_pos;
									int baseline = parseInfo.parse_line;
									int lastret_s = 8254;
									int last_ret = 0;
									int last_pos = fspos;
									int last_line = baseline;

									// nesting of brackets inside the body
									BlockList blockList = new BlockList();
									blockList.AddBlock(8254, parseInfo.parse_pos);
									int ret_s;
									while ((ret_s = parseInfo.FindToken(tokenResult)) > 0) {
										int tlen_s = tokenResult.tlen;
										if (ret_s == 8478) {
											if (blockList.GetBlockType(blockList.size() - 1) != 8222) {
												break;
											}
											blockList.remove(blockList.size() - 1);
											if (blockList.size() <= 0) {
												break;
											}
										} else if (ret_s == 8494) {
											if (blockList.GetBlockType(blockList.size() - 1) != 8238) {
												break;
											}
											blockList.remove(blockList.size() - 1);
											if (blockList.size() <= 0) {
												break;
											}
										} else if (ret_s == 8510) {
											if (blockList.GetBlockType(blockList.size() - 1) != 8254) {
												break;
											}
											blockList.remove(blockList.size() - 1);
											if (blockList.size() <= 0) {
												break;
											}
										} else if (ret_s != 8222 && ret_s != 8238 && ret_s != 8254) {
											// 13436 counts as the start of a literal only after an
											// opener, at the start, after a 12288-group code, or
											// in ES6 after 21104 or 20768. Then FindRegExpEnd
											// supplies the length to skip. A negative length stops
											// the scan with blocks still open, which turns into an
											// error below.
											if (ret_s == 13436) {
												if (last_ret == 8222 || last_ret == 8238 || last_ret == 8254
														|| last_ret == 0 || (last_ret & 0xf000) == 12288
														|| enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6
														&& (last_ret == 21104 || last_ret == 20768)) {
													int pos = parseInfo.FindRegExpEnd(parseInfo.parse_pos,
															parseInfo.text_len - parseInfo.parse_pos);
													if (pos < 0) {
														break;
													}
													tlen_s = pos;
												}
											} else if ((ret_s & 0xf000) == 20480) {
												int subgrp = ret_s & 0xff00;
												if (subgrp != 20480 && subgrp != 20736 && subgrp != 20992) {
													long last = blockList.GetBlockType(blockList.size() - 1);
													if (last == 8222L || last == 8238L) {
														break;
													}
												}
											}
										} else {
											blockList.AddBlock(ret_s, parseInfo.parse_pos);
										}
										// The offset and line after the last scanned token are
										// kept for the zero-length end marker added after the
										// child parse.
										parseInfo.parse_pos += tlen_s;
										last_ret = ret_s;
										last_pos = parseInfo.parse_pos;
										last_line = parseInfo.parse_line;
									}
									// A non-empty stack means the body was not closed. A negative
									// FindToken code is returned as is. Otherwise errorPos grows
									// by the innermost block's offset from the body start (an
									// opener at 120 with fspos 100 adds 20), and the error code is
									// chosen by that block's type.
									if (blockList.size() > 0) {
										if (ret_s < 0) {
											return ret_s;
										}
										Block block = blockList.get(blockList.size() - 1);
										if (block != null) {
											errorPos += block.nPos - fspos;
											switch (block.nType) {
												case 8222:
													return -2063597558;
												case 8238:
													return -2063597557;
												default:
													break;
											}
										}
										return -2063597555;
									}

									// parse the body as a separate script
									ScriptCompileModule mod = new ScriptCompileModule();
									mod.setScriptInfo(text.substring(fspos, text.length()),
											parseInfo.parse_pos - fspos, prev_op_line, getScriptType());
									mod.closeLine = parseInfo.parse_line;
									mod.setScriptVersion(enJsVer);
									ret = mod.ParseScriptTokens(parseInfo.super_cnt, true, opt, bIsAsyncFunc,
											parseInfo.is_class);
									if (ret != 0) {
										parseInfo.parse_pos = fspos;
										errorPos = mod.errorPos;
										return ret;
									}
									// On success a zero-length 20480 marker records where the body
									// ended. The 8510 closer is then consumed here, and the
									// bookkeeping is done by hand because continue skips the
									// shared update at the loop end.
									tokenList.add(new ExprToken(20480, last_pos, last_line, 0));
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
									tokenList.add(new ExprToken(ret, parseInfo, tlen));
									parseInfo.parse_pos += tlen;
									parseInfo.last_ret = 8510;
									prev_op_code = ret;
									prev_op_line = parseInfo.parse_line;
									prev_op_pos = parseInfo.parse_pos;
									continue;
								}

								// object literal
								tokenList.add(new ExprToken(4944, parseInfo.parse_pos, parseInfo.parse_line, 0));
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;
								int args = 0;
								// One pass per property. The key's token code selects its emitted
								// type: 4416 gives 4672, 4368 gives 4673, and the listed name-like
								// codes give 4674. A bare 8510 ends the object, covering an empty
								// object and a trailing separator.
								while (true) {
									short type = 0;
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
									if (ret == 4416) {
										type = 4672;
									} else if (ret == 4368) {
										type = 4673;
									} else if (ret != 4624 && (ret & 0xf000) != 20480 && ret != 14653
											&& ret != 14669 && ret != 14697 && ret != 4354 && ret != 14633
											&& ret != 0 && ret != 4896 && ret != 4880 && ret != 4353
											&& ret != 14621 && ret != 14685) {
										if (ret == 8510) {
											parseInfo.last_ret = ret;
											break;
										}
										// An ES6 computed key: comma-separated expressions inside
										// the 8238 bracket, each non-empty unless the previous
										// code is 4688, ending with 8494. After the bracket, the
										// key gets type 4656.
										if (ret == 8238 && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
											// computed property key
											tokenList.add(new ExprToken(ret, parseInfo, tlen));
											parseInfo.parse_pos += tlen;
											type = 4656;
											while (true) {
												int spos = tokenList.size();
												ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
												if (ret != 0) return ret;

												if (prev_op_code != 4688 && spos == tokenList.size()) {
													return -2063597562;
												}
												if (parseInfo.last_ret != 20768) {
													break;
												}
												ret = parseInfo.FindToken(tokenResult);
												tlen = tokenResult.tlen;
												tokenList.add(new ExprToken(ret, parseInfo, tlen));
												parseInfo.parse_pos += tlen;
											}
											if (parseInfo.last_ret != 8494) {
												return -2063597557;
											}
											ret = parseInfo.last_ret;
										} else {
											// Outside the cases above, only an ES6 4355 prefix is
											// accepted. It is consumed, and if 8238 follows, the
											// loop restarts so the computed-key path handles it.
											if (enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6 || ret != 4355) {
												return -2063597542;
											}
											tokenList.add(new ExprToken(ret, parseInfo, tlen));
											parseInfo.parse_pos += tlen;
											ret = parseInfo.FindToken(tokenResult);
											tlen = tokenResult.tlen;
											if (ret == 8238) {
												continue;
											}
										}
									} else {
										type = 4674;
									}

									String pname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
									// An ordinary key is emitted with its chosen type, and the
									// next token decides the form. An ES6 8222 makes a method
									// parsed by ParseFunctionTokens. An ES6 8510 or 20768 gives a
									// key with no value. Otherwise 14352 (or 13825 in ES6) must
									// introduce a non-empty value expression.
									if (!pname.equals("get") && !pname.equals("set")) {
										if (type == 4673) {
											pname = "\\" + pname + "\\";
										}
										tokenList.add(new ExprToken(type, parseInfo, tlen));
										parseInfo.parse_pos += tlen;
										ret = parseInfo.FindToken(tokenResult);
										tlen = tokenResult.tlen;
										if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 8222) {
											// shorthand method
											int spos = tokenList.size();
											ret = ParseFunctionTokens(parseInfo, tokenList,
													ScriptDef.FUNCTIONTYPE.CYEXPR_FUNCTYPE_EXPR.ordinal(), opt);
											if (ret != 0) return ret;

											if (spos == tokenList.size()) {
												return -2063597562;
											}
										} else {
											if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
												if (ret == 8510) {
													parseInfo.last_ret = ret;
													break;
												}
												if (ret == 20768) {
													ret = parseInfo.FindToken(tokenResult);
													tlen = tokenResult.tlen;
													tokenList.add(new ExprToken(ret, parseInfo, tlen));
													parseInfo.parse_pos += tlen;
													continue;
												}
												if (ret != 14352 && ret != 13825) {
													return -2063597561;
												}
											} else if (ret != 14352) {
												return -2063597561;
											}
											tokenList.add(new ExprToken(ret, parseInfo, tlen));
											parseInfo.parse_pos += tlen;
											int spos = tokenList.size();
											ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
											if (ret != 0) return ret;

											if (spos == tokenList.size()) {
												return -2063597562;
											}
											if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6
													&& parseInfo.last_ret == 14352) {
												parseInfo.parse_pos += tlen;
												continue;
											}
										}
									} else {
										// 'get' / 'set' as a key or as an accessor
										int namepos = parseInfo.parse_pos;
										int nameline = parseInfo.parse_line;
										tokenList.add(new ExprToken(ret, parseInfo.parse_pos, parseInfo.parse_line, tlen, pname));
										parseInfo.parse_pos += tlen;
										ret = parseInfo.FindToken(tokenResult);
										tlen = tokenResult.tlen;
										if (ret == 8222) {
											parseInfo.parse_pos = namepos;
											parseInfo.parse_line = nameline;
										} else if (ret == 14352) {
											tokenList.add(new ExprToken(ret, parseInfo, tlen));
											parseInfo.parse_pos += tlen;
											int spos = tokenList.size();
											ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
											if (ret != 0) return ret;

											if (spos == tokenList.size()) {
												return -2063597562;
											}
										} else {
											if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
												if (ret != 4624 && ret != 8238) {
													return -2063597275;
												}
												if (ret == 8238) {
													tokenList.add(new ExprToken(ret, parseInfo, tlen));
													parseInfo.parse_pos += tlen;
													ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
													if (ret != 0) return ret;

													if (parseInfo.last_ret != 8494) {
														return -2063597557;
													}
													ret = parseInfo.FindToken(tokenResult);
													tlen = tokenResult.tlen;
													tokenList.add(new ExprToken(ret, parseInfo, tlen));
													parseInfo.parse_pos += tlen;
												}
											} else if (ret != 4624) {
												return -2063597275;
											}

											if (pname.equals("get"))
												type = 4675;
											else
												type = 4676;

											int spos = tokenList.size();
											ret = ParseFunctionTokens(parseInfo, tokenList,
													ScriptDef.FUNCTIONTYPE.CYEXPR_FUNCTYPE_EXPR.ordinal(), opt);
											if (ret != 0) return ret;

											if (spos == tokenList.size()) {
												return -2063597562;
											}
										}
										ret = parseInfo.FindToken(tokenResult);
										tlen = tokenResult.tlen;
									}
									// Each completed property is followed by either the end of the
									// object (last_ret 8510, which leaves ret holding the closer
									// for the shared step after the label) or a 20768 separator,
									// which is consumed before the next key.
									args++;
									if (parseInfo.last_ret == 8510) {
										ret = parseInfo.FindToken(tokenResult);
										tlen = tokenResult.tlen;
										if (ret == 20768 && enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
											ret = parseInfo.FindToken(tokenResult);
											tlen = tokenResult.tlen;
											tokenList.add(new ExprToken(ret, parseInfo, tlen));
											parseInfo.parse_pos += tlen;
											continue;
										}
										ret = parseInfo.last_ret;
										break;
									}
									if (parseInfo.last_ret != 20768) {
										return -2063597555;
									}
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
									tokenList.add(new ExprToken(ret, parseInfo, tlen));
									parseInfo.parse_pos += tlen;
								}
							}
						} else {
							// In ES6 the code of the token just before the opener is kept, so that
							// a 13825 before it can force the argument-list form.
							int last_op_code = 0;
							if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
								int tokenListSize = tokenList.size();
								if (tokenListSize > 0) {
									last_op_code = tokenList.GetAt(tokenListSize - 1).token_code;
								}
							}
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							// 8222 after 4896 is rejected while super_cnt is negative.
							if (prev_op_code == 4896 && parseInfo.super_cnt < 0) {
								return -2063597506;
							}
							// An argument list is parsed unless this is ES6 with the opener at the
							// start or after an operator (and not after 13825). In that case the
							// contents go to ParseMultiExprTokens, whose failure is reported as
							// -2063597562 whatever its own code.
							if (enJsVer != Common.JS_SCRIPT_VER.nJsVer_Es6
									|| (prev_op_code & 0xf000) != 12288 && prev_op_code != 0
									|| last_op_code == 13825) {
								int args = 0;
								while (true) {
									int spos = tokenList.size();
									ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
									if (ret != 0) return ret;

									// Empty parts are rejected except a wholly empty list. In f()
									// the first nested call adds nothing, sees 8478 and leaves
									// args at 0. In f(a,) the part after the comma is empty while
									// args is 1, so -2063597562 is returned.
									if (parseInfo.last_ret == 8478) {
										if (args > 0) {
											if (spos == tokenList.size()) {
												return -2063597562;
											}
											args++;
										} else if (spos != tokenList.size()) {
											args++;
										}
										ret = parseInfo.last_ret;
										break closeParen;
									}
									if (spos == tokenList.size()) {
										return -2063597562;
									}
									if (parseInfo.last_ret != 20768) {
										return -2063597503;
									}
									args++;
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
									tokenList.add(new ExprToken(ret, parseInfo, tlen));
									parseInfo.parse_pos += tlen;
								}
							}
							ret = ParseMultiExprTokens(parseInfo, tokenList, opt);
							if (ret != 0) return -2063597562;
							if (parseInfo.last_ret != 8478)
								return -2063597558;
							ret = parseInfo.last_ret;
						}
					}

					// -- process right waiting operator
					ret = parseInfo.FindToken(tokenResult);
					tlen = tokenResult.tlen;
					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;
					ret = parseInfo.last_ret;

					// In ES6, after 8478 one token is peeked. The listed parseInfo fields are
					// saved and restored by hand because FindToken may change more than the
					// position.
					if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 8478) {
						// look ahead one token, then restore the parser state
						int input_len = parseInfo.text_len;
						int parse_pos = parseInfo.parse_pos;
						int parse_line = parseInfo.parse_line;
						int last_ret = parseInfo.last_ret;
						boolean is_eval = parseInfo.is_eval;
						boolean is_eval_used = parseInfo.is_eval_used;
						boolean is_arguments_used = parseInfo.is_arguments_used;
						int super_cnt = parseInfo.super_cnt;
						int m_labelPos = parseInfo.m_labelPos;

						int temp_next_op_code = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;

						parseInfo.text_len = input_len;
						parseInfo.parse_pos = parse_pos;
						parseInfo.parse_line = parse_line;
						parseInfo.last_ret = last_ret;
						parseInfo.is_eval = is_eval;
						parseInfo.is_eval_used = is_eval_used;
						parseInfo.is_arguments_used = is_arguments_used;
						parseInfo.super_cnt = super_cnt;
						parseInfo.m_labelPos = m_labelPos;

						// The backward scan runs only when the closed group ends the input (0) or
						// is followed by a 20752 terminator, and more than one token has been
						// collected.
						if (temp_next_op_code != 0 && temp_next_op_code != 20752 || tokenList.size() <= 1) {
							break;
						}
						int tok_pos = tokenList.size() - 1;
						boolean bHasComma = false;
						int nParenDepth = 0;
						int next_tok_code = 0;
						for (; tok_pos >= 0; tok_pos--) {
							ExprToken tok = tokenList.GetAt(tok_pos);
							if (tok == null) break;

							int token_code = tok.token_code;
							if (token_code == 8478) {
								nParenDepth++;
							}
							if (token_code == 8222) {
								nParenDepth--;
								bHasComma = false;
							}
							if (nParenDepth != 0 && token_code == 20768) {
								bHasComma = true;
							}
							if (nParenDepth == 0) {
								if (bHasComma && tok_pos > 0 && tokenList.GetAt(tok_pos - 1).token_code == 13825) {
									return -2063597562;
								}
								break;
							}
							next_tok_code = token_code;
						}
					}
					break;
				}
				// These groups (for example 8478, 14352, 20752 and 20768) end the expression. The
				// stop is rejected if an operator is still waiting for its right side (12288 group
				// other than 15165 or 15181), or in ES6 after 4688.
				case 8448:
				case 14336:
				case 20736:
					if ((prev_op_code & 0xf000) == 12288 && prev_op_code != 15165 && prev_op_code != 15181) {
						return -2063597562;
					}
					if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && prev_op_code == 4688) {
						return -2063597562;
					}
					parseInfo.parse_line = prev_op_line;
					parseInfo.parse_pos = prev_op_pos;
					parseInfo.last_ret = ret;
					return 0;
				case 12800:
				case 13056:
				case 13312:
				case 13568:
				case 13824:
				case 14080:
				case 14592:
				case 14848:
				case 15104:
				{
					// After an operand, 15133 and 15149 are renumbered to 15165 and 15181. At the
					// start or after an operator, the 13824 group is rejected, 13387 and 13403 are
					// renumbered, 13436 is read as a regular-expression literal of the length
					// FindRegExpEnd gives, and only the listed codes are allowed.
					if ((prev_op_code & 0xf000) != 12288 && prev_op_code != 0) {
						if (ret == 15133) {
							ret = 15165;
						} else if (ret == 15149) {
							ret = 15181;
						}
					} else {
						if ((ret & 0xff00) == 13824) {
							return -2063597562;
						}
						if (ret == 13387) {
							ret = 14877;
						} else if (ret == 13403) {
							ret = 14893;
						} else {
							if (ret == 13436) {
								// regular expression literal
								int pos = parseInfo.FindRegExpEnd(parseInfo.parse_pos,
										parseInfo.text_len - parseInfo.parse_pos);
								if (pos < 0) {
									return -2063597286;
								}
								ret = 4432;
								tokenList.add(new ExprToken(4432, parseInfo, pos));
								parseInfo.parse_pos += pos;
								break;
							}
							if (ret != 12861 && ret != 13645 && ret != 15133 && ret != 15149 && ret != 14653
									&& ret != 14669 && ret != 14685 && ret != 14621 && (enJsVer
									!= Common.JS_SCRIPT_VER.nJsVer_Es6 || ret != 14606 || prev_op_code != 14653)
									&& ret != 13420) {
								return -2063597562;
							}
						}
					}
					// A caller can name an operator to stop before by passing its negated code in
					// dAssign. The method then returns with that operator unconsumed.
					if (dAssign == -ret) {
						parseInfo.parse_line = prev_op_line;
						parseInfo.parse_pos = prev_op_pos;
						parseInfo.last_ret = ret;
						return 0;
					}
					// 14606 must be followed by a 4624 name, which is emitted as 4642 with its
					// text. This is refused with -2063597506 only outside ES6, after 4896, when
					// super_cnt is not negative.
					if (ret == 14606) {
						if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 || prev_op_code != 4896
								|| parseInfo.super_cnt < 0) {
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;
							if (ret != 4624) {
								return -2063597275;
							}
							String pname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
							tokenList.add(new ExprToken(4642, parseInfo.parse_pos, parseInfo.parse_line, tlen, pname));
							parseInfo.parse_pos += tlen;
							break;
						}
						return -2063597506;
					}

					// ES6 Arrow Functions support.
					if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && ret == 14065) {
						// The backward scan finds where the parameter part before the arrow
						// begins. A single trailing 4608-group name ends it at once. A group
						// preceded by a 4608-group token is rejected. A 20544 before the group
						// marks the body async.
						int tok_pos = tokenList.size() - 1;
						boolean bHasComma = false;
						int nParenDepth = 0;
						int next_tok_code = 0;
						boolean bIsAsyncFunc = false;
						while (tok_pos >= 0) {
							ExprToken tok = tokenList.GetAt(tok_pos);
							if (tok == null
									|| tok_pos == tokenList.size() - 1 && (tok.token_code & 0xff00) == 4608) {
								break;
							}
							if (tok.token_code == 8478) {
								nParenDepth++;
							}
							if (tok.token_code == 8222) {
								nParenDepth--;
								bHasComma = false;
							}
							if (nParenDepth != 0 && tok.token_code == 20768) {
								bHasComma = true;
							}
							if (nParenDepth != 0) {
								next_tok_code = tok.token_code;
								tok_pos--;
								continue;
							}
							if (bHasComma
									|| tok_pos > 0 && (tokenList.GetAt(tok_pos - 1).token_code & 0xff00) == 4608) {
								return -2063597560;
							}
							if (tok_pos > 0 && tokenList.GetAt(tok_pos - 1).token_code == 20544) {
								bIsAsyncFunc = true;
							}
							break;
						}

						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						parseInfo.parse_pos += tlen;

						int arrow_ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						// Only a body opened by 8254 is scanned and parsed here, by the same stack
						// rules as above, and the child is always told it is not in a class. Any
						// other token after 14065 is left to the main loop as an ordinary
						// expression.
						if (arrow_ret == 8254) {
							tokenList.add(new ExprToken(arrow_ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							int fspos = parseInfo.parse_pos;
							int baseline = parseInfo.parse_line;
							int last_ret = 0;
							int last_pos = fspos;
							int last_line = baseline;

							// nesting of brackets inside the body
							BlockList blockList = new BlockList();
							blockList.AddBlock(8254, parseInfo.parse_pos);

							while ((arrow_ret = parseInfo.FindToken(tokenResult)) > 0) {
								tlen = tokenResult.tlen;

								if (arrow_ret == 8478) {
									if (blockList.GetBlockType(blockList.size() - 1) != 8222) {
										break;
									}
									blockList.remove(blockList.size() - 1);
									if (blockList.size() <= 0) {
										break;
									}
								} else if (arrow_ret == 8494) {
									if (blockList.GetBlockType(blockList.size() - 1) != 8238) {
										break;
									}
									blockList.remove(blockList.size() - 1);
									if (blockList.size() <= 0) {
										break;
									}
								} else if (arrow_ret == 8510) {
									if (blockList.GetBlockType(blockList.size() - 1) != 8254) {
										break;
									}
									blockList.remove(blockList.size() - 1);
									if (blockList.size() <= 0) {
										break;
									}
								} else if (arrow_ret != 8222 && arrow_ret != 8238 && arrow_ret != 8254) {
									if (arrow_ret == 13436) {
										if (last_ret == 8222 || last_ret == 8238 || last_ret == 8254
												|| last_ret == 0 || (last_ret & 0xf000) == 12288
												|| enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6
												&& (last_ret == 21104 || last_ret == 20768)) {
											int pos = parseInfo.FindRegExpEnd(parseInfo.parse_pos,
													parseInfo.text_len - parseInfo.parse_pos);
											if (pos < 0) {
												break;
											}
											tlen = pos;
										}
									} else if ((arrow_ret & 0xf000) == 20480) {
										int subgrp = arrow_ret & 0xff00;
										if (subgrp != 20480 && subgrp != 20736 && subgrp != 20992) {
											long last = blockList.GetBlockType(blockList.size() - 1);
											if (last == 8222L || last == 8238L) {
												break;
											}
										}
									}
								} else {
									blockList.AddBlock(arrow_ret, parseInfo.parse_pos);
								}
								parseInfo.parse_pos += tlen;

								last_ret = arrow_ret;
								last_pos = parseInfo.parse_pos;
								last_line = parseInfo.parse_line;
							}

							if (blockList.size() > 0) {
								if (arrow_ret < 0) return arrow_ret;
								Block pBlock = blockList.get(blockList.size() - 1);
								if (pBlock != null) {
									errorPos += pBlock.nPos - fspos;
									switch (pBlock.nType) {
										case 8222:
											return -2063597558;
										case 8238:
											return -2063597557;
										default:
											break;
									}
								}
								return -2063597555;
							}

							// parse the arrow function body as a separate script
							String fsposStr = text.substring(fspos, text.length());
							ScriptCompileModule mod = new ScriptCompileModule();
							mod.setScriptInfo(fsposStr, parseInfo.parse_pos - fspos, prev_op_line, getScriptType());
							mod.closeLine = parseInfo.parse_line;
							mod.setScriptVersion(enJsVer);

							arrow_ret = mod.ParseScriptTokens(parseInfo.super_cnt, true, opt, bIsAsyncFunc, false);
							if (arrow_ret != 0) {
								parseInfo.parse_pos = fspos;
								errorPos = mod.errorPos;

								return arrow_ret;
							}

							tokenList.add(new ExprToken(20480, last_pos, last_line, 0));

							ret = parseInfo.FindToken(tokenResult);
							tlen = tokenResult.tlen;

							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							parseInfo.last_ret = 8510;

							// Both the block stack and the child module are cleared once the body
							// has been accepted and its closer consumed.
							blockList.clear();
							mod.clear();
						}
						break;
					}

					// The 13824 group may not follow 4880 or 4896. In addition, 14685 with dAssign
					// -8254 stops the expression and reports 24347 in last_ret instead of the
					// token's own code.
					if ((ret & 0xff00) == 13824) {
						if (prev_op_code == 4880) {
							return -2063597312;
						}
						if (prev_op_code == 4896) {
							return -2063597305;
						}
					} else if (ret == 14685 && dAssign == -8254) {
						parseInfo.last_ret = 24347;
						parseInfo.parse_line = prev_op_line;
						parseInfo.parse_pos = prev_op_pos;
						return 0;
					}

					// The first branch must be non-empty and end at 14352, which is then consumed.
					// The second branch must also be non-empty. Both branches are parsed by nested
					// calls with no dAssign.
					if ((ret & 0xff00) == 14080) {
						// conditional expression: both branches
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						int spos = tokenList.size();
						parseInfo.parse_pos += tlen;
						ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
						if (ret != 0) return ret;

						if (parseInfo.last_ret != 14352) {
							return -2063597561;
						}
						if (spos == tokenList.size()) {
							return -2063597562;
						}
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						tokenList.add(new ExprToken(ret, parseInfo, tlen));
						spos = tokenList.size();
						parseInfo.parse_pos += tlen;
						ret = ParseExprTokens(parseInfo, tokenList, opt, 0);
						if (ret != 0) return ret;

						if (spos == tokenList.size()) {
							return -2063597562;
						}
						ret = parseInfo.FindToken(tokenResult);
						tlen = tokenResult.tlen;
						break;
					}

					tokenList.add(new ExprToken(ret, parseInfo, tlen));
					parseInfo.parse_pos += tlen;
					// For the renumbered 15165 and 15181, ret is reset to the previous operand's
					// code, so the token is invisible to adjacency checks. After a name 4624
					// followed by 15165, a second name on the same line still fails.
					if (ret != 15165 && ret != 15181) {
						break;
					}
					ret = prev_op_code;
					break;
				}
				default:
					// Two operands in a row: on the same line this is an error. On a later line
					// the first operand ends the expression, with a virtual 20752 terminator, and
					// the new token is handed back.
					if (prev_op_code != 4688 && (prev_op_code & 0xf000) != 12288 && prev_op_code != 0
							|| prev_op_code == 15165 || prev_op_code == 15181) {
						if (prev_op_line == parseInfo.parse_line) {
							return -2063597560;
						}
						int tokenListSize = tokenList.size();
						if (tokenListSize > 1) {
							ExprToken last = tokenList.GetAt(tokenListSize - 1);
							tokenList.add(new ExprToken(20752, last.parse_pos + last.token_len, last.parse_line, 0));
						}
						parseInfo.parse_line = prev_op_line;
						parseInfo.parse_pos = prev_op_pos;
						parseInfo.last_ret = ret;
						return 0;
					}
					switch (ret) {
						case 4624:
						{
							// Names are classified in order: a match in m_letList, searched from
							// its end, gives 4626. A match in objList gives 4625. A get or set
							// followed by a name or 8238 becomes an accessor token. arguments
							// gives 4912. Otherwise the dAssign bits may declare the name.
							String vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
							int nPos = -1;
							int nCount = parseInfo.m_letList.size();
							for (int i = nCount - 1; i >= 0; i--) {
								if (vname.equals(parseInfo.m_letList.get(i))) {
									nPos = i;
									break;
								}
							}
							if (nPos >= 0) {
								tokenList.add(new ExprToken(4626, parseInfo.parse_pos, parseInfo.parse_line, tlen, vname));
							} else {
								int ojbSize = objList.size();
								for (nPos = 0; nPos < ojbSize && !objList.GetAt(nPos).name.equals(vname); nPos++) {
								}
								if (nPos < ojbSize) {
									tokenList.add(new ExprToken(4625, parseInfo.parse_pos, parseInfo.parse_line, tlen, vname));
								} else {
									// 'get' / 'set' followed by a name or '[' starts an accessor
									if (vname.equals("get")) {
										// The lookahead consumes the word first. On a match it
										// emits 4675 or 4676 and continues without updating
										// prev_op_code. Otherwise it rewinds so the word is
										// treated as a plain name.
										int nBack_pos = parseInfo.parse_pos;
										parseInfo.parse_pos += tlen;

										int temp_len = tlen;
										int next_ret = parseInfo.FindToken(tokenResult);
										temp_len = tokenResult.tlen;

										if (next_ret == 4624 || next_ret == 8238) {
											tokenList.add(new ExprToken(4675, parseInfo, tlen));
											ret = 4675;
											continue;
										}
										parseInfo.parse_pos = nBack_pos;
									} else if (vname.equals("set")) {
										int nBack_pos = parseInfo.parse_pos;
										parseInfo.parse_pos += tlen;

										int temp_len = tlen;
										int next_ret = parseInfo.FindToken(tokenResult);
										temp_len = tokenResult.tlen;

										if (next_ret == 4624 || next_ret == 8238) {
											tokenList.add(new ExprToken(4676, parseInfo, tlen));
											ret = 4676;
											continue;
										}
										parseInfo.parse_pos = nBack_pos;
									}

									// A read of eval is recorded in parseInfo.is_eval_used.
									if (vname.equals("eval")) {
										parseInfo.is_eval_used = true;
									}

									boolean checkAssign = (dAssign & 3) != 0;

									if (vname.equals("arguments")) {
										tokenList.add(new ExprToken(4912, parseInfo, tlen));
										parseInfo.is_arguments_used = true;
									} else if (dAssign > 0 && checkAssign) {
										// Low bits 1 declare through AddLocalVariable and emit
										// 4625. Low bits 2 append the name to m_letList and emit
										// 4626, so later uses in the same parse match the
										// m_letList search above.
										if ((dAssign & 3) == 1) {
											AddLocalVariable(vname, 0, true, false);
											tokenList.add(new ExprToken(4625, parseInfo, tlen));
										} else if ((dAssign & 3) == 2) {
											parseInfo.Append(parseInfo.m_letList, vname);
											tokenList.add(new ExprToken(4626, parseInfo, tlen));
										} else {
											tokenList.add(new ExprToken(4624, parseInfo, tlen));
										}
									} else {
										tokenList.add(new ExprToken(4624, parseInfo, tlen));
									}
								}
							}
							parseInfo.parse_pos += tlen;
							break;
						}
						case 4688:
						{
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							break;
						}
						case 4880:
						{
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							break;
						}
						case 4896:
						{
							// super_cnt of 1 or more rejects another 4896. At 0 it counts the use,
							// in ES6 only when 8222 follows. The lookahead rewinds and peeks again
							// to restore tlen. A negative super_cnt counts nothing.
							if (parseInfo.super_cnt >= 1) {
								return -2063597523;
							}
							if (parseInfo.super_cnt == 0) {
								if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
									int nBack_pos = parseInfo.parse_pos;
									parseInfo.parse_pos += tlen;

									int next_ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;

									// only a call counts
									if (next_ret == 8222) {
										parseInfo.super_cnt++;
									}
									parseInfo.parse_pos = nBack_pos;
									parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
								} else {
									parseInfo.super_cnt++;
								}
							}
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							break;
						}
						case 20496:
						{
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							// continue skips the bookkeeping at the loop end, so 20496 leaves
							// prev_op_code unchanged and works as a prefix before the next token.
							continue;
						}
						case 20528:
						{
							// is_async is true only when the token just handed over was 20544,
							// which the 20544 case below sets in last_ret. The outer value is put
							// back after ParseFunctionTokens succeeds, and ret 8510 makes the
							// function count as an operand.
							boolean bIsParentAsyncFunc = parseInfo.is_async;
							if (parseInfo.last_ret == 20544) {
								parseInfo.is_async = true;
							} else {
								parseInfo.is_async = false;
							}

							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;

							ret = ParseFunctionTokens(parseInfo, tokenList,
									ScriptDef.FUNCTIONTYPE.CYEXPR_FUNCTYPE_EXPR.ordinal(), opt);
							if (ret != 0) return ret;
							parseInfo.is_async = bIsParentAsyncFunc;

							ret = 8510;
							break;
						}
						case 20544:
						{
							int fspos = parseInfo.parse_pos;
							int baseline = parseInfo.parse_line;
							int asynclen = tlen;
							// The ES6 lookahead always rewinds to fspos and baseline. 20544 is
							// taken as an async marker when followed by 20528, or by a name and
							// then 14065 (or, in a class, 8222) on the same line, or by an 8222
							// group reaching 8478 before the line changes.
							if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
								// decide whether 'async' starts an async function
								parseInfo.parse_pos += tlen;

								int function_ret = parseInfo.FindToken(tokenResult);
								tlen = tokenResult.tlen;
								int last_ret = 0;
								int last_pos = fspos;
								int last_line = baseline;
								boolean bFuncAsync = false;
								if (function_ret == 20528) {
									bFuncAsync = true;
								} else if ((function_ret & 0xff00) == 4608) {
									parseInfo.parse_pos += tlen;

									last_ret = function_ret;
									last_pos = parseInfo.parse_pos;
									last_line = parseInfo.parse_line;
									if (baseline == parseInfo.parse_line) {
										function_ret = parseInfo.FindToken(tokenResult);
										tlen = tokenResult.tlen;
										if (function_ret == 14065) {
											bFuncAsync = true;
										} else if (parseInfo.is_class && function_ret == 8222) {
											bFuncAsync = true;
										}
									}
								} else if (function_ret == 8222) {
									boolean bFunction_ret = function_ret != 0;
									while (bFunction_ret) {
										if (function_ret == 8478) {
											bFuncAsync = true;
										}

										parseInfo.parse_pos += tlen;

										last_ret = function_ret;
										last_pos = parseInfo.parse_pos;
										last_line = parseInfo.parse_line;

										if (baseline < parseInfo.parse_line) {
											break;
										}
										function_ret = parseInfo.FindToken(tokenResult);
										tlen = tokenResult.tlen;
										bFunction_ret = function_ret > 0;
									}
								}

								parseInfo.parse_pos = fspos;
								parseInfo.parse_line = baseline;

								// The marker is emitted and stored in last_ret for the 20528 case.
								// continue keeps the previous code, so the function or arrow that
								// follows is checked against what came before 20544.
								if (bFuncAsync) {
									tokenList.add(new ExprToken(ret, parseInfo, asynclen));
									parseInfo.parse_pos += asynclen;
									parseInfo.last_ret = ret;

									continue;
								}
							}
							// otherwise 'async' is an identifier
							tlen = asynclen;
							String vname = text.substring(parseInfo.parse_pos, parseInfo.parse_pos + tlen);
							int nPos = -1;
							int nCount = parseInfo.m_letList.size();
							for (int i = nCount - 1; i >= 0; i--) {
								if (vname.equals(parseInfo.m_letList.get(i))) {
									nPos = i;
									break;
								}
							}

							if (nPos >= 0) {
								tokenList.add(new ExprToken(4626, parseInfo, tlen));
							} else {
								for (nPos = 0; nPos < objList.size() && !objList.GetAt(nPos).name.equals(vname); nPos++) {
								}

								if (nPos < objList.size()) {
									tokenList.add(new ExprToken(4625, parseInfo, tlen));
								} else {
									boolean checkAssign = (dAssign & 3) != 0;

									if (dAssign > 0 && checkAssign) {
										if ((dAssign & 3) == 1) {
											AddLocalVariable(vname, 0, true, false);
											tokenList.add(new ExprToken(4625, parseInfo, tlen));
										} else if ((dAssign & 3) == 2) {
											parseInfo.Append(parseInfo.m_letList, vname);
											tokenList.add(new ExprToken(4626, parseInfo, tlen));
										} else {
											tokenList.add(new ExprToken(4624, parseInfo, tlen));
										}
									} else {
										tokenList.add(new ExprToken(4624, parseInfo, tlen));
									}
								}
							}
							parseInfo.parse_pos += tlen;
							break;
						}
						case 20560:
							if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));

								// 20560 is emitted first and then rejected with -2063597267 unless
								// parseInfo.is_async is set; continue leaves prev_op_code
								// unchanged.
								if (!parseInfo.is_async) {
									return -2063597267;
								}

								parseInfo.parse_pos += tlen;
								continue;
							}
							break;
						case 22560:
							// ES6 form: an optional 4624 name, an optional 22576 followed by a
							// required name (22576 itself is not emitted), then an optional 8254
							// body. A zero-length 22688 marker is appended in all cases.
							if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;

								ret = parseInfo.FindToken(tokenResult);
								tlen = tokenResult.tlen;
								if (ret == 4624) {
									tokenList.add(new ExprToken(ret, parseInfo, tlen));
									parseInfo.parse_pos += tlen;
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
								} else if (ret != 22576 && ret != 8254) {
									return -2063597275;
								}

								if (ret == 22576) {
									parseInfo.parse_pos += tlen;
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
									if (ret != 4624) {
										return -2063597275;
									}
									parseInfo.parse_pos += tlen;
									ret = parseInfo.FindToken(tokenResult);
									tlen = tokenResult.tlen;
								}

								// Here the opener was only peeked, so fspos is at the opener
								// itself and the first scanned token pushes it onto the stack. The
								// child's span therefore covers both braces, and parse_pos ends
								// just past the final 8510.
								if (ret == 8254) {
									int fspos = parseInfo.parse_pos;
									int baseline = parseInfo.parse_line;
									int tlen_s = 0;
									int lastret_s = 8254;

									// nesting of brackets inside the body
									List<Integer> blockList = new ArrayList<>();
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
											if (ret_s == 13436 && (lastret_s == 8222 || lastret_s == 8238
													|| lastret_s == 8254 || lastret_s == 0
													|| (lastret_s & 0xf000) == 12288 || enJsVer
													== Common.JS_SCRIPT_VER.nJsVer_Es6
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
									if (ret_s == 8510) {
										parseInfo.parse_pos += tlen_s;
									}
									if (blockList.size() > 0) {
										parseInfo.parse_pos = fspos;
										return -2063597555;
									}

									// parse the block as a separate script
									ScriptCompileModule mod = new ScriptCompileModule();
									mod.setScriptInfo(text.substring(fspos, text.length()),
											parseInfo.parse_pos - fspos, baseline, getScriptType());
									mod.closeLine = parseInfo.parse_line;
									mod.setScriptVersion(enJsVer);
									ret = mod.ParseScriptTokens(parseInfo.super_cnt, true, opt, parseInfo.is_async, false);
									if (ret != 0) {
										// Unlike the other child parses, the child's errorPos
										// minus 1 is added to this module's errorPos, not
										// assigned.
										errorPos += mod.errorPos - 1;
										return ret;
									}
									if (ret_s == 8510) {
										parseInfo.parse_pos -= tlen_s;
									}
									ret = ret_s;
									parseInfo.parse_pos += tlen_s;
								}
								tokenList.add(new ExprToken(22688, parseInfo, 0));
								prev_op_line = parseInfo.parse_line;
								prev_op_pos = parseInfo.parse_pos;
								// A body closed by 8510 is reported in last_ret, and ret becomes
								// 20752 so the next token is checked as if after a terminator.
								if (ret == 8510) {
									parseInfo.last_ret = ret;
									ret = 20752;
								}
							}
							break;
						case 24346:
						case 24348:
						{
							tokenList.add(new ExprToken(ret, parseInfo, tlen));
							parseInfo.parse_pos += tlen;
							break;
						}
						case 24432:
							if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
								tokenList.add(new ExprToken(ret, parseInfo, tlen));
								parseInfo.parse_pos += tlen;
								// In ES6 the import form is handed to ParseImport after its
								// keyword is consumed; a non-zero result is returned as is.
								ret = ParseImport(parseInfo, tokenList, opt);
								if (ret != 0) return ret;
							}
							break;
						default:
							return -2063597560;
					}
					break;
			}

			// Bookkeeping after each accepted token. Paths that use continue skip it on purpose,
			// either to keep the earlier code or because they set these values themselves.
			prev_op_code = ret;
			prev_op_line = parseInfo.parse_line;
			prev_op_pos = parseInfo.parse_pos;
		}

		// Reaching here with ret 0 means the input ended; a negative FindToken result is passed
		// up.
		if (ret < 0) return ret;

		// an expression must not end with an operator
		if ((prev_op_code & 0xf000) == 12288 && prev_op_code != 15165 && prev_op_code != 15181) {
			return -2063597562;
		}

		if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && prev_op_code == 4688) {
			return -2063597562;
		}

		// ret is 0 here, so last_ret 0 tells callers that the input ran out rather than that a
		// terminator stopped the expression.
		parseInfo.last_ret = ret;

		return 0;
	}

}
