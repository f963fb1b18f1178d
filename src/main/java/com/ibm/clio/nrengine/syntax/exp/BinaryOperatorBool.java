package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.Type;

/**
 * This class represents binary operations.<br><br>
 * We use BinaryOperatorBool instead of <br><br>
 *
 *  new EXP ::= P BOOLEAN_OP P
 *  TYPE(EXP) = bool
 */
public abstract class BinaryOperatorBool extends BinaryOperator {
  /**
   * Constructor.
   * 
   * @param left left expression
   * @param right right expression
   */
  public BinaryOperatorBool(Expression left, Expression right) {
    super(left, right);
    // Goes through super.setType because this class's own setType ignores every call. The code 21
    // is the same one BoolValue passes.
    super.setType(new AtomicType(21));
    // SetType has been overridden to never really set the type 
  }
  /**
   * The types should always be BOOLEAN. This is from a true or false binary Operator.
   */
  public void setType(Type t) {
    // Ignored so the type set in the constructor cannot be replaced later.
    return;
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
    // Unlike BinaryOperator, no parentheses are printed and indent is ignored, e.g. x<y.
    getLeft().toString(0, buf, data);
    buf.append(op());
    getRight().toString(0, buf, data);
  }
}
