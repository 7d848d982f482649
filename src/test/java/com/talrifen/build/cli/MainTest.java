/*
 * Runs Main.main end to end, as a user would from the command line, against the sample project and
 * library. It checks the help output, the files that a generate run and a generate-plus-deploy run
 * leave behind, and what the -L log file holds. It also checks the exact ParameterException or
 * FileNotFoundException text for options that are missing, out of range or point to a project that
 * does not exist. Each test gets its own temporary folder, so the runs share nothing but the
 * sample files.
 */
package com.talrifen.build.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beust.jcommander.ParameterException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program as a user starts it: the options go to Main.main.
 */
class MainTest {
    /**
     * The path is relative to the working directory, so the tests must run from the project root.
     */
    static final Path SAMPLE = Paths.get("src/test/resources/sample");
    static final String XPRJ = SAMPLE.resolve("project/Sample.xprj").toString();
    static final String LIB = SAMPLE.resolve("lib").toString();

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @TempDir
    Path tmp;

    @Test
    void helpPrintsTheUsageAndReadsNoProject() throws Exception {
        // Each of the three help spellings is tried. -P names a project that does not exist, so
        // the run passes only if help returns before the project is read.
        for (String help : new String[] { "-HELP", "-H", "-?" }) {
            // System.out is swapped for a buffer and restored in finally, so later tests print
            // normally even when main throws.
            PrintStream out = System.out;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Autoflush makes each printed line reach the buffer at once, and UTF-8 matches the
            // decoding below.
            System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
            try {
                Main.main(help, "-P", tmp.resolve("none.xprj").toString());
            } finally {
                System.setOut(out);
            }
            String text = buffer.toString(StandardCharsets.UTF_8);
            // The help key is the failure message, so a failure shows which spelling broke.
            assertTrue(text.contains("-GENERATERULE [ARG]"), help);
            // the help text's last line: no key before it was missing
            assertTrue(text.contains("-H, -?, -HELP"), help);
        }
    }

    @Test
    void generateThenDeployAsTheReadmeShows() throws Exception {
        String out = tmp.resolve("out").toString();
        String deploy = tmp.resolve("deploy").toString();
        String rule = Files.createDirectory(tmp.resolve("rule")).toString();

        // The first run only generates; the rule folder must exist before it is passed.
        Main.main("-P", XPRJ, "-O", out, "-B", LIB, "-GENERATERULE", rule);
        assertTrue(Files.isRegularFile(Paths.get(out, "Sample.xadl.js")));
        assertTrue(Files.isRegularFile(Paths.get(out, "index.html")));

        // The second run reuses the same output and rule folders and adds a deploy to -D with
        // compress, shrink, merged xcss and compile.
        Main.main("-P", XPRJ, "-O", out, "-B", LIB, "-GENERATERULE", rule, "-D", deploy,
                "-COMPRESS", "-SHRINK", "-MERGEXCSS", "-COMPILE");
        // the first run's files are in the deploy too, though unchanged since
        assertTrue(Files.isRegularFile(Paths.get(deploy, "_compiled_", "Sample.xadl.js")));
        // _compiled_ holds the compiled copy of each script, laid out like the deploy root.
        assertTrue(Files.isRegularFile(Paths.get(deploy, "_compiled_", "Base", "Form1.xfdl.js")));
        assertTrue(Files.isRegularFile(Paths.get(deploy, "_compiled_", "environment.xml.js")));
        assertTrue(Files.isRegularFile(Paths.get(deploy, "index.html")));
        // the app has one style: -MERGEXCSS leaves it as it is
        assertTrue(Files.isRegularFile(Paths.get(deploy, "_resource_", "_theme_", "default", "Css_app.css")));
    }

    /**
     * Without -D, the log still starts at the generate step and ends with the deploy's finish
     * line, but it never logs the deploy's start.
     */
    @Test
    void logFileHoldsTheLinesFromStartGeneratingOn() throws Exception {
        Path log = tmp.resolve("build.log");
        Main.main("-P", XPRJ, "-O", tmp.resolve("out").toString(), "-B", LIB,
                "-GENERATERULE", Files.createDirectory(tmp.resolve("rule")).toString(), "-L", log.toString());

        List<String> lines = Files.readAllLines(log);
        assertTrue(lines.get(0).contains("Start generating"), lines.get(0));
        assertTrue(lines.get(lines.size() - 1).contains("Finish Talrifen Deploying"));
        assertFalse(lines.stream().anyMatch(line -> line.contains("Start Talrifen Deploying")));
    }

    @Test
    void refusesAMissingOptionAndValuesOutsideTheLists() {
        // Each row is one command line, and messages holds the expected text for the row at the
        // same index.
        String[][] runs = {
                { "-O", "out", "-B", "lib" },
                { "-P", "a.xprj", "-O", "out", "-B", "lib", "-JSENGINE", "Foo" },
                { "-P", "a.xprj", "-O", "out", "-B", "lib", "-JSVERSION", "7" },
                { "-P", "a.xprj", "-O", "out", "-B", "lib", "-BROWSER", "Chrome;Edge" } };
        // The -BROWSER row expects only Edge to be named: the list is split on the semicolon, and
        // Chrome is accepted.
        String[] messages = { "The following option is required: [-P]", "No Support JS engine:Foo",
                "No Support JS version:7", "No Suport browser:Edge" };
        for (int i = 0; i < runs.length; i++) {
            String[] run = runs[i];
            // The row is copied to a local so that the lambda captures an effectively final value
            // rather than the loop index.
            ParameterException e = assertThrows(ParameterException.class, () -> Main.main(run));
            assertEquals(messages[i], e.getMessage());
        }
    }

    @Test
    void refusesAProjectItCannotRun() {
        String out = tmp.resolve("out").toString();
        // the sample library is major 24: above 21 a generate rule folder is required
        ParameterException e = assertThrows(ParameterException.class,
                () -> Main.main("-P", XPRJ, "-O", out, "-B", LIB));
        // The rule folder is checked before the project file is opened.
        assertEquals("The following option is required: [-GENERATERULE]", e.getMessage());

        Path none = tmp.resolve("none.xprj");
        // -GENERATERULE is given here, so the only thing left to fail is the missing project file.
        FileNotFoundException missing = assertThrows(FileNotFoundException.class,
                () -> Main.main("-P", none.toString(), "-O", out, "-B", LIB, "-GENERATERULE", tmp.toString()));
        assertTrue(missing.getMessage().contains(none.toString()));
        // The output folder is never created, so the project is read before anything is written.
        assertFalse(Files.exists(Paths.get(out)));
    }
}
