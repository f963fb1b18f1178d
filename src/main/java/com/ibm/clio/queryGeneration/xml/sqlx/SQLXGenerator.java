package com.ibm.clio.queryGeneration.xml.sqlx;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.queryGeneration.relational.sql.SqlQueryGenerator;

import java.util.Vector;

/**
 * Generates SQL/XML publishing a relational source as the target XML: XMLELEMENT for the
 * target elements, XMLATTRIBUTES for attributes and, for each target set, an XMLAGG
 * sub-select over the source tables, correlated with the enclosing element through the
 * Skolem identity of the set.
 */
public class SQLXGenerator extends SqlQueryGenerator
{
	private int _depth;

	public SQLXGenerator(Engine engine)
	{
		super(engine);
	}

	/** One statement building the target document from all skeletons. */
	public String getUnionQueries(QuerySkeleton[] skeletons)
	{
		if (skeletons.length == 0) return "";
		SkeletonQuery[] sqs = analyze(skeletons);
		Shape shape = merge(sqs);
		_depth = 0;
		_varSuffix = "";
		return "SELECT " + element(shape, null, null, "") + "\nFROM SYSIBM.SYSDUMMY1\n";
	}

	/**
	 * XMLELEMENT for a shape; sq and n are the skeleton and its node giving the values (null
	 * at the root).
	 */
	private String element(Shape s, SkeletonQuery sq, TNode n, String indent)
	{
		Vector items = content(s, sq, n, indent + "  ");
		if (s.name == null)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < items.size(); i++)
				sb.append((i > 0 ? ",\n" + indent : "") + items.elementAt(i));
			return items.size() == 1 ? sb.toString() : "XMLCONCAT(" + sb + ")";
		}
		StringBuffer sb = new StringBuffer("XMLELEMENT(NAME \"" + s.name + "\"");
		for (int i = 0; i < items.size(); i++)
			sb.append(",\n" + indent + "  " + items.elementAt(i));
		return sb.append(")").toString();
	}

	private Vector content(Shape s, SkeletonQuery sq, TNode n, String indent)
	{
		Vector items = new Vector();
		StringBuffer attrs = new StringBuffer();
		for (int i = 0; i < s.children.size(); i++)
		{
			Shape c = (Shape) s.children.elementAt(i);
			SkeletonQuery csq = sq != null ? sq : c.sampleQuery;
			TNode cn = n != null ? find(n, c) : c.sample;
			if (c.kind == TNode.SET)
			{
				// inside a sub-select, a set that the element's own skeleton lacks (a choice branch
				// it did not take) gets none of the other skeletons' members
				if (cn == null && _varSuffix.length() > 0) continue;
				String outer = sq == null || cn == null ? null : setId(sq, cn);
				for (int k = 0; k < c.contributions.size(); k++)
					items.add(subselect(c, (Object[]) c.contributions.elementAt(k), outer, indent));
			}
			else if (cn == null)
				continue;
			else if (c.kind == TNode.LEAF)
			{
				String v = cn.value == null ? "NULL" : render(csq, cn.value);
				if (c.attribute)
					attrs.append((attrs.length() > 0 ? ", " : "") + v + " AS \"" + c.name + "\"");
				else if (c.name == null)
					items.add(v);
				else
					items.add("XMLELEMENT(NAME \"" + c.name + "\", " + v + ")");
			}
			else
				items.add(element(c, csq, cn, indent));
		}
		if (attrs.length() > 0) items.insertElementAt("XMLATTRIBUTES(" + attrs + ")", 0);
		return items;
	}

	/** The node of n at the shape's path. */
	private TNode find(TNode n, Shape s)
	{
		for (int i = 0; i < n.children.size(); i++)
		{
			TNode c = (TNode) n.children.elementAt(i);
			if (c.path.equals(s.path) && c.kind == s.kind) return c;
		}
		return null;
	}

	/** The XMLAGG sub-select of one skeleton's elements of a set. */
	private String subselect(Shape set, Object[] contribution, String outerId, String indent)
	{
		SkeletonQuery sq = (SkeletonQuery) contribution[0];
		TNode setNode = (TNode) contribution[1];
		TNode member = (TNode) contribution[2];
		String savedSuffix = _varSuffix;
		_varSuffix = "_" + (++_depth);
		Shape memberShape = (Shape) set.children.elementAt(0);
		StringBuffer sb = new StringBuffer("(SELECT XMLAGG(");
		if (memberShape.kind == TNode.LEAF)
		{
			String v = member.value == null ? "NULL" : render(sq, member.value);
			sb.append(memberShape.name == null ? "XMLTEXT(" + v + ")"
				: "XMLELEMENT(NAME \"" + memberShape.name + "\", " + v + ")");
		}
		else
			sb.append(element(memberShape, sq, member, indent + "  "));
		sb.append(")");
		if (sq.bindings.size() > 0)
		{
			sb.append("\n" + indent + " FROM ");
			for (int i = 0; i < sq.bindings.size(); i++)
			{
				Binding b = (Binding) sq.bindings.elementAt(i);
				sb.append((i > 0 ? ", " : "") + bindingPath(sq, b) + " " + b.name + _varSuffix);
			}
		}
		String where = conditions(sq, "AND", "=");
		if (outerId != null)
			where = (where.length() > 0 ? where + " AND " : "") + setId(sq, setNode) + " = " + outerId;
		if (where.length() > 0) sb.append("\n" + indent + " WHERE " + where);
		_varSuffix = savedSuffix;
		return sb.append(")").toString();
	}
}
