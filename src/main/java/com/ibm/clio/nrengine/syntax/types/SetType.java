/*
 * Type-checking type for a set whose elements share one element type. It prints as optional
 * supertype text, then "SET OF ", then the element type. Equality needs the superclass check plus
 * equal element types.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * SetType
 *
 * Set of a given type, used for type checking
 */

public class SetType extends CollectionType {

  /**
   * Element-type-only form: it has no parent name or parent type, so no supertype prefix is
   * printed.
   */
  public SetType(Type type) {
    super(type, null, null, SubTypingMethodConstants.IRRELEVANT);
  }

  public SetType(Type type, String extendingType, Type parentType, int method) {
    super(type, extendingType, parentType, method);
  }

  public String toString() {
    StringBuffer buf =new StringBuffer();
    toString(0, buf, null);
    return buf.toString();
  }

  public void toString(int indentSize, StringBuffer buf, Object data) {
    dumpSuperTypeInfo(buf, data);
    buf.append("SET OF ");
    Type t = getCollectionType();
    t.toString(indentSize, buf, data);
  }

  public Object accept(Visitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof SetType))
      return false;
    if (!super.equals(obj))
      return false;
    // Element types are compared only after the superclass check has passed.
    Type oType = ((SetType)obj).getCollectionType();
    Type thisType = this.getCollectionType();
    if (!thisType.equals(oType))
      return false;
    return true;
  }

  public Object clone () {
    SetType lt = (SetType)super.clone();
    return lt;
  }
}
