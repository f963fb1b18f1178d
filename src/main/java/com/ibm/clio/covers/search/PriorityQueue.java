package com.ibm.clio.covers.search;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Implements GeneralQueue with priority ordering.
 * The first element of the queue is the one with a highest priority.
 *
 */

public class PriorityQueue implements GeneralQueue
{
	protected LinkedList queue;
	
	/**
	 * the comparator dirves the priority
	 */
	
	protected Comparator comparator;
	
	public PriorityQueue(Comparator c)
	{
		queue = new LinkedList();
		comparator = c;
	}
	
	/** insert object according to the rank given by the comparator
	 * 
	 */
	
	public void add(Object o)
	{
		if (queue.isEmpty())
			queue.add(o);
		else
		{
			int i=0;
			// linear search looking for the 1st node that is worse than the one to be inserted
			ListIterator li=queue.listIterator(0);
			for(; li.hasNext(); )
			{
				Object l_elm= li.next(); 
				// Stops at the first element ranking strictly worse. Equal ones stay ahead, so
				// ties keep arrival order, e.g. f values [1, 3] plus a new 3 give [1, 3, 3new].
				if (comparator.compare(l_elm,o)>0)
				{
					// Steps back so add() inserts before the worse element; if none is found the
					// iterator is at the end and o is appended.
					li.previous();
					break;
				}
				// count the position the item will be inserted
				i++;
			}
			li.add(o);
		}
	}
	
	/** removes the element at the front the queue.
	 * 
	 */
	
	public Object removeFront()
	{
		// getFirst throws NoSuchElementException on an empty queue; search() checks isEmpty first.
		Object o = queue.getFirst();
		queue.removeFirst();
		return o;
	}

	/** checks if queue is empty.
	 * 
	 */
	
	public boolean isEmpty()
	{
		if (queue.size()==0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/** returns the size of the underlying queue.
	 *
	 */
	
	public int size()
	{
		return queue.size();
	}
	
	/** 
	 * returns an iterator
	 */
	
	public Iterator iterator()
	{
		return queue.iterator();
	}

	/**
	 * Returns the backing list itself; adding to it directly skips the ordered insert.
	 */
	public LinkedList getQueue()
	{
		return queue;
	}
	
	public String toString()
	{
		return queue.toString();
	}
}
