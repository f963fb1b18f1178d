package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.types.Label;

/** 
 * Operator for extracting a named field of a record expression.
 */
public class UnOpProj extends UnaryOperator implements Cloneable {

   /** Name of the label to extract. */
   private Label _label;

   /** Create a new Projection operator instance.
    @param exp The expression from which to extract the label.
    @param label The name of the record field to extract.
    */
   public UnOpProj(Expression exp, Label label) {
      super(exp);

      _label = label;
   }

   /** Get the name of the record field selected by this node.
    */
   public Label getLabel() {
      return _label;
   }

   /** 
    @param label The name of the record field to extract at this
    node.
    */
   public void setLabel(Label label) {
      _label = label;
   }

   /** {@inheritDoc} */
   public int hashCode() {
      // Depends only on the operand, so projections of one record by different labels share a hash
      // code.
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
      // Renders as "<exp>.<name>", so a chain prints as "x.a.b". The indent is ignored.
      getExp().toString(0, buf, data);
      buf.append("." + _label.getName());
   }

   /** {@inheritDoc} */
   public Object accept(Visitor visitor, Object data) {
      return visitor.visit(this, data);
   }

   /** {@inheritDoc} */
   public boolean equals(Object obj) {
      if (!(obj instanceof UnOpProj))
         return false;

      UnOpProj arg = (UnOpProj) obj;

      if (!getExp().equals(arg.getExp()))
         return false;

      return getLabel().equals(arg.getLabel());
   }

   /** {@inheritDoc} */
   public Object clone() {
      UnOpProj node = (UnOpProj) super.clone();
      node._label = _label;
      return node;
   }

   /** Rebuild this projection chain with the index of its base local
    * variable shifted by the given amount. Returns this node unchanged
    * if the chain does not end in a local variable.
    @param incr The amount to add to the local variable's index.
    @return The adjusted projection.
    */
   public UnOpProj incrUnOpProj(int incr) {

      // Nested projections are rebuilt from the inside out with the same labels. For x.a.b where x
      // has index 2 and incr is 1, the result is a new chain whose base has index 3.
      if (getExp() instanceof UnOpProj) {
         return new UnOpProj(((UnOpProj) getExp()).incrUnOpProj(incr),
                 getLabel());
      }
      // Any other base is returned as is, though the projections above it are still rebuilt.
      if (!(getExp() instanceof LocalVariable))
         return this;

      // The index is shifted on a clone, not on the variable held by this chain.
      LocalVariable newlv = (LocalVariable) ((LocalVariable) getExp()).clone();
      newlv.incrIndex(incr);

      return new UnOpProj(newlv, getLabel());
   }

}
