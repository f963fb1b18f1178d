/*
 * Represents a named placeholder type with no parent or subtyping method. It prints as its name
 * and dispatches to the visitor's FreshType case.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;

public class FreshType extends Type implements Cloneable {

    public FreshType(String name) {

        super(name, null, null, 0);
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        toString(0, sb, null);
        return sb.toString();
    }

    @Override
    public void toString(int indent, StringBuffer sb, Object data) {

        sb.append(getName());
    }

    @Override
    public Object accept(Visitor visitor, Object param) {

        return visitor.visit(this, param);
    }

    /**
     * Adds only a class check to Type.equals, so Type.equals decides everything except that the
     * other object must also be a FreshType.
     */
    @Override
    public boolean equals(Object o) {

        if (!super.equals(o))
            return false;

        if (!(o instanceof FreshType))
            return false;

        return true;
    }

    @Override
    public Object clone() {

        FreshType newNode = (FreshType) super.clone();
        return newNode;
    }
}
