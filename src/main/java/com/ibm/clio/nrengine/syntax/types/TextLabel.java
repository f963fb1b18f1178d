/*
 * Label carrying only an integer id: equality and clone follow the id, while the printed form and
 * name are the fixed text "TextLabel".
 */
package com.ibm.clio.nrengine.syntax.types;

/**
 * TextLabel
 *
 * Label identified by an integer id.
 */

public class TextLabel extends Label {

  private int _id;
   
  /**
   * Without an id the label holds -1, so any two such labels compare equal.
   */
  public TextLabel() {
     super();
     _id = -1;
  }

  public TextLabel(int id) {
     super();
     _id = id;    
  }
   
  public int getId() {
     return _id;
  }

  public void setId(int id) {
     this._id = id;
  }
  
  /**
   * Only the id is compared; any state held in Label is ignored.
   */
  public boolean equals(Object other) {
     if (other instanceof TextLabel && 
         ((TextLabel)other)._id == _id)
        return true;
     else 
        return false;
  }

  public Object clone() {
     TextLabel node = (TextLabel)super.clone();
     node._id = _id;
     return node;
  }

  public Label merge(Label l) {
     return null;
  }

  public String toString() {
     StringBuffer buf = new StringBuffer();
     toString(0, buf, null);
     return buf.toString();
  } 

  public void toString(int indent, StringBuffer buf, Object data) {
     for (int k=0; k<indent; k++) buf.append ("     ");
     buf.append("TextLabel");
  }

  public String getName() {
     return "TextLabel";
  }

}
