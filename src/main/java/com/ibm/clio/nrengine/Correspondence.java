package com.ibm.clio.nrengine;

import java.util.Vector;

/**
 * Interface implemented by clients that provide information about 
 * attribute correspondences. 
 * 
 */
public interface Correspondence {
    /* name of the correspondence */
    public String getName();
    /* get all the source paths */
    public Vector getSourcePaths();
    /* get the target path */
    public String getTargetPath();
}
