/*
 * Entry of the Nashorn and GraalVM engines. CompressorShrinkerNashorn calls main(argc, argv) once
 * per file with argv = ["", "-FILE", in, "-O", out, "-SHRINK"?, "-IGNOREEVAL"?]; a reply that
 * contains "completed" is a success.
 */
function main(argc, argv) {
	return ScriptMigrator.run(argv, null, TalrifenExt.readFile, TalrifenExt.writeFile);
}
