/*
 * Turns analyzed query skeletons into one XSLT 1.0 stylesheet that writes the target document from
 * a source document, and pairs it with a fixed second stylesheet that deletes duplicate elements.
 * getUnionQueries writes every skeleton's output inside one root element. children and node walk
 * each skeleton's target tree and emit literal elements, plus xsl:attribute and xsl:value-of for
 * leaves. At each set, member opens xsl:for-each loops only for the bindings not already bound by
 * enclosing sets, and the vector of bound bindings is passed down so nested sets work inside the
 * outer loops. Several skeletons or loop paths can produce the same element, and DISTINCT, applied
 * to the first stylesheet's output, removes those repeats.
 */
package com.ibm.clio.queryGeneration.xml.xsltNested;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.util.StringUtil;
import com.ibm.clio.queryGeneration.QueryGenerator;

import java.util.Vector;

/**
 * Generates XSLT 1.0 for the skeletons' queries as nested xsl:for-each loops: each target
 * set opens a loop over the source bindings its elements need, inside the loops of the
 * enclosing set, with the source joins as tests. A second stylesheet removes the duplicate
 * elements the loops produce.
 */
public class XSLTGenerator extends QueryGenerator
{
	static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n";

	/** Keeps the first of the equal elements under one parent (same name, attributes and content). */
	static final String DISTINCT = HEADER
		+ "<xsl:output method=\"xml\" indent=\"yes\"/>\n"
		+ "<xsl:template match=\"*\">\n"
		+ "  <xsl:variable name=\"sig\"><xsl:apply-templates select=\".\" mode=\"sig\"/></xsl:variable>\n"
		+ "  <xsl:variable name=\"seen\">\n"
		+ "    <xsl:for-each select=\"preceding-sibling::*[name() = name(current()) and . = current()]\">\n"
		+ "      <xsl:variable name=\"s\"><xsl:apply-templates select=\".\" mode=\"sig\"/></xsl:variable>\n"
		+ "      <xsl:if test=\"$s = $sig\">1</xsl:if>\n"
		+ "    </xsl:for-each>\n"
		+ "  </xsl:variable>\n"
		+ "  <xsl:if test=\"$seen = ''\">\n"
		+ "    <xsl:copy>\n"
		+ "      <xsl:copy-of select=\"@*\"/>\n"
		+ "      <xsl:apply-templates select=\"node()\"/>\n"
		+ "    </xsl:copy>\n"
		+ "  </xsl:if>\n"
		+ "</xsl:template>\n"
		+ "<xsl:template match=\"*\" mode=\"sig\">\n"
		+ "  <xsl:value-of select=\"concat('e', string-length(name()), ':', name())\"/>\n"
		+ "  <xsl:for-each select=\"@*\"><xsl:sort select=\"name()\"/>"
		+ "<xsl:value-of select=\"concat('a', string-length(name()), ':', name(), string-length(.), ':', .)\"/>"
		+ "</xsl:for-each>\n"
		+ "  <xsl:apply-templates select=\"*|text()\" mode=\"sig\"/>\n"
		+ "  <xsl:text>)</xsl:text>\n"
		+ "</xsl:template>\n"
		+ "<xsl:template match=\"text()\" mode=\"sig\">"
		+ "<xsl:value-of select=\"concat('t', string-length(.), ':', .)\"/></xsl:template>\n"
		+ "</xsl:stylesheet>\n";

	public XSLTGenerator(Engine engine)
	{
		super(engine);
	}

	/**
	 * [0] the stylesheet mapping a source document to the target, [1] the stylesheet removing
	 * the duplicate elements of [0]'s output.
	 */
	public String[] getUnionQueriesWithDuplicateRemoval(QuerySkeleton[] skeletons)
	{
		// DISTINCT builds a signature for each element from its name, its attributes sorted by
		// name, and its children. Every piece is prefixed by its length, and each element is
		// closed by ')', so two different trees cannot yield the same string. An element whose
		// signature matches an earlier sibling with the same name and string value is dropped
		// together with its subtree.
		return new String[] { getUnionQueries(skeletons), DISTINCT };
	}

	public String getUnionQueries(QuerySkeleton[] skeletons)
	{
		SkeletonQuery[] sqs = analyze(skeletons);
		StringBuffer sb = new StringBuffer(HEADER);
		sb.append("<xsl:output method=\"xml\" indent=\"no\"/>\n");
		sb.append("<xsl:template match=\"/\">\n");
		if (sqs.length > 0)
		{
			// The root element's name comes from the first skeleton only, and each skeleton's
			// loops are written inside it one after another, forming the union.
			sb.append("<" + sqs[0].rootName + ">\n");
			for (int i = 0; i < sqs.length; i++)
			{
				sb.append("  <!-- query " + (i + 1) + " -->\n");
				// An empty bound vector marks the outermost level, where member also opens the
				// bindings that no nested set reads.
				children(sqs[i], sqs[i].root, new Vector(), sb, "  ");
			}
			sb.append("</" + sqs[0].rootName + ">\n");
		}
		sb.append("</xsl:template>\n</xsl:stylesheet>\n");
		return sb.toString();
	}

	protected String documentRoot(String rootName)
	{
		return "";
	}

	private void children(SkeletonQuery sq, TNode n, Vector bound, StringBuffer sb, String indent)
	{
		Vector later = new Vector();
		for (int i = 0; i < n.children.size(); i++)
		{
			TNode c = (TNode) n.children.elementAt(i);
			// Attribute leaves are written first because XSLT accepts xsl:attribute only before
			// any child content of the element being built.
			if (c.kind == TNode.LEAF && c.attribute) node(sq, c, bound, sb, indent);
			else later.add(c);
		}
		for (int i = 0; i < later.size(); i++)
			node(sq, (TNode) later.elementAt(i), bound, sb, indent);
	}

	private void node(SkeletonQuery sq, TNode c, Vector bound, StringBuffer sb, String indent)
	{
		if (c.kind == TNode.SET)
		{
			for (int m = 0; m < c.children.size(); m++)
				member(sq, (TNode) c.children.elementAt(m), bound, sb, indent);
		}
		else if (c.kind == TNode.LEAF)
		{
			// A leaf without a value becomes an empty element or attribute, or no text at all.
			String v = c.value == null ? ""
				: "<xsl:value-of select=\"" + StringUtil.escapeXml(render(sq, c.value)) + "\"/>";
			if (c.attribute)
				sb.append(indent + "<xsl:attribute name=\"" + c.name + "\">" + v + "</xsl:attribute>\n");
			else if (c.name == null)
				sb.append(indent + v + "\n");
			else
				sb.append(indent + "<" + c.name + ">" + v + "</" + c.name + ">\n");
		}
		else
		{
			if (c.name != null) sb.append(indent + "<" + c.name + ">\n");
			children(sq, c, bound, sb, c.name != null ? indent + "  " : indent);
			if (c.name != null) sb.append(indent + "</" + c.name + ">\n");
		}
	}

	/** One element of a set: loops over the bindings it needs, the joins, then the element. */
	private void member(SkeletonQuery sq, TNode m, Vector bound, StringBuffer sb, String indent)
	{
		Vector need = new Vector();
		Vector leaves = new Vector();
		collectLeaves(m, leaves);
		for (int i = 0; i < leaves.size(); i++)
			bindingsOf(sq, ((TNode) leaves.elementAt(i)).value, need);
		Vector below = new Vector();
		neededBelow(sq, m, below);
		Vector open = new Vector();
		// Example: with bindings d and e, the member's leaves read d and a nested set's leaves
		// read e. At the outermost level d is opened and e is left open. The nested set's member,
		// called with bound = {d}, then opens e inside d's loop.
		for (int i = 0; i < sq.bindings.size(); i++)
		{
			Binding b = (Binding) sq.bindings.elementAt(i);
			if (bound.contains(b)) continue;
			// the outermost loop also takes the bindings no element reads
			if (need.contains(b) || (bound.size() == 0 && !below.contains(b))) open.add(b);
		}
		Vector inner = new Vector(bound);
		inner.addAll(open);
		String ind = indent;
		for (int i = 0; i < open.size(); i++)
		{
			Binding b = (Binding) open.elementAt(i);
			sb.append(ind + "<xsl:for-each select=\"" + StringUtil.escapeXml(bindingPath(sq, b)) + "\">\n");
			sb.append(ind + "<xsl:variable name=\"" + b.name + "\" select=\".\"/>\n");
		}
		StringBuffer test = new StringBuffer();
		for (int i = 0; i < sq.conditions.size(); i++)
		{
			Expression[] c = (Expression[]) sq.conditions.elementAt(i);
			Vector uses = new Vector();
			bindingsOf(sq, c[0], uses);
			bindingsOf(sq, c[1], uses);
			// A join is tested at the level where its last binding is opened. It is skipped while
			// any binding is still unbound, and skipped when all were bound outside, because an
			// enclosing level already tested it. A condition that reads no binding passes only at
			// the outermost level.
			if (!inner.containsAll(uses) || (bound.containsAll(uses) && bound.size() > 0)) continue;
			String l = render(sq, c[0]), r = render(sq, c[1]);
			// Sides that render to the same text are always equal and add no test.
			if (l.equals(r)) continue;
			if (test.length() > 0) test.append(" and ");
			test.append(l + " = " + r);
		}
		if (test.length() > 0) sb.append(ind + "<xsl:if test=\"" + StringUtil.escapeXml(test.toString()) + "\">\n");
		// inner is passed on rather than bound, so nested sets treat this member's loop variables
		// as already bound.
		node(sq, m, inner, sb, ind + "  ");
		if (test.length() > 0) sb.append(ind + "</xsl:if>\n");
		for (int i = 0; i < open.size(); i++)
			sb.append(ind + "</xsl:for-each>\n");
	}

	/** The bindings read by the leaves of the sets nested in n. */
	private void neededBelow(SkeletonQuery sq, TNode n, Vector out)
	{
		Vector sets = new Vector();
		collectSets(n, sets);
		for (int s = 0; s < sets.size(); s++)
		{
			TNode set = (TNode) sets.elementAt(s);
			for (int m = 0; m < set.children.size(); m++)
			{
				TNode member = (TNode) set.children.elementAt(m);
				Vector leaves = new Vector();
				collectLeaves(member, leaves);
				for (int i = 0; i < leaves.size(); i++)
					bindingsOf(sq, ((TNode) leaves.elementAt(i)).value, out);
				// The members' own nested sets are visited too, so sets deeper down also add their
				// bindings.
				neededBelow(sq, member, out);
			}
		}
	}
}
