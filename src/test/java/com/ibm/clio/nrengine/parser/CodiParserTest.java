package com.ibm.clio.nrengine.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import org.junit.Test;

public class CodiParserTest {

	private static boolean made;

	/**
	 * Parses as IEngine.parseExpression does: the static parser is made once and re-pointed with
	 * ReInit afterwards. Every test in this JVM parses through here.
	 */
	static SimpleNode parse(String text) throws ParseException {
		StringReader reader = new StringReader(text);
		if (!made) {
			new CodiParser(reader);
			made = true;
		} else {
			CodiParser.ReInit(reader);
		}
		return CodiParser.top();
	}

	@Test
	public void syntaxErrorThenAFreshTreeAfterReInit() throws Exception {
		try {
			parse("@[${0}+]@");
			fail("an operator without its right operand must not parse");
		} catch (ParseException e) {
			// expected
		}
		// Nodes left open by the failed parse must not end up in the next tree.
		SimpleNode top = parse("@[${1}]@");
		assertEquals(1, top.jjtGetNumChildren());
		SimpleNode ref = (SimpleNode) top.jjtGetChild(0);
		assertTrue(ref instanceof AST_NArgumentRef);
		assertEquals("1", ((SimpleNode) ref.jjtGetChild(0)).getTag().image);
	}

	@Test
	public void nodesOfOneTokenKeepIt() throws Exception {
		SimpleNode top = parse("FUNCTION twice = #* ${0} + ${0} *#;");
		Node dec = top.jjtGetChild(0).jjtGetChild(0);
		assertEquals("twice", ((AST_id) dec.jjtGetChild(0)).getTag().image);
		assertEquals("#* ${0} + ${0} *#", ((AST_black_box) dec.jjtGetChild(1)).getTag().image);

		Node args = parse("@[f(2.5, \"a b\", 'c', $v0)]@").jjtGetChild(0).jjtGetChild(0).jjtGetChild(1);
		assertEquals("2.5", ((AST_NFloatValue) args.jjtGetChild(0)).getTag().image);
		assertEquals("\"a b\"", ((AST_NStringValue) args.jjtGetChild(1)).getTag().image);
		assertEquals("'c'", ((AST_NCharValue) args.jjtGetChild(2)).getTag().image);
		assertEquals("$v0", ((SimpleNode) args.jjtGetChild(3).jjtGetChild(0)).getTag().image);
	}
}
