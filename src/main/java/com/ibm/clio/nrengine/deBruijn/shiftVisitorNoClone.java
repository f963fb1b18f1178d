package com.ibm.clio.nrengine.deBruijn;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Pair;

import java.util.Vector;

/**
 * Shifts indices in place. Every variable index at or above the cutoff c gets d added, and lower
 * indices are left alone. The pair argument is always (Integer d, Integer c). Most nodes are
 * changed and returned as they are, while tableaux, generators and constraints are rebuilt as new
 * objects.
 */
public class shiftVisitorNoClone extends VisitorImpl {
	/////////////////////////////////////////////////////////////////////////	
	public Object visit(Node node, Object pair) {
		// Any node class without its own visit overload ends up here, so a new node class needs a
		// matching method or shifting fails at runtime.
		throw new RuntimeException("shiftVisitorNo Clone::visit(Node, ...): Undefined visit/accept method for node " + node.getClass().getName());
	}
	
	/////////////////////////////////////////////////////////////////////////	
	public Object visit(Label node, Object pair) {
		// Labels hold no index, so they come back untouched.
		return node;
	}

	/////////////////////////////////////////////////////////////////////////
	/** Generic visit for operators, functions and skolem terms.
	 *  Propagate up through own subtree, and convert own type.
	 */
	/////////////////////////////////////////////////////////////////////////
	public Object visit(Expression node, Object pair) {
		// Propagate through children
		int n = node.getNumChildren();
    for (int i = 0; i < n; i++) {
    	Node ci = (Node) node.getChild(i);
    	ci = (Node)ci.accept(this, pair);
    	node.setChild(i, ci);
    }
    
    // Convert type
    Type ty = (Type)node.getType().accept(this, pair);
    node.setType(ty);
    
		return node; 
	}
	
	/////////////////////////////////////////////////////////////////////////
	/** Generic visit for type expressiones (operators and complex types).
	 *  Propagate up through own subtree.
	 */
	/////////////////////////////////////////////////////////////////////////
	public Object visit(Type node, Object pair) {
		// Propagate through children
		int n = node.getNumChildren();
    for (int i = 0; i < n; i++) {
    	Node ci = (Node) node.getChild(i);
    	ci = (Node)ci.accept(this, pair);
    	node.setChild(i, ci);
    }
    
		return node; 
	}
	
	/////////////////////////////////////////////////////////////////////////
	/** Convert own index, and propagate to type encoding
	 *  @pair the pair (d, c): the shift amount and the cutoff index.
	 */
	/////////////////////////////////////////////////////////////////////////
	public Object visit(ExpressionVariable node, Object pair) {
		int d = ((Integer)((Pair)pair).getFirst()).intValue();
		int c = ((Integer)((Pair)pair).getSecond()).intValue();
		
		// Convert own index
		int x = node.getIndex();
		// Indices below c refer to binders inside the term being shifted and must not move. For
		// example, with d=2 and c=1, index 0 stays 0 and index 3 becomes 5.
		if (x >= c) {
			x =  x+d;
		}
    node.setIndex(x);
	
		// Visit type substree
    Type ty = (Type)node.getType().accept(this, pair);
    node.setType(ty);
	
		return node;
	}
	
	/////////////////////////////////////////////////////////////////////////
	/*	(complexType \alpha) := T1 x ... x Tn */ 
	/////////////////////////////////////////////////////////////////////////
	public Object visit(ComplexType node, Object pair) {
		AssociativeArray fields = node.getFields();
		int j = fields.size();
		
   	// Field types are replaced in the same array, keeping their positions.
   	for (int i = 0; i < j; i++) {
			Type ty = (Type)fields.elementAt(i);
    	Type Ti = (Type)ty.accept(this, pair);
      fields.setElementAt(i, Ti);
    }
		return node; 
	}	

	/////////////////////////////////////////////////////////////////////////
	// Convert the index of a variable
	/////////////////////////////////////////////////////////////////////////
	public Object visit(TypeVariable node, Object pair) {
		int d = ((Integer)((Pair)pair).getFirst()).intValue();
		int c = ((Integer)((Pair)pair).getSecond()).intValue();
		
		// Convert index of type variable
		int X = node.getIndex();
		// Same rule as for expression variables: with the same (d, c), type and expression indices
		// move together.
		if (X >= c) {
			X =  X+d;
		}
    node.setIndex(X);
		return node;
	}

	/////////////////////////////////////////////////////////////////////////
	/** Shift (d,c)T	 
	 *  @pair the pair (d, c): the shift amount and the cutoff index.
	 */
	/////////////////////////////////////////////////////////////////////////
	public Object visit(AtomicTableau node, Object pair) {
		int d = ((Integer)((Pair)pair).getFirst()).intValue();
		int c = ((Integer)((Pair)pair).getSecond()).intValue();
		
		GeneratorList gens = node.getGenerators();
		ConditionList conds = node.getConditions();
		Generator gen; 
		GeneratorList newGens = new GeneratorList();
		Expression cond; 
		ConditionList newConds = new ConditionList();
		
		// Each generator needs to take into account prior generators for index displacement.
		int n = gens.size();
  	// Generator i lies under the i generators before it, so its cutoff is c+i. With c=0, the third
  	// generator is shifted with cutoff 2.
  	for (int i = 0; i < n; i++) {
  		gen = gens.getGenerator(i);
  		gen = (Generator)gen.accept(this, new Pair(new Integer(d), new Integer(c+i)));
  		newGens.addGenerator(gen);
  	}
		
  	// Each condition needs to take into account all generators for index displacement.
  	// The generators are taken into account in the 2nd component of the pair.
  	int m = conds.size();
  	for (int i = 0; i < m; i++) {
  		// Conditions lie under all n generators, so every condition uses cutoff c+n.
  		cond = (Expression)conds.getCondition(i).accept(this, new Pair(new Integer(d), new Integer(c+n)));
  		newConds.addCondition(cond);
  	}
  	
  	AtomicTableau newT = new AtomicTableau(newGens, newConds);
  	
  	// If the tableau does not have generators and conditions, we need to propagate the schema kind and the root element too
  	if (newGens.size() == 0 && newConds.size() == 0) {
  		newT.setRootElement(node.getRootElement());
  		newT.setSchemaKind(node.getSchemaKind());
  	}
		return newT;
	}	
	
	/////////////////////////////////////////////////////////////////////////
	/** Shift (d,c)E	 
	 *  @pair the pair (d, c): the shift amount and the cutoff index.
	 */
	/////////////////////////////////////////////////////////////////////////
	public Object visit(Generator gen, Object pair) {
		// The variable is a name, not an index, so it is kept. Any generator that is not a
		// SetGenerator is rebuilt as a ChoiceGenerator.
		String var = gen.getVar(); // No displacement required;
		Expression exp = (Expression)gen.getExpression().accept(this, pair);
		if (gen instanceof SetGenerator) {
			return new SetGenerator(var, exp);
		}
		else {
			return new ChoiceGenerator(var, exp);
		}
	}	
	
	/////////////////////////////////////////////////////////////////////////	
	/** Shift (d,c) C	 
	 *  @pair the pair (d, c): the shift amount and the cutoff index.
	 */
	/////////////////////////////////////////////////////////////////////////	
	public Object visit(AtomicConstraint node, Object pair) {		
		int d = ((Integer)((Pair)pair).getFirst()).intValue();
		int c = ((Integer)((Pair)pair).getSecond()).intValue();
		
		//  Visit T1
		AtomicTableau T1 = node.getFirstTableau();
   	// The first tableau is shifted with the caller's (d, c) unchanged.
   	AtomicTableau newT1 = (AtomicTableau)T1.accept(this, pair);
    // n is read from the original T1; its shifted copy has the same number of generators.
    int n = T1.getGenerators().size();		
		
		int numOfSecTablx = node.getNumSecondTableaux();
		Vector secTblx	= new Vector(numOfSecTablx);
		
		AtomicTableau T2	= null;
		AtomicTableau newT2	= null;
	    for (int i = 0, imax = numOfSecTablx; i < imax; i++) {
    	   T2 = node.getSecondTableau(i);
    	   // Second tableaux lie under the first tableau's generators, so their cutoff is c+n. A
    	   // T1 with 2 generators and c=0 gives cutoff 2.
    	   newT2 = (AtomicTableau)T2.accept(this, new Pair(new Integer(d), new Integer(c+n)));
    	   secTblx.add(newT2);
    }
 		return new AtomicConstraint(newT1, secTblx); 	
	}
}
