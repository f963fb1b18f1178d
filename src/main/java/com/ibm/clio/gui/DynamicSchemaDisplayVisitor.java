package com.ibm.clio.gui;

import com.ibm.clio.nrengine.Engine;

import javax.swing.tree.DefaultTreeModel;

/**
 * Schema display visitor that inserts nodes into an existing tree model.
 */
public class DynamicSchemaDisplayVisitor extends SchemaDisplayVisitor
{
	/**
	 * Constructor for the DynamicSchemaDisplayVisitor object
	 *
	 * @param firstInsertIndex  index for the first inserted node, or -1
	 */
	public DynamicSchemaDisplayVisitor( Engine e, String currentPath,
			NestedTreeNode pNode, int firstInsertIndex, DefaultTreeModel treeModel )
	{
		super( e, currentPath, pNode, treeModel );
		this.firstInsertIndex = firstInsertIndex;
	}


	protected SchemaDisplayVisitor createSchemaDisplayVisitor(
		Engine e, String currentPath, NestedTreeNode pNode, DefaultTreeModel treeModel )
	{
		// Child visitors get -1, so only this top-level visitor places its first node at an
		// explicit index.
		return new DynamicSchemaDisplayVisitor( e, currentPath, pNode, -1, treeModel );
	}


	protected void insertNode( DefaultTreeModel model, NestedTreeNode parentNode, NestedTreeNode childNode )
	{
		// The given index applies to the first insertion only; later nodes follow the ordering
		// rules below.
		if( firstInsertIndex >= 0 ) {
            model.insertNodeInto( childNode, parentNode, firstInsertIndex );
            firstInsertIndex = -1;
		} else {
			// Structural nodes are appended. Attributes go to the parent's first-element index,
			// and other nodes go to its first-structure-node index.
			if( childNode.isSchemaNode() || childNode.isSetNode()
                    || childNode.isRecordNode() || childNode.isUnionNode() )
			{
                // append node to end of list
                model.insertNodeInto( childNode, parentNode, parentNode.getChildCount() );
            } else if( childNode.isAttributeNode() ) {
            	int firstElementIndex = parentNode.getFirstElementIndex();
                model.insertNodeInto( childNode, parentNode, firstElementIndex );
            } else {
            	int firstNonAtomicElementIndex = parentNode.getFirstStructureNodeIndex();
                model.insertNodeInto( childNode, parentNode, firstNonAtomicElementIndex );
            }
		}
	}


	// index for the next inserted node; reset to -1 after the first insertion
	int firstInsertIndex;
}
