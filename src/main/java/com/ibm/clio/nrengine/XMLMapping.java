package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.filters.mapping.SchemaDescription;

import java.util.Vector;

/**
 * This interface is a working representation of an XML mapping at the external level.
 */
public interface XMLMapping {

  /**
   * The Vectors are untyped; callers cast elements to the type named beside each method.
   */
  public Vector/*Type*/ getSourceSchemas();

  public SchemaDescription getTargetSchema();

  public Vector/*ValueCorrespondence*/ getValueCorrespondences();

  public Vector/*LogicalMapping*/ getLogicalMappings();
}
