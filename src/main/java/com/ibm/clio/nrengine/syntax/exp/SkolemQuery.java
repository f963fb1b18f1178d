/*
 * Pairs an atomic query with a name and the index of its first variable. toString prints the name
 * and that index in parentheses, followed by the query. clone copies the inner query.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

 /**
 * Skolem Queries are inequivalent to "atomic queries", in
 * that the variable chunks will, in general, start at 
 * different starting positio.<br>

 * <pre>
 * |__Query 
 *    |_____- UnionQuery
 *    |_____- AtomicQuery
 *    |_____- SkolemQuery
 * </pre>
 * 
 * @see Query
 */
public class SkolemQuery extends Query
{
	private String _name;
	private int _startVarIdx;
	private AtomicQuery _query;

	public SkolemQuery(String name, int startVarIdx, AtomicQuery query)
	{
		_name = name;
		_startVarIdx = startVarIdx;
		_query = query;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public AtomicQuery getQuery()
	{
		return _query;
	}
	
	public int getStartVarIdx()
	{
		return _startVarIdx;
	}
	
	public void setName(String string)
	{
		_name = string;
	}
	
	public void setQuery(AtomicQuery query)
	{
		_query = query;
	}
	
	public void setStartVarIdx(int i)
	{
		_startVarIdx = i;
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		toString(0, buf, null);
		return buf.toString();
	}

	public void toString(int indent, StringBuffer buf, Object data)
	{
		// Name f with start index 2 prints as f(2): followed by the query's own output.
		buf.append(new StringBuffer(String.valueOf(_name)).append("("). append(_startVarIdx). append("): ").toString());
		_query.toString(indent, buf, data);
	}
	
	
	public Object accept(Visitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}

	public Object clone()
	{
		SkolemQuery node = (SkolemQuery) super.clone();
		node._name = _name;
		node._startVarIdx = _startVarIdx;
		// The inner query is cloned when present, so changes to the copy's query do not reach the
		// original; a null query stays null.
		node._query = (_query == null) ? null : (AtomicQuery) _query.clone();
		return node;
	}
}
