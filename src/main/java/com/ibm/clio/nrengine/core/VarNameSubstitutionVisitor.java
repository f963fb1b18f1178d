/*
 * Rewrites an expression tree by replacing each LocalVariable with an expression taken from the
 * data argument. That argument is a Pair of two parallel Vectors, Paths first and Homs second. The
 * variable's index picks the Path, and that Path's expression is passed through the Hom at the
 * same index. Function calls and arithmetic operators are rebuilt around their rewritten operands,
 * atomic values are returned as they are, and any other node kind throws.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.chase.Hom;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.util.Pair;

import java.util.Vector;

public class VarNameSubstitutionVisitor extends VisitorImpl {

	public Object visit(Node node, Object data) {
		throw new RuntimeException("VarNameSubstitutionVisitor cannot visit class "+node.getClass().getName());
	}

	public Object visit(LocalVariable v, Object data) {
		Vector homs = (Vector)((Pair)data).getSecond();
		Vector paths = (Vector)((Pair)data).getFirst();
		// The same index reads both vectors, so each of them must hold at least index+1 elements.
		int index = v.getIndex();
		Expression exp = ((Path)paths.elementAt(index)).getExpression();
		Hom hom = (Hom)homs.elementAt(index);
		// If applyHom throws, the rewrite stops with an exception.
		try{
			exp = hom.applyHom(exp);
		}catch(Exception e){
			throw new RuntimeException("hom failed for varNameSubstitution", e);
		}
		return exp;
	}

    public Object visit(ExpressionFunCall fun, Object data) {
        ExpressionFunCall newFunCall = new ExpressionFunCall(fun.getFun());
        newFunCall.setType(fun.getType());
        int imax = fun.argSize();
        for (int i=0; i<imax; i++) {
            Expression arg = fun.getArgValue(i);
            // Arguments are rewritten and pushed in order, so every argument keeps its position.
            arg = (Expression)arg.accept(this, data);
            newFunCall.pushArgValue(arg);
        }
        return newFunCall;
    }

    public Object visit(AtomicValue val, Object data) {
        return val;
    }

    public Object visit(BinaryOperatorArith op, Object data) {
        Expression left = (Expression)op.getLeft().accept(this, data);
        Expression right = (Expression)op.getRight().accept(this, data);
        // Both operands are rewritten before cloning, and the clone then takes the new operands.
        BinaryOperatorArith ret = (BinaryOperatorArith)op.clone();
        ret.setLeft(left);
        ret.setRight(right);
        return ret;
    }
}
