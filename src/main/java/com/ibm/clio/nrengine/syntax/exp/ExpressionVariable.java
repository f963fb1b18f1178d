/*
 * Named variable expression that also carries a deBruijn index, which starts at -1. Equality needs
 * the same index and the same name, and two null names count as equal. hashCode uses only the
 * index, so equal variables always hash alike. clone copies the name and index onto the copy made
 * by Expression.clone.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

public class ExpressionVariable extends Expression implements Cloneable {

	protected String _var; // variable name
    protected int _idx;  // this is the variable's deBruijn index

	public ExpressionVariable(String name) {
		_var = name;
        // -1 is the starting index; incrIndex adds to the current value, so incrIndex(2) on an
        // index of 3 gives 5.
        _idx = -1;
    }
	public String getName() {return _var; }
	public void setName(String name) {_var = name; }

    public int getIndex() {return _idx;}
    public void setIndex(int i) {_idx = i;}
    public void incrIndex(int i) {_idx += i ;}

	public String toString() 
	{
		StringBuffer buf = new StringBuffer();
		toString(0,buf,null);
		return buf.toString();
	}

	public void toString(int indent, StringBuffer buf, Object data) {
		// Only the name is printed, so variables that differ only by index print the same.
		buf.append(_var);
	}

	public Object accept(Visitor visitor, Object data) {
		return visitor.visit(this,data);
	}

    public boolean equals(Object obj)
    {
        if(!(obj instanceof ExpressionVariable)) return false;
        // these comparisons are to deal with the case null = null, so they are considered equal
        ExpressionVariable v = (ExpressionVariable)obj;
        boolean nameAgreement = false;
        if(_var == null && v._var == null) nameAgreement = true;
        if((_var != null) && (v._var != null) && (v._var.equals(_var))) nameAgreement = true;

        // The index must match as well as the name: "x" at index 0 and "x" at index 1 are not
        // equal.
        if(_idx==((ExpressionVariable)obj)._idx && nameAgreement) return true;
        else return false;
    }

    /**
     * Agrees with equals because equal variables always have equal indexes.
     */
    public int hashCode() {return _idx;}

	public Object clone()	
	{
		ExpressionVariable node = (ExpressionVariable)super.clone();
        node._var = _var;
        node._idx = _idx;
        return node;
	}
}
