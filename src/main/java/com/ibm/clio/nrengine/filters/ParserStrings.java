/*
 * Attribute names and values for the constraint XML representation, shared within this package;
 * NRElement.addChild reads KIND, NAME, TYPE and MODEL_GROUP and compares against ELEMENT_KIND to
 * merge children named "dummy" of type "Record" into a Record parent.
 */
package com.ibm.clio.nrengine.filters;

class ParserStrings {
  // Strings related to to new constraint XML representation
  public final static String FROM_REFERENCE		= "fromReference";
  public final static String FROM_TYPE			= "fromType";
  public final static String KIND				= "kind";
  public final static String NAMESPACE			= "namespace";
  public final static String TYPE				= "type";
  public final static String MODEL_GROUP		= "modelGroup";
  public final static String NAME  				= "name";
  public final static String VALUE  			= "value";
  public final static String OPTIONAL			= "optional"; 
  public final static String ELEMENT_KIND		= "element";
  public final static String ATTRIBUTE_KIND		= "attribute";
  public final static String RESTRICTION_KIND	= "Restriction";
  
  /**
   * Further names, for expressions, simple types, enumerations and original types.
   */
  public final static String EXP = "exp";
  public final static String SIMPLE_TYPE = "simpleType";
  public final static String ENUMERATION = "enumeration";
  public final static String ORIGINAL_TYPE = "originalType";
}
