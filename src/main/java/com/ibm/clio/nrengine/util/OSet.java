package com.ibm.clio.nrengine.util;

import java.util.Iterator;
import java.util.Vector;

/** A set class built on a Vector */
public class OSet extends java.util.Vector implements OList, java.io.Serializable{
	
	public OSet() {
		super();
	}
	public OSet(int initialCapacity) {
		super(initialCapacity);
	}
	/** Inherits growFactor behavior of super class */
	public OSet(int initialCapacity, int growFactor) {
		super(initialCapacity, growFactor);
	}
	public OSet(java.util.Collection t) {
		super();
		addAll(t);
	}
	public OSet(Object firstElm) {
		super();
		// Goes through the overriding add, so the set starts with exactly one member.
		add(firstElm);
	}
	
	// Don't add in the object if it's already in the set.
	public boolean add(Object member) {
		// Membership goes through containsMember, so a subclass that overrides it also changes
		// which objects count as duplicates. A duplicate returns false and leaves the set
		// unchanged.
		if (containsMember(member))
			return false;
		else
			return super.add(member);
	} 

	/** Add member object to set, but only if its not already in the set (using
		Vector's contains method, which calls Object's equals method) */
	public void addElement(Object member) {
		this.add(member);
	}
	
	/* Return true if (equals) this object is found in the set
	   This method is provided for overriding opportunities
	 */
	public boolean containsMember(Object member) {

		return super.contains(member);
	}
	
	/** Add the members of otherSet to this set, return true if no members
		found were already in the set                                  */
	public boolean addAll(java.util.Collection otherSet){
		// Starts true, so an empty collection yields true. One element already present makes it
		// false, but the loop still adds the remaining new ones.
		boolean retVal=true;
		Iterator c = otherSet.iterator();
		while(c.hasNext()) {
			boolean wasInserted=this.add(c.next());
			retVal=(retVal && wasInserted);
		}
		return retVal;
	}
	
	public boolean isSubsetOf(OSet superset) {
		// An empty set is a subset of every set. Membership is decided by the superset's
		// containsMember.
		Iterator i = this.iterator();
		while (i.hasNext()) {
			Object member = i.next();
			if (!superset.containsMember(member))
				return false;
		}
		return true;
	}
	
	public boolean isProperSubsetOf(OSet superset) {
		// Equal sizes can never be proper. Example: R = {1,2,3} and S = {1,2,3,5,7,13} have sizes
		// 3 and 6, and R is a subset, so the result is true.
		if (this.size()==superset.size())
			return false;
		else 
			return isSubsetOf(superset);
	}
	
	public boolean isSuperSetOf(OSet subset) {
		return subset.isSubsetOf(this);
	}
	
	public boolean isProperSupersetOf(OSet subset) {
		return subset.isProperSubsetOf(this);
	}
	
	public boolean intersects(OSet otherSet) {
		Iterator i = this.iterator();
		while (i.hasNext()) {
			Object member = i.next();
			if (otherSet.containsMember(member))
				return true;
		}
		return false;
	}
	 
	public OSet intersection(OSet otherSet) {
		OSet newSet = new OSet();
		int index;
		Iterator i;
		// Walks the smaller set and looks each member up in the other one. On equal sizes otherSet
		// is walked.
		if (size()<otherSet.size()) {
			i=this.iterator();
		}
		else {
			i=otherSet.iterator();
		}
		while (i.hasNext()) {
			Object member = i.next();
			// This repeats the choice made above, since neither size changes inside the loop.
			// Lookup uses indexOf (equals), not containsMember. The stored object comes from the
			// searched set, which matters when equal members are distinct objects.
			if (size()<otherSet.size()) {
				index=otherSet.indexOf(member);
				if (index>=0){
					Object value = otherSet.elementAt(index);
					newSet.add(value);
				}
			}
			else {
				index =this.indexOf(member);
				if (index>=0){
					Object value = this.elementAt(index);
					newSet.add(value);
				}
			}
		}
		return newSet;
	}
	
	public OSet union(OSet otherSet) {
		// The result keeps this set's order, then appends the members of otherSet that equal none
		// already there. For example, {1,2,3} union {11,12,13} gives [1, 2, 3, 11, 12, 13].
		OSet newSet = new OSet(this);
		
		Iterator i = otherSet.iterator();
		while (i.hasNext()) {
			Object member = i.next();
			int index =newSet.indexOf(member);
			if (index<0)
				newSet.add(member);
		}
		return newSet;
	}
	
	public OSet difference(OSet otherSet) {
		OSet newSet = new OSet();
		
		// Keeps the members of this set that equal none of otherSet's, in this set's order. For
		// example, {1,2,3,5,7,13} - {11,12,13} drops only 13.
		Iterator i = this.iterator();
		while (i.hasNext()) {
			Object member = i.next();
			int index =otherSet.indexOf(member);
			if (index<0)
				newSet.add(member);
		}
		return newSet;
	}
	
	public boolean equals(Object otherSet) {
		// Ignores order: the two are equal when each is a subset of the other. An argument that
		// is not an OSet, including null, gives false.
		if (!(otherSet instanceof OSet))
			return false;
		if ((this.isSubsetOf((OSet)otherSet))&&
			   (((OSet)otherSet).isSubsetOf(this)))
			return true;
		else
			return false;
	}
	
	public int hashCode() {
		int h = 0;
		Iterator i = this.iterator();
		while (i.hasNext()) {
			Object member = i.next();
			if (member != null)
				h += member.hashCode();
		}
		return h;
	}
	
	public Vector values() {
		// Returns this set itself, not a copy, so changes made through the result change the set.
		return this;
	}
	
	/** Returns a shallow copy of itself */
	public OList getMembers() {
		return new OSet(this);
	}
	

	public static void main(String []args) {
		OSet s = new OSet();
		OSet r = new OSet();
		OSet t = new OSet();
		
		r.add("1");
		r.add("2");
		r.add("3");
		System.out.println("R = " + r);
		s.add("1");
		s.add("2");
		s.add("3");
		s.add("5");
		s.add("7");
		s.add("13");
		System.out.println("S = " + s);
		t.add("11");
		t.add("12");
		t.add("13");
		System.out.println("T = " + t);
		System.out.println("S subset S ? " + s.isSubsetOf(s));
		System.out.println("T subset T ? " + t.isSubsetOf(t));
		System.out.println("S subset T ? " + s.isSubsetOf(t));
		System.out.println("T subset S ? " + t.isSubsetOf(s));
		System.out.println("T proper subset T ? " + t.isProperSubsetOf(t));
		System.out.println("S subset R ? " + s.isSubsetOf(r));
		System.out.println("S proper subset R ? " + s.isProperSubsetOf(r));
		System.out.println("R subset S ? " + r.isSubsetOf(s));
		System.out.println("R proper subset S ? " + r.isProperSubsetOf(s));
		System.out.println("R subset T ? " + r.isSubsetOf(t));
		
		System.out.println("S UNION T = " + s.union(t));
		System.out.println("S UNION R = " + s.union(r));
		System.out.println("R UNION T = " + r.union(t));
		System.out.println("T UNION S = " + t.union(s));
		System.out.println("R UNION S = " + r.union(s));
		System.out.println("T UNION R = " + t.union(r));
		
		System.out.println("S INTERSECTION T = " + s.intersection(t));
		System.out.println("S INTERSECTION R = " + s.intersection(r));
		System.out.println("R INTERSECTION T = " + r.intersection(t));
		System.out.println("T INTERSECTION S = " + t.intersection(s));
		System.out.println("R INTERSECTION S = " + r.intersection(s));
		System.out.println("T INTERSECTION R = " + t.intersection(r));
		
		System.out.println("S - T = " + s.difference(t));
		System.out.println("S - R = " + s.difference(r));
		System.out.println("R - T = " + r.difference(t));
		System.out.println("T - S = " + t.difference(s));
		System.out.println("R - S = " + r.difference(s));
		System.out.println("T - R = " + t.difference(r));
		System.out.println(t);
	}
}
