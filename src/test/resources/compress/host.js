// A stand-in for the framework, enough to run a generated form: it records what the form does.
var log = [];
function record(name, args) {
	log.push(name + "(" + Array.prototype.slice.call(args).join(",") + ")");
}
function Component(id) {
	this.name = id;
	record("new", arguments);
}
Component.prototype.set_taborder = function() { record(this.name + ".set_taborder", arguments); };
Component.prototype.set_text = function() { record(this.name + ".set_text", arguments); };
Component.prototype.addEventHandler = function(event, handler, target) { this[event] = function() { handler.call(target, this, {}); }; };
var talrifen = { Form: function() {}, Static: Component, Button: Component, Layout: Component };
var form = {
	constructor: talrifen.Form,
	set_titletext: function() { record("set_titletext", arguments); },
	getSetter: function(name) { return { set: function(value) { record("set_" + name, [value]); } }; },
	_setFormPosition: function() { record("_setFormPosition", arguments); },
	addChild: function(name, child) { this[name] = child; },
	addLayout: function(name) { record("addLayout", arguments); },
	addIncludeScript: function() { record("addIncludeScript", arguments); },
	executeIncludeScript: function() { record("executeIncludeScript", arguments); },
	registerScript: function(name, body) { body.call(this, talrifen, {}, {}, {}, {}); },
	go: function() { record("go", arguments); }
};
function lib_greeting(name) {
	return "Hello, " + name;
}
