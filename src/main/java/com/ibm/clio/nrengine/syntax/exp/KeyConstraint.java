/*
 * Atomic constraint from tableau T1 to a vector of tableaux that also records a selector string
 * and a field vector. clone copies both references, so the copy shares the same field vector.
 */
package com.ibm.clio.nrengine.syntax.exp;

import java.util.Vector;

public class KeyConstraint extends AtomicConstraint {

	private String _selector;
	private Vector _fields;
	public KeyConstraint(	AtomicTableau T1, Vector T2s, 
				String selector, Vector fields) {
		super(T1,T2s);
		_selector = selector;
		_fields = fields;
	}

	public String getSelector() {
		return _selector;
	}
	public Vector getFields() {
		return _fields;
	}

	public Object clone() 
	{
		KeyConstraint node = (KeyConstraint)super.clone();
		node._selector = _selector;
		node._fields = _fields;
		return node;
	}
}
