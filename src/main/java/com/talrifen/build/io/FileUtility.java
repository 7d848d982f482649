/*
 * Static helpers for creating directories, computing relative paths, listing and searching trees,
 * copying files and pruning empty folders. Each listing method walks the tree with Files.walk
 * inside try-with-resources, which closes the stream and its directory handles, and collects
 * matches into a new list. Walk results include the start path itself when it passes the filter.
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

	public static final CopyOption[] copyOptions = new CopyOption[] { StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES };
	
	public static void makeDir(String strPath) throws IOException
	{
		File dir = new File(strPath);
		makeDir(dir);
	}

	public static void makeDir(File dir) throws IOException
	{
		// Any existing entry at this path, file or directory, counts as done; mkdirs also creates
		// missing parents and returns false on failure, which becomes an IOException.
		if (!dir.exists()) {
			if (!dir.mkdirs())
				throw new IOException("make directory failed : " + dir);
		}
	}

	public static String relativePath(String basePath, String targetPath)
	{
		return relativePath(Paths.get(basePath), Paths.get(targetPath));
	}

	public static String relativePath(Path basePath, Path targetPath)
	{
		// Both paths must be of the same kind, both absolute or both relative. Example: base /a/b
		// with target /a/b/c/d.css gives c/d.css, with target /a/x gives ../x.
		return basePath.relativize(targetPath).toString();
	}
	
	public static List<Path> listRecusiveFiles(String strPath) throws IOException
	{
		List<Path> list = new ArrayList<Path>();
		Path source = Paths.get(strPath);
		
		try (Stream<Path> sourceStream = Files.walk(source)) {
			sourceStream.forEach(p -> list.add(p));
		}
		
		return list;
	}
	
	public static List<Path> listFileExcludePath(String strPath, String exceptPath) throws IOException
	{
		List<Path> list = new ArrayList<Path>();
		Path source = Paths.get(strPath);
		
		// Drops any path whose full string contains exceptPath anywhere, so a folder name excludes
		// that folder and everything below it.
		try (Stream<Path> sourceStream = Files.walk(source).filter(p -> !p.toString().contains(exceptPath));) {
			sourceStream.forEach(p -> list.add(p));
		}
		
		return list;
	}
	
	public static List<Path> listFilesFilterExtensionWithDirectory(String strPath, String extension) throws IOException
	{
		List<Path> list = new ArrayList<Path>();
		Path source = Paths.get(strPath);
		
		// Directories always pass so callers can rebuild the tree; the extension test is a plain
		// string suffix, so extension css also matches a.xcss.
		try (Stream<Path> sourceStream = Files.walk(source).filter(p -> p.toString().endsWith(extension) || p.toFile().isDirectory());) {
			sourceStream.forEach(p -> list.add(p));
		}
		
		return list;
	}
	
	public static List<Path> listFilesFilterExcludeExtensionWithDirectory(String strPath, String extension) throws IOException
	{
		List<Path> list = new ArrayList<Path>();
		Path source = Paths.get(strPath);
		
		try (Stream<Path> sourceStream = Files.walk(source).filter(p -> !p.toString().endsWith(extension) || p.toFile().isDirectory());) {
			sourceStream.forEach(p -> list.add(p));
		}
		
		return list;
	}
	
	public static List<Path> listOnlyFilesExtension(String strPath, String extension, int depth) throws IOException
	{
		List<Path> list = new ArrayList<Path>();
		Path source = Paths.get(strPath);
		
		// depth counts levels below the start: 1 visits only direct children.
		try (Stream<Path> sourceStream = Files.walk(source, depth).filter(p -> p.toString().endsWith(extension) && p.toFile().isFile());) {
			sourceStream.forEach(p -> list.add(p));
		}
		
		return list;
	}

	public static List<Path> listOnlyFilesExtension(Path source, String extension, int depth) throws IOException
	{
		List<Path> list = new ArrayList<Path>();
		
		try (Stream<Path> sourceStream = Files.walk(source, depth).filter(p -> p.toString().endsWith(extension) && p.toFile().isFile());) {
			sourceStream.forEach(p -> list.add(p));
		}
		
		return list;
	}

	public static List<Path> searchFiles(Path source, String filename, int depth) throws IOException
	{
		List<Path> list = new ArrayList<Path>();
		
		// Names are compared ignoring case, so logo.png also finds LOGO.PNG; directories with that
		// name are not returned.
		try (Stream<Path> sourceStream = Files.walk(source, depth).filter(p -> p.toFile().getName().equalsIgnoreCase(filename) && p.toFile().isFile());) {
			sourceStream.forEach(p -> list.add(p));
		}
		
		return list;
	}

	public static List<Path> searchFiles(Path source, String target) throws IOException
	{
		List<Path> list = new ArrayList<Path>();
		
		// strip leading "../" or "..\" segments so the target stays under source
		target = target.replaceFirst("^(\\.\\.[/\\\\])+", "");
		
		// Example: source /res with target ../img/a.png resolves to /res/img/a.png; the walk
		// returns that file if it exists, giving zero or one entries.
		Path real_source = source.resolve(target).normalize();

		try (Stream<Path> sourceStream = Files.walk(source).filter(p -> Files.isRegularFile(p)).filter(p -> p.normalize().equals(real_source));) {
			sourceStream.forEach(list::add);
		}
		
		return list;
	}
	
	public static void copyFileWithDirectory(Path source, Path target) throws IOException
	{
		// Parent folders are created first because Files.copy does not create them; copyOptions
		// replace an existing target and keep the source's attributes.
		Files.createDirectories(target.getParent());
		Files.copy(source, target, copyOptions);
	}
	
	public static void deleteEmptyDirectories(Path path) throws IOException {
		try (Stream<Path> walkStream = Files.walk(path)) {
			// Reverse order puts children before parents, e.g. /a/b/c before /a/b. File.delete
			// fails quietly on a non-empty directory, so only empty folders go, including parents
			// emptied once their children are removed; files are not touched.
			walkStream
				.sorted(Comparator.reverseOrder())
				.map(Path::toFile)
				.filter(File::isDirectory)
				.forEach(File::delete);
		}
		
	}
}
