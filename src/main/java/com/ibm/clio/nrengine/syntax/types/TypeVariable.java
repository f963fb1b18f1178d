/*
 * Named type variable with an integer index, printed as name(index), e.g. "T(3)". It never has a
 * parent type, and equality needs both the Type checks and equal indexes.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;

public class TypeVariable extends Type implements Cloneable {

    private int _idx;

    /**
     * The index starts at -1 until setIndex assigns one.
     */
    public TypeVariable(String name) {
        super(name, null, null, SubTypingMethodConstants.IRRELEVANT);
        _idx = -1;
    }

    public TypeVariable(String name, int idx) {
        super(name, null, null, SubTypingMethodConstants.IRRELEVANT);
        _idx = idx;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        toString(0, buf, null);
        return buf.toString();
    }

    public void toString(int indentSize, StringBuffer buf, Object data) {
        buf.append(_name);
        buf.append("(" + _idx + ")");
    }

    public int getIndex() {
        return _idx;
    }

    public void setIndex(int idx) {
        _idx = idx;
    }

    public Object accept(Visitor visitor, Object data) {
        return visitor.visit(this, data);
    }

    public boolean equals(Object obj) {
        // super.equals compares names by their unqualified part, so variables that share that part
        // and the index are equal.
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof TypeVariable))
            return false;
        TypeVariable tvar = (TypeVariable) obj;

        if (tvar._idx != _idx)
            return false;

        return true;
    }

    /**
     * Copies the index after Type.clone has copied the name and parent fields.
     */
    public Object clone() {
        TypeVariable node = (TypeVariable) super.clone();
        node._idx = _idx;
        return node;
    }
}
