/*
 * Gives packing results their own type; it adds nothing to its parent.
 */
package com.talrifen.build.deploy.packing;

import com.talrifen.build.ResultCount;

public class PackageResultCount extends ResultCount {
}
