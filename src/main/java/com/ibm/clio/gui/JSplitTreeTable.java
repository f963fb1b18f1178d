/*
 * Shows a tree table as two tables side by side: a JTreeTable on the left with the first fixedCols
 * model columns, including the tree, and a plain JTable on the right with the remaining columns.
 * Both are backed by the same TreeTableModel through adapters built on the left table's JTree. The
 * right adapter shifts column indexes by fixedCols. Adjustment listeners copy the vertical
 * position between the two panes, and two selection listeners mirror row selections, guarded by a
 * shared flag.
 */
package com.ibm.clio.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// containing JTreeTable
public class JSplitTreeTable extends JSplitPane {

    /**
     * Count of leading model columns shown on the left. Both adapters read it on each call, so the
     * right table's columns start at model column fixedCols.
     */
    protected int fixedCols = 1;
    
    protected JTable rightTable;
    protected JTreeTable leftTable;
    protected JScrollPane rightPane;
    protected JScrollPane leftPane;
    
    /**
     * Keeps the selection listeners of the two tables from triggering each other endlessly.
     */

    private boolean listSelectionChanging = false;

    /**
     * createLeftTable and createRightTable are called from here, so overrides run before any
     * subclass fields are initialized. The left table is first built on the raw model and then
     * given the FixedPart adapter, which uses that table's own tree; the right adapter uses the
     * same tree.
     */
    public JSplitTreeTable(TreeTableModel treeTableModel, NestedTreeCellRenderer renderer) {

            JPanel panel = new JPanel(new BorderLayout());
            leftTable = createLeftTable(treeTableModel, renderer);

            leftPane = new JScrollPane(getLeftTable());
            // Both panes always reserve a horizontal scrollbar so their viewports stay the same
            // height; the left pane shows no vertical bar and follows the right one.
            leftPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            leftPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            
            TreeTableModelAdapter fixedModel = new FixedPartTreeTableModel(this, treeTableModel, getLeftTable().getTree());
            getLeftTable().setModel(fixedModel);
            
            TreeTableModelAdapter varModel = new VarPartTreeTableModel(this, treeTableModel, getLeftTable().getTree());
            rightTable = createRightTable(varModel);
            // With auto-resize off, the right columns keep their widths and the pane scrolls
            // horizontally; grid and cell spacing are removed.
            getRightTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            getRightTable().setShowGrid(false);
            getRightTable().setIntercellSpacing(new Dimension(0, 0));

            rightPane = new JScrollPane(getRightTable());
            rightPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

            setLeftComponent(leftPane);
            setRightComponent(rightPane);
            // A zero-size divider hides the seam, so the two panes read as one table.
            setDividerSize(0);
            setContinuousLayout(true);

            // Listeners on both vertical scrollbars copy the vertical position from each pane to
            // the other.
            JScrollBar rightScrollBar = rightPane.getVerticalScrollBar();
            rightScrollBar.addAdjustmentListener(new VerticalScrollHandler());
            
            JScrollBar leftScrollBar = leftPane.getVerticalScrollBar();
            leftScrollBar.addAdjustmentListener(new LeftVerticalScrollHandler());
            
            // keep the row selections of both tables in sync
            getLeftTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent lse) {
                    // A set flag means this change came from the right listener, so the flag is
                    // cleared and nothing is copied back. Otherwise the range from the first to
                    // the last selected row is copied as one interval: rows 2 and 5 selected on
                    // the left select 2 through 5 on the right.
                    if (listSelectionChanging) {
                        listSelectionChanging = false;
                        return;
                    }
                    int rows[] = getLeftTable().getSelectedRows();

                    if (rows != null && rows.length > 0) {
                        listSelectionChanging = true;
                        getRightTable().getSelectionModel().setSelectionInterval(rows[0], rows[rows.length - 1]);
                        listSelectionChanging = false;
                    }
                }
            });
            
            getRightTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent lse) {
                    // Changes arriving while the flag is set come from the left listener and are
                    // not copied back. Otherwise the selection span is copied to the left table
                    // the same way, with the flag held true during the copy.
                    if (listSelectionChanging) {
                        listSelectionChanging = true;
                        return;
                    }

                    listSelectionChanging = true;
                    int rows[] = getRightTable().getSelectedRows();
                    if (rows != null && rows.length > 0) {
                        listSelectionChanging = true;
                        getLeftTable().getSelectionModel().setSelectionInterval(rows[0], rows[rows.length - 1]);
                        listSelectionChanging = false;
                    }
                    listSelectionChanging = false;
                }
            });            
    }

    /**
     * Factory hooks for subclasses that need other table classes; both run during construction.
     */
    protected JTreeTable createLeftTable(TreeTableModel treeTableModel, NestedTreeCellRenderer renderer) {
        return new JTreeTable(treeTableModel, renderer);
    }

    protected JTable createRightTable(TreeTableModelAdapter model) {
        return new JTable(model);
    }

    protected JTreeTable getLeftTable() {
        return leftTable;
    }

    protected JTable getRightTable() {
        return rightTable;
    }

    /**
     * Scrolls the left table to the right table's visible rectangle so the same rows show on both
     * sides.
     */
    class VerticalScrollHandler implements AdjustmentListener{
            /**
             * Adjustment value has changed
             * @param ae AdjustmentEvent
             */
            public void adjustmentValueChanged(AdjustmentEvent ae){
                    // can we somehow change order so getVisibleRect gets refreshed value?
                    Rectangle r = getRightTable().getVisibleRect();
                    JTree tree = getLeftTable().getTree();
                    tree.getPathForLocation( 50, r.y );
                    getLeftTable().scrollRectToVisible( r );
            }
    }
    
    class LeftVerticalScrollHandler implements AdjustmentListener{
        /**
         * Adjustment value has changed
         * @param ae AdjustmentEvent
         */
        public void adjustmentValueChanged(AdjustmentEvent ae){
                // can we somehow change order so getVisibleRect gets refreshed value?
                Rectangle r = getLeftTable().getVisibleRect();
                // Only the vertical extent comes from the left view; x and width come from the
                // right table's current view, so its horizontal scroll position is kept.
                Rectangle rightRect = getRightTable().getVisibleRect();
                r.x = rightRect.x;
                r.width = rightRect.width;
                getRightTable().scrollRectToVisible( r );
        }
}
    
    /**
     * Exposes only the first fixedCols columns. All other calls go straight to the adapter, so
     * their column indexes need no shift.
     */
    static class FixedPartTreeTableModel extends TreeTableModelAdapter {
        final JSplitTreeTable splitTable;
        public FixedPartTreeTableModel(JSplitTreeTable table, TreeTableModel treeTableModel, JTree tree) {
            super(treeTableModel, tree);
            splitTable = table;
        }
        
        public int getColumnCount() {
            return splitTable.fixedCols;
        }
    }
    
    /**
     * Hides the first fixedCols columns by shifting every column index: with four model columns
     * and fixedCols 1 there are three columns here, and column 0 is model column 1.
     */
    static class VarPartTreeTableModel extends TreeTableModelAdapter {
        final JSplitTreeTable splitTable;
        public VarPartTreeTableModel(JSplitTreeTable table, TreeTableModel treeTableModel, JTree tree) {
            super(treeTableModel, tree);
            splitTable = table;
        }
        
        public int getColumnCount() {
            return super.getColumnCount() - splitTable.fixedCols;
        }
        
        public Class getColumnClass(int column) {
            return super.getColumnClass(column + splitTable.fixedCols);
        }
        
        public Object getValueAt(int row, int column) {
            return super.getValueAt(row, column + splitTable.fixedCols);
        }
        
        public boolean isCellEditable(int row, int column) {
            return super.isCellEditable(row, column + splitTable.fixedCols);
        }
        
        public void setValueAt(Object value, int row, int column) {
            super.setValueAt(value, row, column + splitTable.fixedCols);
        }
        
        public String getColumnName(int column) {
            return super.getColumnName(column + splitTable.fixedCols);
        }
    }
    
}
