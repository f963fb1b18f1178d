package com.ibm.clio.xquery;

import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;

import java.util.Vector;

/**
 * One FLWOR of a query in the supported form: the engine query that holds its generators,
 * conditions and returned values, and the return clause as a template. The values of the template
 * are the fields of the query's record value, by position; a nested FLWOR stands in its field as
 * a query of its own. After rewriting, branches holds the union of queries the block became.
 */
public class XQueryBlock {

	/** Template items: an element with its content. */
	public static class Element {
		public String name;
		public Vector content = new Vector();	// of Element, String, Slot
		public Element(String name) { this.name = name; }
	}

	/** Template items: a returned value, the record field at index. */
	public static class Slot {
		public int index;
		/** The name of the target node the value comes from, or null for a bare value. */
		public String name;
		/** A nested FLWOR, or null for a value. */
		public XQueryBlock nested;
		public Slot(int index, String name, XQueryBlock nested) {
			this.index = index;
			this.name = name;
			this.nested = nested;
		}
	}

	/** The engine query: generators, conditions, and one field per slot. */
	public AtomicQuery query;
	/** The index of the block's first variable; the variables of enclosing blocks come before. */
	public int firstVar;
	/** The return clause: an Element, a Slot, or a String. */
	public Object ret;
	/** The queries whose union the block returns: the query itself until it is rewritten. */
	public Vector branches = new Vector();

	public XQueryBlock(AtomicQuery query, int firstVar, Object ret) {
		this.query = query;
		this.firstVar = firstVar;
		this.ret = ret;
		branches.addElement(query);
	}
}
