package com.ibm.clio.queryGeneration.xml.xquery;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.queryGeneration.QueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generates XQuery from the query skeletons: the query opens each source document, builds
 * the target root and nests one FLWOR per target set. The elements the skeletons put in a
 * set are grouped by their values, so each appears once, and a nested set takes the
 * elements whose set identity (Skolem term) is the one of its parent element.
 */
public class XQueryGenerator extends QueryGenerator
{
	/** Source root name to the variable of its document. */
	private Hashtable _docVars;
	private int _varCount;

	public XQueryGenerator(Engine engine)
	{
		super(engine);
	}

	/** One query per skeleton, each reading every source from inputFile. */
	public String[] getQueries(QuerySkeleton[] skeletons, String inputFile)
	{
		String[] queries = new String[skeletons.length];
		for (int i = 0; i < skeletons.length; i++)
			queries[i] = getUnionQueries(new QuerySkeleton[] { skeletons[i] }, inputFile);
		return queries;
	}

	/** The union of the skeletons' queries, reading every source from inputFile. */
	public String getUnionQueries(QuerySkeleton[] skeletons, String inputFile)
	{
		return generate(analyze(skeletons), null, inputFile);
	}

	public String getUnionQueries(QuerySkeleton[] skeletons)
	{
		return getUnionQueries(skeletons, (String) null);
	}

	/**
	 * The union of the skeletons' queries. nameToFileHash maps the XSDQName of each source
	 * root to its data file (or to the placeholder when none is assigned).
	 */
	public String getUnionQueries(QuerySkeleton[] skeletons, Hashtable nameToFileHash)
	{
		return generate(analyze(skeletons), nameToFileHash, null);
	}

	private String generate(SkeletonQuery[] sqs, Hashtable nameToFile, String inputFile)
	{
		_docVars = new Hashtable();
		_varCount = 0;
		StringBuffer sb = new StringBuffer();
		if (sqs.length == 0) return "";
		Vector roots = sourceRootNames(sqs);
		for (int i = 0; i < roots.size(); i++)
		{
			String root = (String) roots.elementAt(i);
			String file = inputFile;
			if (nameToFile != null) file = fileFor(nameToFile, root);
			if (file == null) file = NO_INPUT;
			_docVars.put(root, "$doc" + i);
			sb.append("let $doc" + i + " := doc(" + literal(file) + ")\n");
		}
		Shape shape = merge(sqs);
		if (roots.size() > 0) sb.append("return\n");
		sb.append("<" + shape.name + ">");
		sb.append(sequence(content(shape, null), "  "));
		sb.append("\n</" + shape.name + ">\n");
		return sb.toString();
	}

	private String fileFor(Hashtable nameToFile, String root)
	{
		Enumeration keys = nameToFile.keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			String name = key instanceof XSDQName ? ((XSDQName) key).getName() : key.toString();
			if (name.equals(root)) return (String) nameToFile.get(key);
		}
		return null;
	}

	protected String documentRoot(String rootName)
	{
		String var = (String) _docVars.get(rootName);
		return var != null ? var : "doc(" + literal(NO_INPUT) + ")";
	}

	protected String literal(String s)
	{
		return super.literal(s.replaceAll("&", "&amp;"));
	}

	private String sequence(Vector items, String indent)
	{
		if (items.size() == 0) return "";
		StringBuffer sb = new StringBuffer("{\n" + indent);
		for (int i = 0; i < items.size(); i++)
		{
			if (i > 0) sb.append(",\n" + indent);
			sb.append(((String) items.elementAt(i)).replaceAll("\n", "\n" + indent));
		}
		return sb.append("\n}").toString();
	}

	/**
	 * The content of an element of the shape. elem holds the variable of the part of the
	 * grouped element being built and the one of all fragments in its group (null at the root).
	 */
	private Vector content(Shape s, String[] elem)
	{
		Vector items = new Vector();
		for (int i = 0; i < s.children.size(); i++)
		{
			Shape c = (Shape) s.children.elementAt(i);
			if (c.kind == TNode.SET)
			{
				String q = setQuery(c, elem);
				if (q != null) items.add(q);
			}
			else if (elem == null)
			{
				// at the root: nothing to copy from, the values need no source binding
				if (c.kind == TNode.LEAF)
					items.add(fragment(c.sampleQuery, c.sample));
				else if (c.name != null)
					items.add("<" + c.name + ">" + sequence(content(c, null), "  ") + "</" + c.name + ">");
				else
					items.addAll(content(c, null));
			}
			else if (c.kind == TNode.LEAF)
			{
				if (c.name == null) items.add(elem[0] + "/text()");
				else items.add(elem[0] + "/" + (c.attribute ? "@" : "") + c.name);
			}
			else if (c.name == null)
				items.addAll(content(c, elem));
			else if (!c.hasSets())
				items.add(elem[0] + "/" + c.name);
			else
			{
				String v = "$c" + (_varCount++);
				items.add("for " + v + " in " + elem[0] + "/" + c.name + "\nreturn <" + c.name + ">"
					+ sequence(content(c, new String[] { v, elem[1] }), "  ") + "</" + c.name + ">");
			}
		}
		return items;
	}

	/** The FLWOR of a set: the union of its fragments, one element per group. */
	private String setQuery(Shape set, String[] parent)
	{
		if (set.contributions.size() == 0) return null;
		int n = _varCount++;
		String all = "$s" + n, key = "$k" + n, group = "$g" + n, elem = "$e" + n;
		StringBuffer sb = new StringBuffer();
		sb.append("let " + all + " := (");
		for (int i = 0; i < set.contributions.size(); i++)
		{
			Object[] c = (Object[]) set.contributions.elementAt(i);
			SkeletonQuery sq = (SkeletonQuery) c[0];
			TNode setNode = (TNode) c[1];
			TNode member = (TNode) c[2];
			if (i > 0) sb.append(",");
			sb.append("\n    ");
			StringBuffer flwor = new StringBuffer();
			for (int b = 0; b < sq.bindings.size(); b++)
			{
				Binding bd = (Binding) sq.bindings.elementAt(b);
				flwor.append(b == 0 ? "for " : ",\n    ");
				flwor.append("$" + bd.name + " in " + bindingPath(sq, bd));
			}
			String where = conditions(sq, "and", "=");
			if (parent != null)
			{
				String corr = setId(sq, setNode) + " = string((" + parent[1] + "/@clio_s" + set.setNumber + ")[1])";
				where = where.length() == 0 ? corr : where + " and " + corr;
			}
			if (where.length() > 0) flwor.append("\nwhere " + where);
			if (flwor.length() > 0) flwor.append("\nreturn ");
			flwor.append(memberFragment(sq, member));
			sb.append(flwor.toString().replaceAll("\n", "\n    "));
		}
		sb.append("\n)\n");
		sb.append("for " + key + " in distinct-values(" + all + "/@clio_key)\n");
		sb.append("let " + group + " := " + all + "[@clio_key = " + key + "]\n");
		sb.append("let " + elem + " := " + group + "[1]\n");
		Shape member = (Shape) set.children.elementAt(0);
		String[] vars = new String[] { elem, group };
		sb.append("return ");
		if (member.kind == TNode.LEAF)
		{
			if (member.name == null) sb.append("text { data(" + elem + ") }");
			else sb.append("<" + member.name + ">{ data(" + elem + ") }</" + member.name + ">");
		}
		else if (member.name == null)
		{
			Vector items = content(member, vars);
			sb.append("(");
			for (int i = 0; i < items.size(); i++)
				sb.append((i > 0 ? ",\n  " : "") + ((String) items.elementAt(i)).replaceAll("\n", "\n  "));
			sb.append(")");
		}
		else
			sb.append("<" + member.name + ">" + sequence(content(member, vars), "  ") + "</" + member.name + ">");
		return "(" + sb.toString().replaceAll("\n", "\n ") + ")";
	}

	/** The fragment one skeleton builds for an element of a set, tagged with its key and nested set ids. */
	private String memberFragment(SkeletonQuery sq, TNode member)
	{
		Vector items = new Vector();
		items.add("attribute clio_key { " + elementKey(sq, member) + " }");
		Vector sets = new Vector();
		collectSets(member, sets);
		for (int i = 0; i < sets.size(); i++)
		{
			TNode s = (TNode) sets.elementAt(i);
			items.add("attribute clio_s" + s.setNumber + " { " + setId(sq, s) + " }");
		}
		if (member.kind == TNode.LEAF)
			items.add(member.value == null ? "\"\"" : "data(" + render(sq, member.value) + ")");
		else
			items.addAll(fragmentContent(sq, member));
		return "<clio_member>" + sequence(items, "  ") + "</clio_member>";
	}

	/** The content of a skeleton's node; sets are left out. */
	private Vector fragmentContent(SkeletonQuery sq, TNode n)
	{
		Vector items = new Vector();
		Vector attrs = new Vector();
		for (int i = 0; i < n.children.size(); i++)
		{
			TNode c = (TNode) n.children.elementAt(i);
			if (c.kind == TNode.SET) continue;
			if (c.attribute) attrs.add(fragment(sq, c));
			else if (c.kind == TNode.ELEMENT && c.name == null) items.addAll(fragmentContent(sq, c));
			else items.add(fragment(sq, c));
		}
		attrs.addAll(items);
		return attrs;
	}

	private String fragment(SkeletonQuery sq, TNode n)
	{
		if (n.kind == TNode.LEAF)
		{
			String v = n.value == null ? "()" : "data(" + render(sq, n.value) + ")";
			if (n.attribute) return "attribute " + n.name + " { " + (n.value == null ? "\"\"" : v) + " }";
			if (n.name == null) return "text { " + v + " }";
			if (n.value == null) return "<" + n.name + "/>";
			return "<" + n.name + ">{ " + v + " }</" + n.name + ">";
		}
		return "<" + n.name + ">" + sequence(fragmentContent(sq, n), "  ") + "</" + n.name + ">";
	}
}
