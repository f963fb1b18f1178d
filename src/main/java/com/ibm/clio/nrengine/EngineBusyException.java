package com.ibm.clio.nrengine;

/**
 * Clio Exception; thrown when it is busy and cannot take on new work.
 */
public class EngineBusyException extends EngineException {

	public EngineBusyException() {
		// Code -1 and MESSAGE severity, so toString prints neither a code nor a severity prefix.
		super("Engine Busy","Synchronize with engine",MESSAGE);	
	}
}
