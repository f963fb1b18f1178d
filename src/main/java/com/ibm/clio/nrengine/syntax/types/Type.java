/*
 * Base node for type-checking types. Each carries a name and, optionally, a parent type name, a
 * resolved parent type and a subtyping code; subclasses print these through dumpSuperTypeInfo and
 * compare them through equals. The constructor checks the subtyping code whenever a parent name is
 * given, and setParentType can supply the resolved parent later. Subclasses override accept, since
 * this version throws.
 */
package com.ibm.clio.nrengine.syntax.types;

import com.ibm.clio.nrengine.filters.XSDQName;
import com.ibm.clio.nrengine.filters.XSDSchemaFragment;
import com.ibm.clio.nrengine.syntax.Node;
import com.ibm.clio.nrengine.syntax.Visitor;

/**
 *
 * Type of this class corresponds to NR-Datatype of NRC
 * hence is a partial abstract syntax tree.
 */

abstract public class Type extends Node {

  /**
   * Type name
   */
  protected String _name;

  /**
   * Type of which this is an extension
   */
  protected String _parentTypeName;
  /**
   * May stay null while _parentTypeName is set, until setParentType supplies the resolved type.
   */
  protected Type _parentType;

  /**
   * Method of extension (if any)
   */  
  protected int _subTypingMethod;

        
  //-------------------------------------------------------
  public String getName() {
    return _name;
  }
  public void setName(String name) {
    _name = name;
  }


  //-------------------------------------------------------
  public String getParentTypeName() {
    return _parentTypeName;
  }
  
  public Type getParentType() {
    return _parentType;
  }

  public void setParentType(Type parentType) {
      _parentType = parentType;
  }

  /**
   * With no parent name nothing is written. Otherwise it writes e.g. "Extension of xs:string " for
   * a parent named xs:string; a resolved TypeVariable or AtomicType parent prints itself instead
   * of the name.
   */
  protected void dumpSuperTypeInfo(StringBuffer buf, Object data) {
    if (_parentTypeName == null)
      return;
    
    if (_subTypingMethod == SubTypingMethodConstants.EXTENSION)
      buf.append("Extension of ");
    else if (_subTypingMethod == SubTypingMethodConstants.RESTRICTION)
      buf.append("Restriction of ");
    else
      throw new RuntimeException("Unknown subtyping Method");
	
    if (_parentType != null && _parentType instanceof TypeVariable) {
      ((TypeVariable)_parentType).toString(0, buf, data);
    } else if (_parentType != null && _parentType instanceof AtomicType) {
      ((AtomicType)_parentType).toString(0, buf, data);
    } else {
      buf.append(_parentTypeName);
    }
    buf.append(" ");
  }

  // compares type name, parent type and subtyping method only
  public boolean equals(Object obj) {

    if (obj == null)
      return false;
    
    if (!(obj instanceof Type))
      return false;
    Type t = (Type)obj;
    if (t._name == null) {
      if (_name != null) {
	return false;
      }
    } else if (_name == null) {
      return false;
    }
    // compare unqualified types names
    XSDQName oqname = XSDQName.createFrom(t._name, (XSDSchemaFragment) null);
    XSDQName tqname = XSDQName.createFrom(this._name, (XSDSchemaFragment) null);
    // not same if not the same
    if ( !(oqname.getName().equals(tqname.getName())) ) {
       return false;
    }
    
    // check for other type properties
    if (t._parentTypeName == null) {
      if (_parentTypeName != null){
	return false;
      }
    } else {
      if (_parentTypeName == null) {
	return false;
      }
      if (!t._parentTypeName.equals(_parentTypeName)) {
	return false;
      }
    }

    if (t._parentType == null) {
      if (_parentType != null){
	return false;
      }
    } else {
      if (_parentType == null) {
	return false;
      }

      // Resolved parents are compared recursively with equals, so the whole chain of parents is
      // checked.
      if (!t._parentType.equals(_parentType)) {
	return false;
      }
    }

    if (t._subTypingMethod != this._subTypingMethod){
      return false;
    }
    return true;
  }

  public Object accept(Visitor visitor, Object data) {
    throw new RuntimeException("Type::accept: Undefined accept method for node " + this.getClass().getName());
  }

  public int getExtensionMethod() {
    return _subTypingMethod;
  }

  /**
   * Shallow copy: the clone shares the same parent Type object.
   */
  public Object clone() {
      Type newT = (Type)super.clone();
      newT._parentTypeName = _parentTypeName; 
      newT._parentType = _parentType;
      newT._subTypingMethod = _subTypingMethod; 
      newT._name = _name;
      return newT;
  }

  public Type(String name, String parentTypeName, Type parentType, int subTypingMethod) {
    // A null name becomes "", so the name null checks in equals only matter after setName(null).
    _name = ((name == null)? "" : name);

    // Without a parent name the subtyping code is not stored and keeps its default 0 (IRRELEVANT),
    // whatever was passed.
    if (parentTypeName == null) {
      this._parentTypeName = null;
      this._parentType = null;
    } else {
      if (subTypingMethod == SubTypingMethodConstants.EXTENSION ||
	  subTypingMethod == SubTypingMethodConstants.RESTRICTION) {
	_subTypingMethod = subTypingMethod;
	this._parentTypeName = parentTypeName;
	// If a parent type has not been created yet, we will
	// share the parentTypeName for now.
	this._parentType = parentType;
      } else {
	throw new RuntimeException("UNKNOWN SUBTYPING METHOD");
      }
    }
  }
}
