/*
 * Entry of the Rhino engine. CompressorShrinkerRhino calls main(argv, ignoreEvalMode) once per
 * file with argv = ["", "-FILE", in, "-O", out, "-SHRINK"?, "-IGNOREEVAL"?]; a reply that
 * contains "completed" is a success.
 */
function main(argv, ignoreEvalMode) {
	return ScriptMigrator.run(argv, ignoreEvalMode, TalrifenExt.readFile, TalrifenExt.writeFile);
}
