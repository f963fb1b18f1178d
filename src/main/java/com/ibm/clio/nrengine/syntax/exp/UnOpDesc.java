package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.types.Label;

/**
 * Operator for extracting a specific named choice of a variant
 * type schema (or expression).
 */
public class UnOpDesc extends UnaryOperator implements Cloneable {

   /** Name of selected choice. */
   private Label _label;

   /** Create a new UNOpDesc instance. 
    @param exp The expression from which to extract the choice.
    @param label The name of the choice to extract.
    */
   public UnOpDesc(Expression exp, Label label) {
      super(exp);

      _label = label;
   }

   /** Get the choice label specified at this node. */
   public Label getLabel() {
      return _label;
   }

   /** 
    @param label The choice to be selected at this node.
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
      // Renders as "<exp>//<name>" with no spaces. The indent is ignored.
      getExp().toString(0, buf, data);
      buf.append("//" + _label.getName());
   }

   /** {@inheritDoc} */
   public Object accept(Visitor visitor, Object data) {
      return visitor.visit(this, data);
   }

   /** {@inheritDoc} */
   public boolean equals(Object obj) {
      if (!(obj instanceof UnOpDesc))
         return false;

      UnOpDesc arg = (UnOpDesc) obj;

      if (!getExp().equals(arg.getExp()))
         return false;

      return getLabel().equals(arg.getLabel());
   }

   /** {@inheritDoc} */
   public Object clone() {
      UnOpDesc node = (UnOpDesc) super.clone();
      // The copy shares this same Label object with the original.
      node._label = _label;
      return node;
   }
}
