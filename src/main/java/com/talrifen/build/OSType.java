/*
 * Lists target platforms, each with a lowercase key from getOSName and a display label from
 * getOSText; toString gives the label, e.g. iOS prints as iOS/iPadOS.
 */
package com.talrifen.build;

public enum OSType {
    Windows("windows", "Windows"),
    WebBrowser("web", "WebBrower"),
    Android("android","Android"),
    iOS("ios", "iOS/iPadOS"),
    macOS("macos", "macOS");


    // 필드 변수 선언
    private final  String osName;
    private final  String osText;

    //생성자 추가
    OSType(String type, String text){
        this.osName = type;
        this.osText = text;
    }

    public String getOSName() {
        return this.osName;
    }

    public String getOSText() {
        return this.osText;
    }
    
    public String toString() {
    	return  this.osText;
    }
}
