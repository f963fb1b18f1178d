package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * This class represents binary operations.<br><br>
 *
 *  new EXP ::=   P TERM_COMP    P
 *              | P ARITH_OP     P
 *              | P SET_OP       P
 *
 * left(EXP)::=P
 * right(EXP)::=P
 * 
 */
public abstract class BinaryOperator extends Expression{
  /**
   * Constructor.
   * 
   * @param left left expression
   * @param right right expression
   */
  public BinaryOperator(Expression left, Expression right) {
    // The order of addChild calls fixes left as child 0 and right as child 1. The getters and
    // setters rely on these indexes.
    addChild(left);
    addChild(right);
  }
  /**
   * Getter for left expression
   * 
   * @return the left expression
   */
  public Expression getLeft() {
    return (Expression)getChild(0);
  }
  /**
   * Getter for right expression
   * 
   * @return the right expression
   */
  public Expression getRight() {
    return (Expression)getChild(1);
  }
  /**
   * Set left expression.
   * 
   * @param left left expression
   */
  public void setLeft(Expression left) {
    setChild(0,left);
  }
  /**
   * Set right expression.
   * 
   * @param right right expression
   */
  public void setRight(Expression right) {
    setChild(1,right);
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
    // Each operand is wrapped in parentheses so nesting reads without precedence rules, e.g.
    // (a)+((b)*(c)).
    buf.append("(");
    getLeft().toString(0, buf, data);
    buf.append(")" + op() + "(");
    getRight().toString(0, buf, data);
    buf.append(")");
  }
  /**
   * Returns true when the classes and the children are equal for these BOs.
   * @return true when the classes and the children are equal for these BOs.
   */
  public boolean equals(Object o){
    // An exact class match is required, so BinOpLT and BinOpLE over the same operands are unequal.
    if(!getClass().equals(o.getClass())){
      return false;
    }
    // we don't have to compare the operator since the types match
    if(!getLeft().equals(((BinaryOperator)o).getLeft())){
      return false;
    }
    if(!getRight().equals(((BinaryOperator)o).getRight())){
      return false;
    }
    return true;
  }
  /**
   * A convenience method serving as a holder. 
   * @return "<ABSTRACT-BINARY-OP>"
   */
  public String op() { return "<ABSTRACT-BINARY-OP>"; }

  /**
   * Implementation of visitor pattern
   */
  public Object accept(Visitor visitor, Object data){
    return visitor.visit(this, data);
  }
}
