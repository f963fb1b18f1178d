/*
 * Declares the lookups a client supplies over schema paths, each keyed by an xpath string and an
 * int schema kind, returning a Pair, a parent path string or an AssociativeArray.
 */
package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Pair;

/**
 * Interface implemented by clients that provide access to the attribute matches. 
 *
 */
public interface AttributeMatchFactory {
    public Pair getLeafForXPath(String xpath, int schemaKind);
    public AssociativeArray getAllXPaths(int schemaKind);
    public String getParent(String xpath, int schemaKind);
     public AssociativeArray getDirectLeafChildren(String xpath, int schemaKind);
     public AssociativeArray getChildrenPaths(String xpath, int schemaKind, int includeChild);
}
