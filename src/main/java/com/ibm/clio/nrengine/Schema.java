package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.deBruijn.Context;
import com.ibm.clio.nrengine.util.AssociativeArray;

public class Schema
{
	private AssociativeArray _roots;
	private String 		_name;
	
	/**
	 * The roots are read from the context once, when the schema is built.
	 */
	public Schema(Context ctx, String givenName, int schemaType)
	{
		_roots = ctx.collectSchemaRoots(schemaType, 0);
		_name  = new String(givenName);
	}

	/**
	 * 
	 * @return an associative array like list of fields mapping string field name
	 *  to type.
	 */
	
	public AssociativeArray getSchemaElements()
	{
		return _roots;
	}
	
	/**
	 * Returns the schema name.
	 */
	
	public String getName()
	{
		return _name;
	}
}
