package com.ibm.clio.nrengine.syntax.meta;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
   This represents a type name declaration statement in an NR Schema.
 */

public class TypeNameDeclaration extends Declaration {

   /** Constructor.
    * @param name The name of the schema as declared
    */
   public TypeNameDeclaration(String name) {
      // Holds only a name; there are no children.
      super(name);
   }

   /** {@inheritDoc} */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      toString(0, buf, null);
      return buf.toString();
   }

   /** {@inheritDoc} */
   public void toString(int indent, StringBuffer buf, Object data) {
      // Renders as "Type <name>;". The indent is ignored.
      buf.append("Type ");
      super.toString(0, buf, data);
      buf.append(";");
   }

   public Object accept(Visitor visitor, Object data) {
      return visitor.visit(this, data);
   }
}
