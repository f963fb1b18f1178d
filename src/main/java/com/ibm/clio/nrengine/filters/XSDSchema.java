package com.ibm.clio.nrengine.filters;

import com.ibm.clio.nrengine.EngineCallBackInterface;
import com.ibm.clio.nrengine.EngineException;
import com.ibm.clio.nrengine.util.Pair;

import java.net.URL;
import java.util.Collection;
import java.util.List;

/**
 * A loaded schema: its location, namespaces, root elements, and the manager for its key, keyref
 * and unique constraints.
 */
public interface XSDSchema {
	
	/** Returns URL at which the Schema was loaded from */
	public	URL	getURL();
	
	/** Returns URI of the target namespace */
	public	String	getTargetNamespace();
	
	/** Returns URIs of all names spaces - included, imported and referenced target namespace.
	 *  The target namespace is excluded from this return collection */
	public Collection	getTargetNamespaces();
	
	/**
	 * Returns the prefix for the namespace.
	 * @param namespaceURI
	 */
	public	String	getNSPrefixFor(String namespaceURI);
	
	public	List	getRootElements();
	
	/* Loads a schema root; the callback is passed on to nested loads. */
	public	Pair	loadSchemaRoot(String schemaNamespace,
									String schemaKind,
									int source_dest,
									boolean returnBaseType, EngineCallBackInterface callBack)
		throws	EngineException;

	/**
	 *  Returns constraint manager that this schema uses to maintain key, keyref and unique constraints.
	 */
	public	XSDConstraintManager	getConstraintManager();
	
}
