/*
 * Holds the deploy settings of one target OS: its type, its deploy directory, a bit mask of what
 * to deploy, and an optional map from archive name to target list. All of these are fixed in the
 * constructor and read by the packagers through getters.
 */
package com.talrifen.build.deploy.packing;

import com.talrifen.build.OSType;
import com.talrifen.build.deploy.packing.json.Archive;
import com.talrifen.build.deploy.packing.json.ArchiveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageOSInfo {
	
	private static Logger logger = LoggerFactory.getLogger(PackageOSInfo.class);

	OSType osType;
	String deployDir;
	long targetSrc;
	Map<String, List<String>> archiveMap;
	
	/**
	 * A null target selects all four parts (0x1111); otherwise the string is parsed as a decimal
	 * long, and non-numeric text throws NumberFormatException.
	 */
	public PackageOSInfo(OSType type, String dir, String target, ArchiveInfo archives) {		
		osType = type;
		deployDir = dir;
		
		/* 
		 * 배포 대상이 지정되지 않은 경우 start json, 모듈, 런처, 리소스 대상으로 
		 * 
		 *  리소스 : 0x1000 런처 : 0x0100 모듈 : 0x0010 start json : 0x0001 
		 */
		targetSrc = (target == null) ? 0x1111L : Long.parseLong(target);
		logger.debug("------ Add deploy : " + dir);
		
		// Stays null when no archive info or list is given, so callers get null rather than an
		// empty map.
		archiveMap = null;
		if(archives != null) {
			List<Archive> list = archives.getArchiveList();
			if(list != null)
				setArchiveList(list);
		}
		
	}
	
	public OSType getOSType() {
		return osType;
	}
	
	public String getDeployDirectory() {
		return deployDir;
	}
	
	public long getTargetSource() {
		return targetSrc;
	}
		
	public Map<String, List<String>> getArchiveList(){
		return archiveMap;
	}

	private void setArchiveList(List<Archive> list) {
		// Builds a fresh map; a repeated archive name keeps only the last target list.
		archiveMap = new HashMap<String, List<String>>();
		for(int i=0; i<list.size(); i++) {
			
			Archive ar = list.get(i);
			archiveMap.put(ar.getArchiveName(), ar.getTargetList());
			logger.debug("Add archive : " + ar.getArchiveName());
		}
	}
}
