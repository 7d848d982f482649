/*
 * MigratorBase: what the tokenizer, the parser and the rewrite share.
 * Character classes, the reserved words, the error a source error raises, and the reading of
 * the shrink arguments ["", "-FILE", in, "-O", out, "-SHRINK"?, "-IGNOREEVAL"?].
 * Plain ES5, so that Rhino, Nashorn, GraalVM and Node load it alike.
 */
var MigratorBase = {};

MigratorBase.toSet = function(words) {
	var set = {}, list = words.split(" "), i;
	for (i = 0; i < list.length; i++) {
		set["$" + list[i]] = true;
	}
	return set;
};

MigratorBase.has = function(set, name) {
	return set.hasOwnProperty("$" + name);
};

// Words that can never be a variable name.
MigratorBase.RESERVED = MigratorBase.toSet("break case catch continue debugger default delete do else finally for " +
		"function if in instanceof new return switch this throw try typeof var void while with null true false " +
		"class const enum export extends import super");

// Words after which a "/" starts a regular expression.
MigratorBase.BEFORE_EXPRESSION = MigratorBase.toSet("return typeof instanceof in new delete void throw case do else");

MigratorBase.isLineBreak = function(c) {
	return c === 10 || c === 13 || c === 0x2028 || c === 0x2029;
};

MigratorBase.isSpace = function(c) {
	return c === 32 || c === 9 || c === 11 || c === 12 || c === 0xa0 || c === 0xfeff || c === 0x1680 ||
			(c >= 0x2000 && c <= 0x200a) || c === 0x202f || c === 0x205f || c === 0x3000;
};

MigratorBase.isIdentStart = function(c) {
	return (c >= 97 && c <= 122) || (c >= 65 && c <= 90) || c === 36 || c === 95 || c === 92 ||
			(c > 127 && !MigratorBase.isSpace(c) && !MigratorBase.isLineBreak(c));
};

MigratorBase.isIdentPart = function(c) {
	return MigratorBase.isIdentStart(c) || (c >= 48 && c <= 57);
};

MigratorBase.isDigit = function(c) {
	return c >= 48 && c <= 57;
};

/*
 * An error in the script being read. line is 1-based.
 */
MigratorBase.SourceError = function(message, line) {
	this.message = message;
	this.line = line;
};

MigratorBase.SourceError.prototype.toString = function() {
	return "SyntaxError: " + this.message + " (line " + this.line + ")";
};

MigratorBase.fail = function(message, line) {
	throw new MigratorBase.SourceError(message, line);
};

/*
 * Reads the shrink arguments. Slot 0 may hold the empty string; options are found wherever they
 * stand. ignoreEvalMode, when given (not null), decides over -IGNOREEVAL.
 */
MigratorBase.parseArguments = function(argv, ignoreEvalMode) {
	var options = { input: null, output: null, shrink: false, ignoreEval: false }, i, arg;
	for (i = 0; i < argv.length; i++) {
		arg = String(argv[i]);
		if (arg === "-FILE") {
			options.input = String(argv[++i]);
		} else if (arg === "-O") {
			options.output = String(argv[++i]);
		} else if (arg === "-SHRINK") {
			options.shrink = true;
		} else if (arg === "-IGNOREEVAL") {
			options.ignoreEval = true;
		}
	}
	if (ignoreEvalMode !== null && ignoreEvalMode !== undefined) {
		options.ignoreEval = !!ignoreEvalMode;
	}
	return options;
};
