/*
 * Loads a DTD through DTDReader, which returns a schema-shaped DOM, then reshapes that tree in
 * place to match the XSD output that XSDFilter expects. load lifts the children of the root's
 * first child up to the root, drops that wrapper, and passes each top-level child to
 * allignWithNewXSDVersion. That method recurses through the tree. It rewrites maxOccurs "*" to
 * "unbounded", turns "group" elements into sequence, choice or all by their order attribute, wraps
 * non-attribute children in a sequence, and gives untyped attributes type "string". It also moves
 * a type attribute into a nested "data" element.
 */
package com.ibm.clio.nrengine.filters;

import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.readers.DTDReader;
import com.ibm.clio.nrengine.writers.XMLWriter;

import java.util.Vector;

import org.apache.xerces.dom.DeferredElementNSImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class used to convert DTDs to XML Schema files.
 *    */
public class DTDFilter {

  /**
   * Loads a DTD and returns it in XML schema format.
   * @param filename
   * @param rootElement
   * @param knownSchemas
   * @throws EngineException
   */
  public Node load(String filename, String rootElement, Vector knownSchemas) throws EngineException {
    DTDReader dtdReader = new DTDReader();
    Node node = dtdReader.load(filename);

    // DTDReader.load can return null, in which case there is nothing to reshape.
    if (node == null)
      return null;
    // The cast requires the reader to return a Xerces deferred namespace element.
    DeferredElementNSImpl elm = (DeferredElementNSImpl)node;
    elm.toString();
    System.out.println("node=" + node.getNodeName());
    // The root must have a first child: that child is treated as a wrapper whose children are
    // moved, in order, to the end of the root, with getFirstChild re-read after each removal.
    Node sequenceNode = node.getFirstChild();
    Node tmp2 = sequenceNode.getFirstChild();
    while (tmp2 != null) {
      sequenceNode.removeChild(tmp2);
      node.appendChild(tmp2);
      tmp2 = sequenceNode.getFirstChild();
    }

    // Once empty, the wrapper is removed so the moved children sit directly under the root.
    node.removeChild(sequenceNode);
    for (Node tmp = node.getFirstChild(); tmp != null; tmp = tmp.getNextSibling())
      allignWithNewXSDVersion(tmp);
    XSDFilter schema = new XSDFilter();
    return node;
  }
  
  /**
   * Allign the dtd2 xsd output to match the new xsd output and expectations of the xsdfilter.
   * @param node
   */
  private void allignWithNewXSDVersion(Node node) {
    {
      // Only nodes with neither type nor ref are restructured below; nodes with only a type take
      // the branch further down, and nodes with a ref only get the maxOccurs rewrite.
      String type = DOMUtil.getAttributeValue("type", node);
      String ref = DOMUtil.getAttributeValue("ref", node);

      // Convert maxOccurs = * to maxOccurs = unbounded
      String maxOccurs = DOMUtil.getAttributeValue("maxOccurs", node);
      // This runs before the branches, so every visited node gets it.
      if ((maxOccurs != null) && maxOccurs.equals("*"))
        ((Element)node).setAttribute("maxOccurs", "unbounded");
      if ((type == null) && (ref == null)) {
        // An untyped attribute becomes a string and loses all of its children; the next sibling is
        // saved before each removal.
        if (node.getNodeName().equals("attribute")) {
          ((ElementImpl)node).setAttribute("type", "string");
          Node tmp2 = node.getFirstChild();
          while (tmp2 != null) {
            Node nextSibl = tmp2.getNextSibling();
            node.removeChild(tmp2);
            tmp2 = nextSibl;
          }
        } else if (node.getNodeName().endsWith("sequence") || node.getNodeName().endsWith("all")
            || node.getNodeName().endsWith("choice") || node.getNodeName().endsWith("group")) {
          Node tmp2 = node.getFirstChild();
          while (tmp2 != null) {
            Node nextSibl = tmp2.getNextSibling();
            if (tmp2.getNodeName().equals("group")) {
              ElementImpl newG;
              // Every group child is expected to carry an order attribute: "seq" gives sequence,
              // "choice" gives choice, and any other value gives all.
              String groupKind = DOMUtil.getAttributeValue("order", tmp2);
              if (groupKind.equals("seq"))
                newG = new ElementImpl((DocumentImpl)node.getOwnerDocument(), "sequence");
              else if (groupKind.equals("choice"))
                newG = new ElementImpl((DocumentImpl)node.getOwnerDocument(), "choice");
              else
                newG = new ElementImpl((DocumentImpl)node.getOwnerDocument(), "all");
              String minOccurs = DOMUtil.getAttributeValue("minOccurs", tmp2);
              if (minOccurs != null)
                newG.setAttribute("minOccurs", minOccurs);
              maxOccurs = DOMUtil.getAttributeValue("maxOccurs", tmp2);
              if (maxOccurs != null)
                newG.setAttribute("maxOccurs", maxOccurs);
              Node tempo = tmp2.getFirstChild();
              while (tempo != null) {
                Node nxtS = tempo.getNextSibling();
                tmp2.removeChild(tempo);
                newG.appendChild(tempo);
                tempo = nxtS;
              }
              // Inserting before and then removing keeps the new element at the group's position
              // among its siblings.
              node.insertBefore(newG, tmp2);
              node.removeChild(tmp2);
            }
            tmp2 = nextSibl;
          }
          // Recursing after the replacement also aligns the new sequence, choice or all elements,
          // whose names match this branch.
          for (Node tmp = node.getFirstChild(); tmp != null; tmp = tmp.getNextSibling())
            allignWithNewXSDVersion(tmp);
        } else {
          Node tmp2 = null;
          // For an element, the target is its last child whose name ends in "type", such as a
          // complexType; any other node is its own target.
          if (node.getNodeName().endsWith("element")) {
            for (Node tmp = node.getFirstChild(); tmp != null; tmp = tmp.getNextSibling()) {
              if (tmp.getNodeName().endsWith("type"))
                tmp2 = tmp;
            }
          } else
            tmp2 = node;
          // An element without such a child needs no further changes.
          if (tmp2 == null)
            return;
          Node tmp = tmp2.getFirstChild();
          while (tmp != null) {
            Node nextSibling = tmp.getNextSibling();
            // Replace group elements with sequence (elements)
            if (tmp.getNodeName().equals("group")) {
              ElementImpl newG;
              String groupKind = DOMUtil.getAttributeValue("order", tmp);
              if (groupKind.equals("seq"))
                newG = new ElementImpl((DocumentImpl)node.getOwnerDocument(), "sequence");
              else if (groupKind.equals("choice"))
                newG = new ElementImpl((DocumentImpl)node.getOwnerDocument(), "choice");
              else
                newG = new ElementImpl((DocumentImpl)node.getOwnerDocument(), "all");

              String minOccurs = DOMUtil.getAttributeValue("minOccurs", tmp);
              if (minOccurs != null)
                newG.setAttribute("minOccurs", minOccurs);
              maxOccurs = DOMUtil.getAttributeValue("maxOccurs", tmp);
              if (maxOccurs != null)
                newG.setAttribute("maxOccurs", maxOccurs);

              Node tempo = tmp.getFirstChild();
              while (tempo != null) {
                Node nxtS = tempo.getNextSibling();
                tmp.removeChild(tempo);
                newG.appendChild(tempo);
                tempo = nxtS;
              }
              tmp2.insertBefore(newG, tmp);
              tmp2.removeChild(tmp);
            }
            tmp = nextSibling;
          }
          // Wrap all non-attribute children in a sequence element
          ElementImpl newG = new ElementImpl((DocumentImpl)node.getOwnerDocument(), "sequence");
          int numOfChildren = 0;
          boolean elementFound = false;
          for (tmp = tmp2.getFirstChild(); tmp != null; tmp = tmp.getNextSibling()) {
            if (!tmp.getNodeName().equals("attribute"))
              numOfChildren++;
            if (tmp.getNodeName().equals("element"))
              elementFound = true;
          }

          // Attributes are not counted. Two non-attribute children are wrapped, and so is one lone
          // "element"; a single child such as a sequence stays unwrapped.
          if ((numOfChildren > 1) || ((numOfChildren == 1) && elementFound)) {
            Node next;
            tmp = tmp2.getFirstChild();
            while (tmp != null) {
              next = tmp.getNextSibling();
              // Attributes stay on the target, and the new sequence is appended after them.
              if (!tmp.getNodeName().equals("attribute")) {
                tmp2.removeChild(tmp);
                newG.appendChild(tmp);
              }
              tmp = next;
            }
            tmp2.appendChild(newG);
          }
          for (tmp = tmp2.getFirstChild(); tmp != null; tmp = tmp.getNextSibling())
            allignWithNewXSDVersion(tmp);
        }
      } else if (type != null) {
        // The last child whose name ends in "ype", such as simpleType or complexType, receives the
        // content.
        Node tmp2 = null;
        for (Node tmp = node.getFirstChild(); tmp != null; tmp = tmp.getNextSibling())
          if (tmp.getNodeName().endsWith("ype"))
            tmp2 = tmp;
        if (tmp2 != null) {
          // Drop the type attribute and add a string "data" element to the nested type instead
          ((ElementImpl)node).removeAttribute("type");
          ElementImpl dataEl = new ElementImpl((DocumentImpl)node.getOwnerDocument(), "element");
          dataEl.setAttribute("type", "string");
          dataEl.setAttribute("minOccurs", "1");
          dataEl.setAttribute("maxOccurs", "1");
          dataEl.setAttribute("name", "data");
          ElementImpl groupEl = new ElementImpl((DocumentImpl)node.getOwnerDocument(), "group");
          groupEl.appendChild(dataEl);
          groupEl.setAttribute("order", "seq");
          tmp2.appendChild(groupEl);
          allignWithNewXSDVersion(node);
        }
      }

    }
  }

  /**
   * @param argv
   */
  public static void main(String[] argv) throws EngineException {

    // Converts one fixed DTD path and writes the resulting tree through XMLWriter.
    DTDFilter dtdFilter = new DTDFilter();
    Node node = dtdFilter.load("\\Development\\clio\\schemas\\maml.dtd", null, new Vector());
    XMLWriter xmlWriter = new XMLWriter();
    xmlWriter.save("\\Development\\clio\\schemas\\DTDOutput.xml", node, false, 2, null);
    System.out.println("Everything went ok");
  }

}
