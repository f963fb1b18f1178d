/*
 * Shifts the indexes of local variables in a query expression tree by a fixed amount and rebuilds
 * only the nodes whose subtrees changed. Each visit method receives data as an Object array
 * holding the shift amount and the first index to shift. It recurses into child nodes through
 * accept with that same data. It returns a Vector whose element 0 is a Boolean modified flag and
 * element 1 the resulting node. Unchanged nodes are returned as themselves, so parents can reuse
 * untouched subtrees, while changed nodes are new objects that carry the original node's type.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperator;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorBool;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpDesc;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Vector;

public class RWLocalIncrVisitor extends VisitorImpl {
	// **********************************************************************
	// constants
	// **********************************************************************
	private static final int modified = 0; 
	/**
	 * Positions in every result Vector: modified (0) holds the Boolean flag and valueat (1) the
	 * rewritten or original node. Each method must add elements in exactly this order for callers'
	 * elementAt reads to work.
	 */
	private static final int valueat = 1;
	/**
	 * Shared Boolean instances placed in result Vectors; callers read them with booleanValue
	 * rather than comparing identities.
	 */
	private static final Boolean boolFalse = new Boolean(false);
	private static final Boolean boolTrue = new Boolean(true);

	// **********************************************************************
	// Implementation of visit(Node, data)
	// **********************************************************************
	/**
	 * data[0]: the amount of shift
	 * data[1]: the first variable index that needs to shift.
	 */
	public Object visit(Node node, Object data) {
		// Any node class without a dedicated overload lands here, so adding a new node type to the
		// syntax needs a matching visit method or the rewrite stops with this exception.
		throw new RuntimeException("RWLocalIncrVisitor::visit(Node, ...): Undefined visit/accept method for node " +
				node.getClass().getName());		
	}
	
	public Object visit(Label node, Object data) {
		// Labels hold no local variables, so only the false flag is returned and there is no
		// element at valueat; a caller must read the flag before asking for element 1.
		Vector result = new Vector(); //false               
		result.addElement(boolFalse);
		return result;
	}

	/**
	 * Expressions without a more specific overload are treated as holding no variables and yield
	 * only the false flag, with no node at valueat.
	 */
	public Object visit(Expression node, Object data) {               
		Vector result = new Vector(); //false     
		result.addElement(boolFalse);		
		return result;
	}
	
	/**
	 * Types hold no local variables, so, as for labels, only the false flag is returned.
	 */
	public Object visit(Type node, Object data) {               
		Vector result = new Vector(); //false     
		result.addElement(boolFalse);		
		return result;
	}

	public Object visit(LocalVariable node, Object data) {                                             
		Vector result = new Vector();
		 //data[0]: the amount of shift
		 //data[1]: the first variable index that needs to shift.
		int curIdx = node.getIndex();
		// data[1] is the first index to shift; variables below it keep their index and are
		// reported as not modified.
		int start = ((Integer)(((Object [])data)[1])).intValue();
		if (curIdx < start) {
			result.addElement(boolFalse);
			return (Object)result;			
		}
		// Example: with data {2, 3}, a variable at index 5 becomes 7 and one at index 1 stays 1.
		// The new index is set on the object returned by node.clone(), not on node itself.
		int incr = ((Integer)(((Object [])data)[0])).intValue();
		LocalVariable newNode = (LocalVariable)node.clone();
		newNode.setIndex(node.getIndex() + incr);
		result.addElement(boolTrue);
		result.addElement(newNode);
		return (Object)result;			
	}
	
	public Object visit(UnOpProj node, Object data) {
		Vector result = new Vector();
		
		Expression exp = node.getExp();
		// The projected expression is shifted first, and a new projection with the same label and
		// type is built only when it changed.
		Vector res = (Vector)exp.accept(this, data);
		if (((Boolean)res.elementAt(modified)).booleanValue()) {
			Expression tempexp = (Expression)res.elementAt(valueat);
			UnOpProj newNode 
				= new UnOpProj(tempexp, node.getLabel());
			newNode.setType(node.getType());
			result.addElement(boolTrue);
			result.addElement(newNode);
		} else {
			result.addElement(boolFalse);
			result.addElement(node);
		}
		return (Object)result;		
	}

	public Object visit(UnOpChoice node, Object data) {
		Vector result = new Vector();
		
		Expression exp = node.getExp();
		// Same scheme as the projection case: the inner expression is shifted and a new choice
		// with the original label and type is built only on change.
		Vector res = (Vector)exp.accept(this, data);
		if (((Boolean)res.elementAt(modified)).booleanValue()) {
			Expression tempexp = (Expression)res.elementAt(valueat);
			UnOpChoice newNode 
				= new UnOpChoice(tempexp, node.getLabel());
			newNode.setType(node.getType());			
			result.addElement(boolTrue);
			result.addElement(newNode);
		} else {
			result.addElement(boolFalse);
			result.addElement(node);
		}
		return (Object)result;		
	}

	public Object visit(UnOpDesc node, Object data) {
		// Descendant operators are not handled by this rewrite; meeting one aborts it with an
		// exception.
		throw new RuntimeException(
			"UnOpDesc should never be encountered during rewriting");		
	}

	public Object visit(SkolemFunction node, Object data) {
		Vector result = new Vector();
		boolean isModified = false;
		// The new function is filled argument by argument during the scan. It is discarded when no
		// argument changed, in which case the original node is returned.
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
		
		// Both operands are always visited, even after the left one changed, so each side is
		// shifted independently.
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
			// The rebuilt operator comes from node.clone() cast to BinaryOperatorBool and then
			// receives the possibly rewritten left and right operands.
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
		// Only the generator's range expression is shifted. The bound variable from getVar is
		// passed on unchanged, and the generator kind is kept by testing its subclass.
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
					"EntityGenerator can not appear in type-checked query");
		} else {
			result.addElement(boolFalse);
			result.addElement(node);
		}
		return (Object)result;	
	}

    public Object visit(GeneratorList node, Object data) {
		Vector result = new Vector();
		boolean isModified = false;
		
		// A null list is reported as not modified with null at valueat.
		if (node == null) {
			result.addElement(boolFalse);
			result.addElement(node);
			return (Object)result;	
		}
	
		GeneratorList newNode = new GeneratorList();
		// Generators are visited in order, and the new list keeps that order, holding rewritten
		// generators where they changed and the originals elsewhere.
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

	public Object visit(ConditionList node, Object data) {
		Vector result = new Vector();
		boolean isModified = false;
		
		if (node == null) {
			result.addElement(boolFalse);
			result.addElement(node);
			return (Object)result;	
		}
	
		ConditionList newNode = new ConditionList();
		// Conditions are handled like generators: visited in order and copied into a new list that
		// is returned only if at least one changed.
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

	public Object visit(AtomicTableau node, Object data) {
		Vector result = new Vector();
		
		boolean isGenModified = false, isCondModified = false;
		GeneratorList gens = node.getGenerators();
		ConditionList conds = node.getConditions();
		
		// The generator list is visited before the condition list. A change in either one produces
		// a new tableau built from both current lists.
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

   	public Object visit(RecordValue node, Object data) {
		Vector result = new Vector();
		boolean isModified = false;

		// Fields are copied by position into a new associative array, pairing each label with its
		// rewritten or original expression, so labels and field order are preserved.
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

	public Object visit(AtomicQuery node, Object data) {
		Vector result = new Vector();
		
		boolean isATModified = false, isRVModified = false;
		AtomicTableau at = node.getAtomicTableau();
		
		// The tableau and the output record are shifted with the same data, so indexes stay
		// consistent between generators, conditions and the record fields that refer to them.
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
			// The rebuilt query takes the possibly rewritten tableau and record value and keeps
			// the original query type.
			AtomicQuery newNode = new AtomicQuery(at, rv);
			newNode.setType(node.getType());
			result.addElement(boolTrue);
			result.addElement(newNode);
		}
		return (Object)result;	
	}

}
