/*
 * Pairs a DOM node with the schema fragment that contains it, so the two travel together as one
 * value.
 */
package com.ibm.clio.nrengine.filters;

import org.w3c.dom.Node;

public class	XSDNode {
	
	Node	node;
	/* Containing schema fragment */
	XSDSchemaFragment	fragment;
	
	public	XSDNode(XSDSchemaFragment	context,
					Node node) {
		this.node = node;
		this.fragment = context;
	}
	
	public	Node	getDOMNode() {
		return	node;
	}
	
	public	XSDSchemaFragment	getSchemaFragment() {
		return	fragment;
	}
}
