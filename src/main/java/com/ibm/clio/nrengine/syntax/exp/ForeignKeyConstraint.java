/*
 * Atomic constraint from tableau T1 to a vector of tableaux that also records a selector with its
 * field vector and a key selector with its key field vector. The two-argument constructor leaves
 * all four null. clone copies these references onto the copy from AtomicConstraint.clone.
 */
package com.ibm.clio.nrengine.syntax.exp;

import java.util.Vector;

public class ForeignKeyConstraint extends AtomicConstraint implements Cloneable 
{

	private String _selector;
	private String _keySelector;
	private Vector _fields, _keyFields;
	public ForeignKeyConstraint(	AtomicTableau T1, Vector T2s, 
									String selector, Vector fields, 
									String keySelector, Vector keyFields) 
	{
		super(T1,T2s);
		_selector = selector;
		_fields = fields;
		_keySelector = keySelector;
		_keyFields = keyFields;
	}
	
	public ForeignKeyConstraint(AtomicTableau T1, Vector T2s) 
	{
		super(T1,T2s);
		_selector = null;
		_fields = null;
		_keySelector = null;
		_keyFields = null;
	}

	public String getSelector() {
		return _selector;
	}
	public Vector getFields() {
		return _fields;
	}

	public String getKeySelector() {
		return _keySelector;
	}
	public Vector getKeyFields() {
		return _keyFields;
	}

	public Object clone() 
	{
		ForeignKeyConstraint node = (ForeignKeyConstraint)super.clone();
		node._selector = _selector;
		node._keySelector = _keySelector;
		// The vectors are assigned, not copied, so a change to one constraint's field list shows
		// in its clone too.
		node._fields = _fields;
		node._keyFields = _keyFields;
		return node;
	}
}
