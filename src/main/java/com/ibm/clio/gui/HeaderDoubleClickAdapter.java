/*
 * Toggles a column between maximized and normal width when its header in a TargetTreeTable is
 * double-clicked. Before maximizing, it returns one already-maximized ClioTableColumn to normal.
 * It then stretches the clicked column to the scroll pane viewport width and hands a ScrollAdjust
 * the column's left-edge rectangle, so the scrolling happens on a later event.
 */
package com.ibm.clio.gui;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

final class HeaderDoubleClickAdapter extends MouseAdapter {

        final TargetTreeTable table;

        HeaderDoubleClickAdapter(TargetTreeTable table) {
            this.table = table;
        }

        public void mouseClicked(MouseEvent me) {
            if(me.getClickCount() == 2) {
                int colID = table.getTableHeader().getColumnModel().getColumnIndexAtX(me.getX());
                // getColumnIndexAtX gives -1 when the click falls right of the last column.
                if(colID < 0) return;
                TableColumn column = table.getTableHeader().getColumnModel().getColumn(colID);
                // Only a ClioTableColumn can maximize, so a double-click on any other column does
                // nothing.
                if(!(column instanceof ClioTableColumn)) return;
                ClioTableColumn clioColumn = (ClioTableColumn) column;
                if(!clioColumn.isMaximized()) {
                    for(int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
                        column = table.getTableHeader().getColumnModel().getColumn(i);
                        if(column instanceof ClioTableColumn) {
                            if(((ClioTableColumn) column).isMaximized()) {
                                ((ClioTableColumn) column).returnToNormal();
                                break;
                            }
                        }
                    }

                    int maxWidth = table.scrollPane.getViewport().getWidth();

                    clioColumn.maximizeTo(maxWidth);
                    int prevWidth = 0;

                    // The clicked column's x offset is the sum of the widths of the columns left
                    // of it. For example, widths 120 and 80 before column 2 give an offset of 200.
                    for(int i = 0; i < colID; i++) {
                        column = table.getTableHeader().getColumnModel().getColumn(i);
                        prevWidth += column.getWidth();
                    }

                    Rectangle r = table.getTableHeader().getComponentAt(me.getPoint()).getBounds();

                    Rectangle wantedRect = new Rectangle(prevWidth, 0, r.width, r.height);

                    ScrollAdjust sa = new ScrollAdjust(this, wantedRect);
                    // Deferred so the scroll runs after this click's handling and the resize it
                    // started.
                    SwingUtilities.invokeLater(sa);
                }
                else clioColumn.returnToNormal();
            }
        }
    }
