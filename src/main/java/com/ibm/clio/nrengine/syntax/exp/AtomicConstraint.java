package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Visitor;
import com.ibm.clio.nrengine.syntax.meta.Constraint;

import java.util.Vector;

/**
 * Logical representation of an AtomicConstraint (st-tgds or target tgds). Consists of a tableau
 * and a vector of tableaux. Prints as follows:
 *
 * FORALL <T_1> ==> EXISTS <T_{2,1}> OR EXISTS <T_{2,2}> OR ...
 *
 * where the T_{2,i} are possible instantiations of the term structure T_2.   
 */
public class AtomicConstraint extends Constraint implements Cloneable {
  private AtomicTableau _T1;
  private Vector _T2s;
  
  public AtomicConstraint(AtomicTableau T1, Vector T2s) {
        _T1 = T1;     _T2s = T2s;
  }
  
  public AtomicTableau getFirstTableau() {
    return _T1;
  }

  public AtomicTableau getSecondTableau(int i) {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException when i is outside
    // 0..getNumSecondTableaux()-1.
    return (AtomicTableau)_T2s.elementAt(i);
  }

  public Vector getSecondTableaux() {
    // Returns the live Vector, so changes made through it change this constraint.
    return _T2s;
  }

  public void setFirstTableau(AtomicTableau T) {
    _T1 = T;
  }

  public void setSecondTableau(AtomicTableau T, int i) {
    _T2s.setElementAt(T, i);
  }

  public void appendSecondTableau(AtomicTableau T) {
    _T2s.add(T);
  }

  public void setSecondTableaux(Vector T) {
    _T2s = T;
  }

  public int getNumSecondTableaux(){
    return _T2s.size();
  }

  /**
   * Implementation of visitor pattern
   */
    public Object accept(Visitor visitor, Object data) {
        return visitor.visit(this, data);
    }
    
  /**
   * @inheritDoc
   */
  public String toString() { 
    StringBuffer buf = new StringBuffer();
    toString(0, buf, null);
    return buf.toString();
  }

  /**
   * @inheritDoc
   */
  public void toString(int indent, StringBuffer buf, Object data) {
    // Every EXISTS tableau gets the same start variable, the FORALL generator count, because
    // varCount is not advanced inside the loop. With 2 generators in T1, each alternative starts
    // at 2.
    int varCount = 0;
    buf.append("FORALL ");
    _T1.toString(0,buf,0,data);
    buf.append("\n  ==>\n");
    varCount += _T1.getGenerators().size();
    int imax = _T2s.size();
    for (int i=0; i<imax; i++){
        // The separator goes only between alternatives. With an empty _T2s only the FORALL part
        // and the arrow print.
        if(i!=0) {
          buf.append("\n  OR\n");
        }
        buf.append("EXISTS ");
        ((AtomicTableau)_T2s.elementAt(i)).toString(1,buf,varCount, data);
    }
  }

  /**
   * Clones all data members.
   * 
   * @return deep copy of this AtomicConstraint object.
   */
  public Object clone(){
    AtomicConstraint node = (AtomicConstraint)super.clone();

    node._T1 = (AtomicTableau)_T1.clone();
    // A fresh Vector with cloned elements, so appending to or replacing tableaux in the copy
    // leaves the original untouched.
    node._T2s = new Vector();
    int imax = _T2s.size();
    for (int i = 0; i < imax; i++) {
      node._T2s.add(((AtomicTableau)_T2s.elementAt(i)).clone());
    }
    return node;
  }
}
