package com.ibm.clio.gui;

import javax.swing.tree.TreeModel;

/**
 * A tree model that also supplies table columns. Each row is a tree node, and each cell comes from
 * getValueAt on that node.
 */
public interface TreeTableModel extends TreeModel {

    //  Return the number of columns in this tree table model.
    public int getColumnCount();

    //  Return the name for column number <code>column</code>.
    public String getColumnName(int column);

    //  Return the type (class) of column number <code>column</code>.
    public Class getColumnClass(int column);

    //  Return the value to be displayed for node <code>node</code>,
    //  at column number <code>column</code>.
    public Object getValueAt(Object node, int column);

    // Indicates whether the value for node in column number column can be edited
    public boolean isCellEditable(Object node, int column);

    public void setValueAt(Object aValue, Object node, int column);

    /**
     * Columns can be added and removed at run time. TargetTreeTableModel returns the new column
     * count.
     */
    public int addColumn(String name);

    public void deleteColumn(int col);
}
// End of interface TreeTableModel
