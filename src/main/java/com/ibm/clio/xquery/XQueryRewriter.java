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
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.SkolemQuery;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.exp.UnionQuery;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.Label;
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
 * redundant generators are removed (QueryMinimization) from the queries no enclosing query binds
 * a variable for.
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
		block.branches = rewrite(q, block.firstVar);
	}

	/**
	 * Unnests every generator over a set id, minimizes the results if no enclosing query binds a
	 * variable, then rewrites the nested queries of each result.
	 */
	private Vector rewrite(AtomicQuery q, int firstVar) {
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
			if (firstVar == 0 && branch.getNumGens() > 0) {
				branch = minimize(branch);
				// a branch whose conditions contradict each other returns nothing
				if (branch == null)
					continue;
			}
			RecordValue rv = branch.getRecordValue();
			RecordValue newRv = new RecordValue();
			for (int f = 0; f < rv.getFieldSize(); f++) {
				Expression e = rv.getExpByPosition(f);
				if (e instanceof AtomicQuery) {
					UnionQuery u = new UnionQuery();
					Vector inner = rewrite((AtomicQuery) e, firstVar + branch.getNumGens());
					for (int k = 0; k < inner.size(); k++)
						u.addQuery((AtomicQuery) inner.elementAt(k));
					e = u;
				}
				newRv.addExp(rv.getLabelByPosition(f), e);
			}
			result.addElement(new AtomicQuery(branch.getAtomicTableau(), newRv));
		}
		return result;
	}

	/**
	 * Removes the redundant generators of a query that no enclosing query binds a variable for,
	 * or gives null if its conditions contradict each other. While it is minimized, each nested query stands in the record as the
	 * paths it takes from the query's variables (RWExpSearchVisitor); the minimized paths then
	 * replace them in the nested query, whose own variables follow the query's new ones.
	 */
	private AtomicQuery minimize(AtomicQuery q) {
		int m = q.getNumGens();
		Object[] range = new Object[] { new Integer(m), new Integer(m - 1) };
		RecordValue rv = q.getRecordValue();
		RecordValue probe = new RecordValue();
		for (int f = 0; f < rv.getFieldSize(); f++) {
			Expression e = rv.getExpByPosition(f);
			if (e instanceof AtomicQuery) {
				Vector refs = (Vector) e.accept(Visitors.rwExpSearchVisitorVar, range);
				RecordValue r = new RecordValue();
				for (int j = 0; j < refs.size(); j++)
					r.addExp(new AtomicLabel("r" + j), (Expression) refs.elementAt(j));
				e = r;
			}
			probe.addExp(rv.getLabelByPosition(f), e);
		}
		probe.setType(rv.getType());
		CompiledQuery cq = new CompiledQuery(new AtomicQuery(q.getAtomicTableau(), probe), _ctx, _maxRecDepth);
		if (!cq.isSatisfiable())
			return null;
		AtomicQuery min = QueryMinimization.minimizeWithNoConstraints(cq).toAtomicQuery();
		RecordValue minRv = min.getRecordValue();
		RecordValue newRv = new RecordValue();
		for (int f = 0; f < rv.getFieldSize(); f++) {
			Expression e = rv.getExpByPosition(f);
			if (e instanceof AtomicQuery) {
				Vector refs = (Vector) e.accept(Visitors.rwExpSearchVisitorVar, range);
				e = relocate((AtomicQuery) e, m, min.getNumGens(), refs, (RecordValue) minRv.getExpByPosition(f));
			} else {
				e = minRv.getExpByPosition(f);
			}
			newRv.addExp(rv.getLabelByPosition(f), e);
		}
		newRv.setType(rv.getType());
		return new AtomicQuery(min.getAtomicTableau(), newRv);
	}

	/**
	 * Puts a nested query under its minimized outer query: the paths refs it took from the outer
	 * variables become the minimized ones, and its own variables, from oldBase, start at newBase.
	 */
	private AtomicQuery relocate(AtomicQuery nested, int oldBase, int newBase, Vector refs, RecordValue newRefs) {
		// the new paths are set apart while the old ones are replaced, one variable at a time
		int apart = 1 << 20;
		for (int v = 0; v < oldBase; v++) {
			RecordValue values = new RecordValue();
			for (int j = 0; j < refs.size(); j++) {
				UnOpProj ref = (UnOpProj) refs.elementAt(j);
				Expression root = ref;
				Vector labels = new Vector();
				while (root instanceof UnOpProj) {
					labels.insertElementAt(((UnOpProj) root).getLabel(), 0);
					root = ((UnOpProj) root).getExp();
				}
				if (((LocalVariable) root).getIndex() != v)
					continue;
				Expression value = newRefs.getExpByPosition(j);
				value = (Expression) result(value.accept(Visitors.rwLocalIncrVisitorVar,
						new Object[] { new Integer(apart), new Integer(0) }), value);
				RecordValue at = values;
				for (int l = 0; l < labels.size() - 1; l++) {
					Label label = (Label) labels.elementAt(l);
					if (at.getFields().getElement(label) == null)
						at.addExp(label, new RecordValue());
					at = (RecordValue) at.getExpByLabel(label);
				}
				at.addExp((Label) labels.lastElement(), value);
			}
			AtomicQuery rule = new AtomicQuery(new AtomicTableau(new GeneratorList(), new ConditionList()), values);
			nested = (AtomicQuery) result(nested.accept(Visitors.rwLocalSubstVisitorVar,
					new Object[] { new Integer(v), rule }), nested);
		}
		nested = (AtomicQuery) result(nested.accept(Visitors.rwLocalIncrVisitorVar,
				new Object[] { new Integer(newBase - oldBase), new Integer(oldBase) }), nested);
		return (AtomicQuery) result(nested.accept(Visitors.rwLocalIncrVisitorVar,
				new Object[] { new Integer(-apart - (newBase - oldBase)), new Integer(apart / 2) }), nested);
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
		return rv.getLabelByPosition(f).getName().equals("id" + f);
	}
}
