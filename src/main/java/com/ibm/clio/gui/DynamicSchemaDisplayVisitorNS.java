package com.ibm.clio.gui;

import com.ibm.clio.nrengine.Engine;

import javax.swing.tree.DefaultTreeModel;

/**
 * Schema display visitor that inserts nodes into an existing tree model.
 */
public class DynamicSchemaDisplayVisitorNS extends SchemaDisplayVisitorNS
{
	/**
	 * Constructor for the DynamicSchemaDisplayVisitorNS object
	 *
	 * @param firstInsertIndex  index for the first inserted node, or -1
	 */
	public DynamicSchemaDisplayVisitorNS( Engine e, 
			int firstInsertIndex, DefaultTreeModel treeModel )
	{
		// Unlike the non-NS variant, this visitor takes no current path or parent node.
		super( e, treeModel );
		this.firstInsertIndex = firstInsertIndex;
	}


	protected SchemaDisplayVisitorNS createSchemaDisplayVisitor(
		Engine e, DefaultTreeModel treeModel )
	{
		// Child visitors get -1, so only the top-level visitor uses an explicit first index.
		return new DynamicSchemaDisplayVisitorNS( e, -1, treeModel );
	}


	protected void insertNode( DefaultTreeModel model, NestedTreeNode parentNode, NestedTreeNode childNode )
	{
		// The given index applies once; afterwards insertion follows node kind.
		if( firstInsertIndex >= 0 ) {
            model.insertNodeInto( childNode, parentNode, firstInsertIndex );
            firstInsertIndex = -1;
		} else {
			// Structural nodes are appended. Attributes go to the parent's first-element index,
			// and the rest go to its first-structure-node index.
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
