package com.ibm.clio.gui;

import java.io.Serializable;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/**
 * Expansion handler for the <code>JTree</code>s of <code>NestedTreeNode</code>s
 * that represent a source or target schema. It callbacks on a tree view to revalidate
 * and repaint when the tree is expanded or shrunk.
 * @see NestedTreeNode
 * @see JTreeTable 
 */
public class SchemaTreeExpansionHandler implements TreeExpansionListener, Serializable
{
	protected JTreeTable myTreeTable;
	
	public SchemaTreeExpansionHandler( JTreeTable treeTable) 
	{
		myTreeTable = treeTable;
	}
	

    /**
     * Expanding or collapsing changes the visible row count, so the tree table is laid out again
     * and repainted in both cases.
     */
    public void treeCollapsed(TreeExpansionEvent event) 
	{
		myTreeTable.revalidate();
		myTreeTable.repaint();
    }

    public void treeExpanded(TreeExpansionEvent event) 
	{
		   myTreeTable.revalidate();
		   myTreeTable.repaint();
    }
	
}
