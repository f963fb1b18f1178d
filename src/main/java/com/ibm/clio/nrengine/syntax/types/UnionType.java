/*
 * Complex type whose model kind is "choice". It prints as supertype text, "UNION [", its fields
 * from printFields and a closing " ]". Equality needs another UnionType and ComplexType's
 * two-argument check.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * UnionType
 *
 * Complex type whose model is a choice among its fields.
 */

public class UnionType extends ComplexType {

  public UnionType() {
    super(null, null, SubTypingMethodConstants.IRRELEVANT);
    // Assigned after the superclass constructor, so this value replaces any model kind set there.
    _modelType = "choice";
  }
    public UnionType(String extnType, Type parentType, int extnMethod) {
	super(extnType, parentType, extnMethod);
	_modelType = "choice";
    }

  public String toString() {
    StringBuffer buf =new StringBuffer();
    toString(0, buf, null);
    return buf.toString();
  }

  public void toString(int indentSize, StringBuffer buf, Object data) {
    dumpSuperTypeInfo(buf, data);
    buf.append("UNION [\n");
    printFields(indentSize, buf, data);
    buf.append(" ]");
  }

    public Object accept(Visitor visitor, Object data) {
	return visitor.visit(this, data);
    }

  public boolean equals(Object o) {
    if (!(o instanceof UnionType))
      return false;
    return super.equals(o, false);
  }

  public Object clone () {
    UnionType rt = (UnionType)super.clone();
    return rt;
  }
}
