package com.ibm.clio.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * A JTable that shows a tree in its tree column (the columns whose class is TreeTableModel). The
 * tree is the renderer of that column and its model is the TreeTableModel; the table's model is a
 * TreeTableModelAdapter over the tree's visible rows. Tree and table keep one row height and one
 * row selection.
 */
public class JTreeTable extends JTable {

    protected TreeTableCellRenderer tree;

    /**
     * True while one side's selection is being copied to the other.
     */
    private boolean syncingSelection;

    public JTreeTable(TreeTableModel treeTableModel, DefaultTreeCellRenderer treeRenderer) {
        super();

        tree = new TreeTableCellRenderer(treeTableModel);
        tree.setCellRenderer(treeRenderer);
        super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

        // The listener stays on the tree when its selection model is replaced.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                copyTreeSelection();
            }
        });
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (syncingSelection || e.getValueIsAdjusting())
                    return;
                syncingSelection = true;
                tree.setSelectionRows(getSelectedRows());
                syncingSelection = false;
            }
        });

        initTreeColumn();
    }

    /**
     * A second table over an existing tree, such as a fixed row header beside the table that owns
     * the tree. The tree must come from another JTreeTable.
     */
    public JTreeTable(JTree existingTree, TableModel model) {
        super();
        tree = (TreeTableCellRenderer) existingTree;
        super.setModel(model);
        initTreeColumn();
    }

    protected void initTreeColumn() {
        setDefaultRenderer(TreeTableModel.class, tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));

        // A tree with variable row heights could not line up with the table.
        if (tree.getRowHeight() < 1) {
            setRowHeight(18);
        } else {
            setRowHeight(tree.getRowHeight());
        }
    }

    public JTree getTree() {
        return tree;
    }

    /**
     * The tree is not in the component hierarchy, so it gets the look and feel from here.
     */
    public void updateUI() {
        super.updateUI();
        if (tree != null) {
            tree.updateUI();
        }
        LookAndFeel.installColorsAndFont(this, "Tree.background", "Tree.foreground", "Tree.font");
    }

    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (tree != null && tree.getRowHeight() != rowHeight) {
            tree.setRowHeight(getRowHeight());
        }
    }

    /**
     * A data change clears the table's selection; the tree's selection is kept and copied back.
     */
    public void tableChanged(TableModelEvent e) {
        boolean wasSyncing = syncingSelection;
        syncingSelection = true;
        super.tableChanged(e);
        syncingSelection = wasSyncing;
        if (!wasSyncing && tree != null)
            copyTreeSelection();
    }

    protected void copyTreeSelection() {
        if (syncingSelection)
            return;
        syncingSelection = true;
        clearSelection();
        int[] rows = tree.getSelectionRows();
        for (int i = 0; rows != null && i < rows.length; i++) {
            if (rows[i] >= 0 && rows[i] < getRowCount())
                addRowSelectionInterval(rows[i], rows[i]);
        }
        syncingSelection = false;
    }

    /**
     * The tree as the renderer of the tree column. It is as tall as the table and is moved up so
     * that the row being painted shows in the cell.
     */
    public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

        protected int visibleRow;

        public TreeTableCellRenderer(TreeModel model) {
            super(model);
        }

        public void setRowHeight(int rowHeight) {
            if (rowHeight > 0) {
                super.setRowHeight(rowHeight);
                if (JTreeTable.this.getRowHeight() != rowHeight) {
                    JTreeTable.this.setRowHeight(getRowHeight());
                }
            }
        }

        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        public void paint(Graphics g) {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            if (isSelected)
                setBackground(table.getSelectionBackground());
            else
                setBackground(table.getBackground());
            visibleRow = row;
            return this;
        }
    }

    /**
     * Editor of the tree column: it never edits, it hands a mouse event without Ctrl or Shift on
     * to the tree (for expanding and selecting) in the coordinates of the first tree column of the
     * table the event came from (a target row header also holds mapping columns whose model index
     * is 0).
     */
    public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row, int column) {
            return tree;
        }

        public Object getCellEditorValue() {
            return null;
        }

        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent && ((MouseEvent) e).getSource() instanceof JTable) {
                MouseEvent me = (MouseEvent) e;
                // With Ctrl or Shift the table selects, and its selection is copied to the tree.
                if (me.isControlDown() || me.isShiftDown())
                    return false;
                JTable table = (JTable) me.getSource();
                for (int counter = 0; counter < table.getColumnCount(); counter++) {
                    if (table.getColumnClass(counter) == TreeTableModel.class) {
                        MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(),
                                                          me.getModifiersEx(),
                                                          me.getX() - table.getCellRect(0, counter, true).x,
                                                          me.getY(), me.getClickCount(),
                                                          me.isPopupTrigger(), me.getButton());
                        tree.dispatchEvent(newME);
                        break;
                    }
                }
            }
            return false;
        }
    }
}
