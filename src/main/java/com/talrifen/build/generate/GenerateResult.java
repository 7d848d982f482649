/*
 * Declares an empty result type with no fields or methods.
 */
package com.talrifen.build.generate;

public class GenerateResult {
}
