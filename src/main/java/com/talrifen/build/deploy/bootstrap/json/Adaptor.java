/*
 * Empty element type for Protocol's adaptor list, with no fields.
 */
package com.talrifen.build.deploy.bootstrap.json;

public class Adaptor {

}
