package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.types.Label;

/**
 * Prefix operator for extracting a specific named choice of a variant
 * type expression.
 */
public class UnOpChoice extends UnaryOperator implements Cloneable {

   /** Name of selected choice. */
   private Label _label;

   /** Create a new UNOpChoice instance.
    @param exp The expression to select from.
    @param label The name of the choice to select.
    */
   public UnOpChoice(Expression exp, Label label) {
      // The operand is held as child 0 by the superclass; the label is kept in this node.
      super(exp);

      _label = label;
   }

   /** Get the label specified at this node. */
   public Label getLabel() {
      return _label;
   }

   /** Set the label on this node.
    @param label The choice to select.
    */
   public void setLabel(Label label) {
      _label = label;
   }

   /** {@inheritDoc} */
   public int hashCode() {
      // Depends only on the operand, so nodes that differ only in label share a hash code; equals
      // still tells them apart by label.
      return ~getExp().hashCode();
   }

   /** {@inheritDoc} */
   protected String op() {
      return "";
   }

   /** {@inheritDoc} */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      toString(0, buf, null);
      return buf.toString();
   }

   /** {@inheritDoc} */
   public void toString(int indent, StringBuffer buf, Object data) {
      // Renders as "case <exp> of <name>". The indent is ignored and the operand is always printed
      // at indent 0.
      buf.append("case ");
      getExp().toString(0, buf, data);
      buf.append(" of " + _label.getName());
   }

   /** {@inheritDoc} */
   public Object accept(Visitor visitor, Object data) {
      return visitor.visit(this, data);
   }

   /** {@inheritDoc} */
   public boolean equals(Object obj) {
      if (!(obj instanceof UnOpChoice))
         return false;

      UnOpChoice arg = (UnOpChoice) obj;

      if (!getExp().equals(arg.getExp()))
         return false;

      return getLabel().equals(arg.getLabel());
   }

   /** {@inheritDoc} */
   public Object clone() {
      UnOpChoice node = (UnOpChoice) super.clone();
      // The copy shares this same Label object with the original.
      node._label = _label;
      return node;
   }

}
