package com.ibm.clio.gui;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Base of the tree-table models: a DefaultTreeModel over the given root that also answers the
 * table questions of TreeTableModel. The tree column is the only editable one, so that its editor
 * can hand mouse events on to the tree.
 */
public abstract class AbstractTreeTableModel extends DefaultTreeModel implements TreeTableModel {

    public AbstractTreeTableModel(TreeNode root) {
        super(root);
    }

    public boolean isCellEditable(Object node, int column) {
        return getColumnClass(column) == TreeTableModel.class;
    }
}
