package com.ibm.clio.gui;

import com.ibm.clio.nrengine.syntax.types.Type;

/**
 * Placeholder tree node standing in for a type.
 */
public class DummyTreeNode extends NestedTreeNode
{

	/**
	 * Constructor for the DummyTreeNode object
	 *
	 * @param T  the type this node stands in for
	 */
	public DummyTreeNode( Type T )
	{
		// T must not be null; its name forms both the display text and the path.
		super( new String( "placeholder for " + T.getName() ), T );
		// Replaces the path set by the superclass with a marker path derived from the type name.
		path = "__placeholderFor" + T.getName();
	}


	/**
	 * Gets the root attribute of the DummyTreeNode object
	 *
	 * @return   The root value
	 */
	public boolean isRoot()
	{
		// Level 0 means the node has no parent.
		if( this.getLevel() == 0 ) {
			return true;
		}

		return false;
	}


	/**
	 * Gets the schemaNode attribute of the DummyTreeNode object
	 *
	 * @return   The schemaNode value
	 */
	public boolean isSchemaNode()
	{
		// A direct child of the root counts as a schema node.
		if( this.getLevel() == 1 ) {
			return true;
		}

		return false;
	}


	/**
	 * Gets the setNode attribute of the DummyTreeNode object
	 *
	 * @return   The setNode value
	 */
	public boolean isSetNode()
	{
		return false;
	}


	/**
	 * Gets the unionNode attribute of the DummyTreeNode object
	 *
	 * @return   The unionNode value
	 */
	public boolean isUnionNode()
	{
		return false;
	}


	/**
	 * Gets the recordNode attribute of the DummyTreeNode object
	 *
	 * @return   The recordNode value
	 */
	public boolean isRecordNode()
	{
		return false;
	}


	/**
	 * Gets the atomicNode attribute of the DummyTreeNode object
	 *
	 * @return   The atomicNode value
	 */
	public boolean isAtomicNode()
	{
		// Reported as an atomic leaf so the tree never treats the placeholder as having structure.
		return true;
	}


	/**
	 * Gets the leafNode attribute of the DummyTreeNode object
	 *
	 * @return   The leafNode value
	 */
	public boolean isLeafNode()
	{
		return true;
	}


	/**
	 * Gets the attributeNode attribute of the DummyTreeNode object
	 *
	 * @return   The attributeNode value
	 */
	public boolean isAttributeNode()
	{
		return false;
	}


	/**
	 * Gets the optionalElement attribute of the DummyTreeNode object
	 *
	 * @return   The optionalElement value
	 */
	public boolean isOptionalElement()
	{
		return false;
	}

}
