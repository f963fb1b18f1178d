package com.ibm.clio.queryGeneration.relational.sql;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.nrengine.chase.QNode;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.LocalVariable;
import com.ibm.clio.nrengine.syntax.exp.SchemaVariable;
import com.ibm.clio.nrengine.syntax.exp.UnOpChoice;
import com.ibm.clio.nrengine.syntax.exp.UnOpProj;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.queryGeneration.QueryGenerator;

import java.util.Vector;

/**
 * Generates SQL-92 queries for relational schemas (a root element named after the
 * database schema, a repeating element per table, a child per column). Each query
 * fills one target table: SELECT the column values FROM the source tables WHERE the
 * source joins and conditions hold.
 */
public class SqlQueryGenerator extends QueryGenerator
{
	public SqlQueryGenerator(Engine engine)
	{
		super(engine);
	}

	/**
	 * Per skeleton, "TABLE;SELECT ..." pairs, one for each target table the skeleton fills.
	 */
	public String[] getQueries(QuerySkeleton[] skeletons)
	{
		String[] queries = new String[skeletons.length];
		for (int i = 0; i < skeletons.length; i++)
		{
			Vector pairs = new Vector();
			selects(analyze(skeletons[i], i), pairs);
			StringBuffer sb = new StringBuffer();
			for (int p = 0; p < pairs.size(); p++)
			{
				String[] pair = (String[]) pairs.elementAt(p);
				sb.append(pair[0] + ";" + pair[1]);
				if (p < pairs.size() - 1) sb.append(";");
			}
			queries[i] = sb.toString();
		}
		return queries;
	}

	/** The queries of all skeletons, joined per target table with UNION. */
	public String getUnionQueries(QuerySkeleton[] skeletons)
	{
		Vector pairs = new Vector();
		for (int i = 0; i < skeletons.length; i++)
			selects(analyze(skeletons[i], i), pairs);
		StringBuffer sb = new StringBuffer();
		while (pairs.size() > 0)
		{
			String table = ((String[]) pairs.elementAt(0))[0];
			sb.append("-- " + table + "\n");
			boolean first = true;
			for (int p = 0; p < pairs.size(); p++)
			{
				String[] pair = (String[]) pairs.elementAt(p);
				if (!pair[0].equals(table)) continue;
				if (!first) sb.append("UNION\n");
				sb.append(pair[1]);
				first = false;
				pairs.removeElementAt(p--);
			}
			sb.append(";\n\n");
		}
		return sb.toString();
	}

	/** Adds a { table, select } pair for each row the skeleton builds. */
	private void selects(SkeletonQuery sq, Vector pairs)
	{
		Vector sets = new Vector();
		allSets(sq.root, sets);
		for (int s = 0; s < sets.size(); s++)
		{
			TNode set = (TNode) sets.elementAt(s);
			for (int m = 0; m < set.children.size(); m++)
			{
				TNode row = (TNode) set.children.elementAt(m);
				// the row of a table under a dummy label is the member's only element
				String table = row.name;
				for (TNode r = row; table == null && r.children.size() == 1
					&& ((TNode) r.children.elementAt(0)).kind == TNode.ELEMENT; )
				{
					r = (TNode) r.children.elementAt(0);
					table = r.name;
				}
				Vector leaves = new Vector();
				collectLeaves(row, leaves);
				if (leaves.size() == 0) continue;
				StringBuffer sb = new StringBuffer("SELECT ");
				for (int i = 0; i < leaves.size(); i++)
				{
					TNode leaf = (TNode) leaves.elementAt(i);
					if (i > 0) sb.append(", ");
					sb.append((leaf.value == null ? "NULL" : render(sq, leaf.value)) + " AS " + leaf.name);
				}
				sb.append("\n");
				if (sq.bindings.size() > 0)
				{
					sb.append("FROM ");
					for (int i = 0; i < sq.bindings.size(); i++)
					{
						Binding b = (Binding) sq.bindings.elementAt(i);
						if (i > 0) sb.append(", ");
						sb.append(bindingPath(sq, b) + " " + b.name);
					}
					sb.append("\n");
				}
				String where = conditions(sq, "AND", "=");
				if (where.length() > 0) sb.append("WHERE " + where + "\n");
				pairs.add(new String[] { table, sb.toString() });
			}
		}
	}

	private void allSets(TNode n, Vector sets)
	{
		for (int i = 0; i < n.children.size(); i++)
		{
			TNode c = (TNode) n.children.elementAt(i);
			if (c.kind == TNode.SET) sets.add(c);
			allSets(c, sets);
		}
	}

	/** The schema part of a relational root name db.schema. */
	protected String documentRoot(String rootName)
	{
		return rootName.substring(rootName.lastIndexOf('.') + 1);
	}

	/** A table as schema.table, a column as var.column. */
	protected String sourcePath(SkeletonQuery sq, QNode n)
	{
		Binding b = sq.bindingOf(n);
		if (b != null) return b.name + _varSuffix;
		Expression exp = n.getExp();
		if (exp instanceof SchemaVariable)
			return documentRoot(((SchemaVariable) exp).getRealName(_ctx).getName());
		if (exp instanceof UnOpProj || exp instanceof UnOpChoice)
		{
			AtomicLabel l = (AtomicLabel) (exp instanceof UnOpProj
				? ((UnOpProj) exp).getLabel() : ((UnOpChoice) exp).getLabel());
			String base = sourcePath(sq, n.getParent1());
			Binding pb = sq.bindingOf(n.getParent1());
			if (l.getName().startsWith(Engine.DUMMY_LABEL) || (pb != null && l.getName().equals(pb.step)))
				return base;
			return base + "." + (l.getName().startsWith("@") ? l.getName().substring(1) : l.getName());
		}
		if (exp instanceof LocalVariable && n.getBind() != null)
			return sourcePath(sq, n.getBind());
		throw new RuntimeException("No column for " + exp);
	}

	protected String bindingPath(SkeletonQuery sq, Binding b)
	{
		String path = sourcePath(sq, b.over);
		return b.step == null ? path : path + "." + b.step;
	}

	protected String asString(String e)
	{
		return e;
	}

	protected String literal(String s)
	{
		return "'" + s.replaceAll("'", "''") + "'";
	}

	protected String function(String name, Vector args)
	{
		if (!name.equalsIgnoreCase("concat")) return super.function(name, args);
		StringBuffer sb = new StringBuffer("(");
		for (int i = 0; i < args.size(); i++)
		{
			if (i > 0) sb.append(" || ");
			sb.append((String) args.elementAt(i));
		}
		return sb.append(")").toString();
	}

	protected String arithmetic(String op)
	{
		return op.trim();
	}
}
