package com.ibm.clio.xquery;

import com.ibm.clio.nrengine.compiled.CompiledQuery;
import com.ibm.clio.nrengine.compiled.QueryMinimization;
import com.ibm.clio.nrengine.core.RWLocalConsolidateVisitor;
import com.ibm.clio.nrengine.core.RWQueryGraph;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.Lambda;
import com.ibm.clio.nrengine.syntax.exp.LambdaVariable;
import com.ibm.clio.nrengine.syntax.exp.Query;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.SkolemQuery;
import com.ibm.clio.nrengine.syntax.exp.UnionQuery;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Vector;

/**
 * Rewrites a target query over the source through the rules of a cover's constraints.
 * RWQueryGraph gives, per constraint, the rule of the target root (its record, whose sets are
 * Skolem set ids) and one rule per target set (a Lambda over the source). The target root paths
 * of the query are replaced by the root record (RWGlobalSubstVisitor); then each generator over a
 * set id is unnested: the rule's query, shifted into the generator's place (RWLocalIncrVisitor)
 * and consolidated (RWLocalConsolidateVisitor), replaces the generator, its Lambda variables
 * become the set id's arguments, and the paths from the generator's variable take the rule's
 * record values (RWLocalSubstVisitor). A set filled by several rules gives a union. Finally
 * redundant generators are removed (QueryMinimization).
 * <p>
 * The record of each unnested rule is kept as an extra field of the query's record: it is the
 * identity of the target element the variable stood for, by which the writer groups.
 */
public class XQueryRewriter {

	private static final int modified = 0;
	private static final int valueat = 1;

	private Context _ctx;
	private int _maxRecDepth;
	/** The set rules, by Skolem name. */
	private AssociativeArray _rules = new AssociativeArray();
	/** The target root records, by the index of the root's schema variable. */
	private AssociativeArray _rootRules = new AssociativeArray();
	private RWLocalConsolidateVisitor _consolidate = new RWLocalConsolidateVisitor();

	public XQueryRewriter(AtomicConstraint[] constraints, Context ctx, int maxRecDepth) {
		_ctx = ctx;
		_maxRecDepth = maxRecDepth;
		for (int i = 0; i < constraints.length; i++) {
			RWQueryGraph graph = new RWQueryGraph(constraints[i], ctx, maxRecDepth);
			AssociativeArray rules = graph.getRules();
			String rootName = graph.getTargetRoot().getExp().toString();
			for (int j = 0; j < rules.size(); j++) {
				String key = (String) rules.keyAt(j);
				Object rule = rules.elementAt(j);
				if (key.equals(rootName)) {
					Integer idx = new Integer(((SchemaVariable) graph.getTargetRoot().getExp()).getIndex());
					if (!_rootRules.containsKey(idx))
						_rootRules.forceAddElement(idx, ((UnionQuery) rule).getQuery(0).getRecordValue());
				} else if (_rules.containsKey(key)) {
					((Lambda) _rules.getElement(key)).mergeQuery((Lambda) rule);
				} else {
					_rules.forceAddElement(key, rule);
				}
			}
		}
	}

	/** Rewrites the block; its branches then hold the union of source queries it became. */
	public void rewrite(XQueryBlock block) {
		AtomicQuery q = block.query;
		for (int i = 0; i < _rootRules.size(); i++) {
			Object[] data = new Object[] { _rootRules.keyAt(i), _rootRules.elementAt(i) };
			q.accept(Visitors.rwGlobalSubstVisitorVar, data);
		}
		block.branches = rewrite(q, block.firstVar, true);
	}

	/**
	 * Unnests every generator over a set id, then the nested queries of each result, and
	 * minimizes the results that hold no nested query.
	 */
	private Vector rewrite(AtomicQuery q, int firstVar, boolean outermost) {
		Vector work = new Vector();
		Vector done = new Vector();
		work.addElement(q);
		while (!work.isEmpty()) {
			AtomicQuery cur = (AtomicQuery) work.remove(0);
			GeneratorList gens = cur.getAtomicTableau().getGenerators();
			int p = 0;
			while (p < gens.size() && !(gens.getGenerator(p).getExpression() instanceof SkolemFunction))
				p++;
			if (p == gens.size()) {
				done.addElement(cur);
				continue;
			}
			SkolemFunction setId = (SkolemFunction) gens.getGenerator(p).getExpression();
			Lambda rule = (Lambda) _rules.getElement(setId.getFunName());
			// a set no rule fills is empty, and so is the branch
			if (rule == null)
				continue;
			UnionQuery union = (UnionQuery) rule.getQuery();
			for (int j = 0; j < union.getNumQueries(); j++)
				work.addElement(unnest(cur, firstVar + p, p, setId, union.getQuery(j)));
		}
		Vector result = new Vector();
		for (int i = 0; i < done.size(); i++) {
			AtomicQuery branch = (AtomicQuery) done.elementAt(i);
			RecordValue rv = branch.getRecordValue();
			boolean nested = false;
			RecordValue newRv = new RecordValue();
			for (int f = 0; f < rv.getFieldSize(); f++) {
				Expression e = rv.getExpByPosition(f);
				if (e instanceof AtomicQuery) {
					nested = true;
					UnionQuery u = new UnionQuery();
					Vector inner = rewrite((AtomicQuery) e, firstVar + branch.getNumGens(), false);
					for (int k = 0; k < inner.size(); k++)
						u.addQuery((AtomicQuery) inner.elementAt(k));
					e = u;
				}
				newRv.addExp(rv.getLabelByPosition(f), e);
			}
			branch = new AtomicQuery(branch.getAtomicTableau(), newRv);
			if (outermost && !nested && branch.getNumGens() > 0) {
				CompiledQuery cq = new CompiledQuery(branch, _ctx, _maxRecDepth);
				// a branch whose conditions contradict each other returns nothing
				if (!cq.isSatisfiable())
					continue;
				branch = QueryMinimization.minimizeWithNoConstraints(cq).toAtomicQuery();
			}
			result.addElement(branch);
		}
		return result;
	}

	/**
	 * Replaces generator p of q, variable i, over setId, by the rule query.
	 */
	private AtomicQuery unnest(AtomicQuery q, int i, int p, SkolemFunction setId, AtomicQuery rule) {
		int k = rule.getNumGens();
		// make room for the rule's generators after variable i
		AtomicQuery q1 = (AtomicQuery) result(q.accept(Visitors.rwLocalIncrVisitorVar,
				new Object[] { new Integer(k - 1), new Integer(i + 1) }), q);
		// the rule's variables take the places from i on
		AtomicQuery r = (AtomicQuery) result(rule.accept(Visitors.rwLocalIncrVisitorVar,
				new Object[] { new Integer(i), new Integer(0) }), rule);
		r = ((SkolemQuery) new SkolemQuery(setId.getFunName(), i, r).accept(_consolidate, null)).getQuery();
		// the paths from variable i take the rule's record values
		AtomicQuery q2 = (AtomicQuery) result(q1.accept(Visitors.rwLocalSubstVisitorVar,
				new Object[] { new Integer(i), r }), q1);

		GeneratorList gens = new GeneratorList();
		GeneratorList qGens = q2.getAtomicTableau().getGenerators();
		GeneratorList rGens = r.getAtomicTableau().getGenerators();
		for (int g = 0; g < p; g++)
			gens.addGenerator(qGens.getGenerator(g));
		for (int g = 0; g < rGens.size(); g++)
			gens.addGenerator(rGens.getGenerator(g));
		for (int g = p + 1; g < qGens.size(); g++)
			gens.addGenerator(qGens.getGenerator(g));

		ConditionList conds = new ConditionList();
		ConditionList qConds = q2.getAtomicTableau().getConditions();
		for (int c = 0; c < qConds.size(); c++)
			conds.addCondition(qConds.getCondition(c));
		ConditionList rConds = r.getAtomicTableau().getConditions();
		for (int c = 0; c < rConds.size(); c++) {
			Expression cond = rConds.getCondition(c);
			// L_n = e binds the rule's argument n: it becomes setId's argument n = e
			if (cond instanceof BinOpEqual && ((BinOpEqual) cond).getLeft() instanceof LambdaVariable) {
				BinOpEqual eq = (BinOpEqual) cond;
				Expression arg = setId.getArg(((LambdaVariable) eq.getLeft()).getIndex());
				if (arg.equals(eq.getRight()))
					continue;
				cond = new BinOpEqual(arg, eq.getRight());
				cond.setType(eq.getType());
			}
			conds.addCondition(cond);
		}

		RecordValue rv = new RecordValue();
		AssociativeArray fields = q2.getRecordValue().getFields();
		for (int f = 0; f < fields.size(); f++)
			rv.addExp((AtomicLabel) fields.keyAt(f), (Expression) fields.elementAt(f));
		rv.addExp(new AtomicLabel("id" + rv.getFieldSize()), r.getRecordValue());
		rv.setType(q2.getRecordValue().getType());
		AtomicQuery result = new AtomicQuery(new AtomicTableau(gens, conds), rv);
		result.setType(q.getType());
		return result;
	}

	/** The node a rewriting visitor returned, or the original if it changed nothing. */
	private static Object result(Object visited, Object original) {
		if (visited instanceof Vector) {
			Vector v = (Vector) visited;
			if (((Boolean) v.elementAt(modified)).booleanValue())
				return v.elementAt(valueat);
			return original;
		}
		return visited;
	}

	/** True if the field at position f of a rewritten record is a group identity, not a value. */
	public static boolean isIdentity(RecordValue rv, int f) {
		return rv.getLabelByPosition(f).getName().startsWith("id");
	}
}
