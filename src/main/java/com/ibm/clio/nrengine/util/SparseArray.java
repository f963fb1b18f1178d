package com.ibm.clio.nrengine.util;

import java.util.Hashtable;

/** A multi-dimensional sparse array of objects with integer indices,
	passed as int[] arrays. */
public class SparseArray {

	Hashtable _table;
	int[] _dims;

	public SparseArray() {
		_table=new Hashtable(50,(float)0.75);
	}
	
	/** Creates a new sparse array with the specified dimension sizes 
	 */
	public SparseArray(int[] initDims) {
		this();
		// Keeps the caller's array, so later changes to it change the bounds.
		_dims=initDims;
	}
	
	/** Return the number of dimensions that this array supports */
	public int getNumOfDimensions(){
		return _dims.length;
	} 
	public int getDimSize(int d){
		return _dims[d];
	}


	/* Atempts to insert value at the indcated position */
	public Object put(Object value, int[] index)
		throws ArrayIndexOutOfBoundsException {
		Long key=new Long(getKey(index));		
		return _table.put(key,value);
	}
	
	/* Returns the value at the indicated position */
	public Object get(int[] index)
		throws ArrayIndexOutOfBoundsException{
		Long key=new Long(getKey(index));
		return _table.get(key);
	}
	
	/* Returns a key for the indicated position.
	   Throws an exception if the index is out of bounds
	 */
	protected long getKey(int[] index)
	       throws ArrayIndexOutOfBoundsException{
		long key=0;
		// Builds a row-major key: each index is checked against its dimension, then key =
		// key*dimSize + index. With dims {1000,1000}, index {51,52} gives 51*1000 + 52 = 51052.
		// _dims must be set first, because the no-argument constructor leaves it null.
		int s=index.length;
		for(int i=0; i<s;i++) {
			if (index[i]<0 || index[i]>=_dims[i]) {throw new
				ArrayIndexOutOfBoundsException("Index "+index[i]+
					 					  " for dimension "+i+ " is out of bounds (dim size = "+
					 					  _dims[i]+").");}
			key=key*getDimSize(i)+index[i];
		}
		return key;
	}
		
}
