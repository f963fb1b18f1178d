/*
 * Draws a correspondence line in blue, taking its source and target paths from a
 * ValueCorrespondence; inferred lines are dotted and drawn without a shadow.
 */
package com.ibm.clio.gui;

import com.ibm.clio.nrengine.ValueCorrespondence;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Vector;

class VCLineInfo extends A2ALinesInfo {

  Vector sourceXPaths;
  String targetXPath;

  boolean wasInferred;
  boolean isSuggested;
  boolean isHighlighted;

  public VCLineInfo(JDrawableSplitPane sPane, Object corr, boolean highlighted, boolean wasInferred) {
    this.wasInferred = wasInferred;
    this.isHighlighted = highlighted;
    // The split pane is set on the field here instead of being passed to a superclass constructor.
    this.splitPane = sPane;

    this.lineColor = Color.blue;
    this.shadowColor = Color.gray;

    this.mustDraw = true;
    
    // The width is 3 for inferred lines and 1 otherwise, plus 1 when highlighted. So an inferred
    // highlighted line is 4 wide and dotted, and a plain highlighted one is 2 wide and solid.
    float strokeSize = (wasInferred) ? 3.0f : 1.0f;
    if(isHighlighted)
      strokeSize += 1.0f;

    if(wasInferred){
      this.lineColor = new Color(0,0,255);
      stroke = new BasicStroke(strokeSize,
              BasicStroke.CAP_ROUND,
              BasicStroke.JOIN_ROUND, 0.0f,
              new float[]{0.0f, 4.0f, 0.0f, 4.0f},
              0.0f);
    }
    else
      stroke = new BasicStroke(strokeSize);

    // Any other object leaves both path fields null, which toString tolerates.
    if(corr instanceof ValueCorrespondence) {
      ValueCorrespondence vc = (ValueCorrespondence) corr;
      this.sourceXPaths = vc.getSourcePaths();
      this.targetXPath = vc.getTargetPath();
    }
    
  }

  public void drawShadow(Graphics2D g2){
    if(wasInferred)
      return;
    else
      super.drawShadow(g2);
  }


  public String toString(){
    StringBuffer buf = new StringBuffer();
    buf.append("VCLI:\n");

    buf.append("sources:\t");
    for(int i=0; sourceXPaths != null && i<sourceXPaths.size(); i++)
      buf.append("\t"+sourceXPaths.elementAt(i));
    buf.append("\n target: \t"+targetXPath);

    return buf.toString();
  }
}
