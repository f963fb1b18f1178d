/*
 * Translates external paths over the company schema into internal form. translateToNR turns a list
 * of set generators into internal generators and returns them paired with a substitution from the
 * external variables. toNR then uses that substitution to translate single expressions. The
 * @Before method loads the schema into a fresh engine for every test and keeps the internal engine
 * and context that both calls take.
 */
package com.ibm.clio.nrengine.externalize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.IEngine;
import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.filters.XSDSchema;
import com.ibm.clio.nrengine.syntax.exp.ChoiceGenerator;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;
import com.ibm.clio.nrengine.util.Pair;

import org.junit.Before;
import org.junit.Test;

/**
 * External paths of a mapping file become the engine's internal generators and expressions:
 * repeating elements through their dummy set, choices through /#/, attributes as @ labels.
 */
public class XMLQuery2NRTest {

	/**
	 * Set anew before each test by loadSource, so no test sees state another test left in an
	 * engine.
	 */
	IEngine eng;
	Context ctx;

	@Before
	public void loadSource() throws Exception {
		Engine engine = Engine.createEngine();
		XSDSchema schema = engine.openXSDSchema("src/test/resources/mapping/company.xsd");
		engine.loadSchema(schema, "company", "company", 1, null);
		eng = engine.getInternalEngine();
		ctx = eng.getContext();
	}

	static Expression exp(String path) {
		// Parses the external path text into an expression the translation calls accept.
		return new Path(path, 0).getExpression();
	}

	@Test
	public void generatorsAndAttributeAndChoicePaths() {
		GeneratorList gens = new GeneratorList();
		gens.addGenerator(new SetGenerator("$x0", exp("/company/dept")));
		gens.addGenerator(new SetGenerator("$x1", exp("$x0/emp")));
		gens.addGenerator(new SetGenerator("$x2", exp("$x1/phone")));
		// numbered from the first free variable, as the target side of a mapping is
		Pair p = XMLQuery2NR.translateToNR(gens, eng, ctx, 1, 3, null);
		GeneratorList newGens = (GeneratorList) p.getFirst();
		XMLQuery2NRSubstitution subst = (XMLQuery2NRSubstitution) p.getSecond();

		// The new variables are numbered from 3, so $x0 becomes $v3, $x1 becomes $v4 and $x2
		// becomes $v5.
		assertEquals(3, newGens.size());
		assertEquals("$v3", newGens.getGenerator(0).getVar());
		// /company/dept goes through the dummy set that holds the repeated dept elements, so $v3
		// binds a single dept.
		assertEquals("company.dummy5", newGens.getGenerator(0).getExpression().toString());
		assertEquals("$v3.dept.dummy2", newGens.getGenerator(1).getExpression().toString());
		// a choice branch is bound by a choice generator
		assertTrue(newGens.getGenerator(2) instanceof ChoiceGenerator);
		// phone is a branch of the choice below emp (dummy0), so its generator takes that branch
		// of the emp bound to $v4.
		assertEquals("case $v4.emp.dummy0 of phone", newGens.getGenerator(2).getExpression().toString());

		// Attributes keep their @ label after the record label of their element's variable.
		assertEquals("$v4.emp.@eid", XMLQuery2NR.toNR(exp("$x1/@eid"), subst, eng, ctx, 1).toString());
		assertEquals("$v3.dept.@did", XMLQuery2NR.toNR(exp("$x0/@did"), subst, eng, ctx, 1).toString());
		// email is another branch of the same choice; with no generator of its own it translates
		// to a case expression on the emp variable.
		assertEquals("case $v4.emp.dummy0 of email", XMLQuery2NR.toNR(exp("$x1/email"), subst, eng, ctx, 1).toString());
		// A bare external variable maps to the internal variable its generator was given.
		assertEquals("$v5", XMLQuery2NR.toNR(exp("$x2"), subst, eng, ctx, 1).toString());
	}

	@Test
	public void relativePathKeepsTextLabels() {
		// The pair holds the variable and the label path after it, with the #text label kept as
		// written.
		Pair p = XMLQuery2NR.toRelativePath(exp("$x1/ename.#text"));
		assertEquals("$x1", p.getFirst().toString());
		assertEquals("ename.#text", p.getSecond());
	}

	@Test(expected = RuntimeException.class)
	public void pathOutsideTheSchemaIsRejected() {
		GeneratorList gens = new GeneratorList();
		// office is not in company.xsd, so the translation below throws instead of returning
		// generators.
		gens.addGenerator(new SetGenerator("$x0", exp("/company/office")));
		XMLQuery2NR.translateToNR(gens, eng, ctx, 1, 0, null);
	}
}
