package com.ibm.clio.nrengine.syntax.types;

/**
 * 
 * Simple-Atomic-Type := Simple-Atomic-Type source-type Simple-Atomic-Type
 */
public abstract class SimpleAtomicType extends AtomicType {
  
  // a parent type name is required
  public SimpleAtomicType(String name, String parentTypeName, int subTypingMethod) {
    // This check runs after super(), which accepts a null parent name; for a non-null one, Type
    // has already required EXTENSION or RESTRICTION.
    super(name, parentTypeName, null, subTypingMethod);
    if (parentTypeName == null)
      throw new RuntimeException("Parent Type Cannot Be null");
  }

}
