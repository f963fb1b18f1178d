/*
 * Int literal that passes 7 to the AtomicValue constructor and prints through String.valueOf.
 * Equality requires an IntValue and compares with ==, so an IntValue and a FloatValue both holding
 * 3 are never equal.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

public class IntValue extends AtomicValue implements Cloneable 
{
	private int _value;
	public IntValue(int val) {
		super(7);
		_value = val;
	}
	public int getValue() { return _value; }
	
    protected String valueAsString() { return String.valueOf(getValue()); }

	public Object accept(Visitor visitor, Object data) {
		return visitor.visit(this,data);
	}  

    public boolean equals(Object obj)
    {
        if(!(obj instanceof IntValue)) return false;
        if(_value==((IntValue)obj).getValue()) return true;
        else return false;
    }

	public Object clone()
	{
		IntValue node = (IntValue)super.clone();
		node._value = _value;
		return node;
	}
}
