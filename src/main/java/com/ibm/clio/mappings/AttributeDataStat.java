package com.ibm.clio.mappings;

import java.io.Serializable;

public class AttributeDataStat implements Serializable {
	public Object min;
	public Object max;

	// no. of distinct non-null values
	public long	distinctValues;

	// no. of non-null values
	public long	numOfValues;

	// total no. of rows in the relation
	public long		numOfRows;

	// no. of null values
	public long		numOfNulls;

	// allows null values
	public boolean allowsNulls;

	// average length of string values;
	// -1 for numerical values of this attribute
	public int avgLength;
	
	public AttributeDataStat(Comparable min, Comparable max, long distinct, long count, long rows,
			boolean allowsNulls) {
		this.min = min;
		this.max = max;
		distinctValues = distinct;
		numOfValues = count;
		numOfRows = rows;
		numOfNulls = numOfRows - numOfValues;
		this.allowsNulls = allowsNulls;
		avgLength = -1;

	}


	/** ratio of distinct values over all non-null values */
	public float valueRatio() {
		return (float)this.distinctValues/this.numOfValues;
	}
	
	/* Returns the minimum data value as long */
	public long minAsLong() {

		if(min instanceof Integer) {
			Integer I = (Integer) min;
			return I.intValue();
			}

		if(min instanceof Long) 
			return ((Long) min).longValue();

		return 0;
		}

	/* Returns the maximum data value as long */
	public long maxAsLong() {

		if(max instanceof Integer) {
			Integer I = (Integer) max;
			return I.intValue();
			}

		if(max instanceof Long) 
			return ((Long) max).longValue();

		return 0;
		}
			
}
