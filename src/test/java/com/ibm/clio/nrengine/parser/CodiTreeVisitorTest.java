/*
 * Checks how parsed Codi text is turned into expressions. Test_AST is run as a separate Java
 * process on a declarations file, and its printout must contain the declared schemas, types,
 * function and constraint. Single function bodies of the kinds the program writes go through the
 * shared static parser in CodiParserTest and then through a CodiTreeVisitor, and are compared with
 * expressions built directly.
 */
package com.ibm.clio.nrengine.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

import com.ibm.clio.nrengine.syntax.exp.ArgReference;
import com.ibm.clio.nrengine.syntax.exp.BinOpAdd;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.IntValue;
import com.ibm.clio.nrengine.syntax.exp.StringValue;

public class CodiTreeVisitorTest {

	/** The calls IEngine.parseExpression makes for a function body. */
	private static Expression parseExpression(String body) throws ParseException {
		// The body is wrapped in @[ and ]@, the same form CodiParserTest parses, and uses its one
		// shared static parser.
		SimpleNode n = CodiParserTest.parse("@[" + body + "]@");
		// The visitor walks the parse tree and returns the expression it builds; the second
		// argument is passed as null.
		return (Expression) n.jjtAccept(new CodiTreeVisitor(), null);
	}

	private static ArgReference arg(int i) {
		// The tests compare these with the visitor's results through equals.
		return new ArgReference(new IntValue(i));
	}

	@Test
	public void testAstPrintsTheDeclarations() throws Exception {
		// The job is run as its own program: it makes the static parser itself.
		File decls = new File(getClass().getResource("/declarations.codi").toURI());
		// The child uses the same Java installation and class path as this test, with the
		// declarations file as its only argument.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), Test_AST.class.getName(), decls.getPath());
		// Error output is merged into the same stream, so a failing child's messages end up in the
		// assertion text.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Output is read to its end before waitFor, so the child cannot block on a full pipe.
		for (int r; (r = in.read(buf)) > 0;)
			out.write(buf, 0, r);
		p.waitFor();
		String printed = out.toString();
		// The whole printout is the assertion message, so a failure shows everything the child
		// printed.
		assertTrue(printed, printed.contains("SOURCE  Schema dept : SET OF string;"));
		// Fields are printed one per line, indented eight spaces, with the closing bracket after
		// the last field.
		assertTrue(printed, printed.contains("Type person=RCD [\n        id: string,\n        name?: string,\n        phones: SET OF string ];"));
		assertTrue(printed, printed.contains("Type contact=UNION [\n        mail: string,\n        phone#: integer ];"));
		assertTrue(printed, printed.contains("Function twice : #* ${0} + ${0} *#"));
		assertTrue(printed, printed.contains("{ _ in staff ; _ = $v2 }"));
		assertTrue(printed, printed.contains("COND: $v3=twice($v1)"));
	}

	@Test
	public void expressionFormsTheProgramWrites() throws Exception {
		// IValueCorrespondence.initialBody for one source, and for several.
		assertEquals(arg(0), parseExpression("${0}"));
		ExpressionFunCall f = (ExpressionFunCall) parseExpression("functionOf(${0},${1})");
		assertEquals("functionOf", f.getFunName());
		assertEquals(2, f.argSize());
		assertEquals(arg(0), f.getArgValue(0));
		assertEquals(arg(1), f.getArgValue(1));
		// ClioUIExpressionVisitor writes operators without spaces.
		assertEquals(new BinOpAdd(arg(0), arg(1)), parseExpression("${0}+${1}"));
		ExpressionFunCall now = (ExpressionFunCall) parseExpression("currentDate()");
		assertEquals("currentDate", now.getFunName());
		assertEquals(0, now.argSize());
		// The quotes around the literal are not part of the resulting string value.
		assertEquals(new StringValue("n/a"), parseExpression("\"n/a\""));
	}
}
