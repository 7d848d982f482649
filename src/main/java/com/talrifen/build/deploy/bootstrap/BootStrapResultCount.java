/*
 * Success and failure tally for bootstrap generation, adding nothing to ResultCount.
 */
package com.talrifen.build.deploy.bootstrap;

import com.talrifen.build.ResultCount;

public class BootStrapResultCount extends ResultCount {

}
