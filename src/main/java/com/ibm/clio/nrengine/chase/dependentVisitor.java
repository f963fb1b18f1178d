package com.ibm.clio.nrengine.chase;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;

/**
 * Answers whether an expression mentions one given local variable, passed as data.
 */
public class dependentVisitor extends VisitorImpl{
	
	  /**
	   * Reached for node kinds with no more specific visit method here, so each new node kind this
	   * visitor meets needs its own overload.
	   */
	  public Object visit(Node node, Object data) 
		{
		  throw new RuntimeException("dependentVisitor::visit(Node, ...): "
				  + "Undefined visit/accept method for node " + node.getClass().getName());
		}

	/*
	 * 
	 * If this expression depends on y @ data then return Boolean.TRUE, else return Boolean.FALSE
	 * 
	 * Its data is a LocalVariable.
	 * 
	 */
	public Object visit(Expression node, Object data)
	{
		int n = node.getNumChildren();
		for (int i = 0; i < n; i++)
		{
			Node ci = (Node) node.getChild(i);
			// Every child visit must return a Boolean. The loop stops at the first child that
			// depends.
			Boolean doesDepend = (Boolean) ci.accept(this,data);
			if (doesDepend.booleanValue()) return Boolean.TRUE;			
		}
		return Boolean.FALSE;
	}
	/*
	 * Check if this local variable equals the shifted var @ data.
	 */
	public Object visit(LocalVariable node, Object data)
	{
		// The match is whatever node.equals(data) decides.
		if (node.equals(data)) return Boolean.TRUE;
		return Boolean.FALSE;	
	}

}
