package com.ibm.clio.nrengine.externalize;

import java.util.Hashtable;

/**
 * What XMLQuery2NR.translateToNR learned about the variables of a mapping file: for each file
 * variable (e.g. "$x1") its external path, the internal path up to its last generator, and the
 * name of that generator's variable. toNR reads it to translate expressions over the same
 * variables.
 */
public class XMLQuery2NRSubstitution {

	/** file variable name -> String[]{external path, internal anchor path, internal variable} */
	protected Hashtable _vars = new Hashtable();

	void put(String fileVar, String externalPath, String anchorPath, String internalVar) {
		_vars.put(fileVar, new String[] {externalPath, anchorPath, internalVar});
	}

	boolean contains(String fileVar) {
		return _vars.containsKey(fileVar);
	}

	String getExternalPath(String fileVar) {
		return ((String[]) _vars.get(fileVar))[0];
	}

	String getAnchorPath(String fileVar) {
		return ((String[]) _vars.get(fileVar))[1];
	}

	String getInternalVar(String fileVar) {
		return ((String[]) _vars.get(fileVar))[2];
	}
}
