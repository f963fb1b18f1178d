package com.ibm.clio.nrengine.compiled;

import com.ibm.clio.nrengine.chase.CanDB;
import com.ibm.clio.nrengine.chase.Hom;
import com.ibm.clio.nrengine.chase.QNode;
import com.ibm.clio.nrengine.chase.SubCanDB;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Vector;

/**
  Utility functions for containment checks and subquery extraction.
*/

public class QueryUtil {
  /**
   * Builds the query with variable i dropped. It rebinds every variable whose binding depends on
   * xi, rewrites the output and conditions, removes xi and its dependents, then renumbers the
   * remaining variables. NoSubQueryException means something depending on xi has no equivalent
   * that is independent of it.
   */
  public static CompiledQuery topDownSubquery(CompiledQuery Q, int i)
  throws NoSubQueryException {
    SubCanDB DB = new SubCanDB(Q.getCanDB());
    RecordValue O = Q.getOutput();
    ConditionList NonCQConds = Q.getNonCQConds();
    int n = DB.varSize();
    // An out-of-range i is a caller error, so it raises InternalError rather than
    // NoSubQueryException.
    if (i >= n) { throw new InternalError(); }
    // Dependency and equivalence lookups below use DB. Edits go through newDB's nodes, found by
    // expression.
    SubCanDB newDB = (SubCanDB) DB.clone();
    LocalVariable xi = new LocalVariable(i);
    
    // first, rebind every binding that depends on xi
    // to the first equivalent one that does not
    QNode xNode = DB.getQNode(xi);
    for (int j = 0; j < n; j++) {
      QNode y = DB.getVar(j);
      // xi itself is not rebound, since it is removed below.
      if (y == xNode) {continue;}
      QNode S = y.getBind();
      if (!(S.dependentOn(xNode))) {continue;}
      // y := S.
      Expression bindExp = S.getExp();
      // For a choice binding, an independent equivalent of the parent e is searched for, and the
      // projection on L is rebuilt on top of it.
      if (bindExp instanceof UnOpChoice) {
        UnOpChoice unOpChoice = (UnOpChoice) bindExp;
        AtomicLabel L = (AtomicLabel) unOpChoice.getLabel();
        Expression e = unOpChoice.getExp();
        // The original binding was y := choice(e)/L.
        QNode eNode = S.getParent1(); // e
        Vector eqclass = eNode.eqclass();
        boolean found = false;
        for (int k = 0, s = eqclass.size(); k < s; k++) {
          QNode e1Node = (QNode) eqclass.elementAt(k); 
          Expression e1 = e1Node.getExp();
          if (e1Node.dependentOn(xNode)) { continue; }
          found = true;
          // y := e1/L
          QNode newE1Node = newDB.getQNode(e1);
          QNode unOpChoiceNode1 = newE1Node.getProj(L);
          Expression choiceOp1 = new UnOpChoice(e1, L);
          // This reuses an existing L projection of e1 if there is one. Otherwise it creates the
          // node and links it both ways (parent and proj) so getProj finds it later.
          if (unOpChoiceNode1 == null) {
            // UnOpChoice operator not there yet
            unOpChoiceNode1 = new QNode(choiceOp1); 
            newDB.addQNode(choiceOp1,unOpChoiceNode1);
            unOpChoiceNode1.setParent1(newE1Node);
            newE1Node.addProj(L,unOpChoiceNode1);
          }
          // y := e1/L
          Expression yExp = y.getExp();
          QNode newy = newDB.getQNode(yExp);
          newy.setBind(unOpChoiceNode1);
          // The first independent member in eqclass order wins.
          break;
        }
        if (!found) {
          // There is no S1 in S's equiv class that is 
          // independent of i
          throw new NoSubQueryException
            ("\n\n   There are dependent bindings on " + xi + "\n");
        }
        // This skips the general rebinding below, which would overwrite the choice binding.
        continue;
      }
      // y := S
      Vector eqclass = S.eqclass();
      boolean found = false;
      for (int k = 0, s = eqclass.size(); k < s; k++) {
        QNode S1 = (QNode) eqclass.elementAt(k); 
        Expression S1Exp = S1.getExp();
        if (S1.dependentOn(xNode)) { continue; }
        found = true;
        // y := S1
        Expression yExp = y.getExp();
        QNode newS1 = newDB.getQNode(S1Exp);
        QNode newy = newDB.getQNode(yExp);
        newy.setBind(newS1);
        break;
      }
      if (!found) {
        // There is no S1 in S's equiv class that is 
        // independent of i
        throw new NoSubQueryException
          ("\n\n   There are dependent bindings on " + xi + "\n");
      }
    }

    // replace expressions in the output and the conditions that
    // depend on xi by equal ones that do not
    Object[] data = new Object[2];
    // data layout expected by replaceWithEqualsVisitor: [0] is the DB, [1] is the node to avoid.
    // The original DB is used because xi is still present there.
    data[0] = DB; data[1] = xNode;
    RecordValue newO = (RecordValue)
      O.accept(Visitors.replaceWithEqualsVisitorVar,data);
    if (newO == null) {
      throw new NoSubQueryException
        ("\n\n   There are expressions in the return clause that depend on "
         + xi + "\n");
    }
    ConditionList newNonCQConds = (ConditionList)
      NonCQConds.accept(Visitors.replaceWithEqualsVisitorVar,data);
    if (newNonCQConds == null) {
      throw new NoSubQueryException
        ("\n\n   There are non-conjunctive conditions in the where clause " +
         "that depend on " + xi + "\n");
    }
    QNode newXNode = newDB.getQNode(xi);

    // remove xi and all variables dependent on it
    newDB.removeSubGraph(newXNode);
    newDB.removeAllDependent(xi);
    CompiledQuery
      newQuery= new CompiledQuery(newDB,newO,newNonCQConds,true);

    // add QNodes for the expressions collected from output and conditions
    Vector<Expression> schemaAndConstants = new Vector<Expression>();
    schemaAndConstants = (Vector<Expression>)
      newO.accept(Visitors.CollectVisitorVar,schemaAndConstants);
    schemaAndConstants = (Vector<Expression>)
      newNonCQConds.accept(Visitors.CollectVisitorVar,schemaAndConstants);
    // This adds nodes for the output and condition expressions as rewritten, after removal, so the
    // rewritten parts have nodes in newDB.
    newDB.addQNodesForExps(schemaAndConstants);
    
    // rename the variables
    AssociativeArray varMap = new AssociativeArray();
    try {
      // Indices below i keep their number and those above shift down by one. For example, n=4, i=1
      // gives 0→0, 2→1, 3→2.
      for (int k=0; k < i; k++) {
        varMap.addElement(new Integer(k),new Integer(k));
      }
      for (int k=i+1; k < n; k++) {
        varMap.addElement(new Integer(k),new Integer(k-1));
      }
    } catch (DuplicateException e) { throw new InternalError(); }
    newQuery.shiftLocal(varMap);
    return newQuery;
  }

  /** Checks if the output of Q1 is (trivially) contained in the output of Q2.

   */
  public static boolean trivialContained(CompiledQuery Q1, CompiledQuery Q2) {
    CanDB DB1 = Q1.getCanDB();
    RecordValue O1 = Q1.getOutput();
    CanDB DB2 = Q2.getCanDB();
    RecordValue O2 = Q2.getOutput();
    Vector outputExps1 = new Vector();
    Vector outputExps2 = new Vector();
    flattenRecord(O1,outputExps1);
    flattenRecord(O2,outputExps2);
    // Q2's database and outputs are passed first, Q1's second. Any result at all counts as
    // containment.
    Vector homs = Hom.findFirstContainment
      (DB2, Q2.getNonCQConds(), outputExps2, 
       DB1, Q1.getNonCQConds(), outputExps1);
    if (homs.size() == 0) {
      return false;
    } else {
      return true;
    }
  }
  
  /** Construct vector exps of exps in record rcd.
   */
  private static void flattenRecord(RecordValue rcd, Vector exps) {
    // Nested records are flattened depth-first in field order. Labels are dropped, so only the
    // order of the leaf expressions is kept.
    AssociativeArray fields = rcd.getFields();
    for (int i = 0, n = fields.size(); i < n; i++) {
      AtomicLabel L = (AtomicLabel) fields.keyAt(i);
      Expression ei = (Expression) fields.elementAt(i);
      if (ei instanceof RecordValue) {
        flattenRecord((RecordValue) ei, exps);
      }
      else {
        exps.addElement(ei);
      }
    }
  }
  

}
