/*
 * Loads a mapping file into an Engine and keeps what it holds as plain objects: the source and
 * target schema descriptions, the value correspondences and the logical mappings. openXMLMapping
 * parses the file with XMLReader, opens and loads every schema through loadSchema, then builds
 * each correspondence through the engine and each logical mapping from tableau and expression over
 * the paths as written. The getters hand out the vectors that this one call fills, so they are
 * only meaningful after it has run.
 */
package com.ibm.clio.nrengine.filters.mapping;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.XMLMapping;
import com.ibm.clio.nrengine.filters.XSDSchema;
import com.ibm.clio.nrengine.readers.XMLReader;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;
import com.ibm.clio.nrengine.syntax.exp.BinOpEqual;
import com.ibm.clio.nrengine.syntax.exp.ConditionList;
import com.ibm.clio.nrengine.syntax.exp.Expression;
import com.ibm.clio.nrengine.syntax.exp.ExpressionFunCall;
import com.ibm.clio.nrengine.syntax.exp.ExpressionVariable;
import com.ibm.clio.nrengine.syntax.exp.GeneratorList;
import com.ibm.clio.nrengine.syntax.exp.Path;
import com.ibm.clio.nrengine.syntax.exp.SetGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a mapping file as ClioModel.export writes it: the schemas, the value correspondences
 * (componentMappings) and the logical mappings that LogicalMappingGenerator wrote. Opening a
 * file loads its schemas into the engine; the correspondences are created through the engine
 * but not added to it.
 */
public class XMLMappingSerializer implements XMLMapping {

	protected Engine _engine;
	/**
	 * One SchemaDescription per source element, in file order; each is loaded on side 1.
	 */
	protected Vector _sourceSchemas = new Vector();
	protected SchemaDescription _targetSchema;
	/**
	 * Whatever Engine.createCorrespondence returns, one per valueMapping under componentMappings,
	 * in file order.
	 */
	protected Vector _valueCorrespondences = new Vector();
	/**
	 * XMLLogicalMapping objects, one per logicalMapping element, with their paths kept in the
	 * external form of the file.
	 */
	protected Vector _logicalMappings = new Vector();

	public XMLMappingSerializer(Engine engine) {
		_engine = engine;
	}

	/**
	 * Each call appends to the three vectors and replaces _targetSchema, so opening a second file
	 * on the same serializer accumulates the sources, correspondences and mappings of both files.
	 */
	public void openXMLMapping(File inputFile) throws IOException, EngineException {
		Document doc = (Document) new XMLReader().load(inputFile.toURI().toURL().toString());
		Element root = doc.getDocumentElement();

		// Schemas are loaded first, so the engine already holds both sides when the
		// correspondences are created from their paths. child returns null for a missing element,
		// so schemas and its target element must be present.
		Element schemas = child(root, "schemas");
		Vector sources = children(schemas, "source");
		for (int i = 0; i < sources.size(); i++) {
			_sourceSchemas.add(loadSchema((Element) sources.elementAt(i), 1));
		}
		_targetSchema = loadSchema(child(schemas, "target"), 2);

		Vector vms = children(child(root, "componentMappings"), "valueMapping");
		for (int i = 0; i < vms.size(); i++) {
			Element vm = (Element) vms.elementAt(i);
			Vector srcPaths = new Vector();
			Vector srcs = children(vm, "source");
			for (int j = 0; j < srcs.size(); j++) {
				srcPaths.add(((Element) srcs.elementAt(j)).getAttribute("path"));
			}
			String trgPath = child(vm, "target").getAttribute("path");
			// export writes the body in quotes, and a missing body as null
			String body = text(child(vm, "function")).trim();
			// The length check is needed for a body that is a single quote mark, where
			// substring(1, 0) would throw; a body of x+1 in quotes becomes x+1.
			if (body.startsWith("\"") && body.endsWith("\"") && body.length() > 1) {
				body = body.substring(1, body.length() - 1);
			}
			// Compared after the quotes are removed, so both null and a quoted "null" end as no
			// function.
			if (body.equals("null")) {
				body = null;
			}
			_valueCorrespondences.add(_engine.createCorrespondence(srcPaths, trgPath, body));
		}

		Vector lms = children(child(root, "logicalMappings"), "logicalMapping");
		for (int i = 0; i < lms.size(); i++) {
			Element lm = (Element) lms.elementAt(i);
			ConditionList vcMappings = new ConditionList();
			Vector eqs = children(lm, "valueMapping");
			for (int j = 0; j < eqs.size(); j++) {
				Element eq = (Element) eqs.elementAt(j);
				Vector srcs = children(eq, "source");
				Expression source;
				// Exactly one source gives the plain path; zero sources also take the else branch
				// and give functionOf with no arguments.
				if (srcs.size() == 1) {
					source = expression(((Element) srcs.elementAt(0)).getAttribute("path"));
				} else {
					// several sources: the form the engine gives a correspondence before its function is set
					ExpressionFunCall f = new ExpressionFunCall(new ExpressionVariable("functionOf"));
					for (int k = 0; k < srcs.size(); k++) {
						f.pushArgValue(expression(((Element) srcs.elementAt(k)).getAttribute("path")));
					}
					source = f;
				}
				Expression target = expression(child(eq, "target").getAttribute("path"));
				vcMappings.addCondition(new BinOpEqual(source, target));
			}
			// The source and target children of the logicalMapping element give the two tableaux,
			// and the value mappings collected above become its third part.
			_logicalMappings.add(new XMLLogicalMapping(tableau(child(lm, "source")), tableau(child(lm, "target")), vcMappings));
		}
	}

	/** Opens and loads a schema of the file into the engine. */
	protected SchemaDescription loadSchema(Element schema, int side) throws IOException, EngineException {
		String location = schema.getAttribute("schemaLocation");
		String root = schema.getAttribute("root");
		XSDSchema xsdSchema = _engine.openXSDSchema(location);
		// A null result from loadSchema is the only failure checked here; it becomes a fatal
		// EngineException naming both the location and the root.
		if (_engine.loadSchema(xsdSchema, root, root, side, null) == null) {
			throw EngineException.fatalError("The schema " + location + " could not be loaded with the root " + root + ".", "");
		}
		// The description records the URL of the opened schema in external form, not the
		// schemaLocation text as written in the file.
		return new SchemaDescription(xsdSchema.getURL().toExternalForm(), root);
	}

	/** The for-clauses and conditions of one side of a logical mapping. */
	protected AtomicTableau tableau(Element side) {
		GeneratorList gens = new GeneratorList();
		Vector fors = children(side, "for");
		for (int i = 0; i < fors.size(); i++) {
			Element f = (Element) fors.elementAt(i);
			// Each for element becomes a SetGenerator binding its var attribute over its path, in
			// file order, since a later path may start at an earlier variable.
			gens.addGenerator(new SetGenerator(f.getAttribute("var"), expression(f.getAttribute("path"))));
		}
		ConditionList conds = new ConditionList();
		Vector cs = children(side, "condition");
		for (int i = 0; i < cs.size(); i++) {
			Element c = (Element) cs.elementAt(i);
			// Conditions are read only as equalities between their left and right paths.
			conds.addCondition(new BinOpEqual(expression(c.getAttribute("left")), expression(c.getAttribute("right"))));
		}
		return new AtomicTableau(gens, conds);
	}

	/** A path such as /company/dept or $x0/emp as the variable or root it starts at, projected on its steps. */
	protected Expression expression(String path) {
		return new Path(path, 0).getExpression();
	}

	/**
	 * Matches element children by local name, so a prefixed tag such as m:source matches source;
	 * text and other non-element nodes are skipped.
	 */
	protected static Vector children(Element parent, String name) {
		Vector v = new Vector();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
				v.add(n);
			}
		}
		return v;
	}

	/**
	 * The first matching child, or null when there is none.
	 */
	protected static Element child(Element parent, String name) {
		Vector v = children(parent, name);
		return v.isEmpty() ? null : (Element) v.firstElement();
	}

	/**
	 * getLocalName is null for nodes built without namespace support, so the node name is used
	 * then.
	 */
	protected static String localName(Node n) {
		return (n.getLocalName() != null) ? n.getLocalName() : n.getNodeName();
	}

	/**
	 * Concatenates only the direct text and CDATA children, so comments and nested elements add
	 * nothing.
	 */
	protected static String text(Element e) {
		StringBuffer buf = new StringBuffer();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				buf.append(n.getNodeValue());
			}
		}
		return buf.toString();
	}

	/**
	 * The getters return the fields themselves, so a change a caller makes to a vector shows in
	 * this serializer.
	 */
	public Vector getSourceSchemas() {
		return _sourceSchemas;
	}

	public SchemaDescription getTargetSchema() {
		return _targetSchema;
	}

	public Vector getValueCorrespondences() {
		return _valueCorrespondences;
	}

	public Vector getLogicalMappings() {
		return _logicalMappings;
	}
}
