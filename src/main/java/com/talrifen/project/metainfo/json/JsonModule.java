/*
 * Holds one module description read from JSON by Jackson: each @JsonProperty field is filled
 * directly by its own name, and keys with no matching field are skipped. Most fields are plain
 * strings or string lists passed through getters and setters unchanged, while the module map
 * groups lists under keys and getModuleList flattens them into one list of names. Nothing is
 * validated, so any field absent from the JSON stays null, or false for esmodule.
 */
package com.talrifen.project.metainfo.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Without ignoreUnknown, a JSON key not declared here would make deserialization fail; with it
 * such keys are dropped silently.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonModule {
  @JsonProperty
  String name;
  @JsonProperty
  String version;
  @JsonProperty
  String minnexacroversion;
  @JsonProperty
  String description;
  @JsonProperty
  String moduletype;
  @JsonProperty
  String license;
  @JsonProperty
  List<String> scripts;
  @JsonProperty
  List<Scriptsfilter> scriptsfilter;
  @JsonProperty
  List<String> designscripts;
  @JsonProperty
  String help;
  @JsonProperty
  String xcss;
  @JsonProperty
  String images;
  @JsonProperty
  String licensefiles;
  @JsonProperty
  String icons;
  @JsonProperty
  List<String> objInfo; 
  @JsonProperty
  List<String> userfolder;
  /**
   * Values are raw Lists; getModuleList reads every element as a String, so each list in the JSON
   * must hold only strings.
   */
  @JsonProperty
  HashMap<String, List> module;  
  @JsonProperty
  Installinfo installinfo;  
  @JsonProperty
  List<Contentseditor> contentseditor;
  /**
   * A primitive, so a missing key leaves it false; it has a getter but no setter, so Jackson
   * writes it through the field annotation.
   */
  @JsonProperty
  boolean esmodule;


  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public String getVersion() {
    return version;
  }
  public void setVersion(String version) {
    this.version = version;
  }
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }
  public String getLicense() {
    return license;
  }
  public void setLicense(String license) {
    this.license = license;
  }  
  public List<String> getScripts() {
    return scripts;
  }
  public void setScripts(List<String> scripts) {
    this.scripts = scripts;
  }  
  
  public List<String> getDesignscripts() {
    return designscripts;
  }
  public void setDesignscripts(List<String> designscripts) {
    this.designscripts = designscripts;
  }
  public List<String> getObjInfo() {
    return objInfo;
  }
  public void setObjInfo(List<String> objInfo) {
    this.objInfo = objInfo;
  }

  public String getMinnexacroversion() {
    return minnexacroversion;
  }
  public void setMinnexacroversion(String minnexacroversion) {
    this.minnexacroversion = minnexacroversion;
  }

  public String getModuletype() {
    return moduletype;
  }
  public void setModuletype(String moduletype) {
    this.moduletype = moduletype;
  }
  
  public List<Scriptsfilter> getScriptsfilter() {
    return scriptsfilter;
  }
  public void setScriptsfilter(List<Scriptsfilter> scriptsfilter) {
    this.scriptsfilter = scriptsfilter;
  }
  public String getHelp() {
    return help;
  }
  public void setHelp(String help) {
    this.help = help;
  }
  public String getXcss() {
    return xcss;
  }
  public void setXcss(String xcss) {
    this.xcss = xcss;
  }
  public String getImages() {
    return images;
  }
  public void setImages(String images) {
    this.images = images;
  }
  public String getLicensefiles() {
    return licensefiles;
  }
  public void setLicensefiles(String licensefiles) {
    this.licensefiles = licensefiles;
  }

  public String getIcons() {
    return icons;
  }
  public void setIcons(String icons) {
    this.icons = icons;
  }

  public List<String> getUserfolder() {
    return userfolder;
  }
  public void setUserfolder(List<String> userfolder) {
    this.userfolder = userfolder;
  }
  public HashMap<String, List> getModule() {
    return module;
  }

  /**
   * Concatenates the lists of every map entry in HashMap iteration order, so the order of groups
   * is not fixed while the order inside each list is kept; for {"a":["x","y"],"b":["z"]} the
   * result holds x, y and z, with z either first or last.
   */
  public List<String> getModuleList () {
    // Null, not an empty list, when the JSON had no module key, so callers can tell a missing map
    // from an empty one.
    if (module == null) return null;
    List<String> moduleList = new ArrayList<String>();
    for (List<String> list : module.values()) {
      for (String value : list) {
        moduleList.add(value);
      }
    }
    return moduleList;
  }
  
  public void setModule(HashMap<String, List> module) {
    this.module = module;
  }
  
  public Installinfo getInstallinfo() {
    return installinfo;
  }
  public void setInstallinfo(Installinfo installinfo) {
    this.installinfo = installinfo;
  }
  
  public List<Contentseditor> getContentseditor() {
    return contentseditor;
  }
  public void setContentseditor(List<Contentseditor> contentseditor) {
    this.contentseditor = contentseditor;
  }

  public boolean isEsmodule() {
    return esmodule;
  }
      
}
