package com.ibm.clio.nrengine.syntax.meta;

import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.types.Type;

/**
   This represents a type declaration statement in an NR Schema.
   In the new Schema language, this is entirely unneccesary, but I am
   preserving it at the syntax level for anyone using this as an engine.
 */

public class TypeDeclaration extends Declaration {

   /**
    * Constructor.
    * @param name name of type
    * @param t the type expression
    */
   public TypeDeclaration(String name, Type t) {
      super(name);
      // The type must be child 0, since getType reads it from there.
      addChild(t);
   }

   /** Get the Type expression in this declaration. */
   public Type getType() {
      return (Type) getChild(0);
   }

   /** {@inheritDoc} */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      toString(0, buf, null);
      return buf.toString();
   }

   /** {@inheritDoc} */
   public void toString(int indent, StringBuffer buf, Object data) {
      // Renders as "Type <name>=<type>;" with no spaces around "=".
      buf.append("Type ");
      super.toString(0, buf, data);
      buf.append("=");
      getType().toString(2, buf, data);
      buf.append(";");
   }

   public Object accept(Visitor visitor, Object data) {
      return visitor.visit(this, data);
   }
}
