package com.ibm.clio.util;

import java.util.HashMap;

/** A HashMap kept with the saved mapping state. */
public class CountingHashMap extends HashMap implements java.io.Serializable {

	public CountingHashMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}
}
