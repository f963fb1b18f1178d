package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Greater-or-equal comparison.
 */
public class BinOpGE extends BinaryOperatorBool {
  /**
   * Constructor.
   * 
   * @param left left expression - see BinaryOperator
   * @param right right expression - see BinaryOperator
   */
  public BinOpGE(Expression left, Expression right) {
    super(left, right);
  }
  /**
   * Printed without parentheses by BinaryOperatorBool.toString, e.g. x>=y. It is not compared by
   * equals.
   */
  public String op() {
    return ">=";
  }
  /**
   * Implementation of visitor pattern
   */
  public Object accept(Visitor visitor, Object data){
    return visitor.visit(this, data);
  }
  /**
   * Create a copy of BinOpGE object.
   * 
   * @return a copy of this BinOpGE.
   */
  public Object clone(){
    // BinOpGE adds no fields, so the superclass copy is returned as is.
    BinOpGE node = (BinOpGE)super.clone();
    return node;
  }
}
