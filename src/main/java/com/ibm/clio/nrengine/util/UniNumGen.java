package com.ibm.clio.nrengine.util;

/** Generates unique numbers, using a counter that is increased on 
*	each call. Counter is set by setCounter and reset by resetCounter.
*	Number returned as string is zero-padded to at least three digits,
*	e.g. 00x, 0xx or xxx where x is any digit.
*/

public class UniNumGen{
	private int _counter;

	public UniNumGen() {
		_counter=1;
	}
	
	public UniNumGen(UniNumGen other) {
		// The copy continues from the same value. After that, the two counters advance
		// independently.
		_counter=other._counter;
	}
	
	/** Return a unique int */
	public int getCounter() {return _counter++;}
	
	/**
	 * counter is initialized at 1, e.g., 
	 * getCounterStr();
	 * returns 001
	 * @return the counter, zero-padded to at least three digits
	 */
	public String getCounterStr() {
		// Pads only short values: 7 gives "007", while 1234 stays "1234". The counter is
		// incremented after formatting, as in getCounter.
		String str=String.valueOf(_counter);
		while(str.length()<3) str="0"+str;
		_counter++;
		return str;
	}
	
	public void setCounter(int i) {_counter=i;}
	
	public void resetCounter() {_counter=1;}
}
