/*
 * Stores objects in a two-dimensional grid by letting SparseArray pack each (x, y) pair into one
 * long key, so only cells that were filled take space.
 */
package com.ibm.clio.nrengine.util;

/** Two dimensional convenience extension of SparseArray */
public class TwoDimSparseArray extends SparseArray{
	/**
	 * Scratch pair refilled by each put and get before it is handed to SparseArray, so no new
	 * array is made per call.
	 */
	private int[] index= new int[2];

	public TwoDimSparseArray(int dimX, int dimY) {
		super();
		_dims=new int[2];
		_dims[0]=dimX;
		_dims[1]=dimY;
	}
	
	/**
	 * The key becomes x*dimY+y, so in a 1000 by 1000 array the cell (500,400) maps to key 500400.
	 */
	public Object put(Object value, int x, int y)
	throws ArrayIndexOutOfBoundsException {
		index[0]=x;index[1]=y;
		return super.put(value, index);
	}
	
	public Object get(int x, int y)
		throws ArrayIndexOutOfBoundsException{
		index[0]=x;index[1]=y;
		return super.get(index);
	}
	
	public static void main(String [] args) {
		TwoDimSparseArray array=new TwoDimSparseArray(1000,1000);
		array.put(new Integer(1),50,50);
		array.put(new Integer(2),51,52);
		array.put(new Integer(3),500,400);
		array.put(new Integer(4),504,400);
		array.put(new Integer(5),234,400);
		array.put(new Integer(6),332,615);
		array.put(new Integer(7),500,321);
		array.put(new Integer(8),21,12);
		array.put(new Integer(9),0,0);
		array.put(new Integer(10),999,999);
		array.put(new Integer(11),3,7);
		array.put(new Integer(12),2,1);
		array.put(new Integer(13),323,43);
		array.put(new Integer(14),43,54);
		array.put(new Integer(15),542,223);
		array.put(new Integer(16),2,21);
		System.out.println(array.get(50,50));
		System.out.println(array.get(0,0));
		System.out.println(array.get(999,999));
		System.out.println(array.get(333,333));
		System.out.println(array.get(500,400));
		System.out.println(array.get(0,0));
		// This throws ArrayIndexOutOfBoundsException because 1000 is not below the second
		// dimension size, while (333,333) above prints null because nothing was put there.
		System.out.println(array.get(0,1000));
	}

}
