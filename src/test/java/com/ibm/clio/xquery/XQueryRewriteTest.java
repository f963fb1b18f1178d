/*
 * Checks the XQuery rewriting against the mapping. Each test builds an Engine that maps
 * company.xsd onto a target schema through value correspondences. check then runs the mapping's
 * union XQuery over company.xml to build the target document and runs the target query on it. It
 * then reads the query, rewrites it against the current cover and writes it over the source, runs
 * that too, and compares the two sorted item lists. The last test expects queries outside the
 * supported form to be rejected with an EngineException.
 */
package com.ibm.clio.xquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.clio.mappings.EngineQueryHelper;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.IEngine;
import com.ibm.clio.nrengine.filters.XSDQName;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmValue;

import org.junit.Test;

/**
 * A target query rewritten through the mapping and run on the source gives what the query gives
 * on the target document the mapping's own XQuery makes from that source.
 */
public class XQueryRewriteTest {

	/**
	 * One Saxon processor without licensed features, shared by every compile in these tests.
	 */
	private static final Processor SAXON = new Processor(false);

	private static String file(String name) throws Exception {
		return new File(XQueryRewriteTest.class.getResource("/xquery/" + name).toURI()).getPath();
	}

	/** An engine with company.xsd as source, the target schema, and the correspondences. */
	private static Engine mapping(String targetXsd, String targetRoot, String[] corrs) throws Exception {
		Engine engine = Engine.createEngine();
		engine.loadSchema(engine.openXSDSchema(new File(file("company.xsd")).toURI().toURL().toString()),
				"company", "company", 1, null);
		engine.loadSchema(engine.openXSDSchema(new File(file(targetXsd)).toURI().toURL().toString()),
				targetRoot, targetRoot, 2, null);
		// corrs holds pairs, source path then target path, so the step is two. The assertion names
		// the source path when the engine returns null for a correspondence.
		for (int i = 0; i < corrs.length; i += 2) {
			Vector src = new Vector();
			src.add(corrs[i]);
			assertTrue(corrs[i], engine.addValueCorrespondence(src, corrs[i + 1], null) != null);
		}
		engine.updateCovers(0);
		return engine;
	}

	/**
	 * Three pairs; dname fills two target elements, a person's unit and a unit's uname, so that
	 * queries can join the two sets.
	 */
	private static final String[] FLAT = { "/company/dept/emp/ename", "/staff/person/name",
			"/company/dept/dname", "/staff/person/unit", "/company/dept/dname", "/staff/unit/uname" };

	private static final String[] NESTED = { "/company/dept/dname", "/org/department/title",
			"/company/dept/emp/ename", "/org/department/member/mname" };

	/**
	 * Keyed by the source schema's qualified name, so the writer can name company.xml in the doc()
	 * calls of the rewritten query.
	 */
	private static Hashtable sources() throws Exception {
		Hashtable files = new Hashtable();
		files.put(XSDQName.createFrom("company"), file("company.xml"));
		return files;
	}

	private static String rewrite(Engine engine, String query) throws Exception {
		IEngine eng = engine.getInternalEngine();
		// The block is rewritten in place, since rewrite's return value is dropped, and it is then
		// written out over the source documents.
		XQueryBlock block = new XQueryReader(eng, eng.getContext()).read(query);
		new XQueryRewriter(eng.getAtomicConstraintsForCurrentCover(), eng.getContext(),
				eng.getMaxRecursiveDepth()).rewrite(block);
		return new XQueryWriter(eng.getContext(), sources()).write(block);
	}

	/** The items a query returns, serialized and sorted. */
	private static List run(String query) throws Exception {
		XQueryCompiler compiler = SAXON.newXQueryCompiler();
		// the documents are named by their file paths
		compiler.setBaseURI(new File(".").toURI());
		XdmValue value = compiler.compile(query).load().evaluate();
		List items = new ArrayList();
		for (XdmItem item : value)
			items.add(item.toString().replaceAll(">\\s+<", "><"));
		Collections.sort(items);
		return items;
	}

	/** Runs the query on the target document the mapping's XQuery makes, and its rewriting on the source. */
	private static List check(Engine engine, String query) throws Exception {
		// The selected cover's union XQuery yields the whole target document as its first item;
		// get(0) fails if it yields nothing.
		int[] cover = engine.getCoverManager().getSelectedCover().getIndex();
		String target = run(EngineQueryHelper.getUnionXQueries(engine, cover, sources())).get(0).toString();
		File targetFile = File.createTempFile("target", ".xml");
		targetFile.deleteOnExit();
		FileWriter out = new FileWriter(targetFile);
		out.write(target);
		out.close();
		// The placeholder TARGET in the query becomes the URI of the temporary target file, so the
		// query reads the generated document.
		List expected = run(query.replaceAll("TARGET", targetFile.toURI().toString()));
		List actual = run(rewrite(engine, query));
		assertEquals(expected, actual);
		return actual;
	}

	@Test
	public void rewrittenQueryOnSourceGivesTheOriginalOnTarget() throws Exception {
		Engine engine = mapping("staff.xsd", "staff", FLAT);
		String query = "for $p in doc(\"TARGET\")/staff/person where $p/name = \"Smith\" return <hit>{$p/name}</hit>";
		assertEquals(2, check(engine, query).size());
	}

	@Test
	public void nestedMappingAndNestedQuery() throws Exception {
		Engine engine = mapping("org.xsd", "org", NESTED);
		String query = "<result>{ for $d in doc(\"TARGET\")/org/department return <d>{$d/title}"
				+ "{for $m in $d/member return <m>{data($m/mname)}</m>}</d> }</result>";
		String result = check(engine, query).get(0).toString();
		// each department once, its members in order
		assertTrue(result, result.indexOf("<d><title>Sales</title><m>Smith</m><m>Brown</m></d>") > 0);
		// a set the rewritten query reaches through its parent's Skolem id, grouped by it
		String rewritten = rewrite(engine, query);
		// The inner for over members must reach its parent department through a group by in the
		// rewritten text.
		assertTrue(rewritten, rewritten.indexOf("group by") > 0);
	}

	@Test
	public void setFilledByTwoRulesGivesEachElementOnce() throws Exception {
		// employees and contractors both fill names/n: Smith is one of each
		Engine engine = mapping("names.xsd", "names", new String[] { "/company/dept/emp/ename", "/names/n/v",
				"/company/contractor/cname", "/names/n/v" });
		List result = check(engine, "for $n in doc(\"TARGET\")/names/n return <x>{$n/v}</x>");
		assertEquals(4, result.size());
	}

	@Test
	public void joinOfTwoTargetSets() throws Exception {
		Engine engine = mapping("staff.xsd", "staff", FLAT);
		// the unit joined is the person's own department: minimized away, with the nested query
		// following it
		String query = "<r>{for $p in doc(\"TARGET\")/staff/person, $u in doc(\"TARGET\")/staff/unit "
				+ "where $p/unit = $u/uname and $u/uname = \"Sales\" return <x>{$p/name}{$u/uname}"
				+ "{for $q in doc(\"TARGET\")/staff/person where $q/unit = $u/uname return $q/name}</x>}</r>";
		String result = check(engine, query).get(0).toString();
		assertTrue(result, result.indexOf("<x><name>Brown</name><uname>Sales</uname><name>Smith</name><name>Brown</name></x>") > 0);
		String rewritten = rewrite(engine, query);
		// Splitting on "doc(" gives one more piece than there are calls, so the rewritten query
		// must contain exactly two doc() calls, although the original names TARGET three times.
		assertEquals(rewritten, 2, rewritten.split("doc\\(").length - 1);
	}

	@Test
	public void skolemValueInTheWhereClause() throws Exception {
		Engine engine = mapping("staff.xsd", "staff", FLAT);
		// the ids the mapping leaves open identify each person: the self-join keeps them apart
		String join = "for $p in doc(\"TARGET\")/staff/person, $q in doc(\"TARGET\")/staff/person "
				+ "where $p/id = $q/id return <pair>{$p/name}{$q/unit}</pair>";
		assertEquals(4, check(engine, join).size());
		// an invented value equals no constant
		String constant = "for $p in doc(\"TARGET\")/staff/person where $p/id = \"Smith\" return $p/name";
		assertEquals(0, check(engine, constant).size());
		// A comparison that no source row can satisfy is written out as the empty sequence.
		assertEquals("()", rewrite(engine, constant).trim());
	}

	@Test
	public void ampersandInMappingAndQueryConstants() throws Exception {
		Engine engine = mapping("staff.xsd", "staff", new String[] { "/company/dept/emp/ename", "/staff/person/name" });
		Vector src = new Vector();
		src.add("/company/dept/dname");
		// A second correspondence for unit, with a function that appends "&". updateCovers runs
		// again so the cover includes it.
		engine.updateFunctionFor(engine.addValueCorrespondence(src, "/staff/person/unit", null),
				"concat(${0},\"&\")", false);
		engine.updateCovers(0);
		// In an XQuery string literal, &amp; stands for "&", so the constant compared is R&D&,
		// matching what the concat function produces.
		String query = "for $p in doc(\"TARGET\")/staff/person where $p/unit = \"R&amp;D&amp;\" return $p/name";
		assertEquals(2, check(engine, query).size());
	}

	@Test
	public void queryOutsideTheFormFails() throws Exception {
		Engine engine = mapping("staff.xsd", "staff", FLAT);
		// Each query breaks the form in one way: a != comparison, a // step, an order by,
		// returning a whole element, or a path the schema lacks.
		String[] queries = {
				"for $p in doc(\"t.xml\")/staff/person where $p/name != \"x\" return $p/name",
				"for $p in doc(\"t.xml\")//person return $p/name",
				"for $p in doc(\"t.xml\")/staff/person order by $p/name return $p/name",
				"for $p in doc(\"t.xml\")/staff/person return $p",
				"for $p in doc(\"t.xml\")/staff/nosuch return $p/name" };
		for (int i = 0; i < queries.length; i++) {
			try {
				rewrite(engine, queries[i]);
				// fail throws an AssertionError, which the EngineException catch does not swallow,
				// so a query that rewrites without error fails the test.
				fail(queries[i]);
			} catch (EngineException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("The query is outside the supported form"));
			}
		}
	}
}
