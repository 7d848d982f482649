/*
 * ScriptInfo: what the parser learns about a script. A tree of scopes: the global one, one per
 * function (its parameters, variables, inner function declarations and, for a named function
 * expression, its own name), one per catch clause (its parameter) and one per block (its let and
 * const). Each scope keeps the identifier tokens used in it and whether it, or a function inside
 * it, uses eval or with.
 */
function ScriptInfo(tokens) {
	this.tokens = tokens;
	this.global = new ScriptInfo.Scope(null, "global");
	this.functions = [];
}

ScriptInfo.Scope = function(parent, kind) {
	this.parent = parent;
	this.kind = kind;
	this.depth = parent ? parent.depth + 1 : 0;
	this.names = {};       // "$" + name -> binding { name, scope, newName, uses }
	this.bindings = [];    // in declaration order
	this.refs = [];        // identifier tokens used in this scope
	this.children = [];
	this.usesEval = false;
	this.usesWith = false;
	// var and function declarations go to the nearest function (or the global) scope
	this.varScope = kind === "catch" || kind === "block" ? parent.varScope : this;
	if (parent) parent.children.push(this);
};

ScriptInfo.Scope.prototype.declare = function(name) {
	var key = "$" + name, binding;
	if (!this.names.hasOwnProperty(key)) {
		binding = { name: name, scope: this, newName: null, uses: 0 };
		this.names[key] = binding;
		this.bindings.push(binding);
	}
	return this.names[key];
};

ScriptInfo.Scope.prototype.use = function(token) {
	token.scope = this;
	this.refs.push(token);
	if (token.value === "eval") this.markUp("usesEval");
};

ScriptInfo.Scope.prototype.markUp = function(flag) {
	var scope;
	for (scope = this; scope; scope = scope.parent) {
		scope[flag] = true;
	}
};

/*
 * The binding a name used in this scope stands for, or null for a global or undeclared name.
 */
ScriptInfo.Scope.prototype.resolve = function(name) {
	var key = "$" + name, scope;
	for (scope = this; scope; scope = scope.parent) {
		if (scope.kind !== "global" && scope.names.hasOwnProperty(key)) {
			return scope.names[key];
		}
	}
	return null;
};

ScriptInfo.prototype.newFunction = function(parent) {
	var scope = new ScriptInfo.Scope(parent, "function");
	this.functions.push(scope);
	return scope;
};

/*
 * Links every identifier token to its binding. Runs once the whole script is read, as var and
 * function declarations count for their whole function.
 */
ScriptInfo.prototype.resolve = function() {
	this.resolveScope(this.global);
};

ScriptInfo.prototype.resolveScope = function(scope) {
	var i, binding;
	for (i = 0; i < scope.refs.length; i++) {
		binding = scope.resolve(scope.refs[i].value);
		scope.refs[i].binding = binding;
		if (binding) binding.uses++;
	}
	for (i = 0; i < scope.children.length; i++) {
		this.resolveScope(scope.children[i]);
	}
};
