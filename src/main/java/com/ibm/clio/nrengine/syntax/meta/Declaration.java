package com.ibm.clio.nrengine.syntax.meta;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
   An abstract superclass of syntax used to represent a Declaration,
   that is, something that has a name.
 */

public abstract class Declaration extends Statement
          implements Cloneable {

  /** Name of this declaration. */
  private String _name;

  /** Creates a new Declaration instance. */
  public Declaration(String name) {
    _name = name;
  }

  /** Get the name of this declaration. */
  public String getName() {
    return _name;
  }

  /** {@inheritDoc} */
  public String toString() {
    return _name;
  }

  /**
   * The indent is ignored; only the name is written.
   */
  public void toString(int indent, StringBuffer buf, Object data) {
    buf.append(_name);
  }

  /** {@inheritDoc} */
  public Object accept(Visitor visitor, Object data) {
    // Always throws, so each concrete declaration must override accept in order to be visited.
    throw new RuntimeException("Declaration::accept: Undefined accept " +
                               "method for node " + getClass().getName());
  }

  /** {@inheritDoc} */
  public Object clone() {
    Declaration node = (Declaration) super.clone();
    node._name = _name;
    return node;
  }
}
