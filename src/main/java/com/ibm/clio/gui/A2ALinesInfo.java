package com.ibm.clio.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;

/**
 * An LinesInfo object encapsulates the information of an attribute mapping.
 * It does the calculation of its position within the mapping panel.
 * It can draw itself using the <code>drawLine</code> method.
 *
 */

class A2ALinesInfo extends LinesInfo
{
	/** Construct an empty attribute object. */
	public A2ALinesInfo() {}

	/** Construct an unselected attribute object. */
	public A2ALinesInfo(JDrawableSplitPane sPane) {
		this(sPane, false);
	}

	/** Creates an attribute object.
	*	@param isSelected Whether the line is drawn as selected
	*/
	public A2ALinesInfo(JDrawableSplitPane sPane, boolean isSelected) {
		super(sPane);
		setSelected(isSelected);
		shadowColor = Color.gray;
	}

	protected void setSelected(boolean b) {
		super.setSelected(b);
		if (b)
			lineColor = JDrawableSplitPane.SELECTED_COLOR;
		else lineColor = JDrawableSplitPane.NOT_SELECTED_COLOR;

	}

	/**
	 * 	Sets the end points of the line, based on the visible leafs (attribute nodes), and
	 *	the ViewPorts that the left and right sub-trees are currently seen. 
	 *
	 */
	public void setEndPoints(Rectangle leftViewRect, Rectangle rightViewRect,
		Rectangle endPointRect, Rectangle startPointRect)
	{

		// 15*3/2 is 22 in integer arithmetic.
		iX = leftViewRect.width- 15*3/2;
	   	iY = yEnd - rightViewRect.y;

		// set start(x + width) and end (x) points of differenet line segments
		int xStartMax = 0;
		for (int i=0; i < xStart.length; i++) {
			xStart[i] -= leftViewRect.x;
	
			// cut the horizontal line which extends above the left view port
			// and make it end at the very end of the visible left view
			if (xStart[i] > leftViewRect.width - 15*2)
				xStart[i] = leftViewRect.width - 15*2;
			// The value is pushed 15 px past any start point that overtakes it, so the curve's
			// first control point stays to the right of the starts.
			if (iX < xStart[i]) iX = xStart[i] + 15;
			if (xStart[i] > xStartMax) xStartMax = xStart[i];
		}
		deltaX = iX - xStartMax;	

		// Converts the target y into right-viewport coordinates.
		realYE = yEnd - rightViewRect.y;
		
		int endX = xEnd - rightViewRect.x ;
		// Clamped to 7 px so the 7-px arrowhead drawn back from realXE stays inside the right
		// view.
		if (endX < 7) {
			endX = 7;
		}
		// Adding the divider location and width shifts the x from right-pane coordinates into the
		// whole split pane.
		realXE = endX  + splitPane.getDividerLocation() + splitPane.getDividerSize();

		realDeltaX = realXE - xStartMax;
	}


	public void drawShadow(Graphics2D g2) {
		g2.setColor(Color.gray);
		int numOfSources = numOfLines() + 1;
		// The curve's pull-back grows with numOfLines() + 1 but is capped at half of realDeltaX.
		// For example, realDeltaX 200 with numOfLines() 0 gives 2 * 50 = 100, which is exactly the
		// cap.
		int inc = realDeltaX/4;
		int negDelta = numOfSources * inc ;
		if (negDelta > realDeltaX/2) negDelta = realDeltaX/2;
		// Curved Lines
		Shape shape = new CubicCurve2D.Float(realXS, realYS + 1, (float) (realXS + deltaX), realYS + 1, (float) (realXE - negDelta), iY + 1, (float) (realXE - 7), iY + 1);
		g2.draw(shape);
	}

	public void drawLine(final Graphics2D g2) {

		g2.setColor(lineColor);
        int numOfSources = numOfLines() + 1;
        int inc = realDeltaX/4;
        int negDelta = numOfSources * inc ;
        if (negDelta > realDeltaX/2) negDelta = realDeltaX/2;
        // Curved Lines
		Shape shape = new CubicCurve2D.Float(realXS, realYS, (float) (realXS + deltaX), realYS, (float) (realXE - negDelta), iY, (float) (realXE - 7), iY);
		g2.draw(shape);
	}

	/**
	 * This draws the drawEndPoint arrowhead 1 px lower in gray, then restores lineColor for the
	 * next drawing.
	 */
	public void drawBlock(Graphics2D g2) {
		g2.setColor(Color.gray);

        g2.drawLine(realXE - 7, realYE + 1, realXE, realYE + 1 );
        g2.drawLine(realXE - 4, realYE - 2 + 1, realXE, realYE + 1 );
        g2.drawLine(realXE - 4, realYE + 2 + 1, realXE, realYE + 1);
		g2.drawLine(realXE - 4, realYE - 2 + 1, realXE - 4, realYE - 2 + 1);

		g2.setColor(lineColor);
	}

	public void drawLabel(final Graphics2D g2) {
	}

    /**
     * This uses whatever colour g2 currently has. The fourth call draws a single point.
     */
    public void drawEndPoint(final Graphics2D g2) {
        g2.drawLine(realXE - 7, realYE, realXE, realYE );
        g2.drawLine(realXE - 4, realYE - 2, realXE, realYE );
        g2.drawLine(realXE - 4, realYE + 2, realXE, realYE);
		g2.drawLine(realXE - 4, realYE - 2, realXE - 4, realYE - 2);
    }

}
