/*
 * Replaces paths that start at one local variable with the matching expressions from a rule
 * query's output record, rebuilding only the nodes that change. Each visit method takes data as an
 * Object array holding the variable index as an Integer and the rule AtomicQuery. It recurses
 * through accept with that same data and returns a Vector with a Boolean modified flag at position
 * 0 and the resulting node at position 1. Projection and choice paths that isFromSpecVar accepts
 * are turned into a path string and resolved through getSourceExpression against the rule's record
 * value. These helpers and trimBefore come from RWAbstractSubstVisitor.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.AtomicValue;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperator;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorBool;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.Null;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpDesc;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Vector;

public class RWLocalSubstVisitor extends RWAbstractSubstVisitor {
	// **********************************************************************
	// constants
	// **********************************************************************
	private static final int modified = 0; 
	/**
	 * Positions in every result Vector: modified (0) holds the Boolean flag and valueat (1) the
	 * node; each method adds them in this order.
	 */
	private static final int valueat = 1;
	private static final Boolean boolTrue = new Boolean(true);
	private static final Boolean boolFalse = new Boolean(false);

	// **********************************************************************
	// Implementation of visit(Node, data)
	// **********************************************************************
	public Object visit(Node node, Object data) {
		// Node classes without their own overload end here, so a new node type needs a visit
		// method before it can pass through substitution.
		throw new RuntimeException("RWLocalSubstVisitor::visit(Node, ...): Undefined visit/accept method for node " +
				node.getClass().getName());		
	}
	
	public Object visit(Null node, Object data) {
		// Null constants and atomic values hold no path to substitute, so they are returned
		// unchanged with a false flag.
		Vector result = new Vector();
		result.addElement(boolFalse);
		result.addElement(node);
		return (Object)result;				
	}

	public Object visit(AtomicValue node, Object data) {
		Vector result = new Vector();
		result.addElement(boolFalse);
		result.addElement(node);
		return (Object)result;				
	}

	public Object visit(LocalVariable node, Object data) {				
		//
		// After consolidation, no redundant generator should present.
		//
		throw new RuntimeException(
			"No redundant generator should present after consolidation!");		
	}
	
	public Object visit(UnOpProj node, Object data) {
		Vector result = new Vector();

		// Pair up the specified and source proj
		
		int varIdx = ((Integer)(((Object [])data)[0])).intValue();
		AtomicQuery ruleQry = (AtomicQuery)(((Object [])data)[1]);
		RecordValue ruleRV = ruleQry.getRecordValue();		
				
		// When isFromSpecVar accepts this projection for varIdx, the whole projection is replaced
		// by one expression from ruleRV. Inner subexpressions are not visited in either branch.
		if (isFromSpecVar(node, varIdx, true)) { // in span
			// trim off the leading var
			String pathStr = node.toString();
			pathStr = trimBefore(pathStr, '.');
			
			// get corr exp from ruleRV
			Expression ret = getSourceExpression(pathStr, ruleRV);
			
			// The expression returned by getSourceExpression is reported as modified regardless of
			// its content, so every parent rebuilds itself around it.
			result.addElement(boolTrue);
			result.addElement((Object)ret);
		} else {
			result.addElement(boolFalse);
			result.addElement((Object)node);
		}
		return (Object)result;		
	}

	public Object visit(UnOpChoice node, Object data) {
		Vector result = new Vector();
				
		int varIdx = ((Integer)(((Object [])data)[0])).intValue();
		AtomicQuery ruleQry = (AtomicQuery)(((Object [])data)[1]);
		RecordValue ruleRV = ruleQry.getRecordValue();		
			
		// The choice's inner expression is cast to UnOpProj, so a choice applied to any other kind
		// of expression fails here with a ClassCastException.
		UnOpProj proj = (UnOpProj) node.getExp();
		if (isFromSpecVar(proj, varIdx, true)) { // in span
			// trim off the leading var
			String pathStr = proj.toString() + "." + node.getLabel().toString();
			// The lookup path is the projection's string, then '.', then the choice label, passed
			// through trimBefore at '.'. The choice label is therefore part of the key looked up
			// in ruleRV.
			pathStr = trimBefore(pathStr, '.');			
						
			// get corr exp from ruleRV
			Expression ret = getSourceExpression(pathStr, ruleRV);
		
			result.addElement(boolTrue);
			result.addElement((Object)ret);
		} else {
			result.addElement(boolFalse);
			result.addElement((Object)node);
		}		
		return (Object)result;				
	}

	public Object visit(UnOpDesc node, Object data) {
		// Descendant operators are not supported by substitution; meeting one aborts the rewrite.
		throw new RuntimeException("UnOpDesc should never be encounted during rewriting");		
	}

	public Object visit(SkolemFunction node, Object data) {
		Vector result = new Vector();
		boolean isModified = false;
		// Arguments are substituted one by one into a fresh function node, which is returned only
		// if at least one argument changed; otherwise the original node is reused.
		SkolemFunction newNode = new SkolemFunction(
				node.getFunName(), node.getType());
		for(int i = 0; i < node.argSize(); i++) {
		
			Expression exp = node.getArg(i);
			Vector res = (Vector)exp.accept(this, data);
			if (((Boolean)res.elementAt(modified)).booleanValue()) {
				isModified = true;				
				Expression tempexp = (Expression)res.elementAt(valueat);
				newNode.addArg(tempexp);
			} else
				newNode.addArg(exp);
		}
				
		if (isModified) {
			newNode.setType(node.getType());
			result.addElement(boolTrue);
			result.addElement(newNode);		
		} else {
			result.addElement(boolFalse);
			result.addElement(node);
		}		
		return (Object)result;	
	}

 	public Object visit(BinaryOperator node, Object data) {
		Vector result = new Vector();
		
		// Both operands are always visited, so a path on each side is substituted independently.
		boolean isLeftModified = false, isRightModified = false;
		Expression left = node.getLeft();
		Vector res = (Vector)left.accept(this, data);
		if (((Boolean)res.elementAt(modified)).booleanValue()) {
			isLeftModified = true;
			left = (Expression)res.elementAt(valueat);
		}

		Expression right = node.getRight();
		res = (Vector)right.accept(this, data);
		if (((Boolean)res.elementAt(modified)).booleanValue()) {
			isRightModified = true;
			right = (Expression)res.elementAt(valueat);
		}

		if (!(isLeftModified || isRightModified)) {
			result.addElement(boolFalse);
			result.addElement(node);
		} else {
			// The rebuilt operator is node.clone() cast to BinaryOperatorBool, given the possibly
			// substituted operands and the original type.
			BinaryOperatorBool newNode = (BinaryOperatorBool)node.clone();
			newNode.setType(node.getType());
			newNode.setLeft(left);
			newNode.setRight(right);	
			result.addElement(boolTrue);
			result.addElement(newNode);
		}
		return (Object)result;	
	}

    	public Object visit(Generator node, Object data) {
		Vector result = new Vector();
		
		Expression exp = node.getExpression();
		// Only the range expression is substituted; the bound variable and the generator kind
		// (choice or set) are kept as they are.
		Vector res = (Vector)exp.accept(this, data);
		if (((Boolean)res.elementAt(modified)).booleanValue()) {
			Expression tempexp = (Expression)res.elementAt(valueat);
			if (node instanceof ChoiceGenerator) {
				result.addElement(boolTrue);
				result.addElement(new ChoiceGenerator(node.getVar(), tempexp));
			} else if (node instanceof SetGenerator) {
				result.addElement(boolTrue);
				result.addElement(new SetGenerator(node.getVar(), tempexp));
			} else
				throw new RuntimeException(
					"EntityGenerator should not appear in type-checked query");
		} else {
			result.addElement(boolFalse);
			result.addElement(node);
		}
		return (Object)result;	
	}

    	public Object visit(RecordValue node, Object data) {
		Vector result = new Vector();
		boolean isModified = false;

		// Each field expression is substituted by position, and labels are copied across so the
		// new record keeps the same labels in the same order.
		AssociativeArray newFields = new AssociativeArray();
		for(int i = 0; i < node.getFieldSize(); i++) {
		
			Expression exp = node.getExpByPosition(i);
			Vector res = (Vector)exp.accept(this, data);
			if (((Boolean)res.elementAt(modified)).booleanValue()) {
				isModified = true;				
				Expression tempexp = (Expression)res.elementAt(valueat);
				newFields.forceAddElement(node.getLabelByPosition(i), tempexp);
			} else
				newFields.forceAddElement(node.getLabelByPosition(i), exp);				
		}
				
		if (isModified) {
			RecordValue newRV = new RecordValue();
			newRV.setFields(newFields);
			newRV.setType(node.getType());			
			result.addElement(boolTrue);
			result.addElement(newRV);		
		} else {
			result.addElement(boolFalse);
			result.addElement(node);
		}		
		return (Object)result;	
	}

	public Object visit(ConditionList node, Object data) {
		Vector result = new Vector();
		boolean isModified = false;
		
		// A null condition list is reported as not modified with null at valueat.
		if (node == null) {
			result.addElement(boolFalse);
			result.addElement(node);
			return (Object)result;	
		}
	
		ConditionList newNode = new ConditionList();
		// Conditions are visited in order and copied into a new list, which is returned only if at
		// least one was substituted.
		for(int i = 0; i < node.size(); i++) {
		
			Expression cond = node.getCondition(i);
			Vector res = (Vector)cond.accept(this, data);
			if (((Boolean)res.elementAt(modified)).booleanValue()) {
				isModified = true;				
				Expression tempcond = (Expression)res.elementAt(valueat);
				newNode.addCondition(tempcond);
			} else
				newNode.addCondition(cond);
		}
				
		if (isModified) {
			result.addElement(boolTrue);
			result.addElement(newNode);
		} else {
			result.addElement(boolFalse);
			result.addElement(node);
		}		
		return (Object)result;	
	}

    	public Object visit(GeneratorList node, Object data) {
		Vector result = new Vector();
		boolean isModified = false;
		
		if (node == null) {
			result.addElement(boolFalse);
			result.addElement(node);
			return (Object)result;	
		}
	
		GeneratorList newNode = new GeneratorList();
		// Generators are handled like conditions: visited in order, with the rebuilt list used
		// only when some generator changed.
		for(int i = 0; i < node.size(); i++) {
		
			Generator gen = node.getGenerator(i);
			Vector res = (Vector)gen.accept(this, data);
			if (((Boolean)res.elementAt(modified)).booleanValue()) {
				isModified = true;				
				Generator tempgen = (Generator)res.elementAt(valueat);
				newNode.addGenerator(tempgen);
			} else
				newNode.addGenerator(gen);
		}
				
		if (isModified) {
			result.addElement(boolTrue);
			result.addElement(newNode);
		} else {
			result.addElement(boolFalse);
			result.addElement(node);
		}		
		return (Object)result;	
	}

    	public Object visit(AtomicTableau node, Object data) {
		Vector result = new Vector();
		
		boolean isGenModified = false, isCondModified = false;
		GeneratorList gens = node.getGenerators();
		ConditionList conds = node.getConditions();
		
		// The generators are substituted before the conditions. A change in either list leads to a
		// new tableau built from both current lists.
		Vector res = (Vector)gens.accept(this, data);
		if (((Boolean)res.elementAt(modified)).booleanValue()) {
			isGenModified = true;
			gens = (GeneratorList)res.elementAt(valueat);
		}
				
		res = (Vector)conds.accept(this, data);
		if (((Boolean)res.elementAt(modified)).booleanValue()) {
			isGenModified = true;
			conds = (ConditionList)res.elementAt(valueat);
		}

		if (!(isGenModified || isCondModified)) {
			result.addElement(boolFalse);
			result.addElement(node);
		} else {
			AtomicTableau newNode = new AtomicTableau(gens, conds);
			result.addElement(boolTrue);
			result.addElement(newNode);
		}
		return (Object)result;	
	}

    	public Object visit(AtomicQuery node, Object data) {
		Vector result = new Vector();
		
		boolean isATModified = false, isRVModified = false;
		AtomicTableau at = node.getAtomicTableau();
		
		// The tableau and output record are visited with the same variable index and rule query,
		// so substitution covers the generators, conditions and returned fields alike.
		Vector res = (Vector)at.accept(this, data);
		if (((Boolean)res.elementAt(modified)).booleanValue()) {
			isATModified = true;
			at = (AtomicTableau)res.elementAt(valueat);
		}
		
		RecordValue rv = node.getRecordValue();
		res = (Vector)rv.accept(this, data);
		if (((Boolean)res.elementAt(modified)).booleanValue()) {
			isRVModified = true;
			rv = (RecordValue)res.elementAt(valueat);
		}

		if (!(isATModified || isRVModified)) {
			result.addElement(boolFalse);
			result.addElement(node);
		} else {
			// The rebuilt query keeps the original query's type.
			AtomicQuery newNode = new AtomicQuery(at, rv);
			newNode.setType(node.getType());
			result.addElement(boolTrue);
			result.addElement(newNode);
		}
		return (Object)result;	
	}
}
