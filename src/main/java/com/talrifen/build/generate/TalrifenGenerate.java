/*
 * Runs one generation pass and reports its counts. start wires a fresh GenerateResult, the project
 * reader and the parsed command into one Generator, then initializes it, runs generation and
 * collects the results. It logs the elapsed time with the success, fail, copy and skip counts. The
 * Generator field lives as long as this object, so each start call replaces its result, reader and
 * command settings.
 */
package com.talrifen.build.generate;

import com.talrifen.build.BuildException;
import com.talrifen.build.GenerateResult;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.generator.ParseCmd;
import com.talrifen.project.TalrifenProjectReader;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class TalrifenGenerate {

    private static Logger logger = LoggerFactory.getLogger(TalrifenGenerate.class);

    /**
     * getTalrifenGenerator hands out this same instance, so callers see the settings from the
     * latest start call.
     */
    Generator generator = new Generator();

    /**
     * default Constructor.
     */
    public TalrifenGenerate() {

    }

   
    public GenerateResult start(TalrifenProjectReader reader, ParseCmd parseCmd) throws IOException, BuildException,
            IllegalArgumentException, IllegalAccessException, ParserConfigurationException, SAXException,
            ImageReadException {

        long lStartTime = System.currentTimeMillis();

        GenerateResult result = new GenerateResult();
        generator.setGenerateResult(result);
        generator.setProjectReader(reader);
        generator.setParseCmd(parseCmd);
        // A failed initialize is only logged. resultGenerate still runs, and the result is
        // returned instead of an exception being thrown.
        if (!generator.initialize()) {
            logger.error(String.format("Failed to initialize : \"%s\"", "Generator"));
        } else {
            generator.startGenerate();
        }
        generator.resultGenerate();

        long lEndTime = System.currentTimeMillis();

        long lElapsedTime = lEndTime - lStartTime;
        logger.info("------------------------------------------------------------------------");
        // The milliseconds are divided by 1000 as a float, so 1500 ms prints as 1.50 sec.
        logger.info(String.format("Finish generating ( %.2f sec ) : Success %d, Fail %d, Copy %d, Skip %d",
                (lElapsedTime / 1000.f), result.getSuccessCount(), result.getFailCount(), result.getCopyCount(),
                result.getSkipCount()));
        logger.info("------------------------------------------------------------------------");

        logger.info("");

        return result;
    }

    public Generator getTalrifenGenerator() {
        return generator;
    }

}
