package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Represents values of type Boolean.
 * <br><br>
 */
public class BoolValue extends AtomicValue implements Cloneable {
  private boolean _value; // the value
    
  /**
   * Constructor.
   * 
   * @param val the boolean value
   */
  public BoolValue(boolean val) {
    // Code 21, the same one BinaryOperatorBool assigns to comparisons.
    super(21);
    _value = val;
  }
    
  /**
   * Getter for the boolean value.
   * 
   * @return the boolean value.
   */
  public boolean getValue() {
    return _value;
  }
  /**
   * Returns a string representation of the value
   * without the parentheses around.
   */
  public String valueAsString() { return String.valueOf(getValue()); }

/**
 * Implementation of visitor pattern.
 * @param visitor The visitor that by this method gets visited.
 * @param data Data passed to accept
 */
    public Object accept(Visitor visitor, Object data) {
	return visitor.visit(this, data);
    }

  /**
   * Equality test.
   *
   * @inheritDoc
   * @return true in case of successful compare, false otherwise.
   */
  public boolean equals(Object obj){
    if(obj instanceof BoolValue){
      // Equal only to another BoolValue with the same flag. Null or other types yield false.
      if(_value == ((BoolValue)obj).getValue()){
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Create a deep copy of BoolValue object.<br><br>
   *
   * Clones all attributes.
   * 
   * @return a deep copy of this BoolValue.
   */
  public Object clone(){
    BoolValue node = (BoolValue)super.clone();

    // The flag is set explicitly on the copy.
    node._value = _value;
    return node;
  }
}
