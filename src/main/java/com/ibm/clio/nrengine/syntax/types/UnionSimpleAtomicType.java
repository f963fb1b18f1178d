/*
 * Simple atomic type whose constructor takes a name, a base type name and a vector of member type
 * names, and whose text form is a fixed string.
 */
package com.ibm.clio.nrengine.syntax.types;

import java.util.Vector;

public class UnionSimpleAtomicType extends SimpleAtomicType {

  public UnionSimpleAtomicType(String name, String baseTypeName, Vector unionTypeNameList) {
    super(name, null, SubTypingMethodConstants.IRRELEVANT);
    throw new RuntimeException("List not yet Implemented");
  }
    
  public String toString() {
    return "NOT IMPLEMENTED YET";
  }
}
