package com.ibm.clio.nrengine.compiled;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;

import java.util.Vector;

/** A VisitorImpl for collecting all the expressions
    that appear in the given expression.  This will not collect
    expressions inside SchemaVariables, or Constants.
*/

public class collectExpressionsVisitor
extends VisitorImpl {

  /* ---------- VisitorImpl methods ---------- */

  // redefine the general visit so that we know when some 
  // visit method has not been defined
  public Object visit(Node node, Object soFar) {
    // Any node type without its own visit fails here instead of being silently skipped.
    throw new RuntimeException
      ("collectExpressionsVisitor::visit(Node, ...): Undefined visit/accept " +
       "method for node " + node.getClass().getName());
  }

  // the visit methods for expressions

  public Object visit(BinaryOperatorArith op, Object vector) {
    // Arithmetic and function-call nodes are not collected, only the expressions reached through
    // them.
    op.getLeft().accept(this,vector);
    op.getRight().accept(this,vector);
    return null;
  }

  public Object visit(ExpressionFunCall fun, Object vector) {
    for (int i = 0, imax = fun.argSize(); i < imax; i++) {
      fun.getArgValue(i).accept(this,vector);
    }
    return null;
  }

  public Object visit(UnOpProj op, Object vector) {
    Vector v = (Vector) vector;
    // Leaves are added whole without descending, and duplicates are kept. Visits return null, so
    // the caller must read the vector it passed in.
    v.add(op);
    return null;
  }

  public Object visit(ExpressionVariable op, Object vector) {
    Vector v = (Vector) vector;
    v.add(op);
    return null;
  }

  public Object visit(SchemaVariable op, Object vector) {
    Vector v = (Vector) vector;
    v.add(op);
    return null;
  }

  public Object visit(LocalVariable op, Object vector) {
    Vector v = (Vector) vector;
    v.add(op);
    return null;
  }

}
