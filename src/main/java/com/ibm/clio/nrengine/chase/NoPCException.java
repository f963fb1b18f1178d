/*
 * Checked exception that carries only a message string and adds no state of its own.
 */
package com.ibm.clio.nrengine.chase;

public class NoPCException extends Exception {

	public NoPCException(String errorMsg){
    	super(errorMsg);
    }		
}
