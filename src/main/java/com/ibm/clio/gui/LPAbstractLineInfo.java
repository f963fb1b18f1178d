package com.ibm.clio.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

// Use this class to draw lines in a JPanel on a java app
// This class will draw line on x \in [xStart, xEnd] y \in [yStart, yEnd]
// the xStart, xEnd, yStart, yEnd values represent the location of a tree element on screen

// Description: abstract class holding the line information. Subclasses should
//				implement their own special form of line by implementing the abstract draw methods


public abstract class LPAbstractLineInfo
{
    // Whether the line should be drawn
    public boolean mustDraw = true;
    
    // xStart and yStart represent the mapping element location (view location)
    // the length of the arrays represents the number of lines that will be drawn
    public int[] yStart = new int[0];
	public int yEnd = 0;
    public int[] xStart = new int[0];  
    public int xEnd = 0;
	
	protected boolean isSelected = false;
	
    // the line thickness
    protected BasicStroke stroke;
    
    // the line color
	protected Color lineColor;

	// The shadow color around the line
	protected Color shadowColor;
	
    /**
     * These are scratch screen coordinates recomputed on every draw, which subclasses read inside
     * their draw methods.
     */
    protected int iX,iY;

	protected int realXS, realXE, realYS, realYE;
    
    protected int deltaX, realDeltaX;
    protected static final int rightIndentSpace = 15;
    
    // Parent panel used to get coordinates
    protected LPAbstractLinesPanel drawPanel;
    
    protected LPAbstractLineInfo()
    {
		yEnd = 0;
        isSelected = false;
    }
    
    public LPAbstractLineInfo(LPAbstractLinesPanel drawPanel)
    {
        this();
        this.drawPanel = drawPanel;
    }

	/**
	 * Called once per drawLines before anything is drawn, so subclasses convert stored positions
	 * to panel coordinates here.
	 */
	public abstract void setEndPoints(Rectangle leftViewRect, Rectangle rightViewRect, Rectangle leftCellRect, Rectangle rightCellRect);
    public abstract void drawLine(Graphics2D g2);
    public abstract void drawShadow(Graphics2D g2);
    public abstract void drawBlock(Graphics2D g2);
    public abstract void drawLabel(Graphics2D g2);
    public abstract void drawEndPoint(Graphics2D g2);
    public abstract boolean isVisible();
    
    public int numOfLines()
    {
        // The line count is the length of yStart. xStart is indexed in step with it and must be at
        // least as long.
        return yStart.length;
    }
    
    public boolean drawLines(Graphics g, Rectangle leftViewRect, Rectangle rightViewRect, Rectangle leftCellRect, Rectangle rightCellRect) 
    {		
        if(!mustDraw)
            return false;
            
        Graphics2D g2 = (Graphics2D)g;
        // The caller's stroke is saved and restored at the end, because subclass draw methods may
        // change it.
        Stroke normalStroke = g2.getStroke();
        
        if(stroke != null)
            g2.setStroke(stroke);

		setEndPoints(leftViewRect, rightViewRect, leftCellRect, rightCellRect);
        
        // Each shadow is drawn before its line so the line paints over it. Block, label and end
        // point are drawn once, after all lines.
        for (int y = 0; y < yStart.length ; y++) 
        {
			// Only y is shifted by the left view's scroll offset; x is used as stored. For
			// example, yStart 300 with the view scrolled to y=120 draws at 180.
			realYS = yStart[y]-leftViewRect.y;
			realXS = xStart[y];

			drawShadow(g2);
			drawLine(g2);
        }
		drawBlock(g2);
		drawLabel(g2);
		drawEndPoint(g2);

        g2.setStroke(normalStroke);
        // Returns true when drawing happened; false only when mustDraw is off.
        return true;
    }
	
	protected Color getLineColor()
	{
		return lineColor;
	}
	
	protected Color getShadowColor()
	{
		return shadowColor;
	}
	
	public boolean isSelected()
	{
		return isSelected;
	}
	
	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}
}
