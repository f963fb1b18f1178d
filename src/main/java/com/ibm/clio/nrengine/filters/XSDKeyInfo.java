/*
 * Holds a key constraint's name, context, selector and fields, with storage in its superclass;
 * addField appends each field name to that field collection.
 */
package com.ibm.clio.nrengine.filters;

import java.util.Collection;

public class	XSDKeyInfo extends	AbstractXSDConstraintInfo {
	
	public	XSDKeyInfo(String	name,
		       String	context,
		       String	selector) {
		super(name,context,selector);
	}

	public	XSDKeyInfo(String	name,
		       String	context,
		       String	selector,
		       Collection fields) {
		super(name,context,selector,fields);
	}
	
	public void addField(String fieldName) {
		_fields.add(fieldName);
	}

	/**
	 * Equality compares names only, so a foreign key that shares a key's name counts as equal to
	 * it.
	 */
	public	boolean	equals(Object o)	 {
		XSDKeyInfo otherKey = (XSDKeyInfo)o;
		return getName().equals(otherKey.getName());		
	}

	public	String	toString() {
		return	"Key: "+ getName()+getFieldsXPath();
	}
}
