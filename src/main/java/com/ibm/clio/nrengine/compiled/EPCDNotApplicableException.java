/*
 * Checked exception that carries only a message string.
 */
package com.ibm.clio.nrengine.compiled;

public class EPCDNotApplicableException extends Exception {

	public EPCDNotApplicableException(String errorMsg) {
		super(errorMsg);
	}
}
