/*
 * Builds shifted copies of syntax trees. Each ExpressionVariable or TypeVariable whose index is at
 * least the cutoff c gets d added, where data is a Pair of Integers (d, c). Other nodes are cloned
 * and their children, types and fields are rebuilt through the same visitor, and Labels are
 * returned as they are. AtomicTableau and AtomicConstraint raise the cutoff past the generators
 * they introduce, so indices pointing at those generators stay put while outer ones move.
 */
package com.ibm.clio.nrengine.deBruijn;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.meta.Tableau;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.SimpleAtomicType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.DuplicateException;
import com.ibm.clio.nrengine.util.Pair;

import java.util.Vector;

/**
* shift operations on De Bruijn expressions.
*/

public class shiftVisitor extends VisitorImpl {

    /**
     * Catch-all that always throws, naming the node's class.
     */
    public Object visit(Node node, Object pair) {
        // default case, just throw an exception
        throw new RuntimeException("shiftVisitor::visit(Node, ...)"+
                        ": Undefined visit/accept method for node "+
                        node.getClass().getName());
    }

    public Object visit(Label node, Object pair) {
        // a Label shift does not make sense, return it back
        // since it is immutable anyway
        return node;
    }

    /**
     * The clone gets each child replaced by its shifted copy, then a shifted copy of the
     * original's type.
     */
    public Object visit(Expression node, Object pair) {
        int n = node.getNumChildren(); // for shallow copy
        Expression newNode = (Expression)node.clone();
        for (int i=0; i<n; i++) {
            Node ci = (Node)node.getChild(i);
            ci = (Node)ci.accept(this,pair);
            newNode.setChild(i, ci);
        }

        Type ty = (Type)node.getType().accept(this, pair);
        newNode.setType(ty);
        return newNode;
    }

    /**
     * Tableau and Type nodes get the same child rebuilding as Expression, but have no type of
     * their own to shift.
     */
    public Object visit(Tableau node, Object pair) {
        int n = node.getNumChildren(); // for shallow copy
        Tableau newNode = (Tableau)node.clone();
        for (int i=0; i<n; i++) {
            Node ci = (Node)node.getChild(i);
            ci = (Node)ci.accept(this,pair);
            newNode.setChild(i, ci);
        }
        return newNode;
    }

    public Object visit(Type node, Object pair) {
        int n = node.getNumChildren(); // for shallow copy
        Type newNode = (Type)node.clone();
        for (int i=0; i<n; i++) {
            Node ci = (Node)node.getChild(i);
            ci = (Node)ci.accept(this,pair);
            newNode.setChild(i, ci);
        }
        return newNode;
    }

    /**
     * Only the parent type is shifted; nothing else in the clone is rebuilt.
     */
    public Object visit(SimpleAtomicType sat, Object pair) {
        SimpleAtomicType newSat = (SimpleAtomicType)sat.clone();
        Type t = sat.getParentType();
        t = (Type)t.accept(this, pair);
        newSat.setParentType(t);
        return newSat;
    }

    public Object visit(ExpressionVariable node, Object pair) {
        int d = ((Integer)((Pair)pair).getFirst()).intValue();
        int c = ((Integer)((Pair)pair).getSecond()).intValue();
        int x = node.getIndex();
        // With d=2 and c=1, index 0 stays 0 and index 3 becomes 5.
        if (x>=c)
            x+=d;

        ExpressionVariable newNode = (ExpressionVariable)node.clone();
        newNode.setIndex(x);

        Type ty = (Type)node.getType().accept(this, pair);
        newNode.setType(ty);
        return newNode;
    }

    /**
     * The field map is rebuilt in the same key order with shifted field types and the Label keys
     * reused; a DuplicateException while adding becomes an InternalError.
     */
    public Object visit(ComplexType node, Object pair) {
        try{
            ComplexType newNode = (ComplexType)node.clone();
            AssociativeArray fields = node.getFields();
            AssociativeArray newFields = new AssociativeArray();
            for (int i=0, j=fields.size(); i<j; i++) {
                Label key = (Label)fields.keyAt(i);
                Type ty = (Type)fields.elementAt(i);
                Type Ti = (Type)ty.accept(this, pair);
                newFields.addElement(key, Ti);
            }
            newNode.setFields(newFields);
            return newNode;
        }
        catch (DuplicateException e) {
            throw new InternalError();
        }
    }

    /**
     * Follows the same cutoff rule as ExpressionVariable, but a type variable has no type of its
     * own to shift.
     */
    public Object visit(TypeVariable node, Object pair) {
        int d = ((Integer)((Pair)pair).getFirst()).intValue();
        int c = ((Integer)((Pair)pair).getSecond()).intValue();
        int X = node.getIndex();
        if (X>=c)
            X+=d;
        TypeVariable newNode = (TypeVariable)node.clone();
        newNode.setIndex(X);
        return newNode;
    }

    public Object visit(AtomicTableau node, Object pair) {
        int d = ((Integer)((Pair)pair).getFirst()).intValue();
        int c = ((Integer)((Pair)pair).getSecond()).intValue();
        GeneratorList gens = node.getGenerators();
        ConditionList conds = node.getConditions();
        GeneratorList newGens = new GeneratorList();
        ConditionList newConds = new ConditionList();

        int n = gens.size();
        for (int i=0; i<n; i++)  {
            Generator gen = gens.getGenerator(i);
            // Generator i is shifted with cutoff c+i. With c=0 and d=2, an index 0 in the second
            // generator stays, while an index 1 becomes 3.
            gen = (Generator)gen.accept(this, new Pair(new Integer(d), new Integer(c+i)));
            newGens.addGenerator(gen);
        }

        int m = conds.size();
        for (int i=0; i<m; i++) {
            Expression cond = (Expression)conds.getCondition(i).accept(this,
                new Pair(new Integer(d), new Integer(c+n)));
            newConds.addCondition(cond);
        }

        AtomicTableau newT = new AtomicTableau(newGens, newConds);
        // Root element and schema kind are copied only to a tableau with no generators and no
        // conditions.
        if(newGens.size()==0 && newConds.size()==0) {
          newT.setRootElement(node.getRootElement());
          newT.setSchemaKind(node.getSchemaKind());
        }
        return newT;
    }

    /**
     * The variable is kept and the expression is shifted. A ChoiceGenerator stays a
     * ChoiceGenerator, and any other generator comes back as a SetGenerator.
     */
    public Object visit(Generator gen, Object data) {
        Expression exp = gen.getExpression();
        exp = (Expression) exp.accept(this,data);
        if (gen instanceof ChoiceGenerator) {
          return new ChoiceGenerator(gen.getVar(), exp);
        } else {
          return new SetGenerator(gen.getVar(), exp);
        }
    }

    public Object visit(AtomicConstraint node, Object pair) {
        int d = ((Integer)((Pair)pair).getFirst()).intValue();
        int c = ((Integer)((Pair)pair).getSecond()).intValue();
        AtomicTableau T1 = node.getFirstTableau();
        AtomicTableau newT1 = (AtomicTableau)T1.accept(this, pair);
        // The first tableau keeps the incoming cutoff, and every second tableau is shifted with
        // cutoff c+n, past the first tableau's n generators. With c=0, d=1 and two generators,
        // index 1 there stays and index 2 becomes 3.
        int n = T1.getGenerators().size();

        int numOfSecTbl = node.getNumSecondTableaux();
        Vector secTblx = new Vector(numOfSecTbl);
        for (int i=0, imax=numOfSecTbl; i<imax; i++) {
            AtomicTableau T2 = node.getSecondTableau(i);
            AtomicTableau newT2 =
                (AtomicTableau)T2.accept(this, new Pair(new Integer(d), new Integer(c+n)));
            secTblx.add(newT2);
        }

        return new AtomicConstraint(newT1, secTblx);
    }
}
