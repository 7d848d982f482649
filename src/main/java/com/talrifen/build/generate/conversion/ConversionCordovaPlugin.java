/*
 * Produces a Cordova plugin configuration file from per-category plugin JSON files. conversion
 * reads each file into CordovaPlugin, serializes every plugin entry back to indented JSON, and
 * joins the entries for each platform key with a comma and CRLF. save puts the joined text for
 * three keys into the template, and writeFile writes the result as UTF-8 and records it with the
 * generator. The calls must run in that order, since save reads pluginsMap and writeFile reads
 * fileSource.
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

public class ConversionCordovaPlugin extends ConversionBase {
	private static Logger logger = LoggerFactory
			.getLogger(ConversionCordovaPlugin.class);

	String frameCordova; // text of template
	/**
	 * Maps a platform key to the comma-joined JSON text of its plugins, and is cleared at the
	 * start of each conversion.
	 */
	Map<String, String> pluginsMap;

	public ConversionCordovaPlugin(Generator generator) {
		this.generator = generator;
		frameCordova = "";
		pluginsMap = new HashMap<String, String>();
	}

	/**
	 * The keys Android_NRE, iOS_NRE and WRE come from the plugin JSON. A key absent from every
	 * file yields an empty replacement here.
	 */
	public boolean save() throws IOException {
		pushReplacement("#{ANDROID_PLUGINS}", pluginsMap.getOrDefault("Android_NRE", ""));

		pushReplacement("#{IOS_PLUGINS}", pluginsMap.getOrDefault("iOS_NRE", ""));

		pushReplacement("#{BROWSER_PLUGINS}", pluginsMap.getOrDefault("WRE", ""));

		return makeSource(getFrameText(0));
	}

	/**
	 * Unlike the CDL template, this one is read again on every call, and a TemplateCordovaPlugin
	 * file under the rule path always takes precedence over the bundled resource. opt is not used.
	 */
	String getFrameText(int opt) throws IOException {
		InputStream inputStream = null;
		File file = new File(generator.getParseCmd().getGenerateRulePath()
				+ "TemplateCordovaPlugin");
		if (file.exists()) {
			inputStream = new FileInputStream(file);
		}

		if (inputStream == null) {
			ClassLoader loader = Thread.currentThread()
					.getContextClassLoader();
			inputStream = loader
					.getResourceAsStream("template/TemplateCordovaPlugin");
		}
		try {
			frameCordova = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

		return frameCordova;
	}

	/**
	 * 플러그인정보 추출
	 * 
	 * @param jsonList
	 *            : 카테고리별 JSON파일 경로
	 */

	public boolean conversion(List<String> jsonList) {
		pluginsMap.clear();
		ObjectMapper objectMapper = new ObjectMapper();
		// The indented output setting shapes each serialized plugin entry that ends up in the
		// template.
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);

		try {
			// Files are processed in list order, so entries from earlier files come first under a
			// shared key. Any read or parse failure stops the whole conversion and returns false,
			// leaving pluginsMap partly filled.
			for (String jsonPath : jsonList) {
				CordovaPlugin cordova = objectMapper.readValue(
						new File(jsonPath), CordovaPlugin.class);

				Map<String, List<Object>> plugins = cordova.getPlugins();
				if (plugins == null) {
					continue;
				}

				for (Map.Entry<String, List<Object>> entry : plugins.entrySet()) {
					String key = entry.getKey();
					List<Object> list = entry.getValue();

					// 플러그인 항목을 하나씩 JSON으로 직렬화해 키별로 이어붙인다.
					for (Object obj : list) {
						String addStr = objectMapper.writeValueAsString(obj);

						// Two entries A and B under Android_NRE become A, comma, CRLF, B, while a
						// single entry has no separator.
						if (pluginsMap.containsKey(key)) {
							pluginsMap.replace(
									key,
									new StringBuilder()
											.append(pluginsMap.get(key))
											.append(",").append("\r\n")
											.append(addStr).toString());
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

	/**
	 * Registers the path with the generator before writing and creates the directories from the
	 * pure path. An empty source is refused and reported as a failure.
	 */
	public boolean writeFile(String pathStr) throws IOException {
		generator.generatedFile(pathStr);

		PathUtil cpath = new PathUtil(pathStr);
		String purePath = cpath.getPurePath();

		File file = new File(purePath);
		if (file.exists() == false) {
			file.mkdirs();
		}

		if (fileSource.length() <= 0) {
			logger.error(String.format("Failed to save file : \"%s\"", pathStr));
			generator.generateFail(pathStr, "Failed to save file.");
			return false;
		}

		// Whether a BOM is written depends on the target path, as decided by Common.isNeedSetBOM.
		boolean bSetBOM = Common.isNeedSetBOM(pathStr);

		// A negative return from writeFileEx marks the write as failed.
		if (Common.writeFileEx(pathStr, fileSource, StandardCharsets.UTF_8,
				bSetBOM) < 0) {
			logger.error(String.format("Failed to save file : \"%s\"", pathStr));
			generator.generateFail(pathStr, "Failed to save file.");
			return false;
		}

		// Success is logged only when not deploying, but the path is added to the output list
		// either way.
		if (!generator.getParseCmd().isDeploying()) {
			logger.info(String
					.format("Successfully generated file : \"%s\"", pathStr));
		}

		generator.addToGeneratedOutputList(pathStr);

		return true;
	}
}
