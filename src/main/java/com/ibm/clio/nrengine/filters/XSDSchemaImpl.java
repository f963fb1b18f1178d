package com.ibm.clio.nrengine.filters;

import com.ibm.clio.nrengine.EngineCallBackInterface;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.syntax.meta.Statements;
import com.ibm.clio.nrengine.util.OSet;
import com.ibm.clio.nrengine.util.Pair;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;

/**
* Class representing a schema document. A schema document groups
* together several schema fragments/files (related to import/include
* elements). To obtain the actual schema program, use loadSchemaRoot().
* To obtain the unified schema document (just raw objects), use getProcessedSchema().
*
* @see XSDSchemaFragment
*/
public class XSDSchemaImpl implements XSDSchema {
    private static final boolean debug = false;
    private static final boolean debugNS = false;

    /**
    * Namespace URI of the special xsd namespace which contains schema types (eg xsd:anyType).
    */
    public static final String XMLSchemaNamespace = "http://www.w3.org/2001/XMLSchema";

    XSDSchemaFragment rootFragment;
    Node nsdRoot = null;

    XSDFilter filter;

    URL schemaURL;
    String schemaFilePath; // The directory from which the root schema file was loaded, for
    /// resolving relative paths in the case of import/include.

    /// union of constraint objects from the entire fragments tree
    XSDConstraintManager constrMgr = new XSDConstraintManager();

    Vector/*XSDSchemaFragment*/ concreteSchemas;

    /**
     * Filled during parsing, only by fragments with an explicit targetNamespace attribute. A
     * namespace can list several fragments, e.g. a file and its includes.
     */
    Hashtable/*URI -> Vector (fragment)*/tnsRegistry;

    XSDSchemaImpl() {
        tnsRegistry = new Hashtable();
    }

    /**
    * @param maxRecursiveDepth how many levels of tree should actually be created.
    */
    public XSDSchemaImpl(URL schemaURL, int maxRecursiveDepth) throws IOException, EngineException {
        // tnsRegistry must exist before any fragment is parsed, since fragments register
        // themselves while being constructed.
        this();

        // The filter is created first because the root fragment and every included fragment
        // receive it at construction.
        filter = new XSDFilter(this, maxRecursiveDepth);
        this.schemaURL = schemaURL;
        rootFragment = createRootSchemaFragment(schemaURL);
    }

    public URL getURL() {
        return schemaURL;
    }

    /**
    * Returns the schema target namespace; may return null.
    */
    public String getTargetNamespace() {
        return rootFragment.getTargetNamespace();
    }

    /**
    * Returns a collection of the target namespace URIs for this schema.
    */
    public Collection getTargetNamespaces() {
        // Namespaces a fragment derived from its default namespace or URL are not registered, so
        // they are absent here.
        return tnsRegistry.keySet();
    }

    public String getNSPrefixFor(String nsURI) {
        return rootFragment.getPrefixForNamespace(nsURI);
    }

    /**
    * Returns the names of possible root elements, including those of
    * included/imported files.
    *
    * @return possible root element names.
    */
    public List getRootElements() {
        return rootFragment.getRootElements();
    }

    /**
    * Loads and translates an xsd schema into an NR program.
    * @see Dom2ApiSchemaTranslator
    * @param isSourceOrTarget the role of the schema (source or target)
    */
    public Pair loadSchemaRoot(String rootElementName, String desiredName, int isSourceOrTarget,
        boolean ignoreConstraints, EngineCallBackInterface callBack) throws EngineException {
        if (callBack != null) callBack.progressReport("Parsing schema...");

        OSet recursiveTypes = new OSet();
        // recursiveTypes is filled by the filter and then read by createProgram, so translation
        // must come first.
        nsdRoot = filter.translate(rootFragment, rootElementName, desiredName, ignoreConstraints,
                recursiveTypes);

        if (callBack != null) callBack.progressReport("Creating statements...");

        Dom2ApiSchemaTranslator translator = new Dom2ApiSchemaTranslator();
        Statements stmts = translator.createProgram((NRElement)nsdRoot, isSourceOrTarget,
                recursiveTypes);

        // Also collect the schema constraints.

        Vector[] constraints =
        {
            new Vector(), new Vector(), new Vector()
        };
        translator.createSchemaConstraints(constraints, nsdRoot, isSourceOrTarget);

        return new Pair(stmts, constraints);
    }

    /**
    * Returns the DOM representation of the processed schema file.  Will be non-null
    * after a call to loadSchemaRoot.
    *
    * @see Dom2ApiSchemaTranslator
    * @see XSDFilter
    */
    public Node getProcessedSchema() {
        // Null until loadSchemaRoot or setProcessedSchema has run.
        return nsdRoot;
    }

    void setProcessedSchema(Node nsdRoot) {
        this.nsdRoot = nsdRoot;
    }

    /**
    * Returns the constraint manager for this schema.
    */
    public XSDConstraintManager getConstraintManager() {
        return this.constrMgr;
    }

    // ---------------------------------------------------
    //  global definitions
    // ---------------------------------------------------
    /**
    * Compares two names by their full names, which translates
    * prefixes into namespace uris.
    */
    protected boolean compare(XSDQName name1, XSDQName name2) {
        // Equality rests on the full names alone, so the two prefixes themselves need not match.
        if (name1.getFullName(this).equals(name2.getFullName(this)))  return true;
        return false;
    }

    /**
    * Creates the xml document object (tree) for this schema document,
    * while also creating all included files (for import/include).
    */
    protected XSDSchemaFragment createRootSchemaFragment(URL schemaURL) throws EngineException {
        String filename = schemaURL.getFile();
        schemaFilePath = null;
        // schemaFilePath is set only when the URL path names an existing local file, e.g.
        // "file:/data/s/main.xsd" gives "/data/s". Otherwise relative includes resolve against
        // "/".
        if (filename != null) {
            File f = new File(filename);
            if (f.exists())
                schemaFilePath = f.getParent();
        }
        XSDSchemaFragment fragment = null;
        // The empty list of opened files marks this as the top of the include tree.
        fragment = new XSDSchemaFragment(this, null, schemaURL, null, filter, new Vector());
        return fragment;
    }

    /**
    * Registers a target namespace for the schema document; this allows finding
    * files that DIRECTLY belong to a certain namespace (not via an alias ns).
    */
    protected void registerTargetNamespace(String uri, XSDSchemaFragment fragment) {
        Vector v =(Vector)tnsRegistry.get(uri);
        if (v==null) {
            v = new Vector(3);
            tnsRegistry.put(uri, v);
        }
        v.add(fragment);
    }

    /**
    * Returns the list of fragments (included files) directly associated with
    * this namespace. Might be null for a ns that does not belong to this schema.
    */
    protected Vector getFragmentsForNamespace(String uri) {
        // Returns the registry's own vector, which lists only fragments whose targetNamespace
        // attribute equals uri.
        return(Vector)tnsRegistry.get(uri);
    }

    public XSDFilter getFilter() {
        return filter;
    }

}
