package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Binary multiplication.
 */
public class BinOpMul extends BinaryOperatorArith {
  /**
   * Constructor.
   * 
   * @param left left expression - see BinaryOperator
   * @param right right expression - see BinaryOperator
   */
  public BinOpMul(Expression left, Expression right) {
    super(left, right);
  }
  /**
   * Symbol printed between the parenthesised operands by BinaryOperator.toString, e.g. (a)*(b).
   */
  public String op() {
    return "*";
  }
  /**
   * Implementation of visitor pattern
   */
  public Object accept(Visitor visitor, Object data){
    return visitor.visit(this, data);
  }
  /**
   * Create a copy of BinOpMul object.
   * 
   * @return a copy of this BinOpMul.
   */
  public Object clone(){
    // BinOpMul adds no fields, so the superclass copy is returned as is.
    BinOpMul node = (BinOpMul)super.clone();
    return node;
  }
}
