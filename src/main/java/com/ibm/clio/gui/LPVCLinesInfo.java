package com.ibm.clio.gui;

import com.ibm.clio.nrengine.ValueCorrespondence;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.util.Vector;

/**
 * Class LPVCLinesInfo keeps information about a value correspondence line and draws it.
 *
 */
class LPVCLinesInfo extends LPAbstractLineInfo {

  /** The drawn correspondence object */
  Object drawnObj;

  /** The source paths */
  Vector sourceXPaths;

  /** The target path */
  String targetXPath;

  /** True if the VC was inferred, false if not */
  boolean wasInferred;

  boolean isSuggested;

  /**
   * True if the line must be drawn wider.
   */
  boolean isHighlighted;


  /**
   * Creates a LPVCLinesInfo for the given Value Correspondence.
   * highlighted is true if the line should be drawn wider
   */
  public LPVCLinesInfo(LPAbstractLinesPanel drawPanel, Object corr, boolean highlighted,
		       boolean wasInferred) {
    super(drawPanel);

    this.drawnObj    = corr;
    this.wasInferred = wasInferred;

    isHighlighted    = highlighted;

    lineColor        = Color.blue;
    shadowColor      = Color.gray;

    float strokeSize = (wasInferred)? 3f : 1f;
    if (isHighlighted)
      strokeSize += 1f;

    if (wasInferred) {
      lineColor      = new Color(0, 0, 255);
      stroke         = new BasicStroke(strokeSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f,
				       new float[]{0.0f, 4.0f, 0.0f, 4.0f}, 0.0f);
    } else
      stroke         = new BasicStroke(strokeSize);

    if (drawnObj instanceof ValueCorrespondence) {
      ValueCorrespondence vc = (ValueCorrespondence) drawnObj;

      sourceXPaths = vc.getSourcePaths();
      targetXPath  = vc.getTargetPath();
    }

    if (drawnObj instanceof SuggestedValueCorrespondence) {
      ValueCorrespondence vc = ((SuggestedValueCorrespondence) drawnObj).getValueCorrespondence();

      sourceXPaths = vc.getSourcePaths();
      targetXPath  = vc.getTargetPath();
    }
  }


  /**
   * Creates a line without a correspondence, with the given selection state.
   */
  public LPVCLinesInfo(LPAbstractLinesPanel sPane, boolean isSelected) {
    super(sPane);
    setSelected(isSelected);
    shadowColor      = Color.gray;
  }



  /**
   * Sets the line selection to the given boolean value
   */

  public void setSelected(boolean isSelected) {
    super.setSelected(isSelected);

    if (isSelected)
      lineColor = JDrawableSplitPane.SELECTED_COLOR;
    else
      lineColor = JDrawableSplitPane.NOT_SELECTED_COLOR;
  }


  /**
   * Sets the line's end points
   */
  public void setEndPoints(Rectangle leftViewRect, Rectangle rightViewRect, Rectangle leftCellRect, Rectangle rightCellRect) {
    iX     = leftViewRect.width-15*3/2;

    iY     = yEnd-rightViewRect.y -2;

    // the rightmost of the start points
    int stabX = 0;

    for (int i=0; i<xStart.length; i++) {
      xStart[i]-=leftViewRect.x;
      if (xStart[i] > leftViewRect.width + 15*2) xStart[i] = leftViewRect.width + 15*2;

      if (iX < xStart[i])
	iX   = xStart[i] + 15;

      if (xStart[i] > stabX)
	stabX = xStart[i];
    }

    deltaX = iX-stabX;

    realYE = yEnd-rightViewRect.y-2;
    int endX = xEnd-rightViewRect.x;
    if (endX < 7) endX = 7;
    realXE = endX + drawPanel.getDividerLocation() + drawPanel.getDividerSize();
    realDeltaX = realXE-stabX;
  }


  /**
   * Shadow lines are not drawn
   */
  public void drawShadow(Graphics2D g2) {
    if (wasInferred) return;
  }


  public void drawLine(Graphics2D g2) {
    g2.setColor(getLineColor());

    int numOfSources = numOfLines()+1;
    int inc          = realDeltaX/4;
    int negDelta     = numOfSources*inc;

    if (negDelta > realDeltaX/2) negDelta = realDeltaX/2;

    Shape shape = new CubicCurve2D.Float(realXS, realYS-1, realXS+deltaX, realYS-1,
					 realXE-negDelta, iY-1, realXE-7, iY-1);
    g2.draw(shape);

    shape = new CubicCurve2D.Float(realXS, realYS+1, realXS+deltaX, realYS+1,
				   realXE-negDelta, iY+1, realXE-7, iY+1);
    g2.draw(shape);
  }


  public void drawBlock(Graphics2D g2) {
    g2.setColor(getShadowColor());
    g2.setColor(getLineColor());
  }


  public void drawLabel(Graphics2D g2) {
  }

  public void drawEndPoint(Graphics2D g2) {
    g2.drawLine(realXS, realYS-1, realXS, realYS+1);

    g2.drawLine(realXE-7, realYE-1, realXE-7, realYE-3);
    g2.drawLine(realXE-7, realYE-3, realXE, realYE);
    g2.drawLine(realXE-7, realYE+3, realXE, realYE);
    g2.drawLine(realXE-7, realYE+1, realXE-7, realYE-3);
  }



  public boolean isVisible() {
    return true;
  }

  protected Color getLineColor() {
    if (((LPMainLinesPanel)drawPanel).cursorLine != null) // a cursor line is shown, so this line is lightened
      return Color.lightGray;
    else
      return lineColor;
  }

  protected Color getShadowColor() {
    if (((LPMainLinesPanel)drawPanel).cursorLine != null) // a cursor line is shown, so this shadow is lightened
      return Color.white;
    else
      return Color.lightGray;
  }
}
