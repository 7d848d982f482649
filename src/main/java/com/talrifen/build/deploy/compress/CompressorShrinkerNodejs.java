/*
 * Minifies and optionally shrinks a deploy's JavaScript sources by driving an external node
 * process through a line-based stdin/stdout exchange. When compression is off, compressShrink
 * copies everything. Otherwise it starts the server, processes the project sources and then the
 * library sources, and releases the process in every case. Each .js file is sent by
 * compressRequest as one comma-joined argument line, and any file whose reply is not a success is
 * copied unchanged. The process and its two streams are shared state: startServer creates them
 * together and release clears them.
 */
package com.talrifen.build.deploy.compress;

import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.DeployException;
import com.talrifen.build.deploy.FileInfo;
import com.talrifen.build.io.FileUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompressorShrinkerNodejs extends CompressorShrinkerImpl {
	private static Logger logger = LoggerFactory.getLogger(CompressorShrinkerNodejs.class);
	/**
	 * Node child process, a writer to its stdin and a reader of its merged stdout/stderr.
	 * startServer sets all three, and they must be set before compressRequest is called.
	 */
	private Process nodeProcess;
	private BufferedWriter nodeWriter;
	private BufferedReader nodeReader;

	@Override
	public CompressResultCount compressShrink(DeployContext context) throws Exception {
		CompressResultCount result = new CompressResultCount();

		// With compression off no node process is started; project and library files are copied
		// and their two counts are merged into result.
		if( !super.compress) {
			logger.debug("------ Compress skipped");
			
			CompressResultCount projectResult = copyProject(context);
			CompressResultCount nallibResult = copyTalrifenLib(context);
			
			gatheringResult(result, projectResult, nallibResult);
			return result;
		}

		logger.info("------ Start compress");
		try {
			// Node.js 사용준비
			setIgnore(context);
			// Started after setIgnore and before either compress pass, because every request in
			// those passes goes through the streams this sets.
			startServer();
			
			CompressResultCount projectResult = compressProject(context);
			CompressResultCount nallibResult = compressTalrifenLib(context);
			
			gatheringResult(result, projectResult, nallibResult);
		} catch( Exception e ) {
			throw e;	
		} finally {
			// Runs on success and on failure, so the node process does not outlive this call.
			release();
		}
		logger.info("------ Finish compress : " +result);
		
		return result;
	}

	private void startServer() throws IOException {
		String resList[] = {	"ShrinkServer.js",
								"MigratorBase.js",
								"JSTokenizer.js",
								"ScriptInfo.js",
								"ScriptParser.js",
								"ScriptMigrator.js",
								"ShrinkNodejs.js"
						};
		
		// The directory is registered for deleteOnExit before its files. The JVM deletes in
		// reverse registration order, so the files go first and the then-empty directory can be
		// removed.
		Path tempDir = Files.createTempDirectory("shrink-server-");
		tempDir.toFile().deleteOnExit();
		
		for(String resFile : resList ) {
			// Each script is looked up under js/ on the system class path. A missing one stops
			// startup with IllegalStateException before node is launched.
			try (InputStream is = ClassLoader.getSystemResourceAsStream("js/" + resFile)) {
				if (is == null) {
					throw new IllegalStateException("resource path : js/" + resFile);
				}
			
				Path target = tempDir.resolve(resFile);
				Files.copy(is, target, StandardCopyOption.REPLACE_EXISTING);
				target.toFile().deleteOnExit();
			}
		}

		
		Path entry = tempDir.resolve("ShrinkServer.js");
		// Only ShrinkServer.js is run; the other copies sit beside it in the same directory. The
		// node executable is resolved from the PATH.
		ProcessBuilder builder = new ProcessBuilder("node", entry.toAbsolutePath().toString());
		// Merging stderr into stdout lets compressRequest see node's error output as ordinary
		// lines, which it either logs or matches against the prefixes.
		builder.redirectErrorStream(true);

		nodeProcess = builder.start();
		
		// Both directions are fixed to UTF-8 rather than the platform default charset.
		nodeWriter = new BufferedWriter(new OutputStreamWriter(nodeProcess.getOutputStream(), StandardCharsets.UTF_8));
		nodeReader = new BufferedReader(new InputStreamReader(nodeProcess.getInputStream(), StandardCharsets.UTF_8 ));
	}

	@Override
	public void release() {
		try {
			if( nodeWriter != null ) nodeWriter.close();
			if( nodeReader != null ) nodeReader.close();
			
			// destroy is only needed while the process still runs. Closing the streams first ends
			// node's stdin. The process is dropped, so a later compressFile starts a fresh server
			// even while this one is still ending.
			if( nodeProcess != null && nodeProcess.isAlive() ) {
				nodeProcess.destroy();
			}
			nodeProcess = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

		super.release();
	}

	@Override
	public void compressFile(String srcPath, String destPath) throws Exception {
		// Restarts the server when it was never started or has exited, for example after release.
		// Stale streams are closed first, and a close failure is only logged so the restart still
		// happens.
		if( nodeProcess == null || nodeProcess.isAlive() == false ) {
			try {
				if( nodeReader != null ) nodeReader.close();
				if( nodeWriter != null ) nodeWriter.close();
			} catch (IOException e) {
				logger.debug("Failed to close previous node streams", e);
			}
			startServer();
		}
		
		String [] args = makeArguments(srcPath, destPath, null);
		
		// A non-success reply makes destPath receive a plain copy of the source instead.
		if(checkResult(compressRequest(String.join(",",args)), srcPath, destPath ) == false ) {
			FileUtility.copyFileWithDirectory(Paths.get(srcPath), Paths.get(destPath));
		}
	}
	
	/**
	 * A reply counts as success only when it starts with Success. An empty reply, which is what
	 * compressRequest returns when node's output ends without a result line, counts as failure.
	 */
	private boolean checkResult(String result, String input, String output) throws DeployException, IOException, InterruptedException {
		if( result.startsWith("Success") ) {
			logger.info("Successfully compress file : \"" + output + "\"");
			return true;
		} else {
			logger.error("Failed to compress file : \"" + input + "\"\n" + result);
			return false;
		}
	}

	/**
	 * Runs the shared per-file pass over the context's own sources and logs the count before
	 * returning it for gatheringResult.
	 */
	protected CompressResultCount compressProject(DeployContext context) throws DeployException, IOException, InterruptedException, URISyntaxException {
		Map<String, FileInfo> sources = context.getSources();
		// 컴파일 수행
		CompressResultCount result = compress(context, sources);

		logger.debug("Compress project : " + result.toString());
		return result;
	}

	protected CompressResultCount compressTalrifenLib(DeployContext context) throws DeployException, IOException, InterruptedException, URISyntaxException {
		Map<String, FileInfo> sources = context.getTalrifenLibs();
		
		CompressResultCount result = compress(context, sources);
		
		logger.debug("Compress talrifen library : " + result.toString());
		return result;
	}

	
	/**
	 * Walks one map of relative path to FileInfo. Files ending in .js (any case) that are not
	 * flagged to skip compression go to node and count as successes; failed ones, and every other
	 * file, are copied and counted as copies. Directories are created under the output path. The
	 * target is the output root, a separator and the key: out plus lib/a.js gives out/lib/a.js.
	 */
	private CompressResultCount compress(DeployContext context, Map<String, FileInfo> sources) throws DeployException, IOException, InterruptedException, URISyntaxException {
		CompressResultCount result = new CompressResultCount();
		
		for (Map.Entry<String, FileInfo> source : sources.entrySet() ) {
			String relativePath = source.getKey();
			FileInfo fileInfo = source.getValue();
			
			String outputFilePath = context.getOutputPath() + File.separator + relativePath;
			
			if( fileInfo.isFile() ) {
				if( fileInfo.getExtension().equalsIgnoreCase("js") && fileInfo.isIgnoreCompress() == false ) {
					String [] args = makeArguments( fileInfo.getPath().toString(), outputFilePath, null );
	
					logger.debug("CompressShrink : " + outputFilePath + " << source : " + fileInfo.getPath() );
	
					if(checkResult(compressRequest(String.join(",",args)), fileInfo.getPath().toString(), outputFilePath ) == false ) {
						FileUtility.copyFileWithDirectory(fileInfo.getPath(), Paths.get(outputFilePath));
						result.incrementCopyCount();
					} else {
						result.incrementSuccessedCount();
					}
				} else {
					FileUtility.copyFileWithDirectory(fileInfo.getPath(), Paths.get(outputFilePath));

					result.incrementCopyCount();
				}
			}
			
			if (fileInfo.isDirectory()) {
				FileUtility.makeDir(outputFilePath);
			}
		}
		return result;
	}

	
	/**
	 * Builds the flags in the order -FILE, input, -O, output, then -SHRINK and -IGNOREEVAL when
	 * those inherited flags are on. With shrink on, callers join the result into
	 * "-FILE,a.js,-O,out/a.js,-SHRINK".
	 */
	public String[] makeArguments( String inputFilePath, String outputFilePath, Object ignoreEvalMode) throws URISyntaxException {
		List<String> args = new ArrayList<>();

		args.add("-FILE");
		args.add( inputFilePath);

		args.add("-O");
		args.add( outputFilePath);

		if(shrink) args.add("-SHRINK");
		if(ignoreEval) args.add("-IGNOREEVAL");
		
		return args.toArray(new String[0]);
	}

	/**
	 * Markers at the start of a node output line. The result marker ends a reply with its payload;
	 * the error marker ends it with an exception.
	 */
	private final String RESULT_PREFIX = "__RESULT__";
    private final String ERROR_PREFIX = "__ERROR__";
    
    /**
     * Sends one request line and blocks, reading lines until one starts with a marker; every other
     * line is logged as server output. For "__RESULT__Success x" it returns "Success x". If the
     * stream ends first, an empty string is returned. Replies carry no request id, so only one
     * request can be outstanding at a time.
     */
    public String compressRequest(String argv) throws IOException  {
        nodeWriter.write(argv);
        nodeWriter.newLine();
        
        // Without the flush the line can stay buffered while readLine below waits for a reply.
        nodeWriter.flush();

        StringBuilder response = new StringBuilder();
        String line;
        
        while ( (line = nodeReader.readLine()) != null ) {
            if (line.length() >= RESULT_PREFIX.length() && line.regionMatches(0, RESULT_PREFIX, 0, RESULT_PREFIX.length())) {
                response.append(line, RESULT_PREFIX.length(), line.length());
                break;
            } else if (line.length() >= ERROR_PREFIX.length() && line.regionMatches(0, ERROR_PREFIX, 0, ERROR_PREFIX.length())) {
                throw new IOException("Node Error: " + line.substring(ERROR_PREFIX.length()).trim());
            } else {
                logger.info("Server Log : " + line );
            }
        }

        return response.toString();
    }
}
