/*
 * Swing tree node that wraps a schema type as its user object and derives, from an XPath, both the
 * label shown in the mapping tree and a key for matching paths. A node's kind (set, record or
 * choice) comes from its user object. Once dynamic inlining is switched on, the kind comes instead
 * from the user object of its first child. setXPath reads that kind to build the label, so the
 * user object, the inlining flag and the first child must be in place before setXPath is called.
 * Children added through add are ordered as attribute leaves, then other leaves, then structural
 * nodes.
 */
package com.ibm.clio.gui;

import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.nrengine.filters.XPathEngineOld;
import com.ibm.clio.nrengine.syntax.types.AtomicLabel;
import com.ibm.clio.nrengine.syntax.types.AtomicType;
import com.ibm.clio.nrengine.syntax.types.RecordType;
import com.ibm.clio.nrengine.syntax.types.SetType;
import com.ibm.clio.nrengine.syntax.types.Type;
import com.ibm.clio.nrengine.syntax.types.UnionType;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class NestedTreeNodeOld extends DefaultMutableTreeNode {
	
    private final transient static boolean debug = false;

	static final String ROOT_NODE_ID          	= "__TREEROOT__";
            static final String RECORD                	= "Record";
  	    static final String CHOICE                	= "Choice";
        static final String SET                     	= "Set";
            static final String OF                        = " of";  
        static final int UNKNOWN_NODE             = - 1;
	static final int ROOT_NODE                = 0;
	static final int SCHEMA_NODE              = 1;	
	static final int SET_NODE                 = 2;
	static final int RECORD_NODE              = 3;
	static final int UNION_NODE             = 4;
	static final int LEAF_NODE                = 5;
  
	/**
	 * Label shown in the tree, built by setXPath from the last one or two path steps and the node
	 * kind; toChocolate parses it back.
	 */
	protected String displayName;
	/**
	 * The XPath exactly as passed to setXPath; empty until then.
	 */
	protected String path;
	
  // XPath Syntax hints
  AtomicLabel label;
  public String actualXPath;
  
  SchemaWrapper schema;
  
  // For a leaf node, what string type is it? For relational, i031_emp_no:INTEGER 
  String typeLabel;

  boolean isPartOfKey;

  // For display and keeping track of dynamic structure inlining 
  boolean needsInlining;  // determine at run time
  /**
   * Stays -1 until setParentIndex is called.
   */
  int parentIndex = -1;  
  // attributes are kept first, then elements, then structures
  int firstElementIndex = 0;
  /**
   * Insertion point for the next non-attribute leaf; structural children are appended after it.
   */
  int firstStructureIndex = 0;

	/**
	 * The user object of a root built this way is the ROOT_NODE_ID string, not a schema type.
	 */
	public NestedTreeNodeOld() {
		this(ROOT_NODE_ID);
		displayName = "root";
	}

  public NestedTreeNodeOld(Object userObject) {
    this(userObject, null);
  }
		
	public NestedTreeNodeOld(Object userObject, AtomicLabel label) {
		super(userObject);
    this.label = label;
		path = "";
		displayName = "none";
		isPartOfKey = false;
		needsInlining = false;
		
	}

	public void setSchema(SchemaWrapper schema){
		this.schema = schema;
	}
	
	public SchemaWrapper getSchema(){
		return schema;
	}
	
	/**
	 * Schema, set, record and choice children are appended at the end. An attribute leaf goes at
	 * firstElementIndex, which moves both counters; other leaves go at firstStructureIndex. Adding
	 * attr A, element E, record R, then attr B yields A, B, E, R. The cast requires every child to
	 * be a NestedTreeNodeOld.
	 */
	public void add(MutableTreeNode newChild) {
	    NestedTreeNodeOld ntn = (NestedTreeNodeOld) newChild;
	    if (ntn.isSchemaNode() || ntn.isSetNode() || ntn.isRecordNode() || ntn.isUnionNode()) {
	      super.add(newChild);
	    }
	    else {
	        if (ntn.label != null && ntn.label.isAttribute()) {
	        	super.insert(newChild, firstElementIndex);
	        	firstElementIndex++;
	        	firstStructureIndex++;
	        } else {
	        	super.insert(newChild, firstStructureIndex);
	        	firstStructureIndex++;
	      }
	        
		
	    }
	}
	
	public void setXPath(String xPath){
		path = new String(xPath);
		int index = xPath.lastIndexOf("/");
		displayName = xPath.substring(index+1);
		if (displayName.equals("*")){
			// a set: name it after its parent label, except for plain dummy parents
			
			String xPathTmp = xPath.substring(0, index);
			index = xPathTmp.lastIndexOf("/");
			displayName = xPathTmp.substring(index+1);
			if (displayName.equals("*") || displayName.startsWith("dummy") && !displayName.endsWith("#"))
				displayName = SET;
			else {
			if (isUnionNode()) 
				displayName = new String(CHOICE);
			else 
				displayName = new String(displayName +": "+ SET);
			}
		} else if(displayName.equals("#")){
			// a choice: name it after its parent label, except for dummy parents
			String xPathTmp = xPath.substring(0, index);
			index = xPathTmp.lastIndexOf("/");
			displayName = xPathTmp.substring(index+1);
			if (displayName.equals("*") || displayName.startsWith("dummy"))
				displayName = new String(CHOICE);
			else {
				displayName = new String(displayName + ": " + CHOICE);
			}
		}
		
		else if (displayName.startsWith("dummy")){
			if (isUnionNode()) displayName = new String(CHOICE);
			if (isRecordNode()) displayName = new String(RECORD);
			if (isSetNode()) displayName = new String(SET);
		} else{
			if (isRecordNode()) displayName += (": " + RECORD);
			if (isUnionNode()) displayName += (": " + CHOICE);
		}
		actualXPath = strip(xPath, "/*");
	}
	
	public String getXPath(){
		return path;
	}
	
	public boolean matchesXPath(String XPath){
		
		if(actualXPath==null) return false;
		
		// strip off any "/*" from the input xpath
		String modXPath = strip(XPath, "/*");
		return (actualXPath.equals(modXPath));
	}
	
	public String toGUI(){
		return displayName;
	}
	
	/**
	 * A record labelled "emp: Record" gives "emp", and a record whose label has no colon gives
	 * "???". Sets always give "Nickname" and atomic nodes give the label itself. Any other node
	 * gives the empty string.
	 */
	public String toChocolate(){
		
		String chocName="";
		
		if (this.isRecordNode()){
			
			if (displayName.indexOf(":") < 0){
				
				// means this is of the dummy# type
				chocName = "???";
			}
			else{
				// do NOT take off the last element - this is an element and not a record
				chocName = displayName.substring(0, displayName.indexOf(":")).trim();
				
			}
			
		}
		
		else if (this.isSetNode()){
			chocName = "Nickname";
		}
		
		else{
	
			if (this.isAtomicNode()){
				chocName = displayName;
					
			}
		}
		
		return chocName;
	}
	
	public String toDataViewer(){
		return XPathEngineOld.getSuffix(this.getXPath());
	}

  /**
   * Depth alone decides: level 0 is the root and level 1 is a schema node, whatever the user
   * object is.
   */
  public boolean isRoot() {
    if (getLevel() == 0) 
      return true;
    else
      return false;
  }
  
  public boolean isSchemaNode() {
    if (getLevel() == 1) 
      return true;
    else
      return false;
  }
  
  
  /**
   * With inlining on, this and the other kind checks need at least one child, because
   * getInlinedType reads the first child.
   */
  public boolean isSetNode(){
	  if (needsDynamicInlining()) {
	    return getInlinedType() instanceof SetType;
	  } else {
	    return getUserObject() instanceof SetType;
	  }
	}
  
  
  public boolean isUnionNode(){
  	  if (needsDynamicInlining()) {
  	    return getInlinedType() instanceof UnionType;
  	  } else {
  	    return getUserObject() instanceof UnionType;
  	  }
  } 
	
  public boolean isRecordNode(){
	  if (needsDynamicInlining()) {
	    return getInlinedType() instanceof RecordType;
	  } else {
	    return getUserObject() instanceof RecordType;
	  } 
  }
	
  public boolean isAtomicNode() {
    return getUserObject() instanceof AtomicType;
  }

  public boolean isLeafNode() {
    return isLeaf();
  }
  
  /**
   * Only a leaf can count as an attribute, even if its label says otherwise.
   */
  public boolean isAttributeNode() {
  	
  	if(!isLeaf()) return false;
  	if(label == null) return false;
    return label.isAttribute();
  }
  
  public boolean isOptionalElement(){
  	if (label == null) return false;
  	return label.isOptional();
  }
  
  public void setTypeLabel(String label){
  	typeLabel = label;
  }
  
  public String getTypeLabel(){
  	return typeLabel;
  }
  
  public void setPartOfKey(boolean isPartOfKey){
  	this.isPartOfKey = isPartOfKey;
  	}

  public boolean isPartOfKey(){
  	return isPartOfKey;
  }
  
  public String toString(){
	  return new String("'" + toGUI() + "' in " + path );

  }

  protected boolean needsDynamicInlining() {
    return needsInlining;
  }

  protected void setParentIndex(int index) {
    parentIndex = index;
  }
  
 protected void setDynamicInlining(boolean isSet) {
    needsInlining = isSet;
  }
  
 // the inlined type is held by the first child
 protected Type getInlinedType() {
	  DummyTreeNode dtn = (DummyTreeNode)getFirstChild();
	  return (Type)dtn.getUserObject();
	}
 
 // removes every occurrence of pattern from s1
 protected   String strip(String s1, String pattern) {
		StringBuffer out = new StringBuffer( s1.length());
		int start = 0;
		int loc = s1.indexOf(pattern);
		while ( loc >= 0) {
			out.append( s1.substring( start, loc));
			start = loc + pattern.length();
			loc = s1.indexOf( pattern, start);
		}
		out.append( s1.substring( start));
		return out.toString();
	}
  
  
	}
