package com.ibm.clio.nrengine.parser;

/**
 * Base of the parser's tree nodes (SimpleNode extends it). A node built from one token, such as an
 * id, a black box or a literal value, keeps that token as its tag.
 */
public class TaggedNode
{
	private Token _tag;

	public void setTag(Token tag)
	{
		_tag = tag;
	}

	public Token getTag()
	{
		return _tag;
	}
}
