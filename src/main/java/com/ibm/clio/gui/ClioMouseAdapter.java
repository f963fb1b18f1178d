/*
 * Base mouse listener that keeps the model and tree table for subclasses' event handlers to use.
 */
package com.ibm.clio.gui;

import com.ibm.clio.ClioModel;

import java.awt.event.MouseAdapter;

public class ClioMouseAdapter extends MouseAdapter
{
	protected ClioModel model;
	protected JTreeTable treeTable;
	
        public ClioMouseAdapter(ClioModel model, JTreeTable treeTable) {
                this.model = model;
                this.treeTable = treeTable;
        }
}
