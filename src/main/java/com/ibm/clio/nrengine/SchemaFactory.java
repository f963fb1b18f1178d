/*
 * Declares how source and target schemas are loaded from a file into Schema objects, given a
 * namespace, root name and options.
 */
package com.ibm.clio.nrengine;

import java.util.Vector;

public interface SchemaFactory
{
	public Schema loadSourceSchema(String nameSpace,
			String filename,
			String rootName,
			Vector options)
	throws Exception;

	public Schema loadTargetSchema(String nameSpace,
			String filename,
			String rootName,
			Vector options)
	throws Exception;

}
