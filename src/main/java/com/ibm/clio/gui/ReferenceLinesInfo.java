/*
 * Draws a red, 2-pixel reference curve between two points held in the right-hand tree's view
 * coordinates. setEndPoints shifts them into split-pane coordinates, and drawLines then draws with
 * this stroke and restores the caller's stroke.
 */
package com.ibm.clio.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;

/**
 * The information about a drawn line to be drawn between two trees
 * in the glass pane.
 */
class ReferenceLinesInfo extends LinesInfo {

  public NestedTreeNode sourceNode;
  public NestedTreeNode targetNode;

  public int sourceOrTarget;
  /*
   * the starting point for the line in the respective viewPort,
   * without regard to the scroll pane.
   */
  public int xStart;
  public int yStart;
  public int index;
  public ReferenceLinesInfo(JDrawableSplitPane sPane, NestedTreeNode sNode, NestedTreeNode tNode, int index, int sourceOrTarget) {
	super(sPane);
    sourceNode = sNode;
    targetNode = tNode;
    this.index = index;
    this.sourceOrTarget = sourceOrTarget;
    lineColor = Color.red;
    stroke = new BasicStroke(2.0f);

  }
  

 
  public void setEndPoints(
      Rectangle leftViewRect,
      Rectangle rightViewRect,
      Rectangle leftCellRect,
      Rectangle rightCellRect) {
      // The start is shifted out of the right viewport's scroll offset and past the divider. For
      // xStart 50, view x 10, divider at 300 and divider size 5, this gives 345.
      realXS = xStart -  rightViewRect.x;
      if (realXS < 0) realXS = 0;
	  realXS += splitPane.getDividerLocation()+splitPane.getDividerSize();
      realXE = (xEnd - rightViewRect.x);
      realXE += splitPane.getDividerLocation()+splitPane.getDividerSize();
      if (realXE < 0) realXE = 0;
      realYS = yStart - rightViewRect.y;
      realYE = yEnd - rightViewRect.y;

      // iX becomes the x of the curve's bend; if either end lies right of it, that end is pulled
      // back to iX and the bend moves 5 pixels further left.
      iX +=  splitPane.getDividerLocation()+splitPane.getDividerSize();
      if (iX < 0) iX = 0;
      if (iX < realXE) {
          realXE = iX;
          iX-=5;
      }
      if (iX < realXS) {
          realXS = iX;
          iX-=5;
      }
   // The vertical midpoint between the two ends.
   iY = ((realYS+realYE)/2);

  }

  
  public boolean drawLines(
    Graphics g,
    Rectangle leftViewRect,
    Rectangle rightViewRect,
    Rectangle leftCellRect,
    Rectangle rightCellRect) {
    Graphics2D g2 = (Graphics2D) g;
    Stroke normalStroke = g2.getStroke();
    // A null stroke keeps the current one, and the original is put back afterwards, so the
    // caller's Graphics is left unchanged.
    if (stroke != null) g2.setStroke(stroke);
    
    setEndPoints(leftViewRect, rightViewRect, leftCellRect, rightCellRect);
    drawLine(g2);

    g2.setStroke(normalStroke);      
    return true;
  }
  
  public void drawLine(Graphics2D g2) {
    // Both control points share x = iX, so the curve runs from the start toward iX, turns
    // vertically, and comes back to the end like a bracket.
    Shape s = new CubicCurve2D.Float(realXS, realYS, iX, realYS, iX, realYE, realXE, realYE);
    g2.setColor(lineColor);
    g2.draw(s);
}

	public void drawShadow(Graphics2D g2) {}

	public void drawBlock(Graphics2D g2) {}

	public void drawLabel(Graphics2D g2) {}

	public void drawEndPoint(Graphics2D g2) {}
  
  }
