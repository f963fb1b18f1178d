/*
 * Draws one suggested value correspondence as a dashed curve whose gray shade follows the
 * suggestion's confidence, with an arrowhead at the target end and an optional percentage label.
 * The constructor derives color, shadow color, dash stroke and number format once. The inherited
 * drawLines then calls setEndPoints, drawShadow and drawLine for each source, and drawLabel and
 * drawEndPoint once. XOR painting is used for single suggestions, and paint mode for multiple
 * similar ones, and every draw method returns to paint mode.
 */
package com.ibm.clio.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.text.DecimalFormat;

/**
 * Class LPSuggLinesInfo keeps information about a suggested value correspondence line and draws it.
 *
 */

public class LPSuggLinesInfo extends LPVCLinesInfo {

  /** Decimal format to print the confidence 'number' */
  DecimalFormat confFormat;

  /** The suggested value correspondence's confidence */
  float confidence;

  /** True if the confidence value should be drawn next to the line, false, otherwise */
  boolean drawConfidence;

  /**
   * Decided by the runtime type of the correspondence; it switches between paint and XOR mode, the
   * dash pattern and where the label goes.
   */
  boolean multSimilarSuggestion;

  BasicStroke basicStroke;

  /**
   * Creates a LPSuggLinesInfo for the given Suggested value correspondence
   */
  public LPSuggLinesInfo(LPAbstractLinesPanel sPane, Object corr, boolean isSelected,
			 boolean drawConfidence) {
    // The third argument goes to the parent's highlighted flag, not to setSelected, and the stroke
    // chosen by the parent is replaced below.
    super(sPane, corr, isSelected, false);

    SuggestedValueCorrespondence svc = (SuggestedValueCorrespondence) corr;
    multSimilarSuggestion = (svc instanceof MultSuggestedValueCorrespondence);

    confidence = svc.getConfidence();

    this.drawConfidence = drawConfidence;

    float minConf  = sPane.schemaView.getClioModel().getOptions().getAcceptanceRate();
    // Rescales confidence so the acceptance rate maps to 0 and 1 maps to 1; for example, rate 0.5
    // and confidence 0.75 give 0.5.
    float normConf = (confidence - minConf)/(1-minConf);
    // The cast applies to normConf*100, then integer division gives steps of ten percent: 0.5
    // becomes 50, then 5.
    int intensity  = (int) (normConf*100)/10;

    // Very low confidences still get at least three darkening steps so the line stays visible;
    // there is no upper clamp, and confidence 1 gives 10.
    if (intensity < 3) intensity = 3;

    // higher confidence gives a darker line
    lineColor = new Color(255, 255, 255);
    // Color.darker scales each channel by 0.7, so five steps take white through 178, 124, 86 and
    // 60 to 42.
    for (int i=0; i<intensity; i++) {
      lineColor = lineColor.darker();
    }

    // The shadow is a near-black gray that rises slightly with intensity, for example 69 for
    // intensity 5.
    shadowColor = new Color(intensity+64, intensity+64, intensity+64);

    // Uses the default locale's format; the multiplier of 100 with exactly one fraction digit
    // turns 0.75 into "75.0".
    confFormat = (DecimalFormat) DecimalFormat.getInstance();
    confFormat.setMinimumIntegerDigits(1);
    confFormat.setMaximumFractionDigits(1);
    confFormat.setMinimumFractionDigits(1);
    confFormat.setMultiplier(100);

    // Multiple similar suggestions get a short 2-on/2-off dash, and single suggestions a longer
    // 4-on/2-off dash.
    if (multSimilarSuggestion) {
      boolean hasFocus = svc.hasFocus();
      if (hasFocus)
	stroke      = new BasicStroke(0.75f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0.0f,
				                  new float[]{2.0f, 2.0f, 2.0f, 2.0f}, 0.0f);
      else
	stroke      = new BasicStroke(0.75f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0.0f,
				                  new float[]{2.0f, 2.0f, 2.0f, 2.0f}, 0.0f);
    } else
      stroke      = new BasicStroke(0.75f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0.0f,
				                new float[]{4.0f, 2.0f, 4.0f, 2.0f}, 0.0f);

    basicStroke = new BasicStroke(1);
  }


  /**
   * Sets the line selection to the given boolean value
   */
  public void setSelected(boolean isSelected) {
    // Replaces the constructor's dash stroke: a selected line becomes solid and one pixel wide,
    // and an unselected one becomes round dots three pixels apart.
    super.setSelected(isSelected);

    if (isSelected())
      stroke = new BasicStroke(1);
    else
      stroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f,
			       new float[]{0.0f, 3.0f, 0.0f, 3.0f}, 0.0f);
  }


  /**
   * Sets the line's end points
   */
  public void setEndPoints(Rectangle leftViewRect, Rectangle rightViewRect, Rectangle leftCellRect,
			   Rectangle rightCellRect) {
    super.setEndPoints(leftViewRect, rightViewRect, leftCellRect, rightCellRect);
  }


  /**
   * Draws the line
   */
  public void drawLine(Graphics2D g2) {

    // In XOR mode with white, painting the same curve a second time restores the pixels under it.
    if (multSimilarSuggestion)
      g2.setPaintMode();
    else
      g2.setXORMode(Color.white);

    g2.setColor(lineColor);

    // The curve stops seven pixels short of the end point, which leaves room for the arrowhead
    // that drawEndPoint draws.
    Shape shape = new CubicCurve2D.Float(realXS, realYS, realXS + deltaX, realYS,
				         realXE - deltaX-7, realYE, realXE-7, realYE);
    g2.draw(shape);
    // Restores paint mode so later drawing by other lines is not XORed.
    g2.setPaintMode();
  }

  /**
   * Suggested lines have no shadow or block; drawLines still calls these for each line.
   */
  public void drawShadow(Graphics2D g2) {}
  public void drawBlock(Graphics2D g2) {}

  /**
   * Draws the confidence label of the suggestion
   */
  public void drawLabel(Graphics2D g2) {

    if (drawConfidence) {
      String stConf = new StringBuffer(confFormat.format(confidence).toString()).append("%").toString();

      if (!multSimilarSuggestion) {
	g2.setXORMode(Color.white);
      }

      g2.setColor(getLineColor());

      // A multiple suggestion can put its label near the source start or 25 pixels left of the
      // target end; all other suggestions label the source side.
      if (drawnObj instanceof MultSuggestedValueCorrespondence) {
	MultSuggestedValueCorrespondence msvc = (MultSuggestedValueCorrespondence) drawnObj;
	if (msvc.labelAtSourceSide())
	  g2.drawString(stConf, realXS+2, realYS-3);
	else
	  g2.drawString(stConf, realXE-25, realYE-3);
      } else
	g2.drawString(stConf, realXS+2, realYS-3);

      g2.setPaintMode();
    }
  }

  /**
   * Draws a short stem from realXE-7 to realXE and two strokes converging on the end point from
   * two pixels above and below.
   */
  public void drawEndPoint(Graphics2D g2) {
    g2.setColor(getLineColor());
    g2.drawLine(realXE-7, realYE, realXE, realYE);

    g2.drawLine(realXE-4, realYE-2, realXE, realYE);
    g2.drawLine(realXE-4, realYE+2, realXE, realYE);
    g2.drawLine(realXE-4, realYE-2, realXE-4, realYE-2);
  }


  public boolean isVisible() {
    SuggestedValueCorrespondence svc = (SuggestedValueCorrespondence) this.drawnObj;
    return svc.isVisible();
  }


  protected Color getLineColor() {
    return lineColor;
  }

  protected Color getShadowColor() {
    return shadowColor;
  }
}
