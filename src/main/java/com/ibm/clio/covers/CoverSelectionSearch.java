/*
 * Runs the generic cover search unchanged from the given start state.
 */
package com.ibm.clio.covers;

import com.ibm.clio.covers.search.State;

public class CoverSelectionSearch extends CoverSearch {

	public CoverSelectionSearch(State startState) {
		super(startState);
	}

}
