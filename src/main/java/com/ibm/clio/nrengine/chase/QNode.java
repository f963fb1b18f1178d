/*
 * Node of a canonical database graph: it wraps one expression and adds labelled projection edges,
 * a parent link and a bind link on top of the union-find node it extends, whose find() result the
 * homomorphism code compares to test equivalence. Links are set only through the setters and
 * addProj, so a new node starts with all of them null. Equality is by identity, so collections
 * match a node only against the same instance.
 */
package com.ibm.clio.nrengine.chase;

import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.unionfind.Node;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;

public class QNode extends Node {

    private Expression       _exp;
    /**
     * Created lazily by the first addProj; while it is null, getProj returns null and projPtrsSize
     * returns 0.
     */
    private AssociativeArray _projPtrs;
    private QNode            _parent1;
    private QNode            _bindPtr;

    public QNode(Expression exp){
    	super(null);
       _exp = exp;
       _projPtrs = null;
       _parent1 = null;
       _bindPtr = null;
    }
    
    public Expression getExp(){
    	return _exp;
    }

    public void setExp(Expression exp){
        _exp = exp;
    }

    public AssociativeArray getAllProj(){
        return _projPtrs;
    }

    public QNode getProj(Label A){
    	if (_projPtrs == null) return null;
    	return (QNode) _projPtrs.getElement(A);
    }
    
    public QNode getParent1(){
        return _parent1;
    }

    public int projPtrsSize(){
    	if (_projPtrs == null) return 0;
    	return _projPtrs.size();
    }

    public QNode getBind(){
        return _bindPtr;
    }

    /**
     * Labels are unique per node: adding a second projection under an existing label raises
     * InternalError instead of replacing the first.
     */
    public void addProj(Label A, QNode n){
    	if (_projPtrs == null){ 
    		_projPtrs = new AssociativeArray();
    	}
    	try {
            _projPtrs.addElement(A, n);
        } catch (DuplicateException e) {
            throw new InternalError();
        }
    }
    
    public void setParent1(QNode parent1){
    	_parent1 = parent1;
    }

    public void setBind(QNode S){
        _bindPtr = S;
    }

    // Checks if x is this node or one of its ancestors
    public boolean dependentOn(QNode x){
        QNode parent1 = getParent1();
        if (this == x) return true;
        if (parent1 != null && parent1.dependentOn(x)) return true;
        return false;
    }

    /**
     * Identity equality lets Vector.removeElement in SubCanDB.deleteVar remove exactly the given
     * node, even when another node holds an equal expression.
     */
    public boolean equals(Object obj){
        if (this == obj){
            return true;    // Nodes are only equal to themselves.
        }
        return false;
    }

    public String toString(){
    	StringBuffer buf = new StringBuffer();
    	toString(0, buf, null);
    	return buf.toString();
    }

    public void toString(int indent, StringBuffer buf, Object data){
    	getExp().toString(indent, buf, data);
    }
}
