package com.talrifen.project;

import com.talrifen.project.entity.AppVariables;
import com.talrifen.project.entity.CompressConfigure;
import com.talrifen.project.entity.Environment;
import com.talrifen.project.entity.TypeDefinition;
import com.talrifen.project.entity.XPrj;

/**
 * The files of one project as TalrifenProjectReader loads them. A null value means not loaded yet.
 */
public class Project {
	XPrj xprj;
	Environment environment;
	TypeDefinition typeDefinition;
	AppVariables appVariables;
	CompressConfigure compressConfigure;
	/**
	 * Language of the meta info; null uses the default meta info files.
	 */
	String language;

	public XPrj getXprj() {
		return xprj;
	}

	public void setXprj(XPrj xprj) {
		this.xprj = xprj;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	public TypeDefinition getTypeDefinition() {
		return typeDefinition;
	}

	public void setTypeDefinition(TypeDefinition typeDefinition) {
		this.typeDefinition = typeDefinition;
	}

	public AppVariables getAppVariables() {
		return appVariables;
	}

	public void setAppVariables(AppVariables appVariables) {
		this.appVariables = appVariables;
	}

	public CompressConfigure getCompressConfigure() {
		return compressConfigure;
	}

	public void setCompressConfigure(CompressConfigure compressConfigure) {
		this.compressConfigure = compressConfigure;
	}
}
