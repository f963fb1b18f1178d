/*
 * Ordered list of generators held as node children and printed separated by commas. A non-empty
 * list starts with a space, each generator gets startVar plus its position, and output wraps after
 * every third generator.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.Visitor;

public class GeneratorList extends Node 
{
	public void addGenerator(Generator gen) {
		addChild(gen);
	}

	public Generator getGenerator(int i) {
		return (Generator) getChild(i);
	}

	public int size() {
		return getNumChildren();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		toString(0,buf,0,null);
		return buf.toString();
	}
	public void toString(int indent, StringBuffer buf, Object data) {
		toString(indent, buf, 0, data);
	}

	public void toString(int indent, StringBuffer buf, int startVar, Object data) {
		if (size() != 0) 
			buf.append(" ");
		int imax = size();
		for (int i=0;i<imax;i++) {
			Generator gen = getGenerator(i);
			// Passes the running position, so with startVar 2 the third generator receives 4.
			gen.toString(indent,buf,startVar+i,data);
			if(i!=imax-1) {
				buf.append(", ");
				// Line break after every third generator
				if ((i+1)%3 == 0) {
					buf.append("\n");
					// Continuation lines are indented four spaces per level plus one space,
					// matching the list's leading space.
					for(int j=0;j<indent;j++)
						buf.append("    ");
					buf.append(" ");
				}
			}
		}
	}

	public Object accept(Visitor visitor, Object data) {
		return visitor.visit(this,data);
	}

	public Object clone() {
		return super.clone();
	}
}
