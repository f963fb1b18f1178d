package com.ibm.clio.nrengine;

import java.util.Vector;

/**
 *
 * The class <code>ValueCorrespondence</code> represents a
 * value correspondence (vc) at the external level.
 *
 * A value correspondence consists of a target schema element, an
 * expression, and a set of source schema elements.  An expression
 * combines a variety of other value correspondences in order to
 * create a value for the target schema element.  The body of the
 * expression may reference only those source schema elements that are
 * included in the set of source schema elements of the value
 * correspondence.
 */

public class ValueCorrespondence implements Correspondence {

  //
  // The fields are the following:
  //
  // _vc -- the value correspondence used by the substitution
  //        engine.  At the moment, this is of type IValueCorrespondence.
  // _xternSourcePaths -- Vector of Strings representing the paths of
  //        the source variables.
  // _xternTargetPath -- a String representing the path of the
  //        target variable.
  // _annotation -- optional annotation of this VC.
  // _inEngine -- indicates whether or not this VC is known by the
  //        substitution engine.

  /**********************
   *                    *
   *                    *
   *  Member Variables  *
   *                    *
   *                    *
   **********************/
  protected IValueCorrespondence _vc;


  // Default name when constructing new value correspondences.
  protected static final String DEFAULT_FUNCTION_NAME = "functionOf";

  /**
   * The constructors store the caller's Vector and getSourcePaths returns that same object, so a
   * change made on either side shows up in toFile and functionToString.
   */
  protected Vector _xternSourcePaths = null;
  protected String _xternTargetPath = null;
  protected String _annotation = null;
  private boolean _inEngine = false;


  /**************************
   *                        *
   *                        *
   *  Constructor Methods   *
   *                        *
   *                        *
   **************************/

  protected ValueCorrespondence() {
    // _vc stays null here, so getFunctionBody, getName, toString and equals throw
    // NullPointerException until a subclass assigns it.
    _inEngine = false;
  }

  protected ValueCorrespondence(Vector/*String*/ externalSourcePaths,
                                Vector/*String*/ internalSourcePaths,
                                String externalTargetPath,
                                String internalTargetPath,
                                String functionBody) {
    _xternSourcePaths = externalSourcePaths;
    _xternTargetPath = externalTargetPath;
    _annotation = null;
    _inEngine = false;
    // createVC is overridable and runs from the constructor, so an override sees subclass fields
    // not yet initialized. Only the engine-level VC receives the internal paths; this object keeps
    // the external ones.
    _vc = createVC(internalSourcePaths,
                   internalTargetPath,
                   functionBody);
  }

  protected ValueCorrespondence(Vector/*String*/ externalSourcePaths,
                                Vector/*String*/ internalSourcePaths,
                                String externalTargetPath,
                                String internalTargetPath,
                                String functionBody,
                                String annotation) {
    _xternSourcePaths = externalSourcePaths;
    _xternTargetPath = externalTargetPath;
    _annotation = annotation;
    _inEngine = false;
    _vc = createVC(internalSourcePaths,
                   internalTargetPath,
                   functionBody);
  }

  /**
   * Factory hook for the engine-level correspondence; a subclass overrides it to build a different
   * IValueCorrespondence.
   */
  protected IValueCorrespondence createVC(Vector/*String*/ srcPaths,
                                          String trgPath, 
                                          String fncBody) {
    return new IValueCorrespondence(srcPaths,
                                    trgPath,
                                    fncBody);
  }

  
  protected IValueCorrespondence getVC() {
    return _vc;
  }

  
  /*****************
   *               *
   *               *
   *   Accessors   *
   *               *
   *               *
   *****************/

  //
  // External level method.
  //
  /**
   * Return a Vector of Strings which represent the source elements of
   * this ValueCorrespondence
   */
  public Vector/*String*/ getSourcePaths() {
    return _xternSourcePaths;
  }

  //
  // External level method.
  //
  /**
   * Return a String which represents the target element of
   * this ValueCorrespondence
   */
  public String getTargetPath() {
    return _xternTargetPath;
  }

  //
  // External level method.
  //
  /**
   * 
   * Return the function body of the underlying engine-level
   * value correspondence.
   *
   */
  public String getFunctionBody() {
    return _vc.getFunctionBody();
  }
  
  //
  // Should only be called by the substitution engine.
  //
  void setFunctionBody(String newBody) {
    _vc.setFunctionBody(newBody);
  }

  //
  // External level method.
  //
  /**
   * Return the name of this ValueCorrespondence, which should be
   * 'called', e.g., in a logical-mapping.
   */
  public String getName() {
    return _vc.getName();
  }

  //
  // External level method.
  //
  public String toString() {
    return functionToString();
  }

  //
  // External level method.
  //
  /**
   *
   * Two value correspondences are equal if their names are equal.
   * 
   * @param o an object of type ValueCorrespondence
   */
  public boolean equals(Object o) {
    // Only names are compared. An argument that is not a ValueCorrespondence throws
    // ClassCastException, and null throws NullPointerException.
    ValueCorrespondence otherVC = (ValueCorrespondence) o;
    return (getName().equals(otherVC.getName()));
  }

  public int hashCode() {
    String name = getName();
    return (name == null) ? 0 : name.hashCode();
  }

  public String toFile() {
    // One tab-separated line: comma-joined source paths, target path, function body. Sources
    // "/s/a" and "/s/b", target "/t/x" and body "f(${0},${1})" give
    // "/s/a,/s/b<TAB>/t/x<TAB>f(${0},${1})". A null body is written as "null".
    StringBuffer buf = new StringBuffer();
    // source-list
    for (int i=0; i<getSourcePaths().size(); i++) {
      if ( i > 0 ) { 
        buf.append(",");
      }
      buf.append(getSourcePaths().elementAt(i)); 
    }
    buf.append("\t");
    buf.append(getTargetPath());
    buf.append("\t");
    buf.append(getFunctionBody());
    return buf.toString();
  }

  //
  // Internal Engine method.
  //
  /**
   * 
   * Returns whether or not this value correspondence is
   * known by the substitution engine.
   * @return true if the VC is known by the engine
   */
  protected boolean isInEngine() {
    return _inEngine;
  }

  //
  // Internal Engine method.
  //
  /**
   * 
   * Set whether or not this value correspondence is
   * known by the substitution engine.
   * 
   */
  protected void setInEngine(boolean _inEngine) {
    this._inEngine = _inEngine;
  }

  //
  // Internal Engine method.
  //
  // Replaces every ${n} in the function body with the last
  // component of the n-th source path.
  //
  protected String functionToString() {
    String functionBody = getFunctionBody();
    // Without a body the value is the last step of the first source, e.g. "/s/b/c" gives "c". With
    // no sources the value is an empty string.
    if (functionBody == null) {
      if (getSourcePaths().size() == 0) {
        return "";
      }
      String xpath = (String)getSourcePaths().firstElement();
      return lastComponentOf(xpath);
    }
    StringBuffer sb = new StringBuffer();
    getSourcePaths().size();
    int pos = 0;
    int[] args = findNextArgument(functionBody, pos);
    int index = args[0];
    int argIndex = args[1];
    int nextPos = args[2];

    // Each ${n} is a zero-based index into the source paths. Body "f(${0},${1})" with sources
    // "/s/a" and "/s/b/c" yields "f(a,c)". An n outside the Vector throws
    // ArrayIndexOutOfBoundsException.
    while (index >= 0) {
      if (index > pos) {
        sb.append(functionBody.substring(pos, index));
      }
      String arg = (String)getSourcePaths().elementAt(argIndex);
      String argument = lastComponentOf(arg);
      sb.append(argument);
      pos = nextPos;
      args = findNextArgument(functionBody, pos);
      index = args[0];
      argIndex = args[1];
      nextPos = args[2];
    }

    // Copies the text after the last placeholder, or the whole body if there was none.
    sb.append(functionBody.substring(pos));
    return sb.toString();
  }

  //
  // Internal Engine method.
  //
  // Returns {start of "${", argument number, position after "}"},
  // or -1 as first element if no further argument exists.
  //
  private int[] findNextArgument(String body, int startPos) {
    int[] retArgs = new int[3];
    retArgs[0] = -1;
    int index = body.indexOf("${", startPos);
    if (index < 0) {
      return retArgs;
    }
    // A "${" with no later "}" makes endPos -1 and the substring throws. Text between them that is
    // not an integer throws NumberFormatException.
    int endPos = body.indexOf("}", index+2);
    String argNumStr = body.substring(index+2, endPos);
    Integer argNum = new Integer(argNumStr);
    retArgs[0] = index;
    retArgs[1] = argNum.intValue();
    retArgs[2] = endPos+1;
    return retArgs;
  }

  //
  // Internal Engine method.
  //
  private String lastComponentOf(String xpath) {
    // Find last occurrence of /
    int index = xpath.lastIndexOf("/");
    // A path without "/" is its own last component; a trailing "/" yields an empty string.
    if (index < 0) {
      return xpath;
    }
    return xpath.substring(index+1);
  }

  //
  // Currently returns the first Vector unchanged.
  //
  public static Vector union(Vector vcs1, Vector vcs2) {
    return vcs1;
  }

}
