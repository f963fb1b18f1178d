package com.ibm.clio.nrengine.filters.mapping;

/**
 * A schema named in a mapping file: where it is and which root element the mapping uses.
 */
public class SchemaDescription {

	protected String _schemaURL;
	protected String _rootName;

	public SchemaDescription(String schemaURL, String rootName) {
		_schemaURL = schemaURL;
		_rootName = rootName;
	}

	/** The schema location as a URL, e.g. "file:/schemas/company.xsd". */
	public String getSchemaURL() {
		return _schemaURL;
	}

	public String getRootName() {
		return _rootName;
	}
}
