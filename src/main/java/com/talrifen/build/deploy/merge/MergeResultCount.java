package com.talrifen.build.deploy.merge;

import com.talrifen.build.ResultCount;

/**
 * MergeResultCount extends ResultCount
 * @see ResultCount
 */
public class MergeResultCount extends ResultCount {

}
