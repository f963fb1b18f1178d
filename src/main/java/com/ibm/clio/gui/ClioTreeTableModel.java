/*
 * Abstract tree-table model over NestedTreeNode trees, rooted at an invisible empty NestedTreeNode
 * made in the constructor. Child access casts to NestedTreeNode, so every node handed in must be
 * one. Subclasses supply columns and cell values, while cell edits and column adds or deletes do
 * nothing here.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

public abstract class ClioTreeTableModel extends AbstractTreeTableModel {

	protected ClioModel clioModel;
	int side;

	public ClioTreeTableModel(ClioModel model, int side) {
        // set root to be an invisible node (even if not displayed)
		super(new NestedTreeNode());
		this.side = side;
		clioModel = model;
    } 

    public abstract int getColumnCount();
    
    public abstract String getColumnName(int column);
    
    public abstract Class getColumnClass(int column);

    public abstract Object getValueAt(Object node, int column);

	public void    setValueAt(Object aValue, Object node, int column) {}

	public NestedTreeNode getMyRoot(){
		return (NestedTreeNode)root;
	}
	
	public int getChildCount(Object node) { 
        return ((NestedTreeNode)node).getChildCount(); 
    }

    public Object getChild(Object node, int i) { 

        return ((NestedTreeNode)node).getChildAt(i); 
    }

	public int addColumn(String columnName) { return 0; }

	public void deleteColumn(int colNum) { }

}
