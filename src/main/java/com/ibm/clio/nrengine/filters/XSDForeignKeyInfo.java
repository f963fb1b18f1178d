/*
 * Represents a keyref constraint: it keeps the key data inherited from XSDKeyInfo and adds the
 * name of the key it refers to, which XSDConstraintManager.getReferredKey resolves by name lookup.
 */
package com.ibm.clio.nrengine.filters;

import java.util.Collection;

public class XSDForeignKeyInfo extends XSDKeyInfo {
	
	String	_refersTo;
	
	public	XSDForeignKeyInfo(String	name,
							  String	context,
							  String	selector,
							  String	refersTo) {
		super(name,context,selector);
		
		_refersTo = refersTo;
			
	}
	
	public	XSDForeignKeyInfo(String	name,
							  String	context,
							  String	selector,
							  String	refersTo,
							  Collection fields) {
		super(name,context,selector,fields);
		
		_refersTo = refersTo;
			
	}

	/*
	 * Name of the key constraint this foreign key refers to.
	 */
	public String getRefersTo() {
		return _refersTo;
	}
	
	public	String	toString() {
		// Renders as "FKey: ", then the name and field xpaths, then "->" and the referred key
		// name.
		return	"FKey: "+ getName()+getFieldsXPath() +"->"+getRefersTo();
	}

}
