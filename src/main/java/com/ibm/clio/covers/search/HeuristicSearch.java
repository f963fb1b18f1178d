package com.ibm.clio.covers.search;

/**
 * Represents a search algorithm that uses a priority queue for the search.
 * The algorithm is determined by the order in which
 * nodes are added to the queue
 *
 */

public class HeuristicSearch extends GeneralQueueSearch 
{
	public HeuristicSearch()
	{
		// Orders nodes by f = g + h, lowest first.
		super(new PriorityQueue(new HeuristicComparator()));
	}

	public HeuristicSearch(GeneralQueue q)
	{
		super(q);
	}
	
	/**
	 * adds a new state to the queue.
	 * Only the initial state should be added. 
	 */
	
	public void addState(State s)
	{
		// The state must also implement Heuristic, or the node constructor's cast throws.
		super.addNode(new HeuristicSearchNode(s));
	}
	
	/**
	 * Every node is expanded; only reaching a goal or emptying the queue stops the search.
	 */
	public boolean acceptNode(SearchNode node)
	{
		return true;
	}
}
