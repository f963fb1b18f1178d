/*
 * Declares a list-derived simple atomic type. Its constructor throws a RuntimeException right
 * after the superclass call, and toString returns fixed text.
 */
package com.ibm.clio.nrengine.syntax.types;

import java.util.Vector;

public class ListSimpleAtomicType extends SimpleAtomicType {

    public ListSimpleAtomicType(String name, String base, Vector list) {

        super(name, null, SubTypingMethodConstants.IRRELEVANT);
        throw new RuntimeException("Not implemented yet");
    }

    @Override
    public String toString() {

        return "NOT IMPLEMENTED";
    }
}
