/*
 * Represents the wildcard type, which has no name, parent or subtyping method. It prints as ANY
 * and dispatches to the visitor's AnyType case.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;

public class AnyType extends Type {

    public AnyType() {

        super(null, null, null, 0);
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        toString(0, sb, null);
        return sb.toString();
    }

    @Override
    public void toString(int indent, StringBuffer sb, Object data) {

        sb.append("ANY");
    }

    @Override
    public Object accept(Visitor visitor, Object o) {

        return visitor.visit(this, o);
    }

    @Override
    public Object clone() {

        AnyType clonedObj = (AnyType) super.clone();
        return clonedObj;
    }

    /**
     * Two AnyType objects are equal when Type.equals accepts them and the argument is also an
     * AnyType; no other state is compared.
     */
    @Override
    public boolean equals(Object o) {

        if (!super.equals(o))
            return false;

        if (!(o instanceof AnyType))
            return false;

        return true;
    }
}
