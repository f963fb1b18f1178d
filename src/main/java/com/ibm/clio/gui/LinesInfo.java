package com.ibm.clio.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/***
 * The <code>LinesInfo</code> abstract class abstracts the implemented classes that are
 * capable of drawnig incoming and outgoing lines of arrow from and to a panel.
 */
abstract class LinesInfo {
  
  public boolean mustDraw;

  private boolean isSelected;
    
  /** An array containing the y-coordinates in the sources for the line's start points */
  public int [] yStart;
  
  /** The left X start points of the line */
  public int [] xStart;

  /** The y-coordinate of the line's end point */
  public int yEnd;

  /** The right X end point of the line */
  public int xEnd;

  /** The stroke to draw the line with */
  protected BasicStroke stroke;

  /** The line's color */
  protected Color lineColor;
  
  /** The line's shadow color */
  protected Color shadowColor;

  /** The line's relative, start point x-coordinate */
  protected int iX;

  /** The line's relative, start point y-coordinate */
  protected int iY;

  /** The line's real start point x-coordinate */
  protected int realXS;

  /** The line's real end point x-coordinate */
  protected int realXE;

  /** The line's real start point y-coordinate */
  protected int realYS;

  /** The line's real end point y-coordinate */
  protected int realYE;

  /** The distance between the start and end points */
  protected int deltaX;

  /** The distance between the start and end points */
  protected int realDeltaX;

  protected static final int rightIndentSpace = 15;

  /** The panel on which the source and target trees' sub-views are contained */
  protected JDrawableSplitPane splitPane;



  LinesInfo() {
  }
  
  /**
   * Creates a <code>LinesInfo</code> for the given split pane.
   */
  public LinesInfo(JDrawableSplitPane sPane) {
    mustDraw = true;

    yStart = new int[0];
    xStart = null;
    yEnd   = 0;
    splitPane = sPane;

    isSelected = false;
  }

  /**
   * Returns the number of left end points (sources).
   */
  public int numOfLines() { return yStart.length; }

  /**
   * Sets the line's left and right end points from the visible rectangles of the
   * source and target views.
   */
  public abstract void setEndPoints(Rectangle leftViewRect, Rectangle rightViewRect, Rectangle leftCellRect, Rectangle rightCellRect);

  /**
   * Draws the line itself
   */
  public abstract void drawLine(Graphics2D g2);

  /**
   * Draws the line's shadow
   */
  public abstract void drawShadow(Graphics2D g2);

  /**
   * Draws the line's block
   */
  public abstract void drawBlock(Graphics2D g2);

  /**
   * Draws the line's label (if any)
   */
  public abstract void drawLabel(Graphics2D g2);

  /**
   * Draws the line's end point
   */
  public abstract void drawEndPoint(Graphics2D g2);


    /**
     * Draws the line for each source, then its block, label and end point.
     * Returns false if the line must not be drawn.
     */
    public boolean drawLines(Graphics g,
                             Rectangle leftViewRect,
                             Rectangle rightViewRect,
                             Rectangle leftCellRect,
                             Rectangle rightCellRect) {

        if (!mustDraw) return false;

        Graphics2D g2 = (Graphics2D)g;

        Stroke normalStroke = g2.getStroke();
        if (stroke != null) g2.setStroke(stroke);


        setEndPoints(leftViewRect, rightViewRect, leftCellRect, rightCellRect);

        for (int y=0; y<yStart.length; y++) {
          realYS = yStart[y]-leftViewRect.y;
          realXS = xStart[y];
          drawShadow(g2);
          drawLine(g2);
        }

        drawBlock(g2);
        drawLabel(g2);
        drawEndPoint(g2);

        g2.setStroke(normalStroke);
        return true;
    }


  /**
   * Returns the value of the line's selection tag.
   */
    protected boolean isSelected() {
        return isSelected;
    }

    /**
     * Sets the line selection to the given boolean value
     */
    protected void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
