/*
 * Scrolls the target table's scroll pane to a rectangle, then sets the horizontal scroll bar to
 * its x so that edge sits at the left.
 */
package com.ibm.clio.gui;

import java.awt.Rectangle;

class ScrollAdjust implements Runnable {

    Rectangle r;
    final HeaderDoubleClickAdapter adapter;

    ScrollAdjust(HeaderDoubleClickAdapter adapter, Rectangle r) {
        this.adapter = adapter;
        this.r = r;
    }
 
    public void run() {
        adapter.table.scrollPane.scrollRectToVisible(r);
        adapter.table.scrollPane.getHorizontalScrollBar().setValue(r.x);
    }


}
