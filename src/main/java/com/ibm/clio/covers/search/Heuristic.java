package com.ibm.clio.covers.search;

/**
 * Estimates the cost still needed to reach a goal node
 */

public interface Heuristic 
{
	/**
	 * Represents a heuristic in a search problem. Should
	 * return a value with h(goal) = 0 and
	 * 		0 <= h(n) <= h* (n), where
	 * 			h* is the real cost to go from n to a goal
	 */
	
	public float h();
}
