package com.ibm.clio.gui;

import com.ibm.clio.db.SchemaWrapper;
import com.ibm.clio.nrengine.syntax.types.Type;

/**
 * Specialized schema type node that represents the root of a nested tree of schema elements.
 * It holds the <code>SchemaWrapper</code> the tree was built from.
 * @see SchemaWrapper
 */
public class SchemaTypeNode extends NestedTreeNode 
{

    SchemaWrapper schema;

	public SchemaTypeNode(String givenLabel, Type type, SchemaWrapper schema)
	{
		super(givenLabel, type);
	    this.schema = schema;	
	}
	 

	public SchemaWrapper getSchema()
	{
        return schema;
	}

	/**
	 * Always true, so the renderer draws this node in its schema branch and reads getSchema, which
	 * may return null.
	 */
	public boolean isSchemaNode()
    {
		return true;
	}

}
