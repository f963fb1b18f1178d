package com.ibm.clio.nrengine.filters;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.readers.XMLReader;
import com.ibm.clio.nrengine.support.EngineResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Class representing a schema file ("fragment"). It offers
 * several navigation methods and handles
 * imports and includes. It uses the DOM API for parsing.
 *
 * @see XSDNode
 */
public class XSDSchemaFragment {
  private static final boolean debug = false;
  private static final boolean debugNS = false;

  XSDSchemaImpl xsdSchema;
  XSDSchemaFragment parentFragment; // schema import hierarchy.
  String targetNS;
  String importedAsNS;
  HashMap nsPrefixes; // prefix -> namespace
  HashMap ns2FragmentsMap; // target ns -> vector(schemas)
  HashMap rootElmDefault;
  Node schemaNode; // DOM.
  XSDFilter filter;
  Vector/*String*/ rootElements; // local
  URL schemaURL;

  /**
   * Opens the specified schemaURL.
   */
  public XSDSchemaFragment(XSDSchemaImpl xsdSchema,
                           XSDSchemaFragment parent, URL schemaURL,
                           String importedIntoTNS,
                           XSDFilter filter, Vector opennedFiles)
  throws EngineException
  {
    this.xsdSchema = xsdSchema;
    this.parentFragment = parent;
    this.schemaURL = schemaURL;
    targetNS = importedIntoTNS;
    this.filter = filter;
    ns2FragmentsMap = new HashMap();
    open(opennedFiles);
  }

  protected void open(Vector opennedFiles) throws EngineException {
    // A failed load leaves schemaNode, rootElements and nsPrefixes null and targetNS as passed in,
    // and no includes are opened.
    schemaNode = loadSchemaInstance(schemaURL);
    if (schemaNode == null) return; // failed to open/parse it.
    registerNamespaces();
    registerRootElements();
    handleImports(opennedFiles);
  }

  public Node getSchemaNode() {
    return schemaNode;
  }

  protected void registerNamespaces() {
    // With no attributes at all, the URL becomes the default namespace, but targetNS keeps the
    // value passed in, which is null for an include.
    if (!schemaNode.hasAttributes())  {
      registerDefaultNS(schemaURL.toExternalForm());
      return;
    }
    NamedNodeMap attrList = schemaNode.getAttributes();
    for (int i=0; i<attrList.getLength(); i++) {
      Node attrnode = attrList.item(i);
      String attrName = attrnode.getNodeName();
      String URI = attrnode.getNodeValue();

      if (attrName.equals("targetNamespace")) {
        targetNS = new String(URI);

        // register in the schema container.
        xsdSchema.registerTargetNamespace(targetNS, this);
      }
      else if (attrName.startsWith("xmlns")) {

        int pos = attrName.indexOf(":");
        String prefix = "";
        if (pos>0)  prefix = attrName.substring(pos+1);
        // else this declares the default namespace

        if (prefix.length()==0 && URI.equals(XSDSchemaImpl.XMLSchemaNamespace)) {
          // For legacy xsd files that use the default namspace for schema
          // types instead of xsd: or xs:, we exclude the XMLSchema ns from being
          // the default ns.
        } else
          registerXMLNS(prefix, URI);
      }
    }

    // set the target NS, if not set explicitly.

    if (targetNS==null) {
      // Without a targetNamespace attribute the default namespace becomes the target. It may be
      // inherited from the parent chain. If there is none, the URL serves as both, e.g.
      // "file:/data/a.xsd".
      String defaultNS = getNamespaceForPrefix("");
      if (defaultNS == null) {
        registerDefaultNS(schemaURL.toExternalForm());
        targetNS = schemaURL.toExternalForm();
      } else {
        targetNS = defaultNS;
      }
    } else {
      String defaultNS = getNamespaceForPrefix("");
      // An undeclared default namespace falls back to the target namespace, so unprefixed names
      // resolve there.
      if (defaultNS == null) {
        registerDefaultNS(targetNS);
      }
    }
  }

  /**
   * Returns a vector of node names corresponding to
   * root elements defined in this fragment (does not consider included
   * files).
   * @see #getRootElements()
   */
  public Vector getLocalRootElements() {
    return rootElements;
  }

  /**
   * Returns a vector of names corresponding to (possible) root elements.
   * The list includes include/import schemas.
   */
  public Vector getRootElements() {
    // Names are concatenated through the include tree without removing duplicates. A file opened
    // from two branches contributes its names twice.
    Vector allRootElements = new Vector();
    allRootElements.addAll(getLocalRootElements());

    Vector includedFragments = getSchemaFiles();
    if (includedFragments.size()>0) {
      int s = includedFragments.size();
      for (int i=0; i<s; i++) {
        XSDSchemaFragment fragment = (XSDSchemaFragment)includedFragments.elementAt(i);
        Vector includedRoots = fragment.getRootElements();
        allRootElements.addAll(includedRoots);
      }
      return allRootElements;
    }
    else return allRootElements;
  }

  /**
   * Registers names of top level elements and complex types defined in this fragment.
   * After that, use getLocalRootElements() or getRootElements();
   */
  protected void registerRootElements() {
    rootElements = new Vector();
    // check for top level element or complexType tags.

    for (Node childNode=schemaNode.getFirstChild(); childNode!=null;
         childNode = childNode.getNextSibling()) {

      // endsWith matches any prefix, e.g. "xs:element", "xsd:complexType" or an unprefixed tag.
      if (childNode.getNodeName().endsWith("element")
          || childNode.getNodeName().endsWith("complexType"))
      {
        String elmName = DOMUtil.getAttributeValue("name", childNode);
        rootElements.add(elmName);
      }
    }
  }

  protected void handleImports(Vector includedFiles) throws EngineException {
    boolean topLevel = (includedFiles.size()==0);
    Node inclNode = schemaNode.getFirstChild();
    Node nextNode;
    while (inclNode != null) {

      // Matches "xs:include", "xsd:import" and so on, whatever the prefix.
      if (inclNode.getNodeName().endsWith("include")
          || inclNode.getNodeName().endsWith("import"))
      {
        // Schema file import/include!
        boolean wasImported = inclNode.getNodeName().endsWith("import");

        String schemaLocation = DOMUtil.getAttributeValue("schemaLocation", inclNode);
        if (schemaLocation == null) {
          // a missing schemaLocation occurs in some schemas.
          System.out.println(EngineException.warning(EngineResources.getString(8),
                                                     EngineResources.getString(9)));
          inclNode = inclNode.getNextSibling();
          continue;
        }
        String importedNS = null;
        if (wasImported) {
          importedNS =  DOMUtil.getAttributeValue("namespace", inclNode);
          // used only to determine the target namespace of the imported schema.
          // If this is null, we'll use the targetNS of the incl. schema.
        }
        // Taken before removeChild, because a removed node has no next sibling.
        nextNode = inclNode.getNextSibling();

        // include/import statement has been processed, we don't need it anymore.
        schemaNode.removeChild(inclNode);
        // open the included file and remember it under the specified target ns.

        File file = new File(schemaLocation);
        try {

          URL includedSchemaURL = null;
          try {
            // A local file path wins. Otherwise the location is tried as a URL. A relative name
            // like "types.xsd" throws, and is then resolved against schemaFilePath, e.g. "/data/s"
            // + "/" + "types.xsd".
            if (file.exists()) includedSchemaURL = file.toURL();
            else includedSchemaURL = new URL(schemaLocation);
          } catch (MalformedURLException mue) {
            String absLocation = (xsdSchema.schemaFilePath==null) ? "" : xsdSchema.schemaFilePath;
            absLocation = absLocation+"/"+schemaLocation;
            file = new File(absLocation);
            // file.toURL can also throw MalformedURLException, handled by the outer catch below.
            includedSchemaURL = file.toURL();
          }

          // Each `continue` still runs the finally block, which advances inclNode to the saved
          // sibling.
          if (includedFiles.contains(includedSchemaURL)) {
            continue; // already opened, avoid include loops.
          }
          // The list holds this fragment's ancestors and earlier siblings. A child gets its own
          // copy, so files opened deeper down are not seen by later siblings here.
          includedFiles.add(includedSchemaURL);

          // create a schema for this file.
          try {
            XSDSchemaFragment includedSchemaFile;
            // For an import, the targetNS derives from the 'import' element;
            // an included file has the same targetNS as the including file.
            includedSchemaFile =
                new XSDSchemaFragment(xsdSchema, this, includedSchemaURL, importedNS, filter,
                                      new Vector(includedFiles));
            if (includedSchemaFile.getSchemaNode() == null) continue; // failed to open/parse it.

            // For an include (or an import without a namespace attribute) the fragment is filed
            // under the namespace it ended up with.
            if (importedNS == null)
              importedNS = includedSchemaFile.getTargetNamespace();

            if (importedNS==null) {
              System.err.println("No target namespace defined for imported file '"
                                 +includedSchemaURL+"'.");
              continue;
            }

            // Several files can share one namespace key; they are kept in document order.
            Vector list = (Vector)ns2FragmentsMap.get(importedNS);
            if (list==null) {
              list = new Vector();
              ns2FragmentsMap.put(importedNS, list);
            }
            list.add(includedSchemaFile);
          } catch (Exception e) {
            // A failure in one included file is printed and the remaining siblings are still
            // processed.
            e.printStackTrace();
          }
        } catch (MalformedURLException mue) {
          Engine.LOG(EngineException.warning(mue.toString(),
                                             EngineResources.getString(9)));
        } finally {
          inclNode = nextNode;
        }
      } else {
        inclNode = inclNode.getNextSibling();
      }
    }
  }

  /**
   * Returns all included/imported XSDSchemaFragment objects.
   */
  public Vector getSchemaFiles() {
    // Order follows HashMap iteration over namespaces, not document order across namespaces.
    Vector list = new Vector(ns2FragmentsMap.size());
    for (Iterator fragmentLists = ns2FragmentsMap.values().iterator();
         fragmentLists.hasNext();) {
      Vector files = (Vector)fragmentLists.next();
      int s = files.size();
      for (int i=0; i<s; i++) {
        XSDSchemaFragment fragment = (XSDSchemaFragment)files.elementAt(i);
        list.add(fragment);
      }
    }
    return list;
  }

  /**
   * Returns a collection of several top level XSDNode objects (defined in this
   * fragment, or in its included files).
   */
  public Collection getTopLevelNodes() {
    Vector list = new Vector();
    for (Node node=schemaNode.getFirstChild(); node != null;
         node = node.getNextSibling()) {
      // Include/import elements were removed during loading, so only definitions and other
      // top-level tags remain.
      list.add(new XSDNode(this, node));
    }
    // add top level nodes from include/import files.

    Vector importedFiles = getSchemaFiles();
    int s = importedFiles.size();
    for (int i=0; i<s; i++) {
      XSDSchemaFragment fragment = (XSDSchemaFragment)importedFiles.elementAt(i);
      Collection importedList = fragment.getTopLevelNodes();
      list.addAll(importedList);
    }

    return list;
  }

  private Node loadSchemaInstance(URL url) throws EngineException {
    try {
      XMLReader xmlReader = new XMLReader();
      BufferedReader in =
          new BufferedReader(new InputStreamReader(url.openStream()));
      Node node;
      try {
        node = xmlReader.load(new InputSource(in));
      } finally {
        in.close();
      }
      // The fragment keeps the document element, i.e. the schema tag, not the Document.
      node = ((Document)node).getDocumentElement();
      // A WSDL file's schema is the schema element in its types element.
      if (node.getNodeName().endsWith("definitions"))
        node = WSDLFilter.findTypesSchema(node);
      return node;
    } catch (IOException ioe) {
      Engine.LOG(EngineException.warning(ioe.toString(),
                                         EngineResources.getString(9)));
      return null;
    }
  }

  // ------------------------------------------------
  //  find methods
  // ------------------------------------------------

  /**
   * Returns a node with the specified qname and particle type
   * with the specified particle tag or null.
   * The search considers all schema imported/included files,
   * according to the qname's namespace (the prefix is not actually
   * considered).
   */
  protected XSDNode findChild(String xsdParticle, Node topNode, XSDQName qName) {
    return findChildAux(xsdParticle, topNode, qName, new Vector());
  }

  /**
   * Returns a node with the specified qname and particle type
   * with the specified particle tag or null, taking into account
   * 'visited' files.
   * The search considers all schema imported/included files,
   * according to the qname's namespace (the prefix is not actually
   * considered).
   */

  protected XSDNode findChildAux(String xsdParticle, Node topNode, XSDQName qName,
                                 Vector visitedFragments)
  {
    Node rootNode = (topNode==null ? this.getSchemaNode() : topNode);

    // Local definitions are searched only when the name's namespace is this fragment's target
    // namespace.
    if (qName.getNSURI().equals(getTargetNamespace())) {
      Node nextSibling = null;
      for (Node tmpnode=rootNode.getFirstChild(); tmpnode != null;
           tmpnode = nextSibling) {
        nextSibling = tmpnode.getNextSibling();
        // A null particle matches any top-level tag.
        if (xsdParticle == null || tmpnode.getNodeName().endsWith(xsdParticle))
        {
          XSDQName tname = XSDQName.createFrom(tmpnode,
                                               "name", this);
          if (tname!=null && xsdSchema.compare(tname, qName)) {
            return new XSDNode(this, tmpnode);
          }
        }
      }
    }

    // no such node defined in the current file,
    // search imported files according to the given namespace.
    visitedFragments.add(this);
    // The result may contain this fragment itself; it is skipped below because it is already
    // visited.
    Vector fragments = deepFragmentSearch(xsdSchema, qName.getNSURI(), new Vector());

    if (fragments == null) return null;
    int s = fragments.size();
    for (int i=0; i<s; i++) {
      XSDSchemaFragment fragment = (XSDSchemaFragment)fragments.elementAt(i);
      if (!visitedFragments.contains(fragment)) {
        // avoid looping!
        XSDNode wantedNode = fragment.findChildAux(xsdParticle, null, qName, visitedFragments);
        if (wantedNode != null) return wantedNode;
      }
    }
    return null;
  }

  /**
   * Returns a vector of XSDSchemaFragment that use the specified namespace,
   * searching included/imported files.
   */
  protected Vector/*XSDSchemaFragment*/ deepFragmentSearch(XSDSchemaImpl xsdSchema,
          String uri, Vector visited)
  {
    Vector result = new Vector();
    if (getTargetNamespace().equals(uri)) {
      result.add(this);
      visited.add(this);
    }
    // The container registry is consulted only when this fragment imported nothing under that key.
    Vector fragments = (Vector)ns2FragmentsMap.get(uri);
    if (fragments == null) {
      // try the global, container table
      fragments = xsdSchema.getFragmentsForNamespace(uri);
    }

    if (fragments == null)   return result;
    for (int i=0; i<fragments.size(); i++) {
      XSDSchemaFragment fragment =
          (XSDSchemaFragment)fragments.elementAt(i);
      if (visited.contains(fragment)) continue;
      // A fragment filed under uri by an import's namespace attribute may declare another target
      // namespace. It is marked visited but not returned.
      if (fragment.getTargetNamespace().equals(uri)) {
        result.add(fragment);
        visited.add(fragment);
        // also remember fragments of this namespace reachable from here
        Vector others = fragment.deepFragmentSearch(fragment.xsdSchema, uri, visited);
        if (others != null) {
          result.addAll(others);
        }
      } else {
        visited.add(fragment);
      }
    }
    return result;
  }

  protected XSDNode findChildParticle(String xsdParticle, Node rootNode) {
    Node nextSibling = null;
    for (Node tmpnode=rootNode.getFirstChild(); tmpnode != null;
         tmpnode = nextSibling) {
      nextSibling = tmpnode.getNextSibling();
      if (tmpnode.getNodeName().endsWith(xsdParticle)) {
        return new XSDNode(this, tmpnode);
      }
    }
    return null;
  }

  // ------------------------------------------------
  //  namespace methods
  // ------------------------------------------------

  protected String getTargetNamespace() { return targetNS; }

  /**
   * The first binding of a prefix wins. A conflicting one returns false and leaves the map
   * unchanged.
   */
  protected boolean registerXMLNS(String prefix, String URI) {
    if (nsPrefixes == null) nsPrefixes = new HashMap();
    String registeredURI = (String)nsPrefixes.get(prefix);
    if (registeredURI != null) {
      // prefix already registered: succeeds only for the same namespace.
      return registeredURI.equals(URI);
    }
    nsPrefixes.put(prefix, URI);
    return true;
  }

  protected boolean registerDefaultNS(String URI) {
    return registerXMLNS("", URI);
  }

  protected boolean isXMLSchemaName(String prefix) {
    return prefix.equals(XSDSchemaImpl.XMLSchemaNamespace);
  }

  /**
   * @param prefix the xsd alias for the namespace. Take care: prefix="" is the default namespace
   * @see #getPrefixForNamespace
   */
  protected String getNamespaceForPrefix(String prefix) {
    String namespace;
    if (nsPrefixes != null) {
      namespace = (String)nsPrefixes.get(prefix);
      if (namespace != null) return namespace;
      // check if it is the default target ns...
      if (prefix.equals("") && targetNS != null)
        return targetNS;
    }
    // Imported and included fragments inherit the prefix bindings of the fragments that opened
    // them.
    if (parentFragment != null)
      return parentFragment.getNamespaceForPrefix(prefix);

    return null;
  }

  /**
   * @see #getNamespaceForPrefix
   */
  protected String getPrefixForNamespace(String uri) {
    // If several prefixes map to the same URI, which one is returned depends on HashMap order.
    for (Iterator prefixes=nsPrefixes.keySet().iterator(); prefixes.hasNext(); ) {
      String prefix = (String)prefixes.next();
      String nsURI = (String)nsPrefixes.get(prefix);
      if (uri.equals(nsURI))
        return prefix;
    }
    if (parentFragment != null)
      return parentFragment.getPrefixForNamespace(uri);
    return null;
  }

  protected String getImportedAsTargetNamespace() {
    return importedAsNS;
  }

  public String toString() {
    return new String(schemaURL.toExternalForm()+": fragments="+ns2FragmentsMap+", NSP="+nsPrefixes);
  }

}
