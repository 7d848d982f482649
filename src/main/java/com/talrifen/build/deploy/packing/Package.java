package com.talrifen.build.deploy.packing;

import com.talrifen.build.deploy.DeployConfiguration;
import com.talrifen.build.deploy.DeployContext;
import com.talrifen.build.deploy.DeployException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Packaging 기능 Interface
 */
public interface Package {

    // Deploy package target bits
    public static final long DEPLOY_TARGET_BOOTSTRAP = 0x001;  // start_*.json
    /**
     * The target values are separate bits, so they can be ORed together (DEPLOY_TARGET_ALL is
     * 0x1111). Callers test one part with (target & BIT) == BIT.
     */
    public static final long DEPLOY_TARGET_MODULE    = 0x010;  // nexacrolib
    public static final long DEPLOY_TARGET_SOURCE    = 0x100;  // source
    public static final long DEPLOY_TARGET_RESOURCE  = 0x1000;  // resource
    public static final long DEPLOY_TARGET_ALL       = DEPLOY_TARGET_BOOTSTRAP | DEPLOY_TARGET_MODULE | DEPLOY_TARGET_SOURCE | DEPLOY_TARGET_RESOURCE;
    
    // Archive 구축 Name
    public static final String ARCHIVE_NAME_RESOURCE  = "Resource.zip";
    /**
     * Resource.zip and nexacrolib.zip are matched case-insensitively in getArchiveInfo, and any
     * other archive name counts as a source archive. The module name without ".zip" is also the
     * library directory that copySource skips.
     */
    public static final String ARCHIVE_NAME_MODULE    = "nexacrolib.zip";
    public static final String ARCHIVE_NAME_INCLUDE   = "Include_Files.txt";
    public static final String ARCHIVE_NAME_LIB_JSON  = "nexacrolib.json";

    /* Text for resource to archiving */
    public static final String RESOURCE_NAME_DIRECTORY = "_resource_";
    /**
     * Each RESOURCE_PATH_* pairs with the RESOURCE_PREFIX_* of the same kind below.
     * addResourceText matches these with startsWith, so the trailing '/' must stay.
     */
    public static final String RESOURCE_PATH_THEME     = "_resource_/_theme_/";
    public static final String RESOURCE_PATH_INITVALUE = "_resource_/_initvalue_/";
    public static final String RESOURCE_PATH_XCSS      = "_resource_/_xcss_/";
    public static final String RESOURCE_PATH_IMAGE     = "_resource_/_images_/";
    public static final String RESOURCE_PATH_FONT      = "_resource_/_font_/";

    public static final String RESOURCE_PREFIX_THEME     = "theme::";
    public static final String RESOURCE_PREFIX_INITVALUE = "initvalue::";
    public static final String RESOURCE_PREFIX_XCSS      = "xcssrc::";
    public static final String RESOURCE_PREFIX_IMAGE     = "imagerc::";
    public static final String RESOURCE_PREFIX_FONT      = "font::";

    /**
     * UTF-8 byte order mark. It is written ahead of Include_Files.txt and comm.html.
     */
    public static final byte[] BOM = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };

    /**
     * Packing
     *
     * @param deployConfiguration deploy configuration
     * @param context deploy context
     * @param osInfo OSType, archive info
     * @throws DeployException
     * @throws IOException
     * @return PackageResultCount
     */
    public PackageResultCount packing(DeployConfiguration deployConfiguration, DeployContext context, PackageOSInfo osInfo) throws DeployException, IOException;

    /**
     * Packing 복사 파일 및 Archive함수
     *
     * @param target target
     * @param input input directory
     * @param output output directory
     * @param list Archive list
     * @param context deploy context
     * @throws IOException
     * @return PackageResultCount
     */
    public PackageResultCount archiveFiles(long target, String input, String output, List<Map.Entry> list, DeployContext context) throws IOException;
    
}
