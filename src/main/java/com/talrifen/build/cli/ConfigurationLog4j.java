/*
 * Attaches a Log4j file appender named "file" to a logger at runtime and records the resolved log
 * path. The two-argument overload fixes the logger name. The three-argument one does the work: it
 * resolves the path, stops and removes any earlier "file" appender, and builds and starts a
 * pattern-layout FileAppender. It then attaches the appender to the logger's configuration,
 * creating a dedicated LoggerConfig when only an ancestor exists, and calls updateLoggers so live
 * loggers see the change.
 */
package com.talrifen.build.cli;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class ConfigurationLog4j {
    /**
     * Holds the path resolved by the last addFileAppender call (absolute, or the generated
     * relative name) or whatever setFileName stored; null until either runs.
     */
    String fileName;

    /**
     * Targets the "com.talrifen.build" logger, so only events from that package tree reach the
     * file.
     */
    public void addFileAppender(String fileName, Level level) {
        String loggerName = "com.talrifen.build";
        addFileAppender(fileName, level, loggerName);
    }
    
    /**
     * The fileName parameter is reassigned before being stored, so getFileName returns the
     * resolved form rather than the caller's argument.
     */
    public void addFileAppender(String fileName, Level level, String loggerName) {
        final String appenderName = "file";

        if (StringUtils.isEmpty(fileName)) {
            // Null or empty input falls back to a timestamped name under logs/, which stays
            // relative, unlike the absolute path built in the else branch.
            fileName = makeFileNameWithDate();
        } else {
            fileName = Paths.get(fileName).toFile().getAbsolutePath();
        }
        this.fileName = fileName;

        // The cast assumes Log4j core is the logging implementation behind LogManager.
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        // Log4j returns the nearest configured ancestor, often the root, when no LoggerConfig
        // exists for this exact name; the check further down depends on that.
        LoggerConfig loggerConfig = config.getLoggerConfig(loggerName);

        // Removing the previous "file" appender lets repeated calls switch files without two
        // appenders sharing one name; it is detached only from the LoggerConfig looked up above.
        if (config.getAppender(appenderName) != null) {
            config.getAppender(appenderName)
                    .stop();
            config.getAppenders().remove(appenderName);
            loggerConfig.removeAppender(appenderName);
        }

        // Each event is written as its level in brackets, two spaces, then the message, for
        // example "[INFO]  Start generating".
        Layout<?> layout = PatternLayout.newBuilder().withConfiguration(config).withPattern("[%level]  %msg%n").build();

        Appender appender = FileAppender.newBuilder().setName(appenderName).setConfiguration(config)
                .setLayout(layout).withFileName(fileName).build();
        // The appender is started before it is attached so that no event reaches it while it is
        // stopped.
        appender.start();

        // Add to configuration
        config.addAppender(appender);

        AppenderRef ref = AppenderRef.createAppenderRef(appenderName, level, null);
        AppenderRef[] refs = new AppenderRef[] { ref };

        LoggerConfig specificConfig = loggerConfig;

        // Example: for "com.talrifen.build" with no own config, the root ("") is returned, the
        // names differ, and a new additive LoggerConfig is created so events still flow on to the
        // root's appenders.
        if (!loggerConfig.getName().equals(loggerName)) {
            specificConfig = new LoggerConfig(loggerName, level, true);
            specificConfig.setParent(loggerConfig);
            
            config.addLogger(loggerName, specificConfig);
        }
        // The level is set both on the appender reference and on the logger, so events below it
        // are dropped for this logger and do not reach the file.
        specificConfig.addAppender(appender, level, null);
        specificConfig.setLevel(level);
        
        ctx.updateLoggers();
    }

    protected String makeFileNameWithDate() {
        Date now = new Date();
        // Second resolution means two calls within the same second produce the same file name.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return "logs/build-" + format.format(now) + ".log";
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


}
