package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;

/**
 * Represents values of type Character.
 * <br><br>
 */
public class CharValue extends AtomicValue implements Cloneable {
  private char _value; // the value
    
  /**
   * Constructor.
   * 
   * @param val the character value
   */
  public CharValue(char val) {
    // Code 44 is handed unchanged to AtomicValue as this value's type.
    super(44);
    _value = val;
  }
    
  /**
   * Getter for the character value.
   * 
   * @return the character value.
   */
  public char getValue() {
    return _value;
  }
  /**
   * Returns a string representation of the value
   * without the parentheses around.
   *
   * @return string representing the value without the parentheses around.
   */
  public String valueAsString() { return String.valueOf(getValue()); }

  /**
   * Implementation of visitor pattern.
   * @param visitor The visitor that visits 'this' CharValue.
   * @param data The data that is sent to accept.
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
    // Null or any non-CharValue yields false. Only the char itself is compared.
    if(!(obj instanceof CharValue)){
      return false;
    }
    if(_value == ((CharValue)obj).getValue()){
      return true;
    }
    return false;
  }

  /**
   * Create a deep copy of CharValue object.<br><br>
   *
   * Clones all attributes.
   * 
   * @return a deep copy of this CharValue.
   */
  public Object clone(){
    CharValue node = (CharValue)super.clone();

    // The char is set explicitly on the copy.
    node._value = _value;
    return node;
  }
}
