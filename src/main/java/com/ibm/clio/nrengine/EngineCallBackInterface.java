package com.ibm.clio.nrengine;

/**
 * This class provides an interrupt method called inside
 * the engine during various times in the engine execution.
 * Mainly used for progress updates. 
 */
public interface EngineCallBackInterface {
	/**
	 * This method is called by the engine to allow customers to know which
	 * stage the engine is at currently.
	 * @param infoMesg is the message provided by the engine about what stage the engine is in
	 *        currently.
	 */	
	public void progressReport(String infoMesg);
}
