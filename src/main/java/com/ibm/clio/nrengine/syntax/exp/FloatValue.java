/*
 * Float literal that passes 19 to the AtomicValue constructor and prints its value through
 * String.valueOf. Equality requires a FloatValue and compares the two raw floats with ==.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

public class FloatValue extends AtomicValue implements Cloneable
{
	private float _value;
	public FloatValue(float val) {
		super(19);
		_value = val;
	}
	public float getValue() { return _value; }

	protected String valueAsString() { return String.valueOf(getValue()); }

	public Object accept(Visitor visitor, Object data) {
		return visitor.visit(this,data);
	}

    public boolean equals(Object obj)
    {
        if(!(obj instanceof FloatValue)) return false;
        // Java float == makes NaN unequal to itself and 0.0f equal to -0.0f.
        if(_value==((FloatValue)obj).getValue()) return true;
        else return false;
    }

	public Object clone()
	{
		FloatValue node = (FloatValue)super.clone();
		node._value = _value;
		return node;
	}
}
