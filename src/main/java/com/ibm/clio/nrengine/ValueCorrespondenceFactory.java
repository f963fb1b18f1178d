/*
 * Declares access to engine-level value correspondences: listing them all, fetching one by name,
 * and adding one, which may throw EngineException.
 */
package com.ibm.clio.nrengine;

import java.util.Vector;

interface ValueCorrespondenceFactory {

  public Vector getValueCorrespondences();
  public IValueCorrespondence getValueCorrespondence(String name);
  public boolean addValueCorrespondence(IValueCorrespondence vc)
      throws EngineException;

}
