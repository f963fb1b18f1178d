package com.ibm.clio.covers.search;

import java.util.Comparator;

/**
 * Compares two search nodes using the value f = g(n) +h(n).
 */

public class HeuristicComparator implements Comparator
{
	public HeuristicComparator()
	{
	}
	
	/** compare two search nodes using the function f, 
	 * which is the sum of h and the real cost to go from the initial state
	 */
	
	public int compare(Object o1, Object o2)
	{
		// casting...
		
		HeuristicSearchNode n1 = (HeuristicSearchNode) o1;
		HeuristicSearchNode n2 = (HeuristicSearchNode) o2;
		
		float f1 = n1.getF();
		float f2 = n2.getF();
		
		// f values closer than 0.000001 count as equal, e.g. 2.0 and 2.0000005 tie.
		if (Math.abs((double) f1-f2) < 0.000001) return 0;
		else if (f1<f2) return -1;
		else return 1;
	}
	
	/**
	 * This takes two arguments, so it overloads Object.equals rather than overriding it.
	 */
	public boolean equals(Object o1, Object o2)
	{
		if (compare(o1,o2)==0) return true;
		else return false;
	}
}
