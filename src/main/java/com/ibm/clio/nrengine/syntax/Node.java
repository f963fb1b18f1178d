/*
 * Base for syntax tree nodes, holding an ordered Vector of children that is created on first use.
 * Subclasses fill it with the protected add and insert methods and read it by index. Visiting goes
 * through accept, which throws unless a node type overrides it. Printing goes through the abstract
 * toString, which takes indent, buffer and context arguments.
 */
package com.ibm.clio.nrengine.syntax;

import java.util.Vector;

/**
 * The base class for syntax (abstract syntax tree) nodes.
 */
public abstract class Node
    implements Visitable, Cloneable
{
    /**
     * Stays null until the first addChild or insertChild, or until setChildren is called. In that
     * state getNumChildren reports 0, but getChildren, getChild, setChild and setNumChildren need
     * the vector to exist.
     */
    protected Vector __children = null;

    ////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////
    protected Vector getChildren () {
	// Callers get a copy of the list, so changing it leaves this node's children unchanged; the
	// child objects themselves are shared.
	return (Vector) this.__children.clone();
    }

    protected void setChildren (final Vector children) {
	this.__children = children;
    }

    protected void addChild (final Object child) {
	if (this.__children == null) {
	    this.__children = new Vector(3);
	}
	this.__children.addElement(child);
    }

    protected void insertChild (final Object child, final int pos) {
	if (this.__children == null) {
	    this.__children = new Vector();
	}

	// pos must lie between 0 and the current count. ensureCapacity only reserves storage and does
	// not raise the count.
	this.__children.ensureCapacity(pos);

	this.__children.insertElementAt(child, pos);
    }

    public Object getChild (final int i) {
	return this.__children.elementAt(i);
    }

    public void setChild (final int i, Object c) {
	this.__children.setElementAt(c, i);
    }

    public int getNumChildren () {
	return (this.__children == null ? 0 : this.__children.size());
    }

    public void setNumChildren (final int s) {
	// Shrinking drops the trailing children; growing pads the end with null entries.
	this.__children.setSize(s);
    }

    ////////////////////////////////////////////////////////////////////////////
    // to visit
    public Object accept (final Visitor visitor, final Object data) {
	throw new RuntimeException("Node::accept: Undefined accept method for node " +
				   this.getClass().getName());
    }

    // print
    public abstract void toString(final int indent, final StringBuffer b, final Object data);

    ////////////////////////////////////////////////////////////////////////////
    // self cloning (the children vector is copied, its elements are shared)
    public Object clone () {
	try {
	    final Node n = (Node)super.clone();
	    if (this.__children != null) {
		n.__children = (Vector)this.__children.clone();
	    }

	    return n;

	} catch (final CloneNotSupportedException e) {
	    // super.clone cannot throw here because Node implements Cloneable.
	    throw new InternalError();
	}
    }
}
