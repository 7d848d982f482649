/*
 * Turns a JSON string-resource file into one output text per language code. The file's top level,
 * or its "contents" object, maps each code to a resource object. load reads that map once and
 * picks the output style from the library version. conversionStringResource builds each language's
 * text into stringResourceMap and writes a language-info script into frameXStringJson. save wraps
 * entries in the template, but only in the script style. writeFile then writes each entry under a
 * folder named by its code, so calls run load, conversion, save, writeFile in that order.
 */
package com.talrifen.build.generate.conversion;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.Defines;
import com.talrifen.build.generate.util.PathUtil;
import com.talrifen.xcss.CSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ConversionStringResource extends ConversionBase {
	private static Logger logger = LoggerFactory.getLogger(ConversionStringResource.class);
	
	/**
	 * Language code to resource object; null until read, and once set any later load call skips.
	 */
	Map<?, ?> messageMap;
	Map<String, String> stringResourceMap;
	String frameXStringJson;
	/**
	 * Template text, read once by getFrameText and reused for every language until clear resets
	 * it.
	 */
	String frameXString;
	
	/**
	 * Set in load from compareLibVersion(24, 0, 0, 200) >= 0; true selects standalone JSON output,
	 * false a script assignment wrapped in the template.
	 */
	boolean convertToJson;
	
	public ConversionStringResource(Generator generator) {
		super();
		this.generator = generator;
		
		this.convertToJson = false;
		
		this.frameXStringJson = "";
		this.frameXString = "";
		this.messageMap = null;
		this.stringResourceMap = new HashMap<String, String>();
	}
	
	/**
	 * Resets only output state and keeps messageMap, so conversion can run again on the data
	 * already loaded.
	 */
	void clear() {
		this.frameXStringJson = "";
		this.frameXString = "";
		this.stringResourceMap.clear();
	}
	
	public void setPath(String pathStr) {
		this.path = pathStr;
	}
	
	@Override
	public Defines.GENERATE_LOAD_TYPE load(String pathStr) {
		// A loaded map means this instance has already read its file, so the path is left
		// unchanged.
		if (this.messageMap != null) {
			return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;
		}
		this.path = pathStr;
		
		this.convertToJson = (generator.getMetaInfoManager().compareLibVersion(24, 0, 0, 200) >= 0);
		
		try {
			if (generator.isGeneratedFile(path)) {
				return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;
			}
			
			if (checkFile() == false) {
				return Defines.GENERATE_LOAD_TYPE.LOAD_SKIP;
			}
			
			ObjectMapper mapper = new ObjectMapper();
	        this.messageMap = mapper.readValue(new File(this.path), Map.class);
	        
	        // Unwraps a wrapper object, e.g. {"contents": {"en": {...}}} leaves {"en": {...}} as
	        // the map.
	        Object contents = this.messageMap.get("contents");
	        if(contents != null) {
	        	this.messageMap = (Map)contents;
	        }
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			return Defines.GENERATE_LOAD_TYPE.LOAD_FAIL;
		}
		return Defines.GENERATE_LOAD_TYPE.LOAD_SUCCESS;
	}
	
	public String getLanguageList() {
		return frameXStringJson;
	}
	
	public boolean conversion() {
		return conversionStringResource("");
	}
	
	/**
	 * An existing file at strPath replaces messageMap; otherwise the map from load is used, so one
	 * of the two must have filled it.
	 */
	public boolean conversionStringResource(String strPath) {
		this.clear();
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
    	
		try {
			if (strPath != null && strPath.isEmpty() == false) {
				File file = new File(strPath);
				if (file.exists() == true) {
					this.path = strPath;
					if (this.messageMap != null) {
						this.messageMap.clear();
					}
					
					this.messageMap = objectMapper.readValue(new File(this.path), Map.class);
					Object contents = this.messageMap.get("contents");
					if (contents != null) {
						this.messageMap = (Map)contents;
					}
				}
			}
		} catch (Exception e) {
			this.lastErrorMessage = e.getMessage();
			logger.error(this.lastErrorMessage);
			return false;
		}
		
		List<String> languageCodeList = new ArrayList<String>();
		Iterator<?> itor = this.messageMap.entrySet().iterator();
		while(itor.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)itor.next();
			
			String code	 = (String)entry.getKey();
			Object object = entry.getValue();
			
			// Entries with an empty code or null value are left out of both stringResourceMap and
			// the language list.
			if(code.isEmpty() || object == null) {
				continue;
			}
			
			languageCodeList.add(code);
			
			StringBuffer function = new StringBuffer();
			// For code "en" with value {"a":"b"}, JSON style gives "{", CRLF, "\"en\" : " then the
			// indented value, CRLF, "}"; otherwise "talrifen._StringResource = " then the value
			// and ";".
			if (this.convertToJson == true) {
				function.append("{").append("\r\n").append("\"").append(code).append("\" : ");
			} else {
				function.append("talrifen._StringResource").append(" = ");	
			}
			
			try {
				function.append(objectMapper.writeValueAsString(object));
			} catch (JsonProcessingException e) {
				this.lastErrorMessage = e.getMessage();
				logger.error(this.lastErrorMessage);
				return false;
			}
			
			if (this.convertToJson == true) {
				function.append("\r\n").append("}");
			} else {
				function.append(";");
			}
			
			this.stringResourceMap.put(code, function.toString());
		}
		
		// string resource 언어 정보 함수 작성
		this.frameXStringJson = "env.on_getResourceLanguageInfo = function ()\r\n{\r\n" + "\treturn { ";
		for (int i = 0; i < languageCodeList.size(); ++i) {
			if (i > 0) {this.frameXStringJson += ", ";}
			this.frameXStringJson += "\"" + languageCodeList.get(i) + "\"" + ":true";
		}
		this.frameXStringJson += " };\r\n" + "};";
		
		// JSON style also emits a function returning "json" as the resource file extension.
		if (this.convertToJson == true) {
			this.frameXStringJson += "\r\n" + "env.on_getStringResourceFileExt = function ()\r\n{\r\n" + "\treturn \"json\";\r\n" + "};";
		}
		
		return true;
	}
	
	/**
	 * Backslash and double quote get one escaping backslash; \b, \f, \n, \r and \t become two
	 * backslashes plus the letter; other characters pass through.
	 */
	String replaceEscapeChar(String value) {
		StringBuilder returnStr = new StringBuilder();
		
		int nLength = value.length();
		for (int i = 0; i < nLength; ++i) {
			char ch = value.charAt(i);
			switch (ch) {
			case '"':
				returnStr.append("\\\"");
				break;
			case '\\':
				returnStr.append("\\\\");
				break;
			case '\b':
				returnStr.append("\\\\b");
				break;
			case '\f':
				returnStr.append("\\\\f");
				break;
			case '\n':
				returnStr.append("\\\\n");
				break;
			case '\r':
				returnStr.append("\\\\r");
				break;
			case '\t':
				returnStr.append("\\\\t");
				break;
			default:
				returnStr.append(ch);
				break;
			}//switch
		}//for
		
		return returnStr.toString();
	}
	
	/**
	 * JSON-style entries are already complete files, so nothing is wrapped and the map is left as
	 * is.
	 */
	public boolean save() throws IOException {
		// json 방식의 경우 기존 방식 대비 attach 작업이 필요 없음
		if (this.convertToJson == true) {
			return true;
		}
		
		boolean result = false;
		
		if (this.stringResourceMap == null) {
			return result;
		}
		
		// Each entry is substituted for "#{STRINGRESOURCE_DEFINITIONS}" in the template and
		// replaced by the rendered source. An empty map leaves result false, and the loop stops at
		// the first failed makeSource. replace on an existing key is not a structural change, so
		// iterating keySet stays valid.
		Iterator<String> keys = this.stringResourceMap.keySet().iterator();
		while(keys.hasNext()) {
			String key = keys.next();
			pushReplacement("#{STRINGRESOURCE_DEFINITIONS}", this.stringResourceMap.get(key));
			result = makeSource(getFrameText(0));
			if(!result) {
				break;
			}
			this.stringResourceMap.replace(key, getFileSource());
		}
		
		return result;
	}
	
	/**
	 * Prefers "TemplateStringResource" under the generate rule path, else the classpath resource
	 * "template/TemplateStringResource"; opt is ignored, and the cached text returns on later
	 * calls.
	 */
	String getFrameText(int opt) throws IOException {
		if(!this.frameXString.isEmpty()) {
			return this.frameXString;
		}
		
		InputStream inputStream = null;
		File file = new File(generator.getParseCmd().getGenerateRulePath() + "TemplateStringResource");
		if(file.exists()) {
			inputStream = new FileInputStream(file);
		}
		
		if(inputStream == null) {
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();
			inputStream = classloader.getResourceAsStream("template/TemplateStringResource");
		}
		
		try {
			this.frameXString = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		
		return this.frameXString;
	}
	
	public boolean writeFile() throws IllegalArgumentException, IllegalAccessException, ImageReadException, CSSException, IOException, SAXException, ParserConfigurationException {
		
		// generatedFile 등록 (이후 isGeneratedFile 확인용)
		generator.generatedFile(this.path);
		
		String outputRoot = "";
		if (this.convertToJson == true) {
			outputRoot = getOutputPath(1);
		} else {
			outputRoot = getOutputPath(0);
		}
		
		PathUtil cPath = new PathUtil(outputRoot);
		outputRoot = Common.getPathEndSlash(cPath.getPurePath());
		
		Iterator<String> keys = this.stringResourceMap.keySet().iterator();
		while(keys.hasNext()) {
			String key = keys.next();
			// With outputRoot "out/res/", key "en" and input "strings.json", the output is
			// "out/res/en", the separator, then "strings.json".
			String output = outputRoot + key + Defines.CY_PATH_DIVIDOR_C + cPath.getFileName() + '.' + cPath.getFileExt();
			// The inherited writeFile writes whatever source was set just before, so these two
			// calls stay paired.
			setFileSource(this.stringResourceMap.get(key));
			writeFile(output);
		}
		
		return true;
	}
	
	public Map<String, String> getStringResourceMap() {
		return this.stringResourceMap;
	}

}
