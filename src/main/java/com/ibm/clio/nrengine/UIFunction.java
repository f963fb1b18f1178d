/*
 * Holds a UI expression string with a list of arguments; toString returns only the expression.
 */
package com.ibm.clio.nrengine;

import java.util.Vector;

public class UIFunction
{
	String _uiExp; 
	Vector _args; // of Object
	
	/**
	 * The given vector is stored by reference, so addArg also changes the caller's vector.
	 */
	public UIFunction(String uiExp, Vector args, int number)
	{
		_uiExp = uiExp;
		_args = args;
	}
	
	public UIFunction(String uiExp, int number)
	{
		_uiExp = uiExp;
		_args = new Vector();
	}
	
	public String get_uiExp()
	{
		return _uiExp;
	}

	public Object getArg(int i)
	{
		return _args.elementAt(i);
	}
	
	public void addArg(Object o)
	{
		_args.add(o);
	}
	
	public Vector getArgs()
	{
		return _args;
	}
	
	public String toString()
	{
		return _uiExp;
	}
}
