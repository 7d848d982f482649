/*
 * Builds CSS style sheets and map.js files from xcss theme sources for three kinds of output:
 * resource themes, merged themes and service folders. Each public entry point loads or parses the
 * xcss and picks a range of screen types from CSSCommon.XCSS_SCREEN_TYPE. It then loops over
 * types, themes and browsers, writing one file per combination under a _resource_/_theme_ tree or
 * under the service folder. Failures are reported to generateResult and logged; some stop the call
 * with false, others are only recorded. The methods share mutable fields such as kindType,
 * predefines, bMemberLoged, themeName and serviceFolder, so generateConfig, generateResult and
 * themeSet must be set before a call, and one instance should run one call at a time.
 */
package com.talrifen.xcss;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.reader.CSSReader;
import com.helger.css.reader.CSSReaderSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.build.XCSSItem;
import com.talrifen.xcss.handler.CustomICSSParseErrorHandler;
import com.talrifen.xcss.handler.CustomICSSParseExceptionCallback;
import com.talrifen.xcss.info.xcss.Predefines;
import com.talrifen.xcss.info.xcss.XCSS;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.apache.commons.imaging.ImageReadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CSSManager {
	private static Logger		logger		= LoggerFactory.getLogger(CSSManager.class);

	GenerateResult				generateResult;
	GenerateConfig				generateConfig;
	// CSS define
	Predefines					predefines	= null;
	/**
	 * CSS level handed to every CSSReader call in this class.
	 */
	ECSSVersion					s_eVersion	= ECSSVersion.CSS30;
	File						xcssPathFile  = null;
	String						xcssString	= null;
	String						fileName	= null;
	String						themeName;
	String						serviceFolder=null;

	/**
	 * Cleared before each round of browser or type passes and set after each pass, so it is false
	 * only during the first pass of a round.
	 */
	boolean						bMemberLoged;
	boolean						bMergeXcss;

	/**
	 * Marks which entry point is running: 1 for makeResourceCSS, 2 for makeServiceCSS, 3 for both
	 * makeMergeCSS overloads; makeResourceCSS passes it on to makeMapJSForResource.
	 */
	int							kindType = 0;

	/**
	 * Themes to generate; as a HashSet its iteration order, and so the order in which output files
	 * are written, is unspecified. makeResourceCSS uses a set holding only default instead for
	 * module developers.
	 */
	HashSet<String>				themeSet = new HashSet<String>();
	
	/**
	 * @param xcssFile the source xcss file path
	 * @param preFixName prefix of the generated file names
	 * @param addPath additional path given resource
	 * @param mergeXcss whether the xcss is merged
	 * @return false when the browser name is unknown or a css file fails to be generated
	 * @throws StreamReadException
	 * @throws DatabindException
	 * @throws IOException
	 * @throws CSSException
	 * @throws ImageReadException 
	 * @throws SAXException 
	 */
	public boolean makeResourceCSS(String xcssFile, String preFixName, String addPath, boolean mergeXcss)
			throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {
		bMergeXcss = mergeXcss;
		kindType = 1;
		// css read..
		predefines = null;
		// predefines was cleared just before, so a value from a previous call never carries into
		// this one; it is refilled only for xcss versions above 1.0.
		XCSS aXCSS = loadXcssXml( xcssFile);

		// check xcss's version
		if ( aXCSS.getVersion() > 1.0f ) {
			predefines = aXCSS.getPredefines();
			// predefines
			if ( generateConfig.isbExceedTalrifenV24() ) {
				// Predefine values are applied only when the target exceeds V24, although
				// predefines is read for any version above 1.0.
				setPredefineValues( predefines);
			}
		}
		
		// common who's type is not defined
		if ( generateConfig.isbExceedTalrifenV24() ) {
			setPredefineObjects();
		}

		// Example: source path src in module-developer mode gives
		// src/_running_environment_/_resource_/_theme_/, whose trailing separator lets a theme
		// name be appended directly.
		String rootTargetPath = "";
		if (generateConfig.isbModuleDeveloper()) {
			rootTargetPath = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		} else {
			rootTargetPath = generateConfig.getTargetPath();
		}
		rootTargetPath = rootTargetPath + File.separator + "_resource_" + File.separator + "_theme_" + File.separator;
		
		HashSet<String> arrTheme = themeSet;
		List<String> arrBrowser = generateConfig.getBrowserList();
		
		// Module developers always get the single theme default, the single browser NRE and the
		// prefix style, whatever the config holds; arrBrowser is read only by the pre-V24 branch
		// below.
		if (generateConfig.isbModuleDeveloper()) {
			preFixName = "style";
			arrTheme = new HashSet<String>(Arrays.asList("default"));
			arrBrowser = new ArrayList<String>(Arrays.asList("NRE"));
		}

		CSSCommon.XCSS_SCREEN_TYPE[] types = CSSCommon.XCSS_SCREEN_TYPE.values();
		
		// [02]set by screens css
		if ( generateConfig.isbExceedTalrifenV24() ) { // by screen
			// From V24 on, one CSS is written per theme for the name mapped from Chrome; if there
			// is no mapping, the call returns false before any file is written.
			String browser = browserNameChange("Chrome");
			if ( browser == null ) {
				return false;
			}
			int startIndex = 0;
			int endIndex = 0;
			// Version-1.0 xcss covers only the first screen type; newer files cover every type,
			// e.g. with three types, indexes 0, 1 and 2.
			if ( aXCSS.getVersion() > 1.0f ) {
				startIndex = 0;
				endIndex = types.length;
			} else {
				startIndex = 0;
				endIndex = 1;
			}
			String cssPath = "";
			for(String theme : arrTheme) {
				// Layers, where-CSS buffers, the style sheet and resetLayer are created fresh for
				// each theme, so rules from one theme never reach another, while all types of one
				// theme accumulate into them.
				LayerAccumulator baseLayer = new LayerAccumulator("base");
				LayerAccumulator stateLayer = new LayerAccumulator("state");
				StringBuilder whereCSSBase = new StringBuilder();
				StringBuilder whereCSSState = new StringBuilder();
				CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
				StringBuilder resetLayer = new StringBuilder();
				addCdata( newStyleSheet, browser, resetLayer );
				boolean result;
				for ( int i = startIndex; i < endIndex; i++ ) {
					String type = types[i].getName();
					
					CascadingStyleSheet aBaseCSS = parseXcssDataFromString2( type, aXCSS );
					// A type that yields no sheet is skipped and records no map through
					// setOutputMap.
					if ( aBaseCSS == null ) {
						continue;
					}
					
					bMemberLoged = false;
					cssPath = rootTargetPath + theme + File.separator;
					
					if (addPath != null && !addPath.isEmpty()) {
						cssPath = cssPath + addPath + File.separator;
					}
					
					// The browser and type arguments are empty, so cssPath is the same for every
					// type of a theme and is still valid after the loop.
					cssPath = cssPath + resourceFileNameByBrowser("", preFixName, "");
					StringBuilder prefixWhere = new StringBuilder();
					// prefixWhere is filled here and then passed to xcssLoadForCSSInResource and
					// loadWhereCSS, in that order.
					prepareWhereCSS( aBaseCSS, prefixWhere, type, baseLayer, stateLayer);
					result = xcssLoadForCSSInResource( aBaseCSS, browser, cssPath, prefixWhere, newStyleSheet, true, baseLayer, stateLayer);
					loadWhereCSS( aBaseCSS, baseLayer, stateLayer, whereCSSBase, whereCSSState, prefixWhere );
					bMemberLoged = true;
					OutputArgument fileInfo = new OutputArgument();
					// themeName is updated inside the type loop, so after the call it names the
					// last theme processed.
					themeName = theme;
					xcssLoadForJS(aBaseCSS, fileInfo, true, aXCSS.getVersion());
					// map array
					CSSMapsMerge.setOutputMap( type, fileInfo );
				}
				// Layer rules are added once per theme, after every type has been loaded, and the
				// sheet is then written together with resetLayer as a single file.
				applyCSSLayerRules( newStyleSheet, baseLayer, stateLayer, whereCSSBase, whereCSSState);
				result = cssFileCreateForResource( newStyleSheet, cssPath, resetLayer);
				// In this branch a failed write is recorded, the loop moves on to the next theme,
				// and the method still returns true.
				if ( !result ) {
					generateResult.generateFail(cssPath, "Failed to generate css file.");
					logger.error("Failed to generate css file : " + cssPath );
				}
				OutputArgument fileInfo = new OutputArgument();
				// CSSMapsMerge is used through static calls, so mergeMap reads what setOutputMap
				// stored during this theme's type loop; the fresh OutputArgument above is
				// replaced.
				fileInfo = CSSMapsMerge.mergeMap();
				String outPath = rootTargetPath+theme+File.separator+resourceFileName(preFixName, "");
				result = createFileJSForResource( outPath, fileInfo, aXCSS.getVersion() );
				if ( !result ) {
					generateResult.generateFail(outPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outPath );
				}
			}	
			
		} else {

			// Before V24 only the first screen type is used, unless the target exceeds V21; then
			// index 0 is skipped and types 1 to the end each get their own set of files.
			int startIndex = 0;
			int endIndex = 1;

			if ( generateConfig.isbExceedTalrifenV21() ) {
				startIndex = 1;
				endIndex = types.length;
			}
			LayerAccumulator baseLayer = new LayerAccumulator("base");
			LayerAccumulator stateLayer = new LayerAccumulator("state");
			for ( int i = startIndex; i < endIndex; i++ ) {
				String type = types[i].getName();
				// Each type is parsed once and reused for every theme and browser.
				CascadingStyleSheet aBaseCSS = parseXcssDataFromString( type, aXCSS );
				// for theme;
				for(String theme : arrTheme) {
				
					// Reset for each theme, so the first browser of every theme runs with false.
					bMemberLoged = false;
					// -all browser logic
					for ( int j = 0; j < arrBrowser.size(); j++ ) {
						
						// Browsers without a mapped name are skipped instead of failing the call.
						String changeBrowserName = browserNameChange(arrBrowser.get( j ));
						if ( changeBrowserName == null ) {
							continue;
						}
	
						String outPath = rootTargetPath + theme + File.separator;
						if (addPath != null && !addPath.isEmpty()) {
							outPath = outPath + addPath + File.separator;
						}
						// File names carry both browser and type, so each combination gets its own
						// CSS file.
						outPath = outPath + resourceFileNameByBrowser( changeBrowserName, preFixName, type);
						// A type with no CSS still gets a CSS file per browser, holding only what
						// addCdata adds; a failure here is logged without stopping, whereas the
						// else branch returns false at once.
						if ( aBaseCSS == null ) {
							CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
							addCdata( newStyleSheet, changeBrowserName, new StringBuilder() );
							boolean result = cssFileCreateForResource( newStyleSheet, outPath, new StringBuilder());
							if ( !result ) {
								generateResult.generateFail(outPath, "Failed to generate css file.");
								logger.error("Failed to generate css file : " + outPath );
							}
						} else {						
							CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
							addCdata( newStyleSheet, changeBrowserName, new StringBuilder() );
							boolean result = xcssLoadForCSSInResource( aBaseCSS, changeBrowserName, outPath, new StringBuilder(), newStyleSheet, false, stateLayer, stateLayer );
							if ( !result ) {
								generateResult.generateFail(outPath, "Failed to generate css file.");
								logger.error("Failed to generate css file : " + outPath );
								return false;
							}
						}
						
						bMemberLoged = true;
	
					}
					// One map.js is written per theme and type, after all browsers; a null sheet
					// is replaced by an empty one so the map file is still produced.
					String outPath = rootTargetPath + theme + File.separator + resourceFileName( preFixName, type);
					CascadingStyleSheet aCurBaseCSS = null;
					if ( aBaseCSS == null ) {
						aCurBaseCSS = new CascadingStyleSheet();
					} else {
						aCurBaseCSS = aBaseCSS;
					}
					boolean result = makeMapJSForResource( aCurBaseCSS, kindType, theme, outPath, aXCSS.getVersion() );
					if ( !result ) {
						generateResult.generateFail(outPath, "Failed to generate map js file.");
						logger.error("Failed to generate map js file : " + outPath );
					}
				}
			}
		}
				
		// True means the browser check passed; individual write failures may already be recorded
		// in generateResult.
		return true;
	}
	
	public boolean makeMergeCSS(String mergeFileName, String anotherOutputRootPath, List<XCSSItem> itemList, List<String> arrMapJS) throws StreamReadException, DatabindException, IOException, CSSException, ImageReadException, SAXException
	{
		kindType = 3;
		predefines = null;

		int startIndex = 0;
		int endIndex = 1;

		CSSCommon.XCSS_SCREEN_TYPE[] types = CSSCommon.XCSS_SCREEN_TYPE.values();

		// Same type range as the pre-V24 resource flow: index 0 only, or indexes 1 to the end
		// above V21.
		if ( generateConfig.isbExceedTalrifenV21() ) {
			startIndex = 1;
			endIndex = types.length;
		}
		
		String rootTargetPath = "";
		if (generateConfig.isbModuleDeveloper()) {
			rootTargetPath = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		} else {
			rootTargetPath = generateConfig.getTargetPath();
		}
		rootTargetPath = rootTargetPath + File.separator + "_resource_" + File.separator + "_theme_" + File.separator;

		for ( int i = startIndex; i < endIndex; i++ ) {
			String type = types[i].getName();

			StringBuilder cdata = new StringBuilder();
			// Every item is loaded again for each type, and the texts are joined with CRLF, e.g.
			// items A and B give A, CRLF, B.
			for (int nPath = 0; nPath < itemList.size(); nPath++) {
				XCSS aXCSS = loadXcssXml(itemList.get(nPath).getXcssPath());
				if (cdata.length() > 0) {
					cdata.append("\r\n");
				}
				// For versions above 1.0 the shared CSS (null type) comes first, followed by the
				// type-specific part only above V21; older files contribute their raw cdata for
				// every type.
				if (aXCSS.getVersion() > 1.0f) {
					cdata.append( aXCSS.getCSSData(null) );
					if ( generateConfig.isbExceedTalrifenV21() ) { // v2.1
						cdata.append( aXCSS.getCSSData(type) );
					}
					// When several items define predefines, the last non-null one is kept.
					if (aXCSS.getPredefines() != null) {
						predefines = aXCSS.getPredefines();
					}
				} else {
					cdata.append( aXCSS.cdata );
				}
			}

			StringBuffer msg = new StringBuffer();
			CustomICSSParseErrorHandler parseErrorHandler = new CustomICSSParseErrorHandler(msg);
			CustomICSSParseExceptionCallback parseExceptionCallback = new CustomICSSParseExceptionCallback(msg);
			
			// Parse errors and exceptions are gathered into msg by the custom handlers;
			// browser-compliant mode lets the reader skip invalid rules the way a browser would.
			CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(cdata.toString(), new CSSReaderSettings().setCSSVersion(s_eVersion)
					.setCustomErrorHandler(parseErrorHandler)
					.setCustomExceptionHandler(parseExceptionCallback)
					.setBrowserCompliantMode(true));
			
			// A null sheet means parsing failed outright and ends the call with the collected
			// messages; messages that come with a non-null sheet are only logged as a warning.
			if (aBaseCSS == null) { // css parse error
				logger.error("Fail to css read : \"" + xcssPathFile + "\"");
				throw new CSSException(msg.toString());
			}
			
			if (msg.length() > 0) { // css parse error
				logger.warn("CSS parse error : " + xcssPathFile + "(" + msg.toString() + ")");
			}			
			
			// for theme;
			for(String theme : themeSet) {
				bMemberLoged = false;
				// -all browser logic
				for ( int j = 0; j < generateConfig.getBrowserList().size(); j++ ) {
					
					String changeBrowserName = browserNameChange((String) generateConfig.getBrowserList().get( j ));
					if ( changeBrowserName == null ) {
						continue;
					}
					String outPath = rootTargetPath + theme + File.separator + mergeFileNameByBrowser( changeBrowserName, mergeFileName, type);
					// Any CSS write failure ends the whole call with false, leaving files for
					// earlier themes and browsers already written.
					boolean result = xcssLoadForCSSInMerge( aBaseCSS, changeBrowserName, outPath);
					if ( !result ) {
						generateResult.generateFail(outPath, "Failed to generate css file.");
						logger.error("Failed to generate css file : " + outPath );
						return false;
					}
					
					bMemberLoged = true;

				}
				// make map.js
				String mapJSFileName = ( type == null || type.isEmpty() ) ? "" : "." + type;
				
				String outPath = rootTargetPath + theme + File.separator + mergeFileName + mapJSFileName + ".map.js";
				
				boolean result = makeMapJSForMerge( aBaseCSS, outPath );
				// Only maps that were written are added to the caller's arrMapJS; a failed map is
				// recorded but does not stop the call.
				if ( result ) {
					arrMapJS.add(outPath);
				} else {
					generateResult.generateFail(outPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outPath );
				}
			}
		}

		return true;
	}
	
	/**
	 * Produces the same output as the list overload, but from an already assembled xcss string
	 * that is parsed once and reused for every type; the string is also kept in xcssString.
	 */
	public boolean makeMergeCSS(String xcssFileString, String mergeFileName, String anotherOutputRootPath, List<String> arrMapJS) throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException
	{
		kindType = 3;
		
		this.xcssString = xcssFileString;
		
		CascadingStyleSheet aBaseCSS = null;
		StringBuffer msg = new StringBuffer();
		CustomICSSParseErrorHandler parseErrorHandler = new CustomICSSParseErrorHandler(msg);
		CustomICSSParseExceptionCallback parseExceptionCallback = new CustomICSSParseExceptionCallback(msg);
		aBaseCSS = CSSReader.readFromStringReader(xcssFileString, new CSSReaderSettings().setCSSVersion(s_eVersion)
				.setCustomErrorHandler(parseErrorHandler)
				.setCustomExceptionHandler(parseExceptionCallback)
				.setBrowserCompliantMode(true));
		
		if (aBaseCSS == null) { // css parse error
			logger.error("Fail to css read : \"" + xcssPathFile + "\"");
			throw new CSSException(msg.toString());
		}
		
		if (msg.length() > 0) { // css parse error
			logger.warn("CSS parse error : " + xcssPathFile + "(" + msg.toString() + ")");
		}
		
		int startIndex = 0;
		int endIndex = 1;
		CSSCommon.XCSS_SCREEN_TYPE[] types = CSSCommon.XCSS_SCREEN_TYPE.values();

		if ( generateConfig.isbExceedTalrifenV21() ) {
			startIndex = 1;
			endIndex = types.length;
		}
		
		// Outside module-developer mode the tree is rooted at anotherOutputRootPath rather than
		// the target path.
		String rootTargetPath = "";
		if (generateConfig.isbModuleDeveloper()) {
			rootTargetPath = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		} else {
			rootTargetPath = anotherOutputRootPath;
		}
		rootTargetPath = rootTargetPath + File.separator + "_resource_" + File.separator + "_theme_" + File.separator;
		
		for ( int i = startIndex; i < endIndex; i++ ) {
			String type = types[i].getName();			
			// for theme;
			for(String theme : themeSet) {
				bMemberLoged = false;
				// -all browser logic
				for ( int j = 0; j < generateConfig.getBrowserList().size(); j++ ) {
					
					String changeBrowserName = browserNameChange((String) generateConfig.getBrowserList().get( j ));
					if ( changeBrowserName == null ) {
						continue;
					}
					String outPath = rootTargetPath + theme + File.separator + mergeFileNameByBrowser( changeBrowserName, mergeFileName, type);
					boolean result = xcssLoadForCSSInMerge( aBaseCSS, changeBrowserName, outPath);
					if ( !result ) {
						generateResult.generateFail(outPath, "Failed to generate css file.");
						logger.error("Failed to generate css file : " + outPath );
						return false;
					}
					
					bMemberLoged = true;

				}
				// make map.js
				String mapJSFileName = ( type == null || type.isEmpty() ) ? "" : "." + type;
				
				String outPath = rootTargetPath + theme + File.separator + mergeFileName + mapJSFileName + ".map.js";
				
				boolean result = makeMapJSForMerge( aBaseCSS, outPath );
				if ( result ) {
					arrMapJS.add(outPath);
				} else {
					generateResult.generateFail(outPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outPath );
				}
			}
		}
		return true;
	}

	public String getServiceFolder() {
		return serviceFolder;
	}

	/**
	 * Maps the folder of the given xcss file from the source path onto the target path.
	 * @param path the xcss file path
	 */
	public void setServiceFolder(String path) {
		// Example: target T, source /s, path /s/app/skin/a.xcss: the replace leaves
		// /app/skin/a.xcss with three name elements, the -1 drops the file name, and the result is
		// T/app/skin. replace removes every occurrence of the source path, not only a prefix, and
		// if it does not occur, all folders of the absolute path are appended.
		String serviceFolder = generateConfig.getTargetPath();
		String absoluteXcssFile = Paths.get(path).toFile().getAbsolutePath();
		
		String foldersToRmove = absoluteXcssFile.replace(generateConfig.getSourcePath(), "");
		Path serviceFolderPath = Paths.get(foldersToRmove);
		
		int folderCount = serviceFolderPath.getNameCount() - 1;
		
		for (int index=0; index<folderCount; index++) {
			serviceFolder += File.separator + serviceFolderPath.getName(index);
		}

		// The local variable shadows the field until this assignment.
		this.serviceFolder = serviceFolder;
	}
	
	/**
	 * Creates the folder when it does not exist.
	 * @param serviceFolder
	 */
	public void folderCreate(String serviceFolder) {
		// mkdirs also creates missing parents; its result is ignored, so a folder that cannot be
		// created goes unnoticed here.
		File file = new File(serviceFolder);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * Sets the service folder for the given xcss file and creates it.
	 * @param path
	 */
	public void serviceFolder(String path) {
		// The field must be set before folderCreate reads it.
		this.setServiceFolder(path);
		folderCreate(serviceFolder);
	}

	/**
	 * 
	 * @param xcssFile the source xcss file path
	 * @return false when the browser name is unknown or a css file fails to be generated
	 * @throws ImageReadException
	 * @throws IOException
	 * @throws SAXException 
	 */
	public boolean makeServiceCSS(String xcssFile) throws StreamReadException, DatabindException, IOException,
			ImageReadException, CSSException, SAXException {
		// The service folder is computed and created first, because every output path below starts
		// from it.
		serviceFolder(xcssFile);
		kindType = 2;
		// css read..
		predefines = null;

		XCSS aXCSS = loadXcssXml( xcssFile);
		// check xcss's version
		if ( aXCSS.getVersion() > 1.0f ) {
			predefines = aXCSS.getPredefines();
			// predefines
			if ( generateConfig.isbExceedTalrifenV24() ) {
				setPredefineValues( predefines);
			}
		}
		
		// common who's type is not defined
		if ( generateConfig.isbExceedTalrifenV24() ) {
			setPredefineObjects();
		}		

		String rootTargetPath = "";
		rootTargetPath = this.serviceFolder + File.separator;

		CSSCommon.XCSS_SCREEN_TYPE[] types = CSSCommon.XCSS_SCREEN_TYPE.values();
		
		LayerAccumulator baseLayer = new LayerAccumulator("base");
		LayerAccumulator stateLayer = new LayerAccumulator("state");
		if ( generateConfig.isbExceedTalrifenV24() ) {
			
			String browser = browserNameChange("Chrome");
			if ( browser == null ) {
				return false;
			}
			
			CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
			StringBuilder resetLayer = new StringBuilder();
			addCdata( newStyleSheet, browser, resetLayer );
			
			// The single CSS file is named after the fileName field, which must be set beforehand.
			String cssPath = rootTargetPath + fileName + ".css";
			int startIndex = 0;
			int endIndex = 0;

			if ( aXCSS.getVersion() > 1.0f ) {
				startIndex = 0;
				endIndex = types.length;
			} else {
				startIndex = 0;
				endIndex = 1;
			}

			StringBuilder whereCSSBase = new StringBuilder();
			StringBuilder whereCSSState = new StringBuilder();
			for ( int i = startIndex; i < endIndex; i++ ) {
				String type = types[i].getName();
				CascadingStyleSheet aBaseCSS = parseXcssDataFromString2( type, aXCSS );
				if ( aBaseCSS == null ) {
					continue;
				}
				bMemberLoged = false;
				StringBuilder prefixWhere = new StringBuilder();
				prepareWhereCSS( aBaseCSS, prefixWhere, type, stateLayer, stateLayer);
				// Unlike makeResourceCSS, this calls xcssLoadForCSS and then cssFileCreate and
				// createFileJS, writing inside the service folder.
				boolean result = xcssLoadForCSS( aBaseCSS, browser, cssPath, prefixWhere, newStyleSheet, true, baseLayer, stateLayer);
				loadWhereCSS( aBaseCSS, baseLayer, stateLayer, whereCSSBase, whereCSSState, prefixWhere );
				bMemberLoged = true;
				OutputArgument fileInfo = new OutputArgument();
				themeName = themeName;
				xcssLoadForJS(aBaseCSS, fileInfo, true, aXCSS.getVersion());
				// map array
				CSSMapsMerge.setOutputMap( type, fileInfo );

			}

			applyCSSLayerRules( newStyleSheet, baseLayer, stateLayer, whereCSSBase, whereCSSState);
			boolean result = cssFileCreate( newStyleSheet, cssPath, resetLayer);
			// In the service flow a failed CSS write returns false and skips the map.js; a failed
			// map write is only recorded.
			if ( !result ) {
				generateResult.generateFail(cssPath, "Failed to generate css file.");
				logger.error("Failed to generate css file : " + cssPath );
				return false;
			}

			OutputArgument fileInfo = new OutputArgument();
			fileInfo = CSSMapsMerge.mergeMap();
			String outPath = rootTargetPath+fileName+".map.js";
			result = createFileJS( fileInfo, outPath, aXCSS.getVersion() );
			if ( !result ) {
				generateResult.generateFail(outPath, "Failed to generate map js file.");
				logger.error("Failed to generate map js file : " + outPath );
			}
			
		} else {
			int startIndex = 0;
			int endIndex = 1;

			if ( generateConfig.isbExceedTalrifenV21() ) {
				startIndex = 1;
				endIndex = types.length;
			}

			for ( int i = startIndex; i < endIndex; i++ ) {
				String type = types[i].getName();
				
				
				CascadingStyleSheet aBaseCSS = parseXcssDataFromString( type, aXCSS );
				// Unlike the resource flow, a type without CSS writes no files here, neither CSS
				// nor map.js.
				if ( aBaseCSS == null ) {
					continue;
				}
				
				bMemberLoged = false;
				// -all browser logic
				for ( int j = 0; j < generateConfig.getBrowserList().size(); j++ ) {
					
					String changeBrowserName = browserNameChange((String) generateConfig.getBrowserList().get( j ));
					if ( changeBrowserName == null ) {
						continue;
					}
					// Output names come from themeFileNameByBrowser and include no theme folder,
					// since the service flow has no theme loop.
					String outPath = rootTargetPath + themeFileNameByBrowser( changeBrowserName, type);
					CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();
					addCdata( newStyleSheet, changeBrowserName, new StringBuilder() );
					boolean result = xcssLoadForCSS( aBaseCSS, changeBrowserName, outPath, new StringBuilder(), newStyleSheet, false, stateLayer, stateLayer);
					if ( !result ) {
						generateResult.generateFail(outPath, "Failed to generate css file.");
						logger.error("Failed to generate css file : " + outPath );
						return false;
					}

					bMemberLoged = true;

				}
				// make map.js
				String mapJSFileName = ( type == null || type.isEmpty() ) ? "" : "." + type;
				
				// Example: fileName f and type t give f.t.map.js inside the service folder.
				String outPath = rootTargetPath + fileName + mapJSFileName + ".map.js";
				boolean result = makeMapJS( aBaseCSS, themeName, outPath, aXCSS.getVersion() );
				if ( !result ) {
					generateResult.generateFail(outPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outPath );
				}
			}

		}

		// True even when some map writes failed; those appear only in generateResult.
		return true;
	}
}
