/*
 * Stores and draws one group of reference lines that join several attribute rows to a shared
 * vertical bar. The constructor sizes the coordinate arrays to the node count and derives a colour
 * from indentFactor. drawLines sets the stroke, then setEndPoints turns the stored tree
 * coordinates into panel coordinates for the current scroll position. drawLine then paints a
 * horizontal stub per attribute to column iX and a vertical bar spanning them, and drawLines
 * restores the stroke afterwards.
 */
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

class LPReferenceLinesInfo extends LPAbstractLineInfo {

	int numOfAttributes;
	int[] realX;	//--- x coordinates without the scroll offset -----
	int[] realY;
	int indentFactor;
	boolean isTarget;

	LPReferenceLinesInfo() {
		super();
	}

	public LPReferenceLinesInfo(LPAbstractLinesPanel drawPane, Vector nodes, int indentFactor, boolean isTarget) {
		super(drawPane);
		numOfAttributes = nodes.size();
		this.indentFactor = indentFactor;
		this.isTarget = isTarget;
		stroke = new BasicStroke(1.5f);
		// For indentFactor 2 the colour is (20, 138, 20). Every component stays within 0..255 only
		// for indentFactor up to 25.
		lineColor = new Color(indentFactor * 10, 128 + indentFactor * 5, indentFactor * 10);
		xStart = new int[numOfAttributes];
		yStart = new int[numOfAttributes];
		realX = new int[numOfAttributes];
		realY = new int[numOfAttributes];
	}

	public void setEndPoints(Rectangle leftViewRect, Rectangle rightViewRect,
			Rectangle leftCellRect, Rectangle rightCellRect) {
		if (isTarget) {
			int maxX = 0;
			// The x where the right pane begins in this panel's coordinates.
			int barLocation = drawPanel.getDividerLocation() + drawPanel.getDividerSize();
			// Places the bar 10 pixels inside the right edge of the visible right view, before the
			// indent shift below.
			iX = barLocation - rightViewRect.x + rightViewRect.width - 10;
			for (int i = 0; i < numOfAttributes; i ++) {
				realX[i] = xStart[i] - rightViewRect.x;
				if (realX[i] < 0) {
					realX[i] = 0;
				}
				realX[i] += barLocation;
				//--- It should be always on the right of the attributes -----
				if (realX[i] >= iX) {
					realX[i] = iX - 10;
				}
				//--- Check with the divider location -----
				if (realX[i] < barLocation) {
					realX[i] = barLocation;
				}
				if (realX[i] > maxX) {
					maxX = realX[i];
				}
				realY[i] = yStart[i] - rightViewRect.y + 2;
				int i1 = ((indentFactor % 2) == 0) ? - 1 : 1;
			}
			// Each indent step moves the bar 5 pixels left; factor 3 moves it 15, so groups with
			// different factors do not overlap.
			iX -= indentFactor * 5;
		} else {
			// Starts from the unscrolled first x; the loop lowers it to the smallest scrolled x.
			int minX = xStart[0];
			iX = 10;
			for (int i = 0; i < numOfAttributes; i ++) {
				realX[i] = xStart[i] - leftViewRect.x;
				if (realX[i] < 0) {
					realX[i] = 0;
				}
				if (realX[i] < minX) {
					minX = realX[i];
				}
				realY[i] = yStart[i] - leftViewRect.y + 2;
				int i1 = ((indentFactor % 2) == 0) ? - 1 : 1;
			}
			iX += indentFactor * 5;
			// If the indented bar would reach any attribute's x, it falls back to the panel's left
			// edge at 0.
			if (iX >= minX) {
				iX = 0;
			}
			if (iX < 0) {
				iX = 0;
			}
		}
	}

	/**
	 * Main drawing function: computes the end points for the current view and draws
	 * the reference lines.
	 */
	public boolean drawLines(Graphics g, Rectangle leftViewRect, Rectangle rightViewRect,
			Rectangle leftCellRect, Rectangle rightCellRect) {
		Graphics2D g2 = (Graphics2D)g;
		Stroke normalStroke = g2.getStroke();
		if (stroke != null) {
			g2.setStroke(stroke);
		}
		setEndPoints(leftViewRect, rightViewRect, leftCellRect, rightCellRect);
		drawLine(g2);
		g2.setStroke(normalStroke);
		return true;
	}

	public void drawLine(Graphics2D g2) {
		// Starts high so that the first attribute's y replaces it.
		int minY = 32767;
		int maxY = 0;
		g2.setColor(lineColor);
		Shape shape;
		for (int i = 0; i < numOfAttributes; i++) {
  		// Each stub stops 1 pixel short of the bar, on the side the attributes are on.
  		shape = new Line2D.Float( realX[i], realY[i], (isTarget) ? iX - 1 : iX + 1, realY[i]);
  		g2.draw(shape);
     	if (realY[i] < minY) {
     		minY = realY[i];
     	}
     	if (realY[i] > maxY) {
     		maxY = realY[i];
     	}
     	// A small 3 by 3 square marks where each stub meets the bar.
     	g2.drawRect(iX - 2, realY[i] - 1, 3, 3);
     }
		shape = new Line2D.Float(iX, minY, iX, maxY);
		g2.draw(shape);
		g2.setPaintMode();

	}

	public void drawShadow(Graphics2D g2) {
	}

	public void drawBlock(Graphics2D g2) {
	}

	public void drawLabel(Graphics2D g2) {
	}

	public void drawEndPoint(Graphics2D g2) {
	}

	/**
	 * Reports visible unconditionally.
	 */
	public boolean isVisible() {
		return true;
	}
}
