/*
 * Abstract named declaration holding an XSD schema fragment, stored at construction and returned
 * by getFragment; the inherited accept throws unless a subclass overrides it.
 */
package com.ibm.clio.nrengine.syntax.meta;

import com.ibm.clio.nrengine.filters.XSDSchemaFragment;

public abstract class ParticleDeclaration extends Declaration {

  protected XSDSchemaFragment _fragment;

  public ParticleDeclaration(String name, XSDSchemaFragment fragment) {
    super(name);
    _fragment = fragment;
  }

  public XSDSchemaFragment getFragment() {
    return _fragment;
  }
}
