/*
 * Minifies and optionally shrinks a deploy's JavaScript sources by running bundled scripts in an
 * embedded Rhino engine on the calling thread. When compression is off, compressShrink copies
 * everything. Otherwise it initializes the engine and processes the project sources followed by
 * the library sources. Each .js file is handed to the script function main with the argument array
 * from makeArguments; a result without "completed" makes the file be copied unchanged. The
 * context, scope and main function are shared fields set by initialize, which must run before
 * compressFile or compress.
 */
package com.talrifen.build.deploy.compress;

import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.DeployException;
import com.talrifen.build.deploy.FileInfo;
import com.talrifen.build.io.FileUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompressorShrinkerRhino extends CompressorShrinkerImpl {
	private static Logger logger = LoggerFactory.getLogger(CompressorShrinkerRhino.class);

	/**
	 * Set by initialize. Context.exit in release leaves the context on the current thread, so it
	 * pairs with the enterContext made on that same thread.
	 */
	Context rhinoCtx;
	ScriptableObject rhinoScope;
	Function mainFunc;
	
	private void initialize() throws IOException {
		String resList[] = {	"TalrifenExtRhino.js",
								"MigratorBase.js",
								"JSTokenizer.js",
								"ScriptInfo.js",
								"ScriptParser.js",
								"ScriptMigrator.js",
								"ShrinkRhino.js"
						};
		
		ContextFactory contextFactory = new ContextFactory();
		rhinoCtx = contextFactory.enterContext();
		// Java strings and numbers returned to scripts, such as the text from __readFile, arrive
		// as JavaScript primitives instead of wrapped Java objects.
		rhinoCtx.getWrapFactory().setJavaPrimitiveWrap(false);
		
		// The safe standard objects give scripts no access to Java packages. Java is reachable
		// only through talrifenJava. rhinoScope is still null here, so a new top-level scope is
		// made.
		rhinoScope = (ScriptableObject)rhinoCtx.initSafeStandardObjects(rhinoScope);
		
		// Java - JavaScript binding
		Object talrifenExt = Context.javaToJS( new TalrifenExt(), rhinoScope);
		ScriptableObject.putProperty(rhinoScope, "talrifenJava", talrifenExt);

		// script include
		for(String resFile: resList ) {
			// Scripts run in array order into one shared scope, so later files can use what
			// earlier ones define. One of them must define main before mainFunc is read below.
			try (InputStreamReader reader = new InputStreamReader(
	                ClassLoader.getSystemResourceAsStream("js/" + resFile),
	                StandardCharsets.UTF_8)) {

				rhinoCtx.evaluateReader(rhinoScope, reader, resFile, 0, null);
			}
		}

		mainFunc = (Function)rhinoScope.get("main",rhinoScope);
	}
	
	@Override
	public CompressResultCount compressShrink(DeployContext context) throws Exception {
		CompressResultCount result = new CompressResultCount();

		if( !super.compress) {
			logger.debug("------ Compress skipped");
			
			CompressResultCount projectResult = copyProject(context);
			CompressResultCount nallibResult = copyTalrifenLib(context);
			
			gatheringResult(result, projectResult, nallibResult);
			return result;
		}

		logger.info("------ Start compress");
		try {
			// Javascript Engine 초기화
			initialize();
			// Engine setup comes first because both compress passes call mainFunc.
			setIgnore(context);
					
			CompressResultCount projectResult = compressProject(context);
			CompressResultCount nallibResult = compressTalrifenLib(context);
			
			gatheringResult(result, projectResult, nallibResult);
		} catch( Exception e ) {
			// On failure the context is exited before the exception propagates.
			release();
			throw e;	
		}
		logger.info("------ Finish compress : " +result);
		
		return result;
	}

	@Override
	public void release() {
		// rhinoCtx is non-null only after initialize has entered a context, so there is an
		// enterContext to pair with.
		if( rhinoCtx != null )
			Context.exit();
		
		super.release();
	}

	@Override
	public void compressFile(String srcPath, String destPath) throws Exception {
		// Requires initialize to have set mainFunc; the engine is not started on demand here.
		Object [] args = makeArguments(srcPath, destPath, null);
		
		Object result = mainFunc.call(rhinoCtx, rhinoScope, rhinoScope, args);
		if(checkResult(result, srcPath, destPath) == false ) {
			FileUtility.copyFileWithDirectory(Paths.get(srcPath), Paths.get(destPath));
		}
	}
	
	
	/**
	 * A non-null result is converted with Context.toString and succeeds if it contains "completed"
	 * anywhere. A null result or any other text is logged as a failure, which makes the caller
	 * copy the file.
	 */
	private boolean checkResult(Object object, String input, String output) throws DeployException {
		boolean ret = true;
		if( object != null ) {
			String value = Context.toString(object);
			
			if( value.contains("completed") ) {
				logger.info("Successfully compress file : \"" + output + "\"");
			} else {
				logger.error("Failed to compress file : \"" + input + "\"\n" + value);
				ret = false;
			}
		} else {
			logger.error("Failed to compress file : \"" + input + "\"\nReturn value of compress is null.");
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Runs the shared per-file pass over the context's own sources; the library pass reuses it
	 * with getTalrifenLibs.
	 */
	protected CompressResultCount compressProject(DeployContext context) throws DeployException, IOException {
		Map<String, FileInfo> sources = context.getSources();
		// 컴파일 수행
		CompressResultCount result = compress(context, sources);

		logger.debug("Compress project : " + result.toString());
		return result;
	}

	protected CompressResultCount compressTalrifenLib(DeployContext context) throws DeployException, IOException {
		Map<String, FileInfo> sources = context.getTalrifenLibs();
		
		CompressResultCount result = compress(context, sources);
		
		logger.debug("Compress talrifen library : " + result.toString());
		return result;
	}

	
	/**
	 * Same routing as the node pass: eligible .js files go to main and count as successes,
	 * failures and all other files are copied and counted as copies, and directories are created
	 * under the output root joined with the map key.
	 */
	private CompressResultCount compress(DeployContext context, Map<String, FileInfo> sources) throws DeployException, IOException {
		CompressResultCount result = new CompressResultCount();
		
		for (Map.Entry<String, FileInfo> source : sources.entrySet() ) {
			String relativePath = source.getKey();
			FileInfo fileInfo = source.getValue();
			
			String outputFilePath = context.getOutputPath() + File.separator + relativePath;
			
			if( fileInfo.isFile() ) {
				if( fileInfo.getExtension().equalsIgnoreCase("js") && fileInfo.isIgnoreCompress() == false ) {
					Object [] arrguments = makeArguments( fileInfo.getPath().toString(), outputFilePath, null );
	
					logger.debug("CompressShrink : " + outputFilePath + " << source : " + fileInfo.getPath() );
	
					
					Object object = mainFunc.call(rhinoCtx, rhinoScope, rhinoScope, arrguments);
					if(checkResult(object, fileInfo.getPath().toString(), outputFilePath) == false ) {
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
	 * Returns the two arguments for main. The first is a flag array led by an empty string,
	 * followed by -FILE, input, -O, output and the optional -SHRINK and -IGNOREEVAL; the second is
	 * ignoreEvalMode as given. With shrink on and a null mode: [["", -FILE, a.js, -O, out/a.js,
	 * -SHRINK], null].
	 */
	public Object[] makeArguments( String inputFilePath, String outputFilePath, Object ignoreEvalMode) {
		List<Object> args = new ArrayList<>();

		args.add("");
		
		args.add("-FILE");
		args.add( (Object) inputFilePath);

		args.add("-O");
		args.add( (Object) outputFilePath);

		if(shrink) args.add("-SHRINK");
		if(ignoreEval) args.add("-IGNOREEVAL");
		
		return new Object[] { args.toArray(new Object[args.size()]), ignoreEvalMode}; 
	}
}
