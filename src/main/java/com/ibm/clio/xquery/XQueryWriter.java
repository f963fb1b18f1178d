package com.ibm.clio.xquery;

import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.syntax.exp.AtomicQuery;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperator;
import com.ibm.clio.nrengine.syntax.exp.BinaryOperatorArith;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.FloatValue;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.IntValue;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.Null;
import com.ibm.clio.nrengine.syntax.exp.RecordValue;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.SkolemFunction;
import com.ibm.clio.nrengine.syntax.exp.StringValue;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.exp.UnionQuery;
import com.ibm.clio.nrengine.syntax.types.CollectionType;
import com.ibm.clio.nrengine.syntax.types.ComplexType;
import com.ibm.clio.nrengine.syntax.types.Label;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.TypeVariable;
import com.ibm.clio.nrengine.typecheck.typesVisitor;
import com.ibm.clio.nrengine.util.Visitors;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes a rewritten XQueryBlock as XQuery over the source documents. A generator over an
 * internal set path becomes a for clause over the repeating element (the engine's dummy set
 * labels dropped); the target elements each generator stood for are kept once, by grouping on
 * their identities; a Skolem value is written as its term, built from its arguments.
 */
public class XQueryWriter {

	/** The text standing for a source document no data file is assigned to. */
	public static final String NO_INPUT_FILE = "input XML file goes here";

	private Context _ctx;
	private Hashtable _rootToFile;

	/**
	 * @param ctx the engine's context
	 * @param rootToFile the source data files, keyed by the XSDQName of each source root (as
	 * SchemaManager.getSrcRootNameToFilePathMap gives them)
	 */
	public XQueryWriter(Context ctx, Hashtable rootToFile) {
		_ctx = ctx;
		_rootToFile = rootToFile;
	}

	public String write(XQueryBlock block) {
		return writeUnion(block.branches, block.ret, block.firstVar, "") + "\n";
	}

	/**
	 * A union of queries. Several queries return (identity, result) pairs, and each identity's
	 * first result is kept: a target element several rules make appears once.
	 */
	private String writeUnion(Vector branches, Object ret, int firstVar, String indent) {
		if (branches.size() == 0)
			return "()";
		if (branches.size() == 1)
			return writeQuery((AtomicQuery) branches.elementAt(0), ret, firstVar, indent, false);
		StringBuffer buf = new StringBuffer("for $t" + firstVar + " at $n" + firstVar + " in (");
		for (int i = 0; i < branches.size(); i++) {
			if (i > 0)
				buf.append(",\n" + indent + "    ");
			buf.append(writeQuery((AtomicQuery) branches.elementAt(i), ret, firstVar, indent + "    ", true));
		}
		buf.append(")\n" + indent + "group by $g" + firstVar + " := $t" + firstVar + "?1");
		buf.append("\n" + indent + "order by $n" + firstVar + "[1]");
		return buf.append("\n" + indent + "return $t" + firstVar + "[1]?2").toString();
	}

	/**
	 * One query; as a pair, it returns [identity, result] for each binding, the identity being the
	 * values of the target elements its generators stood for.
	 */
	private String writeQuery(AtomicQuery q, Object ret, int firstVar, String indent, boolean pair) {
		GeneratorList gens = q.getAtomicTableau().getGenerators();
		ConditionList conds = q.getAtomicTableau().getConditions();
		RecordValue rv = q.getRecordValue();
		int innerVar = firstVar + gens.size();
		String body = writeTemplate(ret, rv, innerVar, indent + "  ");
		boolean grouped = false;
		Vector identity = new Vector();
		for (int f = 0; f < rv.getFieldSize(); f++) {
			if (XQueryRewriter.isIdentity(rv, f)) {
				grouped = !pair;
				flatten(rv.getExpByPosition(f), identity);
			}
		}
		if (pair)
			body = "[string-join((" + join(identity) + "), \"|\"), " + body + "]";
		if (gens.size() == 0) {
			if (conds.size() == 0)
				return body;
			return "if (" + writeConditions(conds) + ") then " + body + " else ()";
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < gens.size(); i++) {
			buf.append(i == 0 ? "for " : ",\n" + indent + "    ");
			buf.append("$x" + (firstVar + i) + (grouped ? " at $i" + (firstVar + i) : "") + " in "
					+ writeSetPath(gens.getGenerator(i).getExpression()));
		}
		if (conds.size() > 0)
			buf.append("\n" + indent + "where " + writeConditions(conds));
		// the target elements the generators stood for appear once each, in the order they first
		// appear
		Vector keys = new Vector();
		for (int f = 0; grouped && f < rv.getFieldSize(); f++) {
			if (!XQueryRewriter.isIdentity(rv, f))
				continue;
			Vector paths = (Vector) rv.getExpByPosition(f).accept(Visitors.rwExpSearchVisitorVar,
					new Object[] { new Integer(0), new Integer(innerVar - 1) });
			for (int k = 0; k < paths.size(); k++) {
				String key = writeValue((Expression) paths.elementAt(k));
				if (!keys.contains(key))
					keys.addElement(key);
			}
		}
		if (grouped) {
			buf.append("\n" + indent + "group by ");
			if (keys.size() == 0)
				buf.append("$k0 := 0");
			for (int k = 0; k < keys.size(); k++)
				buf.append((k > 0 ? ", " : "") + "$k" + k + " := string(" + keys.elementAt(k) + ")");
			buf.append("\n" + indent + "let ");
			for (int i = 0; i < gens.size(); i++)
				buf.append((i > 0 ? ", " : "") + "$x" + (firstVar + i) + " := $x" + (firstVar + i) + "[1]");
			buf.append("\n" + indent + "order by ");
			for (int i = 0; i < gens.size(); i++)
				buf.append((i > 0 ? ", " : "") + "$i" + (firstVar + i) + "[1]");
		}
		buf.append("\n" + indent + "return " + body);
		return buf.toString();
	}

	/** The values of a record, nested records flattened, each as a string. */
	private void flatten(Expression e, Vector values) {
		if (e instanceof RecordValue) {
			for (int f = 0; f < ((RecordValue) e).getFieldSize(); f++)
				flatten(((RecordValue) e).getExpByPosition(f), values);
		} else {
			values.addElement("string(" + writeValue(e) + ")");
		}
	}

	private static String join(Vector items) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < items.size(); i++)
			buf.append((i > 0 ? ", " : "") + items.elementAt(i));
		return buf.toString();
	}

	private String writeConditions(ConditionList conds) {
		StringBuffer buf = new StringBuffer();
		for (int c = 0; c < conds.size(); c++) {
			BinaryOperator cond = (BinaryOperator) conds.getCondition(c);
			if (c > 0)
				buf.append(" and ");
			buf.append(writeValue(cond.getLeft()) + " " + cond.op().trim() + " " + writeValue(cond.getRight()));
		}
		return buf.toString();
	}

	/** The return template, its values taken from the record. */
	private String writeTemplate(Object ret, RecordValue rv, int innerVar, String indent) {
		if (ret instanceof String)
			return (String) ret;
		if (ret instanceof XQueryBlock.Slot) {
			XQueryBlock.Slot slot = (XQueryBlock.Slot) ret;
			Expression e = rv.getExpByPosition(slot.index);
			if (slot.nested != null) {
				Vector branches = new Vector();
				if (e instanceof AtomicQuery)
					branches.addElement(e);
				else
					for (int i = 0; i < ((UnionQuery) e).getNumQueries(); i++)
						branches.addElement(((UnionQuery) e).getQuery(i));
				return writeUnion(branches, slot.nested.ret, innerVar, indent);
			}
			if (e instanceof Null)
				return "()";
			String value = writeValue(e);
			if (slot.name == null)
				return "data(" + value + ")";
			String constructor = slot.name.startsWith("@") ? "attribute " + slot.name.substring(1) + " {data($v)}"
					: "<" + slot.name + ">{data($v)}</" + slot.name + ">";
			return "(for $v in " + value + " return " + constructor + ")";
		}
		XQueryBlock.Element elem = (XQueryBlock.Element) ret;
		StringBuffer buf = new StringBuffer("<" + elem.name + ">");
		for (int i = 0; i < elem.content.size(); i++) {
			Object item = elem.content.elementAt(i);
			if (item instanceof XQueryBlock.Slot)
				buf.append("{" + writeTemplate(item, rv, innerVar, indent + "  ") + "}");
			else
				buf.append(writeTemplate(item, rv, innerVar, indent));
		}
		return buf.append("</" + elem.name + ">").toString();
	}

	/** A generator's set: its path, then the repeating element the set holds. */
	private String writeSetPath(Expression set) {
		Type t = set.getType();
		if (t instanceof TypeVariable)
			t = typesVisitor.completelyExposeTypeVariable((TypeVariable) t, _ctx);
		Type elem = ((CollectionType) t).getCollectionType();
		if (elem instanceof TypeVariable)
			elem = typesVisitor.completelyExposeTypeVariable((TypeVariable) elem, _ctx);
		Label label = (Label) ((ComplexType) elem).getKey(0);
		return writePath(set) + "/" + label.getName();
	}

	/**
	 * A path: from a variable, which stands for the repeating element it ranges over, so the
	 * element's own label is skipped, or from a source root's document.
	 */
	private String writePath(Expression e) {
		Vector labels = new Vector();
		while (e instanceof UnOpProj) {
			labels.insertElementAt(((UnOpProj) e).getLabel().getName(), 0);
			e = ((UnOpProj) e).getExp();
		}
		StringBuffer buf = new StringBuffer();
		int first = 0;
		if (e instanceof LocalVariable) {
			buf.append("$x" + ((LocalVariable) e).getIndex());
			first = 1;
		} else if (e instanceof SchemaVariable) {
			XSDQName root = ((SchemaVariable) e).getRealName(_ctx);
			buf.append("doc(\"" + fileFor(root) + "\")/" + root.getName());
		} else
			throw new RuntimeException("No XQuery path for " + e);
		for (int i = first; i < labels.size(); i++) {
			String label = (String) labels.elementAt(i);
			if (!label.startsWith("dummy"))
				buf.append("/" + label);
		}
		return buf.toString();
	}

	private String writeValue(Expression e) {
		if (e instanceof UnOpProj)
			return writePath(e);
		if (e instanceof StringValue)
			return "\"" + ((StringValue) e).getValue().replaceAll("&", "&amp;").replaceAll("\"", "\"\"") + "\"";
		if (e instanceof IntValue)
			return String.valueOf(((IntValue) e).getValue());
		if (e instanceof FloatValue)
			return String.valueOf(((FloatValue) e).getValue());
		if (e instanceof Null)
			return "()";
		if (e instanceof SkolemFunction) {
			SkolemFunction f = (SkolemFunction) e;
			if (f.argSize() == 0)
				return "\"" + f.getFunName() + "()\"";
			StringBuffer buf = new StringBuffer("concat(\"" + f.getFunName() + "(\"");
			for (int i = 0; i < f.argSize(); i++)
				buf.append((i > 0 ? ", \",\"" : "") + ", string(" + writeValue(f.getArg(i)) + ")");
			return buf.append(", \")\")").toString();
		}
		if (e instanceof ExpressionFunCall) {
			ExpressionFunCall f = (ExpressionFunCall) e;
			StringBuffer buf = new StringBuffer(f.getFunName() + "(");
			for (int i = 0; i < f.argSize(); i++)
				buf.append((i > 0 ? ", " : "") + writeValue(f.getArgValue(i)));
			return buf.append(")").toString();
		}
		if (e instanceof BinaryOperatorArith) {
			BinaryOperatorArith op = (BinaryOperatorArith) e;
			return "(" + writeValue(op.getLeft()) + " " + op.op().trim() + " " + writeValue(op.getRight()) + ")";
		}
		throw new RuntimeException("No XQuery value for " + e);
	}

	private String fileFor(XSDQName root) {
		Object file = _rootToFile == null ? null : _rootToFile.get(root);
		if (file == null && _rootToFile != null) {
			for (Enumeration keys = _rootToFile.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				String name = key instanceof XSDQName ? ((XSDQName) key).getName() : key.toString();
				if (name.equals(root.getName()))
					file = _rootToFile.get(key);
			}
		}
		return file == null ? NO_INPUT_FILE : file.toString();
	}
}
