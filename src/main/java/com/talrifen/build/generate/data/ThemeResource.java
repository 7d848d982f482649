/*
 * Describes a theme resource directory as a tree: source, build and deploy roots passed through
 * Common.getPathEndSlash, the file names found there, the files generated from them, and child
 * ThemeResource nodes. The getters return the lists themselves, so anything a caller adds through
 * them changes this object.
 */
package com.talrifen.build.generate.data;

import com.talrifen.build.generate.generator.Common;

import java.util.ArrayList;
import java.util.List;

public class ThemeResource {

	String srcRoot;		//소스 경로
	String destRoot;	//빌드된 경로
	String deployRoot;	//배포 경로

	/**
	 * File names are stored as given, and duplicates are not checked.
	 */
	List<String> arrFile = new ArrayList<String>();
	List<String> arrGeneratedFile = new ArrayList<String>();

	List<ThemeResource> arrDir = new ArrayList<ThemeResource>();
	
	public ThemeResource()
	{
		
	}
	
	/**
	 * A child directory node: source and build roots only, the deploy root stays null.
	 */
	public ThemeResource(String src, String dest)
	{
		srcRoot = Common.getPathEndSlash(src);
		destRoot = Common.getPathEndSlash(dest);
	}
	
	public ThemeResource(String src, String dest, String deploy)
	{
		set(src, dest, deploy);
	}
	
	/**
	 * Replaces all three roots; the no-argument constructor leaves them null until this is called.
	 */
	public void set(String src, String dest, String deploy)
	{
		srcRoot = src;
		destRoot = dest;
		deployRoot = deploy;
		
		srcRoot = Common.getPathEndSlash(srcRoot);
		destRoot = Common.getPathEndSlash(destRoot);
		deployRoot = Common.getPathEndSlash(deployRoot);
	}

	public void		addGeneratedFile(String file) {
		arrGeneratedFile.add(file);
	}

	public List<String> getGeneratedFileList() {
		return arrGeneratedFile;
	}

	public List<String> getFileList(){
		return arrFile;
	}

	public void  addFileList(String name){
		arrFile.add(name);
	}
	
	public String getDestRoot() {
		return destRoot;
	}

	public String getSrcRoot() {
		return srcRoot;
	}

	public String getDeployRoot(){
		return deployRoot;
	}

	public List<ThemeResource> getDirList()
	{
		return arrDir;
	}
	
	public void addResource(ThemeResource resource)
	{
		arrDir.add(resource);
	}
}
