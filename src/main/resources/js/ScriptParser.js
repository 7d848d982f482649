/*
 * ScriptParser: reads the tokens of an ES5 script by its grammar and fills a ScriptInfo: the
 * scopes, the names declared in them and the identifier tokens used in them (property names and
 * labels are no names). Of ES2015 it knows let and const, for-of, arrow functions, template
 * literals, shorthand and computed properties, methods, spread, rest and default parameters; a
 * script that uses more (classes, destructuring, generators) or breaks the grammar raises a
 * MigratorBase.SourceError.
 */
function ScriptParser(tokens) {
	this.tokens = tokens;
	this.p = 0;
	this.info = new ScriptInfo(tokens);
	this.scope = this.info.global;
}

ScriptParser.BINARY = {
	"||": 1, "&&": 2, "|": 3, "^": 4, "&": 5, "==": 6, "!=": 6, "===": 6, "!==": 6,
	"<": 7, ">": 7, "<=": 7, ">=": 7, "instanceof": 7, "in": 7, "<<": 8, ">>": 8, ">>>": 8,
	"+": 9, "-": 9, "*": 10, "/": 10, "%": 10
};

ScriptParser.ASSIGN = MigratorBase.toSet("= += -= *= /= %= <<= >>= >>>= &= |= ^=");
ScriptParser.UNARY = MigratorBase.toSet("! ~ + - typeof void delete ++ --");

ScriptParser.prototype.parse = function() {
	while (this.peek().type !== "eof") {
		this.parseStatement();
	}
	this.info.resolve();
	return this.info;
};

// ---- token helpers

ScriptParser.prototype.peek = function() {
	return this.tokens[this.p];
};

ScriptParser.prototype.next = function() {
	return this.tokens[this.p++];
};

ScriptParser.prototype.is = function(value) {
	var t = this.tokens[this.p];
	return (t.type === "punc" || t.type === "name") && t.value === value;
};

ScriptParser.prototype.eat = function(value) {
	if (this.is(value)) {
		this.p++;
		return true;
	}
	return false;
};

ScriptParser.prototype.expect = function(value) {
	if (!this.eat(value)) this.unexpected();
};

ScriptParser.prototype.unexpected = function() {
	var t = this.peek();
	MigratorBase.fail(t.type === "eof" ? "Unexpected end of input" : "Unexpected token " + t.value, t.line);
};

ScriptParser.prototype.isIdentifier = function(t) {
	return t.type === "name" && !MigratorBase.has(MigratorBase.RESERVED, t.value);
};

ScriptParser.prototype.identifier = function() {
	var t = this.peek();
	if (!this.isIdentifier(t)) this.unexpected();
	this.p++;
	return t;
};

// a semicolon, or a place where one is inserted; where a line break stands for it, the token
// after it is marked, so that the rewrite keeps that line break
ScriptParser.prototype.semicolon = function() {
	var t = this.peek();
	if (this.eat(";") || this.is("}") || t.type === "eof") return;
	if (!t.nl) this.unexpected();
	t.asi = true;
};

// ---- statements

ScriptParser.prototype.parseStatement = function() {
	var t = this.peek(), label;
	if (t.type === "punc") {
		if (t.value === "{") return this.parseBlock(true);
		if (t.value === ";") return this.next();
	} else if (t.type === "name") {
		switch (t.value) {
		case "var":
			this.next();
			this.parseVars(false, false);
			return this.semicolon();
		case "let":
		case "const":
			if (this.isIdentifier(this.tokens[this.p + 1])) {
				this.next();
				this.parseVars(false, true);
				return this.semicolon();
			}
			break;
		case "if":
			this.next();
			this.parseParenExpression();
			this.parseStatement();
			if (this.eat("else")) this.parseStatement();
			return;
		case "do":
			this.next();
			this.parseStatement();
			this.expect("while");
			this.parseParenExpression();
			if (!this.eat(";") && this.peek().nl) this.peek().asi = true;
			return;
		case "while":
		case "with":
			this.next();
			if (t.value === "with") this.scope.markUp("usesWith");
			this.parseParenExpression();
			return this.parseStatement();
		case "for":
			return this.parseFor();
		case "continue":
		case "break":
			this.next();
			if (this.isIdentifier(this.peek()) && !this.peek().nl) this.next();
			return this.semicolon();
		case "return":
			this.next();
			if (!this.is(";") && !this.is("}") && !this.peek().nl && this.peek().type !== "eof") this.parseExpression(false);
			return this.semicolon();
		case "throw":
			this.next();
			if (this.peek().nl) MigratorBase.fail("Line break after throw", t.line);
			this.parseExpression(false);
			return this.semicolon();
		case "switch":
			return this.parseSwitch();
		case "try":
			return this.parseTry();
		case "debugger":
			this.next();
			return this.semicolon();
		case "function":
			this.next();
			return this.parseFunction(true);
		}
		if (this.isIdentifier(t) && this.tokens[this.p + 1].value === ":" && this.tokens[this.p + 1].type === "punc") {
			// a label
			this.p += 2;
			return this.parseStatement();
		}
	}
	this.parseExpression(false);
	this.semicolon();
};

// { statements }; a block of its own (not a function body) is a scope for let and const
ScriptParser.prototype.parseBlock = function(ownScope) {
	var outer = this.scope;
	this.expect("{");
	if (ownScope) this.scope = new ScriptInfo.Scope(outer, "block");
	while (!this.eat("}")) {
		if (this.peek().type === "eof") this.unexpected();
		this.parseStatement();
	}
	this.scope = outer;
};

ScriptParser.prototype.parseParenExpression = function() {
	this.expect("(");
	this.parseExpression(false);
	this.expect(")");
};

// var a = 1, b; returns the count of declarations. let and const declare in the block.
ScriptParser.prototype.parseVars = function(noIn, lexical) {
	var count = 0, t;
	do {
		t = this.identifier();
		(lexical ? this.scope : this.scope.varScope).declare(t.value);
		this.scope.use(t);
		if (this.eat("=")) this.parseAssign(noIn);
		count++;
	} while (this.eat(","));
	return count;
};

// for (;;), for (in), for (of); a let or const in the head belongs to the loop
ScriptParser.prototype.parseFor = function() {
	var outer = this.scope, count = 0, lexical;
	this.next();
	this.expect("(");
	this.scope = new ScriptInfo.Scope(outer, "block");
	lexical = (this.is("let") || this.is("const")) && this.isIdentifier(this.tokens[this.p + 1]);
	if (lexical || this.is("var")) {
		this.next();
		count = this.parseVars(true, lexical);
	} else if (!this.is(";")) {
		this.parseExpression(true);
		count = 1;
	}
	if (count === 1 && (this.eat("in") || this.eat("of"))) {
		this.parseExpression(false);
	} else {
		this.expect(";");
		if (!this.is(";")) this.parseExpression(false);
		this.expect(";");
		if (!this.is(")")) this.parseExpression(false);
	}
	this.expect(")");
	this.parseStatement();
	this.scope = outer;
};

ScriptParser.prototype.parseSwitch = function() {
	var outer = this.scope, hasDefault = false;
	this.next();
	this.parseParenExpression();
	this.expect("{");
	this.scope = new ScriptInfo.Scope(outer, "block");
	while (!this.eat("}")) {
		if (this.eat("case")) {
			this.parseExpression(false);
		} else if (!hasDefault && this.eat("default")) {
			hasDefault = true;
		} else {
			this.unexpected();
		}
		this.expect(":");
		while (!this.is("case") && !this.is("default") && !this.is("}")) {
			if (this.peek().type === "eof") this.unexpected();
			this.parseStatement();
		}
	}
	this.scope = outer;
};

ScriptParser.prototype.parseTry = function() {
	var outer = this.scope, handled = false, t;
	this.next();
	this.parseBlock(true);
	if (this.eat("catch")) {
		this.expect("(");
		this.scope = new ScriptInfo.Scope(outer, "catch");
		t = this.identifier();
		this.scope.declare(t.value);
		this.scope.use(t);
		this.expect(")");
		this.parseBlock(false);
		this.scope = outer;
		handled = true;
	}
	if (this.eat("finally")) {
		this.parseBlock(true);
		handled = true;
	}
	if (!handled) this.unexpected();
};

/*
 * After "function": [name] (params) { body }. A declaration's name belongs to the scope around
 * it, a function expression's name to the function itself.
 */
ScriptParser.prototype.parseFunction = function(isDeclaration) {
	var outer = this.scope, name = null;
	if (isDeclaration || this.isIdentifier(this.peek())) {
		name = this.identifier();
	}
	this.scope = this.info.newFunction(outer);
	if (name) {
		if (isDeclaration) {
			outer.varScope.declare(name.value);
			outer.use(name);
		} else {
			this.scope.declare(name.value);
			this.scope.use(name);
		}
	}
	this.parseFunctionRest();
	this.scope = outer;
};

// (params) { body } in the current, new scope
ScriptParser.prototype.parseFunctionRest = function() {
	this.parseParameters();
	this.parseBlock(false);
};

// (a, b = 1, ...c)
ScriptParser.prototype.parseParameters = function() {
	var t, rest;
	this.expect("(");
	while (!this.eat(")")) {
		rest = this.eat("...");
		t = this.identifier();
		this.scope.declare(t.value);
		this.scope.use(t);
		if (!rest && this.eat("=")) this.parseAssign(false);
		if (rest) {
			this.expect(")");
			return;
		}
		if (!this.is(")")) this.expect(",");
	}
};

// a => ..., (a, b) => ...: is one here?
ScriptParser.prototype.isArrow = function() {
	var t = this.peek(), after;
	if (this.isIdentifier(t)) {
		after = this.tokens[this.p + 1];
	} else if (t.type === "punc" && t.value === "(" && t.closer) {
		after = this.tokens[t.closer.index + 1];
	} else {
		return false;
	}
	return after.type === "punc" && after.value === "=>";
};

ScriptParser.prototype.parseArrow = function(noIn) {
	var outer = this.scope, t;
	this.scope = this.info.newFunction(outer);
	if (this.is("(")) {
		this.parseParameters();
	} else {
		t = this.identifier();
		this.scope.declare(t.value);
		this.scope.use(t);
	}
	this.expect("=>");
	if (this.is("{")) {
		this.parseBlock(false);
	} else {
		this.parseAssign(noIn);
	}
	this.scope = outer;
};

// ---- expressions

ScriptParser.prototype.parseExpression = function(noIn) {
	do {
		this.parseAssign(noIn);
	} while (this.eat(","));
};

ScriptParser.prototype.parseAssign = function(noIn) {
	var t;
	if (this.isArrow()) return this.parseArrow(noIn);
	this.parseConditional(noIn);
	t = this.peek();
	if (t.type === "punc" && MigratorBase.has(ScriptParser.ASSIGN, t.value)) {
		this.next();
		this.parseAssign(noIn);
	}
};

ScriptParser.prototype.parseConditional = function(noIn) {
	this.parseBinary(0, noIn);
	if (this.eat("?")) {
		this.parseAssign(false);
		this.expect(":");
		this.parseAssign(noIn);
	}
};

ScriptParser.prototype.parseBinary = function(minPrec, noIn) {
	var t, prec;
	this.parseUnary();
	for (;;) {
		t = this.peek();
		if ((t.type !== "punc" && t.type !== "name") || !ScriptParser.BINARY.hasOwnProperty(t.value)) return;
		if (t.type === "name" && t.value !== "in" && t.value !== "instanceof") return;
		if (noIn && t.value === "in") return;
		prec = ScriptParser.BINARY[t.value];
		if (prec <= minPrec) return;
		this.next();
		this.parseBinary(prec, noIn);
	}
};

ScriptParser.prototype.parseUnary = function() {
	var t = this.peek();
	if ((t.type === "punc" || t.type === "name") && MigratorBase.has(ScriptParser.UNARY, t.value)) {
		this.next();
		return this.parseUnary();
	}
	this.parseLeftHandSide();
	t = this.peek();
	if ((t.value === "++" || t.value === "--") && t.type === "punc" && !t.nl) this.next();
};

// member access, calls and new
ScriptParser.prototype.parseLeftHandSide = function() {
	this.parseMember();
	for (;;) {
		if (this.is("(")) {
			this.parseArguments();
		} else if (!this.parseMemberSuffix()) {
			return;
		}
	}
};

ScriptParser.prototype.parseMember = function() {
	if (this.eat("new")) {
		this.parseMember();
		if (this.is("(")) this.parseArguments();
	} else {
		this.parsePrimary();
	}
	while (this.parseMemberSuffix()) {
		// more of a.b[c]
	}
};

ScriptParser.prototype.parseMemberSuffix = function() {
	var t = this.peek();
	if (this.eat(".")) {
		if (this.next().type !== "name") {
			this.p--;
			this.unexpected();
		}
		return true;
	}
	if (this.eat("[")) {
		this.parseExpression(false);
		this.expect("]");
		return true;
	}
	if (t.type === "tmpl" && t.value.charAt(0) === "`") {
		// a tagged template
		this.parseTemplate();
		return true;
	}
	return false;
};

/*
 * (arguments). A function given to registerScript is the body of a form or script source, whose
 * own names (the script's top-level functions and variables, and the parameters the framework
 * passes) other scripts reach by name through includes: it keeps them.
 */
ScriptParser.prototype.parseArguments = function() {
	var callee = this.tokens[this.p - 1], script, first;
	script = callee && callee.type === "name" && callee.value === "registerScript";
	this.expect("(");
	while (!this.eat(")")) {
		this.eat("...");
		first = this.info.functions.length;
		if (script && this.is("function")) {
			this.parseAssign(false);
			this.info.functions[first].keepNames = true;
		} else {
			this.parseAssign(false);
		}
		if (!this.is(")")) this.expect(",");
	}
};

ScriptParser.prototype.parseTemplate = function() {
	var t = this.next();
	while (t.value.charAt(t.value.length - 1) !== "`") {
		this.parseExpression(false);
		t = this.next();
		if (t.type !== "tmpl") {
			this.p--;
			this.unexpected();
		}
	}
};

ScriptParser.prototype.parsePrimary = function() {
	var t = this.peek();
	switch (t.type) {
	case "num":
	case "str":
	case "regex":
		this.next();
		return;
	case "tmpl":
		if (t.value.charAt(0) !== "`") this.unexpected();
		return this.parseTemplate();
	case "name":
		if (t.value === "this" || t.value === "null" || t.value === "true" || t.value === "false") {
			this.next();
			return;
		}
		if (t.value === "function") {
			this.next();
			return this.parseFunction(false);
		}
		this.scope.use(this.identifier());
		return;
	case "punc":
		if (t.value === "(") {
			this.next();
			this.parseExpression(false);
			this.expect(")");
			return;
		}
		if (t.value === "[") return this.parseArray();
		if (t.value === "{") return this.parseObject();
	}
	this.unexpected();
};

ScriptParser.prototype.parseArray = function() {
	this.expect("[");
	while (!this.eat("]")) {
		if (this.eat(",")) continue;
		this.eat("...");
		this.parseAssign(false);
		if (!this.is("]")) this.expect(",");
	}
};

ScriptParser.prototype.parseObject = function() {
	var t;
	this.expect("{");
	while (!this.eat("}")) {
		t = this.propertyName();
		if (t.type === "name" && (t.value === "get" || t.value === "set") && !this.is(":") && !this.is("(") &&
				!this.is(",") && !this.is("}")) {
			// get name() { } / set name(v) { }
			this.propertyName();
			this.parseMethod();
		} else if (this.is("(")) {
			// name() { }
			this.parseMethod();
		} else if (t.type === "name" && (this.is(",") || this.is("}"))) {
			// { name } stands for { name: name }
			this.scope.use(this.isIdentifier(t) ? t : this.unexpected());
			t.shorthand = true;
		} else {
			this.expect(":");
			this.parseAssign(false);
		}
		if (!this.is("}")) this.expect(",");
	}
};

ScriptParser.prototype.parseMethod = function() {
	var outer = this.scope;
	this.scope = this.info.newFunction(outer);
	this.parseFunctionRest();
	this.scope = outer;
};

// a name, string or number, or [computed]
ScriptParser.prototype.propertyName = function() {
	var t = this.next();
	if (t.type === "punc" && t.value === "[") {
		this.parseAssign(false);
		this.expect("]");
	} else if (t.type !== "name" && t.type !== "str" && t.type !== "num") {
		this.p--;
		this.unexpected();
	}
	return t;
};
