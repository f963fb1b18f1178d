/*
 * Substitutes, in place, each projection or choice rooted at one local variable with the matching
 * expression taken from a goal record value. isFromSpecVar, trimBefore and getSourceExpression
 * come from RWAbstractSubstVisitor. Container nodes (Skolem functions, binary operators,
 * generators, their lists, tableaux, record values and atomic queries) write their children's
 * visit results back into their own slots and return themselves. The caller's tree is therefore
 * changed rather than copied. Labels, types and other expressions are returned as they are.
 */
package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpDesc;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.util.AssociativeArray;

/*
 * this visitor makes heavy use of getSourceExpression methods defined in RWAbstractSubstVisitor.
 * 
 * The param must be an Object[] where element 0 is the index of the local variable in the binding path to be explored
 * and element 1 is a recordvalue representing the goal query.
 * 
 * The general strategy is to walk through every expression, and whenever one is encountered that references
 * the specified local variable
 * 1) find corresponding expression (exp in head, not where clause), using getSourceExpression
 */

public class RWGlobalSubstVisitor extends RWAbstractSubstVisitor {

	public Object visit(Node node, Object data) {
		throw new RuntimeException("RWGlobalSubstVisitor::visit(Node, ...): Undefined visit/accept method for node "
				+ node.getClass().getName());
	}

	public Object visit(Label node, Object data) {

		return node;

	}

	public Object visit(Type node, Object data) {

		return node;

	}

	public Object visit(Expression node, Object data) {

		return node;

	}

	/**
	 * data must be an Object[] holding an Integer variable index and the goal RecordValue. A match
	 * is replaced by the expression found in that record, and any other projection is kept
	 * unchanged.
	 */
	public Object visit(UnOpProj node, Object data) {
		int varIdx = ((Integer) ((Object[]) data)[0]).intValue();
		RecordValue rcdv = (RecordValue) ((Object[]) data)[1];

		if (isFromSpecVar(node, varIdx, false)) {
			String pathStr = node.toString();
			// The printed path goes through trimBefore with '.', and the result serves as the
			// lookup key into the goal record.
			pathStr = trimBefore(pathStr, '.');
			
			Expression ret = getSourceExpression(pathStr, rcdv);

			return ret;
		} else {
			return node;
		}
	}

	public Object visit(UnOpChoice node, Object data) {
		int varIdx = ((Integer) ((Object[]) data)[0]).intValue();
		RecordValue rcdv = (RecordValue) ((Object[]) data)[1];

		UnOpProj projNode = ((UnOpProj) node.getExp());

		if (isFromSpecVar(projNode, varIdx, false)) {
			// The choice label is appended after a dot so that the lookup key names the chosen
			// variant. The whole choice node is then replaced, not just its projection.
			String pathStr = projNode.toString() + "." + node.getLabel().toString();
			pathStr = trimBefore(pathStr, '.');
			
			Expression ret = getSourceExpression(pathStr, rcdv);

			return ret;
		} else {
			return node;
		}

	}

	public Object visit(UnOpDesc node, Object data) {
		throw new RuntimeException("UnOpDesc should never be encountered during rewriting");
	}

	public Object visit(SkolemFunction node, Object data) {

		for (int i = 0; i < node.argSize(); i++) {
			// Each argument slot is overwritten with its visit result. Arguments unrelated to the
			// variable come back as themselves, so they stay in place.
			node.setArg((Expression) node.getArg(i).accept(this, data), i);
		}

		return node;
	}

	public Object visit(BinaryOperator node, Object data) {

		node.setLeft((Expression) node.getLeft().accept(this, data));
		node.setRight((Expression) node.getRight().accept(this, data));

		return node;
	}

	public Object visit(Generator node, Object data) {

		node.setExpression((Expression) node.getExpression().accept(this, data));

		return node;
	}

	public Object visit(GeneratorList node, Object data) {

		for (int i = 0; i < node.getNumChildren(); i++) {

			// The return value is ignored because the Generator visit writes the substituted
			// expression into the generator itself.
			node.getGenerator(i).accept(this, data);
		}

		return node;
	}

	public Object visit(ConditionList node, Object data) {
		for (int i = 0; i < node.getNumChildren(); i++) {

			node.getCondition(i).accept(this, data);
		}

		return node;
	}

	public Object visit(AtomicTableau node, Object data) {

		GeneratorList gens = node.getGenerators();
		gens.accept(this, data);
		ConditionList conds = node.getConditions();
		conds.accept(this, data);

		return node;
	}

	public Object visit(RecordValue node, Object data) {

		AssociativeArray fields = node.getFields();

		for (int i = 0; i < fields.size(); i++) {
			// Field slots are overwritten by position, so labels and field order stay the same.
			fields.setElementAt(i, ((Expression) fields.elementAt(i)).accept(this, data));
		}
		return node;
	}

	public Object visit(AtomicQuery node, Object data) {

		AtomicTableau at = node.getAtomicTableau();
		RecordValue rv = node.getRecordValue();
		// The tableau is handled first (generators, then conditions), and the record value after
		// it. Both are changed in place, so the node returned is the same query.
		at.accept(this, data);
		rv.accept(this, data);
		return node;

	}

}
