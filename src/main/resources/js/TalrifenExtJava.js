/*
 * File access for the engines that reach Java classes by Java.type (Nashorn, GraalVM): the same
 * TalrifenExt the Rhino engine gets as its "talrifenJava" global.
 */
var talrifenJava = new (Java.type("com.talrifen.build.deploy.compress.TalrifenExt"))();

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
