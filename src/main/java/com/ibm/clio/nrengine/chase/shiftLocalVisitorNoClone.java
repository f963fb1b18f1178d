/*
 * Shifts local variable indices in place by a fixed amount. The tableau visit walks each
 * generator's expression and each condition, expressions recurse into their children, and each
 * local variable adds the Integer passed as data to its index. There is no map or cutoff here, so
 * every local variable reached moves by the same amount. Every visit returns null, and labels are
 * left untouched.
 */
package com.ibm.clio.nrengine.chase;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.types.Label;

public class shiftLocalVisitorNoClone  extends VisitorImpl{
	
	  public Object visit(Node node, Object data) 
		{
		  throw new RuntimeException("shiftLocalVisitor::visit(Node, ...): "
				  + "Undefined visit/accept method for node " + node.getClass().getName());
		}

	public Object visit(Label node, Object data)
	{
			return null;
	}

	/*
	 *  Shift all local variables in this expression in place by the amount in data.
	 *  
	 *  NOTE: data is Integer 
	 */
	
	public Object visit(Expression node, Object data) 
	{
		int n = node.getNumChildren();		
			for (int i = 0; i < n; i++)
			{
				Node ci = (Node) node.getChild(i);
				ci = (Node) ci.accept(this,data);			
			}									
		return null;
	}
	
	/*
	 * Add the shift amount @ data to the index of this local variable.
	 */
	public Object visit(LocalVariable node, Object data)
	{
	   int shiftAmount = ((Integer) data).intValue(); 
  	   int x = node.getIndex();
  	   // No cutoff applies: with a shift of 2, index 0 becomes 2 and index 1 becomes 3.
  	   node.setIndex(x+shiftAmount);
  	   return null;
	}
		
	public Object visit(AtomicTableau node, Object data)
	{
		GeneratorList gens = node.getGenerators();
		ConditionList conds = node.getConditions();
		int n = gens.size();
		for (int i = 0; i < n; i++)
		{
			Generator gen = gens.getGenerator(i);
			gen.accept(this,data);			
		}
		int  m = conds.size();
		for (int i = 0; i < m; i++)
		{
			conds.getCondition(i).accept(this,data);
		}
		return null;
	}
	
	public Object visit(Generator gen, Object data)
	{
		Expression exp = gen.getExpression();
		exp.accept(this, data);			
		return null;
	}
}
