/*
 * Splices a generated script function into the script source held in text, and re-indents
 * generated code. insertScriptFunction picks an insertion point from tokenList, whose tokens carry
 * a code, a start offset and a length into text. It then builds the function block, optionally
 * passes it through autoIndent, and writes the spliced text back to the field and to the
 * OutputArgument. autoIndent walks characters with a one-element int array as a shared cursor,
 * which checkComment, checkString and their skip helpers move to the last character of a comment
 * or string literal so it can be copied verbatim. FindParenEnd instead reads tokens through a
 * ScriptParseUtil cursor and puts that cursor back before returning.
 */
package com.talrifen.build.generate.regacy.script;

import com.talrifen.build.generate.data.OutputArgument;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ScriptCompileModule {

	/**
	 * Script source that insertScriptFunction rewrites; token offsets in tokenList refer into it.
	 */
	String text;

	/**
	 * Tokens searched by position in getToken, getPreviousToken and getNextToken, in list order.
	 */
	ExprTokenList tokenList;
	ExprToken token;

	/**
	 * Measures the length of a bracketed expression starting at the current
	 * parse position. The parse position is restored afterwards.
	 */
	private int FindParenEnd(ScriptParseUtil parseInfo) {
		// The start is kept so the length can be measured and the caller's cursor restored at the
		// end.
		int start_pos = parseInfo.parse_pos;

		TokenResult tokenResult = new TokenResult();
		int end_ch = parseInfo.FindToken(tokenResult);
		int tlen = tokenResult.tlen;
		parseInfo.parse_pos += tlen;

		// Stack of open codes; the first token read is pushed without any check, so the measured
		// span starts at it.
		ArrayList<Integer> tokenList = new ArrayList<>();
		tokenList.add(end_ch);

		int ret;
		// The loop stops when FindToken returns zero or less, when a closing code meets a
		// non-matching top, or when the stack empties. Each break comes before the advance below,
		// so the token that ends the loop is not counted in the length. The pairs are 8478 closing
		// 8222, 8494 closing 8238 and 8510 closing 8254.
		while ((ret = parseInfo.FindToken(tokenResult)) > 0) {
			tlen = tokenResult.tlen;
			// a closing token has to match the innermost open one
			if (ret == 8478) {
				if (tokenList.get(tokenList.size() - 1) != 8222) {
					break;
				} else {
					tokenList.remove(tokenList.size() - 1);
					if (tokenList.size() <= 0) {
						break;
					}
				}
			} else if (ret == 8494) {
				if (tokenList.get(tokenList.size() - 1) != 8238) {
					break;
				} else {
					tokenList.remove(tokenList.size() - 1);
					if (tokenList.size() <= 0) {
						break;
					}
				}
			} else if (ret == 8510) {
				if (tokenList.get(tokenList.size() - 1) != 8254) {
					break;
				} else {
					tokenList.remove(tokenList.size() - 1);
					if (tokenList.size() <= 0) {
						break;
					}
				}
			} else if (ret == 8222 || ret == 8238 || ret == 8254) {
				// Any other code is only stepped over.
				tokenList.add(ret);
			}

			parseInfo.parse_pos += tlen;
		}

		// last_ret keeps the code that ended the scan, so a matched end can be told apart from a
		// mismatch or from running out of tokens.
		int len = parseInfo.parse_pos - start_pos;
		parseInfo.last_ret = ret;
		parseInfo.parse_pos = start_pos;

		return len;
	}

	/**
	 * Builds "strId.funcName = function (...)" behind a header comment and inserts it right after
	 * the token that precedes the target token, or at the end of text when there is no target;
	 * returns the insertion offset. The target is the token nearest the end with code 14669 whose
	 * next token has code 4625 and the text strId. Arguments are joined with ", ", so ["a","b"]
	 * gives "(a, b)" and an empty list gives "()". A negative indent skips autoIndent.
	 */
	public int insertScriptFunction(String strId, String funcName, java.util.List<String> argumentList,
			String funcBody, OutputArgument argument, int indent) throws UnsupportedEncodingException {
		int count = this.tokenList.size();
		ExprToken deleteToken = null;
		ExprToken lastBraceToken = null;

		// Scans from the end so the match closest to the end wins; a null entry ends the scan.
		for (int i = count - 1; i >= 0; --i) {
			ExprToken token = this.tokenList.get(i);
			if (token == null) {
				break;
			}

			if (token.token_len > 0 && token.token_code == 14669) {
				ExprToken nextToken = getNextToken(token.parse_pos);
				// The identifier is compared as given.
				String cmpId = strId;
				if (nextToken.token_code == 4625
						&& nextToken.token_str.equals(cmpId)) {
					deleteToken = token;
					break;
				}

				if (token.token_code == 8510 && lastBraceToken == null) {
					lastBraceToken = token;
				}

			}
		}

		ExprToken targetToken = null;
		if (deleteToken != null) {
			targetToken = deleteToken;
		} else {
			targetToken = lastBraceToken;
		}

		String returnStr = "\r\n" + "\r\n";
		returnStr += "/************************************************************************";
		returnStr += "\r\n";
		returnStr += "FUNCTION : ";
		returnStr += funcName;
		returnStr += "\r\n";
		returnStr += "DESCRIPTION : ";
		returnStr += "\r\n";
		returnStr += "RETURN : ";
		returnStr += "\r\n";
		returnStr += "************************************************************************/";
		returnStr += "\r\n";
		returnStr += strId;
		returnStr += ".";
		returnStr += funcName;
		returnStr += " = function (";

		int arguCount = argumentList.size();
		for (int i = 0; i < arguCount; i++) {
			returnStr += argumentList.get(i);
			if (arguCount > 1 && i < arguCount - 1) {
				returnStr += ", ";
			}
		}

		returnStr += ")" + "\r\n" + "{\t" + "\r\n";
		returnStr += funcBody;
		returnStr += "\r\n" + "};" + "\r\n";

		if (indent >= 0) {
			returnStr = this.autoIndent(returnStr, indent);
		}

		// Inserting at the end of the previous token means whitespace between it and the target
		// ends up after the inserted block.
		int preParseEndpos = this.text.length();
		if (targetToken != null) {
			ExprToken prevToken = this.getPreviousToken(targetToken.parse_pos);
			preParseEndpos = prevToken.parse_pos + prevToken.token_len;
		}
		this.text = this.text.substring(0, preParseEndpos) + returnStr + (this.text.length() > preParseEndpos ? this.text.substring(preParseEndpos) : "");

		// The whole rewritten text goes to the output, not only the inserted block.
		argument.setOutput(this.text);
		return preParseEndpos;
	}

	/**
	 * If a token covers pos and find reports an index above zero, returns the entry before it.
	 * Otherwise returns the entry before the first token that starts after pos, or null when that
	 * is the first entry or no token starts after pos.
	 */
	ExprToken getPreviousToken(int pos) {
		ExprToken token = getToken(pos);
		if (token != null) {
			int find = this.tokenList.find(token);
			if (find > 0) {
				ExprToken prevToken = this.tokenList.GetAt(find - 1);
				return prevToken;
			}
		}

		int count = this.tokenList.size();
		for (int i = 0; i < count; i++) {
			token = this.tokenList.GetAt(i);
			if (token.parse_pos > pos) {
				if (i != 0) {
					return this.tokenList.GetAt(i - 1);
				}
				break; // no token before the first one
			}
		}

		return null;
	}

	/**
	 * Returns the entry after the covering token when it is not the last one; otherwise the first
	 * token starting after pos among all entries but the last, or null.
	 */
	ExprToken getNextToken(int pos) {
		int count = this.tokenList.size();

		ExprToken token = getToken(pos);
		if (token != null) {
			int find = this.tokenList.find(token);
			if (find >= 0 && find < count - 1) {
				return this.tokenList.GetAt(find + 1);
			}
		}

		for (int i = 0; i < count - 1; i++) {
			token = this.tokenList.GetAt(i);
			if (token.parse_pos > pos) {
				return token;
			}
		}

		return null;
	}

	/**
	 * Linear scan for the first token whose span contains pos, e.g. a token at 10 with length 3
	 * matches pos 10 to 12. Zero-length tokens never match; null entries are skipped.
	 */
	ExprToken getToken(int pos) {
		int count = this.tokenList.size();

		for (int i = 0; i < count; i++) {
			ExprToken token = this.tokenList.GetAt(i);

			if (token == null) {
				continue;
			}

			if (token.parse_pos <= pos && token.parse_pos + token.token_len > pos) {
				return token;
			}
		}

		return null;
	}

	/**
	 * Re-indents source with tabs: lines are trimmed and rejoined, then each opening {, ( or [
	 * deepens later lines by one tab and each closing one takes a tab back. Output lines end in
	 * \r\n and start with baseIndent tabs plus the depth. For baseIndent 1, "{\nx;\n}" becomes
	 * "\t{\r\n\t\tx;\r\n\t}". Empty input yields "".
	 */
	public String autoIndent(String source, int baseIndent) {
		List<String> strList = new ArrayList<String>();
		int count = parseLine(source, strList);

		if (count == 0) {
			return "";
		}

		StringBuilder sourceStr = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sourceStr.append("\n");
			}

			// Trimming drops the old indentation so only bracket depth sets it.
			sourceStr.append(strList.get(i).trim());
		}

		source = sourceStr.toString();

		String indentStr = "";
		for (int i = 0; i < baseIndent; i++) {
			indentStr += "\t";
		}

		StringBuilder autoIndexStr = new StringBuilder();
		autoIndexStr.append(indentStr);
		String temp = "";
		int[] pos = {0};
		int indent = 0;
		int startPos = 0;
		int length = source.length();
		while (pos[0] < length) {
			char ch = source.charAt(pos[0]);
			startPos = pos[0];
			// comment
			if (this.checkComment(source, ch, pos, false)) {
				// pos[0] now sits on the comment's last character, so the slice runs through it;
				// line breaks inside are re-indented at the current depth.
				temp = source.substring(startPos, Math.min(startPos + (pos[0] - startPos) + 1, length));
				autoIndexStr.append(temp.replace("\n", "\r\n" + indentStr));
				pos[0]++;
				continue;
			}

			// string
			if (this.checkString(source, ch, pos, false)) {
				temp = source.substring(startPos, Math.min(startPos + (pos[0] - startPos) + 1, length));
				autoIndexStr.append(temp.replace("\n", "\r\n" + indentStr));
				pos[0]++;
				continue;
			}

			// A bracket after an odd number of backslashes is escaped and does not change depth.
			if ((ch == '{' || ch == '(' || ch == '[') && !checkBackslash(source, pos[0] - 1)) {
				indent++;
				indentStr = "";
				for (int i = 0; i < indent + baseIndent; i++) {
					indentStr += "\t";
				}
			} else if ((ch == '}' || ch == ')' || ch == ']') && !checkBackslash(source, pos[0] - 1)) {
				indent--;
				// Clamped at zero so extra closing brackets cannot produce negative indentation.
				if (indent < 0) {
					indent = 0;
				}
				indentStr = "";
				for (int i = 0; i < indent + baseIndent; i++) {
					indentStr += "\t";
				}

				// Removes one tab already written after the line break, so a closing bracket that
				// starts a line sits at the outer level.
				if (autoIndexStr.length() > 0 && autoIndexStr.charAt(autoIndexStr.length() - 1) == '\t') {
					autoIndexStr.deleteCharAt(autoIndexStr.length() - 1);
				}
			}

			if (ch == '\n') {
				autoIndexStr.append("\r\n");
				autoIndexStr.append(indentStr);
			}
			// switch (statement)
			else if ((ch == 'c' && checkWord(source, pos[0], "case"))
					|| (ch == 'd' && checkWord(source, pos[0], "default"))) {
				// case and default labels are pulled one tab out from the body; checkWord keeps
				// words such as "cases" from matching.
				if (autoIndexStr.length() > 0 && autoIndexStr.charAt(autoIndexStr.length() - 1) == '\t') {
					autoIndexStr.deleteCharAt(autoIndexStr.length() - 1);
				}
				autoIndexStr.append(ch);
			} else {
				autoIndexStr.append(ch);
			}

			pos[0]++;
		}

		return autoIndexStr.toString();
	}

	/**
	 * Splits on \r\n, \r or \n, adds the lines to strList and returns their count; a \r\n pair is
	 * one break. Inner empty lines are kept but a trailing break adds none, so "a\n\nb\n" gives
	 * "a", "", "b" and 3.
	 */
	int parseLine(String source, List<String> strList) {
		int line = 0;

		if (source.isEmpty()) {
			return line;
		}

		String lineStr = "";
		int length = source.length();
		for (int i = 0; i < length; i++) {
			char ch = source.charAt(i);
			if (ch == '\r' || ch == '\n') {
				strList.add(lineStr);
				lineStr = "";
				line++;
				if (ch == '\r') {
					if (i < length - 1 && source.charAt(i + 1) == '\n') {
						i++;
					}
				}
			} else {
				lineStr += ch;
			}
		}

		if (!lineStr.isEmpty()) {
			strList.add(lineStr);
			line++;
		}

		return line;
	}

	/**
	 * Counts the unbroken run of backslashes ending at pos; an odd count means the next character
	 * is escaped. Two backslashes before a quote give 2, so the quote is not escaped.
	 */
	boolean checkBackslash(String source, int pos) {
		if (pos < 0) {
			return false;
		}

		int count = 0;
		while (pos >= 0) {
			char ch = source.charAt(pos);
			if (ch != '\\') {
				break;
			}
			count++;
			pos--;
		}

		return count % 2 == 1;
	}

	boolean checkComment(String source, char ch, int[] pos, boolean reverse) {
		int length = source.length();
		if (ch == '/' && !checkBackslash(source, pos[0] - 1)) {
			if (reverse) {
				if (pos[0] > 0 && source.charAt(pos[0] - 1) == '*') {
					pos[0] -= 2;
					this.skipReverseComment(source, pos);
					return true;
				}
			} else {
				if (pos[0] + 1 < length) {
					char ch2 = source.charAt(pos[0] + 1);
					if (ch2 == '/') {
						pos[0] += 2;
						this.skipComment(source, pos, true);
						return true;
					} else if (ch2 == '*') {
						pos[0] += 2;
						this.skipComment(source, pos, false);
						return true;
					}
				}
			}
		}

		return false;
	}

	int skipReverseComment(String source, int[] pos) {
		while (pos[0] >= 0) {
			char ch = source.charAt(pos[0]);
			if (ch == '*' && pos[0] > 0) {
				if (source.charAt(pos[0] - 1) == '/') {
					pos[0]--;
					break;
				}
			}
			pos[0]--;
		}

		return pos[0];
	}

	int skipComment(String source, int[] pos, boolean single) {
		int length = source.length();
		while (pos[0] < length) {
			char ch = source.charAt(pos[0]);

			if (single) {
				if (ch == '\n' || ch == '\r') {
					break;
				}
			} else {
				if (ch == '*') {
					if (pos[0] + 1 < length) {
						if (source.charAt(pos[0] + 1) == '/') {
							pos[0]++;
							break;
						}
					}
				}
			}
			pos[0]++;
		}

		return pos[0];
	}

	/**
	 * Forward mode leaves pos on the matching closing quote, reverse mode on the opening one. A
	 * quote of the other kind inside, as in "it's", does not end the string.
	 */
	boolean checkString(String source, char ch, int[] pos, boolean reverse) {
		if (!reverse) {
			if (ch == '\'' && !checkBackslash(source, pos[0] - 1)) {
				pos[0]++;
				this.skipString(source, pos, '\'');
				return true;
			} else {
				if (ch == '\"' && !checkBackslash(source, pos[0] - 1)) {
					pos[0]++;
					this.skipString(source, pos, '\"');
					return true;
				}
			}
		} else {
			if (checkBackslash(source, pos[0] - 1)) {
				return false;
			}

			if (ch == '\'') {
				pos[0]--;
				this.skipReverseString(source, pos, '\'');
				return true;
			} else if (ch == '\"') {
				pos[0]--;
				this.skipReverseString(source, pos, '\"');
				return true;
			}
		}

		return false;
	}

	/**
	 * Stops at the first unescaped chEnd; an unterminated string leaves pos at the text length.
	 */
	int skipString(String source, int[] pos, char chEnd) {
		int length = source.length();
		while (pos[0] < length) {
			char ch = source.charAt(pos[0]);
			if (ch == chEnd && !checkBackslash(source, pos[0] - 1)) {
				break;
			}
			pos[0]++;
		}

		return pos[0];
	}

	/**
	 * Backward counterpart; pos ends at -1 when no unescaped chEnd remains.
	 */
	int skipReverseString(String source, int[] pos, char chEnd) {
		while (pos[0] >= 0) {
			char ch = source.charAt(pos[0]);
			if (ch == chEnd && !checkBackslash(source, pos[0] - 1)) {
				break;
			}
			pos[0]--;
		}

		return pos[0];
	}

	/**
	 * Whole-word test: word must appear at pos with no letter, digit or underscore directly before
	 * or after it, so "case" matches in "case 1:" but not in "lowercase" or "cases".
	 */
	boolean checkWord(String source, int pos, String word) {
		int length = word.length();

		if (source.length() < pos + length) {
			return false;
		}

		if (pos > 0) {
			char ch = source.charAt(pos - 1);
			if (Character.isLetter(ch) || Character.isDigit(ch) || ch == '_') {
				return false;
			}
		}

		if (source.length() > pos + length) {
			char ch = source.charAt(pos + length);
			if (Character.isLetter(ch) || Character.isDigit(ch) || ch == '_') {
				return false;
			}
		}

		source = source.substring(pos, pos + length);
		return word.equals(source);
	}
}
