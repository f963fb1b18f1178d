package com.ibm.clio.nrengine.compiled;

import com.ibm.clio.nrengine.chase.QNode;
import com.ibm.clio.nrengine.chase.SkCanDB;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.Null;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Vector;

/** replaceWithEqualsVisitor is a VisitorImpl for
    expressions using a SkCanDB and a node x, both given in the data.
    An expression e that does not depend on x is returned as is.
    Otherwise, if an expression e1 equivalent to e in the DB
    does not depend on x, e1 is returned.
    If there is no such e1, null is returned.
*/
public class replaceWithEqualsVisitor extends VisitorImpl {

  /* ----- VisitorImpl methods ----- */

  // redefine the general visit so that we know when some 
  // visit method has not been defined
  public Object visit(Node node, Object data) {
    // Any node type without its own visit fails here instead of being silently skipped.
    throw new RuntimeException
      ("replaceWithEqualsVisitor::visit(Node, ...): Undefined visit/accept " +
       "method for node " + node.getClass().getName());
  }

  // visit methods for general expressions

  /** Tries to find an Expression with equivalent value that is 
      not dependent on x (given in data).
      Returns null if all such e are dependent on x.
  */
  public Object visit(Expression exp, Object data) {
    // Null is returned before any lookup, so it need not have a node in the DB.
    if (exp instanceof Null) { return exp; }
    // data must be a two-element array: [0] the SkCanDB, [1] the node to avoid.
    SkCanDB db = (SkCanDB) ((Object[])data)[0];
    QNode x = (QNode) ((Object[])data)[1];
    QNode node = db.getQNode(exp);
    // A missing node raises an exception instead of returning null, so it is not mistaken for "no
    // independent equivalent".
    if (node == null) {
      throw new RuntimeException
        ("Trying to replace with equals an expression not in SkCanDB");
    }
    // An independent expression is returned as the same instance.
    if (!(node.dependentOn(x))) { return exp; }
    Vector eqclass = node.eqclass();
    // The first independent member in eqclass order is chosen.
    for (int i = 0, n = eqclass.size(); i < n; i++) {
      QNode node1 = (QNode) eqclass.elementAt(i);
      if (!(node1.dependentOn(x))) {
        return node1.getExp();
      }
    }
    // null signals failure. Every composite visit below returns null as soon as one part does.
    return null; 
  }
  
  /** Visit RecordValue by returning recrd value 
      with fields replaced.
  */ 
  public Object visit(RecordValue rcd, Object data) {
    // A new record is built even when no field changes. Its type and label order are kept.
    RecordValue newRecord = new RecordValue();
    newRecord.setType(rcd.getType());
    AssociativeArray fields = rcd.getFields();
    for (int i = 0, n = fields.size(); i < n; i++) {
      Label L = (Label) fields.keyAt(i);
      Expression ei = (Expression) fields.elementAt(i);
      Expression newEi = (Expression) ei.accept(this,data);
      if (newEi == null) { return null; }
      newRecord.addExp(L,newEi);
    }
    return newRecord;
  }

  /** Visit SkolemFunction by returning SkolemFunction
      with arguments replaced.
  */
  public Object visit(SkolemFunction skFun, Object data) {
    // Only the function name, type and replaced arguments are carried over.
    SkolemFunction newSkFun = new SkolemFunction
      (skFun.getFunName(),skFun.getType());
    for (int i = 0, n = skFun.argSize(); i < n; i++) {
      Expression argi = skFun.getArg(i);
      Expression newArgi = (Expression) argi.accept(this,data);
      if (newArgi == null) { return null; }
      newSkFun.addArg(newArgi);
    }
    return newSkFun;
  }

  /** Visit ExpressionFunCall by returning ExpressionFunCall
      with arguments replaced.
  */
  public Object visit(ExpressionFunCall funCall, Object data) {
    ExpressionFunCall newFunCall = new ExpressionFunCall
      (funCall.getFun());
    for (int i = 0, n = funCall.argSize(); i < n; i++) {
      Expression argi = funCall.getArgValue(i);
      Expression newArgi = (Expression) argi.accept(this,data);
      if (newArgi == null) { return null; }
      newFunCall.pushArgValue(newArgi);
    }
    return newFunCall;
  }

  /** Visit ConditionList by returning new ConditionList
   *  with conditions replaced.
  */
  public Object visit(ConditionList conds, Object data) {
    // Condition order is kept. One failing condition fails the whole list.
    ConditionList newConds = new ConditionList();
    for (int i = 0, n = conds.size(); i < n; i++) {
      Expression condi = conds.getCondition(i);
      Expression newCondi = (Expression) condi.accept(this,data);
      if (newCondi == null) { return null; }
      newConds.addCondition(newCondi);
    }
    return newConds;
  }

  /** Visit BinaryOperator by returning BinaryOperator
   *  with arguments replaced.
  */
  public Object visit(BinaryOperator binOp, Object data) {
    // setLeft and setRight below act on the clone, not on binOp.
    BinaryOperator newBinOp = (BinaryOperator) binOp.clone();
    Expression left = binOp.getLeft();
    Expression newLeft = (Expression) left.accept(this,data);
    if (newLeft == null) { return null; }
    Expression right = binOp.getRight();
    Expression newRight = (Expression) right.accept(this,data);
    if (newRight == null) { return null; }
    newBinOp.setLeft(newLeft);
    newBinOp.setRight(newRight);
    return newBinOp;
  }

}
