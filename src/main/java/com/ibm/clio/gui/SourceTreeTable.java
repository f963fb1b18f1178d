/*
 * Tree table for the source schema, built on ClioTreeTable with a SourceTreeTableModel and side
 * value 1. It uses either a SchemaTreeCellRenderer for side 1 or a renderer supplied by the
 * caller. Both constructors switch the inner tree to discontiguous selection, and setMouseListener
 * attaches a SourceMouseAdapter.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * A TreeTable for displaying the source schema.
 *
 */
public class SourceTreeTable extends ClioTreeTable{

    public SourceTreeTable(ClioModel model, SchemaViewer viewer) {
    	super(model,
					 new SourceTreeTableModel(model),
					 new SchemaTreeCellRenderer(model, 1), 
					 1,
					 viewer);
    	
    	// The cast requires the inner tree's selection model to be a DefaultTreeSelectionModel.
    	DefaultTreeSelectionModel selModel =
            (DefaultTreeSelectionModel) getTree().getSelectionModel();
        selModel.setSelectionMode(
            DefaultTreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }

    public SourceTreeTable(
        ClioModel model,
        DefaultTreeCellRenderer renderer, SchemaViewer viewer) {
        
        super(model,
				 new SourceTreeTableModel(model),
				 renderer, 
				 1,
				 viewer);
        
        DefaultTreeSelectionModel selModel =
            (DefaultTreeSelectionModel) getTree().getSelectionModel();
        selModel.setSelectionMode(
            DefaultTreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);        
    }
    
	/**
	 * Adds a mouse listener to the treeTable.
	 */
	protected void setMouseListener() {
		// Routes presses and releases on this table to SourceMouseAdapter, which manages the
		// tentative line.
		addMouseListener(new SourceMouseAdapter(model, this));
	}


}
