/*
 * Draws one suggested, not yet confirmed value correspondence as a curve between the source and
 * target trees, shaded by its confidence. The constructor reads the source paths, target path and
 * confidence from the correspondence and picks the colours, number format and dashed stroke.
 * setSelected later swaps the stroke, and the endpoints come from the inherited setEndPoints. Line
 * and shadow are drawn in XOR mode against white, so drawing the same curve a second time restores
 * the pixels beneath it.
 */
package com.ibm.clio.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * The information about a visible line to be drawn between two trees
 * in the glass pane.
 */
class NotConfirmedLinesInfo extends A2ALinesInfo
{
	Vector sourceXPaths;
	String targetXPath;
	Color lineColor;
	Color shadowColor;
	boolean drawConfidence;
	DecimalFormat confFormat;
	float confidence;
  
	public NotConfirmedLinesInfo(JDrawableSplitPane sPane, Object corr, boolean isSelected,
	    								       boolean drawConfidence) {
	  splitPane = sPane;
	  lineColor = Color.blue;
	  shadowColor = Color.gray;
	  mustDraw = true;
	  // corr must be a SuggestedValueCorrespondence, or this cast throws.
	  SuggestedValueCorrespondence svc = (SuggestedValueCorrespondence) corr;
	  this.confidence = svc.getConfidence();
	  this.drawConfidence = drawConfidence;
	  sourceXPaths = svc.getSourcePaths();
	  targetXPath = svc.getTargetPath();
    // higher confidence gives a darker line
    int intensity;
    // Higher confidence gives a darker grey. Confidence 0.5 gives (int)(192*0.6) = 115, confidence
    // 1.0 gives 19, and anything at or below 0.10 gives 191.
    if (confidence <= 0.10d) {
      intensity = 191;
    } else {
      intensity = (int)(192*(1.0d - (confidence - .10d)));
    }
	  lineColor = new Color(intensity,intensity,intensity);
	  // The shadow is 64 levels lighter than the line, for example 115 becomes 179, and 191
	  // becomes 255.
	  shadowColor = new Color(intensity+64,intensity+64,intensity+64);
	  confFormat = (DecimalFormat)DecimalFormat.getInstance();
	  confFormat.setMinimumIntegerDigits(1);
	  confFormat.setMaximumFractionDigits(1);
	  confFormat.setMinimumFractionDigits(1);
	  // With a multiplier of 100 and one fixed decimal, a confidence of 0.853 prints as "85.3",
	  // and drawLabel appends "%".
	  confFormat.setMultiplier(100);
	  float dash_phase = 0;
	  // Dashes are 4 pixels drawn, then 2 skipped.
	  float dash1[] = {4,2,4,2};
	  stroke = new BasicStroke(
      
	     /* width    */                  1.0f,
	     /* endcap   */                  BasicStroke.CAP_BUTT,
	     /* join     */                  BasicStroke.JOIN_ROUND, 
	     /* miterlim */                  0,
	     /* dash     */                  dash1,
	     /* dashoff  */                  dash_phase);  
	}

  /**
   * Selected lines turn solid and 1 pixel wide. Unselected lines use round caps on zero-length
   * dashes spaced 3 apart, which draws a row of dots.
   */
  protected void setSelected(boolean isSelected) {
    super.setSelected(isSelected);
    if (isSelected()) {
      stroke = new BasicStroke(1.0f);
    } else {
      stroke = new BasicStroke(
        /* width    */                  2.0f,
        /* endcap   */                  BasicStroke.CAP_ROUND,
        /* join     */                  BasicStroke.JOIN_ROUND, 
        /* miterlim */                  0,
        /* dash     */                  new float[] {0,3,0,3},
        /* dashoff  */                  0.0f);
    } 
  }

	/**
	 * Calculate the four parameters of the line.
	 */
	public void setEndPoints(Rectangle leftViewRect, Rectangle rightViewRect,
	                         Rectangle leftCellRect, Rectangle rightCellRect) {
	  super.setEndPoints(leftViewRect, rightViewRect, leftCellRect, rightCellRect); 
	}
  
 public void drawLine(Graphics2D g2) {
    g2.setXORMode(Color.white);
    g2.setColor(lineColor);  
    // Control points sit deltaX inside each end at the end's own height, so the curve leaves and
    // enters horizontally.
    Shape s = new CubicCurve2D.Float(realXS, realYS, realXS+deltaX, realYS, realXE-deltaX, realYE, realXE, realYE);      
    g2.draw(s);
    g2.setPaintMode();
  }

	  public void drawShadow(Graphics2D g2)
  {
    g2.setXORMode(Color.white);
    g2.setColor(shadowColor);  
    // The same curve moved one pixel down.
    Shape s = new CubicCurve2D.Float(realXS, realYS+1, realXS+deltaX, realYS+1, realXE-deltaX, realYE+1, realXE, realYE+1);
    g2.draw(s);
    g2.setPaintMode();
  }

	public void drawBlock(Graphics2D g2) {
	}

	public void drawLabel(Graphics2D g2) {
	  g2.setColor(lineColor);  
	  if (drawConfidence)
	    g2.drawString(confFormat.format(confidence).toString()+"%", realXS, realYS-2);
	}
	
	public void drawEndPoint(Graphics2D g2) {
	  // Arrowhead at the end: a 7-pixel shaft ending at the endpoint, plus two strokes from 4
	  // pixels back, 2 above and 2 below.
	  g2.drawLine(realXE-7,realYE,realXE,realYE);
	  g2.drawLine(realXE-4,realYE-2,realXE,realYE);
	  g2.drawLine(realXE-4,realYE+2,realXE,realYE);
	  g2.drawLine(realXE-4,realYE-2,realXE-4,realYE-2);
	}
}
