/*
 * Runtime section of the bootstrap descriptor. It gathers the target OS, framework and component
 * name lists, environment, screen and xadl entries, the protocol, per-OS resource and deploy maps,
 * and user fonts. The getters for xadl, protocol, deploy and userfont create an empty value on
 * first read and store it, so callers can append without a null check. The other getters return
 * null until a setter runs.
 */
package com.talrifen.build.deploy.bootstrap.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Runtime {
	Target target;
	List<String> framework;
	List<String> component;
	List<Environment> environment;
	List<Screen> screen;
	List<Xadl> xadl;
	Protocol protocol;
	/**
	 * resource and deploy share the OSResource value type but are separate maps; only deploy is
	 * created on first read.
	 */
	Map<String, OSResource> resource;
	Map<String, OSResource> deploy;
	List<UserFont> userfont;
	
	public Target getTarget() {
		return target;
	}
	public List<String> getFramework() {
		return framework;
	}
	public List<String> getComponent() {
		return component;
	}
	public List<Environment> getEnvironment() {
		return environment;
	}
	public List<Xadl> getXadl() {
		if (xadl == null) {
			xadl = new ArrayList<Xadl>();
		}
		return xadl;
	}
	public Protocol getProtocol() {
		if (protocol == null) {
			protocol = new Protocol();
		}
		
		return protocol;
	}

	/**
	 * The map created here is a HashMap, so the iteration order of its keys is unspecified.
	 */
	public Map<String, OSResource> getDeploy() {
		if (deploy == null) {
			deploy = new HashMap<>();
		}
		
		return deploy;
	}
	
	public List<UserFont> getUserfont() {
		if (userfont == null) {
			userfont = new ArrayList<UserFont>();
		}
		
		return userfont;
	}
	public void setTarget(Target target) {
		this.target = target;
	}
	public void setFramework(List<String> framework) {
		this.framework = framework;
	}
	public void setComponent(List<String> component) {
		this.component = component;
	}
	
	public List<Screen> getScreen() {
		return screen;
	}
	public void setEnvironment(List<Environment> environment) {
		this.environment = environment;
	}
	public void setScreen(List<Screen> screen) {
		this.screen = screen;
	}
	public void setXadl(List<Xadl> xadl) {
		this.xadl = xadl;
	}
	public void setProtocol(Protocol protocol) {
		this.protocol = protocol;
	}
	public Map<String, OSResource> getResource() {
		return resource;
	}
	public void setResource(Map<String, OSResource> resource) {
		this.resource = resource;
	}
	public void setDeploy(Map<String, OSResource> deploy) {
		this.deploy = deploy;
	}
	public void setUserfont(List<UserFont> userfont) {
		this.userfont = userfont;
	}
}
