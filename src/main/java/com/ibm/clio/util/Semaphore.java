package com.ibm.clio.util;

import java.util.Hashtable;

/**
 * A named readers/writer lock. Each grant returns a token that identifies it and
 * that is handed back to release. A thread that holds the lock exclusively may
 * acquire it again, shared or exclusive.
 */
public class Semaphore {

	protected String name;
	/** The grants not yet released: token to the thread that holds it. */
	protected Hashtable grants = new Hashtable();
	/** The tokens of the exclusive grants not yet released. */
	protected Hashtable exclusiveGrants = new Hashtable();

	public Semaphore(String name) {
		this.name = name;
	}

	/** Waits until nobody else holds the lock exclusively, and grants it shared. */
	public synchronized Object acquireShared() throws InterruptedException {
		while (!exclusiveGrants.isEmpty() && !heldExclusivelyByMe())
			wait();
		return grant(false);
	}

	/** Waits until nobody else holds the lock, and grants it exclusively. */
	public synchronized Object acquireExclusive() throws InterruptedException {
		while (!grants.isEmpty() && !heldExclusivelyByMe())
			wait();
		return grant(true);
	}

	/** Ends the grant of this token; null and a token already released are ignored. */
	public synchronized void release(Object token) {
		if (token == null || grants.remove(token) == null)
			return;
		exclusiveGrants.remove(token);
		notifyAll();
	}

	/** True while nobody holds the lock exclusively. */
	public synchronized boolean couldShare() {
		return exclusiveGrants.isEmpty();
	}

	protected boolean heldExclusivelyByMe() {
		return exclusiveGrants.contains(Thread.currentThread());
	}

	protected Object grant(boolean exclusive) {
		Object token = new Object();
		grants.put(token, Thread.currentThread());
		if (exclusive)
			exclusiveGrants.put(token, Thread.currentThread());
		return token;
	}

	public String toString() {
		return "Semaphore " + name;
	}
}
