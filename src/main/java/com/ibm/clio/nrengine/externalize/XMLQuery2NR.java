package com.ibm.clio.nrengine.externalize;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.IEngine;
import com.ibm.clio.nrengine.TransformXPathsVisitor;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.Generator;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.util.Pair;

import java.util.StringTokenizer;

/**
 * Translates the for-clauses and expressions of a mapping file, written over external paths
 * (/company/dept, $x0/emp, $x1/@eid), into the engine's generators and expressions over internal
 * paths (company.dummy5, $v0.dept.dummy2, $v1.emp.@eid). A file variable stands for the element
 * its path reaches. Side 1 is the source schema, 2 the target.
 */
public class XMLQuery2NR {

	/**
	 * Translates the generators of one side of a logical mapping.
	 * @param gens generators over external paths, each rooted at a schema root or at an earlier variable
	 * @param firstVar number of the first internal variable ($v<i>firstVar</i>)
	 * @param subst the variables already known, or null
	 * @return the internal generators and the substitution from the file's variables to them
	 */
	public static Pair translateToNR(GeneratorList gens, IEngine eng, Context ctx, int side, int firstVar, XMLQuery2NRSubstitution subst) {
		if (subst == null) {
			subst = new XMLQuery2NRSubstitution();
		}
		GeneratorList newGens = new GeneratorList();
		for (int i = 0; i < gens.size(); i++) {
			Generator gen = gens.getGenerator(i);
			Pair rel = toRelativePath(gen.getExpression());
			String base = ((ExpressionVariable) rel.getFirst()).getName();
			String ePath = externalPath(base, (String) rel.getSecond(), subst);
			String iPath = internalize(ePath, eng, ctx, side);
			String[] start = startOf(base, iPath, subst);
			// Path makes a generator for every set (/*) and choice (/#/) on the way, numbered on
			// from the generators made so far.
			Path path = new Path(start[1] + iPath.substring(start[0].length()), firstVar + newGens.size());
			GeneratorList pathGens = path.getGenerators();
			String anchor = start[0];
			String var = start[1];
			for (int j = 0; j < pathGens.size(); j++) {
				newGens.addGenerator(pathGens.getGenerator(j));
				var = pathGens.getGenerator(j).getVar();
				anchor = iPath.substring(0, anchorEnd(iPath));
			}
			subst.put(gen.getVar(), ePath, anchor, var);
		}
		return new Pair(newGens, subst);
	}

	/**
	 * Translates an expression over the file's variables: paths become projections and choices on
	 * the internal variables, function arguments are translated, anything else is kept.
	 */
	public static Expression toNR(Expression e, XMLQuery2NRSubstitution subst, IEngine eng, Context ctx, int side) {
		if (e instanceof ExpressionFunCall) {
			ExpressionFunCall f = (ExpressionFunCall) e;
			ExpressionFunCall newF = new ExpressionFunCall(f.getFun());
			for (int i = 0; i < f.argSize(); i++) {
				newF.pushArgValue(toNR(f.getArgValue(i), subst, eng, ctx, side));
			}
			return newF;
		}
		if (!(e instanceof UnOpProj || e instanceof UnOpChoice || e instanceof ExpressionVariable)) {
			return e;
		}
		Pair rel = toRelativePath(e);
		String base = ((ExpressionVariable) rel.getFirst()).getName();
		String ePath = externalPath(base, (String) rel.getSecond(), subst);
		String iPath = internalize(ePath, eng, ctx, side);
		String[] start = startOf(base, iPath, subst);
		Expression exp = new ExpressionVariable(start[1]);
		StringTokenizer st = new StringTokenizer(iPath.substring(start[0].length()), "/");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.equals("*")) {
				// a repeating element that no for-clause binds
				throw new RuntimeException("The path " + ePath + " crosses a repeating element that no variable binds");
			} else if (token.equals("#")) {
				exp = new UnOpChoice(exp, new AtomicLabel(st.nextToken()));
			} else {
				exp = new UnOpProj(exp, new AtomicLabel(token));
			}
		}
		return exp;
	}

	/**
	 * Splits a chain of projections and choices, e.g. $x.dept.name, into the variable it starts
	 * from and the labels after it as "dept/name". Labels such as name.#text pass through unchanged.
	 */
	public static Pair toRelativePath(Expression e) {
		String path = "";
		while (e instanceof UnOpProj || e instanceof UnOpChoice) {
			String label;
			if (e instanceof UnOpProj) {
				label = ((UnOpProj) e).getLabel().getName();
				e = ((UnOpProj) e).getExp();
			} else {
				label = ((UnOpChoice) e).getLabel().getName();
				e = ((UnOpChoice) e).getExp();
			}
			path = (path.length() == 0) ? label : label + "/" + path;
		}
		return new Pair(e, path);
	}

	/** The absolute external path of a path that starts at a file variable or at a schema root. */
	private static String externalPath(String base, String relPath, XMLQuery2NRSubstitution subst) {
		String start = subst.contains(base) ? subst.getExternalPath(base) : "/" + base;
		return (relPath.length() == 0) ? start : start + "/" + relPath;
	}

	/**
	 * The internal path already bound at the start of iPath and the variable or root that binds
	 * it: a file variable's last generator, or else the schema root.
	 */
	private static String[] startOf(String base, String iPath, XMLQuery2NRSubstitution subst) {
		if (subst.contains(base)) {
			return new String[] {subst.getAnchorPath(base), subst.getInternalVar(base)};
		}
		String root = (String) TransformXPathsVisitor.dividePathElms(iPath).getFirst();
		return new String[] {"/" + root, root};
	}

	/** The end of the last set (/*) or choice (/#/label) step of an internal path. */
	private static int anchorEnd(String iPath) {
		int star = iPath.lastIndexOf("/*");
		int choice = iPath.lastIndexOf("/#/");
		if (choice > star) {
			int end = iPath.indexOf("/", choice + 3);
			return (end < 0) ? iPath.length() : end;
		}
		return star + 2;
	}

	/**
	 * The internal path of an external path on the given side, found as the engine library
	 * finds it: the first step names a schema root, the rest is followed through its type.
	 */
	private static String internalize(String ePath, IEngine eng, Context ctx, int side) {
		Pair pathPair = TransformXPathsVisitor.dividePathElms(ePath);
		String firstPathElm = (String) pathPair.getFirst();
		TransformXPathsVisitor transformVisitor = new TransformXPathsVisitor(eng);
		AssociativeArray roots = ctx.collectSchemaRoots(side, 0);
		for (int i = 0; i < roots.size(); i++) {
			String schemaName = ((XSDQName) roots.keyAt(i)).getName();
			Type schemaType = (Type) roots.elementAt(i);
			String iXPath = null;
			if (schemaName.equals(firstPathElm)) {
				iXPath = (String) schemaType.accept(transformVisitor, pathPair.getSecond());
			} else if (schemaName.startsWith(Engine.DUMMY_LABEL)) {
				iXPath = (String) schemaType.accept(transformVisitor, ePath);
			}
			if (iXPath != null) {
				return "/" + schemaName + iXPath;
			}
		}
		throw new RuntimeException("The path " + ePath + " is not in the schema");
	}
}
