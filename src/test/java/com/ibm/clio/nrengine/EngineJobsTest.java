/*
 * Checks two engine jobs. First, Engine.main is run on a schema, its root and an external path,
 * and its printed output must end with that path followed by its internal form. Second, a function
 * body set through updateFunctionFor must appear in query skeleton 0's condition, both on a fresh
 * engine and after reboot. mainLines swaps System.out for a buffer only while main runs. condition
 * loads both schemas and adds the correspondence anew each time it is called, so it can run again
 * after reboot.
 */
package com.ibm.clio.nrengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.nrengine.filters.XSDSchema;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Test;

/**
 * Engine's command line (an external path and its internal form) and a correspondence's function
 * set through Engine.updateFunctionFor.
 */
public class EngineJobsTest {

	/**
	 * Relative to the working directory, so these tests read their schemas only when run from the
	 * project root.
	 */
	static final String DIR = "src/test/resources/mapping/";

	/** Runs Engine.main on a schema, its root and a path, and returns the lines it prints. */
	static String[] mainLines(String schema, String root, String path) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The stream is made with autoflush, so each line main prints reaches the buffer before it
		// is read.
		System.setOut(new PrintStream(bytes, true));
		try {
			Engine.main(new String[] {DIR + schema, root, path});
		} finally {
			// Restoring in finally means a failing main does not leave later tests printing into
			// this buffer.
			System.setOut(out);
		}
		// Trimming drops the final line break, so the split yields no empty last element and the
		// last two entries are the last two lines printed; the pattern accepts both \n and \r\n
		// endings.
		return bytes.toString().trim().split("\\r?\\n");
	}

	@Test
	public void mainPrintsInternalPathThroughRepeatingElements() throws Exception {
		String[] lines = mainLines("company.xsd", "company", "/company/dept/emp/@eid");
		assertEquals("/company/dept/emp/@eid", lines[lines.length - 2]);
		// Each repeating element is reached through its dummy set and a * step: dept under company
		// through dummy5, and emp under dept through dummy2.
		assertEquals("/company/dummy5/*/dept/dummy2/*/emp/@eid", lines[lines.length - 1]);
	}

	@Test
	public void mainPrintsInternalPathThroughAnAnnotatedGroup() throws Exception {
		String[] lines = mainLines("people.xsd", "people", "/people/person/last");
		assertEquals("/people/dummy2/*/person/last", lines[lines.length - 1]);
	}

	@Test
	public void functionIsSetAgainAfterReboot() throws Exception {
		Engine engine = Engine.createEngine();
		assertTrue(condition(engine).endsWith("x1.person.name=concat(x0.dept.dname, \"!\")"));
		// condition runs again on the rebooted engine, loading both schemas and the correspondence
		// anew; the same ending shows the function is applied again after reboot.
		engine.reboot();
		assertTrue(condition(engine).endsWith("x1.person.name=concat(x0.dept.dname, \"!\")"));
	}

	/** Loads the schemas, maps dname to name with a function and returns the mapping's condition. */
	private static String condition(Engine engine) throws Exception {
		XSDSchema source = engine.openXSDSchema(DIR + "company.xsd");
		engine.loadSchema(source, "company", "company", 1, null);
		XSDSchema target = engine.openXSDSchema(DIR + "staff.xsd");
		engine.loadSchema(target, "staff", "staff", 2, null);
		Vector sources = new Vector();
		sources.add("/company/dept/dname");
		ValueCorrespondence vc = engine.addValueCorrespondence(sources, "/staff/person/name", null);
		// ${0} stands for the first source path, here /company/dept/dname, which the condition
		// prints as x0.dept.dname.
		assertTrue(engine.updateFunctionFor(vc, "concat(${0}, \"!\")", false));
		assertEquals("concat(${0}, \"!\")", vc.getFunctionBody());
		StringBuffer buf = new StringBuffer();
		// The constraint of skeleton 0 is printed with the internal engine's context; the test
		// checks only how it ends, where the equation for person.name is expected.
		engine.getQuerySkeleton(0).getGraph().getConstraint().toString(0, buf, engine.getInternalEngine().getContext());
		return buf.toString();
	}
}
