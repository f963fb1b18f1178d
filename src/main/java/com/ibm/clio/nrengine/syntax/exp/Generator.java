/*
 * Base for generator nodes: child 0 holds the variable name string and child 1 the expression.
 * Equality compares the var and then the expression. Subclasses print through the abstract
 * four-argument toString, whose startVar GeneratorList sets to each generator's position.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Node;

public abstract class Generator extends Node 
{
	public Generator(String var, Expression exp) {
		addChild(var);
		addChild(exp);
	}
	
	public String getVar() { return (String)getChild(0); }
	public Expression getExpression() { return (Expression)getChild(1); }
    public void setExpression(Expression exp) { setChild(1, exp);}

	public boolean equals(Object o) {
		if(!(o instanceof Generator)) return false;
		Generator g = (Generator)o;
		// equals is called on the other generator's var, so a null var in o throws
		// NullPointerException.
		if(!(g.getVar()).equals(getVar())) return false;
		if(!((g.getExpression()).equals(getExpression()))) return false;
		return true;
	}

	public abstract void toString(int indent, StringBuffer buf, int startVar, Object data);

	public Object clone() {
		Generator g = (Generator)super.clone();
		return g;
	}
}
