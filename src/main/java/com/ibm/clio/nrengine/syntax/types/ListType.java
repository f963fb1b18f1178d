/*
 * Represents a collection of one element type, which CollectionType keeps as child 0. It prints as
 * LIST OF followed by the element type; a ListType never equals a BagType because each class
 * checks for its own type.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;

public class ListType extends CollectionType {

    public ListType(Type type) {

        super(type, null, null, 0);
    }

    public ListType(Type ofType, String parentName, Type parentType, int method) {

        super(ofType, parentName, parentType, method);
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        toString(0, sb, null);
        return sb.toString();
    }

    /**
     * Super-type information comes first, then LIST OF, then the element type's own text at the
     * same indent.
     */
    @Override
    public void toString(int indent, StringBuffer sb, Object data) {

        dumpSuperTypeInfo(sb, data);

        sb.append("LIST OF ");
        Type type = getCollectionType();
        type.toString(indent, sb, data);

    }

    @Override
    public Object accept(Visitor visitor, Object param) {

        return visitor.visit(this, param);
    }

    /**
     * Element types are compared with their own equals, so nested collections are compared all the
     * way down.
     */
    @Override
    public boolean equals(Object o) {

        if (!(o instanceof ListType))
            return false;

        if (!super.equals(o))
            return false;

        ListType other = (ListType) o;

        Type oType = other.getCollectionType();
        Type thisType = getCollectionType();
        if (!thisType.equals(oType))
            return false;

        return true;
    }

    @Override
    public Object clone() {

        ListType lt = (ListType) super.clone();
        return lt;
    }
}
