/*
 * Node.js form of the shrink entry: the same main as ShrinkRhino.js, with the files read and
 * written through fs. ShrinkServer.js loads it and calls main once per request line.
 */
var TalrifenNode = {
	readFile: function(file) {
		var text = require("fs").readFileSync(file, "utf8");
		// BOM 제거
		if (text.charCodeAt(0) === 0xfeff) {
			text = text.substring(1);
		}
		return text;
	},
	writeFile: function(file, data) {
		var fs = require("fs");
		fs.mkdirSync(require("path").dirname(file), { recursive: true });
		fs.writeFileSync(file, data, "utf8");
	}
};

function main(argv, ignoreEvalMode) {
	return ScriptMigrator.run(argv, ignoreEvalMode, TalrifenNode.readFile, TalrifenNode.writeFile);
}
