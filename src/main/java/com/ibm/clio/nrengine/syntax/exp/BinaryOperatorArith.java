package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.types.Type;

/**
 * This class represents binary Arithmetic operations.<br><br>
 */
public abstract class BinaryOperatorArith extends BinaryOperator{
  /**
   * Constructor.
   * 
   * @param left left expression
   * @param right right expression
   */
  public BinaryOperatorArith(Expression left, Expression right) {
    super(left, right);
  }
  /**
   * Combines the hash codes of both children with a bitwise AND.
   * 
   * @return combined hashcode of the children
   */
  public int hashCode(){
    // Equal operators have equal children and therefore equal hashes. With two atomic-value
    // children, each hashing to 2, the result is 2 & 2 = 2.
    return getLeft().hashCode() & getRight().hashCode();
  }
  public void setType(Type t) {
    super.setType(t);
  }

}
