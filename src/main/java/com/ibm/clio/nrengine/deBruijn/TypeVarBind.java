package com.ibm.clio.nrengine.deBruijn;

/**
* Represents a name of a polymorphic type, bound to a universal quantifier
* in a context.
*
* @see Context
*/
public class TypeVarBind extends Binding {
    /**
     * Holds only a side. The variable's name is the context key, so printing shows just the side
     * and "*".
     */
    public TypeVarBind(int schemaType) {
        super(schemaType);
    }

    public String toString() {
      StringBuffer buf = new StringBuffer();
      toString(0, buf, null);
      return buf.toString();
    }

    public void toString(int indent, StringBuffer buf, Object data) {
        int schemaType = getSchemaType();
        // 2 = target, 1 = source
        if (schemaType==2) {
            buf.append("Target ");
        }
        if (schemaType==1) {
            buf.append("Source ");
        }
        buf.append("TypeNameBind ");
        buf.append("*");
    }
}
