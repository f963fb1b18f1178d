/*
 * Binding that pairs a context name with a Type and a schema side; Context shifts that type in
 * append and reports it from collectSchemaRoots.
 */
package com.ibm.clio.nrengine.deBruijn;

import com.ibm.clio.nrengine.syntax.types.Type;

/**
* Represents a variable, bound to a type name in a context.
*
* @see Context
*/
public class VarBind extends Binding {
    private Type _type;

    public VarBind(Type t, int schemaType) {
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
     * Any side other than 1 or 2 gets no prefix, and "Schema " followed by the type text always
     * comes next.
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
        buf.append("Schema ");
        _type.toString(indent, buf, data);
    }
}
