/*
 * Concrete record type built on ComplexType's field table. It prints as RCD [ with one field per
 * line and dispatches to the visitor's RecordType case.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;

public class RecordType extends ComplexType {

    public RecordType() {

        super(null, null, 0);
    }

    public RecordType(String parentName, Type parentType, int method) {

        super(parentName, parentType, method);
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        toString(0, sb, null);
        return sb.toString();
    }

    @Override
    public void toString(int indent, StringBuffer sb, Object data) {

        dumpSuperTypeInfo(sb, data);

        sb.append("RCD [\n");
        printFields(indent, sb, data);
        sb.append(" ]");
    }

    @Override
    public Object accept(Visitor visitor, Object param) {

        return visitor.visit(this, param);
    }

    /**
     * Comparison ignores field order because ComplexType.equals looks each label up by equality,
     * so records holding a:T1, b:T2 and b:T2, a:T1 are equal.
     */
    @Override
    public boolean equals(Object o) {

        if (!(o instanceof RecordType))
            return false;

        return super.equals(o, false);
    }

    @Override
    public Object clone() {

        RecordType rt = (RecordType) super.clone();
        return rt;
    }
}
