package com.ibm.clio.nrengine.syntax.meta;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
   This represents a function declaration statement in an NR Schema.  A
   function is always declared simpley as a set string and we never do any
   parsing on it explicitly.
 */
public class FunctionDeclaration extends Declaration {

   /**
    * Create a new FunctionDcl.
    * @param name The name of this function.
    * @param body The user's functio definition.
    */
   public FunctionDeclaration(String name, String body) {
      super(name);
      // The body is stored as a raw String child, not as a parsed node.
      addChild(body);
   }

   /** {@inheritDoc} */
   public void toString(int indent, StringBuffer buf, Object data) {
      // The indent is ignored, and the whole one-line form is appended.
      buf.append(toString());
   }

   /** {@inheritDoc} */
   public String toString() {
      return
            "Function " + super.toString()
            + " : " + getBody();
   }

   /** Extract the string defining the implementation of a Clio
    * function.
    * @return The text of the function definition.
    */
   public String getBody() {
      // Wraps the stored text in "#*" and "*#" on every call; the child itself holds no
      // delimiters.
      return "#*" + (String) getChild(0) + "*#";
   }

   public Object accept(Visitor visitor, Object data) {
      return visitor.visit(this, data);
   }

   /** {@inheritDoc} */
   public Object clone() {
      FunctionDeclaration node = (FunctionDeclaration) super.clone();
      return node;
   }
}
