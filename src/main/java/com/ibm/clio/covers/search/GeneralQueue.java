package com.ibm.clio.covers.search;

import java.util.Iterator;

/**
 * Represents a queue (FIFO, LIFIO, etc), according to the "add" method
 * of each class.
 * Both Queue (FIFO) and Stack (LIFO) should implement this interface
 * 
 * The Iterator remove method should NOT be supported
 *
 */

public interface GeneralQueue
{
	/** add new element to the queue or Stack
	 */
	
	public void add(Object o);
	
	/** removes the element at the front of the queue
	 */
	
	public Object removeFront();
	
	/** returns true iff the queue is empty
	 */
	
	public boolean isEmpty();
	
	/** returns the number of element on the queue
	 */
	
	public int size();
	
	
	/** returns an iterator to go through all the elements in the queue
	 * from oldest to newest, i. e., a queue will return the front first,
	 * a stack will return the top first
	 */
	
	public Iterator iterator();
}
