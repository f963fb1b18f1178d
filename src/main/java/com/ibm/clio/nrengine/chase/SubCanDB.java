/*
 * Database that shares the variable vector, table and context of a satisfiable SkCanDB by
 * reference, so its deletions of variables and nodes also change those structures in the source.
 */
package com.ibm.clio.nrengine.chase;

import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Vector;

public class SubCanDB extends SkCanDB {

	/**
	 * Only references are taken, not copies.
	 */
	public SubCanDB(SkCanDB DB){
		Var = DB.Var;
		Table = DB.Table;
		_ctx = DB._ctx;
		_maxRecDepth = DB._maxRecDepth;
		if (!DB._satisfiable){
			throw new InternalError();
		}
		_satisfiable = true;
	}
	
	public void deleteVar (QNode var){
		Var.removeElement(var);
	}

	/**
	 * The node's expression must be present in Table; its mapping is dropped once no entries
	 * remain for it.
	 */
	public void deleteQNode(QNode n){
		Expression exp = n.getExp();
		AssociativeArray entries = (AssociativeArray) Table.get(exp);
		entries.removeElement(exp);
		if (entries.size() == 0){
			Table.remove(exp);
		}
	}

	/** Removes the subgraph headed by node n
	 * from this database
	 */
	public void removeSubGraph(QNode n){
		// Depth-first: projection children are removed before the node itself, and variable nodes
		// also leave Var.
		if (n.projPtrsSize() > 0) {
			AssociativeArray projs = n.getAllProj();
			int j = projs.size();
			for (int i = 0; i < j; i++){
				QNode ci = (QNode) projs.elementAt(i);
				removeSubGraph(ci);
			}
		}
		Expression exp = n.getExp();
		if (exp instanceof LocalVariable) deleteVar(n);
		deleteQNode(n);
		n.delete(); 
	}

	public void removeAllDependent(LocalVariable x){
		Vector qnodes = getQNodes();
		int n = qnodes.size();
		for (int i = 0; i < n; i++){
			QNode node = (QNode) qnodes.elementAt(i);
			// Nodes already removed as projections of an earlier node are skipped.
			if (Table.get(node.getExp()) == null) continue;
			if (dependsOn(node.getExp(), x)){
				removeSubGraph(node);
			}
		}
	}
	
	/**
	 * The visitor returns a Boolean for the pair of expression and variable.
	 */
	private boolean dependsOn(Expression exp, LocalVariable x){
		Boolean res = (Boolean) exp.accept(Visitors.DependentVisitorVar, x);
		return res.booleanValue();
	}

}
