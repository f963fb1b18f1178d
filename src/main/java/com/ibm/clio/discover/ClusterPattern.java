package com.ibm.clio.discover;

public abstract class ClusterPattern {
	/**
	 * -1 means no cluster has been assigned yet.
	 */
	int label;
	
	public ClusterPattern() {
		label=-1;
	}

	public void assignCluster(int label) {
		this.label=label;
	}
	
	public int getClusterLabel() {
		return label;
	}
	
	/**
	 * Patterns count as equal whenever they carry the same cluster label, whatever else they hold.
	 */
	public boolean equals(Object o) {
		ClusterPattern ocp = (ClusterPattern)o; 
		if (ocp.getClusterLabel() == label) return true;
		return false;
	}
	/** 
	 * The implementation of distanceFrom actually determines the clustering algorithm
	 * (or rather, the proximity criterium used to determine the patterns' clusters). 
	 */

	public abstract float distanceFrom(ClusterPattern p); 

}
