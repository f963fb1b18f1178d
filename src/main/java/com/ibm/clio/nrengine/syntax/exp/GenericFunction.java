/*
 * Named function expression whose arguments are all of the node's children from index 0, with no
 * slot reserved for the function as in ExpressionFunCall. The type is set at construction, and
 * arguments come from the constructor's vector, addArg or setArgs. toString prints "name(a, b)",
 * or "name()" when there are no arguments.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.types.Type;

import java.util.Vector;

public abstract class GenericFunction extends Expression implements Cloneable
{
	String _name;

    public GenericFunction(String name, Type type) {
        _name = name;
        setType( type );
	}
    public GenericFunction(String name, Type type, Vector args) {
        _name = name;
        setType( type );
        setArgs( args );
	}

    public Expression getArg(int i) {return (Expression)getChild(i);}
    public void setArg(Expression e, int i) {}
    //TODO: this method is not implemented; addArg is used instead

    public String getFunName() {return _name;}

    public Vector getArgs() 
    {
    	// Returns null rather than an empty vector when there are no children; otherwise it
    	// returns the live children vector itself.
    	if (getNumChildren() == 0)
    		return null;
		return __children;
    }
	
    public void setArgs(Vector argList)
	{
		Vector children = getArgs();
		if (children != null)
		{
	        // Empties the live children vector in place, removing from the front, before the new
	        // arguments are added.
	        while (children.size() != 0)
	        	children.remove(0);
		}
		int j = argList.size();
		for (int i = 0; i < j; i++)
			addChild(argList.elementAt(i));
	}
    
    public void addArg(Expression exp) { addChild(exp); }
	
    public int argSize() { return getNumChildren(); }

	public String toString() {
		StringBuffer buf = new StringBuffer();
		toString(0,buf,null);
		return buf.toString();
	}
	
	public void toString(int indent, StringBuffer buf, Object data) 
	{
		// Needed because getArgs returns null when there are no children, so calling size on it
		// would throw.
		if (getNumChildren() != 0) 
		{
			buf.append(new StringBuffer().append(_name).append("(").toString());
			int imax = getArgs().size();
			for (int i=0;i<imax;i++) 
			{
				Expression arg = getArg(i);
				// Passes the caller's indent to each argument, where ExpressionFunCall passes 0.
				arg.toString(indent, buf,data);
				if(i!=imax-1) buf.append(", ");
			}
			buf.append(")");
		}
		else buf.append(new StringBuffer().append(_name).append("()").toString());
	}

	public Object accept(Visitor visitor, Object data) 
	{
		return visitor.visit(this, data);
	}

	public Object clone()
	{
		GenericFunction f = (GenericFunction)super.clone();
		f._name = _name;
		return f;
	}
}
