package com.ibm.clio.nrengine.syntax.meta;

import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.exp.VC;

/**
 * Top-level syntax class used to represent a value correspondence "VC Foo".
 */

public class VCDeclaration extends Declaration {

   /**
    * Create a new declaration for a VC.
    * @param name The name of the declaration.
    * @param vc The object representing the mapping.
    */
   public VCDeclaration(String name, VC vc) {
      super(name);
      // The VC must be child 0, since getVC reads it from there.
      addChild(vc);
   }

   /** {@inheritDoc} */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      toString(0, buf, null);
      return buf.toString();
   }

   /** {@inheritDoc} */
   public void toString(int indent, StringBuffer buf, Object data) {
      // Renders as " VC <name> = " followed by the VC at indent 2 and ";".
      buf.append(" VC ");
      super.toString(0, buf, data);
      buf.append(" = ");
      getVC().toString(2, buf, data);
      buf.append(";");
   }

   /** Get the mapping exprssion. */
   public VC getVC() {
      return (VC) getChild(0);
   }

   public Object accept(Visitor visitor, Object data) {
      return visitor.visit(this, data);
   }
}
