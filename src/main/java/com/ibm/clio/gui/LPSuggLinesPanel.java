package com.ibm.clio.gui;

import java.awt.Graphics;

/**
 * Class LPSuggLinesPanel implements the sub-panel that shows suggested Value Correspondence lines.
 *
 */
public class LPSuggLinesPanel extends LPMainLinesPanel {

  /** The constructor takes in the main schema viewer */
  public LPSuggLinesPanel(SchemaViewer schemaView) {
    super(schemaView);
  }

  protected boolean drawLines(Graphics g) {
    return super.drawLines(g);
  }
}
