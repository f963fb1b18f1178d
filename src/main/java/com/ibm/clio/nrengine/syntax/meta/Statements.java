/*
 * Ordered list of statements kept in its own Vector rather than as node children; addElement
 * appends and returns this so calls can chain, and getElement indexes in insertion order.
 */
package com.ibm.clio.nrengine.syntax.meta;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.Visitor;

import java.util.Vector;

public class Statements extends Node {

  private Vector /* of Statement */ _stmts;

  public Statements() {
    _stmts = new Vector(5);
  }

  public Statements addElement (Statement s) {
    _stmts.addElement(s);

    return this;
  }

  public int size() {
    return _stmts.size();
  }

  public Statement getElement(int i) {
    return (Statement) _stmts.elementAt(i);
  }

  /**
   * Starts with a newline, then puts each statement after one space and ends it with a blank line;
   * an empty list yields only the newline.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append("\n");

    int j = size();
    for (int i = 0; i < j; i++) {
      buf.append(" " + getElement(i) + "\n" + "\n");
    }

    return buf.toString();
  }

  /**
   * Ignores indent and data and appends the same text that toString() builds.
   */
  public void toString(int indent, StringBuffer buf, Object data) {
    buf.append(toString());
  }

  public Object accept(Visitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
