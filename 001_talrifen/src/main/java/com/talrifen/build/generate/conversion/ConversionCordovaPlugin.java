/*
 * Builds a Cordova plugin list from plugin JSON files and writes it into a template. conversion
 * reads each file as CordovaPlugin, serializes each plugin entry with indentation and joins the
 * entries per platform key in pluginsMap. save substitutes three of those keys into the template,
 * and makeSource builds fileSource, which writeFile saves as UTF-8. The order is conversion, then
 * save, then writeFile.
 */
package com.talrifen.build.generate.conversion;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.talrifen.build.generate.conversion.json.CordovaPlugin;
import com.talrifen.build.generate.generator.Common;
import com.talrifen.build.generate.generator.Generator;
import com.talrifen.build.generate.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConversionCordovaPlugin extends ConversionBase{
	private static Logger logger = LoggerFactory.getLogger(ConversionCordovaPlugin.class);

	public ConversionCordovaPlugin(Generator generator) {
		this.generator = generator;
		frameCordova = "";
		pluginsMap = new HashMap<String, String>();
	}

	public boolean save() throws IOException {
		// A platform key that no plugin file declared gives an empty replacement.
		pushReplacement("#{ANDROID_PLUGINS}", pluginsMap.getOrDefault("Android_NRE", ""));
		pushReplacement("#{IOS_PLUGINS}", pluginsMap.getOrDefault("iOS_NRE", ""));
		pushReplacement("#{BROWSER_PLUGINS}", pluginsMap.getOrDefault("WRE", ""));

		return makeSource(getFrameText(0));
	}

	/**
	 * Rereads the template on every call, preferring TemplateCordovaPlugin in the generate rule
	 * path over the bundled resource. opt is not used.
	 */
	String getFrameText(int opt) throws IOException {
		InputStream inputStream = null;
		File file = new File(this.generator.getParseCmd().getGenerateRulePath() + "TemplateCordovaPlugin");
		if (file.exists()) {
			inputStream = new FileInputStream(file);
		}

		if (inputStream == null) {
			ClassLoader classloader = Thread.currentThread().getContextClassLoader();
			inputStream = classloader.getResourceAsStream("template/TemplateCordovaPlugin");
		}

		try {
			this.frameCordova = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return frameCordova;
	}

	public boolean conversion(List<String> pathList) {
		// The map is rebuilt on each call. An exception on any file returns false with its message
		// and leaves the entries from files read before it in the map.
		pluginsMap.clear();

		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
		
		try {
			for(String jsonPath : pathList) {
				CordovaPlugin cordova = objectMapper.readValue(new  File(jsonPath), CordovaPlugin.class);
				Map<String, List<Object>> plugins = cordova.getPlugins();
				// A file without a plugins section contributes nothing.
				if(plugins == null) {
					continue;
				}

				for(Map.Entry<String, List<Object>> entry : plugins.entrySet()){
					String key = entry.getKey();
					List<Object> list = entry.getValue();

					for(Object obj : list) {
						String addStr = objectMapper.writeValueAsString(obj);
						// Entries under one key are joined across all files with a comma and CRLF,
						// so two entries under "WRE" become "<first>,\r\n<second>".
						if(pluginsMap.containsKey(key)) {
							pluginsMap.replace(key, pluginsMap.get(key) + "," + "\r\n" + addStr);
						} else {
							pluginsMap.put(key, addStr);
						}
					}
				}
			}
		} catch (Exception e) {
		
			lastErrorMessage = e.getMessage();
			logger.error(lastErrorMessage);
			return false;
		}

		return true;
	}

	public boolean writeFile(String strPath) throws IOException {
		// generatedFile is called before the checks below, so it runs even when the save then
		// fails.
		this.generator.generatedFile(strPath);
		PathUtil cpath =new PathUtil(strPath);
		String purePath = cpath.getPurePath();
		File file = new File(purePath);
		if(!file.exists()) {
			file.mkdirs();
		}

		if(fileSource.length() <= 0) {
			logger.error(String.format("Failed to save file : \"%s\"", strPath));
			this.generator.generateFail(strPath, "Failed to save file.");
			return false;
		}

		// Common.isNeedSetBOM decides from the target path whether a BOM is written.
		boolean bSetBOM = Common.isNeedSetBOM(strPath);
		if(Common.writeFileEx(strPath, fileSource, StandardCharsets.UTF_8, bSetBOM) < 0) {
			logger.error(String.format("Failed to save file : \"%s\"", strPath));
			this.generator.generateFail(strPath, "Failed to save file.");
			return false;
		}

		// Success is logged only when not deploying, but the path is always added to the generated
		// output list.
		if(!this.generator.getParseCmd().isDeploying()) {
			logger.info(String.format("Successfully generated file : \"%s\"", strPath));
		}
		this.generator.addToGeneratedOutputList(strPath);

		return true;
	}

	String frameCordova;
	Map<String, String> pluginsMap;

}
