/*
 * Provides UTF-8 file read and write helpers and debug or error logging for messages tagged "js >
 * ". The methods share no state besides the static logger and can be called in any order.
 */
package com.talrifen.build.deploy.compress;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TalrifenExt {

    private static Logger logger = LoggerFactory.getLogger(TalrifenExt.class);

    /**
     * Appends "\n" after every line, so CRLF endings come back as LF, a non-empty file's text
     * always ends with a newline, and an empty file gives "".
     */
    public String __readFile(String file) throws IOException {
        Path filePath = Paths.get(file);
        StringBuilder stringBuilder = new StringBuilder();
        try (Stream<String> lines = Files.lines(filePath, StandardCharsets.UTF_8)) {
            lines.forEach(s -> stringBuilder.append(s).append("\n"));
        }
        return stringBuilder.toString();
    }

    public int __writeFile(String path, String strData) throws IOException {
        Path destPath = Paths.get(path);
        // A bare file name has no parent, so directory creation is skipped and the file is written
        // relative to the working directory.
        if (destPath.getParent() != null) {
            Files.createDirectories(destPath.getParent());
        }

        int writeSize = 0;
        Writer writer = null;
        FileOutputStream fileOutputStream = null;

        try {
            // Truncates any existing file and writes the string encoded as UTF-8.
            fileOutputStream = new FileOutputStream(path);
            writer = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
            writer.write(strData);
            writer.flush();
        } finally {
            // Errors while closing are printed and not rethrown, so the caller sees only failures
            // from opening or writing.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return writeSize;
    }

    public void __alert(Object obj)
    {
        logger.error("js > __alert() : Not implements :" + obj.toString());
    }

    public void __print(Object obj)
    {
        // Strings are logged as they are, while other objects also show their runtime class.
        if (obj instanceof String)
        {
            logger.debug("js > " + obj.toString());
        }
        else
        {
            logger.debug("js > " + obj.getClass() + " :" + obj.toString());
        }
    }
}
