/*
 * Flattens the arguments of Skolem function terms in place. Each argument is visited with
 * Boolean.TRUE, atomic constants are dropped, arithmetic expressions are replaced by their
 * non-constant operands, and nested results are spliced into one flat argument list. Under
 * Boolean.FALSE the visitor only walks function calls and arithmetic operators, so that Skolem
 * terms nested deeper are flattened too, and it returns the node itself. Variables, projections
 * and choices are returned as they are, and any other node class throws.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;

import java.util.Vector;

public class SkolemArgDisolveVisitor extends VisitorImpl {

    /**
     * Fallback for node classes without their own visit method.
     */
    public Object visit(Node node, Object data) {
        throw new RuntimeException("SkolemArgDisolveVisitor cannot visit class " +
                node.getClass().getName());
    }

    public Object visit(ExpressionVariable v, Object data) {
        return v; // nothing to be done.
    }

    public Object visit(UnOpProj op, Object data) {
        return op; // nothing to do;
    }

    public Object visit(UnOpChoice op, Object data) {
        return op; // nothing to do;
    }

    /**
     * A function call is kept whole as one argument; its arguments are visited with FALSE only to
     * reach Skolem terms inside them.
     */
    public Object visit(ExpressionFunCall fun, Object data) {
        for (int i=0,imax=fun.argSize(); i<imax; ++i) {
            Expression exp = fun.getArgValue(i);
            exp.accept(this,Boolean.FALSE);
        }
        return fun;
    }

    public Object visit(AtomicValue val, Object data) {
        return val;
    }

    /**
     * Ignores data. For example, in f(x + 1, y) the argument x + 1 yields [x] with the constant
     * dropped and y is kept, giving f(x, y); an all-constant argument adds nothing, so f(1)
     * becomes f().
     */
    public Object visit(SkolemFunction fun, Object data) {
        Vector newArgs = new Vector();
        for (int i=0, imax=fun.argSize(); i<imax; i++) {
            Expression exp = fun.getArg(i);
            Object res = exp.accept(this,Boolean.TRUE);
            if( !(res instanceof AtomicValue) ) {
                if( res instanceof Vector ) {
                    for(int k=0,kmax=((Vector)res).size(); k<kmax; k++) {
                        newArgs.add( ((Vector)res).elementAt(k) );
                    }
                } else if (res instanceof Expression) {
                    newArgs.add(res);
                } else {
                    throw new RuntimeException("ArgDisolver cannot return "+
                            res.getClass().getName());
                }
            }
        }
        // The Skolem node is changed in place and returned, so holders of it see the new
        // arguments.
        fun.setArgs(newArgs);
        return fun;
    }

    public Object visit(BinaryOperatorArith op, Object data) {
        // data is compared by identity with the Boolean constants; any other Boolean reaches the
        // throw at the end.
        if( ((Boolean)data)==Boolean.TRUE ) {
            Vector results = new Vector();
            // The right operand is collected first, so x + y yields [y, x].
            Expression expr = op.getRight();
            Object res = expr.accept(this, Boolean.TRUE);
            if( !(res instanceof AtomicValue)) {
                if( res instanceof Vector ) {
                    for(int k=0,kmax=((Vector)res).size(); k<kmax; k++) {
                        results.add( ((Vector)res).elementAt(k) );
                    }
                } else if (res instanceof Expression) {
                    results.add(res);
                } else {
                    throw new RuntimeException( "ArgDisolver2 cannot return "+
                            res.getClass().getName());
                }
            }
            expr = op.getLeft();
            res = expr.accept(this, Boolean.TRUE);
            if( !(res instanceof AtomicValue)) {
                if( res instanceof Vector ) {
                    for(int k=0,kmax=((Vector)res).size(); k<kmax; k++) {
                        results.add( ((Vector)res).elementAt(k) );
                    }
                } else if (res instanceof Expression) {
                    results.add(res);
                } else {
                    throw new RuntimeException( "ArgDisolver2 cannot return "+
                            res.getClass().getName());
                }
            }
            return results;
        } else if( ((Boolean)data)==Boolean.FALSE ) {
            Expression expr = op.getRight();
            expr.accept(this, Boolean.FALSE);
            expr = op.getLeft();
            expr.accept(this, Boolean.FALSE);
            return op;
        }
        throw new RuntimeException("This shouldn't happen");
    }
}
