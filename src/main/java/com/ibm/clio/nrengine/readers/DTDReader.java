package com.ibm.clio.nrengine.readers;

import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.writers.XMLWriter;

import java.io.File;
import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a DTD by parsing a small XML document whose DOCTYPE names the DTD file, then returns the
 * DTD content taken from the resulting DOM.
 */
public class DTDReader {

    /**
     * Load DTD through a pseudo XML document that references it.
     * @param docfile - name of file contained DTD
     * @exception EngineException - engine exception
     * @return first child node of the document type declaration
     */
    public Node load(String docfile) throws EngineException
    {
        // Drops a "file:" prefix (5 characters), so "file:a.dtd" becomes "a.dtd" and can be
        // checked as a local path.
        if (docfile.startsWith("file:"))
            docfile = docfile.substring(5);
        File f= new File(docfile);
        String fullPath = f.getAbsolutePath();
        // A missing or unreadable file is reported on standard output and gives null instead of an
        // exception.
        if ( !f.canRead() )
        {
            System.out.println("Error: Cannot Open DTD file " + fullPath);
            return null;
        }
        //construct pseudo xml document containing reference to needed DTD
        String tmpstr = new String("<?xml version=\"1.0\"?>\n<!DOCTYPE XmapDTD SYSTEM \"" + docfile +"\">");
        // The pseudo document needs a root element after the DOCTYPE to be well formed.
        tmpstr = tmpstr.concat("<personel> Robin</personel>");
        //get Document representation of this pseudo xml document
        InputSource in = new InputSource(new StringReader(tmpstr));
        XMLReader xmlReader = new XMLReader();
        Node node = xmlReader.load(in);
        System.out.println("xmlReader node = " + node + ", " + node.getNodeName());
        System.out.println("child nodes = " + node.getChildNodes());
        DocumentType docType = ((Document)node).getDoctype();
        ((Document) node).getDocumentElement();
        System.out.println("docType.getChildNodes = " + docType.getChildNodes());
        // get the first DTDelement
        Node dtdNode = ((Document)node).getDoctype().getFirstChild();
        return dtdNode;
    }
    public static void main(String argv[]) throws EngineException
    {
        DTDReader dtdReader = new DTDReader();
        // Resolved against the working directory.
        Node node = dtdReader.load("../YClio/schemas/maml.dtd");
        XMLWriter xmlWriter = new XMLWriter();
        xmlWriter.save("ProgramOutput.xml", node, false, 2, null);
        System.out.println("I read a DTD and I wrote its XML Schema representation in the outputFile");
    }
}
