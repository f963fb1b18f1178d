/*
 * Compiles an atomic query into a Skolem canonical database built from its equality conditions,
 * plus the other conditions and a satisfiability flag. The second constructor does the
 * compilation: it builds the database from the equalities, then checks every other condition
 * against the resulting equivalence classes. A comparison that must fail marks the query
 * unsatisfiable, and one that must hold is dropped. toAtomicQuery rebuilds a query from these
 * parts, and shiftLocal rewrites variables in all three together.
 */
package com.ibm.clio.nrengine.compiled;

import com.ibm.clio.nrengine.chase.QNode;
import com.ibm.clio.nrengine.chase.SkCanDB;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.BinOpGE;
import com.ibm.clio.nrengine.syntax.exp.BinOpGT;
import com.ibm.clio.nrengine.syntax.exp.BinOpLE;
import com.ibm.clio.nrengine.syntax.exp.BinOpLT;
import com.ibm.clio.nrengine.syntax.exp.BinOpNEqual;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorBool;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.Null;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Vector;

public class CompiledQuery {
	private SkCanDB _DB;
	private RecordValue _Output;
	/**
	 * Non-equality conditions are kept beside the database. After compilation, only those the
	 * database could not decide, or that made the query unsatisfiable, remain.
	 */
	private ConditionList _NonCQConds;
	/**
	 * False when a deferred condition is known to fail; isSatisfiable also consults the database.
	 */
	private boolean _satisfiable; 
	
	public CompiledQuery(SkCanDB DB, RecordValue O, ConditionList NonCQConds, boolean satisfiable) {
		_DB=DB; 
		_Output=O; 
		_NonCQConds= NonCQConds; 
		_satisfiable=satisfiable;
	}
	
	public CompiledQuery(AtomicQuery q, Context ctx, int maxDepth) {
		AtomicTableau T = q.getAtomicTableau();
		GeneratorList newGens = T.getGenerators();
		ConditionList conds = T.getConditions(); 
		ConditionList newConds = new ConditionList();
		_NonCQConds = new ConditionList();
		int sz = conds.size();
		for (int i=0;i<sz;i++) {
			Expression cond = conds.getCondition(i);
			// Only BinOpEqual conditions go into the database build; ordering and inequality tests
			// are deferred to the loop below.
			if (cond instanceof BinOpEqual)
				newConds.addCondition(cond);
			else
				_NonCQConds.addCondition(cond);
		}
		AtomicTableau T1 = new AtomicTableau(newGens, newConds);
		_DB = new SkCanDB();
		_DB.build(T1, ctx, maxDepth);
	    _Output = q.getRecordValue();
	    // Variables in the output and in the deferred conditions get database nodes, so the
	    // getQNode lookups below find them even when no equality mentioned them.
	    Vector schemaAndConstants = (Vector)_Output.accept(Visitors.CollectVisitorVar, new Vector());
        schemaAndConstants = (Vector)_NonCQConds.accept(Visitors.CollectVisitorVar, schemaAndConstants);
        _DB.addQNodesForExps(schemaAndConstants);
        _satisfiable = true;
        ConditionList newNonCQConds= new ConditionList();
        int n = _NonCQConds.size();
        for (int i=0;i<n;i++) {
        	 Expression exp = _NonCQConds.getCondition(i);
        	 if (exp instanceof BinaryOperatorBool) {
        		BinaryOperatorBool binOp = (BinaryOperatorBool)exp; 
        		Expression left= binOp.getLeft();
        		Expression right = binOp.getRight();
                // For a comparison against Null, an inequality is dropped, on the assumption that
                // constants differ from Null. Any other operator marks the query unsatisfiable and
                // is kept.
                if (left instanceof Null ||
                   	 right instanceof Null) {
                	 if (binOp instanceof BinOpNEqual) {
        			 // skip over; assuming constants are different than Null;
                	 } else { // for <,>,>=,<=, =  
           			   _satisfiable=false;
           	           newNonCQConds.addCondition(binOp);
                	 }
                 } else {
                			 QNode n1= _DB.getQNode(left);
                     		 QNode n2= _DB.getQNode(right);
                     		
                     		 // Operands in different equivalence classes cannot be decided here,
                     		 // so the condition stays.
                     		 if (n1.find()!=n2.find())
                     			newNonCQConds.addCondition(exp);
                     		 else {
                     			// The operands are forced equal. For example, x < y after x = y is
                     			// unsatisfiable, while x >= y always holds and is dropped. Any
                     			// other operator is kept.
                     			if (binOp instanceof BinOpNEqual || 
                     				binOp instanceof BinOpGT		||
                     				binOp instanceof BinOpLT) {
                     					_satisfiable=false;
                     					newNonCQConds.addCondition(binOp);
                     			}else if (binOp instanceof BinOpGE ||
                     					binOp instanceof BinOpLE) {
                     					    // skip over
                     			} else {  // Equal
                     				newNonCQConds.addCondition(binOp);
                     			}
                     		 }
                	 }	            	
        	 } else 
        		newNonCQConds.addCondition(exp);
                     		 
        }
        _NonCQConds = newNonCQConds;
	}
	
	public AtomicQuery toAtomicQuery() {
		// Equalities from the database come first, then the deferred conditions, under the same
		// generators and output.
		AtomicTableau T=_DB.toUniformSchemeTableau();
		ConditionList conds = T.getConditions();
		ConditionList newConds = new ConditionList(); 
		int n=conds.size();
		for (int i=0;i<n;i++)
			newConds.addCondition(conds.getCondition(i));
		int n1 = _NonCQConds.size();
		for (int i=0;i<n1;i++)
			newConds.addCondition(_NonCQConds.getCondition(i));
		AtomicTableau newT = new AtomicTableau(T.getGenerators(), newConds); 
		AtomicQuery Q = new AtomicQuery(newT, _Output);
		return Q;
	}
	
	public boolean isSatisfiable() {
		if (_DB.isSatisfiable() && _satisfiable)
			return true;
		else
			return false;
	}
	public SkCanDB getCanDB() {
		return _DB;
	}
	public RecordValue getOutput() {
		return _Output;
	}
	public ConditionList getNonCQConds() {
		return _NonCQConds;
	}
	public void shiftLocal(AssociativeArray varMap) {
		_DB.shiftLocal(varMap);
		// Shifted with the same map as the database so the variable references stay in step.
		_Output = (RecordValue)_Output.accept(Visitors.ShiftLocalVisitorVar, varMap);
		_NonCQConds = (ConditionList)_NonCQConds.accept(Visitors.ShiftLocalVisitorVar, varMap);
    }
	public int varNo() {
		return _DB.varSize();
	}
}
