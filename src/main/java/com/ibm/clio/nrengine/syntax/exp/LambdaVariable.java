package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Lambda variables are represented by an index into the 
 * list of arguments.  Note theat LambdaVariable does not 
 * support the notion of de Bruijn indices but only index 
 * within the environment. 
 */

public class LambdaVariable extends ExpressionVariable
{
  	/**
  	 * The empty name is never read: getName throws, so the index alone identifies the variable.
  	 */
  	public LambdaVariable(int idx)
  	{
		super("");
		setIndex(idx);
	}
  
	public String getName()
	{
		throw new RuntimeException("Lambda Variables have no name");
	}

	/**
	 * Equal exactly when both are LambdaVariables with the same index, even if they were built
	 * separately.
	 */
	public boolean equals(Object obj)
	{
		 if (!(obj instanceof LambdaVariable))
		 {
			 return false;
		 }

		 if (_idx == ((LambdaVariable)obj)._idx)
		 {
			 return true;
		 }

		 return false;
	}

	public Object accept(Visitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		toString(0, buf, null);
		return buf.toString();
	}

	public void toString(int indent, StringBuffer buf, Object data)
	{
		buf.append(new StringBuffer("L").append(_idx).toString());
	}
}
