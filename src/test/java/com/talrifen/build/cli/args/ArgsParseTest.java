/*
 * Parses one command line with JCommander over the three option holders that Main uses, and checks
 * that list options split on both commas and semicolons. Single quotes around an item are dropped,
 * and the backslash in c:\a.xfdl is kept. A value containing spaces, such as Internet Explorer 11,
 * stays one item.
 */
package com.talrifen.build.cli.args;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.beust.jcommander.JCommander;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The splitters of the multiple-value options, as JCommander runs them on Main's three option
 * holders.
 */
class ArgsParseTest {

    @Test
    void multipleValuesSplitOnCommaAndSemicolon() {
        CommonArgs commonArgs = new CommonArgs();
        GenerateArgs generateArgs = new GenerateArgs();
        JCommander.newBuilder().addObject(new Object[] { commonArgs, generateArgs, new DeployArgs() }).build()
                .parse("-P", "a.xprj", "-O", "out", "-B", "lib",
                        "-FILE", "'c:\\a.xfdl','b.xfdl'", "-SERVICE", "p1;p2",
                        "-BROWSER", "chrome;Internet Explorer 11");

        assertEquals(List.of("c:\\a.xfdl", "b.xfdl"), commonArgs.getFileNames());
        assertEquals(List.of("p1", "p2"), commonArgs.getServiceNames());
        assertEquals(List.of("chrome", "Internet Explorer 11"), generateArgs.getBrowsers());
    }
}
