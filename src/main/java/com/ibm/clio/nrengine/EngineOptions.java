package com.ibm.clio.nrengine;

/**
 * 
 * All options for the Engine are contained in this class.
 * This presently includes handling of recursive data types
 * as well as whether the engine logs information to a file.
 *
 */
public class EngineOptions {

	static final String DEFAULT_LOG_FILENAME = ".clioEngine.log";

	/**
	 * Logging defaults to on, with logFileName set to DEFAULT_LOG_FILENAME by the constructor.
	 */
	boolean logged = true;
	String logFileName;

	/** If there is no constraint on the number sets or unions
	 * (they're not recursive), then they are referenced in the query 
	 * but there is no binding to their bound variables.  These bindings are
	 * on a * or a ?, rather than a + or 1...*.  Its an option.
	 */
	boolean setsAndUnionsAlwaysOptional = true;

	/** Maximum number of cycles through any schema that contains recursion.  0 means 
	 * no recursion used; 1 means no recursion found in a schema is allowable (but
	 * recursion between schemas is.)
	 */
	int maxRecursiveDepth;

	public EngineOptions() {
		// Defaults to three cycles; main passes this value to XSDSchemaFactory.createSchema when
		// building a schema.
		maxRecursiveDepth = 3;
		logFileName = DEFAULT_LOG_FILENAME;
	}

	public String getLogFileName() { return logFileName; }

	public boolean isLogged() { return logged; }

	public int getMaxRecursiveDepth() { return maxRecursiveDepth; }

	public boolean areSetsAndUnionsAlwaysOptional() { return setsAndUnionsAlwaysOptional; }

	public void setLogFileName(String logFileName) { this.logFileName = logFileName; }

	public void setLogged(boolean logged) { this.logged = logged; }

	/**
	 * Accepts any value, including zero and negatives.
	 */
	public void setMaxRecursiveDepth(int maxDepth) { maxRecursiveDepth = maxDepth; }

	public void setSetsAndUnionsAlwaysOptional(boolean setsAndUnionsAlwaysOptional) {
		this.setsAndUnionsAlwaysOptional = setsAndUnionsAlwaysOptional;
	}



}
