package com.ibm.clio.nrengine;

import com.ibm.clio.nrengine.support.EngineResources;

/**
 * The base class for all exceptions thrown by Engine
 *
 */

public class EngineException extends Exception {

	/** Generally, this exception causes the current operation to terminate */
	public static final int FATAL = 1;
	/** Something is not right with the current operation, but it can continue */
	public static final int WARNING = 2;
	/** No warning is taking place - this is a message only */
	public static final int MESSAGE = 0;

	int code;
	int severity;
	String action;

	/**
	 * A negative code means no code applies and toString omits it; the three-argument constructor
	 * uses -1.
	 */
	public EngineException(int code, String mesg, String action, int severity) {
		super(mesg);
		this.code = code;
		this.action = action;
		this.severity = severity;
	}

	public EngineException(String mesg, String action, int severity) {
		this(-1, mesg, action, severity);
	}


	/**
	 * Creates a fatal error exception.
	 * @param message The message text
	 * @param action The action to perform (naming an action is optional)
	 */
	public static final EngineException fatalError(String message, String action) throws EngineException {
		// Returns the exception without throwing it; the caller must throw it.
		return new EngineException(message, action, FATAL);
	}

	 /**
	  * Warning message for clio library exception
	  * @param message The message text
	  * @param action The action to perform (naming an action is optional)
	  */
	public static final EngineException warning(String message, String action) throws EngineException {
		// Like fatalError, this only builds the exception.
		return new EngineException(message, action, WARNING);
	}

	/**
	 * returns one of FATAL, WARNING, or MESSAGE
	 */
	public int getSeverity() {
		return severity;
	}

	/**
	 * This method returns the message of this exception; the same as getMessage().
	 */
	public String getEngineMessage() {
		return getMessage();
	}

	/**
	 * This method returns the action of this exception.
	 */
	public String getEngineAction() {
		return action;
	}

	private String severityToString() {
		// MESSAGE and any unknown value get no prefix.
		switch (severity) {
			case FATAL: return EngineResources.getString(44);
			case WARNING: return EngineResources.getString(45);
			default: return "";
	   }
	}

	public String toString() {
		// Example: code 12, WARNING severity and action "retry" print "12: ", the warning prefix
		// and the message, then a tab-indented line with the action prefix and "retry".
		StringBuffer errMesg = new StringBuffer();
		if (code >= 0) {
			errMesg.append(code + ": ");
		}
		errMesg.append(severityToString());
		errMesg.append(getMessage());
		if ((action != null) && (action.length()>0)) {
			errMesg.append("\n\t\t" + EngineResources.getString(46) + action);
		}
		return errMesg.toString();
	}

}
