/*
 * Substitutes argument references in an expression tree with the expressions at the matching
 * positions of a parameter Vector, which travels as the visitor's data argument. Arithmetic
 * operators and function calls are rebuilt as new nodes from their rewritten operands. Atomic
 * values are cloned, and expression variables are returned unchanged.
 */
package com.ibm.clio.nrengine.syntax.exp;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;

import java.util.Vector;

/**
  Replaces all occurences of ArgReferences with expressions taken from a Vector of parameters.
 */

public class ParamLiberatorVisitor extends VisitorImpl
{

    /**
       Generic node visitation.
    */
    public Object visit(Node node, Object context)
    {
		// Fails with the node's class name, so a node type this visitor has no case for is
		// reported instead of being passed through untouched.
		throw new RuntimeException("ParamLiberatorVisitor::visit(Node, ...): " +
								   "Undefined visit/accept method for node " +
								   node.getClass().getName());
    }

    /**
       Default behavior for leaves.
    */
    public Object visit(ExpressionVariable node, Object params)
    {
		// The same variable object is returned, so the result tree shares it with the input tree.
		return node;
    }
	
	/** 
		Replaces the argument reference with the referenced parameter.
	*/
	
    public Object visit(ArgReference arg, Object data)
    {
		Vector params = (Vector) data;
		// The reference's value is a position in the parameter Vector: a value of 1 with params
		// [a, b] selects b.
		Expression par = (Expression) params.elementAt(arg.getArg().getValue());
		// The chosen parameter is visited with the same Vector, so any argument references inside
		// it are replaced as well.
		return par.accept(this, data);
    }
	
    
    /**
       Default behavior for leaves.
    */
    public Object visit(AtomicValue atomic, Object params)
    {
		return atomic.clone();
    }
	
	public Object visit(BinOpAdd op, Object params)
	{
		Expression left = op.getLeft();
		Expression right = op.getRight();
		left = (Expression) left.accept(this, params);
		right = (Expression) right.accept(this, params);
		// Both operands are rewritten before a new node is built, so the input operator is not
		// modified; the subtraction, multiplication and division cases below work the same way.
		return new BinOpAdd(left, right);
	}

	public Object visit(BinOpSub op, Object params)
	{
		Expression left = op.getLeft();
		Expression right = op.getRight();
		left = (Expression) left.accept(this, params);
		right = (Expression) right.accept(this, params);
		return new BinOpSub(left, right);
	}

	public Object visit(BinOpMul op, Object params)
	{
		Expression left = op.getLeft();
		Expression right = op.getRight();
		left = (Expression) left.accept(this, params);
		right = (Expression) right.accept(this, params);
		return new BinOpMul(left, right);
	}
	
	public Object visit(BinOpDiv op, Object params)
	{
		Expression left = op.getLeft();
		Expression right = op.getRight();
		left = (Expression) left.accept(this, params);
		right = (Expression) right.accept(this, params);
		return new BinOpDiv(left, right);
	}
	
	
	public Object visit(ExpressionFunCall funcall, Object params) 
	{
		// The new call keeps the same function and receives the rewritten arguments in their
		// original order.
		ExpressionFunCall retFun = new ExpressionFunCall(funcall.getFun());
		int imax = funcall.argSize();
		for (int i=0; i < imax; i ++) {
			Expression arg = funcall.getArgValue(i);
			Expression newarg = (Expression) arg.accept(this, params);
			retFun.pushArgValue(newarg);
		}
		return retFun; 
	}


}
