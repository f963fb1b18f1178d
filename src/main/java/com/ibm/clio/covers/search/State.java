package com.ibm.clio.covers.search;

import java.util.Collection;

/**
 * States used with HeuristicSearch must also implement Heuristic; equals decides duplicate nodes
 * in PrioritySet.
 */
public interface State 
{
	/**	A predicate identifying a goal state.
	 *  @return true if the state is a goal state.
	 */
	
	public boolean isGoal();


	/** the cost of a single move to this new state.
	 * 
	 * @return cost of the last action leading to this state.
	 */
	
	public float getCost();
	
	/**
	 * A description of the last action leading to this state.
	 * @return an action that leads to this state
	 */
	
	public Object getOperator();
	
	/**
	 * The successors of the current state.
	 * @return a collection of the new valid states.
	 */
	
	public Collection successors();
	
}
