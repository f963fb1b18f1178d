package com.ibm.clio.nrengine.filters;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Default implementation for XSDConstraintInfo
 */
abstract class AbstractXSDConstraintInfo implements XSDConstraintInfo {

  /** The following 3 string values represent an XPath.
   * The XPath isn't kept as a String, since major operations that we'll be performing on it will include retrieving
   * the constraint's selector. In addition, it will be easier to manage the search for the target node if we know the
   * selector independently. */

  /** String value of the constraint's name */
  public String _name;

  /** String value of XPath's context
   * Specifies the XPath that points to the FULL LIST of target node, from which the single target node will be
   * selected. This is usually a fragment of the selector.
   * e.g. "/MAML/ExperimentList/Experiment" where
   * "/MAML/ExperimentList/Experiment/BioSourceRefs/BioSourceRef" is the selector */
  public String _context;

  /** Selector
   * Specifies the XPath to the path that determines the constraint's single target node. The fields in _fields are
   * children of this node and the selector is a path from the context.
   * e.g. "/MAML/ExperimentList/Experiment/BioSourceRefs/BioSourceRef" */
  public String _selector;

  /** List of fields. Each item consists of a simple (string) XPath to a field of the _selector
   * e.g."/name" */ 
  public Vector _fields;

  
  /** constructor
   * @param name String value for the constraint's name
   * @param context String value for the constraint's context
   * @param selector String value for the constraint's selector
   */
  protected AbstractXSDConstraintInfo(String name, String context, String selector) {
	  // Without a field collection the constraint starts with an empty field list.
	  this(name, context, selector, new Vector());
  }
  
  /** constructor
   * @param name String value for the constraint's name
   * @param context String value for the constraint's context
   * @param selector String value for the constraint's selector
   * @param fields The collection of the constraint's filed XPath's
   */
  protected AbstractXSDConstraintInfo(String name, String context, String selector, Collection fields) {
	  _name = name;
	  _context = context;
	  _selector = selector;
	  // The fields are copied, so later changes to the caller's collection do not reach this
	  // object. getFields, however, hands out this internal Vector itself.
	  _fields = new Vector(fields);
  }
  
  /**
   * @return the constraint's name
   */
  public String getName() {
    return _name;
  }

  /** @return the XPath's context
   * Specifies the XPath that points to the FULL LIST of target node, from which the single target node will be
   * selected. This is usually a fragment of the selector.
   * e.g. "/MAML/ExperimentList/Experiment" where
   * "/MAML/ExperimentList/Experiment/BioSourceRefs/BioSourceRef" is the selector */
  public String getContext() {
	  return _context;
  }
    
  /** @return the constraint's selector
   * Specifies the XPath to the path that determines the constraint's single target node. The fields in _fields are children of
   * this node and the selector is a path from the context.
   * e.g. "/MAML/ExperimentList/Experiment/BioSourceRefs/BioSourceRef" */
  public String getSelector() {
	  return _selector;
  }
  
/** @return the constraint's selector as a full XPath
 * Specifies the XPath to the path that determines the constraint's single target node. The fields in _fields are children of
 * this node and the selector is a path from the context.
 * e.g. "/MAML/ExperimentList/Experiment/BioSourceRefs/BioSourceRef" */
  public String getSelectorXPath() {
	  // Context and selector are joined with a single "/". Context "/MAML/ExperimentList" and
	  // selector "Experiment" give "/MAML/ExperimentList/Experiment".
	  return (new String(getContext() + "/" + getSelector()));
  }
  
  /** @return The collection of the constraint's filed XPath's
   * @see #getFieldNumber
   */
  public  Collection getFields() {
	  return _fields;
  }

  /**
   * @return  The number of constraint's fields
   */ 
  public int getFieldNumber() {
    return _fields.size();
  }

  /** @return The collection of the constraint's filed "full" XPath's.
   * @see #getFields
   */
  public Collection getFieldsXPath() {
	  // One full path per field, in field order. Field "name" under selector path "/A/B" yields
	  // "/A/B/name".
	  Vector xpaths = new Vector(getFieldNumber());
	  String field;
	  for (Iterator f = getFields().iterator() ; f.hasNext(); ) {
	    field = (String)f.next();
	    xpaths.add(new String(getSelectorXPath() + "/" + field));
	  }
	  return xpaths;
  }
  
  /** Overriding Object's toString
   * @return string representation of the current object 
   */
  public String toString() {
	  // The name is followed directly by the Vector's bracketed list of full field paths, with no
	  // separator.
	  StringBuffer sb = new StringBuffer(getName());
	  sb.append(getFieldsXPath());
	  return sb.toString();
  }
  
}
