/*
 * Map from each key to a Vector of distinct values: put appends a value unless the Vector already
 * holds an equal one.
 */
package com.ibm.clio.nrengine.util;

import java.util.HashMap;
import java.util.Vector;

public class HashList extends HashMap {
	
	public HashList() {
		super();
	}
	
	public Vector getList(Object key) {
		return (Vector)get(key);
	}
	
	public Object put(Object key, Object value) {
		Vector list = getList(key);
		if (list == null) {
			list = new Vector();
		}
		if (!list.contains(value)) {
			list.add(value);
		}
		return super.put(key, list);
	}
	
}
