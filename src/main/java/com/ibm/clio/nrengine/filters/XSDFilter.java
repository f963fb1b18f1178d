package com.ibm.clio.nrengine.filters;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.readers.XMLReader;
import com.ibm.clio.nrengine.support.EngineResources;
import com.ibm.clio.nrengine.syntax.types.TypeConstants;
import com.ibm.clio.nrengine.util.OSet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/******************************************************************************************
 * <p>Title: XSDFilter.java </p>
 * <p>Description: XSD Filter class. The main role of this class is to provide an entry level access
 *                 point for other classes to invoke the transformation of DOM XSD schema to internal nested
 *                <br>relational schema.
 *                 The <code>translate</code> method transforms an XSD schema fragment
 *                 to a nest relational schema represented internally as an XML DOM document.
 * </p>
 *******************************************************************************************/


public class XSDFilter {

	private final static boolean debug=false;

    private static int UniqueID=0;
	public static final String VALUE =  EngineResources.getString(6);

    /**
     * Numbers generated "dummy" names; they are unique only within one filter instance.
     */
    protected int counter=0;
	protected XSDSchemaImpl xsdSchema;
	protected OSet recursiveTypes;
	protected OSet needsExpansion;
	protected DocumentImpl document;
	protected int maxRecursiveDepth;
	/**
	 * Annotation nodes are keyed by context path.
	 */
	protected Hashtable annotations;
	boolean fullExpand;
	boolean ignoreConstraints;
	XSDSchemaFragment rootSchemaFragment;


	/**
	* Default constructor.
	 */
	protected XSDFilter() {
	}

	/**
	* Constructs an XSD Filter object for a given XSD schema.
	* @param schema The XSD schema.
	* @param maxRecursiveDepth The maximum depth up to which recursive types are expanded.
	 */
	protected XSDFilter(XSDSchemaImpl schema, int maxRecursiveDepth) {
		this();
		this.xsdSchema = schema;
		this.maxRecursiveDepth = maxRecursiveDepth;
		annotations = new Hashtable();
	}

	/**
	 * Loads the XSD schema as a DOM tree.
	 * @param schemaURL The URL where the XSD schema XML file can be found.
	 * @return The DOM tree node representing the XSD child of the document.
	 */
	Node loadSchema(java.net.URL schemaURL) throws IOException , EngineException {

		XMLReader xmlReader = new XMLReader();
		java.io.BufferedReader in =
			new java.io.BufferedReader(
				new java.io.InputStreamReader(schemaURL.openStream()));
		Node schemaNode;
		try {
			schemaNode = xmlReader.load(new org.xml.sax.InputSource(in));
		} finally {
			in.close();
		}

		// Callers receive the document element, not the document.
		schemaNode = ((Document) schemaNode).getDocumentElement();

		return schemaNode ;
	}

	/**
	 * Translates an XSD schema fragment into a nested relational schema.
	 * @param schemaFragment The XSD schema fragment.
	 * @param selectedRoot The name of the root element.
	 * @param givenName The name to give to the root element, if any.
	 * @param ignoreConstraints Determines if constraints are ignored.
	 * @param recursiveTypes The set collecting the recursive type names.
	 * @return The resulting nested relational schema
	 */
	NRElement translate(XSDSchemaFragment schemaFragment, String selectedRoot, String givenName, boolean ignoreConstraints, OSet recursiveTypes ) throws EngineException {
		NRElement nsdNode;
		// This must be set before translating, because recursive references are added to this set.
		this.recursiveTypes = recursiveTypes;

		nsdNode = dom2nestRel(schemaFragment, selectedRoot, givenName, true, ignoreConstraints);

		return nsdNode;

	}


	/**
	* Entry point into the nested relational schemas creation.
	* @param schemaURL The URI of the XML schema described in Xml Schema XSD language.
	* @exception EngineException If the creation operation fails.
	 */
	public XSDFilter(java.net.URL schemaURL) throws EngineException, IOException {
		this.xsdSchema = new XSDSchemaImpl();
		Node translatedNode = load(schemaURL);

		xsdSchema.setProcessedSchema(translatedNode);
	}

	/**
	 * Returns the XSDSchemaImpl original XSD schema.
	 * @return The XSDSchemaImpl object containing the original XSD schema
	 */
	public XSDSchemaImpl getSchema() {
		return xsdSchema;
	}


	/**
	 * Creates a copy of a tree
	 * @param node the DOM tree to be copied.
	 */
	private Node copyTree(Node node) {
		if (node == null)
			return null;

		// Text nodes are dropped, and a null result tells the caller to skip the node.
		if( node instanceof Text )
			return null;

		if (node.getNodeType() != Node.ELEMENT_NODE)
			return node.cloneNode(true);

		// The copy is built in the output document as an NRElement, with attributes copied as
		// plain name and value pairs.
		ElementImpl newnode = new NRElement(document, node.getNodeName(), null);

		NamedNodeMap attrList = node.getAttributes();
		if (attrList != null) {
			for (int l = 0; l < attrList.getLength(); l++) {
				Node attrnode = attrList.item(l);
				newnode.setAttribute(
					attrnode.getNodeName(),
					attrnode.getNodeValue());
			}
		}

		Node tmpnode = node.getFirstChild();

		while (tmpnode != null) {
			if (tmpnode instanceof Element)
			{
				Node otherNode = copyTree(tmpnode) ;
				if( otherNode != null )
					newnode.appendChild(otherNode);
			}
			tmpnode = tmpnode.getNextSibling();
		}

		return newnode;
	}

	/**
	* Determines if a given XSD element is atomic.
	* If it is, it returns its associated NR atomic type.
	* @param type An XSD simple type.
	* @return The caorresponding NR atomisc type.
	 */
	protected String isAtomic(String type) {
		if( type == null )
			return null;

		// First check it is a leaf node type.
		if (type.equals("#PCDATA"))
			return TypeConstants.NAMES[0];

		// anySimpleType is returned as written, prefix included.
		if( type.endsWith("anySimpleType"))
			return type;


		// Generated type names are never atomic, so they go through the complex-type path.
		if( type.startsWith("__%I%"))
			return null;

		// Now handle actual basic types
		String baseName = type;
		// Only the first 46 entries of TypeConstants.NAMES are compared. A name that matches none
		// of them is not atomic.
		for (int i = 0; i < 46; i++) {
			if (baseName.equals(TypeConstants.NAMES[i]))
				return TypeConstants.NAMES[i];
		}

		return null;
	}


	/**
	 * Determines the NR atomic type of a qualified type name; only names in the
	 * XML Schema namespace can be atomic.
	 * @param type The qualified type name.
	 * @return The corresponding NR atomic type, or null.
	 */
	protected String isAtomic(XSDQName type) {

			String NSURI = type.getNSURI();

			// Only names in the XML Schema namespace can be atomic. The same local name in any
			// other namespace yields null.
			if( "http://www.w3.org/2001/XMLSchema".equals(NSURI)){
				return isAtomic( type.getName());
			}else
				return null;

	}

	/**
	 * Wraps the top-level complex type named like the root element into an element declaration.
	 * @param schemaFragment
	 * @param rootElement
	 * @throws EngineException
	 */
	protected void insertRootElement(XSDSchemaFragment schemaFragment, String rootElement) throws EngineException {

		for (Iterator i = schemaFragment.getTopLevelNodes().iterator(); i.hasNext();)
		{
			XSDNode xsdNode = (XSDNode)i.next();

			Node tmpnode = xsdNode.getDOMNode();
			Node schema = xsdNode.getSchemaFragment().getSchemaNode();

			String str = tmpnode.getNodeName();
			XSDQName name = null;

			if ( !tmpnode.getNodeName().endsWith("complexType"))
				continue;

			name = XSDQName.createFrom(tmpnode, "name", xsdNode.getSchemaFragment());
			if (!name.getName().equals(rootElement))
				continue;

			ElementImpl newType = null;

			newType = new ElementImpl( (DocumentImpl) schema.getOwnerDocument() , "element" );
			// The new element is inserted before the complex type is moved into it. appendChild
			// detaches tmpnode from the schema, so it could no longer serve as the insertion
			// point.
			schema.insertBefore(newType, tmpnode);
			newType.appendChild(tmpnode);
			newType.setAttribute("name", name.getName());
			newType.setAttribute("namespace", name.getNSURI());
			// Only the first matching complex type is wrapped.
			break;

		}
	}

	// Moves the anonymous types of untyped top-level elements into generated top-level types.
	protected void createGlobalElTypes(XSDSchemaFragment schemaFragment) throws EngineException {
		// Each untyped top-level element has its inline type moved into a new top-level type
		// definition placed just before it, and the element then refers to it by name.
		for (Iterator i = schemaFragment.getTopLevelNodes().iterator(); i.hasNext();)
		{
			XSDNode xsdNode = (XSDNode)i.next();

			Node tmpnode = xsdNode.getDOMNode();
			Node schema = xsdNode.getSchemaFragment().getSchemaNode();

			if (!tmpnode.getNodeName().endsWith("element"))
				continue;
			String type = DOMUtil.getAttributeValue("type", tmpnode);
			if (type != null)
				continue;

			Node complexTypeElement = null;

			Node tmpnode2 = null;
			if (tmpnode.getNodeName().endsWith("element"))
				tmpnode2 = tmpnode.getFirstChild();
			if (tmpnode.getNodeName().endsWith("complexType"))
				tmpnode2 = tmpnode;

			while (tmpnode2 != null) {
				// The suffix "ype" matches both simpleType and complexType, and the first such
				// child is used.
				if (tmpnode2.getNodeName().endsWith("ype")) {
					complexTypeElement = tmpnode2;
					break;
				}
				tmpnode2 = tmpnode2.getNextSibling();
			}

			XSDQName name = XSDQName.createFrom(tmpnode, "name", xsdNode.getSchemaFragment());

			if (complexTypeElement != null)
			{
				ElementImpl newType = null;
				if (complexTypeElement.getNodeName().endsWith("impleType")) {
					newType = new ElementImpl( (DocumentImpl) schema.getOwnerDocument() , "simpleType" );
				} else {
					newType = new ElementImpl( (DocumentImpl) schema.getOwnerDocument() , "complexType" );
				}

				schema.insertBefore(newType, tmpnode);

				// Copy attributes
				NamedNodeMap attrs = complexTypeElement.getAttributes();
				for (int j = 0; j < attrs.getLength(); j++) {
					Attr attr = (Attr) attrs.item(j);
					newType.setAttribute(attr.getNodeName(), attr.getNodeValue());
				}

				// Generated type names are the element name with the "__%I%" prefix. For example,
				// element "order" with an inline type gets type "__%I%order". Later steps strip
				// this prefix for paths and drop these types after inlining.
				String newTypeName = new String("__%I%").concat(name.getName());
				// Assign the new type name for reference
				if (tmpnode.getNodeName().endsWith("element"))
					((ElementImpl) tmpnode).setAttribute("type", newTypeName);
				newType.setAttribute("name", newTypeName);
				newType.setAttribute("namespace", name.getNSURI());

				// Move its children
				tmpnode2 = complexTypeElement.getFirstChild();
				// The first child is read again after each move, because moving a child changes
				// the sibling chain.
				while (tmpnode2 != null) {
					complexTypeElement.removeChild(tmpnode2);
					newType.appendChild(tmpnode2);
					tmpnode2 = complexTypeElement.getFirstChild();
				}

				if (tmpnode.getNodeName().endsWith("element"))
					tmpnode.removeChild(complexTypeElement);

				if (tmpnode.getNodeName().endsWith("complexType")) {

					try {
						newType.removeChild(tmpnode);
						tmpnode = null;
					} catch (Exception e) {
						e.printStackTrace();
					}

					xsdNode.getDOMNode().removeChild(complexTypeElement);
				}

			}
		}
	}


	/**
	 * Replaces references to generated types by copies of their definitions.
	 * @throws EngineException
	 */
	protected void substituteTypeReferences(Node node, Node schema, String context, int maxRecursiveDepth)
		throws EngineException {

		// Check this node to replace its type if necessary
		String qtype = DOMUtil.getAttributeValue("type", node);

		String type = null;
		if( qtype != null ) {
			int nsindex = qtype.lastIndexOf(":");

			if (nsindex < 0)
				type = qtype;
			else
				type = qtype.substring(nsindex + 1);

		}
		// check for recursive types
		if( type != null && type.endsWith("_ClioRecursiveType_"))
			return;

		String nodeName = DOMUtil.getAttributeValue("name", node);


		if( nodeName != null && !nodeName.startsWith("dummy") )
		{
			if( nodeName.startsWith("__%I%"))
				context = context.concat( nodeName.substring("__%I%".length()));
			else
				context = context.concat(nodeName+"/");
		}

		// Only generated types (prefix "__%I%") are inlined. Named schema types stay as references
		// to their top-level definitions.
		if (type != null
			&& isAtomic(type) == null
			&& !type.equals("Record")
			&& !type.equals("Set")
			&& !type.equals("Union")
			&& !type.equals("Simple")
			&& type.startsWith("__%I%")) {

			// If the type has a parent with the same name, don't change the current
			// type reference.
			{
				Node tmpNode = node.getParentNode();
				while (tmpNode != null) {
					String parkind = DOMUtil.getAttributeValue("kind", tmpNode);
					String parname = DOMUtil.getAttributeValue("name", tmpNode);
					String originalType = DOMUtil.getAttributeValue("originalType", tmpNode);
					if (
						(originalType != null && originalType.equals(type))
							|| (parkind != null
								&& parname != null
								&& parkind.equals("type")
								&& parname.equals(type))) {
						// The depth is a local copy. It drops once for each ancestor that already
						// uses this type, and the reduced value is passed on to the children. With
						// maxRecursiveDepth 1, the first nested use of a type already open above
						// becomes a recursive reference.
						if (--maxRecursiveDepth <= 0)
						{
							//Create a recursive type reference
							ElementImpl recTypeEl = new NRElement(document, "exp", null);
							recTypeEl.setAttribute("name", nodeName);
							recTypeEl.setAttribute("kind", "recursiveType");
							schema.appendChild(recTypeEl);

							String recursiveTypeName = new String(type + "_ClioRecursiveType_");
							((ElementImpl) node).setAttribute("type", recursiveTypeName );
							recursiveTypes.add(recursiveTypeName);
							return ;
						}
					}
					tmpNode = tmpNode.getParentNode();
				}
			}

			Node typeNode = findChild(null, type, "type", schema);
			if (typeNode == null) {
				// Metadata inconsistency error, declared but not defined type.
				Engine.LOG(
					EngineException.fatalError(
						EngineResources.getString(13, new Object[]{type, context}),
						EngineResources.getString(14)));
			}

			String typeType = DOMUtil.getAttributeValue("type", typeNode);

			((ElementImpl) node).setAttribute("originalType", type);
			((ElementImpl) node).setAttribute("type", typeType);

			// The copied children are appended to node itself, so the child loop below walks them
			// as well and substitutes nested references inside the copied definition.
			Node tmpnode2 = typeNode.getFirstChild();
			while (tmpnode2 != null) {
				node.appendChild(copyTree(tmpnode2));
				tmpnode2 = tmpnode2.getNextSibling();
			}

		}

		Node tmpnode = node.getFirstChild();
		while (tmpnode != null) {
			// A failure in one child is printed, and its siblings are still processed.
			try {
				substituteTypeReferences(tmpnode, schema, context, maxRecursiveDepth);
			} catch (EngineException cee) {
				System.err.println("substituteTypeReferences: " + cee);
			}
			tmpnode = tmpnode.getNextSibling();
		}
	}


	/**
	 * Finds a child of root matching the given element name suffix, name and kind.
	 * @param element The node name suffix, or null for any
	 * @param name The (possibly prefixed) name, or null for any
	 * @param kind The kind attribute, or null for any
	 * @param root The node whose children are searched
	 */
	protected Node findChild(String element, String name, String kind, Node root) {
		String noNSName = null;

		if (name != null) {

			// Any prefix is ignored, so "xsd:foo" matches name "foo". A null argument matches
			// anything, and the first match in document order is returned.
			int index = name.indexOf(':');
			if (index >= 0) {
				noNSName = name.substring((index + 1));
			} else {
				noNSName = name;
			}
		}

		Node nextSibling = null;
		Node tmpnode = root.getFirstChild();
		while (tmpnode != null) {
			String tname;

			nextSibling = tmpnode.getNextSibling();
			if (element == null || tmpnode.getNodeName().endsWith(element)) {

				String tmpkind = DOMUtil.getAttributeValue("kind", tmpnode);
				if (kind == null || (tmpkind != null && tmpkind.equals(kind) )) {

					tname = DOMUtil.getAttributeValue("name", tmpnode);

					if (noNSName == null
						|| (tname != null && noNSName.equals(tname)))
							return tmpnode;
				}
			}

			tmpnode = nextSibling;
		}
		return null;

	}

	/**
	 *  Resolves to a name if a particle is a reference node
	 * @param xsdNode the particle to check for reference
	 */
	protected XSDQName isReference(XSDNode xsdNode) {
		Node node = xsdNode.getDOMNode();

		if (node.getNodeName().endsWith("attribute")
			|| node.getNodeName().endsWith("element")) {
			// It contains a ref marker.
			// This is a reference.
			XSDQName ref = XSDQName.createFrom(node, "ref", xsdNode.getSchemaFragment());
			return ref;
		}

		return null;
	}



	/**
	 * Handles XSD references processing.
	 * XSD allows defining attributes and others as references, i.e., their values are
	 * defined elsewhere in the schema and instantiated in different places.
	 * This method allows to properly handle the instantiation of those references into
	 * their corresponding nested relational types, i.e., replicates the structure of the
	 * referenced item in the reference location.
	 * @param reference The name of the reference to replace.
	 * @param xsdNode The reference XSD node in its context (placement)
	 * @param context String reprsenting the absolute placement (including level of nesting) of the current position in the schema.
	 * Each of the items composing it is separated by '/'
	 * @param handledRefs The list of referenced currently being handled. This prevents endless recursion over nested reference handling.
	 * @return The generated nested relational schema
	 * @throws EngineException Any error in the method
	 */
	protected Node handleReference(XSDQName reference, XSDNode xsdNode,
				String context, Stack handledRefs) throws EngineException {
		// This is a reference.
		// Search for the actual referenced thing...

		// Avoid recursive referencial loops.
		// Count how many times we've been here before.
		int s = handledRefs.size();
		int count = 0;

		// Counts how often this same reference is already being expanded further up. With
		// maxRecursiveDepth 2 and two equal references already on the stack, the third is not
		// expanded again.
		for (int i = 0; i < s; i++) {
			XSDQName prevRef = (XSDQName) handledRefs.elementAt(i);
			if (prevRef.equals(reference)) {
				count++;
				if (count >= maxRecursiveDepth) {
					// Time to stop.
					Node node = xsdNode.getDOMNode();
					((ElementImpl) node).setAttribute("name", reference.getName());
					((ElementImpl) node).setAttribute("namespace", reference.getNSURI());
					String recursiveTypeName = new String(reference+"_ClioRecursiveType_");
					((ElementImpl) node).setAttribute("type", recursiveTypeName );
					recursiveTypes.add(recursiveTypeName);
					((ElementImpl) node).removeAttribute("ref");
					return createNestRelType(xsdNode, context, handledRefs);
				}
			}
		}

		XSDSchemaFragment xsdFragment = xsdNode.getSchemaFragment();
		XSDNode referredNode = null;

		String refNodeName = xsdNode.getDOMNode().getNodeName();
		if (refNodeName.endsWith("element")) {
			referredNode = xsdFragment.findChild("element", null, reference);
		} else if (refNodeName.endsWith("attribute")) {
			referredNode = xsdFragment.findChild("attribute", null, reference );
		} else
			return null;

		if( referredNode == null )
		{
			Engine.LOG(EngineException.warning(EngineResources.getString(17, reference),
					EngineResources.getString(9)));
		}


		// Generate nRel type structure from referred node.
		handledRefs.push(reference);



		// Before doing that, see if min/maxOccurs occur in the reference.
		// This happens in elements but not in attributes.
		String minOccurs = DOMUtil.getAttributeValue("minOccurs", xsdNode.getDOMNode());
		String maxOccurs = DOMUtil.getAttributeValue("maxOccurs", xsdNode.getDOMNode());

		if (minOccurs == null && maxOccurs == null) {
			NRElement node = (NRElement) createNestRelType(referredNode, context, handledRefs);
			node.setAttribute("fromReference",reference.toString());
			handledRefs.pop();
			return node;
		}

		// min/maxOccurs must take precedence over existing declarations in referred nodes.
		// we'll create a copy of the referred node and change the min/maxOccurs to overwrite
		// defaults in the referred node if necessary
		Node newRefDomNode = referredNode.getDOMNode().cloneNode(true);
		XSDNode newRefNode = new XSDNode(referredNode.getSchemaFragment(), newRefDomNode);

		// If they are not null, we'll use the explicit occurs settings
		// Also these are the defaults, so if min/max are "" they should be ignored.
		if (minOccurs != null && minOccurs.length() > 0)
			((Element) newRefDomNode).setAttribute("minOccurs", minOccurs);
		if (maxOccurs != null && maxOccurs.length() > 0)
			((Element) newRefDomNode).setAttribute("maxOccurs", maxOccurs);

		NRElement node = (NRElement) createNestRelType(newRefNode, context, handledRefs);
		node.setAttribute("fromReference",reference.toString());
		handledRefs.pop();
		return node;
	}

	/**
	 * Returns true if this XSD node references another group definition node.
	 * E.g. <complexType name="addressType">
	 *        ...
	 *        <group ref="namePart"/>
	 *        ...
	 *      </complexType>
	 *
	 *      <group name="namePart">
	 *       <element name="title" type="xsd:string"/>
	 *       <element name="owner" type="xsd:string"/>
	 *      </group>
	 *
	 * @param xsdNode The XSD element whose type to check.
	 */
	protected boolean isGroupRefence(XSDNode xsdNode) {
		String elementName = xsdNode.getDOMNode().getNodeName();
		// The test ignores case, so it also matches attributeGroup.
		return elementName.toLowerCase().endsWith("group");

	}

	/**
	 * Assuming xsdNode references a group, expand the group and return of copy of it life and well.
	 *
	 * @param xsdNode XSD node
	 */
	protected Node expandGroup(XSDNode xsdNode, String context, Stack handledRefs) {

		Node node = xsdNode.getDOMNode();
		XSDQName name = XSDQName.createFrom(node, "name", xsdNode.getSchemaFragment());
		XSDQName ref = XSDQName.createFrom(node, "ref", xsdNode.getSchemaFragment());
		Node returnNode = null;

		try { // just for EngineException
			// A group needs a name or a ref. Only a ref produces output; a named group definition
			// contributes nothing and returns null at the end.
			if (name == null && ref == null) {
				Engine.LOG(
						EngineException.warning(EngineResources.getString(19, node.getNodeName()),
								EngineResources.getString(18))
						);

				return null;
			}

			if (ref != null) {
				// An element referencing the actual group element
				String groupTypeStr = "group";
				if (node.getNodeName().endsWith("attributeGroup")) {
					groupTypeStr = "attributeGroup";
				}
				XSDNode groupDefNode = xsdNode.getSchemaFragment().findChild(groupTypeStr, null, ref);
				if (groupDefNode == null) {


					Engine.LOG(
						EngineException.warning(EngineResources.getString(20,ref),
								EngineResources.getString(9)));
					return null;
				}

				Node groupDefDOMNode = groupDefNode.getDOMNode();
				// Lets copy all the children
				// Since a group has minOccurs and maxOccurs =1, the resulting structure needs only to be a record or simple type
				// Lets always return a record
				NRElement sequence = new NRElement(document, "exp", groupDefNode.getSchemaFragment());
				sequence.setAttribute("type", "Record");
				sequence.setAttribute("modelGroup", "sequence");

				Node lastReturnedEl = null;
				int childCount = 0;
				for (Node child = groupDefDOMNode.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child instanceof Text
							|| child.getNodeName().endsWith("annotation")
							|| child instanceof Comment) {
					}else{
						XSDNode childNode = new XSDNode(groupDefNode.getSchemaFragment(), child);
						lastReturnedEl = createNestRelType(childNode, context, handledRefs);
						if (lastReturnedEl != null) {
							childCount++;
							sequence.appendChild(lastReturnedEl);
						}
					}
				}

				if (lastReturnedEl == null) {
					// No children
					// Not much more to do in this case.
					return null;
				}

				if (childCount > 1) // we had more than one child
				{
					// we cannot just return the child as we do in the case below.
					// Because of semantic difference between a sequence and the object above.

					sequence.setAttribute("fromReference", ref.toString()); // Keep reference information
					return sequence;
				} else {
					((NRElement) lastReturnedEl).setAttribute("fromReference", ref.toString()); // Keep reference information
					return lastReturnedEl;
				}
			}
		} catch (EngineException ee) {
			// Any EngineException while expanding makes the group contribute nothing.
			return null;
		}
		return null;
	}

	/**
	 * Removes all group definitions from the children of schema.
	 * @param schema
	 */
	void getRidOfGroups(Node schema) {

		Node iterator = schema.getFirstChild();
		Node convict;

		while (iterator != null) {
			if (iterator.getNodeName().toLowerCase().endsWith("group"))
			{
				// The next sibling is taken before removal, since a removed node has no siblings.
				convict = iterator;
				iterator = iterator.getNextSibling();
				schema.removeChild(convict);
			}else
				iterator = iterator.getNextSibling();
		}

	}


	/**
	 * Determines if a complex type has already been defined.
	 * All complex types should be defined in the very top level
	 *
	 *
	 * @param name
	 * @param el
	 * @param schema
	 * @return
	 */
	protected boolean isAlreadyDefined(XSDQName name, Node el, Node schema ) {

		if( name == null )
			return false;

		Node prevNode = el;
		Node tmpnode = el;
		// Climbs from el to its top-level ancestor. el must lie below a node whose name ends in
		// "schema".
		while ( !tmpnode.getNodeName().endsWith("schema")){
			prevNode = tmpnode;
			tmpnode = tmpnode.getParentNode();
		}

		Node topLevelNode = schema.getFirstChild();
		// Go over all top level nodes.
		while( topLevelNode != null )
		{
			// If we reached this one, it means nothing before it defined the current node.
			if( topLevelNode == prevNode )
				break;

			XSDQName tmpname = XSDQName.createFrom(topLevelNode, "name", rootSchemaFragment );

			if( tmpname != null && xsdSchema.compare(tmpname, name))
			{
				return true;
			}

			topLevelNode = topLevelNode.getNextSibling();
		}

		return false;
	}


	/**
	 * Processes a simple type node definition.
	 * @param simpleTypeDefNode The simpleType declaration node
	 * @param elementName The name of the element whose type is being declared.
	 * @return NRElement representing the simple type definition.
	 * @throws EngineException Any error (validation).
	 */

	private Node processSimpleTypeForNode(XSDNode simpleTypeDefNode,
				XSDQName elementName) throws EngineException {
		Node simpleTypeDOMNode = simpleTypeDefNode.getDOMNode();

		// see if it is restriction (through union) and inline or not.
		ElementImpl returnEl = new NRElement(document, "simpleType", simpleTypeDefNode.getSchemaFragment() );
		String kind = null;

		Node specificationNode = null;
		// The first restriction, list or union child decides the kind. Without one, a fatal error
		// is logged and null is returned.
		for (specificationNode = simpleTypeDOMNode.getFirstChild(); specificationNode != null;
				specificationNode = specificationNode.getNextSibling()) {

			if (specificationNode.getNodeName().endsWith("estriction"))
				kind = new String("Restriction");

			else if (specificationNode.getNodeName().endsWith("ist"))
				kind = new String("List");

			else if (specificationNode.getNodeName().endsWith("nion"))
				kind = new String("Union");

			if (kind != null)
				break;
		}
		if (kind == null) {
			Engine.LOG(
					EngineException.fatalError(
							EngineResources.getString(21, elementName),
							EngineResources.getString(18)));

			return null;
		}

		if (kind.equals("Restriction"))	{
			XSDQName baseType = XSDQName.createFrom(specificationNode, "base", simpleTypeDefNode.getSchemaFragment() );
			if (baseType != null) {
				String baseTypeStr = isAtomic( baseType.getName() );

				returnEl.setAttribute("namespace", baseType.getNSURI());

				// A base that is not atomic is resolved recursively, and the base's result is used
				// as the element that receives this restriction's facets.
				if (baseTypeStr == null) {
					// base type is a simple type declaration, need to handle it
					XSDNode baseSimpleTypeNode = simpleTypeDefNode.getSchemaFragment().findChild("simpleType", null, baseType);
					if (baseSimpleTypeNode == null) {
						System.err.println("Simple type " + baseType + " not found.");
						return null;
					}
					Node baseSimpleType = processSimpleTypeForNode( baseSimpleTypeNode, elementName);

					if (baseSimpleType == null) {
						System.err.println("Could not process base simple type " + baseType + ".");
						return null;
					}
					returnEl = (ElementImpl) baseSimpleType;
				}
				else
					returnEl.setAttribute("base", baseTypeStr);
				returnEl.setAttribute("kind", "Restriction");

			} else {
				returnEl.setAttribute("base", "string");
				returnEl.setAttribute("namespace", "");
				returnEl.setAttribute("kind", "Restriction");
			}

			for (Node tmpnode2 = specificationNode.getFirstChild();
					tmpnode2 != null;
					tmpnode2 = tmpnode2.getNextSibling()) {
				String nodename = tmpnode2.getNodeName();
				if (nodename.endsWith("attern")) {
					String val = DOMUtil.getAttributeValue("value", tmpnode2);
					returnEl.setAttribute("pattern", val);
				}

				if (nodename.endsWith("inExclusive")) {
					String val = DOMUtil.getAttributeValue("value", tmpnode2);
					returnEl.setAttribute("minExclusive", val);
				}

				if (nodename.endsWith("inInclusive")) {
					String val = DOMUtil.getAttributeValue("value", tmpnode2);
					returnEl.setAttribute("minInclusive", val);
				}

				if (nodename.endsWith("axExclusive")) {
					String val = DOMUtil.getAttributeValue("value", tmpnode2);
					returnEl.setAttribute("maxExclusive", val);
				}

				if (nodename.endsWith("axInclusive")) {
					String val = DOMUtil.getAttributeValue("value", tmpnode2);
					returnEl.setAttribute("maxInclusive", val);
				}

				if (nodename.endsWith("inLength")) {
					String val = DOMUtil.getAttributeValue("value", tmpnode2);
					returnEl.setAttribute("minLength", val);
				}

				if (nodename.endsWith("axLength")) {
					String val = DOMUtil.getAttributeValue("value", tmpnode2);
					returnEl.setAttribute("maxLength", val);
				}

				if (nodename.endsWith("hiteSpace")) {
					String val = DOMUtil.getAttributeValue("value", tmpnode2);
					returnEl.setAttribute("whileSpace", val);
				}

				if (nodename.endsWith("ractionDigits")) {
					String val = DOMUtil.getAttributeValue("value", tmpnode2);
					returnEl.setAttribute("fractionDigits", val);
				}

				if (nodename.endsWith("otalDigits")) {
					String val = DOMUtil.getAttributeValue("value", tmpnode2);
					returnEl.setAttribute("totalDigits", val);
				}

				if (nodename.endsWith("length")) {
					String val = DOMUtil.getAttributeValue("value", tmpnode2);
					returnEl.setAttribute("length", val);
				}

				if (nodename.endsWith("numeration")) {
					ElementImpl en = new NRElement(document, "enumeration", null);
					String val = DOMUtil.getAttributeValue("value", tmpnode2);
					en.setAttribute("value", val);
					returnEl.appendChild(en);
				}
			}

			return returnEl;
		}

		// Unions and lists are only reported, and the null result makes callers drop the node.
		if (kind.equals("Union")) {

			Engine.LOG(
				EngineException.warning(
						EngineResources.getString(22),
						EngineResources.getString(24, elementName)));

			return null;
		}

		if (kind.equals("List")) {

			Engine.LOG(
				EngineException.warning(
						EngineResources.getString(23),
						EngineResources.getString(24, elementName)
				)										);
			return null;
		}

		return returnEl;
	}


	/**
	 * Processes the children of a model group (sequence, all or choice) into recordEl.
	 * If there is just a single child, the child is returned, else returnEl is returned.
	 * @param xsdModelNode
	 * @param returnEl
	 * @param recordEl
	 * @param context
	 * @param handledRefs
	 * @return
	 * @throws EngineException
	 */
	protected Node handleModelGroup(XSDNode xsdModelNode, NRElement returnEl, NRElement recordEl, String context, Stack handledRefs)
	throws EngineException {

		Node el = xsdModelNode.getDOMNode();

		// Any model group counts as record, the only exception is choice
		// Choice is a union
		Node retNesRelType = null;
		// A choice becomes a Union. Every other model group becomes a Record whose modelGroup
		// keeps the group's node name as written, prefix included.
		if( el.getNodeName().endsWith("choice") )
			recordEl.setAttribute("type", "Union");
		else{
			recordEl.setAttribute("type", "Record");
			recordEl.setAttribute("modelGroup", el.getNodeName());
		}

		for (Node tmpnode = el.getFirstChild();
			tmpnode != null;
			tmpnode = tmpnode.getNextSibling()) {

			if( tmpnode.getNodeName().equals("#text")
				|| tmpnode.getNodeName().equals("#comment")
				|| tmpnode.getNodeName().endsWith("annotation") )
				continue;

			// This should generate the recental particle representation
			XSDNode xsdInRecordNode = new XSDNode(xsdModelNode.getSchemaFragment(), tmpnode);

			retNesRelType = createNestRelType( xsdInRecordNode, context, handledRefs );
			if( retNesRelType == null )
				Engine.LOG(
					EngineException.fatalError(
						EngineResources.getString(29, context),
						EngineResources.getString(18)
				)						);

			String elname = DOMUtil.getAttributeValue("name",retNesRelType);
			// Unnamed members get "dummy" plus the running counter. Later steps recognise that
			// prefix as an unnamed, collapsible level.
			if( elname == null )
				((ElementImpl)retNesRelType).setAttribute("name", "dummy"+Integer.toString(counter++));

			recordEl.appendChild( retNesRelType );
		}

		// Should have something in here
		if( retNesRelType == null ) {
			try {
				Engine.LOG(

					EngineException.warning(
						EngineResources.getString(
							31,
							context
						),
						EngineResources.getString(32)
					)				);
			} catch( EngineException ee) {}
			// Since a record was expected, return at least the non-record.
			return returnEl;
		}


		// If the retNestReltype is either a name (but since it is an atomic type I'll return the atomic type)
		// or Set<Name> I can get rid of this extra level and return just the name (with same cardinality and nullability as the el), doing that
		// on the model group for compactness
		String returnedType = DOMUtil.getAttributeValue("type", retNesRelType);
		String returnedName = DOMUtil.getAttributeValue("name", retNesRelType);
		String returnedKind = DOMUtil.getAttributeValue("kind", retNesRelType);
		int children = recordEl.getLength();
		// The group is collapsed into its only member when there is no Set wrapper, or when that
		// member is an unnamed Set. The member takes over the nillable and optional flags, and a
		// dummy name is dropped.
		if( children == 1 &&
			(recordEl == returnEl ||
				(returnedName.startsWith("dummy") && returnedType != null && returnedType.equals("Set"))
			)
		  )
		{
			String tmpNil = DOMUtil.getAttributeValue("nillable", returnEl);
			if( tmpNil == null )
				tmpNil = DOMUtil.getAttributeValue("nullable", returnEl);
			if( tmpNil != null && tmpNil.equals("Y"))
				((ElementImpl)retNesRelType).setAttribute("nillable","Y");
			tmpNil = DOMUtil.getAttributeValue("optional", returnEl);
			if( tmpNil != null && tmpNil.equals("Y"))
				((ElementImpl)retNesRelType).setAttribute("optional","Y");

			if( returnedName.startsWith("dummy"))
				((ElementImpl)retNesRelType).removeAttribute("name");
			if( returnedKind != null )
				((ElementImpl)retNesRelType).setAttribute("kind", returnedKind);
			return retNesRelType;
		} else {
			// Cannot get rid of the extra record.
			returnEl.setAttribute("kind", "element");
			recordEl.setAttribute("kind", "element");
		}

		return returnEl;
	}


	/**
	 * Processes schema node.
	 * <br>This method create the NR types corresponding to the root xsd.
	 * @param xsdNode The xsdnode representing the xsd schema root element.
	 * @param rootSchemaFragment The xsd schema fragment
	 * @param fullExpand Determines if expansion is max=1
	 * @param ignoreConstraints Determines if reference integrity and other constraints
	 *          form the original schema are kept in this generated schema.
	 * @return The fabricated Nested Relational type.
	 * @exception EngineException Any error (validation).
	 */
	protected Node processSchemaNode(
		XSDNode xsdNode,
		XSDSchemaFragment rootSchemaFragment,
		boolean fullExpand,
		boolean ignoreConstraints )
		throws EngineException
	{
		this.fullExpand = fullExpand;
		this.ignoreConstraints = ignoreConstraints;
		this.rootSchemaFragment = rootSchemaFragment;
		return createNestRelType(xsdNode, "", new Stack());
	}

	/**
	* This method creates a nested repational schema fragment from the xsd
	* element
	* @param xsdNode The xsdnode representing the xsd schema root element.
	* @return Node representing the fabricated nested relational schema.
	* @exception EngineException Any error (validation).
	 */
	protected Node createNestRelType(XSDNode xsdNode, String context, Stack handledRefs)
		throws EngineException
	{
		if (xsdNode == null) {
			return null;
		}
		Node el = xsdNode.getDOMNode();
		Node schema = xsdNode.getSchemaFragment().getSchemaNode();

		// Every type returns an expand element
		ElementImpl returnEl = new NRElement(this.document,"exp", xsdNode.getSchemaFragment());
		returnEl.setAttribute("kind", "element");

		// If it is a reference, then handle it now.
		// Since it is a reference, I don't expect the element node to have any
		// 'annotation' node. If that wasn't the case these annotations would be lost
		// for the most part.
		XSDQName reference = isReference(xsdNode);
		if (reference != null)
		{
			return handleReference(reference, xsdNode, context, handledRefs);
		}


		XSDQName type = XSDQName.createFrom(el, "type", xsdNode.getSchemaFragment());

		XSDQName elementName = XSDQName.createFrom(el, "name", xsdNode.getSchemaFragment());

		// The context is the slash-separated path of element names, with the generated prefix
		// stripped. For example, "" followed by "__%I%order" gives "/order", and then "item" gives
		// "/order/item".
		if (elementName != null)
			if( elementName.getName().startsWith("__%I%"))
				context =new String(context.concat("/"+elementName.getName().substring("__%I%".length())));
			else
				context =new String(context.concat("/"+elementName.getName()));

		if( el.getNodeName().endsWith("element") )
		{
			Node tmpnode = null;
			for( tmpnode = el.getFirstChild();  tmpnode != null;tmpnode = tmpnode.getNextSibling())
			{
				if( tmpnode.getNodeName().endsWith("annotation"))
				{
					// Only the first annotation child is recorded. A later element with the same
					// context path replaces the earlier entry.
					annotations.put(context,tmpnode );
					break;
				}
			}
		}

		// "nullable" takes precedence over "nillable" when both are present.
		String nillable = DOMUtil.getAttributeValue("nullable", el);
		if(nillable==null){
			nillable = DOMUtil.getAttributeValue("nillable", el);
		}
		// Check for expandability max=*
        String maxOcc = DOMUtil.getAttributeValue("maxOccurs", el);
		String minOcc = DOMUtil.getAttributeValue("minOccurs", el);

		// special case for attributes
		if( el.getNodeName().endsWith("ttribute") ) {
			// Create simple type node if nec and link it to attribute
			returnEl.setAttribute("name", "@"+elementName.getName());
			returnEl.setAttribute("namespace", elementName.getNSURI());
			returnEl.setAttribute("kind", "attribute");
			String use = DOMUtil.getAttributeValue("use", el);
			if (type != null) {
				String internalType = isAtomic( type.getName() );
				if (internalType != null) {
					returnEl.setAttribute("type", internalType );
				} else {
					XSDNode simpleTypeDefNode = xsdNode.getSchemaFragment().findChild("simpleType", null, type);

					if( simpleTypeDefNode == null )
						Engine.LOG(
							new EngineException(
								EngineResources.getString(25, elementName),
								EngineResources.getString(18), 1));

					Node simpleTypeNode = processSimpleTypeForNode( simpleTypeDefNode, elementName);

					if (simpleTypeNode == null)
						return null;

					returnEl.setAttribute("type", "Simple");
					returnEl.appendChild(simpleTypeNode);
				}
			} else {
				XSDNode simpleTypeDefNode = xsdNode.getSchemaFragment().findChildParticle("simpleType", el);
				if( simpleTypeDefNode != null )
				{
					Node simpleTypeNode = processSimpleTypeForNode( simpleTypeDefNode, elementName);
					if (simpleTypeNode == null)
						return null;

					returnEl.setAttribute("type", "Simple");
					returnEl.appendChild(simpleTypeNode);
				}else{
					// No definition, so allow any character data
					returnEl.setAttribute("type", "string" );
				}

			}

			if( use == null || use.equals("optional") )
				returnEl.setAttribute("optional","Y");

			return returnEl;
		}

		ElementImpl recordEl;

		// Only a missing maxOccurs or the value "1" avoids a Set. Any other value, such as
		// "unbounded" or "5", wraps the record in a Set and records maxOccurs on it.
		if( maxOcc == null || maxOcc.equals("1") )
		{
			//	There is no wrapping Set node, so the recordEl and returnEl nodes are the same.
			recordEl = returnEl;
		}else {
			//	there is a wrapping Set node, only the recordEl should be typed.
			returnEl.setAttribute("type",  "Set");
			returnEl.setAttribute("maxOccurs", maxOcc);

			recordEl = new NRElement(this.document, "exp", xsdNode.getSchemaFragment());
			returnEl.appendChild(recordEl);
		}
		// minOccurs "0" makes the element optional, and any minOccurs value is also copied as it
		// stands.
		if (minOcc != null && minOcc.equals("0")){
			returnEl.setAttribute("optional", "Y");
		}

		if (minOcc != null)
			returnEl.setAttribute("minOccurs", minOcc);

		if (nillable != null && nillable.equals("true"))
			returnEl.setAttribute("nillable", "Y");


		Vector schemaConstrRepository = new Vector();
	// If there is no explicit type, check if there is a child type node or default to string

		if( type == null && el.getNodeName().endsWith("element")){

			Node tmpnode = null;
			for (tmpnode = el.getFirstChild();
							tmpnode != null;
								 tmpnode = tmpnode.getNextSibling()) {
				if(tmpnode.getNodeName().endsWith("Type"))
					break;
			}

			if( tmpnode == null )
				type = XSDQName.createFrom("http://www.w3.org/2001/XMLSchema", "string");
		}

		String atomicNestRelType = type == null ? null : isAtomic( type.getName() );

		if( atomicNestRelType == null && type == null ) {

			if (isGroupRefence(xsdNode))
				return expandGroup(xsdNode, context, handledRefs);

			if (!el.getNodeName().endsWith("all")
				&& !el.getNodeName().endsWith("sequence")
				&& !el.getNodeName().endsWith("choice")
				&& !el.getNodeName().toLowerCase().endsWith("group")) {

				// Element with an anonymous type or a type declaration
				XSDNode complexTypeNode = null;
				if (!el.getNodeName().endsWith("element") && !el.getNodeName().endsWith("ype")) {
					Engine.LOG(
						EngineException.fatalError(
							EngineResources.getString(33, new Object[]{el.getNodeName(), context}),
							EngineResources.getString(34)));
					return null;
				}

				if (el.getNodeName().endsWith("ype")) {
					complexTypeNode = xsdNode;
				} else if (type == null) {
					Node tmpnode;
					for (tmpnode = el.getFirstChild();
							tmpnode != null && !tmpnode.getNodeName().endsWith("ype");
							tmpnode = tmpnode.getNextSibling()) {
					}
					if (tmpnode == null)
						Engine.LOG(
							EngineException.fatalError(
								EngineResources.getString(29, context),
								EngineResources.getString(18)));
					complexTypeNode = new XSDNode(xsdNode.getSchemaFragment(), tmpnode);
				} else {
					complexTypeNode = xsdNode.getSchemaFragment().findChild("complexType", null, type);
					if (complexTypeNode == null)
						complexTypeNode = xsdNode.getSchemaFragment().findChild("simpleType", null, type);
					if (complexTypeNode == null)
						Engine.LOG(
							EngineException.fatalError(
								EngineResources.getString(30, context),
								EngineResources.getString(18)));
				}

				Node complexTypeDOMNode = complexTypeNode.getDOMNode();

				// A simple type yields a Record holding a Simple member. Without a Set wrapper,
				// the Simple member itself is returned, carrying the element's occurs and nillable
				// settings.
				if (complexTypeDOMNode.getNodeName().endsWith("impleType")) {
					Node simpleTypeNode = processSimpleTypeForNode(complexTypeNode, elementName);
					if (simpleTypeNode == null)
						return null;

					recordEl.setAttribute("type", "Record");
					NRElement simpleRecordEl = new NRElement(document, "exp", complexTypeNode.getSchemaFragment());
					simpleRecordEl.setAttribute("type", "Simple");
					simpleRecordEl.setAttribute("name", elementName.getName());
					simpleRecordEl.setAttribute("namespace", elementName.getNSURI());
					if (el.getNodeName().endsWith("ype")) {
						recordEl.setAttribute("kind", "type");
						simpleRecordEl.setAttribute("kind", "type");
					} else {
						recordEl.setAttribute("kind", "element");
						simpleRecordEl.setAttribute("kind", "element");
					}
					simpleRecordEl.appendChild(simpleTypeNode);
					recordEl.appendChild(simpleRecordEl);

					if (returnEl != recordEl)
						return returnEl;

					minOcc = DOMUtil.getAttributeValue("minOccurs", returnEl);
					maxOcc = DOMUtil.getAttributeValue("maxOccurs", returnEl);
					if (minOcc != null && minOcc.equals("0"))
						simpleRecordEl.setAttribute("optional", "Y");
					if (minOcc != null)
						simpleRecordEl.setAttribute("minOccurs", minOcc);
					if (nillable != null && nillable.equals("true"))
						simpleRecordEl.setAttribute("nillable", "Y");
					if (maxOcc != null)
						simpleRecordEl.setAttribute("maxOccurs", maxOcc);
					return simpleRecordEl;
				}

				// Key, unique and keyref declarations are collected first and attached only once
				// it is known which node is returned.
				if( !ignoreConstraints ) {
					// Collect key, unique and keyref declarations of the element
					for (Node tmpnode = el.getFirstChild();
							tmpnode != null;
							tmpnode = tmpnode.getNextSibling()) {
						try {
							if (tmpnode.getNodeName().endsWith("ey") || tmpnode.getNodeName().endsWith("nique")
								|| tmpnode.getNodeName().endsWith("eyref")) {

								String keyName = DOMUtil.getAttributeValue("name", tmpnode);
								if (keyName == null)
									Engine.LOG(
										EngineException.fatalError(
											EngineResources.getString(27, context),
											EngineResources.getString(12)));

								Element keyEl;
								if (tmpnode.getNodeName().endsWith("ey"))
									keyEl = new NRElement(document, "key", xsdNode.getSchemaFragment());
								else if (tmpnode.getNodeName().endsWith("nique"))
									keyEl = new NRElement(document, "unique", xsdNode.getSchemaFragment());
								else {
									keyEl = new NRElement(document, "fk", xsdNode.getSchemaFragment());
									String refName = DOMUtil.getAttributeValue("refer", tmpnode);
									if (refName == null)
										Engine.LOG(
											EngineException.fatalError(
												EngineResources.getString(28, context),
												EngineResources.getString(12)));
									keyEl.setAttribute("ref", refName);
								}
								keyEl.setAttribute("name", keyName);

								for (Node tmpnode2 = tmpnode.getFirstChild();
										tmpnode2 != null;
										tmpnode2 = tmpnode2.getNextSibling()) {

									if( tmpnode2.getNodeName().equals("#text")
										|| tmpnode2.getNodeName().equals("#comment")
										|| tmpnode2.getNodeName().endsWith("annotation") )
										continue;

									Element keyfield;
									if (tmpnode2.getNodeName().endsWith("elector"))
										keyfield = new NRElement(document, "selector", xsdNode.getSchemaFragment());
									else
										keyfield = new NRElement(document, "field", xsdNode.getSchemaFragment());

									String xpathExp = DOMUtil.getAttributeValue("xpath", tmpnode2);
									keyfield.setAttribute("xpath", xpathExp);
									keyEl.appendChild(keyfield);
								}
								schemaConstrRepository.add(keyEl);
							}
						} catch (EngineException e) {}
					}
				}

				recordEl.setAttribute("type", "Record");
				recordEl.setAttribute("kind", "element");
				NRElement actualEl = new NRElement(document, "exp", xsdNode.getSchemaFragment());
				recordEl.appendChild(actualEl);
				if (elementName == null) {
					actualEl.setAttribute("name", "dummy"+Integer.toString(counter++));
				} else {
					actualEl.setAttribute("name", elementName.getName());
					actualEl.setAttribute("namespace", elementName.getNSURI());
				}
				actualEl.setAttribute("type", "Record");
				actualEl.setAttribute("kind", "element");

				// Model groups of the type
				Node modelGroup = null;
				Node nextSibling = null;
				for (Node tmpnode = complexTypeDOMNode.getFirstChild(); tmpnode != null; tmpnode = nextSibling) {
					nextSibling = tmpnode.getNextSibling();
					String nodeName = tmpnode.getNodeName();
					if (nodeName.endsWith("all") || nodeName.endsWith("sequence") || nodeName.endsWith("choice")
						|| nodeName.toLowerCase().endsWith("group")) {
						if (nodeName.toLowerCase().endsWith("attributegroup"))
							System.out.println(nodeName);

						modelGroup = createNestRelType(new XSDNode(complexTypeNode.getSchemaFragment(), tmpnode),
								context, handledRefs);
						String elname = DOMUtil.getAttributeValue("name", modelGroup);
						if (elname == null)
							((ElementImpl) modelGroup).setAttribute("name", "dummy"+Integer.toString(counter++));
						actualEl.addChild(modelGroup);
					}
				}

				// Simple and complex content
				boolean hasSimpleContent = false;
				for (Node contentNode = complexTypeDOMNode.getFirstChild();
						contentNode != null;
						contentNode = contentNode.getNextSibling()) {
					String nodeName = contentNode.getNodeName();
					if (nodeName.endsWith("simpleContent")) {
						hasSimpleContent = true;
						for (Node subContentNode = contentNode.getFirstChild();
								subContentNode != null;
								subContentNode = subContentNode.getNextSibling()) {
							nodeName = subContentNode.getNodeName();
							// A simpleContent extension adds an optional VALUE member for the text
							// content. An atomic base is always typed "string"; any other base
							// keeps its qualified name.
							if (nodeName.endsWith("extension")) {
								XSDQName base = XSDQName.createFrom(subContentNode, "base",
										complexTypeNode.getSchemaFragment());
								ElementImpl valueElm = new NRElement(document, "exp",
										complexTypeNode.getSchemaFragment());
								valueElm.setAttribute("name", VALUE);
								String baseType = isAtomic(base.getName());
								if (baseType != null)
									valueElm.setAttribute("type", "string");
								else
									valueElm.setAttribute("type", base.toString());
								valueElm.setAttribute("optional", "Y");
								if (modelGroup != null
									&& DOMUtil.getAttributeValue("type", modelGroup).endsWith("Record")) {
									modelGroup.appendChild(valueElm);
								} else {
									actualEl.appendChild(valueElm);
									if (!actualEl.hasAttribute("modelGroup"))
										actualEl.setAttribute("modelGroup", "all");
								}
								// The current type node is switched to the extension node, so the
								// attribute loop further down reads the attributes declared inside
								// the extension.
								complexTypeNode = new XSDNode(complexTypeNode.getSchemaFragment(), subContentNode);
								complexTypeDOMNode = subContentNode;
								break;
							}
							// A simpleContent restriction turns actualEl into a Simple type and
							// returns right away, so no attributes of the type are collected.
							if (nodeName.endsWith("restriction")) {
								Node simpleType = processSimpleTypeForNode(
										new XSDNode(complexTypeNode.getSchemaFragment(), contentNode), elementName);
								actualEl.setAttribute("type", "Simple");
								actualEl.setAttribute("name", elementName.getName());
								actualEl.setAttribute("namespace", elementName.getNSURI());
								if (el.getNodeName().endsWith("ype"))
									actualEl.setAttribute("kind", "type");
								else
									actualEl.setAttribute("kind", "element");
								actualEl.appendChild(simpleType);
								return returnEl;
							}
						}
						break;
					}
					// A complexContent extension is flattened in the source DOM. The base type is
					// expanded first. The extension's children are then moved into the complex
					// type where complexContent stood, complexContent is removed, and the type is
					// translated again without it.
					if (nodeName.endsWith("complexContent")) {
						hasSimpleContent = false;
						Node extNode;
						for (extNode = contentNode.getFirstChild(); extNode != null; extNode = extNode.getNextSibling()) {
							nodeName = extNode.getNodeName();
							if (nodeName.endsWith("extension"))
								break;
						}
						if (extNode != null) {
							// Expand the base type, then move the extension content into the type itself
							XSDQName base = XSDQName.createFrom(extNode, "base", complexTypeNode.getSchemaFragment());
							XSDNode baseTypeNode = complexTypeNode.getSchemaFragment().findChild("complexType", null, base);
							Node ppNode = createNestRelType(baseTypeNode, context, handledRefs);
							while (extNode.hasChildNodes()) {
								Node childNode = extNode.getFirstChild();
								extNode.removeChild(childNode);
								complexTypeDOMNode.insertBefore(childNode, contentNode);
							}
							complexTypeDOMNode.removeChild(contentNode);
							Node subNode = createNestRelType(complexTypeNode, context, handledRefs);
							// The first child is captured before the base children are moved in.
							// This way all base members are inserted ahead of the derived type's
							// own members, in their original order.
							Node firstNode = subNode.getFirstChild();
							if (ppNode != null) {
								while (ppNode.hasChildNodes()) {
									Node childNode = ppNode.getFirstChild();
									ppNode.removeChild(childNode);
									if (firstNode == null) {
										((NRElement) subNode).addChild(childNode);
										continue;
									}
									((NRElement) subNode).insertBefore(childNode, firstNode);
								}
								// The name and namespace of the expanded base are kept as
								// parentType and parentTypeNS on the derived result.
								String superTypeName = DOMUtil.getAttributeValue("name", ppNode);
								String superTypeNS = DOMUtil.getAttributeValue("namespace", ppNode);
								((ElementImpl) subNode).setAttribute("parentType", superTypeName);
								((ElementImpl) subNode).setAttribute("parentTypeNS", superTypeNS);
								return subNode;
							}
							return subNode;
						}
						break;
					}
				}

				// Mixed content gets a character data value element
				if (!hasSimpleContent) {
					String mixedContent = DOMUtil.getAttributeValue("mixed", complexTypeDOMNode);
					// Mixed content gets an optional VALUE string member. It goes into a Record
					// model group, or else next to the model group under its parent, or else into
					// actualEl.
					if (mixedContent != null && mixedContent.endsWith("true")) {
						ElementImpl valueElm = new NRElement(document, "exp", xsdNode.getSchemaFragment());
						valueElm.setAttribute("name", VALUE);
						valueElm.setAttribute("type", "string");
						valueElm.setAttribute("optional", "Y");
						if (modelGroup != null) {
							String modelGroupType = DOMUtil.getAttributeValue("type", modelGroup);
							if (modelGroupType == null)
								modelGroupType = "element";
							if (modelGroupType.endsWith("Record")) {
								modelGroup.appendChild(valueElm);
							} else if (modelGroupType.endsWith("element")) {
								ElementImpl parentNode = (ElementImpl) modelGroup.getParentNode();
								if (parentNode != null)
									parentNode.appendChild(valueElm);
								else
									actualEl.appendChild(valueElm);
							} else {
								actualEl.appendChild(valueElm);
							}
						} else {
							actualEl.appendChild(valueElm);
						}
					}
				}

				// Attributes of the type
				Node retNesRelType = null;
				for (Node tmpnode = complexTypeDOMNode.getFirstChild(); tmpnode != null; tmpnode = tmpnode.getNextSibling()) {
					String nodeName = tmpnode.getNodeName();
					if (nodeName.endsWith("attribute")) {
						XSDNode attrNode = new XSDNode(complexTypeNode.getSchemaFragment(), tmpnode);
						retNesRelType = createNestRelType(attrNode, context, handledRefs);
						String elname = DOMUtil.getAttributeValue("name", retNesRelType);
						if (elname == null)
							((ElementImpl) retNesRelType).setAttribute("name", "dummy"+Integer.toString(counter++));
						// Each attribute is attached to the nearest node, starting at recordEl and
						// going up, that is a Record with a real (non-dummy) name. If there is
						// none, it goes to actualEl.
						if (recordEl != null) {
							// Attach to the nearest named record
							Node node1 = recordEl;
							do {
								String nodeType = DOMUtil.getAttributeValue("type", node1);
								String name = DOMUtil.getAttributeValue("name", node1);
								if (name != null && nodeType != null && nodeType.endsWith("Record")
									&& !name.startsWith("dummy")) {
									node1.appendChild(retNesRelType);
									break;
								}
								node1 = node1.getParentNode();
							} while (node1 != null);
							if (node1 == null)
								actualEl.appendChild(retNesRelType);
							continue;
						}
						actualEl.appendChild(retNesRelType);
					}
				}

				int children = actualEl.getLength();
				children = actualEl.getLength();
				// With a Set wrapper, the wrapper is returned, and the collected key constraints
				// hang on the inner record.
				if (returnEl != recordEl) {
					if (el.getNodeName().endsWith("ype"))
						returnEl.setAttribute("kind", "type");
					for (int constrIndx = 0; constrIndx < schemaConstrRepository.size(); constrIndx++) {
						Node constr = (Node) schemaConstrRepository.elementAt(constrIndx);
						actualEl.appendChild(constr);
					}
					return returnEl;
				}

				// Without a wrapper, the outer record is dropped and its first child, actualEl, is
				// returned. That child takes over nillable, kind and the occurs attribute.
				Node child = recordEl.getFirstChild();
				String tmpNil = DOMUtil.getAttributeValue("nillable", returnEl);
				if (tmpNil == null)
					tmpNil = DOMUtil.getAttributeValue("nullable", returnEl);
				if (tmpNil != null && tmpNil.equals("Y"))
					((ElementImpl) child).setAttribute("nillable", "Y");
				if (el.getNodeName().endsWith("ype"))
					((ElementImpl) child).setAttribute("kind", "type");
				else if (el.getNodeName().endsWith("element"))
					((ElementImpl) child).setAttribute("kind", "element");
				String tmpMinOccurs = DOMUtil.getAttributeValue("minOccurs", returnEl);
				if (tmpMinOccurs != null)
					((ElementImpl) child).setAttribute("minOccurs", tmpMinOccurs);
				String tmpMaxOccurs = DOMUtil.getAttributeValue("minOccurs", returnEl);
				if (tmpMaxOccurs != null)
					((ElementImpl) child).setAttribute("minOccurs", tmpMaxOccurs);
				for (int constrIndx = 0; constrIndx < schemaConstrRepository.size(); constrIndx++) {
					Node constr = (Node) schemaConstrRepository.elementAt(constrIndx);
					child.appendChild(constr);
				}
				return child;
			}

			return handleModelGroup(xsdNode, (NRElement) returnEl, (NRElement) recordEl, context, handledRefs);
		}

	// At this point recordEl should be used to hang children
	// Initialize record node if necessary and
	// Populate children nodes
    ElementImpl actualEl;
	if (recordEl != returnEl) {
		actualEl =
			new NRElement(this.document,"exp", xsdNode.getSchemaFragment());
		recordEl.appendChild(actualEl);
		recordEl.setAttribute("type","Record");
	} else {
		actualEl = recordEl;
	}

	actualEl.setAttribute("name", elementName.getName() );
	actualEl.setAttribute("namespace", elementName.getNSURI() );

	if (atomicNestRelType != null) {

		actualEl.setAttribute("type", atomicNestRelType );
	} else  {

		// Make this a complex type record
            actualEl.setAttribute("type", type.toString());
			// Named non-atomic types are only referenced here. dom2nestRel expands each queued
			// type later as a top-level definition.
			needsExpansion.add(type);
	}

	if( el.getNodeName().endsWith("ype")  ) {
		actualEl.setAttribute("kind", "type");
		returnEl.setAttribute("kind", "type");
		recordEl.setAttribute("kind", "type");
	} else
	if( el.getNodeName().endsWith("element") ) {
		actualEl.setAttribute("kind", "element");
		returnEl.setAttribute("kind", "element");
		recordEl.setAttribute("kind", "element");
	}


	if( !ignoreConstraints )
	{
		 for (Node tmpnode = el.getFirstChild();
			 tmpnode != null;
			 tmpnode = tmpnode.getNextSibling()) {

			if (tmpnode.getNodeName().endsWith("ey") ||
				tmpnode.getNodeName().endsWith("nique") ||
				tmpnode.getNodeName().endsWith("eyref")
			){
				// Extract the name attribute.
				String keyName = DOMUtil.getAttributeValue("name",tmpnode);

				if (keyName == null)
					try {
						Engine.LOG(
							EngineException.warning(
								EngineResources.getString(27, context),
								EngineResources.getString(10) ));

					} catch (EngineException cee) {
						continue;
					}

				Element keyEl;

				// Create the proper tag
				if (tmpnode.getNodeName().endsWith("ey"))
					keyEl = new NRElement(document, "key", xsdNode.getSchemaFragment());
				else if (tmpnode.getNodeName().endsWith("nique"))
					keyEl =	new NRElement(document, "unique", xsdNode.getSchemaFragment());
					else {
						keyEl = new NRElement(document, "fk", xsdNode.getSchemaFragment());

						// Generate the fully qualified name of referred key
						String refName = DOMUtil.getAttributeValue("refer", tmpnode);
						if (refName == null)
							try {
								Engine.LOG(
									EngineException.warning(
										EngineResources.getString(28, context),
										EngineResources.getString(11)));
							} catch (EngineException cee) {
								continue;
							}
						// Rename to include context.
						refName = context.replace('/', '_') + "_" + refName;
						keyEl.setAttribute("ref", refName);

					}

				keyName = context.replace('/', '_') + "_" + keyName;
				keyEl.setAttribute("name", keyName);

				// This loop creates the selector and field entries
				for (Node tmpnode2 = tmpnode.getFirstChild();
					tmpnode2 != null;
					tmpnode2 = tmpnode2.getNextSibling()) {

						if( tmpnode2.getNodeName().equals("#text")
									|| tmpnode2.getNodeName().equals("#comment")
									|| tmpnode2.getNodeName().startsWith("annotation") )
									continue;

					Element keyfield;

					if (tmpnode2.getNodeName().endsWith("elector")) {

						keyfield = new NRElement(document, "selector", xsdNode.getSchemaFragment());
					}else
						keyfield = new NRElement(document, "field", xsdNode.getSchemaFragment());


					String xpathExp = DOMUtil.getAttributeValue("xpath", tmpnode2);
					keyfield.setAttribute("xpath", xpathExp);

					keyEl.appendChild(keyfield);

				} // for

				// A copy is appended, not keyEl itself.
				actualEl.appendChild(DOMUtil.copyTree( keyEl, true));
			} // if

		} // for

		return returnEl;
	} // if
	return returnEl;

}


	/**
	 * Expands the key, unique and foreign key definitions below localRoot into
	 * entries whose selector and fields are resolved against the nested relational schema.
	 *
	 * @param localRoot
	 * @param nesRelRoot
	 * @throws EngineException
	 */
	protected void formatKeyDefinitions(Node localRoot, Node nesRelRoot ) throws EngineException {
		XPathEngineOld xpathEngine = new XPathEngineOld();
		Node keyNode = localRoot.getFirstChild();
		while ( keyNode != null )
		{
			// The next sibling is taken first, because entries are inserted and the current node
			// is removed during this step.
			Node nextEl = keyNode.getNextSibling();
			if( keyNode.getNodeName().endsWith("key") ||
				keyNode.getNodeName().endsWith("unique") ||
				keyNode.getNodeName().equals("fk") ) {
				String name = DOMUtil.getAttributeValue("name",keyNode);

				// First of all generate all the 'key entry' substitutions
				// For each key entry generate each field entry substituion
				// Then remove the old key entry
				Node selector = keyNode.getFirstChild();
				while (selector != null) {
					if (selector.getNodeName().endsWith("selector")) {
						String xpath = DOMUtil.getAttributeValue("xpath", selector);
						if (xpath == null) {
							Engine.LOG(
								EngineException.warning(
									EngineResources.getString(35, name),
									EngineResources.getString(10)));
						}
						Vector selectorPaths = xpathEngine.resolveXPath(xpath,localRoot,nesRelRoot );

						if (
							selectorPaths.size() == 0)
							Engine.LOG(
								EngineException.warning(
									EngineResources.getString(38, new Object[]{xpath, name}),
									EngineResources.getString(10)) );
						for (int selEvalIndx = 0;selEvalIndx < selectorPaths.size(); selEvalIndx++) {
							Node selectorNode = null;
							// Create a new key entry node
							ElementImpl newKeyEntry = new NRElement(document,keyNode.getNodeName(), null);
							newKeyEntry.setAttribute("name",name);
							if( keyNode.getNodeName().equals("fk") )
							{
								newKeyEntry.setAttribute("ref", DOMUtil.getAttributeValue("ref", keyNode ));
							}

							localRoot.insertBefore(newKeyEntry,keyNode );

							Vector selPath = (Vector) selectorPaths.elementAt(selEvalIndx);
							// Pick the selector node, it is the last node in the selector path
							selectorNode = (Node) selPath.elementAt(selPath.size() - 1);
							ElementImpl selectorEl = new NRElement(document, "selector", null);
							newKeyEntry.appendChild(selectorEl);
							for (int selPathComp = 0;selPathComp < selPath.size(); selPathComp++) {
								Node comp = (Node) selPath.elementAt(selPathComp);
								ElementImpl compEl =new NRElement(document, "comp", null);
								selectorEl.appendChild(compEl);

								String elname = DOMUtil.getAttributeValue("name",comp);
								String type = DOMUtil.getAttributeValue("type",comp);
								String kind = DOMUtil.getAttributeValue("kind",comp);

								if (kind != null)
									compEl.setAttribute("kind",kind);
								if (elname != null)
									compEl.setAttribute("name",elname);
								if (type != null) {
									if (!type.equals("Set") &&
										!type.equals("Union") &&
										!type.equals("Record") &&
										 isAtomic( type ) == null ) {

										// Named types in a path are replaced by the type of their
										// top-level definition.
										String basetype = getBaseType(type,nesRelRoot);
										compEl.setAttribute("type",basetype);
									} else
										compEl.setAttribute("type",type);
								}
							}

							// We know which is the selector node
							// Now we need to generate the expanded paths for each field entry
							Node fieldNode = keyNode.getFirstChild();
							while (fieldNode != null) { // iterate over the fields

								if (fieldNode.getNodeName().endsWith("field"))
								{
									xpath = DOMUtil.getAttributeValue("xpath",fieldNode);
									if (
										xpath == null)
										Engine.LOG(
											EngineException.warning(
												EngineResources.getString(36, name),
												EngineResources.getString(10)));
									Vector fieldPaths = xpathEngine.resolveXPath(xpath,selectorNode, nesRelRoot);

									if (fieldPaths == null ||
										fieldPaths.size() == 0)
										Engine.LOG(
											EngineException.warning(
												EngineResources.getString(37, new Object[]{xpath, name}),
												EngineResources.getString(10)));
									// Now finally add all the entries to the key entry.
									// create a new 'field' entry for each field path, but it is expected only
									// one is found.
									for (int fieldEvalIndx = 0;fieldEvalIndx < fieldPaths.size();fieldEvalIndx++) {
										Vector path = (Vector) fieldPaths.elementAt(fieldEvalIndx);
										ElementImpl pathEl = new NRElement(document,"field", null);
										newKeyEntry.appendChild(pathEl);

										for (int i = 0; i < path.size(); i++) {
											Node comp = (Node) path.elementAt(i);
											ElementImpl compEl =new  NRElement(document, "comp", null);
											pathEl.appendChild(compEl);

											String elname = DOMUtil.getAttributeValue("name",comp);
											String type = DOMUtil.getAttributeValue("type",comp);
											String kind = DOMUtil.getAttributeValue("kind",comp);

											if (kind != null)
												compEl.setAttribute("kind",kind);
											if (elname != null)
												compEl.setAttribute("name",elname);
											if (type != null) {
												if (!type.equals("Set") &&
													!type.equals("Union") &&
													!type.equals("Record") &&
													 isAtomic( type ) == null ) {

													String basetype = getBaseType(type,nesRelRoot);
													compEl.setAttribute("type",basetype);
												}else
													compEl.setAttribute("type",type);
											}
										} // component
									} // each field expansion
								} // if field

								fieldNode = fieldNode.getNextSibling();
							} // while field
						} // each selector path
					} // if selector
					selector = selector.getNextSibling();
				}
				localRoot.removeChild(keyNode);
			} else
				formatKeyDefinitions(keyNode, nesRelRoot);
			keyNode = nextEl;
		}
	}


	/**
	 * Purpose of this method is to run through the various sets
	 * created for global elements and type definitions and create
	 * one unique nestrel tree rooted on the 'Schema' element.
	 */
	public NRElement dom2nestRel(XSDSchemaFragment schemaRootFragment,
			String rootElementName,
			String desiredName,
			boolean expand,
			boolean ignoreConstraints )  throws EngineException	{

		// Reset for every translation. createNestRelType adds to it while walking the schema.
		needsExpansion = new OSet();

		// Both rewrites change the source schema and must happen before any type is translated,
		// since translation relies on the generated type names.
		insertRootElement( schemaRootFragment, rootElementName );
		createGlobalElTypes( schemaRootFragment);
		OUT("Done with GlobalElTypes");


		Node schemaRoot = schemaRootFragment.getSchemaNode();
		// Output nodes are created in the same document as the input schema.
		document = (DocumentImpl) schemaRoot.getOwnerDocument();

		NRElement nesRelRoot = new NRElement( this.document,"schema", schemaRootFragment );

		// create Node for the selected root element
		for (Iterator i = schemaRootFragment.getTopLevelNodes().iterator(); i.hasNext();)
		{
			XSDNode xsdNode = (XSDNode)i.next();

			Node tmpnode = xsdNode.getDOMNode();
			Node schema = xsdNode.getSchemaFragment().getSchemaNode();

			String nodeName = tmpnode.getNodeName();

			if (!nodeName.endsWith("element") && !nodeName.endsWith("complexType"))
				continue;

			// Process if it is the desired root element
			String rootElmName = DOMUtil.getAttributeValue("name", tmpnode);

			// The first top-level element or complex type with the requested name becomes the
			// root.
			if (rootElmName == null || !rootElmName.equals(rootElementName))
				continue;

			Node returnedNode = processSchemaNode( xsdNode, schemaRootFragment, expand, ignoreConstraints );


			OUT( "Out of createNestRelType for : "+DOMUtil.getAttributeValue("name", tmpnode));

			if (returnedNode == null)
				continue;
			else
			nesRelRoot.appendChild(returnedNode);
			break; // we're done with root
		}

		// The size is read again on every pass, so type names that createNestRelType queues while
		// an earlier type is being expanded are also expanded here. The loop ends only when an
		// expansion queues nothing new.
		for (int i=0; i<needsExpansion.size(); i++)
		{
			XSDQName typeName = (XSDQName)needsExpansion.elementAt(i);
			// Don't include recursivetypes
			if (typeName.getName().endsWith("_ClioRecursiveType_"))
			{
				continue;
			}

			XSDNode typeNode = schemaRootFragment.findChild( null, null, typeName );

			if( typeNode == null )
			{
				Engine.LOG(
						EngineException.warning(
						EngineResources.getString(7,typeName),
						"Review schema"));

			}else{

				// Expand the given type
				Node returnedNode = this.createNestRelType(typeNode, "", new Stack());

				if (returnedNode != null) {
					nesRelRoot.appendChild( returnedNode );
				}
			}
		}

		OUT( "Going to subs Type References." );
		// On exit all types should be resolved.
		this.substituteTypeReferences( nesRelRoot, nesRelRoot, "/", maxRecursiveDepth );
		OUT( "After replacing type References." );

		// Clean-up, get rid of type nodes except those required
		Node tmpnode = nesRelRoot.getFirstChild();
		// After substitution, generated "__%I%" types have been copied into the places that use
		// them. Named types from the schema, recursiveType markers and non-type nodes are kept,
		// and only the remaining generated type nodes are removed. Every top-level child is
		// expected to carry a kind attribute.
		while (tmpnode != null) {
			// The next sibling is taken before removeChild, which would otherwise break the walk.
			Node nextChild = tmpnode.getNextSibling();

			String kind = DOMUtil.getAttributeValue("kind", tmpnode);
			String name = DOMUtil.getAttributeValue("name", tmpnode);
			// This test comes before the rename below, so a root of kind "type" with an ordinary
			// name is kept under its own name even when desiredName is given.
			if( kind.equals("type") && name != null && !name.startsWith("__%I%") )
			{
				tmpnode = nextChild;
				continue;
			}

			// Keep first root element

			if( desiredName != null && name != null && (kind.equals("element") || kind.equals("type")) && name.equals(rootElementName))
			{
				NamedNodeMap map = tmpnode.getAttributes();
				Node nameNode = map.getNamedItem("name");
				nameNode.setNodeValue(desiredName);
				tmpnode = nextChild;
				continue;
			}else
			if( kind.equals("recursiveType") ){
				tmpnode = nextChild;
				continue;
			} else
			// Assume that global element is kind = element and type is kind = type
			//
			if( !kind.equals("type") ){
				tmpnode = nextChild;
				continue;
			}

			nesRelRoot.removeChild(tmpnode);
			tmpnode = nextChild;
		}

			OUT("Done with all top-level childs.");

			generateContextElementsInSchemaConstraints( nesRelRoot, nesRelRoot );
			OUT("Done formatting key defs.");

			System.out.println("---------------------------------------");
			System.out.println("annotations = "+annotations );
			return nesRelRoot;

	}


	/**
	 * Finds the type of the top-level type definition with the given name.
	 * @param type
	 * @param schema
	 * @return
	 */
	private String getBaseType(String type, Node schema) {
	//  Find original typedef
		for( Node tmpnode = schema.getFirstChild();  tmpnode != null;  tmpnode = tmpnode.getNextSibling()) {

			String str = DOMUtil.getAttributeValue("kind",tmpnode);
			// Returns the type of the top-level definition of kind "type" with this name, or null
			// when there is none.
			if( str != null && str.equals("type") )
				if( (str = DOMUtil.getAttributeValue("name",tmpnode)) != null && str.equals(type) ){
					str = DOMUtil.getAttributeValue("type",tmpnode);
					return str;
				}
		}
		return null;
	}


	/**
	 * Generates absolute path contexts from root for all keys, uniques, foreignkeys definitions for which
	 * the full path context wasn't fully generated.
	 * @param localRoot The local root.
	 * @param nesRelRoot The overall schema root point.
	 */
	protected void generateContextElementsInSchemaConstraints(Node localRoot, Node nesRelRoot) {
		Node keyNode = localRoot.getFirstChild();
		while ( keyNode != null ) {

			if( keyNode.getNodeName().endsWith("key") ||
				keyNode.getNodeName().endsWith("unique") ||
				keyNode.getNodeName().equals("fk"))
			{

				String keyName = DOMUtil.getAttributeValue("name", keyNode );
				String context = new String("");
				// The context is built from the named, non-dummy "exp" ancestors of kind element
				// or type, with generated prefixes stripped. For example, ancestors order and item
				// give "/order/item/".
				Node curr = keyNode.getParentNode();
				while (curr != null)
				{
					String elName = curr.getNodeName();
					if ( !elName.equals("exp") )
					{
						curr = curr.getParentNode();
						continue;
					}

					// Handle name, namespace and context
					String name = DOMUtil.getAttributeValue("name", curr);
					if( name != null && name.startsWith("dummy") )
					{
						curr = curr.getParentNode();
						continue;
					}

					String kind = DOMUtil.getAttributeValue("kind", curr);
					if( kind != null && !kind.equals("element") && !kind.equals("type"))
					{
						curr = curr.getParentNode();
						continue;
					}

					if( name == null )
					{
						curr = curr.getParentNode();
						continue;
					}


					if( name.startsWith("__%I%"))
						context = name.substring("__%I%".length())+"/"+context;
					else
						context = name+"/"+context;

					curr = curr.getParentNode();
				}

				context = "/"+context;
				ElementImpl ctxEl = new ElementImpl( (DocumentImpl) nesRelRoot.getOwnerDocument() , "context" );
				// The context goes first, so the children are read by position: index 0 is the
				// context, 1 the selector, and the rest are fields.
				keyNode.insertBefore(ctxEl,keyNode.getFirstChild());

				ctxEl.setAttribute("xpath", context );
				Vector keyFields = new Vector();
				String contextPath = null;
				String selectorPath = null;

				int i=0;
				for( Node keyCtx = keyNode.getFirstChild();
						keyCtx != null;
						keyCtx = keyCtx.getNextSibling(), i++)
				{
					String ctxAttr = DOMUtil.getAttributeValue("xpath", keyCtx);

					// A trailing slash is removed from the context, so "/order/item/" becomes
					// "/order/item".
					if( i == 0 )
						if( ctxAttr.endsWith("/") )
							ctxAttr = ctxAttr.substring(0, ctxAttr.length()-1);

					if( i == 0 )
						contextPath = new String( ctxAttr );
					else
					if( i == 1 )
					{
						//
						// There is the problem if there is an xpath like reference that is meant on the previous member of the set
						// not here.
						//
						if( ctxAttr.startsWith("./"))
							ctxAttr = ctxAttr.substring(2);

						selectorPath = new String( ctxAttr );

					} else
						keyFields.add(ctxAttr);
				}

				// Now that we have the key name, context, selector and field components lets fabricate
				// the constraintManager mirror node.
				if( keyNode.getNodeName().endsWith("key"))
				{
					XSDKeyInfo constraint = new XSDKeyInfo( keyName, contextPath, selectorPath, keyFields );
					xsdSchema.getConstraintManager().registerConstraint( constraint );
				}else
				if( keyNode.getNodeName().endsWith("fk"))
				{
					String referTo = DOMUtil.getAttributeValue("ref", keyNode );
					XSDForeignKeyInfo constraint = new XSDForeignKeyInfo( keyName, contextPath, selectorPath, referTo, keyFields );
					xsdSchema.getConstraintManager().registerConstraint( constraint );
				}

			} else
				generateContextElementsInSchemaConstraints( keyNode, nesRelRoot );

			keyNode = keyNode.getNextSibling();


		}
	}


	/**
	* Loads the XSD schema as a DOM tree.
	* @param schemaURL The URL where the XSD schema XML file can be found.
	* @return The DOM tree node representing the XSD child of the document.
	 */
	private Node load(java.net.URL schemaURL)
		throws EngineException, IOException
	{
		XMLReader xmlReader = new XMLReader();
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(schemaURL.openStream()));

		Node schemaNode;
		try {
			schemaNode = xmlReader.load(new org.xml.sax.InputSource(in));
		} finally {
			in.close();
		}
		schemaNode = ((Document) schemaNode).getDocumentElement();

		return schemaNode;
	}

	private Node internalLoad(java.net.URL url)
		throws EngineException, IOException
	{

		XMLReader xmlReader = new XMLReader();

		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(url.openStream()));

		Node node = xmlReader.load(new org.xml.sax.InputSource(in));

		node = ((Document) node).getDocumentElement();

		return node;
	}


	protected static void OUT(String mesg)
	{
		// Output is produced only when debug is set.
		if(debug)
			Engine.OUT(mesg);
	}

	private String findContext(Node node) {
		if (node == null)
			return new String("");
		return null;
	}


	/**
	 * @return Hashtable
	 */
	public Hashtable getAnnotations() {
		return annotations;
	}

	/**
	 * Sets the annotations.
	 * @param annotations The annotations to set
	 */
	public void setAnnotations(Hashtable annotations) {
		this.annotations = annotations;
	}

	private String serializeNodeToString(Node node)
	{
		StringWriter strWriter = null;
		XMLSerializer serializer = null;
		OutputFormat outFormat = null;
		String xmlStr = null;

        String[] nonEscapingElements = { "&column" };

		try
		{
			serializer = new XMLSerializer();
			strWriter = new StringWriter();
			outFormat = new OutputFormat();

			outFormat.setOmitXMLDeclaration(true);
			serializer.setOutputCharStream(strWriter);
			serializer.setOutputFormat(outFormat);

            serializeAsXML(node, strWriter);


			xmlStr = strWriter.toString();
			strWriter.close();

			return xmlStr;
		}
		catch(IOException ioEx)
		{
			System.out.println("Error " + ioEx);
			return null;
		}
	}

	private Document createDomDocument()
	{
		DocumentBuilder builder;
		try {
		builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = builder.newDocument();

		return doc;
		} catch (ParserConfigurationException e) {
		// Returns null when no document builder can be configured.
		return null;
		}
	}


	private void serializeAsXML( Node node, Writer writer ){
		print(node, new PrintWriter(writer));
	}

	private void	print( Node node, PrintWriter out ){

		// is there anything to do?
		if ( node == null ) {
		return;
		}
		boolean hasChildren = false;

		int type = node.getNodeType();
		switch ( type ) {
		// print document
		case Node.DOCUMENT_NODE: {
		NodeList children = node.getChildNodes();
		if ( children != null ) {
		int len = children.getLength();
		for ( int i = 0; i < len; i++ ) {
		print( children.item( i ), out );
		}
		}
		break;
		}

		// print element with attribute values
		case Node.ELEMENT_NODE: {

			Vector attributes = new Vector();
			int charCount = 0;
			out.print( '<' );
		out.print( node.getNodeName() );

		NamedNodeMap attrs = node.getAttributes();
		int attrCount = ( attrs != null ) ? attrs.getLength() : 0;
			for ( int i = 0; i < attrCount; i++ ) {
		Attr attr = (Attr) attrs.item( i );
		String attrStr = new StringBuffer()
		.append(' ').append(attr.getValue()).toString();

		attributes.add(attrStr);
		charCount += attrStr.length();
		}

		Enumeration ecurr = attributes.elements();
			while (ecurr.hasMoreElements()) {
		String s = (String) ecurr.nextElement();
			out.print(s);
		}

		NodeList children = node.getChildNodes();

		if ( children != null ) {
		int len = children.getLength();
		hasChildren = len > 0;
		if (hasChildren) out.print( '>' );

		for ( int i = 0; i < len; i++ ) {
				print( children.item( i ), out);

			}
		}
			else {
		hasChildren = false;
			}
		if ( !hasChildren ) out.print( "/>" );
			break;
		}

		// element text
		case Node.TEXT_NODE: {
			String nodeValue = node.getNodeValue();
			out.print( nodeValue );
			break;
		}

		case Node.CDATA_SECTION_NODE: {
			out.print( "<![CDATA[" );
		out.print( node.getNodeValue() );
			out.print( "]]>" );
			break;
		}

		case Node.ENTITY_REFERENCE_NODE: {
			out.print( '&'  );
			out.print( node.getNodeName() );
			out.print( ';' );
		break;
		}

		case Node.PROCESSING_INSTRUCTION_NODE: {
			out.print( "<?" );
		out.print( node.getNodeName() );
			String data = node.getNodeValue();
			if ( data != null && data.length() > 0 ) {
		out.print( ' ' );
		out.print( data );
			}

		out.println( "?>" );

			break;
		}

		case Node.COMMENT_NODE: {
			out.print( "<!--" );
		out.print( node.getNodeValue() );
		out.print( "-->" );
			break;
		}

		}
	}


}
