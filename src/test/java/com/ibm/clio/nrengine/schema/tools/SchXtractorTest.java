/*
 * Runs SchXtractor's command line on sample XML files and checks the schema it prints. The run
 * helper captures standard output while main runs and parses it as a namespace-aware DOM. named
 * finds schema declarations by their name attribute. The tests check the inferred minOccurs,
 * maxOccurs, types and attribute use, and in two tests validate the source files against the
 * inferred schema with the platform's XML Schema validator.
 */
package com.ibm.clio.nrengine.schema.tools;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SchXtractorTest {

	/**
	 * The XML Schema namespace, which every declaration lookup below searches by.
	 */
	private static final String XS = "http://www.w3.org/2001/XMLSchema";

	private static String file(String name) throws Exception {
		// Test files are found on the class path under /schxtractor/ and passed to main as file
		// system paths.
		return new File(SchXtractorTest.class.getResource("/schxtractor/" + name).toURI()).getPath();
	}

	/** Runs the command line class on the files and parses the schema it prints. */
	private static Document run(String[] files) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// UTF-8 is used both for the captured stream and when decoding it, so non-ASCII text
		// survives the capture.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			SchXtractor.main(files);
		} finally {
			// Restored in finally so a failing main does not leave System.out pointing at the
			// buffer.
			System.setOut(out);
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required for the getElementsByTagNameNS lookups.
		dbf.setNamespaceAware(true);
		// Trimming removes whitespace around the printed schema, which would otherwise break
		// parsing if it came before an XML declaration.
		byte[] xsd = buf.toString("UTF-8").trim().getBytes("UTF-8");
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xsd));
	}

	/**
	 * Returns the first declaration with that tag and name in document order; if none matches it
	 * throws an AssertionError, so it also serves as an existence check.
	 */
	private static Element named(Document schema, String tag, String name) {
		NodeList nodes = schema.getElementsByTagNameNS(XS, tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			if (name.equals(e.getAttribute("name")))
				return e;
		}
		throw new AssertionError("no " + tag + " named " + name);
	}

	@Test
	public void infersCardinalitiesAndAttributeUseOverAllFiles() throws Exception {
		Document schema = run(new String[] { file("library1.xml"), file("library2.xml") });

		Element root = schema.getDocumentElement();
		assertEquals("schema", root.getLocalName());
		// The first xs:element in document order must be the root, library.
		assertEquals("library", ((Element) root.getElementsByTagNameNS(XS, "element").item(0)).getAttribute("name"));
		// 3 books in 2 libraries; each book has one title, 4 authors in 3 books, one year
		assertEquals("unbounded", named(schema, "element", "book").getAttribute("maxOccurs"));
		assertEquals("1", named(schema, "element", "title").getAttribute("minOccurs"));
		assertEquals("1", named(schema, "element", "title").getAttribute("maxOccurs"));
		assertEquals("xs:string", named(schema, "element", "title").getAttribute("type"));
		// Some book has more than one author, which makes author unbounded.
		assertEquals("unbounded", named(schema, "element", "author").getAttribute("maxOccurs"));
		// year is missing from some book, so its minOccurs is 0.
		assertEquals("0", named(schema, "element", "year").getAttribute("minOccurs"));
		assertEquals("1", named(schema, "element", "year").getAttribute("maxOccurs"));
		// id is on every book, lang on one of them
		assertEquals("required", named(schema, "attribute", "id").getAttribute("use"));
		assertEquals("optional", named(schema, "attribute", "lang").getAttribute("use"));
		// The schema is valid XML Schema and validates the files it was inferred from.
		Validator validator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(new DOMSource(schema)).newValidator();
		// Validating both files fails the test with an exception if the inferred schema rejects
		// either of them.
		validator.validate(new StreamSource(new File(file("library1.xml"))));
		validator.validate(new StreamSource(new File(file("library2.xml"))));
	}

	@Test
	public void keepsTheRootsOfFilesWithDifferentRootElements() throws Exception {
		// The two files have different root elements; the schema must declare both.
		Document schema = run(new String[] { file("library2.xml"), file("shelf.xml") });

		// Called only for its existence check; a missing declaration throws.
		named(schema, "element", "library");
		named(schema, "element", "place");
		assertEquals("required", named(schema, "attribute", "number").getAttribute("use"));
	}

	@Test
	public void leavesNamespaceDeclarationsOutOfTheAttributes() throws Exception {
		Document schema = run(new String[] { file("catalog.xml") });

		// Exactly one xs:attribute is declared, so the xmlns declarations in catalog.xml are not
		// counted as attributes.
		assertEquals(1, schema.getElementsByTagNameNS(XS, "attribute").getLength());
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new DOMSource(schema)).newValidator()
				.validate(new StreamSource(new File(file("catalog.xml"))));
	}
}
