/*
 * Builds small mappings in an engine and turns the selected cover into queries through
 * EngineQueryHelper, as MappingState does. The helpers load each source on side 1 and the target
 * on side 2, add the correspondences with their function bodies, and update covers before reading
 * the selected cover. XQuery results are run with Saxon and flattened before comparison. XSLT
 * results are read back from files the helper writes. SQL and SQL/XML texts are compared as
 * strings, with generated Skolem numbers masked.
 */
package com.ibm.clio.queryGeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.covers.Cover;
import com.ibm.clio.mappings.EngineQueryHelper;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.filters.XSDSchema;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XQueryEvaluator;

import org.junit.Test;

/**
 * Generates the queries of small mappings through the engine and EngineQueryHelper, as
 * MappingState does, runs them on the data under queryGeneration/ and compares the results.
 */
public class QueryGenerationTest
{
	private static File file(String name)
	{
		// Absolute, so the file URIs passed to the engine and queries do not depend on how they
		// are resolved later.
		return new File("src/test/resources/queryGeneration/" + name).getAbsoluteFile();
	}

	/** An engine with the source and target loaded and the correspondences {sources, target, body} added. */
	private static Engine engine(String[] sources, String target, String[][] vcs) throws Exception
	{
		Engine engine = Engine.createEngine();
		for (int i = 0; i < sources.length; i++)
			load(engine, sources[i], 1);
		load(engine, target, 2);
		for (int i = 0; i < vcs.length; i++)
		{
			Vector paths = new Vector();
			// Several source paths come as one comma-separated string; their order fixes the
			// numbering: the first is ${0}, the next ${1}.
			String[] src = vcs[i][0].split(",");
			for (int p = 0; p < src.length; p++) paths.add(src[p]);
			ValueCorrespondence vc = engine.addValueCorrespondence(paths, vcs[i][1], vcs[i][2]);
			assertTrue("correspondence " + vcs[i][0] + " -> " + vcs[i][1], vc != null);
			// A non-null body is also set through updateFunctionFor; its boolean result is not
			// checked here.
			if (vcs[i][2] != null) engine.updateFunctionFor(vc, vcs[i][2], false);
		}
		return engine;
	}

	/** Loads name.xsd with its root element name on the given side. */
	private static void load(Engine engine, String name, int side) throws Exception
	{
		// A name like hr:SAMPLE.HR means schema file hr.xsd with root SAMPLE.HR; without a colon,
		// or with one in first place, the whole name is used for both.
		String root = name.indexOf(':') > 0 ? name.substring(name.indexOf(':') + 1) : name;
		String xsd = name.indexOf(':') > 0 ? name.substring(0, name.indexOf(':')) : name;
		XSDSchema schema = engine.openXSDSchema(file(xsd + ".xsd").toURI().toString());
		assertTrue("loading " + name, engine.loadSchema(schema, root, root, side, null) != null);
	}

	/** The indexes of the selected cover, as MappingState passes them. */
	private static int[] cover(Engine engine)
	{
		// Covers are recomputed on every call, so each query helper below reads a fresh selection.
		engine.updateCovers(0);
		Cover cover = engine.getCoverManager().getSelectedCover();
		assertTrue("a cover is selected", cover != null);
		return cover.getIndex();
	}

	/**
	 * roots and data must be equally long, since data is indexed by the position of roots.
	 */
	private static Hashtable files(String[] roots, String[] data)
	{
		Hashtable hash = new Hashtable();
		for (int i = 0; i < roots.length; i++)
			hash.put(XSDQName.createFrom(roots[i]),
				data[i] == null ? QueryGenerator.NO_INPUT : file(data[i]).toURI().toString());
		return hash;
	}

	private static String runXQuery(String query) throws Exception
	{
		// false asks Saxon for a processor without licensed features.
		Processor processor = new Processor(false);
		XQueryEvaluator eval = processor.newXQueryCompiler().compile(query).load();
		StringWriter out = new StringWriter();
		Serializer serializer = processor.newSerializer(out);
		// The declaration is left out so results compare directly with the expected text.
		serializer.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
		eval.run(serializer);
		return flat(out.toString());
	}

	/** The XML without the declaration and the white space between tags. */
	private static String flat(String xml)
	{
		// Removes any XML declaration and all whitespace between a '>' and the next '<', so "<a>\n
		// <b/>\n</a>" becomes "<a><b/></a>"; text inside elements is kept.
		return xml.replaceAll("<\\?xml[^>]*\\?>", "").replaceAll(">\\s+<", "><").trim();
	}

	/**
	 * One correspondence with no function body, from each emp's ename to a person's name.
	 */
	private static final String[][] FLAT = {
		{ "/dept/emp/ename", "/staff/person/name", null } };

	@Test
	public void xqueryFlatMappingLeavesOptionalOutAndNullableEmpty() throws Exception
	{
		Engine engine = engine(new String[] { "dept" }, "staff", FLAT);
		String query = EngineQueryHelper.getUnionXQueries(engine, cover(engine),
			files(new String[] { "dept" }, new String[] { "dept.xml" }));
		// One person per emp, in document order, with note present but empty in each.
		String expected = "<staff><person><name>Smith</name><note/></person><person><name>Jones</name><note/></person>"
			+ "<person><name>Ann</name><note/></person></staff>";
		// The query text is the assertion message, so a failure shows what was generated.
		assertEquals(query, expected, runXQuery(query));
		// the same with the one input file given by name
		query = EngineQueryHelper.getUnionXQueries(engine, cover(engine), file("dept.xml").toURI().toString());
		assertEquals(query, expected, runXQuery(query));
	}

	@Test
	public void xqueryNestedMappingGroupsPersonsUnderTheirDepartment() throws Exception
	{
		// Department names and employee names map to a nested target, so persons must end up under
		// their own department.
		Engine engine = engine(new String[] { "company" }, "org", new String[][] {
			{ "/company/dept/dname", "/org/department/name", null },
			{ "/company/dept/emp/ename", "/org/department/person/pname", null } });
		String query = EngineQueryHelper.getUnionXQueries(engine, cover(engine),
			files(new String[] { "company" }, new String[] { "company.xml" }));
		assertEquals(query,
			"<org><department><name>Sales</name><person><pname>Ann</pname></person><person><pname>Bob</pname></person>"
			+ "<person><pname>Dan</pname></person></department>"
			+ "<department><name>Labs</name><person><pname>Cid</pname></person></department></org>",
			runXQuery(query));
	}

	@Test
	public void xqueryJoinsByKey() throws Exception
	{
		// The two correspondences come from different repeating elements, so the generated query
		// has to join worker and unit to pair a name with its unit's name.
		Engine engine = engine(new String[] { "works" }, "staff", new String[][] {
			{ "/works/worker/wname", "/staff/person/name", null },
			{ "/works/unit/uname", "/staff/person/full", null } });
		String query = EngineQueryHelper.getUnionXQueries(engine, cover(engine),
			files(new String[] { "works" }, new String[] { "works.xml" }));
		assertEquals(query,
			"<staff><person><name>Ann</name><full>Sales</full><note/></person>"
			+ "<person><name>Cid</name><full>Labs</full><note/></person></staff>",
			runXQuery(query));
	}

	@Test
	public void xqueryFunctionBodies() throws Exception
	{
		Engine engine = engine(new String[] { "dept" }, "staff", new String[][] {
			{ "/dept/emp/ename", "/staff/person/name", null },
			{ "/dept/emp/first,/dept/emp/ename", "/staff/person/full", "concat(${0},${1})" },
			{ "/dept/emp/salary,/dept/emp/bonus", "/staff/person/pay", "${0}+${1}" } });
		String query = EngineQueryHelper.getUnionXQueries(engine, cover(engine),
			files(new String[] { "dept" }, new String[] { "dept.xml" }));
		assertEquals(query,
			"<staff><person><name>Smith</name><full>AnnSmith</full><pay>110</pay><note/></person>"
			+ "<person><name>Jones</name><full>BobJones</full><pay>220</pay><note/></person>"
			+ "<person><name>Ann</name><full>EveAnn</full><pay>330</pay><note/></person></staff>",
			runXQuery(query));
	}

	@Test
	public void unionOfTwoSourcesGivesEachElementOnce() throws Exception
	{
		Engine engine = engine(new String[] { "dept", "company" }, "staff", new String[][] {
			{ "/dept/emp/ename", "/staff/person/name", null },
			{ "/company/dept/emp/ename", "/staff/person/name", null } });
		int[] indexes = cover(engine);
		String query = EngineQueryHelper.getUnionXQueries(engine, indexes,
			files(new String[] { "dept", "company" }, new String[] { "dept.xml", "company.xml" }));
		String result = runXQuery(query);
		// split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// counts every occurrence, including one at the very end.
		assertEquals(query, 1, result.split("<name>Ann</name>", -1).length - 1);
		// Both sources together yield six persons, and Ann, present in both, appears only once.
		assertEquals(query, 6, result.split("<person>", -1).length - 1);
	}

	@Test
	public void unassignedSourceKeepsThePlaceholder() throws Exception
	{
		Engine engine = engine(new String[] { "dept" }, "staff", FLAT);
		String query = EngineQueryHelper.getUnionXQueries(engine, cover(engine),
			files(new String[] { "dept" }, new String[] { null }));
		assertTrue(query, query.indexOf("doc(\"input XML file goes here\")") >= 0);
		// getXQueries with no file map at all also leaves the placeholder in the first query.
		assertTrue(EngineQueryHelper.getXQueries(engine, cover(engine), null)[0]
			.indexOf("input XML file goes here") >= 0);
	}

	@Test
	public void xsltWithMergeUnionRunsThroughExecute() throws Exception
	{
		Engine engine = engine(new String[] { "company" }, "org", new String[][] {
			{ "/company/dept/dname", "/org/department/name", null },
			{ "/company/dept/emp/ename", "/org/department/person/pname", null } });
		// A temporary output file, removed when the JVM exits.
		File out = File.createTempFile("clio", ".xml");
		out.deleteOnExit();
		// The XSLT with merge-union returns its result and also writes it to the output file; both
		// are compared.
		String result = EngineQueryHelper.executeXSLTwMU(engine, cover(engine), file("company.xml").getPath(),
			out.getPath());
		String expected = "<org><department><name>Sales</name><person><pname>Ann</pname></person>"
			+ "<person><pname>Bob</pname></person><person><pname>Dan</pname></person></department>"
			+ "<department><name>Labs</name><person><pname>Cid</pname></person></department></org>";
		// The scripts serve only as assertion messages.
		String[] scripts = EngineQueryHelper.getMUXSLTQueries(engine, cover(engine));
		assertEquals(scripts[0], expected, flat(result));
		assertEquals(expected, flat(new String(Files.readAllBytes(out.toPath()), "UTF-8")));
	}

	@Test
	public void nestedXsltRunsThroughExecute() throws Exception
	{
		Engine engine = engine(new String[] { "dept" }, "staff", FLAT);
		File out = File.createTempFile("clio", ".xml");
		out.deleteOnExit();
		// executeXSLT writes its result to the output file, which is read back as UTF-8.
		EngineQueryHelper.executeXSLT(engine, cover(engine), file("dept.xml").getPath(), out.getPath());
		String[] scripts = EngineQueryHelper.getXSLTQueries(engine, cover(engine));
		assertEquals(scripts[0],
			"<staff><person><name>Smith</name><note/></person><person><name>Jones</name><note/></person>"
			+ "<person><name>Ann</name><note/></person></staff>",
			flat(new String(Files.readAllBytes(out.toPath()), "UTF-8")));
	}

	@Test
	public void sqlSelectsColumnsJoinsTablesAndFillsUnmappedColumns() throws Exception
	{
		Engine engine = engine(new String[] { "hr:SAMPLE.HR" }, "dw:SAMPLE.DW", new String[][] {
			{ "/SAMPLE.HR/EMP/ENAME", "/SAMPLE.DW/STAFF/NAME", null },
			{ "/SAMPLE.HR/DEPT/DNAME", "/SAMPLE.DW/STAFF/DEPT", null } });
		// A relational target gives one query per target table, prefixed with the table name and a
		// ';'.
		String[] queries = EngineQueryHelper.getSQL92Queries(engine, cover(engine));
		assertEquals(1, queries.length);
		// the unmapped column gets the Skolem term, the nullable one NULL
		String select = "SELECT x0_1.ENAME AS NAME, x0_0.DNAME AS DEPT, "
			+ "('SkN(' || x0_1.ENAME || ',' || x0_0.DNAME || ')') AS CODE, NULL AS NOTE\n"
			+ "FROM HR.DEPT x0_0, HR.EMP x0_1\n"
			+ "WHERE x0_1.DNO = x0_0.DNO\n";
		// Skolem function names carry a generated number, replaced by SkN so the comparison does
		// not depend on it.
		assertEquals("STAFF;" + select, queries[0].replaceAll("Sk[0-9]+", "SkN"));
		// The union form puts a comment line with the table name before each query and ends it
		// with ';' and a blank line.
		assertEquals("-- STAFF\n" + select + ";\n\n",
			EngineQueryHelper.getUnionSQL92Queries(engine, cover(engine)).replaceAll("Sk[0-9]+", "SkN"));
	}

	@Test
	public void sqlxPublishesTheRelationalSource() throws Exception
	{
		Engine engine = engine(new String[] { "hr:SAMPLE.HR" }, "staff", new String[][] {
			{ "/SAMPLE.HR/EMP/ENAME", "/staff/person/name", null } });
		// The relational source is published as nested XMLELEMENT and XMLAGG calls selected from a
		// one-row system table, with the unmapped note element given NULL.
		assertEquals("SELECT XMLELEMENT(NAME \"staff\",\n"
			+ "  (SELECT XMLAGG(XMLELEMENT(NAME \"person\",\n"
			+ "        XMLELEMENT(NAME \"name\", x0_1_1.ENAME),\n"
			+ "        XMLELEMENT(NAME \"note\", NULL)))\n"
			+ "   FROM HR.DEPT x0_0_1, HR.EMP x0_1_1\n"
			+ "   WHERE x0_1_1.DNO = x0_0_1.DNO))\n"
			+ "FROM SYSIBM.SYSDUMMY1\n",
			EngineQueryHelper.getUnionSQLXQueries(engine, cover(engine)));
	}

	@Test
	public void sqlxGivesADepartmentOnlyTheMembersOfItsOwnBranch() throws Exception
	{
		// two skeletons, each taking one branch of the department's choice of repeating elements
		Engine engine = engine(new String[] { "hr:SAMPLE.HR", "dw:SAMPLE.DW" }, "branches:org", new String[][] {
			{ "/SAMPLE.HR/DEPT/DNAME", "/org/department/name", null },
			{ "/SAMPLE.HR/EMP/ENAME", "/org/department/person", null },
			{ "/SAMPLE.DW/STAFF/DEPT", "/org/department/name", null },
			{ "/SAMPLE.DW/STAFF/NAME", "/org/department/contractor", null } });
		String query = EngineQueryHelper.getUnionSQLXQueries(engine, cover(engine));
		// department is built once per skeleton, while person and contractor each appear once,
		// inside the department of their own branch.
		assertEquals(query, 2, query.split("XMLELEMENT\\(NAME \"department\"", -1).length - 1);
		assertEquals(query, 1, query.split("XMLELEMENT\\(NAME \"person\"", -1).length - 1);
		assertEquals(query, 1, query.split("XMLELEMENT\\(NAME \"contractor\"", -1).length - 1);
	}
}
