package com.talrifen.build.deploy.merge;

import com.talrifen.build.ResultCount;

/**
 * XCSSMergeResultCount extends ResultCount
 * @see ResultCount
 */
public class XCSSMergeResultCount extends ResultCount {
  
}
