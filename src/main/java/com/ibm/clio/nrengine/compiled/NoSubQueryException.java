/*
 * Checked exception that carries only a message. QueryMinimization moves on to the next binding
 * when topDownSubquery throws it.
 */
package com.ibm.clio.nrengine.compiled;

public class NoSubQueryException extends Exception {

	public NoSubQueryException(String errorMsg) {
		super(errorMsg);
	}
}
