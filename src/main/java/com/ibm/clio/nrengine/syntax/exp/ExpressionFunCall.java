/*
 * Function application node: child 0 holds the function variable and children 1 to n hold the
 * arguments, so argument i is child i+1. The call takes its type from the function variable when
 * constructed. Arguments are appended through pushArgValue or replaced all at once through
 * setArgs, and toString prints "f(a, b)".
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

import java.util.Vector;

public class ExpressionFunCall extends Expression {
	public ExpressionFunCall(ExpressionVariable fun) {
		addChild(fun);      // At 0, the function
        // The type is copied only here, so a later setFun leaves the call's type unchanged.
        setType( fun.getType() );
        // Arguments (if any) will be at offset 1 ... n
	}

	public ExpressionFunCall pushArgValue(Expression exp) { 
		addChild(exp);
		// Returning this allows chaining, e.g. new
		// ExpressionFunCall(f).pushArgValue(a).pushArgValue(b).
		return this;
	}

	public Expression getArgValue(int i) { return (Expression)getChild(i+1); }

    public int hashCode()
    {
        int res = 1973;
        int imax = argSize();
        for (int i=0;i<imax;i++)
        {
            // Starts at 1973 and ANDs in each argument's hash shifted left by its position; the
            // function at child 0 is left out, so a call with no arguments hashes to 1973.
            res &= getChild(i+1).hashCode()<<i;
        }
        return res;
    }
    
	public Vector getArgs()
	{
		Vector res = new Vector(argSize());
		for(int i=0,j=argSize() ; i<j ; i++ ) 
			res.addElement(getArgValue(i));
		return res;
	}

	public void setArgs( Vector argList )
	{
		int j = argList.size();
		// Sizes the children to j+1 so slot 0 stays reserved for the function and slots 1 to j
		// receive argList in order.
		setNumChildren( j+1 );
		for ( int i=0 ; i<j ; i++ )
			setChild( i+1 , argList.elementAt(i) );
	}
     
	/**
	 * Subtracts the function slot, so a call with no arguments gives 0.
	 */
	public int argSize() { return getNumChildren()-1; }

	public String getFunName() { return getFun().getName(); }
	public ExpressionVariable getFun() { return (ExpressionVariable) getChild(0); }
	public void setFun(ExpressionVariable f) { setChild(0,f); }

	public String toString() 
	{
		StringBuffer buf = new StringBuffer();
		toString(0,buf,null);
		return buf.toString();
	}

	public void toString(int indent, StringBuffer buf, Object data) {
		getFun().toString(0,buf,data);
		buf.append("(");
		int imax = argSize();
		for (int i=0;i<imax;i++) {
			Expression exp = getArgValue(i);
			exp.toString(0,buf,data);
			if(i!=imax-1) buf.append(", ");
		}
		buf.append(")");
	}

	public Object accept(Visitor visitor, Object data) {
		return visitor.visit( this, data );
	}
}
