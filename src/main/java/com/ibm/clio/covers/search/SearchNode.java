package com.ibm.clio.covers.search;

import java.util.Iterator;

/**
 * A node used in the process of searching.
 * <br><br>
 * STRUCTURE: SearchNode is a tree. Node N1 is a child of N0 if the former
 *   is generated when the later is expanded. The state represented by a node Ni must
 *   be different from the state of all the ancestors of Ni, in order to avoid loops
 *   
 */

public abstract class SearchNode {

	/** 
	 * The state this node represents
	 */
	protected State state;
	
	/** 
	 * link to the node's parent. Used to generated the path
	 */
	protected SearchNode parent;

	/**
	 *  the depth of the current node. 
	 */
	
	protected int depth;
	
	/**
	 *	the cost from the intial node to the node 
	 * represented by the current state
	 */
	protected float pathCost;
	
	/**
	 * this is the operator that transformed the parent node's state 
	 * in the current node's state.
	 */
	
	protected Object operation;
	
	// constructor for the initial node class
	
	public SearchNode(State startState)
	{
		// Root node: no parent, no operator, depth 0.
		this(startState, null, null);
	}
	
	/**
	 * Constructs a search node.
	 * 
	 * @param currentState the state represented by this node.
	 * 
	 */
	
	public SearchNode(State currentState, SearchNode parent, Object op)
	{
		state = currentState;
		this.parent = parent;
		operation = op;
		// Depth counts edges from the root: root 0, child 1, grandchild 2.
		if (this.parent != null)
		{
			depth = this.parent.depth+1;
			// Both branches take pathCost from the state's own getCost(); the parent's cost is not
			// added, so moves costing 2 then 3 give the child pathCost 3.
			pathCost = state.getCost();
		}
		else
		{
			depth = 0;
			pathCost = state.getCost();
		}
	}
	
	/**
	 * returns the state this node represents
	 */
	
	public State getState()
	{
		return state;
	}
	
	public SearchNode getParent()
	{
		return parent;
	}
	
	/**
	 * returns the depth of the search tree where this node is located
	 */
	
	public int getDepth()
	{
		return depth;
	}
	
	/**
	 * returns the cost from the initial node to this node
	 */
	
	public float getPathCost()
	{
		return pathCost;
	}
	
	/**
	 * Expands the current node and inserts the new states in
	 * the queue Q.
	 */
	
	public void expand(GeneralQueue Q)
	{
		// expand() does not check the ancestor rule from the class comment, so successors() must
		// not return a state already on this node's path.
		for(Iterator s=getState().successors().iterator(); s.hasNext();)
		{
			// create a node for each successor and insert it in the queue
			
			State state = (State) s.next();
			// Subclasses pick the node type; HeuristicSearchNode returns its own type, which
			// HeuristicComparator's cast requires.
			SearchNode node = generateNode(state);
			Q.add(node);
		}
	}
	
	/**
	 * generate a search node
	 * @param s the state the node represents 
	 */
	
	protected abstract SearchNode generateNode(State s);
	
	/**
	 * return a short description of the current node
	 */
	
	public String toString()
	{
		return state.toString();
	}
}
