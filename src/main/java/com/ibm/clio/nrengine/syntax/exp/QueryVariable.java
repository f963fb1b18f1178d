/*
 * Names a query variable and gives it an index; equality looks only at the index.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Query variables are represented by a name and by an index.
 */

public class QueryVariable extends ExpressionVariable
{
  	public QueryVariable(String name, int idx)
  	{
		super(name);
		setIndex(idx);
	}

	public boolean equals(Object obj)
	{
		 if (!(obj instanceof QueryVariable))
		 {
			 return false;
		 }

		 // The name plays no part here, so variables with different names and the same index count
		 // as equal.
		 if (_idx == ((QueryVariable)obj)._idx)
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
		// Prints the name followed by the index, for example name x with index 3 gives x3.
		buf.append(new StringBuffer(String.valueOf(getName())).append(_idx).toString());
	}
}
