/*
 * Draws a tentative link across the split pane as a light gray dotted line with no shadow, block
 * or label. Round-capped zero-length dashes with 4-pixel gaps render as dots, and the line's y
 * coordinates are lifted 2 pixels above the base class's.
 */
package com.ibm.clio.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

  class TentativeLinesInfo extends A2ALinesInfo {

    public TentativeLinesInfo(JDrawableSplitPane sPane) {
      super(sPane);
      lineColor = Color.lightGray;
      shadowColor = Color.lightGray;
      stroke = new BasicStroke(4.0f,
                               BasicStroke.CAP_ROUND,
                               BasicStroke.JOIN_ROUND, 0.0f,
                               new float[] {0.0f, 4.0f, 0.0f, 4.0f},
                               0.0f);
    }

    public void setEndPoints(Rectangle srcViewRect,
                             Rectangle trgViewRect,
                             Rectangle srcRect,
                             Rectangle trgRect) {
        super.setEndPoints(srcViewRect, trgViewRect, srcRect, trgRect);
        iY -= 2;
        realYE -= 2;
    }

    public void drawLine(Graphics2D g2) {
        // The start y is shifted here at draw time rather than in setEndPoints.
        realYS -= 2;
        super.drawLine(g2);
    }


    public void drawShadow(Graphics2D g2) {}

    public void drawBlock(Graphics2D g2) {}

    public void drawLabel(Graphics2D g2) {}

    public  void drawEndPoint(Graphics2D g2) {
        super.drawEndPoint(g2);
    }

  }
