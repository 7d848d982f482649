package com.talrifen.build.deploy.compress;

/**
 * Count of Compressing Js file.
 */
public class LzssResultCount extends CompressResultCount {

}
