package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Local variables are represented by an index into the 
 * list of arguments.  Note theat LacalVariable does not 
 * support the notion of de Bruijn indices but only index 
 * within the environment. 
 */

public class LocalVariable extends ExpressionVariable
{
	/**
	 * The empty name is never read: getName throws, so the index alone identifies the variable.
	 */
	public LocalVariable(int idx)
	{
		super("");
		setIndex(idx);
	}
  
	public String getName()
	{
		throw new RuntimeException("Local Variables have no name");
	}

	/**
	 * A LambdaVariable with the same index is not equal; both objects must be LocalVariables.
	 */
	public boolean equals(Object obj)
	{
		 if (!(obj instanceof LocalVariable))
		 {
			 return false;
		 }

		 if (_idx == ((LocalVariable)obj)._idx)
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
		// Printed as x followed by the index, e.g. x3.
		buf.append(new StringBuffer("x").append(_idx).toString());
	}
}
