/*
 * Groups a CanDB, an array of Vectors, an AtomicTableau and a ChaseGraph as public fields, with no
 * behaviour of its own.
 */
package com.ibm.clio.nrengine.compiled;

import com.ibm.clio.nrengine.chase.CanDB;
import com.ibm.clio.nrengine.syntax.exp.AtomicTableau;

import java.util.Vector;

public class ChaseObject {
	public CanDB canDB;
	public Vector[] doNotTryHoms;
	public AtomicTableau atomicT;
	public ChaseGraph chaseGraph;
}
