/*
 * Empty element type for Runtime's userfont list, with no fields.
 */
package com.talrifen.build.deploy.bootstrap.json;

public class UserFont {
}
