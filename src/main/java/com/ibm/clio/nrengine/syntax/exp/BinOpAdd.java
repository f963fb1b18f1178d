package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Binary addition.
 */
public class BinOpAdd extends BinaryOperatorArith {
  /**
   * Constructor.
   * 
   * @param left left expression - see BinaryOperator
   * @param right right expression - see BinaryOperator
   */
  public BinOpAdd(Expression left, Expression right) {
    super(left, right);
  }
  /**
   * Symbol printed between the parenthesised operands by BinaryOperator.toString, e.g. (a)+(b).
   */
  public String op() {
    return "+";
  }
  /**
   * Implementation of visitor pattern
   */
  public Object accept(Visitor visitor, Object data){
    return visitor.visit(this, data);
  }

  /**
   * Create a copy of BinOpAdd object.
   * 
   * @return a copy of this BinOpAdd.
   */
  public Object clone(){
    // BinOpAdd adds no fields, so the superclass copy is returned as is.
    BinOpAdd node = (BinOpAdd)super.clone();

    return node;
  }
}
