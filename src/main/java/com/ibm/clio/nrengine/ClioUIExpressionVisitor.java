package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Vector;

/**
 * This class is a (rewritter) visitor for Clio Expressions. It is slightly different than the Expr2String visitor,
 * in that its output is fit for displaying in the UI.  
 *
 */
public class ClioUIExpressionVisitor extends VisitorImpl {
    /**
     * Any node type without its own overload ends here and fails, so new expression kinds need a
     * matching visit method.
     */
    public Object visit(Node node, Object params) {
        throw new RuntimeException("ClioUIExpressionVisitor::visit(Node, ...): Undefined visit/accept method for node " + node.getClass().getName());
    }

	@Override
    public Object visit(ExpressionVariable node, Object params) {
	    	// tMainParams is the set of parameters passed from the original input; these parameters are
	    	// parallel to what we store each path into. It is used in order to get the LocalVariable for
	    	// a particular expression, as well as other objects necessary for the Expr2String visitor.
	    	Object [] tMainParams = (Object []) params;
	    	// params must be {Boolean forUI, Vector of Path indexed by variable index, Context}; a
	    	// different layout fails the casts below.
	    	Boolean tForUI = (Boolean) tMainParams[0];
	    	
	    	Vector tPaths = (Vector) tMainParams[1];
	    	Context tContext = (Context) tMainParams[2];

	    	int tIndx = node.getIndex();
	        Path tPath = (Path) tPaths.elementAt(tIndx);
	        
	        // Determine the leaf (atomic value) of the path, or a function call or a conditional GroupBy
	        Expression tFinalExp = tPath.getExpression();
	        
	        if (tForUI == Boolean.TRUE) {
	        	// if the final expression of the path is a set/ choice generator
	        	if (tFinalExp instanceof LocalVariable) {
	        		// A LocalVariable leaf refers to a generator by de Bruijn index; show that
	        		// choice generator's expression instead of the bare variable.
	        		int tDebIndx = ((LocalVariable) tFinalExp).getIndex();
	        		ChoiceGenerator tChGen = (ChoiceGenerator) tPath.getGenerators().getGenerator(tDebIndx);
	        		tFinalExp = tChGen.getExpression();
	        	}
	        	
	        	// Use the expr2string visitor to accept the parameters and return a String
	        	Object [] tParams = new Object[2];
	    	    // The nested Expr2String call gets only {FALSE, context}, not this visitor's path
	    	    // vector.
	    	    tParams[0] = Boolean.FALSE;
	    	    tParams[1] = tContext;
	        	
	        	String tVal = (String) tFinalExp.accept(Visitors.Expr2StringVisitorVar, tParams);
	        	
	    		// find offset of last occ of slash 
	    		int i = tVal.length()-1, iMin = -1;
	    		while(i>iMin && tVal.charAt(i)!='/') i--;

	    		return tVal.substring(i+1);	            	        		
	    	}
	    	else {
	    		// if not for UI display, produce a placeholder referring to the path index
	    		return "${" + tIndx + "}";
	    	}
	    }

	@Override
    public Object visit(AtomicValue atomic, Object params) {
       return (atomic.toString());
    }

	@Override
    public Object visit(BinaryOperatorArith op, Object params) {
        Expression left = op.getLeft();
        Expression right = op.getRight();
        String sleft = (String) left.accept(this, params);
        String sright = (String) right.accept(this, params);
        // Operands are joined to the operator with no spaces, e.g. "a+b".
        return (sleft + op.op() + sright);
    }

	@Override
    public Object visit(ExpressionFunCall funcall, Object params) {
        StringBuffer buf = new StringBuffer();
        // Arguments are rendered with this visitor and separated by ", ", e.g. "f(a, b)"; no
        // arguments gives "f()".
        buf.append(funcall.getFunName() + "(");
        int imax = funcall.argSize();        
        for (int i=0; i< imax ; i++) {
            Expression arg = funcall.getArgValue(i);
            String newarg =(String) arg.accept(this, params);
            if (i != 0)
                buf.append(", ");
            buf.append(newarg);
        }
        buf.append(")");
        return (buf.toString());
    }
}
