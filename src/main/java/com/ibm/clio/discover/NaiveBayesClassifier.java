package com.ibm.clio.discover;

import com.ibm.clio.nrengine.util.OSet;

/**
 * Scores each other signature by the log-likelihood of the pivot signature's feature values under
 * that signature's feature probabilities.
 */
public final class NaiveBayesClassifier {

	final static boolean debug = false;

	private final Signature pivotSig;
	private final OSet otherSigs;
	private float[][] probabilityMatrix;
	private float[] matchProbability;

	public NaiveBayesClassifier(Signature sig, OSet sigSet) {

		pivotSig = sig;
		otherSigs = sigSet;		
		int numOtherAttr = otherSigs.size();
		int siglength = pivotSig.numberOfFeatures();
		long testSetSize = pivotSig.numberOfValues();
		probabilityMatrix = new float[numOtherAttr][siglength];
		Signature[] trainingSig = new Signature[numOtherAttr];
		for(int i = 0; i < numOtherAttr; i++) {
			trainingSig[i] = (Signature)otherSigs.elementAt(i);
			// Only the first siglength entries are read, so each probability vector needs at least
			// that many.
			float[] tempVector = trainingSig[i].getProbabilityVector();
			for(int j = 0; j < siglength; j++) {
				probabilityMatrix[i][j] = tempVector[j];
			}
		}

		matchProbability = new float[numOtherAttr];
		for(int i = 0; i < numOtherAttr; i++){
			matchProbability[i] = 0.0f;
		}
		// Indexed as [feature][value].
		boolean[][] matrix = pivotSig.getFeatureMatrix();

		// Adds log P for each present feature and log(1 - P) for each absent one, over every value
		// of the pivot.
		for(int n = 0; n < testSetSize; n++) { //this loop takes every value of the pivot signature
			for(int i = 0; i < siglength; i++){
				boolean currentFeature = matrix[i][n];
				for(int j = 0; j < numOtherAttr; j++) {
					if(currentFeature) {
						matchProbability[j] += Math.log(probabilityMatrix[j][i]);
					} else{
						matchProbability[j] += Math.log(1 - probabilityMatrix[j][i]);
					}
				}
			}
		}
		//this loop finds the max value of log P(c/f) and rescales by dividing
		//the max value by every value, so that the max becomes 1.
		int maxProbPosition = 0;
		for(int i = 0; i < numOtherAttr; i++) {
			if(matchProbability[i] > matchProbability[maxProbPosition]) {
				maxProbPosition = i;
			}
		}
		// For probabilities in 0..1 the sums are at most 0, so the largest divided by each gives 1
		// for the best; -2 over -4 gives 0.5.
		float shift = matchProbability[maxProbPosition];
		for(int i = 0; i < numOtherAttr; i++) {
			matchProbability[i] = shift/matchProbability[i];
		}		

	}

	/* sorts only the first topN positions of the ordering index */
	public int[] getOrderingIndex(int topN) {
		int [] order = new int[otherSigs.size()];
		float [] probClone = new float[otherSigs.size()];

		/* initialize the ordering index */
		for(int m = 0; m < order.length; m++) {
			order[m] = m;
			probClone[m] = matchProbability[m];
		}

		/* Bubble Sort */
		boolean alreadySorted;
		float temp;
		int tempNdx;
		// Only the first topN positions end up sorted; each pass bubbles the next largest up to
		// position m.
		for(int m = 0; m< (topN) && m < (otherSigs.size() -1); m++) {
			alreadySorted = true;
			for(int n = (order.length - 1); n > m; n--){

				if(probClone[n] > probClone[n-1]) {
					temp = probClone[n-1];
					probClone[n-1] = probClone[n];
					probClone[n] = temp;
					tempNdx = order[n-1];
					order[n-1] = order[n];
					order[n] = tempNdx;
					alreadySorted = false;
				}
			}
			if(alreadySorted) {
				break;
			}
		}
		return order;

	}

	/* for a given source attribute, get the corresponding int array that gives the
	   the order in which the m attributes are in the attributeList taking them in
	   decreasing order of similarity */
	public int[] getOrderingIndex() {
		return getOrderingIndex(otherSigs.size());
	}

	public float getProbability(int index) {
		return matchProbability[index];
	}
}
