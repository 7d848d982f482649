/*
 * Loads a project's XML configuration lazily, with Jackson's XmlMapper mapping each file onto an
 * entity stored in one shared Project. setPaths or setXprjPath must run first: the xprj file is
 * read on first need, and its entries name the environment, type definition and app-variable
 * files, which are then looked up by name under the project directory. Each public getter loads
 * its part only while the matching Project field is null, so after a successful load later calls
 * return the cached object. Meta information and the compress-ignore list are built on top, the
 * latter falling back to an empty configuration.
 */
package com.talrifen.project;

import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.talrifen.build.BuildException;
import com.talrifen.build.io.FileUtility;
import com.talrifen.project.entity.AppVariables;
import com.talrifen.project.entity.CompressConfigure;
import com.talrifen.project.entity.Environment;
import com.talrifen.project.entity.IgnoreCompress;
import com.talrifen.project.entity.TypeDefinition;
import com.talrifen.project.entity.XPrj;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TalrifenProjectReader {
	private static Logger logger = LoggerFactory.getLogger(TalrifenProjectReader.class);

	XmlMapper xmlMapper = new XmlMapper();
	Path xprjPath;
	Path projectPath;
	Path talrifenLibPath;
	String ignoreCompressFilePath;
	
	Path typeDefinitionPath;
	
	/**
	 * Shared cache of everything loaded; replacing it through setProject substitutes all cached
	 * parts at once.
	 */
	Project project = new Project();
	MetaInfoManager metaInfoManager = new MetaInfoManager();
	
	public void setPaths(String xprjPathStr, String talrifenLibPathStr) {
		// Paths are made absolute before taking the parent, so a bare file name such as app.xprj
		// still yields the working directory as the project directory.
		this.xprjPath = Paths.get(xprjPathStr).toAbsolutePath();
		this.projectPath = this.xprjPath.getParent();
		this.talrifenLibPath = Paths.get(talrifenLibPathStr).toAbsolutePath();
	}

	protected void loadXprj() throws IOException, BuildException {
		if (xprjPath == null) {
			throw new BuildException("No project path has been specified.");
		}
		
		logger.debug("Load xprj : " + xprjPath);
		try {
			File xprjFile = xprjPath.toFile();
			// Read and mapping failures are logged with the path and rethrown, leaving the Xprj
			// field null so a later getter tries again.
			XPrj xprjObj = xmlMapper.readValue(xprjFile, XPrj.class);
			project.setXprj(xprjObj);
		} catch (IOException e) {
			logger.error("Failed to load file : " + xprjPath.toAbsolutePath());
			throw e;
		}
	}
	
	public XPrj getXPrj() throws IOException, BuildException {
		if (project.getXprj() == null) {
			loadXprj();
		}

		return project.getXprj();
	}

	private void loadEnvironment() throws BuildException, IOException {
		if (project.getXprj() == null) {
			loadXprj();
		}
		
		// The url from the xprj entry is matched by searchFile against file names below the
		// project directory.
		String envrionmentFileName = project.getXprj().getEnvironmentDefinition().getUrl();
		Path searchFile = searchFile(projectPath, envrionmentFileName);

		try {
			com.talrifen.project.entity.xml.Env env = xmlMapper.readValue(searchFile.toFile(), com.talrifen.project.entity.xml.Env.class);
			project.setEnvironment(env.getEnvironment());
		} catch (IOException e) {
			logger.error("Failed to load file : " + searchFile.toAbsolutePath());
			throw e;
		}
	}

	public Environment getEnvironment() throws BuildException, IOException {
		if (project.getEnvironment() == null) {
			loadEnvironment();
		}

		return project.getEnvironment();
	}

	protected void loadTypeDefinition() throws IOException, BuildException {
		if (xprjPath == null) {
			throw new BuildException("No project path has been specified.");
		}
		// module projects (.xmprj) use a fixed type definition file name
		String typeDefFileName = null;
		String fileName = xprjPath.getFileName().toString();
		// For example app.xmprj has its last dot at 3 and suffix xmprj, so the fixed
		// moduledefinition.xml is used without reading the xprj; a name like .xmprj, with its dot
		// at 0, falls through to the xprj entry.
		int extPos = fileName.lastIndexOf(".");
		if ( extPos > 0 && "xmprj".equalsIgnoreCase(fileName.substring(extPos+1))) {
			typeDefFileName = "moduledefinition.xml";
		} else {
			if (project.getXprj() == null) {
				loadXprj();
			}
			typeDefFileName = project.getXprj().getTypeDefinitionDefinition().getUrl();
		}

		Path searchFile = searchFile(projectPath, typeDefFileName);
		// Recorded before parsing, so getTypeDefinitionPath reports the file even when parsing it
		// fails.
		typeDefinitionPath = searchFile;
		File file = searchFile.toFile();

		try {
			TypeDefinition typeDefinition = xmlMapper.readValue(file, TypeDefinition.class);
			project.setTypeDefinition(typeDefinition);
		} catch (IOException e) {
			logger.error("Failed to load file : " + searchFile.toAbsolutePath());
			throw e;
		}
	}

	public TypeDefinition getTypeDefinition() throws IOException, BuildException {
		if (project.getTypeDefinition() == null) {
			loadTypeDefinition();
		}

		return project.getTypeDefinition();
	}
	
	private void loadAppVariable() throws IOException, BuildException {
		if (project.getXprj() == null) {
			loadXprj();
		}
		
		String appVarsFileName = project.getXprj().getAppVariablesDefiniton().getUrl();
		Path searchFile = searchFile(projectPath, appVarsFileName);

		try {
			AppVariables appVariables = xmlMapper.readValue(searchFile.toFile(), AppVariables.class);
			project.setAppVariables(appVariables);
		} catch (IOException e) {
			logger.error("Failed to load file : " + searchFile.toAbsolutePath());
			throw e;
		}
	}

	public AppVariables getAppVariables() throws IOException, BuildException {
		if (project.getAppVariables() == null) {
			loadAppVariable();
		}

		return project.getAppVariables();
	}
	
	/**
	 * The url is resolved against the directory; leading "../" segments are dropped, so the file
	 * stays under the directory.
	 */
	protected Path searchFile(Path directory, String fileName) throws BuildException, IOException {
		// Exactly one match is required: several equally named files raise a BuildException
		// listing them, and none raises FileNotFoundException.
		List<Path> searchFiles = FileUtility.searchFiles(directory, fileName);
		
		if( searchFiles.size() > 1) {
			String message = "One or more files exsit. : " + searchFiles;
			logger.error(message);
			throw new BuildException(message);
		}

		if (searchFiles.size() == 0) {
			throw new FileNotFoundException("File not found. Dirctory : " + directory + " , fileName : " + fileName);
		}
		
		return searchFiles.get(0);
	}
	
	protected void loadMataInfo() throws IOException, BuildException {
		TypeDefinition typeDefinition = getTypeDefinition();
		metaInfoManager.loadMataInfo(typeDefinition, projectPath, talrifenLibPath, project.language);
	}
	
	public MetaInfoManager getMetaInfoManager() throws IOException, BuildException {
		// An empty class-name map is the only sign of not being loaded, so a load that yields no
		// entries is repeated on every call, while loadMataInfo reloads unconditionally.
		if (metaInfoManager.getMetaInfoForClassname().size() == 0) {
			TypeDefinition typeDefinition = getTypeDefinition();
			metaInfoManager.loadMataInfo(typeDefinition, projectPath, talrifenLibPath, project.language);
		}

		return metaInfoManager;
	}
	
	protected void loadIgnoreComress() throws BuildException, StreamReadException, DatabindException, IOException {
		CompressConfigure compressConfigure = null;
		Path ignoreFile = null;
		
		try {
			if (projectPath == null) {
				throw new BuildException("projectPath not setting");
			}
			
			if (ignoreCompressFilePath == null) {
				logger.info("Didn't set the files to ignore");
			}
			
			// With no path set, Paths.get(null) throws NullPointerException, which, like a missing
			// file, is caught below and replaced by an empty CompressConfigure; other read errors
			// are logged and rethrown.
			ignoreFile = Paths.get(ignoreCompressFilePath);
			compressConfigure = xmlMapper.readValue(ignoreFile.toFile(), CompressConfigure.class);
		} catch (FileNotFoundException e) {
			compressConfigure = new CompressConfigure();
		} catch (NullPointerException e) {
			compressConfigure = new CompressConfigure();
		} catch (IOException e) {
			logger.error("Failed to load file : " + ignoreFile.toAbsolutePath());
			throw e;
		}

		project.setCompressConfigure(compressConfigure);
	}
	
	public List<IgnoreCompress> getIgnoreCompress() throws BuildException, IOException {
		if (project.getCompressConfigure() == null) {
			loadIgnoreComress();
		}
		
		return project.getCompressConfigure().getIgnoreCompress();
	}

	/**
	 * The type definition file found by the last load; null before it is loaded.
	 */
	public Path getTypeDefinitionPath() {
		return typeDefinitionPath;
	}

	public Path getXprjPath() {
		return xprjPath;
	}

	public void setXprjPath(String projectPath) {
		// Unlike setPaths the path is kept as given, so a bare file name has no parent and leaves
		// projectPath null.
		this.xprjPath = Paths.get(projectPath);
		this.projectPath = this.xprjPath.getParent();
	}

	public Path getProjectPath() {
		return projectPath;
	}

	public void setProjectPath(Path projectPath) {
		this.projectPath = projectPath;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public String getIgnoreCompressFilePath() {
		return ignoreCompressFilePath;
	}

	public void setIgnoreCompressFilePath(String ignoreCompressFilePath) {
		if (ignoreCompressFilePath != null) {
			// A null argument keeps the previous value; otherwise the path is stored absolute,
			// resolved against the working directory.
			this.ignoreCompressFilePath = Paths.get(ignoreCompressFilePath).toFile().getAbsolutePath();
		}
	}
}
