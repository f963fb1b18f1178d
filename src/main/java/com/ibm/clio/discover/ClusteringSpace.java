/*
 * Groups the added patterns into clusters over repeated passes. Each call starts with no
 * centroids; every pass compares each pattern with the current centroids and either makes it a new
 * centroid or labels it with the index of its nearest centroid. Passes repeat until one adds no
 * centroid and changes no label. Patterns are held by reference, so the labels are written into
 * the caller's objects.
 */
package com.ibm.clio.discover;

import java.util.Iterator;
import java.util.Vector;

public class ClusteringSpace {
	Vector patterns;
	int maxClusters;
	float maxDistance;
	float avgDistance;
	float distanceThreshold;
	Vector centroids;

	public ClusteringSpace(int maxCluster, float maxDistance, float distanceThreshold) {
		maxClusters = maxCluster;
		this.maxDistance = maxDistance;
		this.distanceThreshold = distanceThreshold;
		centroids = new Vector(maxClusters, 10);
		patterns = new Vector(10, 10);
		avgDistance = 0.0f;
	}
	
	public void addPattern(ClusterPattern p) {
		patterns.add(p);
	}

	public Vector getPatterns() { return patterns; }

	public int numberOfClusters() { return centroids.size(); }

	/** 
	 * Assigns every pattern to its nearest centroid, adding new centroids,
	 * until no assignment changes. Returns the number of clusters.
	 */
	public int computeClusters() {
		boolean needReorganization = false;
		centroids = new Vector(maxClusters, 10);
		
		// DEBUG CODE
		int count = 0;
		
		while (true) {
			needReorganization = false;
			
			count++;
			
			System.out.println("Clustering...");
			
			Iterator iterator = patterns.iterator();
			while (iterator.hasNext()) {
				ClusterPattern pattern = (ClusterPattern)iterator.next();
				int minIndex = -1;
				// minDist starts at 1.0, so a centroid wins only at a distance below 1.0; if none
				// does, minIndex stays -1 and the pattern is labelled -1.
				float minDist = 1.0f;
				// The first pattern of a run becomes the first centroid and gets no label in that
				// pass.
				if (centroids.size() < 1) {
					centroids.add(pattern);
				} else {
					float sum = 0.0f;
					float avgCentDist = 0.0f;
					for (int i = 0; i < centroids.size(); i++) {
						ClusterPattern centroid = (ClusterPattern)centroids.elementAt(i);
						float distance = centroid.distanceFrom(pattern); 
						sum += distance;
						if (distance < minDist) {
							minDist = distance;
							minIndex = i;
						}
					}
					avgCentDist = sum / (float)centroids.size();
					// A pattern becomes a new centroid when its nearest centroid is about as far
					// as the average one: distances 0.4 and 0.5 average 0.45, and with threshold
					// 0.2 the gap 0.05 is within 0.09.
					if (minDist > 0.0f && Math.abs(minDist - avgCentDist) <= avgCentDist * distanceThreshold) {
						// a new centroid is identified
						centroids.add(pattern);
						needReorganization = true;
					} else {
						// check if the centroid is different and update
						if (pattern.getClusterLabel() != minIndex) {
							needReorganization = true;
						}
						pattern.assignCluster(minIndex);
					}
				}
			}
			if (needReorganization == false) {
				break;
			}
		}
		return centroids.size();
	}
	
	public String toString() {
		return new StringBuffer("Centroids: ").
		append(centroids.toString()). 
		append("\nPatterns: ").
		append(patterns.toString()).toString();
	}

}
