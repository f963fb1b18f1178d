/*
 * Stores a dependency graph keyed by xpath string, where each node maps to a Vector of the xpaths
 * it has edges to, and answers reachability over those edges with a depth-first search. A node
 * must be added before edges leave it. Every xpath the search reaches must itself be a node, since
 * the search reads the edge Vector of each one it visits.
 */
package com.ibm.clio.nrengine.compiled;

import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;

import java.util.HashSet;
import java.util.Vector;

public class ChaseGraph implements Cloneable{

	public Object clone() 
	{
		try 
		{
			ChaseGraph newChaseGraph = (ChaseGraph) super.clone();
			newChaseGraph._nodes = (AssociativeArray) _nodes.clone();			
			return newChaseGraph;
		} catch (CloneNotSupportedException e) 
		{
			throw new RuntimeException("Cloning chasegraph failed");
		}

	}
	
	public ChaseGraph()
	{
		_nodes = new AssociativeArray();
	}

	////////////////////////////
	
	//Construction
	
	//Add a node with xpath @ xpath, unless it is already present.
	
	public void addNode(String xpath)
	{
		 // Adding an xpath that is already present does nothing, so its edges are kept.
		 if (_nodes.getElement(xpath)!=null) return;
		 try{
		    _nodes.addElement(xpath,new Vector(5));
		 }
		 catch(DuplicateException e){
			 throw new InternalError();
		 }
	}
	
	//Add edge xpath1 (depends on) -> xpath2
	public void addEdge(String xpath1, String xpath2)
	{
		Vector edges = (Vector) _nodes.getElement(xpath1);
		if (edges.contains(xpath2)) return;
		edges.addElement(xpath2);
	}
	
	//////////////////////////////////////
	
	//Queries
	
	//Is there a path from xpath2 to xpath1 i.e., does xpath1 depend on xpath2
	public boolean isReachableFrom(String xpath1, String xpath2)
	{
		return isReachableFrom(xpath1, xpath2, new HashSet());
	}

	private boolean isReachableFrom(String xpath1, String xpath2, HashSet visited)
	{
		if (xpath1.equals(xpath2)) return true;
		// The visited set stops the search on cycles: with edges a to b and b to a, asking whether
		// c is reachable from a visits a and b once each and returns false.
		if (!visited.add(xpath2)) return false;
		Vector edges = (Vector)_nodes.getElement(xpath2);	
		// The search follows stored edges starting at xpath2: after addEdge("a","b"),
		// isReachableFrom("b","a") is true.
		if (edges.contains(xpath1)) return true;
		int s = edges.size();
		for(int i = 0; i<s; i++){
			String xpathi = (String) edges.elementAt(i);
			if (this.isReachableFrom(xpath1,xpathi,visited)) return true;
		}
		return false;
	}
	
	AssociativeArray _nodes;

}
