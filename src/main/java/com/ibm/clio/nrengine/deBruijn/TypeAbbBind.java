package com.ibm.clio.nrengine.deBruijn;

import com.ibm.clio.nrengine.syntax.types.Type;

/**
* Represents a name for a type, bound to a type name in a context.
*
* @see Context
*/
public class TypeAbbBind extends Binding {
    private Type _type;

    public TypeAbbBind(Type t, int schemaType) {
        super(schemaType);
        _type = t;
    }

    public Type getType() {
        return _type;
    }

    public String toString() {
      StringBuffer buf = new StringBuffer();
      toString(0, buf, null);
      return buf.toString();
    }

    /**
     * Prints "Source " or "Target " for sides 1 and 2; any other side prints the type alone.
     * indent and data go to the type's printer.
     */
    public void toString(int indent, StringBuffer buf, Object data) {
        int schemaType = getSchemaType();
        // 2 = target, 1 = source
        if (schemaType==2) {
            buf.append("Target ");
        }
        if (schemaType==1) {
            buf.append("Source ");
        }
        _type.toString(indent, buf, data);
    }
}
