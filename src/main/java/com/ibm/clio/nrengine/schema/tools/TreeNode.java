/*
 * Builds a node of the path tree used for schema extraction, which links itself into its parent's
 * child list when it is constructed. Attribute children are kept together at the front of the list
 * in insertion order, with element children after them.
 */
package com.ibm.clio.nrengine.schema.tools;

import java.util.List;
import java.util.Vector;

/**
 * Node of the path tree; attribute children are kept
 * ahead of element children.
 */
class TreeNode 
{
	TreeNode _parent;
	Vector _children;
	Object _value;
	int _numOfAttrs;
	public TreeNode(TreeNode parent, Object value,
	                boolean isAttributeChild) {
	    _parent = parent;
	    _value = value;
	    if (_parent != null) 
	    {
	        _parent.addChild(this, isAttributeChild);
	    }
	    _children = new Vector();
	}
	void addChild(TreeNode child, boolean isAttributeChild) 
	{
	    if (isAttributeChild) 
	    {
	        // Inserting at the current attribute count puts a new attribute after earlier ones but
	        // ahead of every element.
	        _children.insertElementAt(child, _numOfAttrs++);
	    }
	    else 
	    {
	        _children.add(child);
	    }
	}
	public int getNumOfAttrs() 
	{
	    return _numOfAttrs;
	}
	public List getChildren() 
	{
	    return _children;
	}
	public TreeNode getParent() 
	{
	    return _parent;
	}
	public Object getValue() 
	{
	    return _value;
	}
	public boolean isRoot() 
	{
	    if (_parent == null) 
	    {
	        return true;
	    }
	    return false;
	}
	protected void removeChild(TreeNode child) 
	{
	    int index = _children.indexOf(child);
	    if (index >= 0) 
	    {
	        _children.removeElementAt(index);
	        // Only removals from the front attribute block lower the attribute count.
	        if (index < _numOfAttrs) 
	        {
	            _numOfAttrs--;
	        }
	    }
	}
}
