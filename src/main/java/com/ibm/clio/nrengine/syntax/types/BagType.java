/*
 * Represents a collection of one element type, which CollectionType stores as child 0. It prints
 * as BAG OF followed by the element type and compares element types recursively; a BagType never
 * equals a ListType because each class checks for its own type.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;

public class BagType extends CollectionType {

    public BagType(Type type) {

        super(type, null, null, 0);
    }

    public BagType(Type ofType, String parentName, Type parentType, int method) {

        super(ofType, parentName, parentType, method);
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        toString(0, sb, null);
        return sb.toString();
    }

    /**
     * Super-type information is written first, then the element type at the same indent, so a bag
     * of lists renders as BAG OF LIST OF followed by the inner type.
     */
    @Override
    public void toString(int indent, StringBuffer sb, Object data) {

        dumpSuperTypeInfo(sb, data);

        sb.append("BAG OF ");
        Type type = getCollectionType();
        type.toString(indent, sb, data);

    }

    @Override
    public Object accept(Visitor visitor, Object param) {

        return visitor.visit(this, param);
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof BagType))
            return false;

        if (!super.equals(o))
            return false;

        BagType other = (BagType) o;

        Type oType = other.getCollectionType();
        Type thisType = getCollectionType();
        if (!thisType.equals(oType))
            return false;

        return true;
    }

    /**
     * CollectionType.clone already puts a cloned element type into child 0, so nothing more is
     * copied here.
     */
    @Override
    public Object clone() {

        BagType lt = (BagType) super.clone();
        return lt;
    }
}
