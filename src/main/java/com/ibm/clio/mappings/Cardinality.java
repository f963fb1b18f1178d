package com.ibm.clio.mappings;

public abstract class Cardinality {
	/** constant indicating unknown cardinality */
	public final static int UNKNOWN = 0;
	/** constant indicating don't care */
	public final static int DONTCARE = -1;
	/** constant indicating cardinality one */
	public final static int ONE = 1;
	/** constant indicating cardinality many */
	public final static int MANY = 2;
	
	public static String toString(int card) {
		switch(card) {
			case DONTCARE: return new String("DON'T CARE");
			case UNKNOWN: return new String("UNKNOWN");
			case ONE: return new String("ONE");
			case MANY: return new String("MANY");
			default: return null;
		}
		
	}
}
