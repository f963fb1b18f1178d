/*
 * Checked exception that carries only a message, passed to Exception.
 */
package com.ibm.clio.nrengine.deBruijn;

public class BindException extends Exception {
    public BindException(String errorMsg) {
        super(errorMsg);
    }
}
