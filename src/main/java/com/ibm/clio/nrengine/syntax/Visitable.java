package com.ibm.clio.nrengine.syntax;

/**
 * Interface for visitable objects of the abstract syntax tree (GOF)
 */
public interface Visitable {
	/**
	 * data is an extra argument for the visitor. Node's default throws rather than dispatching.
	 */
	Object accept(final Visitor visitor, final Object data);
}
