package com.ibm.clio.nrengine.syntax.meta;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Top-level syntax class used to represent a constraint "constraint Foo"
 */

public abstract class Constraint extends Node {

   /** {@inheritDoc} */
   public Object accept(Visitor visitor, Object data) {
      // Dispatches as a plain Constraint. Subclasses override this to get their own visit.
      return visitor.visit(this, data);
   }

   /** {@inheritDoc} */
   public String toString() {
      // Always throws, so every concrete subclass that may be printed must override it.
      throw new RuntimeException("No toString method for " +
            getClass().getName());
   }

   /** {@inheritDoc} */
   public Object clone() {
      Constraint newC = (Constraint) super.clone();
      return newC;
   }
}
