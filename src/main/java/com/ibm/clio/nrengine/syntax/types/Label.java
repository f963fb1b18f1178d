/*
 * Abstract key type for fields in ComplexType tables. Subclasses must supply the name, equality
 * and merge, and must override toString and accept, whose versions here throw a RuntimeException
 * naming the concrete class.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.Visitor;

public abstract class Label extends Node {

    @Override
    public String toString() {

        throw new RuntimeException("Label::toString: Undefined toString method for node " + getClass().getName());
    }

    @Override
    abstract public boolean equals(Object l);

    abstract public String getName();

    abstract public Label merge(Label l);

    @Override
    public Object accept(Visitor visitor, Object param) {

        throw new RuntimeException("Label::accept: Undefined accept method for node " + getClass().getName());
    }
}
