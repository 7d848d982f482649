/*
 * Supplies file reading, file writing and logging to the Rhino scripts, which reach an instance
 * through a global scope property. Reads and writes use UTF-8, and each call opens and closes its
 * own stream, so the object keeps no state between calls.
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
import java.util.Iterator;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Public methods here are called by the Rhino scripts through the "talrifenJava" property.
 */
public class TalrifenExt {
	private static Logger logger = LoggerFactory.getLogger(TalrifenExt.class);
	
	
	/**
	 * Returns the file's lines joined with CRLF whatever the original line endings, with no
	 * trailing line break and any leading byte order mark dropped. A BOM followed by a, LF, b, LF
	 * gives "a\r\nb". An empty file gives an empty string.
	 */
	public String __readFile(String file) throws IOException {
		StringBuilder stringBuilder = new StringBuilder();
		
		Stream<String> lines = Files.lines(Paths.get(file), StandardCharsets.UTF_8);
		boolean first = true;
		try {
		for (Iterator<String> i=lines.iterator();i.hasNext();) {
			String line = i.next();
			
			if( first ) {
				first = false;
				// BOM 제거
				if (line.startsWith( "\uFEFF" )){
		    		line = line.substring(1);
		    	}
			} else {
				stringBuilder.append("\r\n");
			}
			
			stringBuilder.append(line);
		}
		} finally {
		// Closing the stream releases the file handle that Files.lines keeps open.
		lines.close();
		}
		
		return stringBuilder.toString();
	}

	/**
	 * Creates any missing parent directories, then writes strData as UTF-8, replacing any existing
	 * file. Errors while closing are logged rather than thrown.
	 */
	public int __writeFile(String path, String strData) throws IOException {
		Path destPath = Paths.get(path);
		if (destPath.getParent() != null) {
			Files.createDirectories(destPath.getParent());
		}

		int writeSize = 0;
		Writer writer = null;
		FileOutputStream fileOutputStream = null;
		try
		{
			fileOutputStream = new FileOutputStream( path );

			writer = new OutputStreamWriter( fileOutputStream, StandardCharsets.UTF_8 );
			writer.write( strData );
			writer.flush();
		}
		finally
		{
			try
			{
				if (fileOutputStream != null) fileOutputStream.close();
				if (writer != null) writer.close();
			}
			catch( IOException ex )
			{
				logger.error( ex.getMessage() );
			}
		}

		return writeSize;
	}

	/**
	 * Logged at error level with the value's text.
	 */
	public void __alert(Object obj) {
		logger.error("js > __alert() : Not implements : " + obj.toString() );
	}

	/**
	 * Strings are logged as they are. Other values are logged with their class, so null prints as
	 * "null : null".
	 */
	public void __print(Object obj) {
		if( obj instanceof java.lang.String) {
			logger.debug("js > " + obj.toString());
		} else {
			logger.debug("js > " + (obj == null ? null : obj.getClass()) +" : " + obj);
		}
	}
}
