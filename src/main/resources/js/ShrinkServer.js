/*
 * The process CompressorShrinkerNodejs starts: node ShrinkServer.js, with the other scripts
 * beside it. Each line on stdin is one request, the arguments joined by commas
 * ("-FILE,in,-O,out[,-SHRINK][,-IGNOREEVAL]"); each gets one line back: "__RESULT__" and the
 * reply of main ("Success ..." or "Failed ..."), or "__ERROR__" and the error when main itself
 * fails. The server ends at the end of its input.
 */
var fs = require("fs");
var path = require("path");
var vm = require("vm");
var readline = require("readline");

// the loaded scripts run in the global context, where require is not otherwise seen
global.require = require;

["MigratorBase.js", "JSTokenizer.js", "ScriptInfo.js", "ScriptParser.js", "ScriptMigrator.js", "ShrinkNodejs.js"].forEach(function(file) {
	var name = path.join(__dirname, file);
	vm.runInThisContext(fs.readFileSync(name, "utf8"), { filename: name });
});

function oneLine(text) {
	return String(text).replace(/[\r\n\u2028\u2029]+/g, " ");
}

readline.createInterface({ input: process.stdin, terminal: false }).on("line", function(line) {
	var reply;
	try {
		reply = "__RESULT__" + oneLine(main([""].concat(line.split(",")), null));
	} catch (e) {
		reply = "__ERROR__" + oneLine(e && e.stack ? e.stack : e);
	}
	process.stdout.write(reply + "\n");
});
