package com.ibm.clio.covers.search;

/**
 * Represents a search algorithm that uses a queue for the search.
 * The algorithm is determined by the order in which
 * nodes are added to the queue
 *
 */

public abstract class GeneralQueueSearch 
{
	// activate trace
	
	private static final transient boolean debug = false;
	
	protected GeneralQueue Q;
	
	/** constructs a search structure with the given queue.
	 * 
	 * The node that will be expanded is the one that comes out of 
	 * the queue first. 
	 * 
	 * Examples:
	 * 
	 * 		BreadthFirst => the queue acts like a FIFO queue, whre
	 * 			new nodes are added to the end of the queue
	 * 		
	 * 		Depth First => the queue acts like a LIFO queue, where
	 * 			new nodes are added to the front of the queue. 
	 * 			Effectivelly, i'm using a stack (LIFO)
	 */
	
	public GeneralQueueSearch(GeneralQueue q)
	{
		Q = q;
	}
	
	
	/**
	 * Node acceptance test. In some methods the some set of nodes should not be expanded;
	 * This way, the problem can be broken in simpler problems
	 */
	
	public abstract boolean acceptNode(SearchNode node);
	
	
	protected void addNode(SearchNode n)
	{
		Q.add(n);
	}
	
	/** starts the search
	 * stops when queue is empty, return null in this case
	 * or queue is not empty and new node polled from queue is a Goal node.
	 * Returns the goal node, when search is successful. Returns null when search fails.
	 * 
	 */
	
	public SearchNode search()
	{	while(!Q.isEmpty()){
			// The goal test runs when a node leaves the queue, not when it is generated, so with a
			// priority queue the goal returned is the first one to reach the front.
			SearchNode n = (SearchNode) Q.removeFront();
			if (n.getState().isGoal())
				return n;
			// A rejected node is still goal-tested but never expanded, so none of its successors
			// enter the queue.
			if (acceptNode(n))
				n.expand(Q);
		}
		// Also reached at once when nothing was added before search() was called.
		return null;
	}
}
