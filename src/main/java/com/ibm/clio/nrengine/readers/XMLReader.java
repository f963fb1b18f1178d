package com.ibm.clio.nrengine.readers;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.support.EngineResources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Drives the Apache parser to load and build the document
 * tree from source file.
 */
public class XMLReader {



    /**
     * Load the document model tree from the URL given
     * by parameter docfile.
     * @param docfile  url source of the document
     */
    public Node
    load(String docfile)
    throws EngineException
    {
        Document doc= null;
        // A fresh parser for each call, so no parser state carries over between loads.
        DOMParser parser= new DOMParser();
        InputStream is = null;

        try {
            parser.reset();
            // Turns off loading of external general entities.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // docfile must be a full URL such as "file:doc.xml". A bare path fails here and ends
            // in the catch below.
            URL url = new URL(docfile);
            is = url.openStream();
            InputSource xis = new InputSource(is);
            parser.parse(xis);
             doc = parser.getDocument();

        }
        catch (Exception e)
        {
             // Any failure, including a malformed URL or an I/O error, is logged as a fatal engine
             // error, and null is returned instead of throwing.
             Engine.LOG(EngineException.fatalError(e.toString(),
                        EngineResources.getString(42, docfile)));
             return null;
        }
        finally
        {
             if (is != null) {
                 try { is.close(); } catch (IOException ignored) { }
             }
        }

        return doc;
    }


    /**
     *  Loading from InputSource.
     */
    public Node 
    load( InputSource in )
    throws EngineException
    {
        Document doc= null;
        DOMParser parser= new DOMParser();

        try {
            parser.reset();
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.parse(in);
            doc = parser.getDocument();

        }
        catch (Exception e)
        {
		         // As above, failures are logged and null is returned.
		         Engine.LOG( EngineException.fatalError( e.toString(), EngineResources.getString(43)));
             return null;
        }
        return doc;
    }


    /**
     * Recursive function to remove white space siblings.
     * These are only the ignorable white spaces that
     * do not contain any other character expect white spaces.
     * They typically are followed or preceded by '>' and '<'.
     * @param parent
     */
    private void
    removeWhiteSpaceNodes(Element parent) {

        // Removes whitespace-only text nodes and recurses into child elements. Other node types
        // stay in place.
        for (Node child= parent.getFirstChild(), nextChild= null;
             child != null;
             child= nextChild)
        {
            // The next sibling is read before a possible removal, because a removed node no longer
            // links to its former siblings.
            nextChild= child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE)
            {
                if (isIgnorableWhiteSpaces(child.getNodeValue()))
                    parent.removeChild(child);
            }
            else if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                removeWhiteSpaceNodes((Element) child);
            }
        }
    }


    /**
     *  Testing string for ignorable white spaces.
     * @param string
     * @return status
     */
    private boolean
    isIgnorableWhiteSpaces(String string) {
        char c;
        for (int k= 0; k < string.length(); k++)
        {
            c= string.charAt(k);
            // Only space, tab and newline count, so text holding "\r\n" is kept. An empty string
            // counts as ignorable.
            if (c != ' ' && c != '\t' && c != '\n')
                return false;
        }
        return true;
    }

    public static void main (String argv[])
    {
    }

}
