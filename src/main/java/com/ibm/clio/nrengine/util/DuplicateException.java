package com.ibm.clio.nrengine.util;

/**
 * DuplicateException class
 *
 * Exception to raise if you don't want to allow duplicate values
 * into the container or index
 */

public class DuplicateException extends Exception {

    /**
     * Thrown by AssociativeArray.addElement and setKeyAt when the key is already present.
     */
    public DuplicateException(String errorMsg) {
        super(errorMsg);
    }

}
