package com.ibm.clio.covers.search;

/**
 * A search node that uses a heuristic function value
 */

public class HeuristicSearchNode extends SearchNode
{
	protected float h;
	
	public HeuristicSearchNode(State st)
	{
		this(st,null,null);
	}
	
	public HeuristicSearchNode(State state, SearchNode parent, Object op)
	{
		super(state, parent, op);
		// The cast throws ClassCastException unless the state also implements Heuristic.
		h = ((Heuristic) state).h();
	}
	
	protected void computeH()
	{
		h = ((Heuristic) state).h();
	}
	
	public float getH()
	{
		return h;
	}
	
	/**
	 * Evaluation function; A-star search will use this function.
	 * Returns g+h
	 * 
	 */
	
	public float getF()
	{
		// pathCost comes from state.getCost() alone (see SearchNode), e.g. getCost 3 and h 2 give
		// f 5.
		return pathCost + h;
	}

	/**
	 * returns a string representation of this node
	 */
	
	public String toString()
	{
		return new String(super.toString()+":F="+getF()); 
	}
	
	/**
	 * Equality is by state only, so PrioritySet treats two nodes for equal states as duplicates.
	 */
	public boolean equals(Object o)
	{
		SearchNode n = (SearchNode) o;
		return getState().equals(n.getState());
	}

	/**
	 * generate a new node from this one.
	 */
	
	protected SearchNode generateNode(State s)
	{
		// The operator is read from the successor state, not passed in by expand().
		return new HeuristicSearchNode(s, this, s.getOperator());
	}
	
}
