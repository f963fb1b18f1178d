package com.ibm.clio.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.Vector;

/**
 * This class defines all graphical references used to draw a line
 * from the side of a source REFERENCE section of the source tree to the 
 * bottom of the viewport
 *
 */

class SourceReferenceLinesInfo extends LinesInfo {
	
	/**
	 * Sets the length of all four coordinate arrays. xStart and yStart must be filled before
	 * drawing.
	 */
	int numOfAttributes;
	
	/** x coordinates of the attribute lines */
	int[] realX;
	/** y coordinates of the attribute lines */
	int[] realY;
	
	/** 
	 * Indicates the level of indentation of the line
	 */
	int indentFactor;
	
	/** 
	 * Indicates whether it is target line 
	 */
	boolean isTarget;

	
	/**
	 * Defines a line that announces a Reference section that can be open on the 
	 * bottom of the source viewport 
	 * 
	 * @param sPane The split pane that contains the left and right viewports
	 * @param nodes The vector of nodes that belong to this reference link.
	 * @param indentFactor An integer indicating the level of indentation of the 
	 * arrow that announces the reference frame.
	 * @param isTarget Indicates whether there is a reference in the target
	 */
	public SourceReferenceLinesInfo(JDrawableSplitPane sPane, Vector nodes, 
						 int indentFactor, boolean isTarget) {
		
		super(sPane);
		
		numOfAttributes = nodes.size();
		
		this.indentFactor = indentFactor;
		
		this.isTarget = isTarget;
		
		stroke = new BasicStroke(1.5f); 
		
		// The color deepens with indentation, e.g. factor 2 gives (20, 138, 20). indentFactor must
		// stay within 0..25, or Color throws IllegalArgumentException.
		lineColor = new Color(indentFactor*10, 128+indentFactor*5, indentFactor*10);
		
		xStart = new int[numOfAttributes];
		yStart = new int[numOfAttributes];
		realX = new int[numOfAttributes];
		realY = new int[numOfAttributes];
	}

	
	/**
	 * Computes the endpoint coordinates of the line.
	 * @param leftViewRect The rectangle of the left view
	 * @param rightViewRect The rectangle of the right view
	 * @param leftCellRect The rectangle of the corresponding cell in the left tree
	 * @param rightCellRect The rectangle of the corresponding cell in the right tree
	 */
	public void setEndPoints(Rectangle leftViewRect, Rectangle rightViewRect, 
							 Rectangle leftCellRect,Rectangle rightCellRect) {
		
		int maxX=0,i,toAdd;
	
			// On the target side, x is clamped to 0 in right-view coordinates and then shifted
			// past the divider. For example, xStart 120, view x 20, divider 300 and size 5 give
			// 405.
			if (isTarget) {
				maxX = 0;
				for(i=0;i<numOfAttributes;i++) {
				
					realX[i] = ((xStart[i]-rightViewRect.x));			
			if (realX[i]<0)
					realX[i] = 0;		
				realX[i]+= splitPane.getDividerLocation()+splitPane.getDividerSize();
				if (realX[i]>maxX)
					maxX = realX[i];
				// The +2 moves the line 2 pixels down within the row.
				realY[i] = yStart[i]-rightViewRect.y + 2;
				int temp;
				if (indentFactor%2==0)
					temp = -1;
				else
					temp = 1;
					
			}
			
				// The connector sits 25 pixels right of the rightmost attribute, plus 5 per indent
				// level, so nested references stay apart.
				iX = maxX+25+indentFactor*5; //the 5 gives a sense of 3D, having them aligned is difficult...
				
			} else {
				// the left side of the source tree
				
				int minX = xStart[0];
				
				// On the source side nodes must not be empty, because minX starts from xStart[0].
				for(i=0;i<numOfAttributes;i++) {
					
					realX[i] = ((xStart[i]-leftViewRect.x));  			
					if (realX[i]<0)
						realX[i] = 0;
					if (realX[i] < minX)
						minX = realX[i];
			
					realY[i] = yStart[i]-leftViewRect.y + 2;//add 2 pixels to adjust
					toAdd = indentFactor%2==0?-1:1;  
					
				}
			
				
				// For example, minX 100 with indent 2 gives 67. The result is clamped to 0 so it
				// stays inside the view.
				iX = minX-25-indentFactor*4; // the 4 gives the sense of 3D, they are just a little aligned
		
				if (iX<0) 
					iX = 0;
		
		}

	}

	/**
	 * Draws the lines in the corresponding panel
	 * @param g The Graphics object
	 * @param leftViewRect The rectangle of the left view
	 * @param rightViewRect The rectangle of the right view
	 * @param leftCellRect The rectangle of the corresponding cell in the left tree
	 * @param rightCellRect The rectangle of the corresponding cell in the right tree
	 */		
	public boolean drawLines(Graphics g,  Rectangle leftViewRect, Rectangle rightViewRect, 
							 Rectangle leftCellRect,Rectangle rightCellRect) {

		Graphics2D g2 = (Graphics2D) g;

		// The caller's stroke is saved and restored so the 1.5-pixel stroke does not carry into
		// later painting.
		Stroke normalStroke = g2.getStroke();

		if (stroke != null) {
			g2.setStroke(stroke);
		}

		// End points are recomputed on every draw because the view rectangles change with
		// scrolling.
		setEndPoints(leftViewRect, rightViewRect, leftCellRect,  rightCellRect); 

		drawLine(g2);

		

		g2.setStroke(normalStroke);

		return true;
	}

	
	/************************************************
	 * Helper functions
	 */	
	/**
	 * Draws the main body of the line
	 * @param g2
	 */
	public void drawLine(Graphics2D g2) {
		int i;
		int maxY=0;
		// minY starts high so the first attribute's y replaces it.
		int minY=Short.MAX_VALUE;
		
		Shape shape;
		// In XOR mode, drawing the same line twice restores the pixels. setPaintMode below returns
		// to normal painting.
		g2.setXORMode(Color.white);
		g2.setColor(lineColor);			
		for(i=0;i<numOfAttributes;i++) {			
			// horizontal line from each attribute
			shape = new Line2D.Float(realX[i], realY[i], !isTarget?iX+1:iX-1, realY[i]);					
			g2.draw(shape);	
			if (realY[i]<minY)
				minY = realY[i];
			if (realY[i]>maxY)
				maxY =realY[i];
		}
		// vertical line joining the horizontal ones
		shape = new Line2D.Float(iX, minY, iX, maxY);	
		g2.draw(shape);
		g2.setPaintMode();			
	}
	
	/************************************************
	 * Does nothing.
	 */
	public void drawShadow(Graphics2D g2) {
		
	}

	/************************************************
	 * Does nothing.
	 */
	public void drawBlock(Graphics2D g2) {		
	}
	
	
	/************************************************
	 * Does nothing.
	 */
	public void drawLabel(Graphics2D g2) {	
	}
	
	
	/************************************************
	 * Does nothing.
	 */
	public void drawEndPoint(Graphics2D g2) {
	}
	
		
}
