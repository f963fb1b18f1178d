/*
 * Infers a schema from sample XML documents by parsing them with SAX and recording each distinct
 * element and attribute path. startElement, characters and endElement keep a stack of the current
 * slash-separated path and feed registerPath, which builds a TreeNode tree indexed by path string
 * in pathTree, counting occurrences and noting text content. produceDTD and produceXSD then walk
 * that tree from a synthetic root. They compare each child's occurrence count with its parent's to
 * choose optional, repeated or required markers. The constructors do all the parsing, so the
 * produce methods only see what the given files filled in.
 */
package com.ibm.clio.nrengine.schema.tools;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SchXtractor extends DefaultHandler 
{
	/**
	 * Statistics kept for one distinct path; the same object accumulates across every occurrence
	 * in every parsed file.
	 */
	private class PathInfo 
	{
		String xpath;
		int occursCount;
		/**
		 * Not an average as stored: it is a running sum, and readers divide it by occursCount.
		 */
		int parentPosAvg;
		int numOfAttrs;
		/**
		 * Set once any occurrence of the element holds non-whitespace text.
		 */
		boolean hasMixedContents;
		public PathInfo(String xpath) 
		{
			this.xpath = xpath;
			occursCount = 0;
			parentPosAvg = 0;
			numOfAttrs = 0;
			hasMixedContents = false;
		}
	}
	/**
	 * Orders path strings by depth first, then segment by segment lexically; for example "a/z"
	 * comes before "a/b/c", and "a/b" before "a/c".
	 */
	private class PathComparator implements Comparator 
	{
		public int compare(Object o1, Object o2) 
		{
			String xpath1 = (String) o1;
			String xpath2 = (String) o2;
			StringTokenizer st1 = new StringTokenizer(xpath1, "/");
			StringTokenizer st2 = new StringTokenizer(xpath2, "/");
			int pathElm1 = st1.countTokens();
			int pathElm2 = st2.countTokens();
			if (pathElm1 != pathElm2) 
			{
				return (pathElm1 - pathElm2);
			}
			for (int i = 0, j = 0; (i < pathElm1) && (j < pathElm2); i++, j++) 
			{
				String elm1 = st1.nextToken();
				String elm2 = st2.nextToken();
				int c = elm1.compareTo(elm2);
				if (c != 0) 
				{
					return c;
				}
			}
			return (pathElm1 - pathElm2);
		}
	}
	/**
	 * Puts attribute nodes before element nodes, orders attributes by descending mean position and
	 * elements by ascending mean position; occursCount is at least 1 for any registered node, so
	 * the divisions are defined.
	 */
	private class ChildPathComparator implements Comparator 
	{
		public int compare(Object o1, Object o2) 
		{
			TreeNode tn1 = (TreeNode) o1;
			TreeNode tn2 = (TreeNode) o2;
			PathInfo pi1 = (PathInfo) tn1.getValue();
			PathInfo pi2 = (PathInfo) tn2.getValue();
			String xpath1 = pi1.xpath;
			String xpath2 = pi2.xpath;
			int pos1 = pi1.parentPosAvg / pi1.occursCount;
			int pos2 = pi2.parentPosAvg / pi2.occursCount;
			boolean isAttr1 = isAttribute(xpath1);
			boolean isAttr2 = isAttribute(xpath2);
			if (isAttr1 && isAttr2) 
			{
				return (pos2 - pos1);
			}
			if (isAttr1 && !isAttr2) 
			{
				return -1;
			}
			if (!isAttr1 && isAttr2) 
			{
				return 1;
			}
			return (pos1 - pos2);
		}
	}
	private static final String ATTRIBUTEFORMDEFAULT = "AttributeFormDefault";
	private static final String TARGETNAMESPACE = "targetNamespace";
	private static boolean debug = false;
	Hashtable pathTree;
	/**
	 * Synthetic "/" parent of all top-level elements; null until the first start tag is seen.
	 */
	TreeNode _rootNode;
	/**
	 * Top of the stack is the full path of the currently open element.
	 */
	Stack paths;
	int indent;
	/**
	 * TreeMap keeps namespace declarations sorted by attribute name, which fixes the order used by
	 * getNamespace and getTargetNamespace.
	 */
	TreeMap tmNamespace = new TreeMap();
	SchXtractor() 
	{
		indent = 0;
		paths = new Stack();
		pathTree = new Hashtable(100, 0.75f);
	}
	public SchXtractor(String xmlFile) throws SAXException, ParserConfigurationException, FileNotFoundException, IOException 
	{
		this();
		String[] inputFile = new String[1];
		inputFile[0] = xmlFile;
		initFrom(inputFile);
	}
	public SchXtractor(String[] xmlFiles) throws SAXException, ParserConfigurationException, FileNotFoundException, IOException 
	{
		this();
		initFrom(xmlFiles);
	}
	/**
	 * One reader and this handler are reused for every file, so counts in pathTree add up across
	 * all the files; the stack is back to empty after each well-formed document.
	 */
	protected void initFrom(String[] xmlFiles) throws SAXException, ParserConfigurationException, FileNotFoundException, IOException 
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Validation is requested, and the parser's errors go to this handler via setErrorHandler.
		spf.setValidating(true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		XMLReader xr = null;
		SAXParser saxParser = spf.newSAXParser();
		xr = saxParser.getXMLReader();
		xr.setContentHandler(this);
		xr.setErrorHandler(this);
		for (int i = 0; i < xmlFiles.length; i++) 
		{
			FileInputStream r = new FileInputStream(xmlFiles[i]);
			try
			{
				xr.parse(new InputSource(r));
			}
			finally
			{
				r.close();
			}
		}
	}
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException 
	{
		if (debug) System.out.println( "qName=" +qName+ " namespaceURI=" +namespaceURI);
		String parentPath = null;
		if (paths.size() > 0) 
		{
			// Read before pushing, so parentPath is the enclosing element's path, or null for a
			// document's root element.
			parentPath = (String) paths.peek();
		}
		pushPathElm(qName);
		String currentPath = (String) paths.peek();
		registerPath(currentPath, parentPath);
		for (int i = 0; i < atts.getLength(); i++) 
		{
			String qname = atts.getQName(i);
			// Any attribute name containing "xmlns" is recorded as a namespace declaration. It is
			// still registered as an attribute path below (the XML Schema output leaves it out).
			if (qname.indexOf("xmlns")!=-1)
				tmNamespace.put(qname, atts.getValue(i));
			// Attribute paths hang under the element path, so for element "a/b" the attribute id
			// becomes "a/b/@id".
			StringBuffer xPathBuf = new StringBuffer(currentPath);
			xPathBuf.append( new StringBuffer("/@").append(qname).toString());
			String xPath = xPathBuf.toString();
			registerPath(xPath, currentPath);
		}
		indent++;
	}
	/**
	 * Pops the path pushed by the matching startElement, keeping the stack in step with nesting.
	 */
	public final void endElement(String namespaceURI, String localName, String qName) throws SAXException 
	{
		paths.pop();
		indent--;
	}
	public final void characters(char ch[], int start, int length)
	throws SAXException 
	{
		// Text outside any element has no path to mark.
		if (paths.size() == 0) 
		{
			return;
		}
		if (length == 0) 
		{
			return;
		}
		// Whitespace-only text such as indentation does not count as content.
		boolean allWS = true;
		for (int i = start; i < (start + length); i++) 
		{
			char c = ch[i];
			if (!Character.isWhitespace(c)) 
			{
				allWS = false;
				break;
			}
		}
		if (allWS) 
		{
			return;
		}
		// We have found non-white space chars - this qualifies the path as
		// having 'mixed contents' by definition.
		String currentPath = (String) paths.peek();
		TreeNode treeNode = (TreeNode) pathTree.get(currentPath);
		PathInfo pathInfo = (PathInfo) treeNode.getValue();
		pathInfo.hasMixedContents = true;
	}
	/**
	 * Builds the child path by appending the name to the current top: with "a/b" on top, pushing
	 * "c" pushes "a/b/c".
	 */
	protected void pushPathElm(String pathElm) 
	{
		String prefixPath = "";
		if (paths.size() > 0) 
		{
			prefixPath = new StringBuffer( (String) paths.peek()).append("/").toString();
		}
		paths.push( new StringBuffer(prefixPath).append(pathElm).toString());
	}
	/**
	 * The caller must register a parent before its children, which startElement guarantees by
	 * registering the element before its attributes and before any nested element.
	 */
	protected void registerPath(String xPath, String parentXPath) 
	{
		TreeNode treeNode = (TreeNode) pathTree.get(xPath);
		if (treeNode == null) 
		{
			// First time we see this path - creation path.
			if (parentXPath == null) 
			{
				// One synthetic "/" root holds the top-level paths of all files.
				if (_rootNode == null)
					_rootNode = new TreeNode(null, new PathInfo("/"), false);
				treeNode = new TreeNode(_rootNode, new PathInfo(xPath), isAttribute(xPath));
			}
			else 
			{
				// Find the parent node and sanity check it.
				TreeNode parentNode = (TreeNode) pathTree.get(parentXPath);
				if (parentNode == null) 
				{
					throw new java.lang.Error("Existing parent path not in pathTree.");
				}
				treeNode = new TreeNode(parentNode, new PathInfo(xPath), isAttribute(xPath));
			}
			TreeNode parentNode = treeNode.getParent();
			PathInfo pathInfo = (PathInfo) treeNode.getValue();
			pathInfo.occursCount = 1;
			// The new node is already in its parent's child list, so this counts it: with
			// attribute @x and elements b and c already present, a new d stores 4 - 1 = 3.
			pathInfo.parentPosAvg = parentNode.getChildren().size() - parentNode.getNumOfAttrs();
			pathTree.put(xPath, treeNode);
		}
		else 
		{
			PathInfo pathInfo = (PathInfo) treeNode.getValue();
			TreeNode parentNode = treeNode.getParent();
			pathInfo.occursCount++;
			// Adds the parent's current count of distinct element children, which can have grown
			// since earlier occurrences.
			pathInfo.parentPosAvg += parentNode.getChildren().size() - parentNode.getNumOfAttrs();
		}
		return;
	}
	private void spaces(int howMany) 
	{
		for (int i = 0; i < howMany; i++) 
		{
			System.out.print("  ");
		}
	}
	/**
	 * Three spaces per level, used for XSD nesting.
	 */
	private String indent(int howMany) 
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < howMany; i++) 
		{
			sb.append("   ");
		}
		return sb.toString();
	}
	/**
	 * Names already declared during the current produce call, so an element name reached by
	 * several paths is declared only once.
	 */
	Vector elementsOut = new Vector();
	/**
	 * Emits declarations for each top-level element in turn; needs at least one parsed element,
	 * since _rootNode is otherwise null.
	 */
	public String produceDTD() 
	{
		StringBuffer output = 
			new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		output.append(
		"<!-- Produced Automagically by SchXtractor - Send comments/bugs/praises to -->\n");
		output.append(
		"<!--          Jane Q. Developer (Jane Q Developer/Research/Example)        -->\n");
		output.append(
		"<!--          Example Research Center, Example City                        -->\n");
		output.append("\n");
		elementsOut = new Vector();
		Iterator p = _rootNode.getChildren().iterator();
		while (p.hasNext()) 
		{
			TreeNode childNode = (TreeNode) p.next();
			String dtdDefs = genDTDFor(childNode, 1);
			output.append( dtdDefs);
			output.append( "\n");
		}
		return output.toString();
	}
	public String produceXSD() 
	{
		StringBuffer output = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		output.append("<!-- Produced Automagically by SchXtractor - Send comments/bugs/praises to -->\n");
		output.append("<!--          Jane Q. Developer (Jane Q Developer/Research/Example)        -->\n");
		output.append("<!--          Example Research Center, Example City                        -->\n");
		output.append("\n");
		// The xs prefix is fixed here, so getNamespace skips any xmlns:xs or xmlns:xlink gathered
		// from the input.
		output.append(new StringBuffer("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" ").append(
				getNamespace()).append(" ").append(getTargetNamespace()).append(
				" xmlns:xlink=\"http://www.w3.org/1999/xlink\" elementFormDefault=\"qualified\" ").append(
				">\n").toString());
		elementsOut = new Vector();
		Iterator p = _rootNode.getChildren().iterator();
		while (p.hasNext()) 
		{
			TreeNode childNode = (TreeNode) p.next();
			String xsdDefs = genXSDFor(childNode, 1, 1);
			output.append(xsdDefs);
			output.append("\n");
		}
		output.append("</xs:schema>\n");
		return output.toString();
	}
	/**
	 * Uses the value of the first namespace declaration in key order, since the TreeMap sorts
	 * "xmlns" ahead of "xmlns:a"; gives an empty string when none was seen.
	 */
	private String getTargetNamespace() 
	{
		String out = "";
		Collection c = tmNamespace.keySet();
		c = tmNamespace.values();
		Iterator it = c.iterator();
		if (it.hasNext()) 
		{
			out = new StringBuffer("targetNamespace=\"").append(it.next()).append("\" ").toString();
		}
		return out;
	}
	private String getNamespace() 
	{
		String out = "";
		Set vKey = tmNamespace.keySet();
		Iterator it = vKey.iterator();
		while (it.hasNext()) 
		{
			Object key = it.next();
			if (key.equals("xmlns:xs") || key.equals("xmlns:xlink"))
				continue;
			out += (String) key + "=\"" + tmNamespace.get(key) + "\" ";
		}
		return out;
	}
	/**
	 * Produces the DTD declarations for the element at the node
	 * and, recursively, for its child elements.
	 */
	String genDTDFor(TreeNode node, int spcount) 
	{
		PathInfo pathInfo = (PathInfo) node.getValue();
		String xPath = pathInfo.xpath;
		// Names are matched without their path, so "a/x" and "b/x" share the declaration made for
		// whichever is reached first.
		if (elementsOut.contains(extractName(xPath))) 
		{
			return "";
		}
		Collection cPaths = node.getChildren();
		if (cPaths == null) 
		{
			return "";
		}
		Vector childPaths = new Vector(cPaths);
		Vector attributes = new Vector();
		Vector elements = new Vector();
		StringBuffer output = new StringBuffer();
		int ppathCount = pathInfo.occursCount;
		// Marks the name as written before recursing, which also stops recursion through a
		// repeated name.
		output.append(new StringBuffer("<!ELEMENT ").append(extractName(xPath)).append( " ").toString());
		elementsOut.add(extractName(xPath));
		StringBuffer seq = new StringBuffer("(");
		if (pathInfo.hasMixedContents) 
		{
			seq.append("#PCDATA | ");
		}
		boolean hasRepeatingElement = false;
		boolean hasOptionalElement = false;
		int seqLen = 0;
		Iterator c = childPaths.iterator();
		while (c.hasNext()) 
		{
			TreeNode childNode = (TreeNode) c.next();
			PathInfo childNodeInfo = (PathInfo) childNode.getValue();
			String cPath = childNodeInfo.xpath;
			if (isAttribute(cPath)) 
			{
				attributes.add(cPath);
			}
			else 
			{
				int cpathCount = childNodeInfo.occursCount;
				// Mixed content requires a choice list, so children are separated by "|" there and
				// by "," in a plain sequence.
				if (seqLen > 0) 
				{
					if (pathInfo.hasMixedContents) 
					{
						seq.append(" | ");
					}
					else 
					{
						seq.append(", ");
					}
				}
				seq.append(extractName(cPath));
				String modifier;
				// Compares total counts: with the parent seen 3 times, a child seen 5 times gets
				// "*", one seen 2 times gets "?", and one seen 3 times gets no marker.
				if (cpathCount != ppathCount) 
				{
					if (cpathCount > ppathCount) 
					{
						modifier = "*";
						hasRepeatingElement = true;
					}
					else 
					{
						modifier = "?";
						hasOptionalElement = true;
					}
				}
				else 
				{
					modifier = "";
				}
				// Mixed content gets no per-child markers; the whole group takes "*" instead, as
				// in "(#PCDATA | b | c)*".
				if (!pathInfo.hasMixedContents) 
				{
					seq.append(modifier);
				}
				seqLen++;
				elements.add(cPath);
			}
		}
		seq.append(")");
		if (pathInfo.hasMixedContents) 
		{
			seq.append("*");
		}
		// With no element children the element is declared as text only, whatever the mixed flag
		// says.
		if (seqLen == 0) 
		{
			output.append("(#PCDATA)");
		}
		else 
		{
			output.append(seq);
		}
		output.append(" >\n");
		if (attributes.size() > 0) 
		{
			output.append(new StringBuffer("<!ATTLIST ").append(extractName(xPath)).append("\n").toString());
			int s = attributes.size();
			for (int i = 0; i < s; i++) 
			{
				String attrPath = (String) attributes.elementAt(i);
				TreeNode attrNode = (TreeNode) pathTree.get(attrPath);
				PathInfo attrInfo = (PathInfo) attrNode.getValue();
				output.append(new StringBuffer("\t").append(extractName(attrPath)).append( "\tCDATA").toString());
				int aCount = attrInfo.occursCount;
				// Required only if every occurrence of the element carried it; for example 3 of 3
				// gives #REQUIRED, 2 of 3 gives #IMPLIED.
				if (aCount == ppathCount) 
				{
					output.append("\t#REQUIRED\n");
				}
				else 
				{
					output.append("\t#IMPLIED\n");
				}
			}
			output.append(">\n");
		}
		output.append("\n");
		if (elements.size() > 0) 
		{
			int s = elements.size();
			for (int i = 0; i < s; i++) 
			{
				String elementPath = (String) elements.elementAt(i);
				TreeNode elementNode = (TreeNode) pathTree.get(elementPath);
				String elementDTD = genDTDFor(elementNode, ppathCount);
				if (elementDTD.length() > 0) 
				{
					output.append(elementDTD);
				}
			}
		}
		return output.toString();
	}
	/**
	 * Writes the element's opening tag into output and builds its complexType separately in seq;
	 * seq is appended only if the element has children or attributes. spcount is the parent's
	 * occurrence count, and tabs sets the indentation depth.
	 */
	private String genXSDFor(TreeNode node, int spcount, int tabs) 
	{
		PathInfo pathInfo = (PathInfo) node.getValue();
		String xPath = pathInfo.xpath;
		Collection childPaths = node.getChildren();
		if (childPaths == null)
		{
		    return "";
		}
		Vector attributes = new Vector();
		StringBuffer output = new StringBuffer();
		int ppathCount = pathInfo.occursCount;
		StringBuffer seq = new StringBuffer(new StringBuffer(indent(tabs+1))
			.append("<xs:complexType").toString());
		if (pathInfo.hasMixedContents) 
		{
		    seq.append(" mixed=\"true\">\n");
		}
		else 
		{
		    seq.append(">\n");
		}
		int seqLen = 0;
		Iterator c = childPaths.iterator();
		while (c.hasNext()) 
		{
			TreeNode childNode = (TreeNode) c.next();
			PathInfo childNodeInfo = (PathInfo) childNode.getValue();
			String cPath = childNodeInfo.xpath;
			if (isAttribute(cPath)) 
			{
			    // Namespace declarations appear as attribute paths in the tree but are not schema
			    // attributes.
			    if (extractName(cPath).indexOf("xmlns") == -1)
			        attributes.add(cPath);
			}
			else 
			{
				int cpathCount = childNodeInfo.occursCount;
				if (seqLen == 0) 
				{
			    	 seq.append(new StringBuffer(indent(tabs+2))
			        	 	.append("<xs:sequence>\n").toString());
			    }
			    // The child receives this node's count as spcount, so the child's own tag can
			    // compare against its parent's count.
			    String elmDef = genXSDFor(childNode, ppathCount, tabs+3);
			    seq.append(elmDef);
			    seqLen++;
			}
		}
		output.append(new StringBuffer(indent(tabs)).append(
		    "<xs:element name=\"").append(extractName(xPath)).append("\" ").toString());
		// A leaf with no attributes becomes a simple string element written as a self-closing tag,
		// and its complexType in seq is dropped.
		if (seqLen == 0 && attributes.size() == 0) 
		{
		    output.append("type=\"xs:string\" ");
		}
		// With the parent seen 4 times, a child seen 4 times gets minOccurs 1 and maxOccurs 1, 6
		// times gets minOccurs 0 and maxOccurs unbounded, and 2 times gets minOccurs 0 and
		// maxOccurs 1. A global element (tabs 1, from produceXSD) may not carry them.
		if (tabs > 1)
		{
			if (ppathCount == spcount) 
			{
				output.append(" minOccurs=\"1\" ");
			}
			else 
			{
				output.append(" minOccurs=\"0\" ");
			}
			if (ppathCount > spcount) 
			{
				output.append(" maxOccurs=\"unbounded\" ");
			}
			else 
			{
				output.append(" maxOccurs=\"1\" ");
			}
		}
		if (seqLen == 0 && attributes.size() == 0) 
		{
			output.append("/");
		}
		output.append(">\n");
		if (seqLen > 0) 
		{
			seq.append(new StringBuffer(indent(tabs+2)).append("</xs:sequence>\n").toString());
		}
		if (attributes.size() > 0) 
		{
			int s = attributes.size();
			for (int i = 0; i < s; i++) 
			{
			    String attrPath = (String) attributes.elementAt(i);
			    TreeNode attrNode = (TreeNode) pathTree.get(attrPath);
			    PathInfo attrInfo = (PathInfo) attrNode.getValue();
			    seq.append(new StringBuffer(indent(tabs+2))
					.append("<xs:attribute name=\"").append(extractName(attrPath))
					.append( "\" type=\"xs:string\" ").toString());
			    int acount = attrInfo.occursCount;
			    // Required when the attribute occurred as often as this element did.
			    if (acount == ppathCount) 
			    {
			        seq.append("use=\"required\"");
			    }
			    else 
			    {
			        seq.append("use=\"optional\"");
			    }
			    seq.append("/>\n");
			}
		}
		seq.append(new StringBuffer(indent(tabs+1)).append("</xs:complexType>\n").toString());
		if (seqLen > 0 || attributes.size() > 0) 
		{
		    seq.append(new StringBuffer(indent(tabs)).append("</xs:element>\n").toString());
		    output.append(seq.toString());
		}
		return output.toString();
	}
	private boolean isAttribute(String path) 
	{
		int lastSlash = path.lastIndexOf("/");
		if (lastSlash < 0 || lastSlash > (path.length() - 2)) 
		{
			return false;
		}
		if (path.charAt(lastSlash + 1) == '@') 
		{
			return true;
		}
		return false;
	}
	private String extractName(String path) 
	{
		int lastSlash = path.lastIndexOf("/");
		if (lastSlash < 0) 
		{
			return path;
		}
		String name = path.substring(lastSlash + 1);
		if (name.startsWith("@")) 
		{
			return name.substring(1);
		}
		return name;
	}
	/**
	 * Treats every argument as an input file name and prints the inferred XML Schema.
	 */
	public static void main(String[] args) throws Exception 
	{
		SchXtractor xtractor = new SchXtractor(args);
		String xsd = xtractor.produceXSD();
		System.out.println( "\n"+xsd);
	}
}
