package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Logical representation of an argument reference. Wraps an integer
 * argument index and prints as ${index}.<br><br>
 */
public class ArgReference extends UnaryOperator {

  /**
   * Constructor
   * 
   * @param arg argument index
   */
  public ArgReference(IntValue arg) {
    // The index is stored as the single operand of the unary operator; getArg reads it back with a
    // cast, so the operand must stay an IntValue.
    super(arg);
  }

  /**
   * getter of the argument index.
   * 
   * @return argument index
   */
  public IntValue getArg() {
    return (IntValue)getExp();
  }

  /**
   * setter for the argument index.
   */
  public void setArg(IntValue val) {
    setExp(val);
  }

  protected String op() { 
    // Empty because toString below is overridden and never prints an operator symbol for this
    // node.
    return ""; 
  }

  /**
   * @inheritDoc
   */
  public String toString() { 
    StringBuffer buf = new StringBuffer();
    toString(0, buf, null);
    return buf.toString();
  }
    
  /**
   * @inheritDoc
   */
  public void toString(int indent, StringBuffer buf, Object data) { 
    buf.append("${");
    // The indent is reset to 0 so the index prints inline between the braces, e.g. index 3 prints
    // as ${3}.
    getExp().toString(0, buf, data);
    buf.append("}");
  }

  /**
   * Implementation of visitor pattern
   */
  public Object accept(Visitor visitor, Object data){
    return visitor.visit(this, data);
  }

  /**
   * Equality test
   *
   * @inheritDoc
   * @return true in case of successful compare, false otherwise.
   */
  public boolean equals(Object obj){
    if (!(obj instanceof ArgReference)) {
      return false;
    }
    ArgReference arg = (ArgReference)obj;
    // Only the wrapped index is compared. A null obj fails the instanceof test and yields false.
    if (!arg.getArg().equals(getArg())) {
      return false;
    }

    return true;
  }

  /**
   * Create a copy of ArgReference object.
   * 
   * @return a copy of this argument reference.
   */
  public Object clone(){
    // ArgReference adds no fields, so nothing is set beyond the superclass copy.
    ArgReference node = (ArgReference)super.clone();

    return node;
  }
}
