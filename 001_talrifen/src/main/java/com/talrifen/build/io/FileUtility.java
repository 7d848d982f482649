/*
 * Static file helpers for the build: creating directory trees, expressing one path relative to
 * another, and walking a tree with Files.walk to collect paths filtered by substring, suffix,
 * exact name or kind. Each listing method drains the walk into a new ArrayList inside
 * try-with-resources, so directory handles close before returning. The start path itself is
 * included whenever it passes the filter. Copying creates missing parent directories first, and
 * cleanup removes empty directories bottom-up.
 */
package com.talrifen.build.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class FileUtility {
	/**
	 * Overwrites an existing target and carries over file attributes such as modification time;
	 * copyFileWithDirectory uses these options.
	 */
	public static final CopyOption[] copyOptions = new CopyOption[] {StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES};

	public static void makeDir(String path) throws IOException {
		File directory = new File(path);
		makeDir(directory);
	}

	public static void makeDir(File directory) throws IOException {
		// An existing path returns at once without checking that it is a directory; mkdirs also
		// creates missing parents, and its false result becomes an IOException.
		if (directory.exists() == false) {
			if (directory.mkdirs() == false) {
				throw new IOException("make directory failed : " + directory);
			}
		}
	}

	public static String relativePath(String parentPath, String childPath) {
		return relativePath(Paths.get(parentPath), Paths.get(childPath));
	}

	/**
	 * Both paths must be of the same kind, both absolute or both relative; for example /a/b
	 * against /a/b/c/d.txt gives c/d.txt, and /a/b/x against /a/b/y gives ../y.
	 */
	public static String relativePath(Path parentPath, Path childPath) {
		Path relativePath = parentPath.relativize(childPath);
		return relativePath.toString();
	}

	public static List<Path> listRecusiveFiles(String strPath) throws IOException {
		List<Path> files = new ArrayList<Path>();
		Path path = Paths.get(strPath);
		
		try (Stream<Path> walkStream = Files.walk(path)) {
		    walkStream.forEach(p -> files.add(p));
		}

		return files;
	}

	public static List<Path> listFileExcludePath(String strPath, String excludePath) throws IOException {
		List<Path> files = new ArrayList<Path>();
		Path path = Paths.get(strPath);
		
		// The exclusion is a plain substring test on the whole path string, so a match anywhere,
		// including in the start directory, drops the entry.
		try (Stream<Path> walkStream = Files.walk(path)
				.filter(p -> !(p.toString().contains(excludePath)))) {
		    walkStream.forEach(p -> files.add(p));
		}

		return files;
	}

	public static List<Path> listFilesFilterExtensionWithDirectory(String strPath, String extension) throws IOException {
		List<Path> files = new ArrayList<Path>();
		Path path = Paths.get(strPath);
		
		// Directories are kept whatever their suffix, so callers get the folder structure along
		// with the matching files.
		try (Stream<Path> walkStream = Files.walk(path)
				.filter(p -> p.toString().endsWith(extension) || p.toFile().isDirectory())) {
		    walkStream.forEach(p -> files.add(p));
		}

		return files;
	}
	
	public static List<Path> listFilesFilterExcludeExtensionWithDirectory(String strPath, String extension) throws IOException {
		List<Path> files = new ArrayList<Path>();
		Path path = Paths.get(strPath);
		
		try (Stream<Path> walkStream = Files.walk(path)
				.filter(p -> !(p.toString().endsWith(extension)) || p.toFile().isDirectory())) {
		    walkStream.forEach(p -> files.add(p));
		}

		return files;
	}
	
	public static List<Path> listOnlyFilesExtension (String strPath, String extension, int depth) throws IOException {
		List<Path> files = new ArrayList<Path>();
		Path path = Paths.get(strPath);
		
		// A depth of 1 covers the start directory and its direct children, and 0 only the start
		// path; the isFile check drops directories whose names end with the extension.
		try (Stream<Path> walkStream = Files.walk(path, depth)
				.filter(p -> p.toString().endsWith(extension) && p.toFile().isFile())) {
		    walkStream.forEach(p -> files.add(p));
		}

		return files;
	}
	
	public static List<Path> listOnlyFilesExtension (Path path, String extension, int depth) throws IOException {
		List<Path> files = new ArrayList<Path>();
		
		try (Stream<Path> walkStream = Files.walk(path, depth)
				.filter(p -> p.toString().endsWith(extension) && p.toFile().isFile())) {
		    walkStream.forEach(p -> files.add(p));
		}

		return files;
	}

	public static List<Path> searchFiles (Path path, String fileName, int depth) throws IOException {
		List<Path> files = new ArrayList<Path>();
		
		// Only the last path element is compared, ignoring case, so the same name in several
		// subdirectories yields several hits.
		try (Stream<Path> walkStream = Files.walk(path, depth)
				.filter(p -> p.toFile().getName().equalsIgnoreCase(fileName) && p.toFile().isFile())) {
		    walkStream.forEach(p -> files.add(p));
		}

		return files;
	}
	
	public static void copyFileWithDirectory(Path sourcePath, Path destPath) throws IOException {
		Files.createDirectories(destPath.getParent());
    	Files.copy(sourcePath, destPath, copyOptions);
    }

	/**
	 * Reverse ordering visits children before their parents, so a directory that held only empty
	 * subdirectories can itself be removed; File.delete returns false on non-empty directories,
	 * leaving them and all regular files in place, and the start directory goes too when it ends
	 * up empty.
	 */
	public static void deleteEmptyDirectories(Path path) throws IOException {
		try (Stream<Path> walkStream = Files.walk(path)) {
			walkStream.sorted(Comparator.reverseOrder())
			    .map(Path::toFile)
			    .filter(File::isDirectory)
			    .forEach(File::delete);
		}
	}
}
