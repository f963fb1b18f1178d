/*
 * Renders an expression tree as a string while collecting the XPaths it refers to. The data
 * argument is an Object[] holding a Vector that receives full XPaths, a CanDB and a Context.
 * Projection, choice and variable nodes are looked up as QNodes in the CanDB and converted with
 * CanDB.qnode2XPath. The full path is appended to the vector, and the node is rendered as the
 * path's last step. Function calls, Skolem functions and binary operators recurse with the same
 * data, so every XPath lands in one shared vector in left-to-right order.
 */
package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.chase.CanDB;
import com.ibm.clio.nrengine.chase.QNode;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperator;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;

import java.util.Vector;

public class Qnode2XPathVisitor extends VisitorImpl
{

	public Object visit (Expression exp, Object data)
	{
		// Reached for expression kinds that have no overload below; such a node cannot be
		// rendered.
		throw new RuntimeException("Do not know how to visit class "
				+ exp.getClass().getName());
	}
	
	
	public Object visit (UnOpProj exp, Object data)
	{
		Object[] dataArr = (Object[]) data;
		CanDB canDB = (CanDB) dataArr[1];
		Context ctx = (Context) dataArr[2];
		
		QNode n = canDB.getQNode(exp);
		
		String result = CanDB.qnode2XPath(n, ctx);
		
		int lastIndex = result.lastIndexOf("/");
		
		//store the projected XPath and return the atomic value of that XPath
		((Vector) dataArr[0]).add(result); 
		// For "/a/b/c" this returns "c"; with no '/' lastIndex is -1 and the whole string is
		// returned.
		return new String(result.substring(lastIndex+1));
	}
	
	
	public Object visit (UnOpChoice cho, Object data)
	{
		Object[] dataArr = (Object[]) data;
		CanDB canDB = (CanDB) dataArr[1];
		Context ctx = (Context) dataArr[2];
		
		QNode n = canDB.getQNode(cho);
		
		String result = CanDB.qnode2XPath(n, ctx);
		
		int lastIndex = result.lastIndexOf("/");
		
		//store the choiced XPath and return the atomic value of that XPath
		((Vector) dataArr[0]).add(result); 
		// Same rendering as for projections; only the node kind used to find the QNode differs.
		return new String(result.substring(lastIndex+1));
	}
	
	
	public Object visit(ExpressionVariable  exp, Object data)
	{
		Object[] dataArr = (Object[]) data;
		CanDB canDB = (CanDB) dataArr[1];
		Context ctx = (Context) dataArr[2];
		
		QNode n = canDB.getQNode(exp);
		
		String result = CanDB.qnode2XPath(n, ctx);
		
		int lastIndex = result.lastIndexOf("/");
		
		//store the XPath and return the atomic value of that XPath
		((Vector) dataArr[0]).add(result); 
		// Same rendering as for projections; only the node kind used to find the QNode differs.
		return new String(result.substring(lastIndex+1));
	}
	

	public Object visit (SkolemFunction f, Object data)
	{
		StringBuffer retval = new StringBuffer(f.getFunName() + "(");
		int kmax = f.argSize();
		for (int k = 0; k < kmax; k++) {
			Expression argExp = f.getArg(k);
			if (k != 0)
				retval.append(", ");
			// Each argument is rendered recursively with the same data, so XPaths inside arguments
			// are appended to the shared vector in argument order, and each argument must render
			// to a String.
			String argRes = (String) argExp.accept(this, data);
			retval.append(argRes);
		}
		retval.append(")");
		return retval.toString();
	}

	public Object visit (BinaryOperator exp, Object data)
	{
		// The cast means any BinaryOperator that is not a BinaryOperatorArith throws
		// ClassCastException here.
		Expression expl = ((BinaryOperatorArith) exp).getLeft();
		Expression expr = ((BinaryOperatorArith) exp).getRight();
		String strl = (String) expl.accept(this, data);
		String strr = (String) expr.accept(this, data);
		// No spaces are added, so left "x", op "+" and right "y" give "x+y".
		return new String(strl + ((BinaryOperatorArith) exp).op() + strr);
	}


	public Object visit (ExpressionFunCall f, Object data)
	{
		StringBuffer retval = new StringBuffer(f.getFunName() + "(");
		int kmax = f.argSize();
		for (int k = 0; k < kmax; k++) {
			// Arguments come from getArgValue rather than getArg, but they are rendered like
			// Skolem arguments.
			Expression argExp = f.getArgValue(k);
			if (k != 0)
				retval.append(", ");
			String argRes = (String) argExp.accept(this, data);
			retval.append(argRes);
		}
		retval.append(")");
		return retval.toString();
	}


	public Object visit (AtomicValue v, Object data)
	{
		return v.toString();
	}

	
}
