/*
 * Holds condition expressions as the node's children in insertion order and prints them separated
 * by commas. A non-empty list starts with one space, and after every third condition the output
 * wraps to a new line indented four spaces per indent level plus one.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.Visitor;

public class ConditionList extends Node 
{
	public void addCondition(Expression exp) {
		addChild(exp);
	}

	public int size() {
		return getNumChildren();
	}

	public Expression getCondition(int i) {
		return (Expression) getChild(i);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		toString(0, buf, null);
		return buf.toString();
	}

	public void toString(int indent, StringBuffer buf, Object data) 
	{
		if (size() != 0) 
			buf.append(" ");
		int imax = size();
		for (int i = 0; i < imax; i++) {
			Expression exp = getCondition(i);
			exp.toString(0, buf, data);
			// The separator and any wrap come only between conditions, so the last one never gets
			// a trailing comma or newline.
			if (i != imax - 1) {
				buf.append(", ");
				// Line break after every third condition
				if ((i + 1) % 3 == 0) {
					buf.append("\n");
					// With indent 1 and five conditions a to e this yields " a, b, c, ", a
					// newline, five spaces, then "d, e".
					for (int j = 0; j < indent; j++)
						buf.append("    ");
					buf.append(" ");
				}
			}
		}
	}

	public Object accept(Visitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
