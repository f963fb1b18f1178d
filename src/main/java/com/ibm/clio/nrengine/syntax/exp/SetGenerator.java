package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/** 
 * The generator represents a variable that will
 * successively take all the values in the set
 * expression <i>Expression</i>. A Generator must of
 * course have a basic type. It cannot be a GeneratorList
 */

public class SetGenerator extends Generator
{
	public SetGenerator(String var, Expression exp)
	{
		super(var, exp);

		// Choice expressions are rejected. The check runs after super, so the base generator is
		// already built when the error is thrown.
		if(exp instanceof UnOpChoice)
		{
			throw new InternalError("Cannot create a SetGenerator out of an UnOpChoice expression");
		}
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		toString(0, buf, 0, null);
		return buf.toString();
	}

     public void toString(int indent, StringBuffer buf, Object data)
     {
      	toString(indent, buf, 0, data);
     }
	
     /**
      * indent and localVar are not used, and the variable always prints as _.
      */
     public void toString(int indent, StringBuffer buf, int localVar, Object data)
     {
        buf.append("_ in ");
      	getExpression().toString(0, buf, data);
     }

	public Object accept(Visitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}

	public Object clone()
	{
		return (SetGenerator) super.clone();
	}
	
	public boolean equals(Object o)
	{
		// Only SetGenerators can be equal to a SetGenerator; the rest of the comparison is left to
		// Generator.
		if(!(o instanceof SetGenerator)) return false;
		return super.equals(o);
	}

}
