package com.ibm.clio.nrengine.typecheck;

/**
 *
 * Exception used during type checking
 */

public class NoMatchException extends Exception {
    
  /**
   * Checked, so callers of type-checking steps must catch or declare it.
   */
  public NoMatchException(String errorMsg) {
    super(errorMsg);
  }
}
