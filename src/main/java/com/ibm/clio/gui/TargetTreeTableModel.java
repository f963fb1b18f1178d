/*
 * Supplies the columns of the target schema tree table: one schema column plus a count of added
 * columns, with each cell's value being the tree node itself. Column classes and editability
 * depend on whether the schema viewer's target table currently shows its tree column in a fixed
 * row header.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.util.Vector;

public class TargetTreeTableModel extends ClioTreeTableModel
{

    /**
     * Starts at 1 for the schema column; addColumn and deleteColumn only adjust this count.
     */
    int _columns;
    protected JTreeTable theTable = null;

    public TargetTreeTableModel(ClioModel model) {

        super(model, 2);

        _columns = 1;
    }

    public void assignTable() {
        theTable = clioModel.getSchemaViewer().getTargetTree();
    }

    public void forTable(JTreeTable tab) {
        theTable = tab;
    }

    public int getColumnCount() {
        return _columns;
    }

    public String getColumnName(int column) {
        if(column == 0)
            return "Target Schema";
        else {
            // After column 0, odd columns carry labels and even ones are blank. For example,
            // column 3 shows label 1 and column 4 shows nothing.
            if(column % 2 == 0) {
                return "";
            }
            else {
                return clioModel.getMappingState().
                    getLocalLabelAt(column / 2);
            }
        }
    }

    public Class getColumnClass(int column) {
        // The table is looked up lazily from the schema viewer on first use and must be a
        // TargetTreeTable.
        if(theTable == null) assignTable();

        if(((TargetTreeTable) theTable).hasFixedHeader())
            return NestedTreeNode.class;

        if(column == 0) {
            return TreeTableModel.class;
        }
        else {
            return NestedTreeNode.class;
        }
    }

    public Object getValueAt(Object node, int column) {
        NestedTreeNode ntn = (NestedTreeNode) node;

        return ntn;
    }

    public boolean isCellEditable(Object node, int column) {
        if(theTable == null) assignTable();
        if(!((TargetTreeTable) theTable).hasFixedHeader() && column == 0)
            return true;
        NestedTreeNode ntn = (NestedTreeNode) node;
        if(ntn.isRecordNode()) return true;
        // Leaf cells are editable only when the schema viewer has suggested correspondences for
        // the node's XPath.
        if(ntn.isLeafNode()) {
            Vector tempCorr =
                clioModel.getSchemaViewer().getSuggestedCorrespondences(ntn.getXPath());
            if((tempCorr == null) || (tempCorr.size() == 0))
                return false;
            else return true;
        }
        return false;
    }

    public int addColumn(String name) {
        _columns++;
        return _columns;
    }

    public void deleteColumn(int col) {
        _columns--;

    }
}
