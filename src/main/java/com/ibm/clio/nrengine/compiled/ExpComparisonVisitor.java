/*
 * Tests two expressions for structural equality. Call accept with this visitor on one expression,
 * passing the other as data, and get Boolean.TRUE or Boolean.FALSE. Compound nodes compare kind,
 * name or label and arity, then recurse into their children pairwise, stopping at the first
 * mismatch. Leaf nodes compare with equals. A node kind without its own overload falls to the
 * generic visit and throws.
 */
package com.ibm.clio.nrengine.compiled;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;

public class ExpComparisonVisitor extends VisitorImpl {
	  
	     public Object visit(AtomicValue v, Object data) {
	     // No type check here: the result rests entirely on AtomicValue.equals against whatever
	     // data is.
	     if (v.equals(data)) {
	     return Boolean.TRUE;
	     } else {
	     return Boolean.FALSE;
	     }
	     }

	     public Object visit(SkolemFunction sko, Object data) {
	    	 if (!(data instanceof SkolemFunction))
	    		 return Boolean.FALSE;
	    	 SkolemFunction sko2 = (SkolemFunction)data;
	    	 if (!sko.getFunName().equals(sko2.getFunName()))
	    		 return Boolean.FALSE;
	    	 // compare args
	    	 int arg1 = sko.argSize();
	    	 int arg2 = sko2.argSize();
	    	 if (arg1 !=arg2)
	    		 return Boolean.FALSE;
	    	 // Arguments are compared in order. For example, f(x,y) against f(x,z) matches at x
	    	 // and returns FALSE at the second pair.
	    	 for (int i=0;i<arg1;i++) {
	    		 Expression arg1Exp = sko.getArg(i);
	    		 Expression arg2Exp = sko2.getArg(i);
	    		 Boolean status = (Boolean)arg1Exp.accept(this, arg2Exp);
	    		 // Identity comparison works because every overload here returns one of the two
	    		 // Boolean constants.
	    		 if (status == Boolean.FALSE)
	    			 return Boolean.FALSE;
	    	 }
	    		 
	         return Boolean.TRUE;
	     }

	     /**
	      * Reached for any node type without a specific overload, so comparing unsupported
	      * expressions throws instead of returning FALSE.
	      */
	     public Object visit(Node node, Object data){
	     throw new RuntimeException
	     (" ExpComparisonVisitor cannot visit class " +  node.getClass().getName());
	     }

	     public Object visit(UnOpProj unOpPro1, Object data) {
	    	 if (!(data instanceof UnOpProj))
        		return Boolean.FALSE;
	    	 UnOpProj unOpPro2 = (UnOpProj) data;
	    	 if (!unOpPro1.getLabel().equals(unOpPro2.getLabel()))
	    		return Boolean.FALSE; 
	    	 // With the labels equal, the result is whatever comparing the projected
	    	 // subexpressions gives.
	    	 return unOpPro1.getExp().accept(this, unOpPro2.getExp());
	     }

	     public Object visit(SchemaVariable schemaVar1, Object data) {
	     if (!(data instanceof SchemaVariable)) {
	    	 return Boolean.FALSE;
	     }
	     SchemaVariable schemaVar2 = (SchemaVariable)data;
	     if (schemaVar1.equals(schemaVar2)) {
	     return Boolean.TRUE;
	     } else {
	     return Boolean.FALSE;
	     }
	     }

	     public Object visit(ExpressionFunCall sko, Object data) {
	    	 if (!(data instanceof ExpressionFunCall))
	    		 return Boolean.FALSE;
	    	 ExpressionFunCall sko2 = (ExpressionFunCall)data;
	    	 if (!sko.getFunName().equals(sko2.getFunName()))
	    		 return Boolean.FALSE;
	    	 // compare args
	    	 int arg1 = sko.argSize();
	    	 int arg2 = sko2.argSize();
	    	 if (arg1 !=arg2)
	    		 return Boolean.FALSE;
	    	 for (int i=0;i<arg1;i++) {
	    		 Expression arg1Exp = sko.getArgValue(i);
	    		 Expression arg2Exp = sko2.getArgValue(i);
	    		 Boolean status = (Boolean)arg1Exp.accept(this, arg2Exp);
	    		 if (status == Boolean.FALSE)
	    			 return Boolean.FALSE;
	    	 }
	         return Boolean.TRUE;
	     }

	     public Object visit(BinaryOperatorArith op, Object data) {
	    	 if (!(data instanceof BinaryOperatorArith))
	    		 return Boolean.FALSE;
	    	 BinaryOperatorArith op2 = (BinaryOperatorArith)data;
	    	 // The whole operator is compared with equals, not by recursing into its operands.
	    	 if (!op.equals(op2))
	    		 return Boolean.FALSE;
	    	 return Boolean.TRUE;
	     }

	     public Object visit(LocalVariable localVar1, Object data) {
	     if (!(data instanceof LocalVariable)) {
	    	 return Boolean.FALSE;
	     }
	     LocalVariable localVar2 = (LocalVariable)data;
	     if (localVar1.equals(localVar2)) {
	     return Boolean.TRUE;
	     } else {
	     return Boolean.FALSE;
	     }
	     }
}
