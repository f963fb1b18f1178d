/*
 * Builds Skolem function terms: a named, typed function with ordered arguments. addArg skips an
 * argument that is already present as the same object, unless the function has a set type.
 * forGraphs renders the name and the arguments on separate lines. Two terms are equal when the
 * class, the function name and every argument in order are equal.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.main.FunContainer;
import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.util.Pair;

import java.util.Vector;

/**
 * This is the class used for the representation of Skolem Functions
 * 
 *
 * <pre>
 * |__Expression
 *    |_____   Variable 
 *    |_____ Constant
 *    |_____ Null
 *    |_____ Tuple
 *    |_____ GenericFunction
 * </pre>
 *
 * @see Expression
 * @see Variable
 * @see AnyValue
 * @see GenericFunction
 */

public class SkolemFunction extends GenericFunction implements Cloneable
{


	public SkolemFunction(String name, Type type, Vector/*of Expression*/ argExp)
	{
		super(name, type, argExp);
	}

	public SkolemFunction(String name, Type type)
	{
		super(name, type);
	}

    
    public void addArg(Expression exp)
    {
	
	// Unless the function has a set type, an argument that is
	// already present (same instance) is not added again.
	if(!(getType() instanceof SetType))
	    {
		for(int i = 0; i < argSize(); i++)
		    {
			Expression tmpexp = getArg(i);
			// Only the same object counts as already present; an equal but separate expression is
			// still added.
			if(tmpexp == exp) return;
		    }
	    }
        addChild(exp);
    }

    public void addArgs(Vector exps)
    {
	for(int i = 0; i < exps.size(); i++)
	    {
		addArg((Expression)exps.elementAt(i));
	    }
    }
    
	public String forGraphs(FunContainer funcs, Visitor visitorForTheArgs)
    {
		Object dataArr[] = new Object[2];
		// The visitor receives an array holding a zero Integer and the function container. It must
		// return a Pair whose first element is a String.
		dataArr[0] = new Integer(0);
		dataArr[1] = funcs;
	
		if (getNumChildren() == 0)
		{
			// A term without arguments prints as the name followed by ().
			return new StringBuffer(String.valueOf(_name)).append("()").toString();
		}
		
		StringBuffer buf = new StringBuffer(_name);
		
		for(int i = 0, j = getNumChildren(); i < j; i++)
		{
			buf.append(new StringBuffer("\\l").append((String) ((Pair)getArg(i).accept(visitorForTheArgs, dataArr)).getFirst()).toString());
		}
		// Each argument is preceded by \l, and one more follows the last: name f with arguments a
		// and b gives f\la\lb\l.
		buf.append("\\l");
		return buf.toString();
	}
	
	public int hashCode() 
	{
		int res = 1903;
		int imax = this.argSize();
		for(int i = 0; i < imax; i++)
		{
			// Starts from 1903 and ANDs in each argument's hash shifted left by its position; with
			// no arguments the result is 1903.
			res = res & (this.getChild(i).hashCode()<<i);
		}
		
		return res;
	}

	public boolean equals(Object obj)
	{
		// Comparing class names keeps a subclass instance from equalling this class.
		if(!(this.getClass().getName().equals(obj.getClass().getName())))
		{
			return false;
		}
		SkolemFunction argFun = (SkolemFunction) obj;
		if (!(this.getFunName().equals(argFun.getFunName())))
		{
			return false;
		}
		
		int n = this.argSize();
		int m = argFun.argSize();
		
		if (n != m)
		{ 
			return false; 
		}
		
		for(int i=0; i < n; i++)
		{
			// Arguments are compared pairwise in order, so the same arguments in a different order
			// are not equal.
			if (!(this.getArg(i).equals(argFun.getArg(i))))
				{ 
					return false; 
				}
		}
		
		return true;
	}
	

    public Object accept(Visitor visitor, Object data)
    {
	return visitor.visit(this,data);
    }

    public Object clone()
    {
		SkolemFunction f = (SkolemFunction) super.clone();
		return f;
	}
}
