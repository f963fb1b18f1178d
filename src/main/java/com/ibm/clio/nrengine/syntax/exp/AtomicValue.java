package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.types.AtomicType;

/**
 * Represents values of type atomic.
 * 
 * To produce SQL we need to be able to cast to the appropriate type.
 * Thus, invent (sorry) getTypeAsText().
 * <br><br>
 */
public abstract class AtomicValue extends Expression {
  /**
   * Constructor.
   * 
   * @param type The atomic type code of the value.
   * 
   * @see Expression#getType
   */
  public AtomicValue(int type) {
    // The type code passes unchanged into an AtomicType, which becomes this value's type.
    setType(new AtomicType(type));
  }
  /**
   * getTypeAsText()
   * 
   * Allows in addition to the Java type, 
   * access to the text of the type. E.g.,
   * Value.getTypeAsText() should return something like 'int'
   * 
   * Used in generation of SQL.
   * @return the "string" of the type.
   */
  public String getTypeAsText(){
    // The text is whatever the AtomicType's toString returns.
    return getType().toString();
  }
  /**
   * Returns the same hash code, 2, for every atomic value.
   * 
   */
  public int hashCode(){
    // A constant stays consistent with any subclass equals, whatever fields it compares. Hashed
    // collections therefore tell atomic values apart by equals alone.
    return 2;
  }

  /**
   * Convert the atomic value to String.
   * 
   * @return String representation of the atomic value.
   */
  public String toString() {
    valueAsString();
    StringBuffer buf = new StringBuffer();
    toString(0, buf, null);
    return buf.toString();
  }
  /**
   * @inheritDoc
   */
  public void toString(int indent, StringBuffer buf, Object data) {
    // Indent and data are ignored; the value always prints inline.
    buf.append(valueAsString());
  }

  /**
   * Prints the value without parentheses around them.
   * Used by toString().
   * @return String representing the value without parentheses.
   */
  abstract protected String valueAsString();
}
