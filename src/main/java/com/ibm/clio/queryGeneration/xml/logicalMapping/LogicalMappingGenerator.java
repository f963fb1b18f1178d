package com.ibm.clio.queryGeneration.xml.logicalMapping;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.nrengine.chase.CanDB;
import com.ibm.clio.nrengine.core.GetFirstElementVisitor;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.filters.XPathEngineOld;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Vector;

/**
 * Writes the logical mappings of query skeletons in the mapping file format that
 * XMLMappingSerializer reads. For each skeleton, the source and target for-clauses bind a
 * variable $x<i>k</i> (k = the generator's position) to a repeating element or choice, conditions
 * and value mappings are over paths from those variables:
 * <pre>
 * &lt;logicalMapping&gt;
 *   &lt;source&gt;
 *     &lt;for var="$x0" path="/company/dept"/&gt;
 *     &lt;for var="$x1" path="$x0/emp"/&gt;
 *   &lt;/source&gt;
 *   &lt;target&gt;
 *     &lt;for var="$x2" path="/staff/person"/&gt;
 *   &lt;/target&gt;
 *   &lt;valueMapping&gt;
 *     &lt;source path="$x1/ename"/&gt;
 *     &lt;target path="$x2/name"/&gt;
 *   &lt;/valueMapping&gt;
 * &lt;/logicalMapping&gt;
 * </pre>
 */
public class LogicalMappingGenerator {

	protected Engine _engine;

	public LogicalMappingGenerator(Engine engine) {
		_engine = engine;
	}

	/**
	 * @return one logicalMapping element per skeleton, every line starting with leadingWhiteSpace
	 * and ending in a newline
	 */
	public String getLogicalMappingTerms(QuerySkeleton[] skeletons, String leadingWhiteSpace) {
		Context ctx = _engine.getInternalEngine().getContext();
		StringBuffer buf = new StringBuffer();
		String in1 = leadingWhiteSpace + "\t";
		String in2 = in1 + "\t";
		for (int i = 0; i < skeletons.length; i++) {
			// FORALL source tableau ==> EXISTS target tableau, the target conditions holding the
			// value mappings too
			AtomicConstraint c = skeletons[i].getGraph().getConstraint();
			AtomicTableau src = c.getFirstTableau();
			AtomicTableau trg = c.getSecondTableau(0);
			int border = src.getGenerators().size();
			Vector gens = new Vector();
			addAll(gens, src.getGenerators());
			addAll(gens, trg.getGenerators());

			buf.append(leadingWhiteSpace).append("<logicalMapping>\n");
			buf.append(in1).append("<source>\n");
			forClauses(buf, in2, gens, 0, border, ctx);
			ConditionList conds = src.getConditions();
			for (int k = 0; k < conds.size(); k++) {
				condition(buf, in2, (BinOpEqual) conds.getCondition(k), gens, ctx);
			}
			buf.append(in1).append("</source>\n");
			buf.append(in1).append("<target>\n");
			forClauses(buf, in2, gens, border, gens.size(), ctx);
			Vector valueMappings = new Vector();
			conds = trg.getConditions();
			for (int k = 0; k < conds.size(); k++) {
				BinOpEqual cond = (BinOpEqual) conds.getCondition(k);
				if (CanDB.doesReferSource(cond.getLeft(), border, ctx) || CanDB.doesReferSource(cond.getRight(), border, ctx)) {
					valueMappings.add(cond);
				} else {
					condition(buf, in2, cond, gens, ctx);
				}
			}
			buf.append(in1).append("</target>\n");
			for (int k = 0; k < valueMappings.size(); k++) {
				BinOpEqual cond = (BinOpEqual) valueMappings.elementAt(k);
				boolean rightIsSource = CanDB.doesReferSource(cond.getRight(), border, ctx);
				Vector srcPaths = new Vector();
				collectPaths(rightIsSource ? cond.getRight() : cond.getLeft(), srcPaths, gens, ctx);
				// a constant has no source path to write
				if (srcPaths.size() == 0)
					continue;
				buf.append(in1).append("<valueMapping>\n");
				for (int p = 0; p < srcPaths.size(); p++) {
					buf.append(in2).append("<source path=\"").append(srcPaths.elementAt(p)).append("\"/>\n");
				}
				String trgPath = path(rightIsSource ? cond.getLeft() : cond.getRight(), gens, ctx);
				buf.append(in2).append("<target path=\"").append(trgPath).append("\"/>\n");
				buf.append(in1).append("</valueMapping>\n");
			}
			buf.append(leadingWhiteSpace).append("</logicalMapping>\n");
		}
		return buf.toString();
	}

	private void addAll(Vector v, GeneratorList gens) {
		for (int i = 0; i < gens.size(); i++) {
			v.add(gens.getGenerator(i));
		}
	}

	/** One for-clause per generator from..to-1: a set binds its repeating element, a choice its branch. */
	private void forClauses(StringBuffer buf, String indent, Vector gens, int from, int to, Context ctx) {
		for (int k = from; k < to; k++) {
			Generator gen = (Generator) gens.elementAt(k);
			String iPath = internalPath(gen.getExpression(), gens, ctx);
			if (!(gen instanceof ChoiceGenerator)) {
				iPath = iPath + "/*" + elementOf(gen, ctx);
			}
			String ePath = external(iPath, gen.getExpression(), gens);
			buf.append(indent).append("<for var=\"$x").append(k).append("\" path=\"").append(ePath).append("\"/>\n");
		}
	}

	private void condition(StringBuffer buf, String indent, BinOpEqual cond, Vector gens, Context ctx) {
		buf.append(indent).append("<condition left=\"").append(path(cond.getLeft(), gens, ctx))
			.append("\" right=\"").append(path(cond.getRight(), gens, ctx)).append("\"/>\n");
	}

	/** The paths a value expression reads, in order: the arguments of functions and operators. */
	private void collectPaths(Expression e, Vector paths, Vector gens, Context ctx) {
		if (e instanceof ExpressionFunCall) {
			ExpressionFunCall f = (ExpressionFunCall) e;
			for (int i = 0; i < f.argSize(); i++) {
				collectPaths(f.getArgValue(i), paths, gens, ctx);
			}
		} else if (e instanceof BinaryOperatorArith) {
			collectPaths(((BinaryOperatorArith) e).getLeft(), paths, gens, ctx);
			collectPaths(((BinaryOperatorArith) e).getRight(), paths, gens, ctx);
		} else if (e instanceof UnOpProj || e instanceof UnOpChoice || e instanceof ExpressionVariable) {
			paths.add(path(e, gens, ctx));
		}
	}

	/** The external path of a chain of projections and choices, e.g. x1.emp.ename gives $x1/ename. */
	private String path(Expression e, Vector gens, Context ctx) {
		return external(internalPath(e, gens, ctx), e, gens);
	}

	/**
	 * The internal path of a chain, as Path.toXPath writes one: a chain from a schema root is
	 * absolute (/company/dummy5), one from a set variable starts with /*, one from a choice
	 * variable with its next step.
	 */
	private String internalPath(Expression e, Vector gens, Context ctx) {
		Object[] arg = new Object[2];
		int root = rootIndex(e);
		arg[0] = Boolean.valueOf(root >= 0 && gens.elementAt(root) instanceof ChoiceGenerator);
		arg[1] = ctx;
		return (String) e.accept(Visitors.Expr2StringVisitorVar, arg);
	}

	/**
	 * The external form of an internal path of a chain: without dummies, sets and choices, and
	 * from a variable without the variable's own element, which the variable stands for.
	 */
	private String external(String iPath, Expression chain, Vector gens) {
		int root = rootIndex(chain);
		String ePath = XPathEngineOld.getRealXPath(iPath);
		if (root < 0) {
			return ePath;
		}
		if (!(gens.elementAt(root) instanceof ChoiceGenerator)) {
			int next = ePath.indexOf('/', 1);
			ePath = (next < 0) ? "" : ePath.substring(next);
		}
		return "$x" + root + ePath;
	}

	/** The number of the variable a chain starts at, or -1 for a schema root. */
	private int rootIndex(Expression e) {
		ExpressionVariable first = (ExpressionVariable) e.accept(new GetFirstElementVisitor(), null);
		return (first instanceof LocalVariable) ? first.getIndex() : -1;
	}

	/** "/E" for a set generator whose members are the repeating element E. */
	private String elementOf(Generator gen, Context ctx) {
		Type t = expose(gen.getExpression().getType(), ctx);
		Type member = expose(((CollectionType) t).getCollectionType(), ctx);
		if (member instanceof ComplexType && ((ComplexType) member).getFieldSize() == 1) {
			return "/" + ((AtomicLabel) ((ComplexType) member).getKey(0)).getName();
		}
		return "";
	}

	private Type expose(Type t, Context ctx) {
		if (t instanceof TypeVariable) {
			return typesVisitor.completelyExposeTypeVariable((TypeVariable) t, ctx);
		}
		return t;
	}
}
