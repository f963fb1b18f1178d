/*
 * Mutable counters for one schema variable, filled in by SchemaCounterVisitor; currDepth is
 * scratch state during the walk.
 */
package com.ibm.clio.statistics;

import com.ibm.clio.nrengine.syntax.types.Type;

public class SchemaStats {
	public String name;
	public Type type;
	public int nodes;
	public int depth;
	public int atomicNodes;
	public int constraints;
	public int currDepth;
	
	public SchemaStats(String nameg,Type typeg) {
		name = nameg;
		type = typeg;
		nodes = 0;
		depth = 0;
		atomicNodes = 0;
		constraints = 0;
		currDepth = 0;
	}

	/**
	 * Keeps depth as the largest currDepth seen so far.
	 */
	public void setDepth() {
		if (currDepth > depth)
			depth = currDepth;
        }

	public String toString() {
		StringBuffer buf = new StringBuffer("Schema: " + name + ", Nesting: " + depth + ", nodes: " + nodes 
			+", atomicNodes: " + atomicNodes + ", NRIs: " + constraints + "\n");
		return buf.toString();
	}

}
