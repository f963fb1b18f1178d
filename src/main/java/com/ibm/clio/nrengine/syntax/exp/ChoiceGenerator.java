/*
 * Generator node whose expression must be an UnOpChoice or a SkolemFunction; the constructor
 * throws InternalError for anything else. Every toString overload funnels into the four-argument
 * form, which prints "_ in " and then the expression, never the variable name. Equality requires a
 * ChoiceGenerator and then defers to Generator's comparison of var and expression.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

public class ChoiceGenerator extends Generator 
{
	public ChoiceGenerator(String var, Expression exp) 
	{
		super(var, exp);
		// The error is thrown only when the expression is neither type, so a SkolemFunction passes
		// even though the message names only UnOpChoice.
		if ((!(exp instanceof UnOpChoice))&&(!(exp instanceof SkolemFunction)))
			throw new InternalError("Expression of a Choice generator must always be an UnOpChoice");
	}

	public String toString() 
	{
		StringBuffer buf = new StringBuffer();
		toString(0, buf, 0, null);
		return buf.toString();
	}

	public void toString(int indent, StringBuffer buf, Object data) {
		toString(indent, buf, 0, data);
	}

	public void toString(int indent, StringBuffer buf, int startVar, Object data) {
		// The bound variable is not printed; "_" stands in its place, whatever getVar holds.
		buf.append("_ in ");
		getExpression().toString(0, buf, data);
	}

	public Object accept(Visitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	public Object clone() {
		return (ChoiceGenerator) super.clone();
	}

    public boolean equals(Object o)
    {
        if(!(o instanceof ChoiceGenerator)) return false;
        return super.equals(o);
    }
}
