package com.ibm.clio.nrengine.syntax.meta;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.Visitor;

/**
   An abstract superclass of syntax used to represent a statement.
 */

public abstract class Statement extends Node {
  /** {@inheritDoc} */
  public String toString() {
    // Placeholder text; subclasses override it with their own rendering.
    return "Statement S";
  }

  /** {@inheritDoc} */
  public Object accept(Visitor visitor, Object data) {
    // Always throws, so each concrete statement must override accept in order to be visited.
    throw new RuntimeException("Statement::accept: Undefined accept " +
                               "method for node " + getClass().getName());
  }
}
