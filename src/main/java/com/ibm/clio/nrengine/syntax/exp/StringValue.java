/*
 * Holds a string literal. toString wraps it in double quotes and drops a single leading @, while
 * equals compares the raw stored strings.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * The AtomicValue tree contains all the expression
 * representation that are atomic
 *
 * <pre>
 * |__Expression
 *    |_____ Variable  
 *    |_____ AtomicValue
 *                |_____ Enum
 *                |_____ StringValue
 *                |_____ NumberValue
 *    |_____ RecordValue 
 *    |_____ GeneratorExpression
 * </pre>
 *
 */
public class StringValue extends AtomicValue implements Cloneable
{
	private String _value;

    public StringValue(String val)
    {
    	super(0);
	_value = val;
    }
    
    public String getValue()
    {
	return _value;
    }
    
    public String valueAsString() 
    {
	// The quoted form from toString is returned, not the raw value.
	return toString();	
    }

	public Object accept(Visitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}
    
	public String toString()
	{
	    // Only the first @ is dropped: @abc and abc both print as "abc", but equals still treats
	    // them as different.
	    if (_value.startsWith("@")) {
		return new StringBuffer("\"").append(_value.substring(1)).append("\"").toString();
	    } else {
		return new StringBuffer("\"").append(_value).append("\"").toString();
	    }
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof StringValue)) {
		return false;
	    } else {
		return _value.equals(((StringValue)obj).getValue());
	    }
	}
	
	public Object clone()
	{
		StringValue node = (StringValue)super.clone();
		node._value = _value;
		return node;
	}
}
