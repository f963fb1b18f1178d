/*
 * Walks a constraint, tableau, expression or type tree and rewrites the indices of schema
 * variables and type variables in place, returning null from every visit. An AtomicConstraint
 * hands its first tableau and then each second tableau to the tableau visit. That visit walks each
 * generator's expression and each condition. Generic expressions and types recurse into their
 * children, Skolem functions into their argument vector, and complex types into each field type.
 * The same argument array is passed down the whole walk, so one delta and cutoff apply to every
 * variable reached, and the result shows only in the mutated nodes.
 */
package com.ibm.clio.nrengine.chase;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Vector;

public class shiftGlobalVisitorNoClone extends VisitorImpl{
	
	  /**
	   * Any node kind without its own visit method ends here, so walking an unsupported node fails
	   * with a RuntimeException instead of being skipped.
	   */
	  public Object visit(Node node, Object pair) 
		{
		  throw new RuntimeException("shiftGlobalVisitor: "
				  + "Undefined visit/accept method for node " + node.getClass().getName());
		}

	/*
	 * Add delta to the index of every schema variable and type variable whose
	 * index is equal to or greater than the cutoff, in place.
	 * The data has form Object[] {delta, cutoff, shiftAlsoTypes}.
	 * 
	 */

	//========================= Expression =========================//
	
	
	public Object visit(AtomicConstraint atc, Object arg)
	{
		AtomicTableau T1 = (AtomicTableau)  atc.getFirstTableau().accept(this,arg);
		int numOfSecTbl = atc.getNumSecondTableaux();
		int imax = numOfSecTbl;
		for (int i = 0; i < imax; i++){
			AtomicTableau secTbl = atc.getSecondTableau(i);
			 secTbl.accept(this, arg);
		}
		return null;
	}
	
	public Object visit(AtomicTableau node, Object data)
	{
		GeneratorList gens = node.getGenerators();
		ConditionList conds = node.getConditions();
		GeneratorList newGens = new GeneratorList();
		ConditionList newConds = new ConditionList();
		int n = gens.size();
		for (int i = 0; i < n; i++)
		{
			Generator gen = gens.getGenerator(i);
			 gen.getExpression().accept(this,data);			
		}
		int m = conds.size();
		for (int i = 0; i < m; i++)
		{
			conds.getCondition(i).accept(this,data);
		}
		return null;
	}
	
	public Object visit(Expression node, Object arg)
	{
		// The argument must be an array holding a Boolean at index 2, or this cast throws.
		Boolean shiftAlsoTypes = (Boolean) ((Object[]) arg)[2];
	
		int n = node.getNumChildren();
			for (int i = 0; i < n; i++)
			{
				Node ci = (Node) node.getChild(i);
				 ci.accept(this, arg);			
					
			}									
		return null;
	}	

	public Object visit(SkolemFunction skf, Object arg) 
	{
	    int children = skf.getNumChildren();
	    // A Skolem function with no children has nothing to shift, so its argument vector is not
	    // read.
	    if (children == 0) return null;
	    Vector args = skf.getArgs();
	    int maxi = args.size();	   
	   	for (int i = 0; i < maxi; i++)
	    {
    	      Expression exp = (Expression) args.elementAt(i);
    	      exp.accept(this, arg);    	          	    
	    }
	   	return null;
	}
	
	//========================= Type =========================//
	public Object visit(Type node, Object arg)
	{
		int n = node.getNumChildren();
		for (int i = 0; i < n; i++)
		{
			Node ci = (Node) node.getChild(i);
			ci.accept(this,arg);
	      }		
		return null;
	}
	
	public Object visit(SchemaVariable node, Object arg)
	{
		int delta = ((Integer) ((Object[]) arg)[0]).intValue(); 
		int cutoff = ((Integer) ((Object[]) arg)[1]).intValue(); 
		int x = node.getIndex();		 
		// The test is inclusive: with delta 1 and cutoff 2, indices 0 and 1 stay, 2 becomes 3 and
		// 5 becomes 6.
		if (x >= cutoff) x = x + delta;
		node.setIndex(x);
		return null;
	}
	
	public Object visit(ComplexType node, Object arg)
	{
		AssociativeArray fields = node.getFields();
		int j = fields.size();
	    for (int i = 0; i < j; i++)
	    {
	    	Label key = (Label) fields.keyAt(i);
	    	Type ty = (Type) fields.elementAt(i);
	    	ty.accept(this,arg);
	    }
	    return null;
	}
	
	public Object visit(TypeVariable node, Object arg)
	{
		int delta = ((Integer) ((Object[]) arg)[0]).intValue(); 
		int cutoff = ((Integer) ((Object[]) arg)[1]).intValue(); 
	    int X = node.getIndex();
	    // Same inclusive rule as for schema variables; a negative delta lowers indices, e.g. delta
	    // -1 and cutoff 1 turn 1 into 0 and leave 0 alone.
	    if (X >= cutoff) X=X+delta;
	    node.setIndex(X);
	    return null;
	}

		
}
