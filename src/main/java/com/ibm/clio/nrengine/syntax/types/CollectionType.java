/*
 * Base for collections of a single element type. The element type lives as child 0 of the node and
 * is read and replaced through getCollectionType and setCollectionType. Subclasses must override
 * accept, which throws here.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.syntax.Visitor;

abstract public class CollectionType extends Type {

    public CollectionType(Type ofType, String parentName, Type parentType, int method) {

        super(null, parentName, parentType, method);
        addChild(ofType);
    }

    public Type getCollectionType() {

        return (Type) getChild(0);
    }

    public void setCollectionType(Type type) {

        setChild(0, type);
    }

    /**
     * Sets child 0 of the copy to a clone of this node's element type rather than leaving whatever
     * super.clone() put there.
     */
    @Override
    public Object clone() {

        CollectionType ct = (CollectionType) super.clone();
        Type t = (Type) getChild(0);
        t = (Type) t.clone();

        ct.setChild(0, t);
        return ct;
    }

    @Override
    public Object accept(Visitor visitor, Object param) {

        throw new RuntimeException("CollectionType::accept: Undefined accept method for node " + getClass().getName());
    }
}
