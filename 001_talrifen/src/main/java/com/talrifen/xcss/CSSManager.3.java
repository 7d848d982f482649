/*
 * Turns one XCSS theme file into CSS and map.js files under the theme output folder, and rewrites
 * single declarations for right-to-left layouts. makeThemeCSS drives everything: loadXcssXml reads
 * the XML and records the path fields that later log messages use, parseXcssDataFromString or
 * parseXcssDataFromString2 parse the CSS text of each screen type, and the result goes to the CSS
 * and JS writers. Two pipelines exist, chosen by generateConfig: from V24 on, every screen type is
 * merged into a single theme.css and a merged theme.map.js, while older targets get one CSS file
 * per browser and screen type plus one map.js per type. The caller must set generateConfig and
 * generateResult, and must call loadGeneratorInfo before getGeneratorInfoVersion.
 */
package com.talrifen.xcss;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSExpression;
import com.helger.css.decl.CSSStyleRule;
import com.helger.css.decl.CascadingStyleSheet;
import com.helger.css.reader.CSSReader;
import com.helger.css.reader.CSSReaderSettings;
import com.talrifen.build.GenerateConfig;
import com.talrifen.build.GenerateResult;
import com.talrifen.xcss.handler.CustomICSSParseErrorHandler;
import com.talrifen.xcss.handler.CustomICSSParseExceptionCallback;
import com.talrifen.xcss.info.CSSInfoManager;
import com.talrifen.xcss.info.GeneratorInfoManager;
import com.talrifen.xcss.info.xcss.Predefines;
import com.talrifen.xcss.info.xcss.XCSS;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CSSManager {



	/**
	 * Shared by every instance and used for warnings about empty or partly invalid CSS and for
	 * write failures.
	 */
	private static Logger logger = LoggerFactory.getLogger(CSSManager.class);

	GenerateResult generateResult;

	GenerateConfig generateConfig;

	CSSInfoManager cssInfoManager = null;

	GeneratorInfoManager generatorInfoManager = null;

	Predefines predefines = null;

	/**
	 * CSS level handed to every CSSReader call, so the parser grammar is fixed for all screen
	 * types.
	 */
	ECSSVersion s_eVersion = ECSSVersion.CSS30;

	/**
	 * Set by loadXcssXml and used only in log messages and exception text, so messages name the
	 * file loaded most recently.
	 */
	File xcssPathFile = null;

	String xcssPath = null;

	String fileName = null;

	String themeName;

	String frameMapjs;

	/**
	 * Cleared before each screen type is processed and set once that type's first output is done,
	 * so the members called in between can see whether this type was handled already.
	 */
	boolean bMemberLoged;

	/**
	 * makeThemeCSS always resets this to 0 before it builds any output.
	 */
	int kindType = 0;

	/**
	 * Names of themes added through makeThemeCSS or addTheme; being a set, a repeated name is
	 * stored once.
	 */
	HashSet<String> themeSet = new HashSet<String>();


	/**
	 * Adds to newRtlCSS either a mirrored copy of one declaration or the declaration unchanged.
	 * isPropertyChange is a plain boolean, so the caller never sees the flag set here; its only
	 * effect is to stop the closing copy. If a caller passes true and no rule matches, nothing is
	 * added.
	 */
	public void conversionRtlProperty(String propertyKey,String propertyValue,boolean isPropertyChange, CSSStyleRule newRtlCSS) {

		// From V24 on, mirroring is written as var(--nexa-dir-*) references so that one stylesheet
		// serves both directions; older targets get the mirrored literal values in the else
		// branch.
		if(generateConfig.isbExceedTalrifenV24()) {			
			// Only the first side keyword found is rewritten, because of the else-if: a value
			// holding left is never also checked for right.
			if(propertyKey.equals("background-position")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "var(--nexa-dir-right)");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
				else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "var(--nexa-dir-left)");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
			

			if(propertyKey.equals("background")) {
				boolean check = false;
				if(propertyValue.contains("left")) {
					propertyValue = propertyValue.replace("left", "var(--nexa-dir-right)");
					check = true;
				}
				else if(propertyValue.contains("right")) {
					propertyValue = propertyValue.replace("right", "var(--nexa-dir-left)");
					check = true;
				}
				
				if(propertyValue.endsWith("no-repeat")) {
					propertyValue = propertyValue + "var(--nexa-dir-right)";
					check = true;
				}
				
				// Gradients keep their percentages, since there a percentage is a color stop
				// position and not a horizontal position.
				if(propertyValue.contains("linear-gradient")) {
					
				}
				else {
					// Tokens are split on single spaces, so a token like "30%" becomes "30" and
					// then "calc(50% + (30 - 50%) * var(--nexa-dir-sign))". String.replace
					// rewrites every identical token in the whole value.
					String[] temp = propertyValue.split(" ");
					for(int i =0 ; i < temp.length;i++) {
						if(temp[i].contains("%")) {
							String percentValue = temp[i].substring(0, temp[i].length()-1);
							String tempString = "calc(50% + (" + percentValue + " - 50%) * var(--nexa-dir-sign))";
							propertyValue = propertyValue.replace(temp[i], tempString);
							check = true;
						}
					}
				}
								
				// A background declaration is written only when some rewrite happened; otherwise
				// the copy at the end of the method keeps it unchanged.
				if(check) {
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background",CSSExpression.createSimple(propertyValue)));
					isPropertyChange = true;
				}
			}
				
				
			if(propertyKey.equals("background-position-x")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "var(--nexa-dir-right)");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
				else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "var(--nexa-dir-left)");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
		}
		else {
			// Four-value padding is top, right, bottom, left; swapping the 2nd and 4th turns "1px
			// 2px 3px 4px" into "1px 4px 3px 2px". One, two or three values are already symmetric
			// and fall through to the unchanged copy.
			if(propertyKey.equals("padding")) {
				String[] temp = propertyValue.split(" ");
				if(temp.length == 4) {
					String newValue = String.format("%s %s %s %s", temp[0].trim(),temp[3].trim(),temp[2].trim(),temp[1].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("padding",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}

			// Only a four-token shadow is mirrored, by putting a minus sign before the horizontal
			// offset: "2px 3px 4px black" becomes "-2px 3px 4px black".
			if(propertyKey.equals("box-shadow")) {
				String[] temp = propertyValue.split(" ");
				if(temp.length == 4) {
					String newValue = String.format("-%s %s %s %s", temp[0].trim(),temp[1].trim(),temp[2].trim(),temp[3].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("box-shadow",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}


			if(propertyKey.equals("border-radius")) {
				String[] temp = propertyValue.split(" ");
				// Corners are mirrored by swapping left and right: "a b" becomes "b a", "a b c"
				// becomes "b a b c", and "a b c d" becomes "b a d c".
				if(temp.length == 2) {
					String newValue = String.format("%s %s", temp[1].trim(),temp[0].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;

				}
				else if(temp.length == 3) {	
					String newValue = String.format("%s %s %s %s", temp[1].trim(),temp[0].trim(),temp[1].trim(),temp[2].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}

				else if(temp.length == 4) {	
					String newValue = String.format("%s %s %s %s", temp[1].trim(),temp[0].trim(),temp[3].trim(),temp[2].trim());
					newRtlCSS.addDeclaration(new CSSDeclaration("border-radius",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
				else if(temp.length > 5) {	
					String[] splitString = propertyValue.split("/");
					if(splitString.length ==2) {
						String[] temp1 = splitString[0].split(" ");
						String[] temp2 = splitString[1].split(" ");
						if(temp1.length ==4 && temp2.length ==4) {
							String newValue = String.format("%s %s %s %s / %s %s %s %s", temp1[1].trim(),temp1[0].trim(),temp1[3].trim(),temp1[2].trim(),temp2[1].trim(),temp2[0].trim(),temp2[3].trim(),temp2[2].trim());
							newRtlCSS.addDeclaration(new CSSDeclaration("border-radius",CSSExpression.createSimple(newValue)));
							isPropertyChange = true;
						}
					}
				}
			}
			
			if(propertyKey.equals("background-position")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "right");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
				else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "left");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}

			

			if(propertyKey.equals("background")) {
				boolean check = false;
				if(propertyValue.contains("left")) {
					propertyValue = propertyValue.replace("left", "right");
					check = true;
				}
				else if(propertyValue.contains("right")) {
					propertyValue = propertyValue.replace("right", "left");
					check = true;
				}
				
				if(propertyValue.endsWith("no-repeat")) {
					propertyValue = propertyValue + "right";
					check = true;
				}
				
				if(propertyValue.contains("linear-gradient")) {
					
				}
				else {
					// Each percentage becomes its mirror around 100, so "30%" becomes "70%".
					// Integer.parseInt throws NumberFormatException for a non-integer value such
					// as "12.5%", and the whole call fails.
					String[] temp = propertyValue.split(" ");
					for(int i =0 ; i < temp.length;i++) {
						if(temp[i].contains("%")) {
							String percentValue = temp[i].substring(0, temp[i].length()-1);
							int v =Integer.parseInt(percentValue);
							int nv = 100-v;
							propertyValue = propertyValue.replace(temp[i], "" + nv + "%");
							check = true;
						}
					}
				}
								
				

				if(check) {
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background",CSSExpression.createSimple(propertyValue)));
					isPropertyChange = true;
				}
			}


			if(propertyKey.equals("text-align")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "right");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("text-align",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;				
				}

				else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "left");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("text-align",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
			
			if(propertyKey.equals("background-position-x")) {
				if(propertyValue.contains("left")) {
					String newValue = propertyValue.replace("left", "right");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;				
				}

				else if(propertyValue.contains("right")) {
					String newValue = propertyValue.replace("right", "left");
					CSSExpression newValueExpression = new  CSSExpression();
					newRtlCSS.addDeclaration(new CSSDeclaration("background-position-x",CSSExpression.createSimple(newValue)));
					isPropertyChange = true;
				}
			}
		}

		// Any declaration no rule rewrote is still copied, so the RTL rule keeps every property of
		// the source rule.
		if(isPropertyChange == false) {
			CSSExpression newValueExpression = new  CSSExpression();
			newRtlCSS.addDeclaration(new CSSDeclaration(propertyKey,CSSExpression.createSimple(propertyValue)));
		}
	}




	/*
	 * CSS 정보를 load 한다.
	 */
	boolean loadCssInfo() throws IOException {
		// Replaces any earlier CSSInfoManager, so each call reloads from scratch.
		cssInfoManager = new CSSInfoManager();
		cssInfoManager.load();
		return true;
	}

	/*
	 * generator 정보 및 rule 설정을 load 한다.
	 */
	boolean loadGeneratorInfo(String rulepath) throws IOException {
		generatorInfoManager = new GeneratorInfoManager();
		// The RTL flag from generateConfig is passed to the load, so the rules loaded depend on
		// whether RTL output is enabled.
		generatorInfoManager.load(rulepath, generateConfig.isbRtl());
		return true;
	}

	void loadMapjsTemplate(String path) throws IOException {

		InputStream inputStream = null;

		// A template file named path + "TemplateMapjs" is used only from V21 on; the name is
		// joined with no separator, so path has to end in one.
		if(generateConfig.isbExceedTalrifenV21()) {
			if(path != null && path.length() > 0) {
				File file = new File(path  + "TemplateMapjs");
				if( file.exists() ) {
					inputStream = new FileInputStream(file);
				}

			}
		}

		// With no usable template file, a template bundled on the classpath is loaded instead, and
		// which one depends on whether the target is V24 or later.
		if(inputStream == null) {
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();	
			if(generateConfig.isbExceedTalrifenV24()) {
				inputStream = classloader.getResourceAsStream("template/TemplateMapjs");
			}
			else {
				inputStream = classloader.getResourceAsStream("template/TemplateMapjs_82859");
			}
		}
		frameMapjs = IOUtils.toString(inputStream,StandardCharsets.UTF_8);
	}

	public double getGeneratorInfoVersion() {
		// 1.2 is used when the generator info gives no version; a non-numeric version makes
		// Double.parseDouble throw NumberFormatException.
		double dVersion = 1.2;

		String version = generatorInfoManager.getGeneratorInfo().getVersion();
		if(version != null) {
			dVersion = Double.parseDouble(version);
		}

		return dVersion;
	}

	public boolean addTheme(String themeName) {
		// Returns false when the theme is already present, so a duplicate name leaves the set
		// unchanged.
		boolean result = themeSet.add(themeName);
		return result;
	}

	public boolean delTheme(String themeName) {
		// Returns false when the theme was not present.
		boolean result = themeSet.remove(themeName);
		return result;
	}


	/*
	 * xcss xml_object에서 CSS 정보(cdata)만 추출한다.
	 */
	public CascadingStyleSheet parseXcssDataFromString(String typename, XCSS xcss) throws StreamReadException, DatabindException, IOException, CSSException {
		String dataStr = null;

		// Version 1.0 files hold a single CDATA block. Newer files hold shared data, read with a
		// null type, and from V21 on the screen type's own data is appended after it so its rules
		// come later.
		if(xcss.getVersion() > 1.0f) {		
			dataStr = xcss.getCSSData(null);

			if(generateConfig.isbExceedTalrifenV21()) {
				if(dataStr == null) {
					dataStr = "";
				}

				String typeData = xcss.getCSSData(typename);
				if(typeData != null) {
					dataStr += typeData;
				}
			}
		} else {
			dataStr = xcss.cdata;
		}

		// Empty data still gets parsed, as an empty string, so the caller receives an empty
		// stylesheet and not an exception; only a warning is logged.
		if(dataStr == null || dataStr.isEmpty()) {
			dataStr = "";

			String type = "";
			if(xcss.getVersion() > 1.0f && generateConfig.isbExceedTalrifenV21()) {
				type = " (" + typename + ")";
			}

			logger.warn("CSS data is empty : \"" + xcssPath + type + "\"");
		}

		// Both handlers append to this one buffer, so a non-empty buffer after parsing means the
		// parser recovered from errors and skipped some input.
		StringBuffer message = new StringBuffer();

		CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
		CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);


		CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(dataStr, new CSSReaderSettings().setCSSVersion(s_eVersion).setCustomErrorHandler(handler1).setCustomExceptionHandler(handler2).setBrowserCompliantMode(true));
		// Only a read that produces no stylesheet at all throws, and the collected parser messages
		// become the CSSException text.
		if (aBaseCSS == null) {
			logger.error("Fail to css read : \"" + xcssPathFile + "\"");
			throw new CSSException(message.toString());
		}

		if(message.length() > 0) {
			logger.warn("CSS parse error : " + xcssPathFile + "(" + message.toString() + ")");
		}

		return aBaseCSS;
	}


	/*
	 * xcss xml_object에서 CSS 정보(cdata)만 추출한다. screen type
	 */
	public CascadingStyleSheet parseXcssDataFromString2(String typename, XCSS xcss) throws StreamReadException, DatabindException, IOException, CSSException {
		String dataStr = null;

		// Unlike parseXcssDataFromString, only the screen type's own data is used, with no shared
		// block prepended, and empty data is parsed silently.
		if(xcss.getVersion() > 1.0f) {		
			String typeData = xcss.getCSSData(typename);
			if(typeData != null) {
				dataStr = typeData;
			}
		} else {
			dataStr = xcss.cdata;
		}

		if(dataStr == null || dataStr.isEmpty()) {
			dataStr = "";
		}

		StringBuffer message = new StringBuffer();

		CustomICSSParseErrorHandler handler1 = new CustomICSSParseErrorHandler(message);
		CustomICSSParseExceptionCallback handler2 = new CustomICSSParseExceptionCallback(message);


		CascadingStyleSheet aBaseCSS = CSSReader.readFromStringReader(dataStr, new CSSReaderSettings().setCSSVersion(s_eVersion).setCustomErrorHandler(handler1).setCustomExceptionHandler(handler2).setBrowserCompliantMode(true));
		if (aBaseCSS == null) {
			logger.error("Fail to css read : \"" + xcssPathFile + "\"");
			throw new CSSException(message.toString());
		}

		if(message.length() > 0) {
			logger.warn("CSS parse error : " + xcssPathFile + "(" + message.toString() + ")");
		}

		return aBaseCSS;
	}



	public XCSS loadXcssXml(String path) throws StreamReadException, DatabindException, IOException {

		// These fields are overwritten on every load, so log messages from later parsing name the
		// file loaded last.
		xcssPath = path;
		xcssPathFile = new File(xcssPath);
		String xcssFileName = xcssPathFile.getName();		
		// The text after the last dot is cut off: "a.b.xcss" gives "a.b". A name whose only dot
		// comes first, such as ".xcss", is kept whole because pos is 0.
		int pos = xcssFileName.lastIndexOf('.');
		if(pos > 0) {
			fileName = xcssFileName.substring(0, pos);
		} else {
			fileName = xcssFileName;
		}


		XCSS xcss = null;
		XmlMapper xmlMapper = new XmlMapper();

		// A file of 3 bytes or fewer, such as one holding only a UTF-8 byte-order mark, is treated
		// as empty and parsed from an empty version 1.0 XCSS document so that the XML read does
		// not fail.
		if(xcssPathFile.length() <= 3) {
			xcss = xmlMapper.readValue(getEmptyXcssString(), XCSS.class);
		} else {			
			xcss = xmlMapper.readValue(xcssPathFile, XCSS.class);
		}

		return xcss;
	}


	/*
	 * XCSS 파일은 있으나 빈 파일인 경우 오류 방지를 위하여 <?xml version="1.0" encoding="utf-8"?><XCSS version="1.0"><![CDATA[]]></XCSS> 형태로 생성한다.
	 */
	private String getEmptyXcssString() {
		// An empty version 1.0 document; parseXcssDataFromString then reads its empty CDATA and
		// logs an empty-data warning.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><XCSS version=\"1.0\"><![CDATA[]]></XCSS>";
	}


	/*
	 * xcss를 로드하여 css 및 map.js 파일을 만든다.
	 */
	public boolean makeThemeCSS(String xcssPath, String themeName) throws StreamReadException, DatabindException, IOException, ImageReadException, CSSException, SAXException {

		// Adding the theme name is done before any output is made, so the name stays in themeSet
		// even when generation fails later.
		themeSet.add(themeName);

		int kindType = 0;
		this.kindType = kindType;


		// Predefines are cleared so values from a previous XCSS file are not reused; only
		// version-above-1.0 files provide them.
		predefines = null;
		XCSS xCSS = loadXcssXml(xcssPath);
		if(xCSS.getVersion() > 1.0f) {
			predefines = xCSS.getPredefines();	

			if(generateConfig.isbExceedTalrifenV24()) {
				setPredefineValues(predefines);
			}
		}



		if(generateConfig.isbExceedTalrifenV24()) {
			setPredefineObjects();
		}

		CSSCommon.XCSS_SCREEN_TYPE screenTypes[] = CSSCommon.XCSS_SCREEN_TYPE.values();

		String outputRoot = "";
		if(generateConfig.isbModuleDeveloper()) {
			// Module developers write into the source tree's _running_environment_ folder and
			// everyone else into the target path; both end in _resource_/_theme_/<themeName>/.
			outputRoot = generateConfig.getSourcePath() + File.separator + "_running_environment_";
		} else {
			outputRoot = generateConfig.getTargetPath();
		}
		outputRoot = outputRoot + File.separator + "_resource_" + File.separator + "_theme_" + File.separator + themeName + File.separator;


		// These two accumulators collect rule data across all screen types and are applied to the
		// stylesheet once, after the loop.
		LayerAccumulator baseLayer = new LayerAccumulator("base");
		LayerAccumulator stateLayer = new LayerAccumulator("state");

		if(generateConfig.isbExceedTalrifenV24())
		{
			// The V24 pipeline writes one stylesheet for a single fixed browser name, whatever is
			// in the browser list; an unknown name ends generation with false.
			String changeBrowser = browserNameChange("Chrome");
			if (changeBrowser == null) {
				return false;
			}

			CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();

			StringBuilder resetLayer = new StringBuilder();
			addCdata(newStyleSheet, changeBrowser, resetLayer);

			String cssOutputPath = outputRoot + "theme.css";
			//css parsing
			
			int size=0;
			
			// A version 1.0 file has no per-type sections, so only the first screen type is
			// processed.
			if(xCSS.getVersion() > 1.0f) {
				size = screenTypes.length;
			}
			else {
				size=1;
			}
			
			StringBuilder whereCSSBase = new StringBuilder();
			StringBuilder whereCSSState = new StringBuilder();

			for (int index = 0; index < size; ++index) {
				String typeName = screenTypes[index].getName();
				CascadingStyleSheet aBaseCSS = parseXcssDataFromString2(typeName, xCSS);
				if (aBaseCSS == null) {
					continue;
				}
				
				// For each type the order is fixed: the where-clause prefix is built first, then
				// CSS is loaded with that prefix, then the where rules are gathered into the
				// shared buffers.
				bMemberLoged= false;
				
				//1. where 문 수집
				StringBuilder prefixWhere = new StringBuilder();
				prepareWhereCSS(aBaseCSS, prefixWhere, typeName, baseLayer, stateLayer);
				
				//2. css parsing
				xcssLoadForCSS(aBaseCSS,changeBrowser, cssOutputPath, prefixWhere, newStyleSheet, true, baseLayer, stateLayer);
				
				loadWhereCSS(aBaseCSS, baseLayer, stateLayer, whereCSSBase, whereCSSState, prefixWhere);
				
				bMemberLoged = true;

				
				OutputArgument screenOutputArg = new OutputArgument();
				// themeName must be set before xcssLoadForJS runs, because the field is set
				// nowhere else in this method.
				this.themeName = themeName; 
				xcssLoadForJS(aBaseCSS, screenOutputArg, true, xCSS.getVersion());
				// Each type's JS output is stored in CSSMapsMerge under its type name and merged
				// after the loop into one map.
				CSSMapsMerge.setOutputMap(typeName, screenOutputArg);
			}
			
				
			
			applyCSSLayerRules(newStyleSheet, baseLayer, stateLayer, whereCSSBase, whereCSSState);
				
				

			// The CSS is written only after every screen type has been processed, and a write
			// failure ends the method with false.
			if (!cssFileCreate(newStyleSheet, cssOutputPath, resetLayer)) {
				generateResult.generateFail(cssOutputPath, "Failed to generate css file.");
				logger.error("Failed to generate css file : " + cssOutputPath);
				return false;
			}

			OutputArgument outputArgument = new OutputArgument();
			outputArgument = CSSMapsMerge.mergeMap();
			
			String mapOutputPath = outputRoot + "theme.map.js";
			// A map.js failure is logged and recorded but does not change the result, so the
			// method can still return true.
			if (!createFileJS(outputArgument, mapOutputPath, xCSS.getVersion())) {
				generateResult.generateFail(mapOutputPath, "Failed to generate map js file.");
				logger.error("Failed to generate map js file : " + mapOutputPath);

			}
	
		}else {

			int size = 1;
			int i =0;

			// From V21 on, the loop starts at index 1 and covers the other screen types; older
			// targets process only the type at index 0.
			if(generateConfig.isbExceedTalrifenV21()) {
				i = 1;
				size = screenTypes.length;
			}
			
			for (; i < size; ++i) {

				String typeName = screenTypes[i].getName();

				CascadingStyleSheet aBaseCSS = parseXcssDataFromString(typeName, xCSS);
				if (aBaseCSS == null) {
					continue;
				}

				bMemberLoged= false;


				// Each browser in the config gets its own stylesheet built from the same parsed
				// source; names that browserNameChange cannot convert are skipped.
				for(int j=0; j<generateConfig.getBrowserList().size(); j++) {

					//browser 명을 변환한다.
					String changeBrowser = browserNameChange(generateConfig.getBrowserList().get(j));
					if (changeBrowser == null) {
						continue;
					}

					String outputPath = outputRoot + themeFileNameByBrowser(changeBrowser, typeName);
					CascadingStyleSheet newStyleSheet = new CascadingStyleSheet();

					//cdata를 newStyleSheet에 추가한다.
					addCdata(newStyleSheet, changeBrowser, new StringBuilder());

					// Here the layer accumulators are passed but never applied afterwards, and one
					// failing CSS file stops the whole theme with false.
					if (!xcssLoadForCSS(aBaseCSS,changeBrowser, outputPath, new StringBuilder() ,newStyleSheet, false, baseLayer, stateLayer)) {
						generateResult.generateFail(outputPath, "Failed to generate css file.");
						logger.error("Failed to generate css file : " + outputPath);
						return false;
					}

					bMemberLoged = true;
				}

				// An empty or null type name gives theme.map.js, otherwise for example
				// theme.<type>.map.js, one per screen type.
				String addType = (typeName == null || typeName.isEmpty()) ? "" : "." + typeName;
				String outputPath = outputRoot + "theme" + addType + ".map.js";
				// As in the V24 pipeline, a map.js failure is only recorded and logged, so the
				// loop goes on with the next screen type.
				if (!makeMapJS(aBaseCSS, themeName, outputPath, xCSS.getVersion())) {
					generateResult.generateFail(outputPath, "Failed to generate map js file.");
					logger.error("Failed to generate map js file : " + outputPath);
				}
			}

		}
		return true;
	}




}
