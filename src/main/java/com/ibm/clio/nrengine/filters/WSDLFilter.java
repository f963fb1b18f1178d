/*
 * Converts a WSDL definitions DOM tree into a nest-relational schema tree of exp nodes, and can
 * also collect SOAP binding data. dom2nestRel drives the work: it adds a root element and a
 * __-prefixed root type, translates the top-level declarations of each types/schema block through
 * createNestRelType, then builds a Set/Record/operation chain from the parts of the message of
 * every named portType operation. After all operations, substituteTypeReferences inlines type
 * references, the top level is pruned to named types plus the root element, and
 * formatKeyDefinitions rewrites key, unique and fk nodes into selector and field paths. The
 * counter field is shared by all recursive calls to give unnamed nodes distinct dummy names.
 */
package com.ibm.clio.nrengine.filters;

import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.readers.XMLReader;
import com.ibm.clio.nrengine.syntax.types.TypeConstants;
import com.ibm.clio.nrengine.util.AssociativeArray;
import com.ibm.clio.nrengine.writers.XMLWriter;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * WSDL schema definition to nest rel format filter.
 * 
 */
public class WSDLFilter extends XSDFilter {

  /* Debug constants */
  private static final boolean debug = false;

  /**
   * Suffix for generated dummy names; incremented on every use by createNestRelType and
   * dom2nestRel and never reset, so names stay distinct across several translations done by one
   * filter instance.
   */
  private int counter;
  
  /**
   * Suffix matched against operation children to pick the response message, and against binding
   * operation children when collecting body namespaces.
   */
  protected String OUTPUT = "output";
  
  /**
   * Suffix matched against operation children in getSoapParameters to pick the request message.
   */
  protected String INPUT = "input";
  
  /**
   * Root element name used when the definitions node has no name attribute, and the only root
   * reported by findRootElements.
   */
  private String DEFINITIONS_ROOT = "definitions";  
  
  /**
   * Constructor.
   */
  public WSDLFilter() {
    counter = 0;
  }
  
  /**
   * Leaves counter at its field default of zero and hands the schema object and recursion limit to
   * XSDFilter.
   */
  public WSDLFilter(XSDSchemaImpl xsdSchema, int maxRecursiveDepth) {
    super(xsdSchema, maxRecursiveDepth);
  }
    
  /**
   * find the first child with given element and attr,element and name
   * @param element the child element to find
   * @param name the name of the child element
   * @param kind the kind
   * @param root the root element
   */ 
  protected Node findChild (String element, String name, String kind, Node root) 
  {
   
    // Scans only the direct children of root, in document order, and returns the first one that
    // passes every non-null criterion; a null criterion is ignored.
    for (Node tmpnode=root.getFirstChild(); tmpnode!=null; tmpnode=tmpnode.getNextSibling())
    {
      // The element name is compared as a suffix, so a prefixed node such as xsd:complexType or
      // wsdl:output matches complexType or output.
      if (element!=null && !tmpnode.getNodeName().endsWith(element))
	   continue;

       String tmpkind=DOMUtil.getAttributeValue("kind", tmpnode);
     
       // kind and name must match exactly; a node lacking the attribute fails whenever that
       // criterion is given.
       if (kind!=null && (tmpkind==null || !tmpkind.equals(kind)))
	    continue;

       String tname=DOMUtil.getAttributeValue("name", tmpnode);
	 
       if (name!=null && (tname==null || !name.equals(tname)))
	    continue;
	 
       return tmpnode;
    }
    
    // No child matched, which includes the case where root has no children.
    return null;
  }

  
  /*
   * Returns the atomic type name matching 'type', or null if 'type' is not atomic.
   * @param type The type.
   */
  protected String isAtomic(String type) {    
    // A null type is not atomic, which lets callers pass missing attributes straight in.
    if (type == null) {
      return null;
    }
    // Mixed text content maps to the first entry of the type name table.
    if (type.equals("#PCDATA")) {
      return TypeConstants.NAMES[0];
    }
    // Suffix matching lets prefixed names such as xsd:int match a table entry; the first of the
    // first 46 entries that is a suffix wins, so table order decides overlaps.
    for (int i = 0; i < 46; i++) {
      if (type.endsWith(TypeConstants.NAMES[i])) {
        return TypeConstants.NAMES[i];
      }
    }
    return null;
    
  }
  
  /**
   * It finds out if a name is already used for such a construct by going up the children and
   * looking at name attributes. It is used for checking if a type is defined before it
   * is used inline. If there is a name, the inline childs will be skipped.
   *
   *@param name
   *@param el the DOM element
   *@param schema the schema node
   */
  protected boolean isAlreadyDefined(XSDName name, Node el, Node schema) 
  {
    
    // A missing name cannot have an earlier definition, so the caller goes on to translate inline
    // content.
    if (name==null)
      return false;
    
    Node prevNode= el;
    Node tmpnode=el;
  
    // Climbs from el until reaching the node whose name ends with schema; prevNode ends as el's
    // ancestor directly under that node, or el itself when el is a top-level child.
    while (!tmpnode.getNodeName().endsWith("schema")) {
      prevNode=tmpnode;
      tmpnode=tmpnode.getParentNode();
    }
    
    // Only siblings that come before that top-level ancestor count, so a definition placed later
    // in the document is treated as not yet defined.
    for (tmpnode=schema.getFirstChild();tmpnode!=null; tmpnode=tmpnode.getNextSibling())
    {

      if (tmpnode==prevNode) {
	return false;
      }
      
      String tmpname=DOMUtil.getAttributeValue("name", tmpnode);
  
      if (tmpname!=null && tmpname.equals(name))
	return true;
      
    }

    return false;
  }
  
 /*
   * This function traverses a node and records all sub-types, i.e. records, unions, etc.
   * @param el The DOM element of this node.
   * @param schema The schema node.
   */
  private Node createNestRelType(Node el,Node schema) {
      
      // returnEl is the node handed back to the caller; for repeated elements it becomes a Set
      // wrapper and workEl is the nested member node, otherwise both refer to the same node.
      ElementImpl returnEl = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "exp");
      
      /*
       * Here we find out whether this to-be-nested relation uses a previously defined
       * type, i.e. have the attribute 'type' or is inlined.The difference is that in
       * the latter case there is no 'type', but a list of definitions. Therefore, 
       * things have to be treated differently.
       */
      XSDName type = XSDName.createFrom(el, "type");
                    
      String elementName = DOMUtil.getAttributeValue("name", el);
      
      // Either spelling of the null flag is accepted, nullable taking precedence when both are
      // present.
      String nillable = DOMUtil.getAttributeValue("nullable",el);
      
      if (nillable==null)
        nillable = DOMUtil.getAttributeValue("nillable",el);      
      
      // Occurrence bounds are read as raw strings; a missing maxOccurs or the exact text 1 means a
      // single value, so maxOccurs="unbounded" or "5" produces a Set.
      String maxOcc= DOMUtil.getAttributeValue("maxOccurs",el);
      
      String minOcc= DOMUtil.getAttributeValue("minOccurs",el);
      
      ElementImpl workEl;
      
      /* We are dealing with an attribute */
      if (el.getNodeName().endsWith("attribute")) {
        // Attributes are leaves: they get an atomic type and return at once, so the occurrence and
        // nullability handling below never applies to them.
        returnEl.setAttribute("name", elementName);
        returnEl.setAttribute("kind", "attribute");
        String use=DOMUtil.getAttributeValue("use", el); 
        if (type != null) {
          returnEl.setAttribute("type",isAtomic(type.getName()));
        } else {
          // An untyped attribute gets the atomic type that isAtomic finds for CDATA.
          returnEl.setAttribute("type",isAtomic("CDATA"));
        }
        
        // Only use="optional" adds the optional flag; any other value or a missing use adds
        // nothing.
        if (use!=null && use.equals("optional"))
          returnEl.setAttribute("optional", "Y");
          
	return returnEl;
      
      } 

      // Example: maxOccurs="unbounded" makes returnEl a Set holding a fresh member exp in workEl;
      // maxOccurs="1" or no maxOccurs creates no wrapper.
      if (maxOcc != null && !maxOcc.equals("1")) {
        returnEl.setAttribute("type", "Set");
        
        workEl = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "exp");
        
        returnEl.appendChild(workEl);
         
      } else {
        workEl = returnEl;
      }
      
      // The optional and nillable flags go on returnEl, the outer node, so for a Set they describe
      // the collection rather than its members.
      if (minOcc != null && minOcc.equals("0"))
        returnEl.setAttribute("optional", "Y");
       
      if (nillable != null && nillable.equals("true"))
        returnEl.setAttribute("nillable", "Y");
      
      // Holds the key, unique and fk nodes of an element until the node that will receive them is
      // known.
      Vector schemaConstrRepository = new Vector();
        
      // Stays null for untyped declarations and for non-atomic named types; this decides whether
      // the type attribute below holds an atomic name or the referenced type name.
      String atomicNestRelType = type==null ? null : isAtomic(type.getName());

      /* This is the case of a reference to a type */
      if (atomicNestRelType != null || type != null || isAlreadyDefined(type,el,schema)) 
      {              
        // This branch is taken whenever el carries a type attribute, so no inline content is
        // translated; constraints declared inside el are still copied below.
        ElementImpl actualEl;
        
        // In the Set case the member is a Record wrapping a named field, so a repeated typed
        // element item becomes Set > Record > item.
        if (workEl != returnEl) {
          
          actualEl = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "exp");
          
          workEl.appendChild(actualEl);
          
          workEl.setAttribute("type", "Record");
          
        } else {
          
          actualEl = workEl;
          
        }

        actualEl.setAttribute("name", elementName);
        
        // An atomic type is stored by its table name; otherwise the referenced type name is kept
        // for substituteTypeReferences to resolve later.
        if (atomicNestRelType != null) {
          
          actualEl.setAttribute("type", atomicNestRelType);
          
        } else {
          
          if (type == null) {
            
            actualEl.setAttribute("type", null);
            
          } else {
            
            actualEl.setAttribute("type", type.getName());
            
          }
          
        }
        
        // The suffix ype matches both complexType and simpleType, so all three levels are marked
        // as a type definition rather than an element.
        if (el.getNodeName().endsWith("ype")) {
          
          actualEl.setAttribute("kind", "type");
          returnEl.setAttribute("kind", "type");
          workEl.setAttribute("kind", "type");
          
        } else if (el.getNodeName().endsWith("element")) {
          
          actualEl.setAttribute("kind", "element");
          returnEl.setAttribute("kind", "element");
          workEl.setAttribute("kind", "element");
          
        }
       
        // Children ending in ey (key), nique (unique) or eyref (keyref) become key, unique or fk
        // nodes; all other children are ignored in this branch.
        Node tmpnode=el.getFirstChild();
        
        while(tmpnode != null) {
          
	  if (tmpnode.getNodeName().endsWith("ey") || tmpnode.getNodeName().endsWith("nique") || tmpnode.getNodeName().endsWith("eyref")) {
            
            String keyName = DOMUtil.getAttributeValue("name", tmpnode);
            
            // Every constraint must be named, since the name becomes the base of the key entries
            // that formatKeyDefinitions generates.
            if (keyName == null) {
              
              throw new RuntimeException("No key Name found");
              
            }
            
            Element keyEl;
            
            if (tmpnode.getNodeName().endsWith("ey")) {
              
              keyEl = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "key");
              
            } else if (tmpnode.getNodeName().endsWith("nique")) {
              
              keyEl = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "unique");
              
            } else {
              
              keyEl = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "fk");
	      
              // A keyref must name the key it refers to; that name is stored as ref on the fk
              // node.
              String refName = DOMUtil.getAttributeValue("refer", tmpnode);
	      
	      if (refName == null) {
		
		throw new RuntimeException("No ref Name found");
		
	      }
	      
	      keyEl.setAttribute("ref", refName);
	      
            } 
            
            keyEl.setAttribute("name", keyName);
            
	    /* create selectors and fields */
            Node tmpnode2 = tmpnode.getFirstChild();
            
	     // Only the xpath of each selector and field child is kept; whitespace text and comments
	     // are skipped, and any other child that is not a selector is recorded as a field.
	     while (tmpnode2 != null) {
              
              if (tmpnode2.getNodeName().equals("#text") || tmpnode2.getNodeName().equals("#comment")) {
                
                tmpnode2 = tmpnode2.getNextSibling();
                
                continue;
                
              }
              
              Element keyfield;
              
              if (tmpnode2.getNodeName().endsWith("elector")) {
                
                keyfield = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "selector");
                
              } else {
                
                keyfield = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "field");
                
              }
              
              String xpathExp = DOMUtil.getAttributeValue("xpath", tmpnode2);
              
              keyfield.setAttribute("xpath", xpathExp);
              
              keyEl.appendChild(keyfield);
              
              tmpnode2 = tmpnode2.getNextSibling();
            }
            
            // A deep copy of the constraint goes onto the named node actualEl, not onto the Set
            // wrapper.
            actualEl.appendChild(DOMUtil.copyTree(keyEl,true));
            
          }
          
          tmpnode = tmpnode.getNextSibling();
          
        } 

        return returnEl;
        
      } 
	
      /* else we have a compositor, i.e. the nodeName ends with "all","sequence", "choice" or "group" */

      ElementImpl actualEl;
	    
      Node complexTypeNode=null;
           
      // Model groups become structured nodes: choice gives a Union, while all, sequence and group
      // give a Record holding one translated node per child.
      if ( el.getNodeName().endsWith("all") || 
           el.getNodeName().endsWith("sequence") || 
           el.getNodeName().endsWith("choice") || 
           el.getNodeName().endsWith("group") ) {
              
        Node retNesRelType=null;
        
        if ( el.getNodeName().endsWith("choice") ) {
          
          workEl.setAttribute("type", "Union");
          
        } else {
          workEl.setAttribute("type", "Record");
        }

        /* go down the tree */
        Node tmpnode = el.getFirstChild();

        // Each non-text, non-comment child is translated recursively; a child that yields null
        // aborts the translation with an exception.
        while (tmpnode != null) {
          

          if(tmpnode.getNodeName().equals("#text") || tmpnode.getNodeName().equals("#comment")) {
            
            tmpnode = tmpnode.getNextSibling();
            
            continue;
            
          }

          retNesRelType = createNestRelType(tmpnode, schema);

          if(retNesRelType != null) {
        
            // Unnamed results such as nested model groups get a name like dummy7 from counter,
            // which marks them for collapsing or renaming later.
            String elname = DOMUtil.getAttributeValue("name",retNesRelType);
        
            if (elname==null) {
          
              ((ElementImpl) retNesRelType).setAttribute("name", ("dummy")+Integer.toString(counter++));
            
            }
                    
            workEl.appendChild(retNesRelType);

          } else {
            
            throw new RuntimeException("No complex type definition found inline "+elementName+"  "+el.getNodeName());
          }

          tmpnode = tmpnode.getNextSibling();
          
        }
        
        /* propagate the type of these nodes */
	      if (retNesRelType != null) {
          
	        // retNesRelType now holds the last translated child; its type and name decide whether
	        // the wrapper can be dropped.
	        String returnedType = DOMUtil.getAttributeValue("type", retNesRelType);
	        
          String returnedName = DOMUtil.getAttributeValue("name", retNesRelType);
          
        int children = workEl.getLength();
	     
        // A wrapper with a single member is collapsed: with no Set, the member itself is returned,
        // inheriting the group's optional and nillable flags and losing any dummy name, so
        // sequence > element x yields just x.
        if (children == 1) {
	        if (workEl == returnEl) {
	          
            String tmpNil = DOMUtil.getAttributeValue("nillable", returnEl);
          
            if (tmpNil == null) {
              tmpNil = DOMUtil.getAttributeValue("nullable", returnEl);  
            }
          
            if (tmpNil != null && tmpNil.equals("Y")) {
              ((ElementImpl) retNesRelType).setAttribute("nillable", "Y");
            }

            tmpNil = DOMUtil.getAttributeValue("optional", returnEl);
          
            if (tmpNil != null && tmpNil.equals("Y")) {
              ((ElementImpl) retNesRelType).setAttribute("optional", "Y");
            }
            
            if (returnedName.startsWith("dummy")) {
        
              ((ElementImpl) retNesRelType).removeAttribute("name");
            }

	          return retNesRelType;
	        
            } else if (returnedName.startsWith("dummy") && returnedType != null && returnedType.equals("Set")) {
	          /* deal with possible attribute constraints of the form minOccurs="1" maxOccurs="1" */

            String tmpNil = DOMUtil.getAttributeValue("nillable", returnEl);
          
            // With a Set wrapper whose single member is an unnamed Set, the inner Set is returned
            // instead, so two repetition levels become one and it takes over the outer flags.
            if (tmpNil == null) {
              tmpNil = DOMUtil.getAttributeValue("nullable", returnEl);  
            }
          
            if (tmpNil != null && tmpNil.equals("Y")) {
              ((ElementImpl) retNesRelType).setAttribute("nillable", "Y");
            }

            tmpNil = DOMUtil.getAttributeValue("optional", returnEl);
          
            if (tmpNil != null && tmpNil.equals("Y")) {
              ((ElementImpl) retNesRelType).setAttribute("optional", "Y");
            }
            
            if (returnedName.startsWith("dummy")) {
        
              ((ElementImpl) retNesRelType).removeAttribute("name");
            }
          
	          return retNesRelType;

            } else {
          
              // Otherwise the wrapper is kept and marked as an element.
              returnEl.setAttribute("kind", "element");
            
              workEl.setAttribute("kind", "element"); 

	            return returnEl;  
        
            }

          } else {

	          // Groups with more than one member keep their wrapper, marked as an element.
	          returnEl.setAttribute("kind", "element");
            
            workEl.setAttribute("kind", "element"); 
          
	          return returnEl;
          }
        
        }  else {

          // A model group with no element children leaves retNesRelType null and is rejected.
          throw new RuntimeException(elementName+"  "+el.getNodeName()+" is empty\n");
        }

      } else if (el.getNodeName().endsWith("element") || el.getNodeName().endsWith("ype") ) {                     
        /*
         * If the node is of type or element, all we need to do is to put the
         * complex type definition with the name of the actual element over
         * the current replica of the actual element. We change also the 'type' entry and
         * transfer other attributes such as 'nullable.
        */      

        /* Locate the complex type definition */
        if (el.getNodeName().endsWith("ype")) {

          // A top-level type node is its own complex type definition.
          complexTypeNode = el;

        } else if (type == null) {

          // An untyped element must carry its definition inline; the first child whose name ends
          // with ype is taken.
          Node tmpnode = el.getFirstChild();

          while (tmpnode != null && !tmpnode.getNodeName().endsWith("ype")) {
            tmpnode = tmpnode.getNextSibling();
          }

          if (tmpnode == null) {
            throw new RuntimeException("No complex type definition found inline (node = "+el.getNodeName()+"  "+DOMUtil.getAttributeValue("name", el)+")");
          }

          complexTypeNode = tmpnode;

        } else {

          // A named type is looked up among the direct children of schema by the exact name from
          // the type attribute.
          complexTypeNode = findChild("complexType", type.getName(), null, schema);

          if (complexTypeNode == null) {
            throw new RuntimeException("CANNOT FIND THE TYPE");
          }

        }

        /* Collect the key constraints; they are attached once the result node is known */
        Node tmpnode = el.getFirstChild();
        
	      // Constraints are built as in the typed branch but only collected, because the node that
	      // receives them is chosen after collapsing.
	      while (tmpnode != null) {
          
          if (tmpnode.getNodeName().endsWith("ey") || tmpnode.getNodeName().endsWith("nique") || tmpnode.getNodeName().endsWith("eyref")) {
          
            String keyName = DOMUtil.getAttributeValue("name", tmpnode);
            
            if (keyName == null) {
              
              throw new RuntimeException("No key Name found");
              
            }
            
            Element keyEl;
            
            if (tmpnode.getNodeName().endsWith("ey")) {
              
              keyEl = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "key");
              
            } else if (tmpnode.getNodeName().endsWith("nique")) {
              
              keyEl = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "unique");
              
            } else {
              
              keyEl = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "fk");
              
              String refName = DOMUtil.getAttributeValue("refer", tmpnode);
              
              if (refName == null) {
                
                throw new RuntimeException("No ref Name found");
                
              }
              
              keyEl.setAttribute("ref", refName);
              
            }
            
            keyEl.setAttribute("name", keyName);
            
            /* create selectors and fields */
            Node tmpnode2 = tmpnode.getFirstChild();
            
            while (tmpnode2 != null) {
              
              if(tmpnode2.getNodeName().equals("#text") || tmpnode2.getNodeName().equals("#comment")) {
                
                tmpnode2 = tmpnode2.getNextSibling();
                
                continue;
                
              }
              
              Element keyfield;
              
              if (tmpnode2.getNodeName().endsWith("elector")) {
                
                keyfield = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "selector");
                
              } else {
                
                keyfield = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "field");
                
              }
              
              String xpathExp = DOMUtil.getAttributeValue("xpath", tmpnode2);
              
              keyfield.setAttribute("xpath", xpathExp);
              
              keyEl.appendChild(keyfield);
              
              tmpnode2 = tmpnode2.getNextSibling();
              
            }
            schemaConstrRepository.add(keyEl);
          }

          tmpnode = tmpnode.getNextSibling();
          
	      }

        // workEl becomes a Record holding actualEl, the node named after the element; when there
        // is no Set wrapper workEl is returnEl, and the returns below hand back a child instead of
        // it.
        workEl.setAttribute("type", "Record");

        workEl.setAttribute("kind", "element");

        actualEl = new ElementImpl((DocumentImpl) el.getOwnerDocument(), "exp");

        workEl.appendChild(actualEl);

        actualEl.setAttribute("name", elementName);

        actualEl.setAttribute("type", "Record");

        // An element without a type attribute defines an anonymous type, so its node is marked as
        // a type.
        if (type == null) {
          actualEl.setAttribute("kind", "type");
        }

        /* translate the model groups of the complex type */
        Node modelGroup = null;

        // Each model group child of the complex type is translated and appended to actualEl; with
        // several, modelGroup ends as the last one.
        for (tmpnode = complexTypeNode.getFirstChild(); tmpnode != null; tmpnode = tmpnode.getNextSibling()) {

          String nodeName = tmpnode.getNodeName();

          if (nodeName.endsWith("all") || nodeName.endsWith("sequence") || nodeName.endsWith("choice") || nodeName.endsWith("group")) {

            modelGroup = createNestRelType(tmpnode, schema);

            String elname = DOMUtil.getAttributeValue("name", modelGroup);

            if (elname == null) {
              ((ElementImpl) modelGroup).setAttribute("name", ("dummy")+Integer.toString(counter++));
            }

            actualEl.appendChild(modelGroup);
          }
        }

        /* translate the attributes; they go into the model group if it is a record */
        Node retNesRelType = null;

        // Attributes are added in a second pass so they can join the last model group when it is a
        // Record; with no such group, or a Union, they sit directly under actualEl.
        for (tmpnode = complexTypeNode.getFirstChild(); tmpnode != null; tmpnode = tmpnode.getNextSibling()) {

          String nodeName = tmpnode.getNodeName();

          if (nodeName.endsWith("attribute")) {

            retNesRelType = createNestRelType(tmpnode, schema);

            String elname = DOMUtil.getAttributeValue("name", retNesRelType);

            if (elname == null) {
              ((ElementImpl) retNesRelType).setAttribute("name", ("dummy")+Integer.toString(counter++));
            }

            if (modelGroup != null && DOMUtil.getAttributeValue("type", modelGroup).endsWith("Record")) {
              modelGroup.appendChild(retNesRelType);
            } else {
              actualEl.appendChild(retNesRelType);
            }
          }
        }

        /* This is the expansion of dummy references*/
        int children = actualEl.getLength();

        // Worked case: element order with complexType > sequence leaves actualEl holding one
        // Record named dummyN; it is renamed order and moved up to replace actualEl, so the
        // sequence fields sit directly under the order node.
        if (children == 1) {

          Node child = actualEl.getFirstChild();

          String modelName = DOMUtil.getAttributeValue("name", child);

          if (modelName != null && modelName.startsWith("dummy")) {

            ((ElementImpl) child).setAttribute("name", elementName);

            actualEl.removeChild(child);

            workEl.removeChild(actualEl);

            workEl.appendChild(child);

            // With a Set wrapper the renamed member stays inside it, receives the collected
            // constraints, and the Set is returned.
            if (workEl != returnEl) {

              if (el.getNodeName().endsWith("ype")) {
                returnEl.setAttribute("kind", "type");
              }

              for (int constrIndx = 0; constrIndx < schemaConstrRepository.size(); constrIndx++) {
                Node constr = (Node) schemaConstrRepository.elementAt(constrIndx);
                child.appendChild(constr);
              }

              return returnEl;
            }

            // Without a Set the renamed member itself is returned, taking over the element's
            // nillable flag, the type kind and the constraints; the Record wrapper is dropped.
            String tmpNil = DOMUtil.getAttributeValue("nillable", returnEl);

            if (tmpNil == null) {
              tmpNil = DOMUtil.getAttributeValue("nullable", returnEl);
            }

            if (tmpNil != null && tmpNil.equals("Y")) {
              ((ElementImpl) child).setAttribute("nillable", "Y");
            }

            if (el.getNodeName().endsWith("ype")) {
              ((ElementImpl) child).setAttribute("kind", "type");
            }

            for (int constrIndx = 0; constrIndx < schemaConstrRepository.size(); constrIndx++) {
              Node constr = (Node) schemaConstrRepository.elementAt(constrIndx);
              child.appendChild(constr);
            }

            return child;
          }
        }

        // No collapse happened (several members, or a named one); in the Set case the constraints
        // go on actualEl and the whole wrapper chain is returned.
        if (returnEl != workEl) {

          if (el.getNodeName().endsWith("ype")) {
            returnEl.setAttribute("kind", "type");
          }

          for (int constrIndx = 0; constrIndx < schemaConstrRepository.size(); constrIndx++) {
            Node constr = (Node) schemaConstrRepository.elementAt(constrIndx);
            actualEl.appendChild(constr);
          }

          return returnEl;
        }

        // Without a Set the first child of workEl, which is actualEl, is returned in place of the
        // Record wrapper.
        Node child = workEl.getFirstChild();

        String tmpNil = DOMUtil.getAttributeValue("nillable", returnEl);

        if (tmpNil == null) {
          tmpNil = DOMUtil.getAttributeValue("nullable", returnEl);
        }

        if (tmpNil != null && tmpNil.equals("Y")) {
          ((ElementImpl) child).setAttribute("nillable", "Y");
        }

        if (el.getNodeName().endsWith("ype")) {
          ((ElementImpl) child).setAttribute("kind", "type");
        }

        for (int constrIndx = 0; constrIndx < schemaConstrRepository.size(); constrIndx++) {
          Node constr = (Node) schemaConstrRepository.elementAt(constrIndx);
          child.appendChild(constr);
        }

	      return child;
        
      } else {

        // Any other node name, such as annotation or any, is rejected.
        throw new RuntimeException("something wrong in node name "+el.getNodeName());
        
      }  

  }

  /**
   * Returns the base type of the specified type name. 
   */
  private String getBaseType(String type, Node schema) {
    Node tmpnode;
    String str;
 
    // Only direct children of schema with kind="type" are searched; the first with the given name
    // supplies its type attribute, so Address defined as a Record gives Record. Returns null when
    // none matches.
    for (tmpnode = schema.getFirstChild(); tmpnode!=null; tmpnode=tmpnode.getNextSibling()) {
      
      str = DOMUtil.getAttributeValue("kind",tmpnode);
      
      if (str != null && str.equals("type")) {
        
        str = DOMUtil.getAttributeValue("name", tmpnode);
        
        if (str != null && str.equals(type)) {
         
          str = DOMUtil.getAttributeValue("type", tmpnode);
         
          return str;
        }
      }
    }

    return null;
  }
  
  /**
   * copy a sub-tree
   */
  private Node copyTree(Node node) 
  {

    // Recursion base for absent nodes.
    if (node==null)
      return null;

    // The copy belongs to the source's owner document, so it can be attached anywhere in that
    // document.
    ElementImpl newnode=new ElementImpl((DocumentImpl) node.getOwnerDocument(), node.getNodeName());

    NamedNodeMap attrList=node.getAttributes();
    
    for (int l=0; l<attrList.getLength(); l++) {
      
      Node attrnode=attrList.item(l);
      
      newnode.setAttribute(attrnode.getNodeName(),attrnode.getNodeValue());
    }

    // Children are copied depth-first and in order, giving a full separate subtree.
    for (Node tmpnode=node.getFirstChild(); tmpnode!=null; tmpnode=tmpnode.getNextSibling()) {
      
      Node otherNode=copyTree(tmpnode);
      
      if (otherNode!=null)
        newnode.appendChild(otherNode);

    }

    return newnode;
  }
 
  /**
   * Substituting the type references, i.e. the nodes the type of which is not a simple type,
   * but an element that has to be deferenced
   */
  private void substituteTypeReferences(Node node, Node schema)
  {
    String type=DOMUtil.getAttributeValue("type", node);
    
    // Atomic names and the structural types Record, Set and Union are left alone; a __-prefixed
    // name is expanded unconditionally, and any other name is expanded unless isAlreadyDefined
    // reports an earlier definition.
    if (type!=null && isAtomic(type)==null && !type.equals("Record") && !type.equals("Set") && !type.equals("Union") &&
	(type.startsWith("__") || !isAlreadyDefined(XSDName.createFrom(node,type),node,schema)))
      {
	// The definition is looked up among the direct children of schema with kind="type"; a missing
	// one aborts the conversion.
	Node typeNode = findChild(null, type, "type", schema);
	
	if (typeNode==null)
	  throw new RuntimeException("I didn't find the type ["+type+"] "+node.getNodeName()+" --- "+DOMUtil.getAttributeValue("name", node));
	
	// The node takes the structural type of the definition and receives copies of all its
	// children, so the root element typed __definitions becomes a Record holding copies of the
	// message Sets.
	String typeType=DOMUtil.getAttributeValue("type", typeNode);
	
	((ElementImpl) node).setAttribute("type", typeType);
         
	for (Node tmpnode2=typeNode.getFirstChild(); tmpnode2!=null; tmpnode2=tmpnode2.getNextSibling()) 
	  node.appendChild(copyTree(tmpnode2));
	
      }
    
    // The recursion also walks the children just copied in, so references nested inside them are
    // expanded too.
    for (Node tmpnode=node.getFirstChild(); tmpnode!=null; tmpnode=tmpnode.getNextSibling()) {
      substituteTypeReferences(tmpnode, schema);
    }
    
   }
  
  /**
   * get Rid of references
   */
  private void getRidOfRef(Node node, Node schema)
  {
    // A ref node is rewritten in place: it takes the referenced name, the type of the matching
    // top-level declaration and copies of that declaration's constraint children.
    String ref=DOMUtil.getAttributeValue("ref",node);
    
    if (ref!=null) {
      
      ((ElementImpl) node).setAttribute("name", ref);
      
      Node tmpnode=null;
      
      // Only element and attribute refs are resolved, each against a direct child of schema of the
      // same kind; when no target is found the ref attribute stays and only the name is set.
      if (node.getNodeName().endsWith("element"))
	tmpnode=findChild("element", ref, null, schema);
      else if (node.getNodeName().endsWith("attribute"))
	tmpnode=findChild("attribute", ref, null, schema);
      
      if (tmpnode!=null) {
	
	String reft=DOMUtil.getAttributeValue("type", tmpnode);
	
	((ElementImpl) node).setAttribute("type", reft);
	
	((ElementImpl) node).removeAttribute("ref");
	
	for (Node t=tmpnode.getFirstChild(); t!=null; t=t.getNextSibling())
	  if (t.getNodeName().endsWith("ey") || t.getNodeName().endsWith("nique") || t.getNodeName().endsWith("eyref"))
	  {
	    Node newt=DOMUtil.copyTree(t, true);
	    node.appendChild(newt);
	  }
	
      }
    }
	
    // The recursion also visits the constraint copies appended above, since they are added at the
    // end of the child list.
    for (Node tmpnode=node.getFirstChild(); tmpnode!=null; tmpnode=tmpnode.getNextSibling())
      getRidOfRef(tmpnode, schema);
    
  }

  /*
   * Reformat key definitions and wire up key declarations with the actual key fields.
   * The format of the key, unique and fk elements is as follows:
   *
   * <key name= ... >
   *    <selector xpath = ... >
   *    <field xpath = ... >
   * </key>
   *
   * @param localRoot The DOM node of the current nest rel node with which the 
   *                  the key declarations are wired up.
   */
  protected void formatKeyDefinitions(Node localRoot,Node nesRelRoot) {
    
    XPathEngineOld xpathEngine = new XPathEngineOld();
    
    Node keyNode = localRoot.getFirstChild();
    
    while (keyNode != null) {
      
      // The next sibling is captured first because the current key node is removed and new entries
      // are inserted before it; entries inserted that way are never revisited.
      Node nextEl = keyNode.getNextSibling();
      
      // Non-constraint nodes are searched recursively so constraints at any depth are found; key
      // and unique match by suffix, fk only by exact name.
      if (!keyNode.getNodeName().endsWith("key") && !keyNode.getNodeName().endsWith("unique") && !keyNode.getNodeName().equals("fk")) {
       
        formatKeyDefinitions(keyNode, nesRelRoot);
        
        keyNode = nextEl;
        
        continue;
        
      }
      
      
      String name = DOMUtil.getAttributeValue("name", keyNode);
      
      Node selector = keyNode.getFirstChild();
      
      while (selector != null) {
      
        // multiplicity restarts at zero for each selector child, so entry names run name_0, name_1
        // and so on per selector.
        int multiplicity = 0;
        
        if (selector.getNodeName().endsWith("selector")) {

          String xpath = DOMUtil.getAttributeValue("xpath", selector);
 
          if (xpath == null) {
            
            throw new RuntimeException("XPath in selector cannot be null");
            
          }
          
          // The xpath is resolved from localRoot, the node holding the constraint, within
          // nesRelRoot; each result is a Vector of nodes, and the selector must match at least
          // once.
          Vector selectorPaths = xpathEngine.resolveXPath(xpath, localRoot, nesRelRoot); 
          if (selectorPaths.size() == 0) {
            
            throw new RuntimeException("Selector xpath expression "+xpath+" IN KEY "+name+" couldn't evaluate to true");
            
          }
         
          for (int selEvalIndx = 0; selEvalIndx < selectorPaths.size(); selEvalIndx++) {
            
            Node selectorNode = null;
            
            // One key entry is generated per selected node: key k whose selector matches two nodes
            // yields k_0 and k_1, both inserted before the original key node.
            ElementImpl newKeyEntry = new ElementImpl((DocumentImpl) nesRelRoot.getOwnerDocument(), keyNode.getNodeName());
           
            newKeyEntry.setAttribute("name", name+"_"+multiplicity++);

	        if (keyNode.getNodeName().equals("fk")) { 
              newKeyEntry.setAttribute("ref", DOMUtil.getAttributeValue("ref", keyNode));
	        }

            localRoot.insertBefore(newKeyEntry, keyNode);
            
            Vector selPath = (Vector) selectorPaths.elementAt(selEvalIndx);
            
            // The last node of the path is the selected node; field paths are resolved relative to
            // it.
            selectorNode = (Node) selPath.elementAt(selPath.size() - 1);
            
            ElementImpl selectorEl = new ElementImpl((DocumentImpl) nesRelRoot.getOwnerDocument(), "selector");
            
            newKeyEntry.appendChild(selectorEl);
            
            // The path is recorded as comp nodes copying kind, name and type; a named type
            // reference is replaced by the type getBaseType finds for its definition.
            for (int selPathComp = 0; selPathComp < selPath.size(); selPathComp++) {
              
              Node comp = (Node) (selPath.elementAt(selPathComp));
              
              ElementImpl compEl = new ElementImpl((DocumentImpl) nesRelRoot.getOwnerDocument(), "comp");
              
              selectorEl.appendChild(compEl);
              
              String elname = DOMUtil.getAttributeValue("name", comp);
              
              String type = DOMUtil.getAttributeValue("type", comp);
              
              String kind = DOMUtil.getAttributeValue("kind",comp);
              
              if (kind != null) {
                
                compEl.setAttribute("kind", kind);
                
              }
              
              if (elname != null) {
                
                compEl.setAttribute("name", elname);
                
              }
              
              if (type != null) {
                
                if (type.equals("Set") || type.equals("Union") || type.equals("Record") || isAtomic(type) != null) {
                  
                  compEl.setAttribute("type", type);
                  
                } else {
                  
                  compEl.setAttribute("type", getBaseType(type, nesRelRoot));
                  
                }
                
              }
              
            }
            
            // Every field child is resolved from the selected node; each match adds one field path
            // to this key entry, so a field matching twice yields two field paths.
            Node fieldNode = keyNode.getFirstChild();
            
            while (fieldNode != null) {
            
              if (fieldNode.getNodeName().endsWith("field")) {
               

                xpath = DOMUtil.getAttributeValue("xpath", fieldNode);
                
                if (xpath == null) {
                  
                  throw new RuntimeException("xpath field is null in field");
                  
                }
                
                Vector fieldPaths = xpathEngine.resolveXPath(xpath, selectorNode, nesRelRoot);
                
                // A field that matches nothing aborts the conversion.
                if (fieldPaths.size() == 0) {
                  
                  throw new RuntimeException("PATH expression '"+xpath+"' couldn't be evaluated .....");
                  
                }
               
                for (int fieldEvalIndx = 0; fieldEvalIndx < fieldPaths.size(); fieldEvalIndx++) {
                 
                  Vector path = (Vector) (fieldPaths.elementAt(fieldEvalIndx));
                  
                  ElementImpl pathEl = new ElementImpl((DocumentImpl) nesRelRoot.getOwnerDocument(), "field");
                  
                  newKeyEntry.appendChild(pathEl);
                  
                  for (int i = 0; i < path.size(); i++) {
                    
                    Node comp = (Node) (path.elementAt(i));
                    
                    ElementImpl compEl = new ElementImpl((DocumentImpl) nesRelRoot.getOwnerDocument(), "comp");
                    
                    pathEl.appendChild(compEl);
                    
                    String elname = DOMUtil.getAttributeValue("name", comp);
                    
                    String type = DOMUtil.getAttributeValue("type", comp);
                    
                    String kind = DOMUtil.getAttributeValue("kind",comp);
             
                    if (kind != null) {
                
                      compEl.setAttribute("kind", kind);
                
                    }
               
                    if (elname != null) {
	          
                      compEl.setAttribute("name", elname);
                
                    }
                    
                    if (type != null) {
                      
                      if (type.equals("Set") || type.equals("Union") || type.equals("Record") || isAtomic(type) != null) {
                        
                        compEl.setAttribute("type", type);
                        
                      } else {
                      
                        compEl.setAttribute("type", getBaseType(type, nesRelRoot));
                      
                      }
                        
                    }
                  
                  }
                  
                }
                
              }
              
              fieldNode = fieldNode.getNextSibling();
              
            }
            
          }
          
        }
        
        selector = selector.getNextSibling();
        
      } 
     
      // The original declaration is dropped once all its expanded entries exist.
      localRoot.removeChild(keyNode);
      
      keyNode = nextEl;
      
    } 
    
  }
  
  /**
   * Creates a node with the given properties and returns the created node.
   */
  private Node createNode(Node definition, String kind, String name, String type, String optional) {
    ElementImpl returnEl;
    
    // Builds a bare exp node; type is set even when null, while name, kind and optional are set
    // only when given.
    returnEl = new ElementImpl((DocumentImpl) definition.getOwnerDocument(), "exp");
            
    if (name != null) {
      returnEl.setAttribute("name",name);
    }
    
    returnEl.setAttribute("type",type);
    
    if (kind != null) {
      returnEl.setAttribute("kind",kind);
    }
    
    if (optional != null) {
      returnEl.setAttribute("optional",optional);
    }
    
    return returnEl;
  }
  
  /**
   * Returns the first schema element in the types element of a WSDL definitions node, or null.
   */
  static Node findTypesSchema(Node definition) {
    // Returns the first schema found, searching types elements in document order.
    for (Node types = definition.getFirstChild(); types != null; types = types.getNextSibling()) {
      if (types.getNodeName().endsWith("types")) {
        for (Node schema = types.getFirstChild(); schema != null; schema = schema.getNextSibling()) {
          if (schema.getNodeName().endsWith("schema"))
            return schema;
        }
      }
    }
    return null;
  }

  /**
  * Adds the types definitions in this WSDL file.
  */
  private void addTypes(Node definition, Node nesRelRoot) {
    Node tmpnode;
    Node tmpnode2;
    Node tmpnode3;  
    Node returnedNode;
        
    /* Process all child nodes of the definition node */
    for (tmpnode = definition.getFirstChild(); tmpnode != null; tmpnode = tmpnode.getNextSibling()) {
        
        // Only the schema blocks inside types elements are translated here; message, portType and
        // other definitions children are left to dom2nestRel.
        if (tmpnode.getNodeName().endsWith("types")) {
            
            for (tmpnode2 = tmpnode.getFirstChild(); tmpnode2 != null;
                                                   tmpnode2 = tmpnode2.getNextSibling()) {
              
                if (tmpnode2.getNodeName().endsWith("schema")) {
                   
                    for (tmpnode3 = tmpnode2.getFirstChild(); tmpnode3 != null;
                                                            tmpnode3 = tmpnode3.getNextSibling()) {
                       
                        // Top-level elements and types are translated with the definitions node as
                        // the lookup scope, and the results become top-level nest-rel nodes.
                        if (tmpnode3.getNodeName().endsWith("lement") || tmpnode3.getNodeName().endsWith("ype")) {
                            returnedNode = createNestRelType(tmpnode3,definition);
				
                            if(returnedNode != null) {
                                nesRelRoot.appendChild(returnedNode);
                            }
                        }
                    }
                }
            }
        }
    }        
  }   
  
 Vector findRootElements(Node schemaNode) {
    // The list ignores schemaNode and holds one entry, the definitions root name.
    Vector rootNames = new Vector(1);
    rootNames.add(DEFINITIONS_ROOT);
    return rootNames;
  }   
  
  /**
   * Given a Schema definition node, it returns the corresponding nsd node.
   * @param schemaNode DOM Node representing a schema definition.
   * @return A DOM Node representing a nest-relational representation of the schema.
   */
  Node translate(Node schemaNode, String selectedRoot, String givenName, boolean ignoreConstraints) throws EngineException
  {
    // Only output messages are translated; selectedRoot, givenName and ignoreConstraints do not
    // affect the result.
    Node nsdNode = dom2nestRel(schemaNode, "output");
    return nsdNode;
  }
  
  /**
   * Converts the operations of a WSDL definitions node into a nest-rel schema.
   * @param schema The WSDL definitions node.
   * @param inOrOutput Name suffix of the operation child ("input" or "output") whose message is used.
   */
  public Node dom2nestRel(Node schema, String inOrOutput) throws EngineException {
    
    new XMLWriter();
      
    /*
     * We create the elements of the nest rel schema
     */
    
    ElementImpl nesRelRoot = new ElementImpl((DocumentImpl) schema.getOwnerDocument(),"schema");
    
    String outputName = null;
    String operationName = null;
    String rootElement;   
 
    // The definitions name labels the root element, falling back to definitions.
    rootElement = DOMUtil.getAttributeValue("name", schema);
       
    if (rootElement == null) {
      rootElement = DEFINITIONS_ROOT;
    }
    
    // The root element refers to a type named with a __ prefix, e.g. StockQuote typed
    // __StockQuote; substituteTypeReferences later inlines that type and the pruning loop drops
    // it.
    Node rootEl = createNode(schema,"element",rootElement,"__"+rootElement,null);
        
    if(rootEl != null) {
      nesRelRoot.appendChild(rootEl);
    }
    
    // This Record collects one Set per matched message and is the type the root element refers to.
    Node rootNode = createNode(schema,"type","__"+rootElement,"Record",null);
     
    if(rootNode != null) {
      
      nesRelRoot.appendChild(rootNode);
    }
    

    // Top-level schema declarations are added before the operations so their named types exist
    // when references are substituted.
    addTypes(schema,nesRelRoot);
    
    // scan all the nodes of the schema
    for(Node actNode = schema.getFirstChild(); actNode != null; actNode = actNode.getNextSibling()) {
      
      // Only portType children carry the abstract operations; they are scanned in document order.
      if(!actNode.getNodeName().endsWith("portType")) {
        continue;
      }
 
	       
      // Scan all the operations that are inside
      // <definitions> <portType> </portType> </definition>
      for(Node actChildNode = actNode.getFirstChild(); actChildNode != null; actChildNode = actChildNode.getNextSibling()) {
        
        if(!actChildNode.getNodeName().endsWith("operation")) {
          continue;
        }
        
        
        // Unnamed operations are skipped, since the name labels the operation Record.
        if(DOMUtil.getAttributeValue("name", actChildNode) == null) {
          
          continue;
          
        }
        
        operationName = DOMUtil.getAttributeValue("name",actChildNode);

        // Find the input or output of the operation
        Node outputOfOperation = findChild(inOrOutput,null,null,actChildNode);
        // The first child whose name ends with inOrOutput names the message to translate;
        // operations without one contribute nothing.
        if(outputOfOperation != null) {
           
          outputName = DOMUtil.getAttributeValue("message",outputOfOperation);
              
          if(outputName == null) {
	      	
	          throw new RuntimeException("We have no root element");
           
          } 
                        
	        // A prefixed reference such as tns:GetQuoteResponse is reduced to the text after the
	        // first colon, GetQuoteResponse, to match message names.
	        if(outputName.indexOf(":") >= 0) {
	      		
	          outputName = outputName.substring(outputName.indexOf(":")+1);
	                    	
	        }
   
	      // Refs are resolved across the whole definitions tree before parts are translated, so
	      // ref-based declarations arrive with a name and a type.
	      getRidOfRef(schema, schema);
              
        // process all the elements
        for(Node tmpnode = schema.getFirstChild(); tmpnode != null; tmpnode = tmpnode.getNextSibling()) {
	
          String elementName = DOMUtil.getAttributeValue("name",tmpnode);
	      	
	        // Only messages whose name equals the reference are used; each such message adds its
	        // own Set.
	        if(!outputName.equals(elementName) || !tmpnode.getNodeName().endsWith("message")) {
	      		
	          continue;
	      		
	          }

          // Create a set definition
	        Node setNode = createNode(schema, null, ("dummy")+Integer.toString(counter++),"Set","Y");
      

	        // Each message adds the chain Set (optional, dummy-named) > Record element > Record
	        // named after the operation, under the root type.
	        if(setNode != null) {
	      		
	          rootNode.appendChild(setNode);
	      		
	          }
          
	          // Create a record definition
	          Node recordNode = createNode(schema,"element",null,"Record",null);
	      
	          if(recordNode != null) {
	        
	            setNode.appendChild(recordNode);
	        
            }

	          // Create the operation definition
	          Node operationNode = createNode(schema,"element",operationName,"Record",null);
	      
	          if(operationNode != null) {
	        
	            recordNode.appendChild(operationNode);
	        
            }
	        
              
	          // for each part of the message
            for(Node tmpnode2 = tmpnode.getFirstChild(); tmpnode2 != null; tmpnode2 = tmpnode2.getNextSibling()) {
	          
              // Parts are the only translated children of a message.
              if(!tmpnode2.getNodeName().endsWith("part")) {
	          
	              continue;
	          
              }
              
	            new ElementImpl((DocumentImpl) tmpnode2.getOwnerDocument(),"exp"); 

	            String partType = DOMUtil.getAttributeValue("type", tmpnode2);
	           
              
              // A part declared by element gets that element name as its type, so
              // createNestRelType takes its typed-reference branch.
              if(partType == null) {
	            
                partType = DOMUtil.getAttributeValue("element",tmpnode2);              
	            
                ((ElementImpl) tmpnode2).setAttribute("type", partType);

              }
	      	
              // Atomic and non-atomic parts are translated the same way; each result becomes a
              // field of the operation Record.
              String atomicNestRelType = isAtomic(partType);
                	
              if(atomicNestRelType != null) {
	              
                Node returnedNode = createNestRelType(tmpnode2, schema);
                
                if(returnedNode != null) {
                
                  operationNode.appendChild(returnedNode);
                 
              }
              
              } else {
              
                Node returnedNode = createNestRelType(tmpnode2, schema);
                
                if(returnedNode != null) {
                
                  operationNode.appendChild(returnedNode);
                
                }
              
            }
	            
          }
          
        }

        }
     
     }
   
    }

      // This step, the cleanup and formatKeyDefinitions run once, after the operations of all
      // portTypes were added.
      substituteTypeReferences(nesRelRoot, nesRelRoot);
      
      /* Keep only the named types and the root element */
      for (Node tmpnode = nesRelRoot.getFirstChild(); tmpnode!=null;) {
     
        // Pruning keeps top-level nodes of kind type whose names lack the __ prefix, plus the root
        // element; everything else, including the __ root type whose content substitution already
        // copied into the root, is removed.
        Node nextChild = tmpnode.getNextSibling();
      
        String kind = DOMUtil.getAttributeValue("kind", tmpnode);
      
        String name = DOMUtil.getAttributeValue("name",tmpnode);
      
        if (!kind.equals("type") || name.startsWith("__")) {
		
	        if (name != null && kind.equals("element") && name.equals(rootElement)) {
	      
		        tmpnode = nextChild;
	      
		        continue;
          
	        }
	
	        nesRelRoot.removeChild(tmpnode);
        
	        tmpnode = nextChild;
          
	      }
      
          tmpnode = nextChild; 
	  
      }
    
      // Key declarations are rewritten last, once the tree has its final shape, since their xpaths
      // are resolved against it.
      formatKeyDefinitions(nesRelRoot, nesRelRoot);
   
    return nesRelRoot;
  }
  
 /**
  * Loads the specified file as a nest rel resource.
  * @param filename the file to load
  */
  public Node load(String filename) throws EngineException {
    // The file is parsed into a DOM document and translation starts at its document element, the
    // definitions node.
    XMLReader xmlReader = new XMLReader();
    Node node = xmlReader.load(filename);

    node = ((Document)node).getDocumentElement();

    node = dom2nestRel(node, OUTPUT); // OUTPUT is "output"
    
    return node;
  }

  /**
   * Returns the input parameters of the specified WSDL file and collects its SOAP binding data.
   * @param filename Specifies the WSDL file name.
   * @param soapFnUrn Receives the body namespace of each operation.
   * @param soapFnAction Receives the SOAP action of each operation.
   * @param soapUrl Receives the service address location.
   * @return A nest-rel Node containing the input parameters of the operations.
   */
  public Node getSoapParameters(String filename, AssociativeArray soapFnUrn, AssociativeArray soapFnAction, Vector soapUrl) throws EngineException {
    XMLReader xmlReader = new XMLReader();
    Node node = xmlReader.load(filename);
    
    node = ((Document)node).getDocumentElement();
    
    // Parameters come from the input messages of the operations, unlike load, which uses output
    // messages.
    Node inputNode = dom2nestRel(node, INPUT); // INPUT is "input"
    
    new XMLWriter();
    
    new ElementImpl((DocumentImpl) node.getOwnerDocument(),"schema");

    String soapurl=null;

    // One scan of the definitions children fills the three collectors: binding children give
    // actions and namespaces, service children give addresses.
    for(Node actNode = node.getFirstChild(); actNode != null; actNode = actNode.getNextSibling()) {

       
      if(actNode.getNodeName().endsWith("binding")) {
	      	
        // Scan all the operations that are inside
        // <definitions> <binding> </binding> </definition>
        for (Node operationNode2 = actNode.getFirstChild(); operationNode2 != null;
	          operationNode2 = operationNode2.getNextSibling()) {
   
          if(!operationNode2.getNodeName().endsWith("operation")) {
            continue;
          }	
          
          if(DOMUtil.getAttributeValue("name", operationNode2) == null) { 
            continue;		
          }
		
          // The first child whose name ends with operation, e.g. soap:operation, supplies the
          // soapAction; a missing action is stored as an empty string under the operation name.
          Node outputOfOperation = findChild("operation",null,null,operationNode2);
          try{      		
		        
              if ( DOMUtil.getAttributeValue("soapAction",outputOfOperation) != null) {
	              soapFnAction.addElement(DOMUtil.getAttributeValue("name",operationNode2),DOMUtil.getAttributeValue("soapAction",outputOfOperation));
              } else {
	              soapFnAction.addElement(DOMUtil.getAttributeValue("name",operationNode2),""); 
                }
		
	        } catch (Exception e) { 
              // If reading the action throws, the operation is skipped and records neither an
              // action nor a namespace.
              continue;
          } 
   
          for (Node outputNode = operationNode2.getFirstChild();  outputNode != null;
		       outputNode = outputNode.getNextSibling()) {
		    
            // Body namespaces are read from the output child of each binding operation, even
            // though the returned parameters describe inputs.
            if(!outputNode.getNodeName().endsWith(OUTPUT)) {
              continue;
            }

           
            // The body child gives the namespace, or an empty string; a failure while reading it
            // is ignored and the operation gets no namespace entry.
            Node outputOfOperation2 = findChild("body",null,null,outputNode);
            
            try{
 
               if ( DOMUtil.getAttributeValue("namespace",outputOfOperation2) != null) {
	               soapFnUrn.addElement(DOMUtil.getAttributeValue("name",operationNode2),DOMUtil.getAttributeValue("namespace",outputOfOperation2));
               } else {
	               soapFnUrn.addElement(DOMUtil.getAttributeValue("name",operationNode2),""); 
               }
	        } catch (Exception e) { }
          } 
		
        }
      } else if(actNode.getNodeName().endsWith("service")) {
        
        for (Node portNode = actNode.getFirstChild(); portNode != null; portNode = portNode.getNextSibling()) {
		
          if(!portNode.getNodeName().endsWith("port")) {
                   
            continue;
		 	    
          } 
		
          // Within each service only the first port with an address child is used; its location,
          // when present, is added to soapUrl, so each service contributes at most one URL.
          Node addressNode = findChild("address",null,null,portNode);
          
          if (addressNode == null) {
            continue;
          }
          
          soapurl = DOMUtil.getAttributeValue("location",addressNode);
          
          if (soapurl != null) {
            soapUrl.add(soapurl);
          }
          
          break;
              		
        }
      }    
    }
 
      // The SOAP data reaches the caller through the passed-in collections; only the input schema
      // is returned.
      return inputNode;
  }
}
