package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;
import com.ibm.clio.support.ClioResources;

public class SourceTreeTableModel extends ClioTreeTableModel {

	public SourceTreeTableModel(ClioModel model) {
		super(model, 1);
	}

	// cached column classes
	static Class treeTableModelClass;

	static Class nestedTreeNodeClass;

	//
	// The TreeModel interface
	//

	public int getColumnCount() {
	    // Only the tree column exists.
	    return 1;
	}

	/**
	 * node must be a NestedTreeNode; other values throw ClassCastException.
	 */
	public int getChildCount(Object node) {
		return ((NestedTreeNode) node).getChildCount();
	}

	public Object getChild(Object node, int i) {
		return ((NestedTreeNode) node).getChildAt(i);
	}
	
	//
	// The TreeTableNode interface.
	//
	
	public String getColumnName(int column) {
	    
		if (column == 0) {
			return ClioResources.getString(7);
		}
		
		return "";
	}

	//
	// Defaults for table model.
	//

	/**
	 * Returns the the class for values in the column <code>column</code>
	 */
	public Class getColumnClass(int column) {
		// Both classes are looked up once and cached in static fields. A missing class is rethrown
		// as NoClassDefFoundError.
		if (column == 0) {
			Class c = treeTableModelClass;
			if (c == null) {
				try {
					c = Class.forName("com.ibm.clio.gui.TreeTableModel");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				treeTableModelClass = c;
			}
			return c;
		} else {
			Class c = nestedTreeNodeClass;
			if (c == null) {
				try {
					c = Class.forName("com.ibm.clio.gui.NestedTreeNode");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				nestedTreeNodeClass = c;
			}
			return c;
		}
	}


	/**
	 * Returns the value to be displayed for node
	 * at column <code>column</code>.
	 */
	public Object getValueAt(Object node, int column) {
		NestedTreeNode treeNode = (NestedTreeNode) node;

	
		// Every column returns the node itself, and rendering reads all display data from it.
		return treeNode;
		
	}	
	
}
