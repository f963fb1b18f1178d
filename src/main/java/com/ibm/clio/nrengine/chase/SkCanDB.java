/*
 * Canonical database that also records whether its merges stay satisfiable when skolem terms are
 * involved. Two skolem terms with the same name and child count are not merged directly; their
 * arguments are merged pairwise and recursively, creating nodes for arguments not yet present. A
 * name or arity mismatch, or a skolem term against a non-skolem expression, clears the flag but
 * still runs the base merge.
 */
package com.ibm.clio.nrengine.chase;

import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;

import java.util.Vector;

public class SkCanDB extends CanDB implements Cloneable {
	
	/**
	 * Starts true and is only ever set to false, by merge; clone carries it over.
	 */
	protected boolean _satisfiable = true;
	
	protected void merge(QNode Q1Node, QNode Q2Node, String ruleName, Context ctx){
		Expression exp1 = Q1Node.getExp();
        Expression exp2 = Q2Node.getExp();
        if (exp1 instanceof SkolemFunction && exp2 instanceof SkolemFunction){
        	SkolemFunction fun1 = (SkolemFunction) exp1;
        	SkolemFunction fun2 = (SkolemFunction) exp2;
			if (!fun1.getFunName().equals(fun2.getFunName())) {
				_satisfiable = false;
			}
			else{
				int n = fun1.getNumChildren();
    		    int m = fun2.getNumChildren();
    		    if (n == m){
    		    	for (int i = 0; i < n; i++){
    		    		Expression arg1i = fun1.getArg(i);
    		    		Expression arg2i = fun2.getArg(i);
    		    		QNode nodeArg1i = getQNode(arg1i);
    		    		QNode nodeArg2i = getQNode(arg2i);
    		    		// Both arguments need nodes before they can be merged, so a missing one is
    		    		// added to the table first.
    		    		if (nodeArg1i == null){
    		    			nodeArg1i = new QNode(arg1i);
    		    			addQNode(arg1i, nodeArg1i);
    		    		}
    		    		if (nodeArg2i == null){
    		    			nodeArg2i = new QNode(arg2i);
    		    			addQNode(arg2i, nodeArg2i);
    		    		}
    		    		// Example: merging f(x,y) with f(a,b) merges x with a and y with b; nested
    		    		// skolem arguments recurse the same way.
    		    		merge(nodeArg1i, nodeArg2i, ruleName, ctx);
    				}
    				// Returning here skips super.merge for the two skolem terms themselves; only
    				// their arguments are unified.
    				return;
    		    }
				else{				
					_satisfiable = false;
				}
			}
        }
        else{
        	if (exp1 instanceof SkolemFunction){
    			_satisfiable = false;
    		}
    		else{
    			if (exp2 instanceof SkolemFunction){
    				_satisfiable = false;
    			}
    		}
        }
        // Reached by every case except matching skolem terms, including those just marked
        // unsatisfiable.
        super.merge(Q1Node, Q2Node, ruleName, ctx);
	}
	
	/**
	 * Add nodes in this database for each expression in a given list
	 */
	public void addQNodesForExps(Vector exps){
		int sz = exps.size();
		for (int i = 0; i < sz; i++){
			Expression exp = (Expression) exps.elementAt(i);
			// An existing node is reused, so duplicates in the list, or expressions already
			// present, add nothing.
			QNode q = getQNode(exp);
			if (q == null){
				q = new QNode(exp);
				addQNode(exp, q);
			}
		}
	}
	
	/**
	 * @return boolean true if all merges performed are satisfiable.
	 */
	public boolean isSatisfiable(){
		return _satisfiable;
	}
	
	public Object clone(){
		SkCanDB newDB = (SkCanDB) super.clone();
		newDB._satisfiable = _satisfiable;
		return newDB;
	}
	
}
