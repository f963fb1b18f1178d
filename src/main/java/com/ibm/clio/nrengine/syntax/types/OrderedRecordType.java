/*
 * Record type compared by position: equals requires another OrderedRecordType and calls
 * ComplexType.equals with order true. It prints as ORCD instead of RCD. It inherits accept from
 * RecordType, so visitors receive it through their RecordType case.
 */
package com.ibm.clio.nrengine.syntax.types;

/*
 * A record type whose field order matters for equality.
 */

public class OrderedRecordType extends RecordType {

    public OrderedRecordType() {

        super();
    }

    public OrderedRecordType(String parentName, Type parentType, int method) {

        super(parentName, parentType, method);
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof OrderedRecordType))
            return false;

        return super.equals(o, true);
    }

    @Override
    public void toString(int indent, StringBuffer sb, Object data) {

        dumpSuperTypeInfo(sb, data);

        sb.append("ORCD [\n");
        printFields(indent, sb, data);
        sb.append(" ]");

    }
}
