package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * This is the abstract class for Queries
 *
 * |__Query 
 *    |_____- UnionQuery
 *    |_____- AtomicQuery
 *    |_____- SkolemQuery
 */

public abstract class Query extends Expression
{
	public void toString(int indent, StringBuffer buf, Object data)
	{
		// Each subclass that gets printed must override this, because the base version throws.
		throw new RuntimeException("Query::toString: Undefined toString method for node " + getClass().getName());
	}

	public int hashcode()
	{
		return	-1;
	}	

	public Object accept(Visitor visitor, Object data)
	{
		return visitor.visit(this, data);
    }
}
