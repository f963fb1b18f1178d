/*
 * Models a primitive type identified by an integer ID. Display text, equality and hashing all come
 * from that ID, and -1 stands for a type whose ID has not yet been set through setTypeID.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;

public class AtomicType extends Type implements Cloneable {

    // -1 marks a type that has not been processed yet
    protected int _typeID;
    /**
     * Builds an anonymous type whose ID is known up front, leaving name and parent null and the
     * method 0.
     */
    public AtomicType(int typeID) {

        super(null, null, null, 0);
        _typeID = typeID;
    }

    public AtomicType(String name, String parentName, Type parentType, int method) {

        super(name, parentName, parentType, method);
        _typeID = -1;
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        toString(0, sb, null);
        return sb.toString();
    }

    /**
     * Looks up the display text at index _typeID in TypeConstants.NAMES, so any ID set here must
     * be a valid index into that array.
     */
    @Override
    public void toString(int indent, StringBuffer sb, Object data) {

        if (_typeID == -1)
            sb.append("UNPROCESSED");
        else
            sb.append(TypeConstants.NAMES[_typeID]);
    }

    public int getTypeID() {

        return _typeID;
    }

    public void setTypeID(int id) {

        _typeID = id;
    }

    @Override
    public Object accept(Visitor visitor, Object param) {

        return visitor.visit(this, param);
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof AtomicType))
            return false;

        if (!super.equals(o))
            return false;

        AtomicType other = (AtomicType) o;

        if (getTypeID() == other.getTypeID())
            return true;
        else
            return false;
    }

    /**
     * Returning the ID keeps hashing consistent with equals, which requires matching IDs.
     */
    @Override
    public int hashCode() {

        return getTypeID();
    }

    @Override
    public Object clone() {

        AtomicType newNode = (AtomicType) super.clone();
        newNode._typeID = _typeID;
        return newNode;
    }
}
