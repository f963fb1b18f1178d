package com.ibm.clio.nrengine.syntax.meta;

import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.types.SchemaTypeConstants;

/**
 * Top-level syntax class used to represent a constraint schema "constraint Foo"
 */

public class ConstraintDeclaration extends Declaration {

   /** The kind of parameter schema this represents. */
   private int _schemaType;

   /** Create a new ConstraintDeclaration instance. */
   public ConstraintDeclaration(String name, Constraint cons,
         int schemaType) {
      super(name);
      // The constraint must be child 0, since getConstraint reads it from there.
      addChild(cons);

      // Used as an index into SchemaTypeConstants.NAMES, so it must lie within that array's range.
      _schemaType = schemaType;
   }

   /** {@inheritDoc} */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      toString(0, buf, null);
      return buf.toString();
   }

   /** {@inheritDoc} */
   public void toString(int indent, StringBuffer buf, Object data) {
      // Renders as "<kind> Constraint <name> := " followed by the constraint and ";".
      buf.append(SchemaTypeConstants.NAMES[_schemaType] + " Constraint ");
      super.toString(0, buf, data);
      buf.append(" := \n");
      ((AtomicConstraint)getConstraint()).toString(2, buf,
                                                   data);
      buf.append(";");
   }

   /** Get this declaration's schema expression. */
   public Constraint getConstraint() {
      return (Constraint) getChild(0);
   }

   /** Get the type of constraint schema this represents. */
   public int getSchemaType() {
      return _schemaType;
   }

   /** {@inheritDoc} */
   public Object clone() {
      ConstraintDeclaration node = (ConstraintDeclaration) super.clone();
      // The copy keeps the same schema kind as the original.
      node._schemaType = _schemaType;
      return node;
   }

   public Object accept(Visitor visitor, Object data) {
      return visitor.visit(this, data);
   }
}
