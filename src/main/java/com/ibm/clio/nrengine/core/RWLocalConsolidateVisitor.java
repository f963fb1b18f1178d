/*
 * Removes redundant generators, those whose expression is a bare local variable, from an atomic
 * query or from the query inside a Skolem query, and redirects references to them. visit(Query)
 * first visits the generator list with the starting variable index. That visit builds a map from
 * each dropped generator's variable index to the index it ranges over. Conditions and the record
 * value are then visited with this map, and any subtree holding a mapped LocalVariable is rebuilt.
 * Expression visits return a Vector with the changed flag at slot modified and the node at slot
 * valueat. Unchanged subtrees are returned as the same objects; changed ones are new nodes, so the
 * input query is not mutated.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.VisitorImpl;
import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperator;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorBool;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.Query;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.SkolemQuery;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpDesc;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.Vector;

public class RWLocalConsolidateVisitor extends VisitorImpl {

	/**
	 * Slot indexes into the two-element result vectors: slot 0 holds the changed flag and slot 1
	 * the node.
	 */
	private final static int modified = 0;
	private final static int valueat = 1;

	/**
	 * Flags shared by all results; they are read only through booleanValue.
	 */
	private static final Boolean boolFalse = new Boolean(false);
	private static final Boolean boolTrue = new Boolean(true);

	public Object visit(Node node, Object data) {
		throw new RuntimeException("RWLocalConsolidateVisitor::visit(Node, ...): Undefined visit/accept method for node "
				+ node.getClass().getName());

	}

	/**
	 * Returns only the false flag. Every parent reads the node slot only when the flag is true, so
	 * the missing second element is never read.
	 */
	public Object visit(Label node, Object data) {
		Vector result = new Vector();
		result.addElement(boolFalse);

		return result;

	}

	public Object visit(Expression node, Object data) {
		Vector result = new Vector();
		result.addElement(boolFalse);

		return result;

	}

	public Object visit(Type node, Object data) {
		Vector result = new Vector();
		result.addElement(boolFalse);

		return result;

	}

	/*
	 * 
	 * the returned vector holds at position modified whether the node changed
	 * and at position valueat the resulting node.
	 */
	public Object visit(LocalVariable node, Object data) {
		// A mapped variable becomes a new LocalVariable with the mapped index and the original
		// type. The original node is left untouched. Example: with map {1 -> 0}, x1 becomes x0 and
		// the flag is true.
		Vector result = new Vector();
		Integer curIdx = new Integer(node.getIndex());
		AssociativeArray varMap = (AssociativeArray) data;

		if (varMap.containsKey(curIdx)) {

			int newIdx = ((Integer) varMap.getElement(curIdx)).intValue();
			LocalVariable newNode = new LocalVariable(newIdx);
			newNode.setType(node.getType());

			result.addElement(boolTrue);
			result.addElement(newNode);

			return result;
		} else {
			result.addElement(boolFalse);
			result.addElement(node);

			return result;
		}

	}

	/**
	 * A new projection is built only when the operand changed; it keeps the same label and type.
	 */
	public Object visit(UnOpProj node, Object data) {
		Vector result = new Vector();
		Expression exp = node.getExp();
		Vector res = (Vector) exp.accept(this, data);
		if (((Boolean) res.elementAt(0)).booleanValue()) // the child is changed.
		{
			Expression tempexp = (Expression) res.elementAt(1);
			UnOpProj newNode = new UnOpProj(tempexp, node.getLabel());
			newNode.setType(node.getType());
			result.addElement(boolTrue);
			result.addElement(newNode);

		} else {
			result.addElement(boolFalse);
			result.addElement(node);

		}
		return result;
	}

	public Object visit(UnOpChoice node, Object data) {
		Vector result = new Vector();
		Expression exp = node.getExp();
		Vector res = (Vector) exp.accept(this, data);
		if (((Boolean) res.elementAt(0)).booleanValue()) // the child is changed.
		{

			Expression tempexp = (Expression) res.elementAt(1);

			UnOpChoice newNode = new UnOpChoice(tempexp, node.getLabel());
			newNode.setType(node.getType());

			result.addElement(boolTrue);
			result.addElement(newNode);

			return result;

		} else {
			result.addElement(boolFalse);
			result.addElement(node);

			return result;
		}

	}

	public Object visit(UnOpDesc node, Object data)

	{
		throw new RuntimeException("UnOpDesc should never be encountered during rewriting");
	}

	public Object visit(SkolemFunction node, Object data) {
		Vector result = new Vector();
		boolean isModified = false;
		// The copy is filled with arguments as the loop runs, but it is returned only if some
		// argument changed; otherwise it is discarded and the original node is returned.
		SkolemFunction newNode = new SkolemFunction(node.getFunName(), node.getType());
		for (int i = 0; i < node.argSize(); i++) {
			Expression exp = node.getArg(i);
			Vector res = (Vector) exp.accept(this, data);
			if (((Boolean) res.elementAt(0)).booleanValue()) // the child is
			// changed.
			{
				isModified = true;
				Expression tempexp = (Expression) res.elementAt(1);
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

		return result;
	}

	public Object visit(BinaryOperator node, Object data) {
		Vector result = new Vector();
		boolean isLeftModified = false;
		boolean isRightModified = false;

		Expression left = node.getLeft();
		Vector res = (Vector) left.accept(this, data);
		if (((Boolean) res.elementAt(0)).booleanValue()) // the left child is
		// changed.
		{
			isLeftModified = true;
			left = (Expression) res.elementAt(1);
		}

		Expression right = node.getRight();
		res = (Vector) right.accept(this, data);
		if (((Boolean) res.elementAt(0)).booleanValue()) // the right child is
		// changed.
		{
			isRightModified = true;

			right = (Expression) res.elementAt(1);

		}

		// If neither operand changed, the original node is returned. Otherwise a clone receives
		// the new operands, so the input operator is not modified.
		if (!isLeftModified && !isRightModified) {
			result.addElement(boolFalse);
			result.addElement(node);
		} else {
			BinaryOperatorBool newNode = (BinaryOperatorBool) node.clone();
			// we clone rather than just setting
			// setLeft,setRight because we want the correct subclass to be
			// formed.
			newNode.setType(node.getType());
			newNode.setLeft(left);
			newNode.setRight(right);

			result.addElement(boolTrue);
			result.addElement(newNode);
		}
		return result;

	}

	/**
	 * A lone generator yields null; generators are handled only through visit(GeneratorList).
	 */
	public Object visit(Generator node, Object data) {
		// generators are handled through the GeneratorList visit
		return null;
	}

	public Object visit(GeneratorList node, Object data) {
		Vector result = new Vector();
		AssociativeArray varMap = new AssociativeArray();
		// Here data is the Integer start index, not the variable map, because this visit builds
		// the map.
		int start = ((Integer) data).intValue();
		int numRedundantFound = 0;

		// A null list yields a false flag and a null node rather than a map.
		if (node == null) {
			result.addElement(boolFalse);
			result.addElement(node);

			return result;
		}

		GeneratorList newNode = new GeneratorList();

		for (int i = 0; i < node.size(); i++) {
			Expression exp = node.getGenerator(i).getExpression();
			if (exp instanceof LocalVariable) {
				numRedundantFound++;
				// Generator i declares variable i+start. Example: with start 0 and generator 1
				// ranging over x0, the entry 1 -> 0 is added and that generator is dropped from
				// the copy.
				varMap.forceAddElement(new Integer(i + start), new Integer(((LocalVariable) exp).getIndex()));
			} else
				newNode.addGenerator(node.getGenerator(i));

		}
		// The map is returned in slot 0 in both cases. When nothing is redundant, the map is empty
		// and the original list is returned, which visit(Query) treats as the signal to stop.
		if (numRedundantFound != 0) {
			result.addElement(varMap);
			result.addElement(newNode);

		} else {
			result.addElement(varMap);
			result.addElement(node);

		}
		return result;
	}

	public Object visit(ConditionList node, Object data) {
		Vector result = new Vector();

		boolean isModified = false;

		if (node == null) {
			result.addElement(boolFalse);
			result.addElement(node);

			return result;
		}

		ConditionList newNode = new ConditionList();

		for (int i = 0; i < node.size(); i++) {
			Expression cond = node.getCondition(i);
			// Each condition is visited with the variable map. Changed conditions go into the copy
			// in their original position, so condition order is kept.
			Vector res = (Vector) cond.accept(this, data);
			if (((Boolean) res.elementAt(0)).booleanValue()) // the child is
			// changed.
			{
				isModified = true;
				Expression tempcond = (Expression) res.elementAt(1);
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
		return result;

	}

	public Object visit(RecordValue node, Object data) {
		Vector result = new Vector();

		boolean isModified = false;
		AssociativeArray newFields = new AssociativeArray();

		// Every field is copied into newFields under its label in position order. The copy becomes
		// the result only if at least one field changed, and the original type is carried over.
		for (int i = 0; i < node.getFieldSize(); i++) {

			Expression exp = node.getExpByPosition(i);
			Vector res = (Vector) exp.accept(this, data);
			if (((Boolean) res.elementAt(0)).booleanValue()) // the child is
			// changed.
			{
				isModified = true;
				Expression tempexp = (Expression) res.elementAt(1);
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
		return result;
	}

	/**
	 * A Skolem query supplies its inner atomic query and its start index. A plain atomic query
	 * starts at 0, and any other Query type throws ClassCastException.
	 */
	public Object visit(Query node, Object data) {

		AtomicQuery query;
		int start;

		// If a SkolemQuery was passed in, handle it accordingly.
		if (node instanceof SkolemQuery) {
			query = ((SkolemQuery) node).getQuery();
			start = ((SkolemQuery) node).getStartVarIdx();
		} // Otherwise, the node must be an AtomicQuery
		else {
			query = (AtomicQuery) node;
			start = 0;
		}

		GeneratorList gens = query.getAtomicTableau().getGenerators();
		ConditionList conds = query.getAtomicTableau().getConditions();
		RecordValue rcdv = query.getRecordValue();

		Vector res = (Vector) gens.accept(this, new Integer(start));
		AssociativeArray varMap = (AssociativeArray) res.elementAt(0);
		// If no generator was redundant, the original node is returned as is, with no copy made.
		if (varMap.size() == 0)
			return node; // no elimination is done.
		
		
		// if there is anything to eliminate
		GeneratorList newGens = (GeneratorList) res.elementAt(1);
		// The node slot is read without checking the flag, because both visits return either the
		// original node or a rebuilt one there.
		ConditionList newConds = (ConditionList) ((Vector) conds.accept(this, varMap)).elementAt(valueat);
		RecordValue newRcdv = (RecordValue) ((Vector) rcdv.accept(this, varMap)).elementAt(valueat);
		// The result is a new query built from the pruned generators and the redirected conditions
		// and record.
		AtomicQuery newQuery = new AtomicQuery(new AtomicTableau(newGens, newConds), newRcdv);

		if (node instanceof SkolemQuery)
			return new SkolemQuery(((SkolemQuery) node).getName(), ((SkolemQuery) node).getStartVarIdx(), newQuery);
		else
			return newQuery;

	}

}
