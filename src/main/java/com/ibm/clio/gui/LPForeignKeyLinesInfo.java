/*
 * Draws one foreign key as a dashed green bracket. For each field of fkInfo there is a start point
 * and an end point, each joined by a horizontal stub to one shared vertical bar at iX. A small
 * square marks where each stub meets the bar, and an arrowhead marks each end point. The four
 * coordinate arrays hold tree coordinates with one slot per field. setEndPoints converts them to
 * panel coordinates on every paint. On the target side it offsets them by the split pane divider,
 * with the bar near the right edge. On the source side the bar is near the left edge. indentFactor
 * moves the bar 5 pixels per step towards the endpoints.
 */
package com.ibm.clio.gui;

import com.ibm.clio.nrengine.filters.XSDConstraintInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/*
	This class is used to draw foreign key lines on the line panel.
*/

public class LPForeignKeyLinesInfo extends LPAbstractLineInfo
{
	/**
	 * fkInfo's field count sets how many endpoint pairs are drawn.
	 */
	XSDConstraintInfo fkInfo, keyInfo;
	
	int numOfEndPoints;
	/**
	 * These arrays hide the base class's scalar fields of the same names; the overridden drawLines
	 * below uses only these.
	 */
	int[] realXS, realYS;
	int[] realXE, realYE;
	int[] xEnd, yEnd;
	/**
	 * Example: indentFactor 2 moves the target bar 10 pixels left, or the source bar to x 20.
	 */
	int indentFactor;
	boolean isTarget;
	Stroke solidStroke;
	
	LPForeignKeyLinesInfo()
	{
	}
	
	public LPForeignKeyLinesInfo(LPAbstractLinesPanel drawPane,
		XSDConstraintInfo fkInfo, XSDConstraintInfo keyInfo, int indentFactor, boolean isTarget)
	{
		super(drawPane);
		
		this.fkInfo = fkInfo;
		this.keyInfo = keyInfo;
		this.indentFactor = indentFactor;
		this.isTarget = isTarget;
		
		// Dashed 2-on, 2-off stroke for stubs and bar; solidStroke is used for the squares.
		stroke = new BasicStroke( 1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, new float[] {2, 2, 2, 2}, 0);
		solidStroke = new BasicStroke(1.5f);
		lineColor = new Color(0x00, 0xC0, 0x00);

		// the number of connections between end points
		numOfEndPoints = fkInfo.getFieldNumber();
		
		// Sized once here, so the field count must not change after construction.
		xStart = new int[numOfEndPoints];
		yStart = new int[numOfEndPoints];
		
		xEnd = new int[numOfEndPoints];
		yEnd = new int[numOfEndPoints];

		realXS = new int[numOfEndPoints];
		realYS = new int[numOfEndPoints];

		realXE = new int[numOfEndPoints];
		realYE = new int[numOfEndPoints];
	}
	
	public void setEndPoints(Rectangle leftViewRect, Rectangle rightViewRect, Rectangle leftCellRect, Rectangle rightCellRect) 
    {
		if(isTarget)
		{	
			int maxX = 0;
			// Example: divider at 300, size 5 gives barLocation 305; viewport x 0, width 400 gives
			// iX 695 before indenting.
			int barLocation = drawPanel.getDividerLocation() + drawPanel.getDividerSize();
			iX = barLocation - rightViewRect.x + rightViewRect.width - 10;
			for(int i=0; i<numOfEndPoints; i++)
			{
				// Shift into the viewport and clamp at 0, add barLocation, keep at least 10 pixels
				// left of the bar, then no less than barLocation. For example, xStart 50 with
				// viewport x 20 gives 30, then 335.
				realXS[i] = xStart[i] - rightViewRect.x;
				realXE[i] = xEnd[i] - rightViewRect.x;
				if(realXS[i] < 0) realXS[i] = 0;
				if(realXE[i] < 0) realXE[i] = 0;
				
				realXS[i] += barLocation;
				realXE[i] += barLocation;
				
				if(realXS[i] >= iX) realXS[i] = iX - 10; 
				if(realXE[i] >= iX) realXE[i] = iX - 10;
				
				if(realXS[i] < barLocation) realXS[i] = barLocation;
				if(realXE[i] < barLocation) realXE[i] = barLocation;
				
				
				
				if(realXS[i] > maxX) maxX = realXS[i];
				if(realXE[i] > maxX) maxX = realXS[i];
				
				// The 2-pixel drop moves the lines slightly down within the row.
				realYS[i] = yStart[i] - rightViewRect.y + 2;
				realYE[i] = yEnd[i] - rightViewRect.y + 2;
				int i1 = indentFactor%2 == 0 ? -1 : 1; 
			}
			// The indent is applied after clamping, so endpoints were limited against the
			// unindented bar position.
			iX = iX - indentFactor*5;
		}
		else
		{
			// minX starts from the raw tree x of the first start point and is lowered by any
			// shifted value below it.
			int minX = xStart[0];
			iX = 10;
			
			for(int i=0; i<numOfEndPoints; i++)
			{
				realXS[i] = xStart[i] - leftViewRect.x;
				realXE[i] = xEnd[i] - leftViewRect.x;
				if(realXS[i] < 0) realXS[i] = 0;
				if(realXE[i] < 0) realXE[i] = 0;
				
				if(realXS[i] < minX) minX = realXS[i];
				if(realXE[i] < minX) minX = realXE[i];
				
				realYS[i] = yStart[i] - leftViewRect.y + 2;
				realYE[i] = yEnd[i] - leftViewRect.y + 2;
				int i1 = indentFactor%2 == 0 ? -1 : 1; 
			}
			// Example: indentFactor 3 gives iX 25; if the leftmost endpoint is at 20, the bar
			// falls back to x 0.
			iX = iX + indentFactor*5;
			if(iX >= minX) iX=0;
			if(iX < 0) iX = 0;
		}
	}
	
	public boolean drawLines(Graphics g, Rectangle leftViewRect, Rectangle rightViewRect, Rectangle leftCellRect, Rectangle rightCellRect)
	{
		// Unlike the base version, this ignores mustDraw, never calls drawLabel and always returns
		// true.
		Graphics2D g2 = (Graphics2D)g;
        Stroke normalStroke = g2.getStroke();
        
        if(stroke != null)
            g2.setStroke(stroke);

		setEndPoints(leftViewRect, rightViewRect, leftCellRect, rightCellRect);
        
        drawLine(g2);		
		drawShadow(g2);


		// drawBlock switches to solidStroke; the stroke from entry is restored just after.
		drawBlock(g2);
		drawEndPoint(g2);
        g2.setStroke(normalStroke);
        return true;
	}
	
	
	public void drawLine(Graphics2D g2)
	{
		Shape shape;
		
		int minY = Short.MAX_VALUE;
		int maxY = 0;
		g2.setColor(lineColor);
		for (int i = 0; i < numOfEndPoints ; i++)
		{
			// Each stub stops one pixel short of the bar on the side facing the endpoints: iX-1 on
			// the target side, iX+1 on the source side.
			shape = new Line2D.Float(realXS[i], realYS[i], isTarget ? iX-1 : iX+1, realYS[i]);
			g2.draw(shape);
			shape = new Line2D.Float(realXE[i], realYE[i], isTarget ? iX-1 : iX+1, realYE[i]);
			g2.draw(shape);
			
			if(realYS[i] < minY) minY = realYS[i];
			if(realYE[i] < minY) minY = realYE[i];
			
			if(realYS[i] > maxY) maxY = realYS[i];
			if(realYE[i] > maxY) maxY = realYE[i];
		}
		// The bar runs from the topmost to the bottommost endpoint row.
		shape = new Line2D.Float(iX, minY, iX, maxY);
		g2.draw(shape);

		g2.setPaintMode();
	}
	
	public void drawShadow(Graphics2D g2)
	{
		Shape shape;
		int minY = Short.MAX_VALUE;
		int maxY = 0;

		// Gray copy of the bracket, one pixel below each stub and one pixel right of the bar, in
		// the same dashed stroke.
		g2.setColor(new Color(0xC0, 0xC0, 0xC0));

		for(int i = 0; i < numOfEndPoints; i++)
		{
			shape = new Line2D.Float(realXS[i], realYS[i] + 1, isTarget ? iX-1 : iX+1, realYS[i]+1);
			g2.draw(shape);
			shape = new Line2D.Float(realXE[i], realYE[i] + 1, isTarget ? iX-1 : iX+1, realYE[i]+1);
			g2.draw(shape);

			if(realYS[i] < minY) minY = realYS[i];
			if(realYE[i] < minY) minY = realYE[i];
			
			if(realYS[i] > maxY) maxY = realYS[i];
			if(realYE[i] > maxY) maxY = realYE[i];
		}
		shape = new Line2D.Float(iX+1, minY+1, iX+1, maxY+1);
		g2.draw(shape);

		g2.setPaintMode();
	}
	
	public void drawBlock(Graphics2D g2)
	{
		g2.setStroke(solidStroke);
		g2.setColor(lineColor);
		for (int i = 0; i < numOfEndPoints ; i++)
		{
			// drawRect with size 3 outlines a 4-by-4 pixel square on the bar at each endpoint row.
			g2.drawRect(iX-2, realYS[i]-1, 3, 3);
			g2.drawRect(iX-2, realYE[i]-1, 3, 3);
		}
	}
	
	public void drawLabel(Graphics2D g2)
	{
		// foreign key lines have no label
	}
	
	public void drawEndPoint(Graphics2D g2)
	{
		g2.setColor(lineColor);
		for (int i = 0; i < numOfEndPoints ; i++)
		{
			// Two 7-pixel strokes meet at the end point. On the source side they come from the
			// left, so the arrow points right; on the target side they come from the right.
			if(!isTarget)
			{
				g2.drawLine(realXE[i]-7, realYE[i]-3, realXE[i], realYE[i]);
		    	g2.drawLine(realXE[i]-7, realYE[i]+3, realXE[i], realYE[i]);
			}
			else
			{
				g2.drawLine(realXE[i]+7, realYE[i]-3, realXE[i], realYE[i]);
		    	g2.drawLine(realXE[i]+7, realYE[i]+3, realXE[i], realYE[i]);
			}
		}
	}
	
	/**
	 * Always true, so the panel's visibility check never skips these lines.
	 */
	public boolean isVisible()
	{
		return true;
	}
}
