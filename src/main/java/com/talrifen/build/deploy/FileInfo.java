package com.talrifen.build.deploy;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * One file of a deploy step: its path, and its path relative to the search root, which is the key
 * of the context's file maps. isFile and isDirectory ask the disk on each call.
 */
public class FileInfo {
	Path path;
	String relativePath;
	boolean ignoreCompress;

	public FileInfo(Path path, Path rootPath) {
		set(path, rootPath);
	}

	/**
	 * Re-points this entry; the relative path is computed again from the new pair. Both paths are
	 * made absolute first, so a relative path and an absolute root still give a relative key.
	 */
	public void set(Path path, Path rootPath) {
		this.path = path;
		this.relativePath = rootPath.toAbsolutePath().normalize().relativize(path.toAbsolutePath().normalize()).toString();
	}

	public Path getPath() {
		return path;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public String getFileName() {
		return path.getFileName().toString();
	}

	/**
	 * The text after the last dot of the file name, without the dot; "" when there is none.
	 */
	public String getExtension() {
		String name = getFileName();
		int index = name.lastIndexOf('.');
		return (index < 0) ? "" : name.substring(index + 1);
	}

	public boolean isFile() {
		return Files.isRegularFile(path);
	}

	public boolean isDirectory() {
		return Files.isDirectory(path);
	}

	public boolean isIgnoreCompress() {
		return ignoreCompress;
	}

	public void setIgnoreCompress(boolean ignoreCompress) {
		this.ignoreCompress = ignoreCompress;
	}
}
