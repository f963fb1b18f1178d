package com.ibm.clio.nrengine.compiled;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.types.Type;

import java.util.Vector;

/** Finds expressions that are not record values and not nested inside
    a skolem function or function call, and places them in an expression
    vector.
*/

public class collectVisitor extends VisitorImpl {

  /* ----- VisitorImpl methods ----- */

  // redefine the general visit so that we know when some 
  // visit method has not been defined
  public Object visit(Node node, Object soFar) {
    // Any node type without its own visit fails here instead of being silently skipped.
    throw new RuntimeException
      ("collectVisitor::visit(Node, ...): Undefined visit/accept method " +
       "for node " + node.getClass().getName());
  }

  // visit methods for general expressions

  /** Default action for most components of expressions.
  */
  public Object visit(Expression node, Object soFar) {
    // A generic expression is not collected itself. soFar is threaded through each child's visit
    // and the latest returned vector is passed on.
    int n = node.getNumChildren();
    for (int i = 0; i < n; i++) {
      Node ci = (Node) node.getChild(i);
      soFar = ci.accept(this,soFar);
    }
    return soFar;
  }
  
  // visit methods for particular components of expressions

  public Object visit(ExpressionFunCall funCall, Object soFar) {
    Vector elements = (Vector) soFar;
    // add funCall to elements
    if (elements.indexOf(funCall) == -1) {
      // A function call is collected whole; its arguments are not visited.
      elements.addElement(funCall);
    }
    // cut recursion - do not look inside funCall
    return elements;
  }

  public Object visit(SkolemFunction skFun, Object soFar) {
    Vector elements = (Vector) soFar;
    // add skFun to elements
    if (elements.indexOf(skFun) == -1) {
      elements.addElement(skFun);
    }
    // cut recursion - do not look inside skFun
    return elements;
  }

  public Object visit(BinaryOperatorArith op, Object soFar) {
    Vector elements = (Vector) soFar;
    // add op to elements
    if (elements.indexOf(op) == -1) {
      elements.addElement(op);
    }
    // cut recursion - do not look inside op
    return elements;
  }
    
  /** Need to define visit to avoid looking inside types.
   */
  public Object visit(RecordValue rcd, Object soFar) {
    // Fields are visited in order. Neither the record nor its type is collected.
    for (int i = 0, n = rcd.getFieldSize(); i < n; i++) {
      Expression ei = rcd.getExpByPosition(i);
      soFar = ei.accept(this,soFar);
    }
    return soFar;
  }
    
  /**
   * Types contribute nothing.
   */
  public Object visit(Type node, Object soFar) {
    return soFar;
  }
  

  /** Base of recursion: any atomic values and variables.
   */
  public Object visit(AtomicValue node, Object soFar) {
    // soFar must be a Vector when any leaf is reached. Callers start with an empty one.
    Vector elements = (Vector) soFar;
    // add node to elements
    if (elements.indexOf(node) == -1) {
      elements.addElement(node);
    }
    // cut recursion - do not look inside node
    return elements;
  }
  
  public Object visit(SchemaVariable node, Object soFar) {
    Vector elements = (Vector) soFar;
    // add node to elements
    if (elements.indexOf(node) == -1) {
      elements.addElement(node);
    }
    // cut recursion - do not look inside node
    return elements;
  }
  
  // used for non-conjunctive conditions
  public Object visit(ConditionList conds, Object soFar) {
    // Conditions are visited in order. The list itself is not collected.
    for (int i = 0, n = conds.size(); i < n; i++) {
      Expression cond = conds.getCondition(i);
      soFar = cond.accept(this,soFar);
    }
    return soFar;
  }
  
  

}
