/*
 * Builds a renamed copy of a tableau or expression in which each local variable index is replaced
 * by the index it maps to in the AssociativeArray passed as data. That map is keyed by Integer old
 * index and holds Integer new indices. Tableaux are rebuilt generator by generator and through the
 * condition-list visit. Expressions are cloned and each child is replaced by its rebuilt child,
 * and record values get rebuilt field expressions under the same labels. Labels and types are
 * returned as the same objects, so the copy shares them with the input.
 */
package com.ibm.clio.nrengine.chase;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.util.AssociativeArray;

public class shiftLocalVisitor extends VisitorImpl{
	
	  public Object visit(Node node, Object data) 
		{
		  throw new RuntimeException("shiftLocalVisitor::visit(Node, ...): "
				  + "Undefined visit/accept method for node " + node.getClass().getName());
		}

	public Object visit(Label node, Object data)
	{
			return node;
	}

	/*
	 *  Shift all local variables in this expression (as defined by the map in data).
	 *
	 *  Return the new expression.
	 *  
	 *  NOTE: data is AssociativeArray 
	 */
	
	public Object visit(Expression node, Object data) 
	{
		int n = node.getNumChildren();		
	    	Expression newNode = (Expression) node.clone();
			for (int i = 0; i < n; i++)
			{
				Node ci = (Node) node.getChild(i);
				// The rebuilt child is set into the clone at the same position, so the clone holds
				// rebuilt children rather than the input's children.
				ci = (Node) ci.accept(this,data);			
				newNode.setChild(i,ci);
			}									
		return newNode;
	}

	public Object visit(Type node, Object data)
	{
			return node;
	}
	
	/*
	 * In the variable map @ data, retrieve the Integer y that x maps to.
	 * Then return a new local variable with index y.
	 */
	public Object visit(LocalVariable node, Object data)
	{
	   AssociativeArray  varMap= (AssociativeArray) data; 
  	   int x = node.getIndex();
  	   // Every local variable index reachable in the input must be a key of the map; e.g. with the
  	   // map {0 to 2, 1 to 0}, variable 1 comes back as a new variable 0.
  	   Integer y = (Integer) varMap.getElement(new Integer(x));
  	   LocalVariable newNode = (LocalVariable) node.clone();
  	   newNode.setIndex(y);
  	   return newNode;		
	}
		
	public Object visit(AtomicTableau node, Object data)
	{
		GeneratorList gens = node.getGenerators();
		ConditionList conds = node.getConditions();
		GeneratorList newGens = new GeneratorList();
		ConditionList newConds;
		AtomicTableau newT;
		int n = gens.size();
		for (int i = 0; i < n; i++)
		{
			Generator gen = gens.getGenerator(i);
			gen = (Generator) gen.accept(this,data);			
			newGens.addGenerator(gen);
		}
		newConds = (ConditionList) conds.accept(this,data);
		
		newT = new AtomicTableau(newGens, newConds);
		// Root element and schema kind are copied from the input only when the rebuilt tableau has
		// no generators and no conditions.
		if (newGens.size()==0 && newConds.size()==0){
			newT.setRootElement(node.getRootElement());
			newT.setSchemaKind(node.getSchemaKind());
		}		
		return newT;
	}
	
	public Object visit(ConditionList conds, Object data) 
	{

		ConditionList newConds = new ConditionList();
		int m = conds.size();
		for (int i = 0; i < m; i++)
		{
			Expression cond = (Expression) conds.getCondition(i).accept(this,data);
			newConds.addCondition(cond);
		}
	return newConds;
	}
	

	
	public Object visit(Generator gen, Object data)
	{
		Expression exp = gen.getExpression();
		exp = (Expression) exp.accept(this, data);			
		// A ChoiceGenerator stays a ChoiceGenerator; every other generator comes back as a
		// SetGenerator with the same variable name.
		if (gen instanceof ChoiceGenerator){
			return new ChoiceGenerator(gen.getVar(), exp);
		}
		else{
			return new SetGenerator(gen.getVar(), exp);
		}
	}
	
	/*
	 * Here we assume record values contain only exps.
	 */
	public Object visit(RecordValue rcd, Object data) 
	{
		RecordValue newRecord = new RecordValue();
		newRecord.setType(rcd.getType());
		AssociativeArray fields = rcd.getFields();
		int n=fields.size();
		for (int i =0; i < n; i++){
			// Every field key must be an AtomicLabel, or this cast throws.
			AtomicLabel L = (AtomicLabel) fields.keyAt(i);
			Expression ei=(Expression) fields.elementAt(i);
			Expression newEi = (Expression) ei.accept(this, data);
			// If any field rebuilds to null, the whole record visit returns null and the partly
			// built record is dropped.
			if (newEi==null) return null;
			newRecord.addExp(L,newEi);
		}
		return newRecord;
	}
		
}
