/*
 * Holds two objects as one value, such as the two results of a method, and compares by content.
 */
package com.ibm.clio.nrengine.util;

/** An ordered pair of objects, equal to another pair with equal members. */
public class Pair implements java.io.Serializable {

	/**
	 * Serializing a pair fails unless both members are serializable or null.
	 */
	protected Object first;
	protected Object second;

	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}

	/**
	 * Members are compared with equals, and null matches only null.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Pair))
			return false;
		Pair p = (Pair) o;
		return (first == null ? p.first == null : first.equals(p.first))
			&& (second == null ? p.second == null : second.equals(p.second));
	}

	/**
	 * Consistent with equals: (a, b) hashes to 31 times the hash of a plus the hash of b, so
	 * (null, null) gives 0.
	 */
	public int hashCode() {
		return (first == null ? 0 : first.hashCode()) * 31
			+ (second == null ? 0 : second.hashCode());
	}

	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
