/*
 * Drives the menu steps through ClioModel. A company-to-staff mapping is built on the model's
 * engine, and a target query is then loaded from a temporary file, rewritten and saved. Since no
 * data file is assigned to the source schema, the saved query names XQueryWriter.NO_INPUT_FILE.
 * The test swaps in company.xml's path and runs it with Saxon. Loading a query before any mapping
 * exists must fail.
 */
package com.ibm.clio.xquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.clio.ClioModel;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineException;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XdmValue;

import org.junit.Test;

/** File > Load Target XQuery and Save Source XQuery, through ClioModel's three calls. */
public class XQueryRewriterDriverTest {

	private static String file(String name) throws Exception {
		return new File(XQueryRewriterDriverTest.class.getResource("/xquery/" + name).toURI()).getPath();
	}

	private static File query(String text) throws Exception {
		// loadXQuery takes a File, so the query text goes to a temporary file that is deleted when
		// the JVM exits.
		File f = File.createTempFile("target", ".xquery");
		f.deleteOnExit();
		FileWriter out = new FileWriter(f);
		out.write(text);
		out.close();
		return f;
	}

	private static final String QUERY =
			"for $p in doc(\"target.xml\")/staff/person where $p/name = \"Smith\" return <hit>{$p/name}</hit>";

	@Test
	public void loadRewriteAndSave() throws Exception {
		ClioModel model = new ClioModel();
		Engine engine = model.getEngine();
		engine.loadSchema(engine.openXSDSchema(new File(file("company.xsd")).toURI().toURL().toString()),
				"company", "company", 1, null);
		engine.loadSchema(engine.openXSDSchema(new File(file("staff.xsd")).toURI().toURL().toString()),
				"staff", "staff", 2, null);
		String[] corrs = { "/company/dept/emp/ename", "/staff/person/name", "/company/dept/dname", "/staff/person/unit" };
		for (int i = 0; i < corrs.length; i += 2) {
			Vector src = new Vector();
			src.add(corrs[i]);
			// Unlike the mapping built in XQueryRewriteTest, the returned correspondence is not
			// checked here.
			engine.addValueCorrespondence(src, corrs[i + 1], null);
		}
		engine.updateCovers(0);

		model.loadXQuery(query(QUERY), null);
		model.rewriteXQuery();
		File saved = File.createTempFile("source", ".xquery");
		saved.deleteOnExit();
		model.saveXQuery(saved);

		// no data file is assigned to the source schema: the query names the placeholder
		String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
		// indexOf > 0 also requires that the placeholder does not open the text.
		assertTrue(text, text.indexOf(XQueryWriter.NO_INPUT_FILE) > 0);
		XQueryCompiler compiler = new Processor(false).newXQueryCompiler();
		compiler.setBaseURI(new File(".").toURI());
		XdmValue result = compiler.compile(text.replace(XQueryWriter.NO_INPUT_FILE, file("company.xml")))
				.load().evaluate();
		assertEquals(2, result.size());
		// Removing all whitespace, text included, makes the comparison independent of the
		// serializer's indentation.
		assertEquals("<hit><name>Smith</name></hit>", result.itemAt(0).toString().replaceAll("\\s", ""));
	}

	@Test
	public void loadBeforeAMappingExistsFails() throws Exception {
		try {
			// With no schemas or correspondences loaded, loading a query must be refused.
			new ClioModel().loadXQuery(query(QUERY), null);
			fail();
		} catch (EngineException e) {
			assertEquals("Mapping not established", e.getMessage());
		}
	}
}
