package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Base class for all unary operators.
 */
public abstract class UnaryOperator extends Expression {

   /** Create a new UnaryOperator instance.
    @param exp The expression to operate on.
    */
   public UnaryOperator(Expression exp) {
      // The operand must be the first child, since getExp and setExp always use index 0.
      addChild(exp);
   }

   /** Get the operator's (only) operand. */
   public Expression getExp() {
      return (Expression) getChild(0);
   }

   /** Set the only operand of this operator. */
   public void setExp(Expression exp) {
      setChild(0, exp);
   }

   /** {@inheritDoc} */
   public String toString() {
      // Prints the symbol, one space, then the operand. Subclasses whose op returns "" override
      // this method.
      return op() + " " + getExp();
   }

   /** Get the operator's symbol.  Used by {@link #toString()}.
    @return The current operator's text representation.
    */
   protected String op() {
      return "<ABSTRACT-UNARY-OP>";
   }

   /** {@inheritDoc} */
   public Object accept(Visitor visitor, Object data) {
      return visitor.visit(this, data);
   }
}
