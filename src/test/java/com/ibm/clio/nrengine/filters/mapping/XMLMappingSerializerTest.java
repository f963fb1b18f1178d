/*
 * Exports a mapping in the same form as ClioModel.export and imports it into a fresh engine
 * through openXMLMapping and loadMapping, as ClioModel.importMapping does. The round trip is then
 * compared on correspondences and query skeletons. load and add build the mapping, keeping covers
 * current after each correspondence. export writes the schemas, one valueMapping per
 * correspondence and the selected cover's logical mapping terms. correspondences and skeletons
 * turn an engine into order-free values, so the two engines can be compared with equals.
 */
package com.ibm.clio.nrengine.filters.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.covers.Cover;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.XMLMapping;
import com.ibm.clio.nrengine.filters.XSDSchema;
import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.util.Pair;
import com.ibm.clio.queryGeneration.xml.logicalMapping.LogicalMappingGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine half of File > Export and File > Import: a mapping written as ClioModel.export
 * writes it comes back through Engine.openXMLMapping and Engine.loadMapping with the same
 * correspondences and the same query skeletons.
 */
public class XMLMappingSerializerTest {

	/**
	 * Relative paths: export writes them unchanged as schemaLocation, and importMapping expects
	 * the target to come back as the absolute file URL.
	 */
	static final File DIR = new File("src/test/resources/mapping");
	static final File SOURCE = new File(DIR, "company.xsd");
	static final File TARGET = new File(DIR, "staff.xsd");

	/**
	 * Gives each test its own folder, deleted afterwards; newFile throws if the name is already
	 * taken, so export can run only once per test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void exportedMappingImportsIntoFreshEngine() throws Exception {
		Engine engine = Engine.createEngine();
		XSDSchema source = load(engine, SOURCE, "company", 1);
		XSDSchema target = load(engine, TARGET, "staff", 2);
		add(engine, "/company/dept/emp/ename", "/staff/person/name");
		ValueCorrespondence vc = add(engine, "/company/dept/emp/@eid", "/staff/person/@id");
		assertTrue(engine.updateFunctionFor(vc, "concat(\"E\", ${0})", false));

		// The fresh engine starts with nothing loaded, so everything it ends up with comes from
		// the file.
		Engine fresh = importMapping(export(engine, source, target));

		// Compared as sorted sets of toFile strings, so the order in which the correspondences are
		// stored does not matter.
		assertEquals(correspondences(engine), correspondences(fresh));
		// toFile joins source path, target path and function body with tabs.
		assertTrue(correspondences(fresh).contains("/company/dept/emp/@eid\t/staff/person/@id\tconcat(\"E\", ${0})"));
		assertEquals(skeletons(engine), skeletons(fresh));
	}

	@Test
	public void nestedMappingSurvivesRoundTrip() throws Exception {
		Engine engine = Engine.createEngine();
		XSDSchema source = load(engine, SOURCE, "company", 1);
		XSDSchema target = load(engine, TARGET, "staff", 2);
		// The dname and ename correspondences nest members under their unit, so the cover selected
		// afterwards holds a single skeleton.
		add(engine, "/company/dept/dname", "/staff/unit/uname");
		add(engine, "/company/dept/emp/ename", "/staff/unit/member/mname");

		List before = skeletons(engine);
		Engine fresh = importMapping(export(engine, source, target));

		assertEquals(1, before.size());
		// The nesting shows as the unit's dummy set in the constraint.
		assertTrue(((String) before.get(0)).contains("x2.unit.dummy2"));
		assertEquals(before, skeletons(fresh));
	}

	@Test(expected = EngineException.class)
	public void unreadableSchemaLocationFailsWithEngineException() throws Exception {
		// The source location points at a file in the temporary folder that is never created,
		// while the target is a real schema, so only the source cannot be read.
		File map = tmp.newFile("missing.xml");
		PrintWriter out = new PrintWriter(new FileOutputStream(map));
		out.println("<schemaMapping>");
		out.println("\t<schemas>");
		out.println("\t\t<source schemaLocation=\"" + new File(tmp.getRoot(), "none.xsd").toURI() + "\" root=\"company\"/>");
		out.println("\t\t<target schemaLocation=\"" + TARGET.getPath() + "\" root=\"staff\"/>");
		out.println("\t</schemas>");
		out.println("</schemaMapping>");
		out.close();
		Engine.createEngine().openXMLMapping(map);
	}

	/**
	 * The root name serves as both names passed to loadSchema; side 1 is the source and 2 the
	 * target in these tests.
	 */
	static XSDSchema load(Engine engine, File xsd, String root, int side) throws Exception {
		XSDSchema schema = engine.openXSDSchema(xsd.getPath());
		assertTrue(engine.loadSchema(schema, root, root, side, null) != null);
		return schema;
	}

	static ValueCorrespondence add(Engine engine, String sourcePath, String targetPath) {
		Vector sources = new Vector();
		sources.add(sourcePath);
		ValueCorrespondence vc = engine.addValueCorrespondence(sources, targetPath, null);
		assertTrue(vc != null);
		// Covers are updated after each correspondence; skeletons and export read the selected
		// cover, and skeletons does so without a null check.
		engine.getCoverManager().updateCovers(-1);
		return vc;
	}

	/** Writes the mapping file with the calls of ClioModel.export. */
	File export(Engine engine, XSDSchema sourceSchema, XSDSchema targetSchema) throws IOException {
		File mapFile = tmp.newFile("mapping.xml");
		FileOutputStream fos = new FileOutputStream(mapFile);
		PrintWriter out = new PrintWriter(fos);
		// A generated comment line, which the importer has to skip.
		out.println("<!-- date:" + new Date(System.currentTimeMillis()) + " -->");
		out.println("<schemaMapping xmlns=\"http://schemas.example/schemaMapping\" "
			+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
			+ "xsi:schemaLocation=\"http://schemas.example/schemaMapping xsml.xsd\">");
		out.println("\t<schemas>");
		out.print("\t\t<source");
		// A namespace attribute is written only when the schema declares a target namespace.
		if (sourceSchema.getTargetNamespace() != null)
			out.print(" namespace=\"" + sourceSchema.getTargetNamespace() + "\"");
		// The root name is written as a constant, so export fits only the company and staff
		// schemas.
		out.println(" schemaLocation=\"" + SOURCE.getPath() + "\" root=\"company\"/>");
		out.print("\t\t<target");
		if (targetSchema.getTargetNamespace() != null)
			out.print(" namespace=\"" + targetSchema.getTargetNamespace() + "\"");
		out.println(" schemaLocation=\"" + TARGET.getPath() + "\" root=\"staff\"/>");
		out.println("\t</schemas>");
		out.println("\t<componentMappings>");
		Iterator vcIter = engine.getValueCorrespondences().iterator();
		while (vcIter.hasNext()) {
			ValueCorrespondence vc = (ValueCorrespondence) vcIter.next();
			out.println("\t\t<valueMapping>");
			Vector srcPaths = vc.getSourcePaths();
			for (int j = 0; j < srcPaths.size(); j++) {
				out.println("\t\t\t<source path=\"" + srcPaths.elementAt(j) + "\"/>");
			}
			out.println("\t\t\t<target path=\"" + vc.getTargetPath() + "\"/>");
			// The body is written between double quotes, as it stands, with no escaping of the
			// quotes inside it.
			out.println("\t\t\t<function>\"" + vc.getFunctionBody() + "\"</function>");
			out.println("\t\t</valueMapping>");
		}
		out.println("\t</componentMappings>");
		out.println("\t<logicalMappings>");
		// With no selected cover the logicalMappings element stays empty, and importMapping would
		// then fail its check that skeleton indexes came back.
		Cover cover = engine.getCoverManager().getSelectedCover();
		if (cover != null) {
			int[] indexes = cover.getIndex();
			// EngineQueryHelper.getLogicalMappingTerms(engine, indexes, "\t\t")
			QuerySkeleton[] skeletons = new QuerySkeleton[indexes.length];
			// A cover's indexes are skeleton indexes, so each is looked up with getQuerySkeleton
			// before the terms are printed two tabs deep.
			for (int i = 0; i < indexes.length; i++)
				skeletons[i] = engine.getQuerySkeleton(indexes[i]);
			out.print(new LogicalMappingGenerator(engine).getLogicalMappingTerms(skeletons, "\t\t"));
		}
		out.println("\t</logicalMappings>");
		out.println("</schemaMapping>");
		out.close();
		return mapFile;
	}

	/** Opens the file in a fresh engine with the engine calls of ClioModel.importMapping. */
	static Engine importMapping(File file) throws Exception {
		Engine engine = Engine.createEngine();
		XMLMapping xmlMapping = engine.openXMLMapping(file);
		// The first source schema must keep the root name written in the file.
		assertEquals("company", ((SchemaDescription) xmlMapping.getSourceSchemas().firstElement()).getRootName());
		// The relative schemaLocation is resolved against the working directory into an absolute
		// file URL.
		assertEquals(TARGET.getAbsoluteFile().toURI().toURL().toExternalForm(), xmlMapping.getTargetSchema().getSchemaURL());
		// The pair holds the correspondences found in the logical mappings and the indexes of the
		// skeletons they produced.
		Pair mapResult = engine.loadMapping(xmlMapping.getLogicalMappings());
		Vector skelIndexes = (Vector) mapResult.getSecond();
		assertFalse(skelIndexes.isEmpty());
		// The correspondences listed in componentMappings are joined with those from the logical
		// mappings before both are added to the engine.
		Vector vcs = ValueCorrespondence.union(xmlMapping.getValueCorrespondences(), (Vector) mapResult.getFirst());
		engine.addValueCorrespondences(vcs);
		// Covers are computed again for the new correspondences before the imported cover is
		// selected.
		engine.getCoverManager().updateCovers(-1);
		engine.getCoverManager().redoCover();
		// Skeleton indexes are turned into query graph indexes because createAndSelectCover takes
		// the latter.
		int[] queryGraphIndexes = engine.getQueryGraphIndexesFromSkeletonIndexes(skelIndexes);
		// A cover is made and selected only when at least one graph index came back.
		if (queryGraphIndexes.length > 0) {
			engine.getCoverManager().createAndSelectCover(queryGraphIndexes);
		}
		return engine;
	}

	static TreeSet correspondences(Engine engine) {
		TreeSet set = new TreeSet();
		Iterator it = engine.getValueCorrespondences().iterator();
		while (it.hasNext()) {
			// A TreeSet sorts the strings and keeps equal ones once, so two identical
			// correspondences count as one.
			set.add(((ValueCorrespondence) it.next()).toFile());
		}
		return set;
	}

	/** The selected cover's constraints; the conditions after the last ';' in any order. */
	static List skeletons(Engine engine) {
		List list = new ArrayList();
		// The selected cover must exist here; a null cover fails the test with an exception.
		int[] indexes = engine.getCoverManager().getSelectedCover().getIndex();
		for (int i = 0; i < indexes.length; i++) {
			AtomicConstraint c = engine.getQuerySkeleton(indexes[i]).getGraph().getConstraint();
			StringBuffer buf = new StringBuffer();
			c.toString(0, buf, engine.getInternalEngine().getContext());
			String s = buf.toString();
			TreeSet conds = new TreeSet();
			// Only the conditions of the second tableau at position 0 are gathered; the TreeSet
			// puts them in sorted order whatever order they are stored in.
			ConditionList cl = c.getSecondTableau(0).getConditions();
			for (int k = 0; k < cl.size(); k++) {
				StringBuffer cb = new StringBuffer();
				cl.getCondition(k).toString(0, cb, engine.getInternalEngine().getContext());
				conds.add(cb.toString());
			}
			// Keeps the printed constraint up to its last ';' and appends the sorted conditions in
			// the TreeSet's form, so conditions b=c and a=d both end as [a=d, b=c].
			list.add(s.substring(0, s.lastIndexOf(';')) + conds);
		}
		// Sorted so the skeletons' order in the cover does not matter either.
		Collections.sort(list);
		return list;
	}
}
