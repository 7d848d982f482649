/*
 * Breaks a JavaScript-style source string into tokens, one token per FindToken call. Set loads the
 * text and resets the position and line counters. Each FindToken call skips whitespace and
 * comments from parse_pos, classifies the next token, writes its length into the TokenResult and
 * returns an integer code. FindToken never moves parse_pos past the token it returns, so calling
 * it twice without advancing parse_pos yields the same token again. Numeric literals leave their
 * value in parsed_32 or parsed_d and the kind in parsed_type. Several forms are recognised only
 * when enJsVer is nJsVer_Es6, so the version should be set before tokenizing.
 */
package com.talrifen.build.generate.regacy.script;

import com.talrifen.build.generate.generator.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptParseUtil {
	private static Logger logger = LoggerFactory.getLogger(ScriptParseUtil.class);
	/**
	 * Set to -2 by initialize; nothing in this class reads or changes it afterwards.
	 */
	public int                    super_cnt ;
	/**
	 * Source being tokenized; text_len caches its length and bounds every scan in FindToken.
	 */
	String 						  text ;
	int 						  text_len ;
	Common.JS_SCRIPT_VER                    enJsVer ;// 스크립트 버전


	/**
	 * Index of the next unread character; -1 after initialize until Set puts it at 0, and only
	 * whitespace and comment skipping advance it.
	 */
	int                          parse_pos ; //current
	/**
	 * Counts newline characters passed while skipping whitespace and comments; newlines inside
	 * string literals are not added here.
	 */
	int                          parse_line ;

	int 						    last_ret ;

	List<String> m_letList = new ArrayList<String>();
	boolean is_eval ;
	boolean is_eval_used ;
	boolean is_arguments_used ;

	boolean is_async ;
	boolean is_class ;

	int m_labelPos;
	List<String> lableList = new ArrayList<String>();  // 레이블 저장

	/**
	 * Result of the last numeric token: parsed_type 1 means the value was integral and sits in
	 * parsed_32, 2 means only parsed_d holds it.
	 */
	long parsed_32;
	double parsed_d;
	int parsed_type;
	/**
	 * Scratch matcher, replaced by a new ScriptDef.pattern matcher each time a literal or
	 * identifier is checked.
	 */
	Matcher matcher;

	ArrayList<BlockCtrlInfo> m_arrblockCtrl = new ArrayList<BlockCtrlInfo>();

	/**
	 * Leaves the text empty, so FindToken returns 0 until Set supplies input.
	 */
	public ScriptParseUtil() {
	    initialize();
	}

	/**
	 * Resets position, flags and counters, but keeps enJsVer and the contents of m_letList,
	 * lableList and m_arrblockCtrl.
	 */
	public void initialize() {
		text = "";
		text_len = 0;
		parse_pos = -1;
		parse_line = -1;

		last_ret = 0;

		is_eval = false;
		is_eval_used = false;
		is_arguments_used = false;

		is_async = false;

		is_class = false;

		super_cnt = -2;
		m_labelPos = -1;
	}

	/**
	 * Null or empty input both become "" with length 0, which makes FindToken return 0 at once;
	 * resetting the position and line lets one instance tokenize several texts in turn.
	 */
	public void Set(String input) {
		if(!StringUtils.isEmpty(input)) {
		    this.text = input;
		    text_len = text.length();
		} else {
			text = "";
			text_len = 0;
		}

		parse_pos = 0;
		parse_line = 0;
	}
	public String getText() {
		return text;
	}

	/**
	 * enJsVer starts out null; every ES6 check compares it with ==, so null or any other version
	 * simply disables the ES6-only branches.
	 */
	public void SetScriptVersion( Common.JS_SCRIPT_VER enJsVer ) { this.enJsVer = enJsVer; }
	public Common.JS_SCRIPT_VER GetScriptVersion() { return enJsVer; }


	/**
	 * Returns the index of the newly added name, except that an element stored at index 0 is
	 * reported as -1.
	 */
	public int Append(List<String> list , String name){
		list.add(name);
		int nIndex = list.size() - 1;
		if (nIndex > 0) return nIndex;
		else return -1;
	}

	// find token
	public int FindToken(TokenResult result) {
		int pos;
		int wparam = 0;

		// Resetting tlen first means end of text and the error paths that leave it untouched
		// report a length of 0.
		result.tlen = 0;
		if (text_len == 0) // if it is null string, return no token
			return 0;

		// Each pass either consumes a run of whitespace or a comment and loops again, or returns a
		// token code.
		while (parse_pos < text_len) {
			pos = parse_pos;
			// Stops at the first character that is not a space, tab, CR or LF, counting each LF
			// into parse_line on the way.
			for (; pos < text_len; pos++)
				if (text.charAt(pos) == ' ' || text.charAt(pos) == '\t'
						|| text.charAt(pos) == '\n' || text.charAt(pos) == '\r') {
					if (text.charAt(pos) == '\n')
						parse_line += 1;
				}
				else
					break;

			// Only whitespace remained, so this is the end of input.
			if (pos >= text_len)
				return 0;

			parse_pos = pos;

			if (text.charAt(parse_pos) == '/' ) {
				// A line comment is skipped through its newline; one that runs to the end of the
				// text counts as end of input and returns 0.
				if (text.charAt(parse_pos + 1) == '/') {
					pos = parse_pos + 2;
					if (pos >= text_len)
						return 0;

					while (text.charAt(pos) != '\n') {
						pos += 1;
						if (pos >= text_len)
							return 0;
					}
					parse_line += 1;
					parse_pos = pos + 1;
					continue;
				}
				else if (text.charAt(parse_pos + 1) == '*') {
					pos = parse_pos + 2;
					if(pos + 1 >= text_len) {
						return -2063597551;
					}

					while (true) {
						if (text.charAt(pos) == '*' && text.charAt(pos + 1) == '/') {
							parse_pos = pos + 2;
							break;
						}

						if (text.charAt(pos) == '\n')
							parse_line += 1;

						pos += 1;
						if (pos + 1 >= text_len) // * can be the last character
							return -2063597551; // not terminated comment
					}
					continue;
				}
			}
			else if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && text.charAt(parse_pos) == '<' ) {
				// Under ES6, "<!--" starts an HTML-style comment that is skipped up to the next
				// newline or "-->".
				if (text.charAt(parse_pos + 1) == '!' && text.charAt(parse_pos + 2) == '-' && text.charAt(parse_pos + 3) == '-') {
					pos = parse_pos + 4;
					if (pos >= text_len)
						return 0;

					while (text.charAt(pos) != '\n' && !(pos + 2 < text_len && text.charAt(pos) == '-' && text.charAt(pos + 1) == '-' && text.charAt(pos + 2) == '>') ) {
						pos += 1;
						if (pos >= text_len)
							return 0;
					}

					if(text.charAt(pos) == '\n') {
						parse_line += 1;
						parse_pos = pos + 1;
						continue;
					} else if (text.charAt(pos) == '-' && text.charAt(pos) == '-' && text.charAt(pos + 2) == '>') {
						pos += 2;
						if(pos >= text_len) {
							return -2063597551;
						}
						parse_pos = pos + 1;
						continue;
					} else {
						return -2063597551;
					}

				}
			}
			else if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && text.charAt(parse_pos) == '-' ) {
				// Under ES6, "-->" at the start of a token hides the rest of its line.
				if (text.charAt(parse_pos + 1) == '-' && text.charAt(parse_pos + 2) == '>') {
					pos = parse_pos + 3;
					if (pos >= text_len)
						return 0;

					while (text.charAt(pos) != '\n') {
						pos += 1;
						if (pos >= text_len)
							return 0;
					}
					parse_line += 1;
					parse_pos = pos + 1;
					continue;
				}
			}

			// A doubled '!' is consumed as a pair with no token emitted, so "!!x" yields the token
			// for x.
			if (text.charAt(parse_pos) == '!' && text.charAt(parse_pos + 1) == '!') {
				pos = parse_pos +2;
				if (pos >= text_len)
					return 0;

				parse_pos = pos;
				continue;
			}
			// Punctuators take the longest match, looking up to three characters ahead: ">>>="
			// gives tlen 4, ">>>" and ">>=" give 3, ">>" and ">=" give 2, and ">" gives 1.
			switch(text.charAt(parse_pos)) {
				case ';' :
					wparam = 20752;
					result.tlen = 1;
					break;

				case '?' :
					wparam = 14082;
					result.tlen = 1;
					break;

				case ':' :
					wparam = 14352;
					result.tlen = 1;
					break;

				case ',' :
					wparam = 20768;
					result.tlen = 1;
					break;

				case '(' :
					wparam = 8222;
					result.tlen = 1;
					break;

				case ')' :
					wparam = 8478;
					result.tlen = 1;
					break;

				case '[' :
					wparam = 8238;
					result.tlen = 1;
					break;

				case ']' :
					wparam = 8494;
					result.tlen = 1;
					break;

				case '{' :
					wparam = 8254;
					result.tlen = 1;
					break;

				case '}' :
					wparam = 8510;
					result.tlen = 1;
					break;

				case '+' :
					if (text.charAt(parse_pos + 1) == '+') {
						wparam = 15133;
						result.tlen = 2;
					}
					else if (text.charAt(parse_pos + 1) == '=') {
						wparam = 13841;
						result.tlen = 2;
					}
					else {
						wparam = 13387;
						result.tlen = 1;
					}
					break;

				case '=' :
					if (text.charAt(parse_pos + 1) == '=') {
						if (text.charAt(parse_pos + 2) == '=') {
							wparam = 13176;
							result.tlen = 3;
						}
						else {
							wparam = 13080;
							result.tlen = 2;
						}
					}
					else if(enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && text.charAt(parse_pos + 1) == '>') {
						wparam = 14065;
						result.tlen = 2;
					}
					else {
						wparam = 13825;
						result.tlen = 1;
					}
					break;

				case '*' :
					if (text.charAt(parse_pos + 1) == '=') {
						wparam = 13873;
						result.tlen = 2;
					}
					else if(enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && text.charAt(parse_pos + 1) == '*') {
						wparam = 13482;
						result.tlen = 2;
						//                        6.0 문법
					}
					else {
						wparam = 13420;
						result.tlen = 1;
					}
					break;

				case '.' :
					// A '.' followed by a digit starts a number such as ".5"; its value comes from
					// DoubleParser and its length runs from parse_pos to getEnd() + 1.
					if (text.charAt(parse_pos + 1) >= '0' && text.charAt(parse_pos + 1) <= '9') {
						/* float */
						DoubleParser.NumberParser numberParser = new DoubleParser.NumberParser(text, parse_pos);
						int endPos = numberParser.getEnd() + 1;
						int parseStrLen = text_len - endPos;

						parsed_d = numberParser.getRadix();
						if(parseStrLen + 1 - parseStrLen > 17) {
							parsed_type = 2;
							result.tlen = endPos - parse_pos;
							wparam = 4416;
							break;
						}

						// A value with no fractional part is also stored in parsed_32 as type 1;
						// any other value is type 2.
						double fd = Math.floor(parsed_d);

						if(fd == parsed_d) {
							parsed_32 = (long)parsed_d;
							parsed_type = 1;
						} else {
							parsed_type = 2;
						}

						// If ScriptDef.pattern finds a match anywhere between the end of the
						// number and the end of the text, the number is rejected with -2063597560.
						matcher = ScriptDef.pattern.matcher(text);
						matcher = matcher.region(endPos, text_len);
						if (matcher.find()) {
							return -2063597560;
						}

						result.tlen = endPos - parse_pos;
						wparam = 4416;
					}
					else if(enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && text.charAt(parse_pos + 1) == '.' && text.charAt(parse_pos + 2) == '.') {
						wparam = 4688;
						result.tlen = 3;
						break;
					}
					else {
						wparam = 14606;
						result.tlen = 1;
						break;
					}

					break;

				case '>' :
					if (text.charAt(parse_pos + 1) == '=') {
						wparam = 13113;
						result.tlen = 2;
					}
					else if (text.charAt(parse_pos + 1) == '>') {
						if (text.charAt(parse_pos + 2) == '>') {
							if (text.charAt(parse_pos + 3) == '=') {
								wparam = 14001;
								result.tlen = 4;
							}
							else {
								wparam = 13370;
								result.tlen = 3;
							}
						}
						else if (text.charAt(parse_pos + 2) == '=') {
							wparam = 13985;
							result.tlen = 3;
						}
						else {
							wparam = 13354;
							result.tlen = 2;
						}
					}
					else {
						wparam = 13097;
						result.tlen = 1;
					}
					break;

				case '<' :
					// "<>" returns the same code as "!=" below.
					if (text.charAt(parse_pos + 1) == '>') {
						wparam = 13160;
						result.tlen = 2;
					}
					else if (text.charAt(parse_pos + 1) == '=') {
						wparam = 13145;
						result.tlen = 2;
					}
					else if (text.charAt(parse_pos + 1) == '<') {
						if (text.charAt(parse_pos + 2) == '=') {
							wparam = 13969;
							result.tlen = 3;
						}
						else {
							wparam = 13338;
							result.tlen = 2;
						}
					}
					else {
						wparam = 13129;
						result.tlen = 1;
					}
					break;

				case '-' :
					if (text.charAt(parse_pos + 1) == '-') {
						wparam = 15149;
						result.tlen = 2;
					}
					else if (text.charAt(parse_pos + 1) == '=') {
						wparam = 13857;
						result.tlen = 2;
					}
					else {
						wparam = 13403;
						result.tlen = 1;
					}
					break;

				case '/' :
					if (text.charAt(parse_pos + 1) == '=') {
						wparam = 13889;
						result.tlen = 2;
					}
					else {
						wparam = 13436;
						result.tlen = 1;
					}
					break;

				case '%' :
					if (text.charAt(parse_pos + 1) == '=') {
						wparam = 13905;
						result.tlen = 2;
					}
					else {
						wparam = 13452;
						result.tlen = 1;
					}
					break;

				case '&' :
					if (text.charAt(parse_pos + 1) == '&') {
						if (text.charAt(parse_pos + 2) == '=') {
							wparam = 14017;
							result.tlen = 3;
						}
						else {
							wparam = 12836;
							result.tlen = 2;
						}
					}
					else if (text.charAt(parse_pos + 1) == '=') {
						wparam = 13921;
						result.tlen = 2;
					}
					else {
						wparam = 13591;
						result.tlen = 1;
					}
					break;

				case '~' :
					wparam = 13645;
					result.tlen = 1;
					break;

				case '!' :
					if (text.charAt(parse_pos + 1) == '=') {
						if (text.charAt(parse_pos + 2) =='=') {
							wparam = 13192;
							result.tlen = 3;
						}
						else {
							wparam = 13160;
							result.tlen = 2;
						}
					}
					else {
						wparam = 12861;
						result.tlen = 1;
					}
					break;

				case '|' :
					if (text.charAt(parse_pos + 1) == '|') {
						if (text.charAt(parse_pos + 2) == '=') {
							wparam = 14033;
							result.tlen = 3;
						}
						else {
							wparam = 12819;
							result.tlen = 2;
						}
					}
					else if (text.charAt(parse_pos + 1) == '=') {
						wparam = 13937;
						result.tlen = 2;
					}
					else {
						wparam = 13605;
						result.tlen = 1;
					}
					break;

				// "^^" and "^^=" are accepted alongside '^' and "^=", mirroring the "&&" and "||"
				// forms.
				case '^':
					if(text.charAt(parse_pos + 1) == '^') {
						if (text.charAt(parse_pos + 2) == '=') {
							wparam = 14049;
							result.tlen = 3;
						} else {
							wparam = 12851;
							result.tlen = 2;
						}

						break;

					} else if(text.charAt(parse_pos + 1) == '=') {
						wparam = 13953;
						result.tlen = 2;
						break;

					} else {
						wparam = 13622;
						result.tlen = 1;
						break;
					}

				// A NUL character leaves wparam at 0, so control falls through to the number and
				// word checks below.
				case '\0':
					wparam = 0;
					result.tlen = 0;
					break;

				case '\'' :

				// Single and double quotes share this case; FindQuoteEnd measures through the
				// matching closing quote, and an unterminated string gives tlen 0 and -2063597552.
				case '"' :
					wparam = 4368;
					result.tlen = FindQuoteEnd(parse_pos, text_len - parse_pos, parse_line);
					if (result.tlen == -1) {
						result.tlen = 0;
						wparam = -2063597552;
					}
					break;

				// Outside ES6 a back tick matches nothing here, leaves wparam at 0 and goes on to
				// the word checks.
				case '`' :   // ES6.0 새로 추가된 `
					if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
						wparam = 4368;
						result.tlen = FindQuoteEnd(parse_pos, text_len - parse_pos, parse_line);

						if (result.tlen == -1) {
							result.tlen = 0;
							wparam = -2063597552;
						}
						break;
					}
			}

			// A non-zero wparam means a punctuator or string was recognised; zero sends control to
			// the number and word checks.
			if (wparam != 0) {
				return wparam; // return symbol token
			}

			if(48 <= text.charAt(parse_pos) && text.charAt(parse_pos) <= 57 ) {
				// A hex literal is read after its "0x" prefix: "0x1F" converts to 31 with endPos
				// at parse_pos + 4, so tlen is 4.
				if(text.length() > parse_pos + 1 && (text.charAt(parse_pos + 1) == 'x' || text.charAt(parse_pos + 1) == 'X')){

					StrtolResult strtolResult = ConvertStrtol(parse_pos + 2, 16);
					parsed_32 = strtolResult.parsed_32;
					parsed_type = 1;

					matcher = ScriptDef.pattern.matcher(text);
					matcher = matcher.region(strtolResult.endPos, text_len);
					if (matcher.find()) {
						return -2063597553;
					}
					result.tlen = strtolResult.endPos - parse_pos;
				} else {
					StrtodLocaleResult strtodResult = new StrtodLocaleResult();
					// A leading '0' picks the radix by scanning the following characters. Outside
					// ES6, digits 0 to 7 keep radix 8 and an 8 or 9 switches to 10, so "017" is 15
					// and "019" is 19. Under ES6, a 0 or 1 never changes the radix, and an 'o' or
					// 'b' right after a '0' selects octal or binary.
					if(text.charAt(parse_pos) == '0') {
						int radix = 8;
						// check radix
						int char_pos = parse_pos;

						boolean octal_liternal = false;
						boolean binary_literal = false;
						while(++char_pos < text_len) {
							char currentChar = text.charAt(char_pos);
							if(enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
								// 0b :binary, 0o :octal
								if(('0' <= currentChar && currentChar <= '1')) {
									continue;
								} else if('2' <= currentChar && currentChar <= '7')  {
									radix = 8;
								} else if('7' < currentChar && currentChar <= '9') {
									radix = 10;
								} else if(('o' == currentChar || 'O' == currentChar) && text.charAt(char_pos - 1)== '0') {
									octal_liternal = true;
									radix = 8;
									continue;
								} else if(('b' == currentChar || 'B' == currentChar) && text.charAt(char_pos - 1)== '0') {
									binary_literal = true;
									radix = 2;
									continue;
								}
							} else if('0' <= currentChar && currentChar <= '7') {
								continue;
							} else if('7' < currentChar && currentChar <= '9') {
								radix = 10;
							}

							break;
						}

						StrtolResult strtolResult;
						// The two prefix characters are skipped only when an "0o" or "0b" prefix
						// was seen, so "0b101" converts "101" in radix 2 to 5.
						if((radix == 8 && octal_liternal) || (radix == 2 && binary_literal)) {
							strtolResult = ConvertStrtol(parse_pos + 2, radix );
						} else {
							strtolResult = ConvertStrtol(parse_pos, radix );
						}
						parsed_32 = strtolResult.parsed_32;

						strtodResult.matcherEndpos = strtolResult.endPos;
						parsed_type = 1;
						// A '.' after a leading-zero integer is allowed only right after a single
						// "0": "0.5" is reparsed with doublePattern, while "00.5" stops at index 2
						// and returns -2063597542.
						if(text.length() > strtolResult.endPos && text.charAt(strtolResult.endPos) == '.') {
							if(strtolResult.endPos - parse_pos != 1) {
								return -2063597542;
							}
							Matcher dMatcher = ScriptDef.doublePattern.matcher(text);
							dMatcher = dMatcher.region(parse_pos, text_len);
							strtodResult = Convert_strtod_independent_locale(dMatcher);
							parsed_d  = strtodResult.parsed_d;

							if(strtolResult.endPos - parse_pos > 18) {
								parsed_type = 2;
								result.tlen = strtolResult.endPos - parse_pos;
								return 4416;
							}

							double fd = Math.floor(parsed_d);

							if(fd == parsed_d) {
								parsed_32 = (long)parsed_d;
								parsed_type = 1;
							} else {
								parsed_type = 2;
							}
						}

						// An integer outside the int range is read again as a double through
						// ScriptDef.pattern, starting at parse_pos.
						if(parsed_32 >= Integer.MAX_VALUE  || parsed_32 <= Integer.MIN_VALUE) {
							matcher = ScriptDef.pattern.matcher(text);
							matcher = matcher.region(parse_pos, text_len);

							strtodResult = Convert_strtod_independent_locale(matcher);
							parsed_d  = strtodResult.parsed_d;
							double fd = Math.floor(parsed_d);
							if(fd == parsed_d && fd <= (double)Integer.MAX_VALUE) {
								parsed_32 = (long)parsed_d;
								parsed_type = 1;
							} else if(strtodResult.matcherEndpos - parse_pos > (fd == parsed_d ? 16 : 17)) {
								parsed_type = 2;
								result.tlen = strtodResult.matcherEndpos - parse_pos;
								return 4416;
							} else {
								parsed_type = 2;
							}
						}
					} else  {
						// Any number starting with 1 to 9 is parsed as a double with doublePattern
						// and then classified.
						Matcher dMatcher = ScriptDef.doublePattern.matcher(text);
						dMatcher = dMatcher.region(parse_pos, text_len);

						strtodResult = Convert_strtod_independent_locale(dMatcher);
						parsed_d = strtodResult.parsed_d;

						// When a '.' follows the first match, find is called again on the same
						// matcher and resumes after that match, so the next match replaces the
						// value.
						if(text.length() > strtodResult.matcherEndpos && text.charAt(strtodResult.matcherEndpos) == '.') {
							strtodResult = Convert_strtod_independent_locale(dMatcher);
							parsed_d = strtodResult.parsed_d;
						}

						double fd = Math.floor(parsed_d);

						// For example, "42" is integral and within int range, so parsed_32 becomes
						// 42 with type 1, while "1.5" stays type 2.
						if(fd == parsed_d && fd <= Integer.MAX_VALUE) {
							parsed_32 = (long)parsed_d;
							parsed_type = 1;
						} else if(strtodResult.matcherEndpos - parse_pos > (fd == parsed_d ? 16 : 17)) {
							parsed_type = 2;
							result.tlen = strtodResult.matcherEndpos - parse_pos;
							return 4416;
						} else {
							parsed_type = 2;
						}
					}

					// Any ScriptDef.pattern match after the number's end rejects it with
					// -2063597560; otherwise tlen covers the text from parse_pos to the matched
					// end.
					matcher = ScriptDef.pattern.matcher(text);
					matcher = matcher.region(strtodResult.matcherEndpos, text_len);
					if (matcher.find()) {
						return -2063597560;
					}
					result.tlen = strtodResult.matcherEndpos - parse_pos;

				}

				return 4416;
			}
//            ES6.0 start
            else if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && text_len > parse_pos + 1 && text.charAt(parse_pos) == '\\' && text.charAt(parse_pos + 1) == 'u'){
                int char_pos = parse_pos;
                boolean prefixed = false;
                boolean o_suffixed = false;
                boolean c_suffixed = false;
                boolean unicode_point = false;
                while( ++char_pos < text_len) {
                    char currentChar = text.charAt(char_pos);
                    if('{' == currentChar) {
                        unicode_point = true;
                        continue;
                    } else if(unicode_point && '}' == currentChar) {
                        // \ 기호로 UNICODE POINT를 표현할 때 허용 NOT ASCII CODE POINT
                        // unicode_point 의 공백은 없어야 함
                        c_suffixed = true;
                        break;
                    } else if('u' == currentChar) {
                        prefixed = true;
                        continue;
                    } else if(('A' <= currentChar && currentChar <= 'F') || ('a' <= currentChar && currentChar <= 'f') ||
                            ('0' <= currentChar && currentChar <= '9')) {
                        continue;
                    }

                    break;
                }

                if(prefixed && c_suffixed) {
                    result.tlen = char_pos - parse_pos + 1;
                    return 4624;

                } else {
                    return -2063597553;
                }
            }
//           ES6.0 end
			char c = (parse_pos == 0)?0: text.charAt(parse_pos - 1);
			// Keyword lookup is skipped right after a '.', so in "a.if" the "if" is matched by the
			// identifier pattern instead of returning the keyword code.
			if((text.charAt(parse_pos) & 0x7f) != 0 && c != '.')
			{

				result.tlen = FindWordEnd(parse_pos, text_len - parse_pos);
				String temp = text.substring(parse_pos, parse_pos + result.tlen);
				// Keywords are bucketed by the word's length before comparing strings. let, const,
				// class, yield, async, await, import and export count only under ES6; the rest are
				// recognised in every version.
				switch(result.tlen) {
					case 2 :
						if (temp.equals("if")) {
							return 21120;
						}
						if (temp.equals("do")) {
							return 21008;
						}
						if (temp.equals("in")) {
							return 14697;
						}
						if (temp.equals("is")) {
							return 14717;
						}

						break;

					case 3 :

						if (temp.equals("var")) {
							return 21152;
						}
						if (temp.equals("for")) {
							return 21040;
						}
						if(enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6) {
							if (temp.equals("let")) {
								return 21153;
							}
						}
						if (temp.equals("try")) {
							return 21168;
						}
						if (temp.equals("new")) {
							return 14653;
						}

						break;

					case 4 :
						if (temp.equals("true")) {
							return 4353;
						}
						if (temp.equals("null")) {
							return 4355;
						}
						if (temp.equals("else")) {
							return 21121;
						}
						if (temp.equals("case")) {
							return 21089;
						}
						if (temp.equals("this")) {
							return 4880;
						}
						if (temp.equals("with")) {
							return 21154;
						}
						if (temp.equals("each")) {
							return 21042;
						}

						if (temp.equals("void")) {
							return 14685;
						}
						if (temp.equals("enum")) {
							return 24340;
						}
						break;

					case 5 :
						if (temp.equals("false")) {
							return 4354;
						}
						if (temp.equals("break")) {
							return 21072;
						}
						if (temp.equals("while")) {
							return 21024;
						}
						if (temp.equals("catch")) {
							return 21169;
						}
						if (temp.equals("throw")) {
							return 20512;
						}
//                        ES6.0 문법
						if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && temp.equals("const")) {
							return 21155;
						}
						if (enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && temp.equals("class")) {
							return 22560;
						}

						if (temp.equals("super")) {
							return 4896;
						}
						if(enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && temp.equals("yield")) {
							return 20496;
						}
						if(enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && temp.equals("async")) {
							return 20544;
						}
						if(enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 && temp.equals("await")) {
							return 20560;
						}

						break;

					case 6 :
						if (temp.equals("return")) {
							return 21104;
						}
						if (temp.equals("switch")) {
							return 21088;
						}
						if (temp.equals("delete")) {
							return 14669;
						}
						if (temp.equals("typeof")) {
							return 14621;
						}
//                        ES6.0 문법
						if(enJsVer == Common.JS_SCRIPT_VER.nJsVer_Es6 ) {
							if (temp.equals("import")) {
								return 24432;
							}
							if (temp.equals("export")) {
								return 24416;
							}
						}
						if (temp.equals("public")) {
							return 22706;
						}
						if (temp.equals("static")) {
							return 22640;
						}

						break;

					case 7 :

						if (temp.equals("default")) {
							return 21090;
						}
						if (temp.equals("finally")) {
							return 21170;
						}
						if (temp.equals("extends")) {
							return 22576;
						}
						if (temp.equals("decimal")) {
							return 24346;
						}
						if (temp.equals("package")) {
							return 24464;
						}
						if (temp.equals("dynamic")) {
							return 22708;
						}
						if (temp.equals("include")) {
							return 22720;
						}
						if (temp.equals("private")) {
							return 22704;
						}

						break;

					case 8 :
						if (temp.equals("function")) {
							return 20528;
						}
						if (temp.equals("continue")) {
							return 21056;
						}
						if (temp.equals("internal")) {
							return 22707;
						}
						if (temp.equals("debugger")) {
							return 24400;
						}
						break;

					case 9 :
						if (temp.equals("interface")) {
							return 22624;
						}
						if (temp.equals("protected")) {
							return 22705;
						}

						break;

					case 10:
						if (temp.equals("instanceof")) {
							return 14633;
						}
						if (temp.equals("implements")) {
							return 22608;
						}
						break;

				}
			}
			// Any word that is not a keyword, or anything else left, is measured by
			// ScriptDef.pattern from parse_pos; tlen is the length of the match and no match gives
			// -2063597553.
			matcher = ScriptDef.pattern.matcher(text);
			matcher = matcher.region(parse_pos, text_len);

			int ret = matcher.find() ? 1 : -1;

			if (ret <= 0)
				return -2063597553;

			result.tlen = matcher.end() - matcher.start();

			return 4624;
		}

		// Reached only when parse_pos starts a pass at or past text_len, for example after a block
		// comment that closes at the very end of the text.
		return 0;
	}

    /**
     * offset부터 영문자, 숫자, '_'로 이루어진 단어의 길이를 반환.
     * @param offset length의 처리 start index
     * @param length index offset로부터 length만큼 처리
     * @return 단어의 길이
     */
    public int FindWordEnd(int offset, int length) {
		int pos = offset;
		for (; pos < offset + length; pos++) {
			char currentChar = text.charAt(pos);

			if ((currentChar >= 'A' && currentChar <= 'Z')
					|| (currentChar >= 'a' && currentChar <= 'z')
					|| (currentChar >= '0' && currentChar <= '9')
					|| currentChar == '_') {
				continue;
			}
			break;
		}
		// Only ASCII letters, digits and '_' count, so a word starting with '$' or a non-ASCII
		// letter gives 0.
		return pos - offset;
	}

	/** Finds the end of a quoted literal ('\'', '"' or back tick(`)).
	 *
 	 * @param    offset current position
	 * @param    length remaining literal length
     * @param    increaseLine increase line count
	 * @return   length up to and including the closing quote, or -1 with not ended string
	 */
	private int FindQuoteEnd(int offset, int length, int increaseLine) {
		int pos = offset;
		char firstChar = text.charAt(offset);
		if(firstChar != '\'' && firstChar != '\"' && firstChar != '`') {
			return -1;
		}

		pos += 1;

		for (; pos < length + offset; pos++) {
			char currentChar = text.charAt(pos);
			// Only the same kind of quote closes the literal, so a '"' inside a single-quoted
			// string is just content.
			if (currentChar == firstChar)
				return pos - offset + 1;

			// A raw CR or LF ends single- and double-quoted strings as unterminated; template
			// strings may span lines.
			if ((firstChar != '`') && ((currentChar == '\r') || (currentChar == '\n')))
				return -1;

			// A backslash skips the following character, so in 'it\'s' the escaped quote does not
			// close the string; a backslash followed by CR LF skips both characters.
			if (currentChar == '\\') {
				// 이스케이프 문자 및 줄 연속 처리
				char nextChar = text.charAt(pos + 1 );
				if(nextChar == '\n' || (nextChar == '\r' && text.charAt(pos + 2) != '\n')) {
					pos++;
					increaseLine++;
				} else if(nextChar == '\r' && text.charAt(pos + 2) == '\n' ) {
					pos +=2;
					increaseLine++;
				} else if(nextChar != '\0') {
					pos++;
				}
			}
		}

		return -1;
	}

	/**
	 * Measures a regular-expression literal at offset within n characters: the length runs through
	 * the closing '/' plus any trailing flag letters. "/a\/b/gi" skips the escaped slash, closes
	 * at index 5 and adds the two flags for a length of 8. A missing leading '/' or a newline
	 * before the close returns -1.
	 */
	public int FindRegExpEnd(int offset, int n)
	{
		int pos;

		if (text.charAt(offset) != '/')
			return -1;
		for (pos = 1; pos < n; pos++) {
			if (text.charAt(pos + offset) == '/') {
				pos += 1;
				break;
			}
			if (text.charAt(pos + offset) == '\\')
				pos += 1;
			else if (text.charAt(pos + offset) == '\n')
				return -1;
		}

		return pos + FindWordEnd(pos + offset, n - pos);
	}

	/**
	 * The no-argument form stands for "no match": value 0.0 and end position 0.
	 */
	class StrtodLocaleResult {
		double parsed_d = 0;
		int matcherEndpos = 0;
		StrtodLocaleResult(double parsed_d, int matcherEndpos) {
			this.parsed_d = parsed_d;
			this.matcherEndpos = matcherEndpos;
		}

		StrtodLocaleResult() {
		}
	}

	/**
	 * Double.parseDouble ignores the default locale, so '.' is always the decimal point. find
	 * continues from the matcher's current position, so a second call on the same matcher reads
	 * the next match; the end is an index into the full text.
	 */
	StrtodLocaleResult Convert_strtod_independent_locale(Matcher numberMatcher) {
		double value = 0 ;
		String endpStr = "";
		if(numberMatcher.find()) {
			endpStr = numberMatcher.group();
			value = Double.parseDouble(endpStr);
			return new StrtodLocaleResult(value, numberMatcher.end());
		}

		return new StrtodLocaleResult() ;
	}
	class StrtolResult {
		long parsed_32;
		int endPos;
		StrtolResult(long parsed_32, int endPos) {
			this.parsed_32 = parsed_32;
			this.endPos = endPos;
		}

		StrtolResult() {
		}
	}
	/**
	 * Works like C strtol without overflow checks: an optional sign, then digits valid for the
	 * radix per Character.digit, stopping at the first invalid one. Reading "0x1F" from index 2 in
	 * radix 16 gives 31 with endPos 4. If nothing is left to read, the result is 0 with parsePos
	 * unchanged.
	 */
	StrtolResult ConvertStrtol(int parsePos, int radix){
		int length = text.length();
		long value = 0;
		boolean negative = false;
		int i = parsePos;
		if(i >= length){
			return new StrtolResult(0, parsePos);
		}
		char firstChar = text.charAt(i);
		if (firstChar == '-' || firstChar == '+') {
			negative = firstChar == '-';
			i++;
		}
		if(i >= length) {
			return new StrtolResult(0, parsePos);
		}
		for (; i < length; i++) {
			char c = text.charAt(i);
			int digit = Character.digit(c, radix);
			if (digit < 0) {
				break;
			}
			value = value * radix + digit;
		}

		if(negative){
			value = -value;
		}
		return new StrtolResult(value, i);
	}

}
