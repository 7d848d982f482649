/*
 * JSTokenizer: splits a script into tokens. It knows strings, template literals, regular
 * expressions and comments. Comments are dropped; a token remembers whether a line break (also
 * one inside a comment) stood before it.
 *
 * Token: { type, value, line, nl, index }; a "(" knows its ")" (closer) and the token before it
 * (before), a ")" its "(" (opener).
 *   type "name" (identifier or keyword), "num", "str", "regex", "tmpl" (a template piece from
 *   "`" or "}" up to "${" or "`", as written), "punc", "eof".
 */
function JSTokenizer(source) {
	this.src = source;
	this.pos = 0;
	this.line = 1;
	this.tokens = [];
	this.parens = [];     // the open "(" tokens
	this.templates = [];  // for each open "${": the count of "{" opened inside it
}

JSTokenizer.PUNCTUATORS = MigratorBase.toSet(">>>= ... === !== **= <<= >>= >>> " +
		"=> == != <= >= && || ++ -- += -= *= /= %= &= |= ^= << >> ** " +
		"{ } ( ) [ ] ; , < > + - * / % & | ^ ! ~ ? : = .");

JSTokenizer.prototype.tokenize = function() {
	var nl = false, c, line, token;
	for (;;) {
		nl = this.skipSpace() || nl;
		if (this.pos >= this.src.length) {
			this.tokens.push({ type: "eof", value: "", line: this.line, nl: true });
			return this.tokens;
		}
		line = this.line;
		c = this.src.charCodeAt(this.pos);
		if (MigratorBase.isIdentStart(c)) {
			token = this.readWord();
		} else if (MigratorBase.isDigit(c) || (c === 46 && MigratorBase.isDigit(this.src.charCodeAt(this.pos + 1)))) {
			token = this.readNumber();
		} else if (c === 34 || c === 39) {
			token = this.readString(c);
		} else if (c === 96) {
			token = this.readTemplate();
		} else if (c === 125 && this.templates.length > 0 && this.templates[this.templates.length - 1] === 0) {
			this.templates.pop();
			token = this.readTemplate();
		} else if (c === 47 && this.regexAllowed()) {
			token = this.readRegex();
		} else {
			token = this.readPunctuator();
		}
		token.line = line;
		token.nl = nl;
		token.index = this.tokens.length;
		nl = false;
		this.tokens.push(token);
	}
};

JSTokenizer.prototype.fail = function(message) {
	MigratorBase.fail(message, this.line);
};

/*
 * Skips white space and comments. Returns true when a line break was among them.
 */
JSTokenizer.prototype.skipSpace = function() {
	var src = this.src, length = src.length, nl = false, c, end, comment;
	while (this.pos < length) {
		c = src.charCodeAt(this.pos);
		if (c === 32 || c === 9) {
			this.pos++;
		} else if (c === 10) {
			this.line++;
			nl = true;
			this.pos++;
		} else if (c === 47 && src.charCodeAt(this.pos + 1) === 47) {
			for (this.pos += 2; this.pos < length; this.pos++) {
				c = src.charCodeAt(this.pos);
				if (c === 10 || c === 13 || c === 0x2028 || c === 0x2029) break;
			}
		} else if (c === 47 && src.charCodeAt(this.pos + 1) === 42) {
			end = src.indexOf("*/", this.pos + 2);
			if (end < 0) {
				this.fail("Unterminated comment");
			}
			comment = src.substring(this.pos, end);
			if (/[\n\r\u2028\u2029]/.test(comment)) {
				nl = true;
				this.line += comment.split("\n").length - 1;
			}
			this.pos = end + 2;
		} else if (MigratorBase.isLineBreak(c)) {
			nl = true;
			this.pos++;
		} else if (MigratorBase.isSpace(c)) {
			this.pos++;
		} else {
			break;
		}
	}
	return nl;
};

JSTokenizer.prototype.readWord = function() {
	var src = this.src, length = src.length, start = this.pos, c;
	for (this.pos++; this.pos < length; this.pos++) {
		c = src.charCodeAt(this.pos);
		if (!((c >= 97 && c <= 122) || (c >= 65 && c <= 90) || (c >= 48 && c <= 57) || c === 36 || c === 95) &&
				(c < 92 || !MigratorBase.isIdentPart(c))) {
			break;
		}
	}
	return { type: "name", value: src.substring(start, this.pos) };
};

JSTokenizer.prototype.readNumber = function() {
	var src = this.src, start = this.pos, c;
	c = src.charCodeAt(this.pos + 1);
	if (src.charCodeAt(this.pos) === 48 && (c === 120 || c === 88)) {
		this.pos += 2;
		while (this.pos < src.length && /[0-9a-fA-F]/.test(src.charAt(this.pos))) {
			this.pos++;
		}
	} else {
		this.readDigits();
		if (src.charCodeAt(this.pos) === 46) {
			this.pos++;
			this.readDigits();
		}
		c = src.charCodeAt(this.pos);
		if (c === 101 || c === 69) {
			this.pos++;
			c = src.charCodeAt(this.pos);
			if (c === 43 || c === 45) this.pos++;
			if (!MigratorBase.isDigit(src.charCodeAt(this.pos))) this.fail("Invalid number");
			this.readDigits();
		}
	}
	if (this.pos < src.length && MigratorBase.isIdentStart(src.charCodeAt(this.pos))) {
		this.fail("Identifier directly after number");
	}
	return { type: "num", value: src.substring(start, this.pos) };
};

JSTokenizer.prototype.readDigits = function() {
	while (this.pos < this.src.length && MigratorBase.isDigit(this.src.charCodeAt(this.pos))) {
		this.pos++;
	}
};

JSTokenizer.prototype.readString = function(quote) {
	var src = this.src, start = this.pos, c;
	this.pos++;
	for (;;) {
		if (this.pos >= src.length) this.fail("Unterminated string");
		c = src.charCodeAt(this.pos);
		if (c === quote) {
			this.pos++;
			break;
		}
		if (c === 92) {
			// an escape; a backslash before a line break continues the string
			this.pos++;
			if (src.charCodeAt(this.pos) === 13 && src.charCodeAt(this.pos + 1) === 10) this.pos++;
			if (src.charCodeAt(this.pos) === 10) this.line++;
		} else if (MigratorBase.isLineBreak(c)) {
			this.fail("Unterminated string");
		}
		this.pos++;
	}
	return { type: "str", value: src.substring(start, this.pos) };
};

/*
 * Reads a template piece from "`" or "}" up to and including "${" or the closing "`".
 */
JSTokenizer.prototype.readTemplate = function() {
	var src = this.src, start = this.pos, c;
	this.pos++;
	for (;;) {
		if (this.pos >= src.length) this.fail("Unterminated template literal");
		c = src.charCodeAt(this.pos);
		if (c === 96) {
			this.pos++;
			return { type: "tmpl", value: src.substring(start, this.pos) };
		}
		if (c === 36 && src.charCodeAt(this.pos + 1) === 123) {
			this.pos += 2;
			this.templates.push(0);
			return { type: "tmpl", value: src.substring(start, this.pos) };
		}
		if (c === 92) this.pos++;
		if (src.charCodeAt(this.pos) === 10) this.line++;
		this.pos++;
	}
};

JSTokenizer.prototype.readRegex = function() {
	var src = this.src, start = this.pos, inClass = false, c;
	this.pos++;
	for (;;) {
		if (this.pos >= src.length) this.fail("Unterminated regular expression");
		c = src.charCodeAt(this.pos);
		if (MigratorBase.isLineBreak(c)) this.fail("Unterminated regular expression");
		if (c === 92) {
			this.pos++;
			if (MigratorBase.isLineBreak(src.charCodeAt(this.pos))) this.fail("Unterminated regular expression");
		} else if (c === 91) {
			inClass = true;
		} else if (c === 93) {
			inClass = false;
		} else if (c === 47 && !inClass) {
			this.pos++;
			break;
		}
		this.pos++;
	}
	while (this.pos < src.length && MigratorBase.isIdentPart(src.charCodeAt(this.pos))) {
		this.pos++;
	}
	return { type: "regex", value: src.substring(start, this.pos) };
};

JSTokenizer.prototype.readPunctuator = function() {
	var length, p, token, depth;
	// the longest punctuator that stands here
	for (length = 4; length > 0; length--) {
		p = this.src.substr(this.pos, length);
		if (p.length === length && MigratorBase.has(JSTokenizer.PUNCTUATORS, p)) {
			this.pos += p.length;
			token = { type: "punc", value: p };
			depth = this.templates.length - 1;
			if (p === "(") {
				token.before = this.tokens[this.tokens.length - 1];
				this.parens.push(token);
			} else if (p === ")" && this.parens.length > 0) {
				token.opener = this.parens.pop();
				token.opener.closer = token;
			} else if (p === "{" && depth >= 0) {
				this.templates[depth]++;
			} else if (p === "}" && depth >= 0) {
				this.templates[depth]--;
			}
			return token;
		}
	}
	this.fail("Unexpected character '" + this.src.charAt(this.pos) + "'");
};

/*
 * Whether a "/" here starts a regular expression rather than a division, judged by the token
 * before it.
 */
JSTokenizer.prototype.regexAllowed = function() {
	var prev = this.tokens[this.tokens.length - 1], before;
	if (!prev) return true;
	switch (prev.type) {
	case "num":
	case "str":
	case "regex":
		return false;
	case "tmpl":
		return prev.value.charAt(prev.value.length - 1) !== "`";
	case "name":
		// a keyword after "." is a property name
		before = this.tokens[this.tokens.length - 2];
		return MigratorBase.has(MigratorBase.BEFORE_EXPRESSION, prev.value) && !(before && before.value === "." && before.type === "punc");
	}
	if (prev.value === ")") {
		// ")" of if (...), while (...), for (...), with (...) ends a head: a statement follows
		before = prev.opener && prev.opener.before;
		return !!before && before.type === "name" &&
				(before.value === "if" || before.value === "while" || before.value === "for" || before.value === "with");
	}
	return prev.value !== "]" && prev.value !== "++" && prev.value !== "--";
};
