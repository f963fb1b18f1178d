package com.ibm.clio.nrengine.filters;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DOMUtil {
	/** Gets the value of an attribute.
	 * @param attr The attribute name.
	 * @param node A DOM node.
	 * @return A String containing the attribute value or <code>null</code> if there is no such attribute.
	 */
  public static String getAttributeValue(String attr, Node node) {
    // Nodes without attributes return null before the attribute map is fetched.
    if (!node.hasAttributes())
      return null;
    NamedNodeMap attrList = node.getAttributes();
    Node attrNode = attrList.getNamedItem(attr);
    if (attrNode == null)
      return null;
    return attrNode.getNodeValue();
  }
  

	/** Copies a subtree of a DOM tree into a separate tree.
	 * @param node The root of the subtree 
	 * @param removeTextAndComments Whether children whose node names are "#text" and "#comment" are to be removed.
	 * @return The root of the separated subtree.
	 */
  public static Node copyTree(Node node, boolean removeTextAndComments) {
    if (node == null)
      throw new RuntimeException("Asked to copy a null node");
    // The copy is a new, unattached element in the same owner document, which must be a Xerces
    // DocumentImpl. Every copied node, including text, becomes an element named after the node
    // name.
    ElementImpl newnode = new ElementImpl((DocumentImpl) node.getOwnerDocument(), node.getNodeName());

    NamedNodeMap attrList = node.getAttributes();
    // The attribute map is null for non-element nodes, hence the guard in the loop condition.
    for (int l = 0; (attrList != null) && (l < attrList.getLength()); l++) {
      Node attrnode = attrList.item(l);
      newnode.setAttribute(attrnode.getNodeName(), attrnode.getNodeValue());
    }
    Node tmpnode = node.getFirstChild();
    while (tmpnode != null) {
      // When removeTextAndComments is false both tests pass and every child is copied. When it is
      // true, "#text" and "#comment" children are skipped.
      if ((removeTextAndComments && !tmpnode.getNodeName().equals("#text")) || !removeTextAndComments) {
				if ((removeTextAndComments && !tmpnode.getNodeName().equals("#comment")) || !removeTextAndComments) {
					Node otherNode = copyTree(tmpnode, removeTextAndComments);
					if (otherNode != null)
						newnode.appendChild(otherNode);
				}
			}
      tmpnode = tmpnode.getNextSibling();
    }
	
    return newnode;
  }
}
