package com.talrifen.build.deploy;

import com.talrifen.build.io.FileUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds maps of FileInfo keyed by each file's relative path, for the deploy input and its
 * nexacrolib directory. Relative paths under one base are distinct, so no entry overwrites
 * another.
 */
public class ContextHelper {

	/**
	 * Input directory 파일 세팅.
	 * 
	 * @param strPath         file path
	 * @param excludePath exclude path
	 * @return Map<String, FileInfo>
	 * @throws IOException
	 */
	public static Map<String, FileInfo> getFileInfos(String strPath, String excludePath) throws IOException {
		Map<String, FileInfo> files = new HashMap<>();

		List<Path> listFileExcludePath = FileUtility.listRecusiveFiles(strPath);

		// 상대 경로 계산 기준 path
		Path searchPath = Paths.get(strPath);
		for (Path path : listFileExcludePath) {
			FileInfo fileInfo = new FileInfo(path, searchPath);
			files.put(fileInfo.getRelativePath(), fileInfo);
		}

		return files;
	}

	/**
	 * exclude path 아래 파일을 제외한 source directory의 file information을 취득.
	 * 
	 * @param strPath         대상 소스 디렉토리
	 * @param excludePath exclude path
	 * @return file information map
	 * @throws IOException
	 */
	public static Map<String, FileInfo> getFileInfosExclucdePath(String strPath, String excludePath) throws IOException {
		Map<String, FileInfo> files = new HashMap<>();

		// Files under excludePath are left out, so the nexacrolib tree can be listed on its own by
		// getTalrifenLibFileInfos.
		List<Path> listFileExcludePath = FileUtility.listFileExcludePath(strPath, excludePath);

		// 상대 경로 계산 기준 path
		Path searchPath = Paths.get(strPath);
		for (Path path : listFileExcludePath) {
			FileInfo fileInfo = new FileInfo(path, searchPath);
			files.put(fileInfo.getRelativePath(), fileInfo);
		}

		return files;
	}

	/**
	 * talrifen project의 input projectName/projectName 아래 로드 할 nexacrolib file
	 * information을 취득.
	 * 
	 * @param strPath         nexacrolib directory
	 * @return nexacrolib file 정보 맵
	 * @throws IOException file read 실패 시 오류
	 */
	public static Map<String, FileInfo> getTalrifenLibFileInfos(String strPath) throws IOException {
		Map<String, FileInfo> files = new HashMap<>();

		File fileLib = new File(strPath);

		// A missing library directory gives an empty map instead of an error.
		if (fileLib.exists()) {

			// .json files are left out here; getTalrifenLibJsonFileInfos lists them separately.
			List<Path> listFileExcludePath = FileUtility.listFilesFilterExcludeExtensionWithDirectory(strPath, ".json");

			// 상대 경로 계산 기준 path (nexacrolib 상위 directory)
			Path searchPath = Paths.get(strPath).getParent();
			for (Path path : listFileExcludePath) {
				FileInfo fileInfo = new FileInfo(path, searchPath);
				files.put(fileInfo.getRelativePath(), fileInfo);
			}
		}

		return files;
	}

	public static Map<String, FileInfo> getTalrifenLibJsonFileInfos(String strPath) throws IOException {
		Map<String, FileInfo> files = new HashMap<>();

		// No existence check is made before listing, unlike getTalrifenLibFileInfos.
		List<Path> listFileExcludePath = FileUtility.listOnlyFilesExtension(strPath, ".json", 2);

		// 상대 경로 계산 기준 path (nexacrolib 상위 directory)
		Path searchPath = Paths.get(strPath).getParent();
		for (Path path : listFileExcludePath) {
			FileInfo fileInfo = new FileInfo(path, searchPath);
			files.put(fileInfo.getRelativePath(), fileInfo);
		}

		return files;
	}

	/**
	 * source directory 아래 모든 file information을 취득.
	 * 
	 * @param strPath source directory
	 * @return file information map
	 * @throws IOException
	 */
	public static Map<String, FileInfo> getFileInfos(String strPath) throws IOException {
		Map<String, FileInfo> files = new HashMap<>();

		List<Path> listFileExcludePath = FileUtility.listRecusiveFiles(strPath);

		// 상대 경로 계산 기준 path
		Path searchPath = Paths.get(strPath);
		for (Path path : listFileExcludePath) {
			FileInfo fileInfo = new FileInfo(path, searchPath);
			files.put(fileInfo.getRelativePath(), fileInfo);
		}

		return files;
	}

}
