/*
 * File access for the Rhino engine, through the "talrifenJava" global that
 * CompressorShrinkerRhino binds to a TalrifenExt.
 */
var TalrifenExt = {
	readFile: function(path) {
		return String(talrifenJava.__readFile(path));
	},
	writeFile: function(path, data) {
		talrifenJava.__writeFile(path, data);
	},
	print: function(message) {
		talrifenJava.__print(String(message));
	}
};
