/*
 * Holds the settings of one deploy run: project, library, input and output paths, the processing
 * switches, the JS engine name, the library version and the per-OS packaging targets. The
 * constructor makes its four paths absolute, while the later path setters store what they are
 * given, except setIgnoreCompressFilePath. Packing data loaded by setPackingJsonPath is looked up
 * each time a setDeployOSType* call adds a PackageOSInfo, so the packing file must be set before
 * the OS targets for their archive info to be attached. Several setters ignore null or empty input
 * and keep the earlier value.
 */
package com.talrifen.build.deploy;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrifen.build.GenerateResult;
import com.talrifen.build.OSType;
import com.talrifen.build.deploy.packing.PackageOSInfo;
import com.talrifen.build.deploy.packing.json.ArchiveInfo;
import com.talrifen.build.deploy.packing.json.Packing;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeployConfiguration {
	private static Logger logger = LoggerFactory.getLogger(DeployConfiguration.class);
    
	String xProjectPath;
	
	String xProjectNexacrLibPath;
	
    String inputPath;
	
	String outputPath;

	boolean compress;

	boolean shrink;

	boolean merge;

	boolean compile;

	boolean ignoreEval;
	
	boolean mergeXcss;
	
	String jsEngine;
	
	/**
	 * This is kept apart from libVersions: setTalrifenLibVersion changes only this string, so the
	 * string and the four numbers can disagree unless both are set.
	 */
	String libVersion = "21.0.0.0";
	
	/**
	 * Holds major, minor, patch and build at indexes 0 to 3, and each is changed by its own
	 * setter.
	 */
	int libVersions[] = new int[] {21,0,0,0}; 
	
	String ignoreCompressFilePath;

	Packing packing;
	
	/**
	 * Gets one entry per accepted setDeployOSType* call, in call order, so repeated calls for the
	 * same OS add further entries.
	 */
	List<PackageOSInfo> OSList;

	List<OSType> unArchiveList;
	
	GenerateResult generateResult;

	public DeployConfiguration(String xprjPath, String nexacrLibPath, String generatedPath, String outputPath) {
		// Relative inputs resolve against the process working directory, so "out" run from /work
		// becomes /work/out.
		this.xProjectPath = Paths.get(xprjPath).toFile().getAbsolutePath();
		this.xProjectNexacrLibPath = Paths.get(nexacrLibPath).toFile().getAbsolutePath();
		this.inputPath = Paths.get(generatedPath).toFile().getAbsolutePath();
		this.outputPath = Paths.get(outputPath).toFile().getAbsolutePath();

		this.packing = null;

		this.OSList = new ArrayList<PackageOSInfo>();
		this.unArchiveList = new ArrayList<OSType>();

		this.generateResult = null;
		// Starts as an empty string rather than null, so getJsEngine returns "" until a non-null
		// engine is set.
		this.jsEngine ="";
	}

	public String getxProjectPath() {
		return this.xProjectPath;
	}

	public String getInputPath() {
		return this.inputPath;
	}

	public String getOutputPath() {
		return this.outputPath;
	}

	public String getxProjectNexacrLibPath() {
		return this.xProjectNexacrLibPath
;	}
public void setxProjectNexacrLibPath( String xProjectNexacrLibPath
)	{
		this.xProjectNexacrLibPath
 = xProjectNexacrLibPath
;	}

	public boolean isCompress() {
		return this.compress;
	}

	public boolean isShrink() {
		return this.shrink;
	}

	public boolean isMerge() {
		return this.merge;
	}

	public boolean isCompile() {
		return this.compile;
	}

	/**
	 * Unlike the constructor, this stores the path as given without making it absolute.
	 */
	public void setxProjectPath(String xProjectPath) {
		this.xProjectPath = xProjectPath;
	}

	public void setInputPath(String inputPath) {
		this.inputPath = inputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public void setShrink(boolean shrink) {
		this.shrink = shrink;
	}
	public String getJsEngine() {
		return jsEngine;
	}

	public void setJsEngine(String jsEngine) {
		// A null engine is ignored and the earlier value stays.
		if(jsEngine != null) {
			this.jsEngine = jsEngine;
		}
	}

	public void setMerge(boolean merge) {
		this.merge = merge;
	}

	public void setCompile(boolean compile) {
		this.compile = compile;
	}
	
	public boolean isIgnoreEval() {
		return this.ignoreEval;
	}

	public void setIgnoreEval(boolean ignoreEval) {
		this.ignoreEval = ignoreEval;
	}

	public String getIgnoreCompressFilePath() {
		return this.ignoreCompressFilePath;
	}

	public void setIgnoreCompressFilePath(String ignoreCompressFilePath) {
		if(ignoreCompressFilePath != null)
		{ 
			// Unlike the other path setters, this makes the path absolute, and a null path leaves
			// the field unchanged, null by default.
			this.ignoreCompressFilePath = Paths.get(ignoreCompressFilePath).toFile().getAbsolutePath();
			logger.info("Ignore compress file path : " + this.ignoreCompressFilePath);
		}
	}

	public boolean isMergeXcss() {
		return this.mergeXcss;
	}

	public void setMergeXcss(boolean mergeXcss) {
		this.mergeXcss = mergeXcss;
	}

	public void setPackingJsonPath(String infoPath) throws StreamReadException, DatabindException, IOException {
        // A null or empty path leaves any packing loaded earlier untouched. Read and mapping
        // failures are passed on to the caller.
        if(infoPath != null && infoPath.length() > 0) {
        	String absPath = Paths.get(infoPath).toFile().getAbsolutePath();
        	logger.info("Packing infomation file path : " + absPath);
        	logger.info("");
        	
            ObjectMapper objMapper = new ObjectMapper();
            // Lets the packing file contain JavaScript-style comments, which strict JSON parsing
            // rejects.
            objMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
            this.packing = objMapper.readValue(new File(absPath), Packing.class);
        }
    }
	
	/**
	 * Returns the first non-null entry whose target OS name equals osName exactly, with case
	 * counting. It returns null when no packing is loaded, the list is null or empty, or nothing
	 * matches.
	 */
	private ArchiveInfo getArchiveInfo(String osName)
    {
        if (packing == null)
        {
            return null;
        }

        List<ArchiveInfo> infos = packing.getArchiveInfo();

        if (infos == null || infos.size() < 1)
        {
            return null;
        }

        for (int i = 0; i < infos.size(); i++)
        {
            ArchiveInfo info = infos.get(i);
            if (info != null)
            {
                if (osName.equals(info.getTargetOSName()))
                {
                    return info;
                }
            }
        }

        return null;
    }
	
	/**
	 * The archive info is captured at this moment, so a packing file loaded after this call does
	 * not reach entries already added.
	 */
	private void addDeployOSType(OSType osType, String dir, String target)
    {
        String dirStr = Paths.get(dir).toString();
        ArchiveInfo info = getArchiveInfo(osType.getOSName());
        OSList.add(new PackageOSInfo(osType, dirStr, target, info));
    }
	
	public void setDeployOSTypeWin(String dir, String target)
    {
        // A null or empty dir means this OS is not deployed and no entry is added. The target is
        // not checked.
        if (dir == null || dir.length() <= 0)
        {
            return;
        }

        addDeployOSType(OSType.Windows, dir, target);
    }
	
	public void setDeployOSTypeWeb(String dir, String target)
    {
        if (dir == null || dir.length() <= 0)
        {
            return;
        }

        addDeployOSType(OSType.WebBrowser, dir, target);
    }
	
	public void setDeployOSTypeAnd(String dir, String target)
    {
        if (dir == null || dir.length() <= 0)
        {
            return;
        }

        addDeployOSType(OSType.Android, dir, target);
    }
	
	public void setDeployOSTypeIos(String dir, String target)
    {
        if (dir == null || dir.length() <= 0)
        {
            return;
        }

        addDeployOSType(OSType.iOS, dir, target);
    }
	
	public void setDeployOSTypeMac(String dir, String target)
    {
        if (dir == null || dir.length() <= 0)
        {
            return;
        }

        addDeployOSType(OSType.macOS, dir, target);
    }
	
	/**
	 * Returns the live list, so changes made by callers show up in this configuration.
	 */
	public List<PackageOSInfo> getPackingOSList()
    {
        return this.OSList;
    }
	
	public void setGenerateResult(GenerateResult result)
    {
		this.generateResult = result;
    }
	
	public GenerateResult getGenerateResult()
    {
        return this.generateResult;
    }
	
	public void setUnArchiveList(List<OSType> list)
    {
        // Appends to the existing list instead of replacing it, so calls with [Windows] and then
        // [Android] leave both.
        unArchiveList.addAll(list);
    }
	
	public List<OSType> getUnArchiveList()
    {
        return this.unArchiveList;
    }
	
	public boolean isUnArchive(OSType os)
    {
        return this.unArchiveList.contains(os);
    }
	
	public void setTalrifenLibVersion(String version)
    {
        this.libVersion = version;
    }
	
	public String getTalrifenLibVersion()
    {
        return this.libVersion;
    }
	
	public void setTalrifenLibMajor(int major)
    {
		// Changes only libVersions[0], and the string returned by getTalrifenLibVersion keeps its
		// own value.
		this.libVersions[0] = major;
    }
	
	public int getTalrifenLibMajor()
    {
        return this.libVersions[0];
    }
	
	public void setTalrifenLibMinor(int minor)
    {
		this.libVersions[1] = minor;
    }
	
	public int getTalrifenLibMinor()
    {
        return this.libVersions[1];
    }
	
	public void setTalrifenLibPatch(int patch)
    {
		this.libVersions[2] = patch;
    }
	
	public int getTalrifenLibPatch()
    {
        return this.libVersions[2];
    }
	
	public void setTalrifenLibBuild(int build)
    {
		this.libVersions[3] = build;
    }
	
	public int getTalrifenLibBuild()
    {
        return this.libVersions[3];
    }
}
