/*
 * Draws a thick light-blue dotted curve that is not tied to a correspondence, ending two pixels
 * above the target cell, with a gray shadow one pixel below it and an arrowhead. It relies on the
 * inherited drawLines order: drawShadow runs before drawLine for each source, so the start-point
 * shift made in drawShadow also applies to the line.
 */
package com.ibm.clio.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;

public class LPTempLinesInfo extends LPVCLinesInfo {

  /**
   * Creates a LPTempLinesInfo on the given lines panel.
   */
  public LPTempLinesInfo(LPAbstractLinesPanel sPane) {
    // Uses the correspondence-free parent constructor, so wasInferred keeps its default of false
    // and the shadow is drawn.
    super(sPane, false);

    lineColor        =new Color(187, 187, 255);
    shadowColor      = Color.lightGray;
    stroke           = new BasicStroke(3.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f,
			   	               new float[]{0.0f, 4.0f, 0.0f, 4.0f}, 0.0f);
  }


  /**
   * Sets the lines endpoints
   */
  public void setEndPoints(Rectangle leftViewRect, Rectangle rightViewRect, Rectangle leftCellRect, Rectangle rightCellRect) {
    super.setEndPoints(leftViewRect, rightViewRect, leftCellRect, rightCellRect);

    // Moves both the curve's end y and the arrowhead up two pixels after the parent computes them.
    iY-=2;
    realYE-=2;
  }


  /**
   * Draws the line
   */
  public void drawLine(Graphics2D g2) {
    g2.setColor(getLineColor());

    // The bend before the end grows with the number of sources and is capped at half the span;
    // with realDeltaX 202, one source gives 2*50=100 and three sources are capped at 101.
    int numOfSources = numOfLines()+1;
    int inc          = realDeltaX/4;
    int negDelta     = numOfSources*inc;

    if (negDelta > realDeltaX/2) negDelta = realDeltaX/2;

    Shape shape = new CubicCurve2D.Float(realXS, realYS, realXS+deltaX, realYS,
					 realXE-negDelta, iY, realXE-7, iY);
    g2.draw(shape);
  }

  /**
   * Draws the shadow of the connecting Line
   */
  public void drawShadow(Graphics2D g2) {
    // Must come before the wasInferred check and before drawLine, because drawLine reads the
    // shifted realYS for the same source.
    realYS-=2;
    if (wasInferred) return;

    g2.setColor(getShadowColor());

    int numOfSources = numOfLines()+1;
    int inc          = realDeltaX/4;
    int negDelta     = numOfSources*inc;

    if (negDelta > realDeltaX/2) negDelta = realDeltaX/2;

    Shape shape = new CubicCurve2D.Float(realXS, realYS+1, realXS+deltaX, realYS+1,
					 realXE-negDelta, iY+1, realXE-7, iY+1);

    g2.draw(shape);
  }

  public void drawBlock(Graphics2D g2) {}
  public void drawLabel(Graphics2D g2) {}

  /**
   * Sets no color of its own and draws in whatever color the last drawLine call left.
   */
  public void drawEndPoint(Graphics2D g2) {
    g2.drawLine(realXE-7, realYE, realXE, realYE);

    g2.drawLine(realXE-4, realYE-2, realXE, realYE);
    g2.drawLine(realXE-4, realYE+2, realXE, realYE);
    g2.drawLine(realXE-4, realYE-2, realXE-4, realYE-2);
  }


  public Color getLineColor() {
    return lineColor;
  }

  public Color getShadowColor() {
    return shadowColor;
  }
}
