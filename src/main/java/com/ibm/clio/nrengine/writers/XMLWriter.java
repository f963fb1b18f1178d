/*
 * Serializes a DOM node tree to a text file in ISO-8859-1, one node per line, with three spaces of
 * indentation per nesting level. save opens the file and takes one of two routes. In append mode
 * it writes just the tree, starting at a depth the caller gives. Otherwise it truncates the file
 * and goes through print, which writes an XML declaration and an optional DOCTYPE before the tree.
 * printDOMTree recurses over child nodes and writes each closing tag at the same indentation as
 * its opening tag.
 */
package com.ibm.clio.nrengine.writers;

import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.readers.XMLReader;
import com.ibm.clio.nrengine.util.StringUtil;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes a DOM tree back out as indented XML text.
 */
 public class XMLWriter {

/**
 * Reads a sample XML file and writes it back to another file.
 */
 public static void main(String argv[]) throws EngineException{

    if (argv.length != 0) {
        System.err.println("Use: DTDFilter  <DTDfilename>");
        System.exit(1);
    }

   XMLReader xmlReader = new XMLReader();
   // The result is cast to Document below, so load must return the document node for this path.
   Node node = xmlReader.load("\\Development\\DataFiles\\personel.xml");

   XMLWriter xmlWriter = new XMLWriter();
   // With append false the call goes through print, so the file gets the XML declaration and a
   // DOCTYPE naming this DTD path, and the depth argument 2 is not used.
   xmlWriter.save("\\Development\\DataFiles\\ProgramOutput.xml" , ((Document)node).getDocumentElement() , false ,2 ,"C:\\Development\\DataFiles\\personel.dtd");
   System.out.println(" I read an XML file and I wrote it back in another file ");

	}

	/**
	 * Prints the XML declaration, an optional DOCTYPE and the specified node, recursively.
	 */
	public void print(PrintWriter out, Node node,int depth, String dtd) {

	  // The declared encoding matches the ISO-8859-1 charset that save wraps the stream in.
	  out.println("<?xml version='1.0' encoding='ISO-8859-1' ?>");

      // A null dtd writes no DOCTYPE; otherwise the root name is the fixed word personnel, not
      // taken from the node.
      if (dtd!=null)
        out.println("<!DOCTYPE personnel " + "SYSTEM \"" + dtd + "\">");

	  // The tree always starts at indentation 0 here; the depth parameter of print is not passed
	  // on.
	  printDOMTree(node, 0 , out);
   }


   /**
    * Writes node at the given depth and recurses into its children at depth + 1, so a node at
    * depth 2 is preceded by six spaces. For an element a with one text child x at depth 0, the
    * output is three lines: <a>, then three spaces and x, then </a>.
    */
   public void printDOMTree(Node node, int depth, PrintWriter p) {

   String closingTag = null;

   // A null node only prints a message to standard error and writes nothing.
   if (node == null) {
       System.err.println("Null node in printDOMTree");
       return;
   }

   // indent properly
	for (int k=0 ; k < depth ; k++)
      p.print("   ");

    // print out node information
   	switch (node.getNodeType()) {
       case Node.DOCUMENT_NODE: {
			p.print("<" + node.getNodeName());
			// The name is kept so the closing tag written after the children matches the opening
			// one.
			closingTag = new String(node.getNodeName());

			NamedNodeMap attrList = node.getAttributes();
      		if (attrList != null) {
				for (int l = 0 ; l < attrList.getLength() ; l++) {
					Node attrnode = attrList.item(l);
					p.print(" " + attrnode.getNodeName() + "=" + attrnode.getNodeValue());
				}
			}
      		p.println(">");

    		if (node.hasChildNodes()) {
   				for (Node tmpnode = node.getFirstChild(); tmpnode != null; tmpnode = tmpnode.getNextSibling()) {
       		        printDOMTree(tmpnode,depth+1, p);
				}
			}//has child nodes

		   for (int k=0 ; k < depth ; k++)
              p.print("   ");
			p.println("</" + closingTag + ">");
			break;
		}
      	case Node.ELEMENT_NODE: {
      		p.print("<" + node.getNodeName());
      		closingTag = new String(node.getNodeName());

      		NamedNodeMap attrList = node.getAttributes();
      		if (attrList != null) {
				for (int l = 0 ; l < attrList.getLength() ; l++) {
					Node attrnode = attrList.item(l);
					// Element attribute values are quoted and passed through StringUtil.escapeXml,
					// while the document and document-type cases write name=value without quotes.
					p.print(" " + attrnode.getNodeName() + "=\"" + StringUtil.escapeXml(attrnode.getNodeValue()) + "\"");
				}
			}
      		p.println(">");

    		// Children are written in document order, each one level deeper, and the closing tag
    		// is then indented to this node's own depth.
    		if (node.hasChildNodes()) {
                for (Node tmpnode = node.getFirstChild(); tmpnode != null; tmpnode = tmpnode.getNextSibling()) {
               		printDOMTree(tmpnode,depth+1, p);
				}
			}//has childnodes

		   for (int k=0 ; k < depth ; k++)
              p.print("   ");
			p.println("</" + closingTag + ">");
		}
		break;

  		case Node.TEXT_NODE:
   			// The text value is written escaped, followed by a line break.
   			p.println(StringUtil.escapeXml(node.getNodeValue()));
   			break;

		case Node.CDATA_SECTION_NODE:
   			// A CDATA section is written as this fixed marker, without its content or a line
   			// break.
   			p.print("__*2**_____(CDATA_SECTION_NODE)");
   			break;

		case Node.COMMENT_NODE:    // A comment.
            for (int k=0 ; k < depth ; k++)
               p.print("   ");
			p.println("<!--" + node.getNodeValue() + "-->");
			// Nothing follows the switch, so returning here has the same effect as break.
			return;

        case Node.ATTRIBUTE_NODE:
			p.println("__**1*_____ (ATTRIBUTE_NODE)");
			break;

 		case Node.DOCUMENT_TYPE_NODE: {
			p.print("<" + node.getNodeName());
			closingTag = new String(node.getNodeName());

			NamedNodeMap attrList = node.getAttributes();
      		if (attrList != null) {
				for (int l = 0 ; l < attrList.getLength() ; l++) {
					Node attrnode = attrList.item(l);
					p.print(" " + attrnode.getNodeName() + "=" + attrnode.getNodeValue());
				}
			}
      		p.println(">");

    		if (node.hasChildNodes()) {
   				for (Node tmpnode = node.getFirstChild(); tmpnode != null; tmpnode = tmpnode.getNextSibling()) {
       		        printDOMTree(tmpnode,depth+1, p);
				}
			}//has child nodes

		   for (int k=0 ; k < depth ; k++)
              p.print("   ");
			// This closing tag uses print rather than println, so the next output continues on the
			// same line.
			p.print("</" + closingTag + "> <!-- DOC TYPE NODE -->");
			break;
		}

		default:
		   // Other node types, such as processing instructions and entity references, produce only
		   // this message and nothing in the file.
		   System.err.println("Unsupported node type");
	 } /*switch*/

   } /*printDOMtree*/

     /**
      * When the file cannot be opened, a message goes to standard error and nothing is written. In
      * append mode the tree is added at depth with no declaration or DOCTYPE. Otherwise the file
      * is truncated, print writes the declaration and dtd, and depth is ignored.
      */
     public void save(String filename, Node node, boolean append, int depth, String dtd) {

		if (append) {
	        FileOutputStream fileOutputStream;
	        try {
		        fileOutputStream = new FileOutputStream(filename, true);
	        } catch (Exception e) {
		        System.err.println(
			        "Cannot open file " + filename + " for write");
		        return;
	        }
	        PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(fileOutputStream, Charset.forName("ISO-8859-1")));
			printDOMTree(node, depth ,printWriter);
	        // Closing the writer flushes its buffered text to the file.
	        printWriter.close();
		}
		else {
	        FileOutputStream fileOutputStream;
	        try {
		      fileOutputStream = new FileOutputStream(filename, false);
	        } catch (Exception e) {
		       System.err.println(
			   "Cannot open file " + filename + " for write");
               return;
	        }

	        PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(fileOutputStream, Charset.forName("ISO-8859-1")));
	        print(printWriter, node, 0 , dtd);
	        printWriter.close();
	        printWriter.flush();
		}

  }

}
