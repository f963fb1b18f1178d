/*
 * Schema variables are identified only by an index into a list of names. The readable name is
 * looked up through a Context when one is given. Otherwise the index is printed in the form S
 * followed by the number.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Schema variables are represented by an index into the 
 * list of names.
 */

public class SchemaVariable extends ExpressionVariable
{
  	public SchemaVariable(int idx)
  	{
		super("");
		setIndex(idx);
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof SchemaVariable))
		{
			return false;
		}
		
		// Beyond the type check, equality is left to the parent class.
		if (super.equals(obj) == false)
		{
			return false;
		}																			   
			
		return true;																	   
	}

	public int hashCode()
	{
		// The hash is the index shifted left by four bits: index 3 gives 48.
		return getIndex()<<4;
	}

	public String getName()
	{
		throw new RuntimeException("Schema Variables have no name");
	}

	public XSDQName getRealName(Context ctx)
	{
		int indx = getIndex();
		// Without a context the name is built from the printed form, for example S3 for index 3.
		if (ctx == null) {
			// without a context, fall back to the index-based name
			return XSDQName.createFrom(toString());
		}
		return ctx.getName(indx);
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		toString(0, buf, null);
		return buf.toString();
	}

	public void toString(int indent, StringBuffer buf, Object data)
	{
		// A non-null data argument must be a Context, which supplies the printed name for this
		// index.
		if (data == null) {
			buf.append(new StringBuffer("S").append(_idx).toString());
		} else {
			Context ctx = (Context) data;
			XSDQName name = ctx.getName(_idx);
			buf.append(name);
		}
			
	}

	public Object accept(Visitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}
}
