package com.ibm.clio.covers.search;

import java.util.Comparator;

public class PrioritySet extends PriorityQueue
{

	public PrioritySet(Comparator c)
	{
		super(c);
	}

	/** insert object according to the rank given by the comparator
	 * if not already in the queue
	 * 
	 */
	
	public void add(Object o)
	{
		// A duplicate by equals is dropped even when it would rank better than the copy already
		// queued.
		if (queue.contains(o))
			return;
		super.add(o);
	}
	
}
