package com.ibm.clio.nrengine.filters;

import com.ibm.clio.nrengine.EngineException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class XSDSchemaFactory {
	
	/**
	 * Loads a schema at the given URL (URI)
	 * @param url URL or File (name)
	 * @param maxRecursiveDepth Max number of level the loader can go nested in
	 * @return the loaded schema
	 * @throws MalformedURLException if url is neither an existing file nor a valid URL
	 */
	static	public XSDSchema	createSchema(String  url,
										 int maxRecursiveDepth) 
		throws MalformedURLException, IOException, EngineException {
		
		
		File f = new File(url);
		URL schemaURL = null;
		
		// An existing file path takes precedence, so a name that is both a local file and a valid
		// URL is read as a file.
		if (f.exists()) {
			schemaURL = f.toURL();  // create URL from given file name
		} else {
			schemaURL = new URL(url);  // create URL from given URL
		}
		return createSchema(schemaURL, maxRecursiveDepth);
		
	}
	
	static	public XSDSchema	createSchema(URL	url,
			 int maxRecursiveDepth) throws IOException, EngineException {
			
			XSDSchema	schema;
			
			// Loading is done by XSDSchemaImpl. maxRecursiveDepth is passed to it unchanged and
			// limits how deep nested loads may go.
			schema = new XSDSchemaImpl(url,
									   maxRecursiveDepth);
			
			return	schema;
		}

}
