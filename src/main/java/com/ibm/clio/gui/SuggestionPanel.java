/*
 * Declares setHighlighted, the only method implementing panels provide.
 */
package com.ibm.clio.gui;

public interface SuggestionPanel
 {
  public void setHighlighted();
}
