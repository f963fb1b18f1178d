package com.ibm.clio.nrengine.filters;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An NRElement is an extension to the {@link org.apache.xerces.dom.ElementImpl} that has a pointer to a {@link XSDSchemaFragment}.
 */
public class NRElement extends ElementImpl {
	/**
	 * Fragment given at construction and returned by getFragment.
	 */
	XSDSchemaFragment context;
	/**
	 * Creates an NRElement
	 * @param document The document with the element.
	 * @param name The name of the element.
	 * @param context An {@link XSDSchemaFragment} corresponding to the element.
	 */
    public NRElement(DocumentImpl document, String name, XSDSchemaFragment context) {
		super(document, name);
		this.context = context;
	}
	
    /**
     * Returns the {@link XSDSchemaFragment} associated with this element.
     */
	public XSDSchemaFragment getFragment() {
		return context;
	}

	/**
	 * Returns a string description of this element.
	 */	
	public String toString() {		
		return toString(0);
	}
	
	/**
	 * Returns a string description for this element indented to {@code level} levels.
	 */
	public String toString(int level) {
		StringBuffer sb = new StringBuffer();
		
		spaces(sb, level);
		String nodeName = getNodeName();
		sb.append(nodeName + ": ");
		String elementName = DOMUtil.getAttributeValue("name", this);
		String elementType = DOMUtil.getAttributeValue("type", this);
		sb.append("[");
		NamedNodeMap attrs = getAttributes();
		// Attributes are listed comma-separated in the attribute map's order.
		for (int i = 0; i < attrs.getLength(); ++i) {
			if (i != 0)
				sb.append(", ");
			sb.append(attrs.item(i).toString());
		}
		sb.append("]\n");
		
		for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
			// Children that are not NRElements are printed one level deeper with their own
			// toString, with no newline added.
			if (!(child instanceof NRElement)) {
				spaces(sb, level+1);
				sb.append(child.toString());
			} else {
				String childDesc = ((NRElement) child).toString(level+1);
				sb.append(childDesc);
			}
		}
		return sb.toString();
	}
	/** Adds a node as a child to this elemnet, making adjustdments if necessary.
	 * @param childNode The node to be added.
	 */
	public void addChild(Node childNode) {
		String kind = DOMUtil.getAttributeValue(ParserStrings.KIND, childNode);
		String name = DOMUtil.getAttributeValue(ParserStrings.NAME, childNode);
		String type = DOMUtil.getAttributeValue(ParserStrings.TYPE, childNode);
		// A "Record" child whose name starts with "dummy", of element kind, added to a parent also
		// typed "Record", is flattened. Its children and model group move to this element, and the
		// child itself is not added. Every other node is appended as is.
		if (type != null && type.equals("Record") && name != null && name.startsWith("dummy")) {
		if ((kind != null) && kind.equals(ParserStrings.ELEMENT_KIND)) {
			type = DOMUtil.getAttributeValue(ParserStrings.TYPE, this);
			if (type != null && type.equals("Record")) {
				Node nextChild = null;
				// The next sibling is saved first, because appendChild moves grandChild out of
				// childNode.
				for (Node grandChild = childNode.getFirstChild(); grandChild != null; grandChild = nextChild) {
					nextChild = grandChild.getNextSibling();
					appendChild(grandChild);
				}
				String modelGroupType = DOMUtil.getAttributeValue(ParserStrings.MODEL_GROUP, childNode);
				// An empty model group is ignored; a non-empty one overwrites this element's
				// value.
				if (modelGroupType != null && modelGroupType.length() > 0) {
					setAttribute(ParserStrings.MODEL_GROUP, modelGroupType);
				}
				return;
			}
		}			
		}
		appendChild(childNode);
	}
	/**
	 * Each indentation level adds "| ".
	 */
	public void spaces(StringBuffer sb, int level) {
		for (int i = 0; i < level; ++i)
			sb.append("| ");
	}
}
