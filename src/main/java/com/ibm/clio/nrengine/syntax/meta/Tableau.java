package com.ibm.clio.nrengine.syntax.meta;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.Visitor;

/**
   An abstract superclass of syntax used to represent a Tableau, that is,
   a full query.
 */

public abstract class Tableau extends Node {
  /** {@inheritDoc} */
  public Object accept(Visitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  /** {@inheritDoc} */
  public String toString() {
    // Placeholder text; subclasses override it with their own rendering.
    return "Tableau T ";
  }
}
