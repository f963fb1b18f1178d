/*
 * Checked exception that Hom.applyHom throws when a variable has no image under the map.
 */
package com.ibm.clio.nrengine.chase;

public class UndefinedHomException extends Exception {

	public UndefinedHomException(String errorMsg){
    	super(errorMsg);
    }	
}
