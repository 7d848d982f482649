/*
 * Marks failures of the merge step as a DeployException, built either from a cause or from a
 * message.
 */
package com.talrifen.build.deploy.merge;

import com.talrifen.build.deploy.DeployException;

public class MergeException extends DeployException {

    private static final long serialVersionUID = -1318890348407546890L;

    public MergeException(Throwable e)
    {
        super(e);
    }

    public MergeException(String message)
    {
        super(message);
    }
}
