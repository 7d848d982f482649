/*
 * ScriptMigrator: the rewrite. Compress writes the tokens again without comments and without the
 * white space that no token needs; a line break stays where it ends a statement (where the parser
 * inserted a semicolon for it). Shrink also gives each function's own parameters and variables
 * short names, but not in a function that uses eval or with, itself or in a function inside it
 * (eval code sees the names of every function around it), unless ignoreEval is set, nor in the
 * function given to registerScript (see ScriptParser.parseArguments).
 */
function ScriptMigrator(options) {
	this.shrink = !!options.shrink;
	this.ignoreEval = !!options.ignoreEval;
}

ScriptMigrator.prototype.migrate = function(source) {
	var tokens = new JSTokenizer(source).tokenize();
	var info = new ScriptParser(tokens).parse();
	if (this.shrink) {
		this.renameScope(info.global);
	}
	return this.write(tokens);
};

/*
 * One shrink job as main runs it: argv as makeArguments builds it, read and write the file
 * functions of the engine. Returns the reply: "Success : compress completed : out" or
 * "Failed : reason"; a script that cannot be read is a failure, not an exception.
 */
ScriptMigrator.run = function(argv, ignoreEvalMode, readFile, writeFile) {
	var options = MigratorBase.parseArguments(argv, ignoreEvalMode), result;
	if (options.input === null || options.output === null) {
		return "Failed : -FILE and -O are required";
	}
	try {
		result = new ScriptMigrator(options).migrate(String(readFile(options.input)));
		writeFile(options.output, result);
	} catch (e) {
		return "Failed : " + options.input + " : " + String(e instanceof MigratorBase.SourceError ? e : (e && e.message) || e);
	}
	return "Success : compress completed : " + options.output;
};

// ---- shrink

ScriptMigrator.prototype.isRenamed = function(scope) {
	if (scope.kind === "global" || scope.keepNames) return false;
	if (scope.usesWith || (scope.usesEval && !this.ignoreEval)) return false;
	return scope.kind === "function" || this.isRenamed(scope.varScope);
};

/*
 * Outer scopes first: a new name must not hide a name the scope (or a scope inside it) uses from
 * outside, in its final form, nor a name declared in an inner scope that keeps its names.
 */
ScriptMigrator.prototype.renameScope = function(scope) {
	var avoid, bindings, i, n = 0, name;
	if (this.isRenamed(scope) && scope.bindings.length > 0) {
		avoid = {};
		this.collectAvoid(scope, scope.depth, avoid);
		// the most used names get the shortest names
		bindings = scope.bindings.slice(0);
		for (i = 0; i < bindings.length; i++) {
			bindings[i].order = i;
		}
		bindings.sort(function(x, y) {
			return (y.uses - x.uses) || (x.order - y.order);
		});
		for (i = 0; i < bindings.length; i++) {
			do {
				name = ScriptMigrator.shortName(n++);
			} while (avoid.hasOwnProperty("$" + name) || MigratorBase.has(MigratorBase.RESERVED, name));
			bindings[i].newName = name;
		}
	}
	for (i = 0; i < scope.children.length; i++) {
		this.renameScope(scope.children[i]);
	}
};

ScriptMigrator.prototype.collectAvoid = function(scope, depth, avoid) {
	var i, token, binding;
	for (i = 0; i < scope.refs.length; i++) {
		token = scope.refs[i];
		binding = token.binding;
		if (!binding) {
			avoid["$" + token.value] = true;
		} else if (binding.scope.depth < depth) {
			avoid["$" + (binding.newName || binding.name)] = true;
		}
	}
	if (scope.depth > depth && !this.isRenamed(scope)) {
		for (i = 0; i < scope.bindings.length; i++) {
			avoid["$" + scope.bindings[i].name] = true;
		}
	}
	for (i = 0; i < scope.children.length; i++) {
		this.collectAvoid(scope.children[i], depth, avoid);
	}
};

ScriptMigrator.FIRST_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_$";
ScriptMigrator.CHARS = ScriptMigrator.FIRST_CHARS + "0123456789";

// 0 -> a, 1 -> b, ..., 54 -> aa, ...
ScriptMigrator.shortName = function(n) {
	var first = ScriptMigrator.FIRST_CHARS, chars = ScriptMigrator.CHARS;
	var name = first.charAt(n % first.length);
	n = Math.floor(n / first.length);
	while (n > 0) {
		n--;
		name += chars.charAt(n % chars.length);
		n = Math.floor(n / chars.length);
	}
	return name;
};

// ---- compress

ScriptMigrator.prototype.write = function(tokens) {
	var out = [], prev = null, i, t, text;
	for (i = 0; i < tokens.length; i++) {
		t = tokens[i];
		if (t.type === "eof") break;
		text = t.binding && t.binding.newName ? t.binding.newName : t.value;
		if (t.shorthand && text !== t.value) {
			// { name } keeps its property name
			text = t.value + ":" + text;
		}
		if (prev) {
			if (t.asi) {
				out.push("\n");
			} else if (ScriptMigrator.needsSpace(prev, out[out.length - 1], t, text)) {
				out.push(" ");
			}
		}
		out.push(text);
		prev = t;
	}
	return out.join("");
};

/*
 * Whether two tokens written side by side would read as other tokens.
 */
ScriptMigrator.needsSpace = function(prev, prevText, t, text) {
	var a = prevText.charAt(prevText.length - 1), b = text.charAt(0);
	var bWord = MigratorBase.isIdentPart(b.charCodeAt(0));
	if (bWord && MigratorBase.isIdentPart(a.charCodeAt(0))) return true;
	if (prev.type === "num" && b === ".") return true;
	if ((a === "+" || a === "-") && b === a) return true;
	if (prev.type === "regex" && bWord) return true;
	if (a === "/" && (b === "/" || b === "*")) return true;
	if (prevText === "<" && b === "!") return true;
	if (prevText === "--" && b === ">") return true;
	return false;
};
