package com.ibm.clio.nrengine.filters;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Prints the URL form of an existing file path or of a URL string.
 */
public class URLTest {

    
	public URLTest(String fileStr) {
		
		System.out.println("URLTest('" + fileStr + "')");
		URL includedSchemaURL = null;
		File f = new File(fileStr);
		try {
			// A path to an existing file goes through File.toURL. Any other string is parsed as a
			// URL, and a malformed one is printed rather than thrown.
			if (f.exists()) {
				includedSchemaURL = f.toURL();
				System.out.println("1. URL='" + includedSchemaURL.toExternalForm() + "'");
			} 
			else {
			  includedSchemaURL = new URL(fileStr);
			  System.out.println("2. URL='" + includedSchemaURL.toExternalForm() + "'");
			}
			
		} catch (MalformedURLException e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Requires one command-line argument.
	 */
	public static void main(String[] args) {
		URLTest test = new URLTest(args[0]);	
	}

}
