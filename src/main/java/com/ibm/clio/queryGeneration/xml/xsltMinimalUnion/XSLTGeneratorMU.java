package com.ibm.clio.queryGeneration.xml.xsltMinimalUnion;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.nrengine.util.StringUtil;
import com.ibm.clio.queryGeneration.QueryGenerator;

import java.util.Vector;

/**
 * Generates two XSLT 1.0 stylesheets computing the minimal union of the skeletons' queries.
 * The first runs every query on the source document and writes each element of a target
 * set as a fragment tagged with the Skolem identity of its set (clio_in), its values
 * (clio_key), and a clio_set marker where each of its nested sets goes. The second merges
 * the fragments with the same identity and values, puts them at their set's marker and
 * drops the tags.
 */
public class XSLTGeneratorMU extends QueryGenerator
{
	static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n";

	/** The second stylesheet; it depends on nothing but the tags. */
	static final String MERGE = HEADER
		+ "<xsl:output method=\"xml\" indent=\"yes\"/>\n"
		+ "<xsl:key name=\"clio_set\" match=\"*[@clio_in]\" use=\"@clio_in\"/>\n"
		+ "<xsl:key name=\"clio_element\" match=\"*[@clio_in]\" use=\"concat(@clio_in, '|', @clio_key)\"/>\n"
		+ "<xsl:template match=\"*\">\n"
		+ "  <xsl:copy>\n"
		+ "    <xsl:copy-of select=\"@*[not(starts-with(name(), 'clio_'))]\"/>\n"
		+ "    <xsl:apply-templates select=\"node()\"/>\n"
		+ "  </xsl:copy>\n"
		+ "</xsl:template>\n"
		+ "<!-- fragments are written where the marker of their set is -->\n"
		+ "<xsl:template match=\"*[@clio_in]\"/>\n"
		+ "<xsl:template match=\"clio_set\">\n"
		+ "  <xsl:for-each select=\"key('clio_set', @clio_ref)[generate-id() = "
		+ "generate-id(key('clio_element', concat(@clio_in, '|', @clio_key))[1])]\">\n"
		+ "    <xsl:apply-templates select=\".\" mode=\"clio_member\"/>\n"
		+ "  </xsl:for-each>\n"
		+ "</xsl:template>\n"
		+ "<xsl:template match=\"*\" mode=\"clio_member\">\n"
		+ "  <xsl:copy>\n"
		+ "    <xsl:copy-of select=\"@*[not(starts-with(name(), 'clio_'))]\"/>\n"
		+ "    <xsl:apply-templates select=\"node()\"/>\n"
		+ "  </xsl:copy>\n"
		+ "</xsl:template>\n"
		+ "<xsl:template match=\"clio_member\" mode=\"clio_member\">\n"
		+ "  <xsl:apply-templates select=\"node()\"/>\n"
		+ "</xsl:template>\n"
		+ "</xsl:stylesheet>\n";

	public XSLTGeneratorMU(Engine engine)
	{
		super(engine);
	}

	/**
	 * [0] the stylesheet computing the tagged union of the skeletons' queries,
	 * [1] the stylesheet merging its fragments.
	 */
	public String[] getUnionXSLTs(QuerySkeleton[] skeletons)
	{
		return new String[] { getUnionQueries(skeletons), MERGE };
	}

	/** The stylesheet computing the tagged union of the skeletons' queries. */
	public String getUnionQueries(QuerySkeleton[] skeletons)
	{
		SkeletonQuery[] sqs = analyze(skeletons);
		StringBuffer sb = new StringBuffer(HEADER);
		sb.append("<xsl:output method=\"xml\" indent=\"no\"/>\n");
		sb.append("<xsl:template match=\"/\">\n");
		if (sqs.length > 0)
		{
			Shape shape = merge(sqs);
			sb.append("<" + shape.name + ">\n");
			rootContent(shape, sb, "  ");
			for (int i = 0; i < sqs.length; i++)
			{
				sb.append("  <!-- query " + (i + 1) + " -->\n");
				query(sqs[i], sb);
			}
			sb.append("</" + shape.name + ">\n");
		}
		sb.append("</xsl:template>\n</xsl:stylesheet>\n");
		return sb.toString();
	}

	protected String documentRoot(String rootName)
	{
		return "";
	}

	/** The part of the target built at the root, with markers for the top-level sets. */
	private void rootContent(Shape s, StringBuffer sb, String indent)
	{
		for (int i = 0; i < s.children.size(); i++)
		{
			Shape c = (Shape) s.children.elementAt(i);
			if (c.kind == TNode.SET)
				marker(c.sampleQuery, c.sample, sb, indent);
			else if (c.kind == TNode.LEAF)
				content(c.sampleQuery, c.sample, sb, indent);
			else
			{
				if (c.name != null) sb.append(indent + "<" + c.name + ">\n");
				rootContent(c, sb, indent + "  ");
				if (c.name != null) sb.append(indent + "</" + c.name + ">\n");
			}
		}
	}

	/** One skeleton's query: a for-each per binding, the conditions, and every fragment. */
	private void query(SkeletonQuery sq, StringBuffer sb)
	{
		String indent = "  ";
		for (int i = 0; i < sq.bindings.size(); i++)
		{
			Binding b = (Binding) sq.bindings.elementAt(i);
			sb.append(indent + "<xsl:for-each select=\"" + StringUtil.escapeXml(bindingPath(sq, b)) + "\">\n");
			sb.append(indent + "<xsl:variable name=\"" + b.name + "\" select=\".\"/>\n");
		}
		String test = conditions(sq, "and", "=");
		if (test.length() > 0) sb.append(indent + "<xsl:if test=\"" + StringUtil.escapeXml(test) + "\">\n");
		fragments(sq, sq.root, sb, indent + "  ");
		if (test.length() > 0) sb.append(indent + "</xsl:if>\n");
		for (int i = 0; i < sq.bindings.size(); i++)
			sb.append(indent + "</xsl:for-each>\n");
	}

	/** A fragment for each element of each set under n. */
	private void fragments(SkeletonQuery sq, TNode n, StringBuffer sb, String indent)
	{
		for (int i = 0; i < n.children.size(); i++)
		{
			TNode c = (TNode) n.children.elementAt(i);
			if (c.kind == TNode.SET)
			{
				for (int m = 0; m < c.children.size(); m++)
				{
					TNode member = (TNode) c.children.elementAt(m);
					String tag = member.name == null || member.attribute ? "clio_member" : member.name;
					sb.append(indent + "<" + tag + ">\n");
					attribute("clio_in", setId(sq, c), sb, indent + "  ");
					attribute("clio_key", elementKey(sq, member), sb, indent + "  ");
					if (member.kind == TNode.LEAF)
						sb.append(indent + "  " + valueOf(sq, member) + "\n");
					else
						elementContent(sq, member, sb, indent + "  ");
					sb.append(indent + "</" + tag + ">\n");
					fragments(sq, member, sb, indent);
				}
			}
			else if (c.kind == TNode.ELEMENT)
				fragments(sq, c, sb, indent);
		}
	}

	private void attribute(String name, String select, StringBuffer sb, String indent)
	{
		sb.append(indent + "<xsl:attribute name=\"" + name + "\">" + "<xsl:value-of select=\""
			+ StringUtil.escapeXml(select) + "\"/></xsl:attribute>\n");
	}

	private String valueOf(SkeletonQuery sq, TNode leaf)
	{
		if (leaf.value == null) return "";
		return "<xsl:value-of select=\"" + StringUtil.escapeXml(render(sq, leaf.value)) + "\"/>";
	}

	private void marker(SkeletonQuery sq, TNode set, StringBuffer sb, String indent)
	{
		sb.append(indent + "<clio_set>");
		attribute("clio_ref", setId(sq, set), sb, "");
		sb.setLength(sb.length() - 1);
		sb.append("</clio_set>\n");
	}

	/** The children of an element: attributes first, nested sets as markers. */
	private void elementContent(SkeletonQuery sq, TNode n, StringBuffer sb, String indent)
	{
		Vector later = new Vector();
		for (int i = 0; i < n.children.size(); i++)
		{
			TNode c = (TNode) n.children.elementAt(i);
			if (c.kind == TNode.LEAF && c.attribute)
				content(sq, c, sb, indent);
			else
				later.add(c);
		}
		for (int i = 0; i < later.size(); i++)
			content(sq, (TNode) later.elementAt(i), sb, indent);
	}

	private void content(SkeletonQuery sq, TNode c, StringBuffer sb, String indent)
	{
		if (c.kind == TNode.SET)
			marker(sq, c, sb, indent);
		else if (c.kind == TNode.LEAF)
		{
			if (c.attribute)
				sb.append(indent + "<xsl:attribute name=\"" + c.name + "\">" + valueOf(sq, c) + "</xsl:attribute>\n");
			else if (c.name == null)
				sb.append(indent + valueOf(sq, c) + "\n");
			else
				sb.append(indent + "<" + c.name + ">" + valueOf(sq, c) + "</" + c.name + ">\n");
		}
		else
		{
			if (c.name != null) sb.append(indent + "<" + c.name + ">\n");
			elementContent(sq, c, sb, c.name != null ? indent + "  " : indent);
			if (c.name != null) sb.append(indent + "</" + c.name + ">\n");
		}
	}
}
