/*
 * Represents a lambda as an argument count plus a union of atomic queries. addAtomicQuery rewrites
 * an atomic query so that each argument position is tied to an expression, then appends it to that
 * union; mergeQuery joins the unions of two lambdas with the same argument count. Both methods
 * cast _query to UnionQuery, which the constructors create but setquery can replace.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

import java.util.Vector;

 /**
 * The lambda expression is defined by its set of atomic queries. 
 *
 * <pre>
 * |__Query 
 *    |_____- UnionQuery
 *    |_____- AtomicQuery
 *    |_____- SkolemQuery
 * </pre>
 * 
 * @see Query
 */
public class Lambda extends Expression
{
	private int _numArgs;
	private Query _query;

	public Lambda()
	{
		_numArgs = -1;
		_query = new UnionQuery();
	}

	public Lambda(int numArgs)
	{
		_numArgs = numArgs;
		_query = new UnionQuery();
	}
	
	public int getNumArgs()
	{
		return _numArgs;
	}

	private void setNumArgs(int numArgs)
	{
		_numArgs = numArgs;
	}
	
	public Query getQuery()
	{
		return _query;
	}

	public void setquery(Query query)
	{
		_query = query;
	}

	public void addAtomicQuery(AtomicQuery atomqry, Vector/*of Expression*/ args)
	{

		AtomicTableau atomtabl;
		atomtabl = atomqry.getAtomicTableau();

		GeneratorList gens;
		ConditionList conds;
		gens = atomtabl.getGenerators();
		conds = atomtabl.getConditions();
		
		RecordValue rcdv = atomqry.getRecordValue();
	
		// A fresh condition list lets the added argument equalities leave the incoming query's
		// tableau unchanged; the generators and record value are passed on as the same objects.
		ConditionList newConds = new ConditionList();		
        
	    for (int i = 0; i < conds.getNumChildren(); i++)
		{
			newConds.addCondition(conds.getCondition(i));
		}
		
		Expression exp;
		LambdaVariable lv;
		BinOpEqual beq;
		// One condition is added per argument: with _numArgs 2 and args [e0, e1], the conditions
		// L0 = e0 and L1 = e1 are appended. args must hold at least _numArgs elements. With the
		// no-argument constructor's -1, no conditions are added.
		for (int i = 0; i < _numArgs; i++)
		{
			exp = (Expression)args.elementAt(i);
			lv = new LambdaVariable(i);
			beq = new BinOpEqual(lv, exp);
			newConds.addCondition(beq);
		}

	  	AtomicTableau at = new AtomicTableau(gens, newConds);
		AtomicQuery aq = new AtomicQuery(at, rcdv);
		
		((UnionQuery)_query).addQuery(aq);
	}

	public void mergeQuery(Lambda lmd)
	{
		// Merging needs equal arity, since the lambda variables of both unions must refer to the
		// same argument positions.
		if (_numArgs != lmd._numArgs)
		{
			throw new RuntimeException("Unmatched lambda signature when trying to merge two lambda functions");
		}
		
		((UnionQuery)_query).mergeQuery((UnionQuery)lmd.getQuery());
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		toString(0, buf, null);
		return buf.toString();
	}

	public void toString(int indent, StringBuffer buf, Object data)
	{
		buf.append(new StringBuffer(" Lambda: ").append(_numArgs).append("\n").toString());
		_query.toString(indent, buf, data);
	}
	
	public Object accept(Visitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}

	public Object clone()
	{
		Lambda node = (Lambda) super.clone();
		node._numArgs = _numArgs;
		// The query is cloned so that queries added later to the copy's union do not show up in
		// the original.
		node._query = (Query) _query.clone();
		return node;
	}
}
