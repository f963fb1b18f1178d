package com.ibm.clio.nrengine.syntax.meta;

import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.types.SchemaTypeConstants;
import com.ibm.clio.nrengine.syntax.types.Type;

/**
 * Top-level syntax class used to represent a parameter schema "P : foo".
 */

public class SchemaDeclaration extends Declaration {

   /** The kind of parameter schema this represents. */
   private int _schemaType;
   /** Local shadow of namespace declaration info. */
   private XSDQName _qname;

   /** Create a new SchemaDeclaration instance. */
   public SchemaDeclaration(XSDQName name, Type t, int schemaType) {
      // The declaration name is only the local name; the namespace stays available through _qname.
      super(name.getName());
      // The type must be child 0, since getType reads it from there.
      addChild(t);
      _schemaType = schemaType;
      _qname = name;
   }

   public String getNamespaceURI() {
      return _qname.getNSURI();
   }

   public XSDQName getQName() {
      return _qname;
   }

   /** {@inheritDoc} */
   public String toString() {
      StringBuffer buf = new StringBuffer();
      toString(0, buf, null);
      return buf.toString();
   }

   /** {@inheritDoc} */
   public void toString(int indent, StringBuffer buf, Object data) {
      // Renders as "<kind> Schema <name> : <type>;". _schemaType must be a valid index into NAMES.
      buf.append(SchemaTypeConstants.NAMES[_schemaType] + " Schema ");
      super.toString(0, buf, data);
      buf.append(" : ");
      getType().toString(2, buf, data);
      buf.append(";");
   }

   /** Get this declaration's schema expression. */
   public Type getType() {
      return (Type) getChild(0);
   }

   /** Get the type of type schema represented by this instance. */
   public int getSchemaType() {
      return _schemaType;
   }

   public Object accept(Visitor visitor, Object data) {
      return visitor.visit(this, data);
   }

   /** {@inheritDoc} */
   public Object clone() {
      SchemaDeclaration node = (SchemaDeclaration) super.clone();
      // The copy keeps the same schema kind as the original.
      node._schemaType = _schemaType;
      return node;
   }
}
