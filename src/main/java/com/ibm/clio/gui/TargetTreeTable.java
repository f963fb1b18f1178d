/*
 * Shows the target schema as a tree table whose tree column can be split off into a row-header
 * table that stays put while other columns scroll. The row-header table shares this table's tree
 * and has its own model and mouse adapter, and column changes and UI updates are mirrored to it.
 * createFixedHeader moves column 0 into the scroll pane's row header and records the pane, and
 * removeFixedHeader moves it back. The hasFixedHeader flag switches selection lookup, schema
 * column count and the model's column classes.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TargetTreeTable extends ClioTreeTable {

    private static final boolean fixFirstColumn = true;
    protected JTreeTable headerTable;
    JScrollPane scrollPane;

    /**
     * Set only by createFixedHeader and cleared by removeFixedHeader; TargetTreeTableModel reads
     * it to choose column classes.
     */
    boolean hasFixedHeader = false;
    /**
     * The column taken out of this table's model while the fixed header shows, kept so
     * removeFixedHeader can restore it.
     */
    TableColumn firstColumn;

    public TargetTreeTable(ClioModel model, SchemaViewer sv) {

        super(model,
              new TargetTreeTableModel(model),
              new SchemaTreeCellRenderer(model, 2),
              2, sv);

        // headerTable stays null until this call, so the overrides below that touch it check for
        // null first.
        initTargetTreeTable();
    }

    public TargetTreeTable(ClioModel model,
                           TargetTreeTableModel ttm,
                           DefaultTreeCellRenderer dtcr,
                           SchemaViewer sv) {
        super(model, ttm, dtcr, 2, sv);

        initTargetTreeTable();
    }

    protected void initTargetTreeTable() {

            TargetHeaderTreeTableModel htm = new TargetHeaderTreeTableModel(model);
            
        TreeTableModelAdapter nm = new TreeTableModelAdapter
            (htm, getTree());

        headerTable = new JTreeTable(getTree(), nm);

        headerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        headerTable.setDefaultRenderer(TreeTableModel.class, tree);
        headerTable.setDefaultEditor(TreeTableModel.class, getDefaultEditor(TreeTableModel.class));
        headerTable.setShowGrid(false);
        headerTable.setIntercellSpacing(new Dimension(0, 0));
        headerTable.setOpaque(true);
        headerTable.setDoubleBuffered(true);
        headerTable.setRowSelectionAllowed(false);
        addTableMouseListener(headerTable, new TargetMouseAdapter(model, headerTable));

        // Double-clicks on this table's header maximize or restore a column through
        // HeaderDoubleClickAdapter.
        getTableHeader().addMouseListener(new HeaderDoubleClickAdapter(this));

    }

    public void createFixedHeader(JScrollPane scroll) {
        headerTable.getTableHeader().setReorderingAllowed(false);
        TableColumnModel tcm = getColumnModel();
        // With no columns there is nothing to fix, and hasFixedHeader stays false.
        if (tcm.getColumnCount() == 0) return;

        firstColumn = tcm.getColumn(0);
        // The width is read before the column leaves this model, then given to the row-header
        // column below.
        int currentFirstColWidth = firstColumn.getWidth();

        hasFixedHeader = true;
        tcm.removeColumn(firstColumn);
        scrollPane = scroll;

        scroll.setRowHeaderView(headerTable);
        scroll.getRowHeader().setOpaque(true);
        scroll.getRowHeader().setBackground(Color.white);

        scroll.setCorner(JScrollPane.UPPER_LEFT_CORNER,
                         headerTable.getTableHeader());

        TableColumn newFirstCol = headerTable.getColumnModel().getColumn(0);

        headerTable.setPreferredScrollableViewportSize(
            new Dimension(firstColumn.getPreferredWidth() +
                          headerTable.getColumnModel().getColumnMargin(), 0));
        headerTable.getColumnModel().getColumn(0).setPreferredWidth(currentFirstColWidth);

        // keep the row header viewport as wide as its column
        newFirstCol.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent pe) {
                    if("width".equals(pe.getPropertyName())) {
                        TableColumn firstColumn = headerTable.getColumnModel().getColumn(0);
                        firstColumn.getWidth();
                        Dimension d = new Dimension(firstColumn.getPreferredWidth() +
                                                    headerTable.getColumnModel().getColumnMargin(), 0);

                        headerTable.setPreferredScrollableViewportSize(d);

                    }
                }
            });

    }

    public int getSelectedRow() {
        // While the tree column lives in the row header, the selected row comes from the schema
        // viewer instead of this table.
        if(!hasFixedHeader())
            return super.getSelectedRow();
        else {
            return model.getSchemaViewer().getSelectedRow();
        }
    }

    public void removeFixedHeader(JScrollPane scroll) {
        if(hasFixedHeader()) {
            TableColumnModel tcm = getColumnModel();
            tcm.addColumn(firstColumn);
            int numCols = tcm.getColumnCount();

            // addColumn appends at the end, so the restored column is moved from the last index
            // back to 0. Going through the column model directly also means headerTable does not
            // get a copy.
            tcm.moveColumn(numCols - 1, 0);

            scroll.setRowHeaderView(null);
            hasFixedHeader = false;
        }
    }

    public void addColumn(TableColumn tabCol) {
        super.addColumn(tabCol);

    // Columns are mirrored into the row-header table once it exists.
    if(headerTable != null)
        headerTable.addColumn(tabCol);

    }

    public void removeColumn(TableColumn tabCol) {
        super.removeColumn(tabCol);

        if(headerTable != null)
            headerTable.removeColumn(tabCol);
    }

        public void updateUI() {
            super.updateUI();
            if (headerTable != null)
                headerTable.updateUI();
        }

        public boolean hasFixedHeader() {
            return hasFixedHeader;
        }

        public int getSchemaColumnCount() {
            // The schema column counts only while it lives in this table.
            if(hasFixedHeader())
                return 0;
            else return 1;
        }
        protected void addTableMouseListener(JTreeTable table, MouseListener m) {
            table.addMouseListener(m);
        }
        protected void setMouseListener() {
            addTableMouseListener(this, new TargetMouseAdapter(model, this));
        }

    public void addMouseListener(MouseListener m) {
        super.addMouseListener(m);
        // Only popup listeners are shared, so popup menus also open over the row header while
        // other listeners stay on this table.
        if(m instanceof PopupMenuMouseAdapter) {
            headerTable.addMouseListener(m);
        }
    }
}
