package com.ibm.clio.discover;

import com.ibm.clio.ClioModel;
import com.ibm.clio.nrengine.util.OSet;

import java.util.Vector;

/**
 * Scores each other signature by how closely its top ranked n-grams line up with the target
 * signature's ranking.
 */
public final class NGramClassifier {

	final static boolean debug = false;

	private final Signature targetSig;
	private final OSet otherSigs;
	private int numOtherAttr;
	private int maxDistance;

	private Vector ngrams;

	private int[] matchSimilarity;
	private float[] matchProbability;

	public NGramClassifier(Signature sig, OSet sigSet, ClioModel model) {
		// initialization
		targetSig = sig;
		otherSigs = sigSet;
		numOtherAttr = otherSigs.size();
		ngrams = targetSig.getRankedNGrams(); 

		// compute matches
		matchSimilarity = new int[numOtherAttr];
		matchProbability = new float[numOtherAttr];		
		int similarity, maxSimilarity = 0, maxGramRank;

		/* this is the maximum distance between two n-grams */
		maxGramRank = model.getOptions().getMaxGramRank();
		// A missing n-gram costs maxDistance.
		maxDistance = maxGramRank + 1;

		/* compute the matchSimilarity */
		for (int i = 0; i < numOtherAttr; i++) {
			Signature currentSig = (Signature)otherSigs.elementAt(i);
			Vector otherNgrams = currentSig.getRankedNGrams();
			// Signatures with fewer than maxGramRank n-grams score 0.
			if(ngrams.size() > (maxGramRank - 1) &&
					otherNgrams.size() > (maxGramRank - 1)) {

				// With maxGramRank 3 the start is 4 * 3 = 12; a gram ranked 0 there and 2 here
				// costs 2, a missing one costs 4.
				similarity = maxDistance * maxGramRank;
				for(int k = 0; k < maxGramRank; k++) {
					String gram = (String)otherNgrams.elementAt(k);
					int position = ngrams.indexOf(gram);
					if(position == -1) { 
						similarity -= maxDistance; 
					}
					else { 
						similarity -= Math.min(maxDistance, Math.abs(k - position)); 
					}
				}
			} 
			else { 
				similarity = 0; 
			}
			matchSimilarity[i] = similarity;
			if (similarity > maxSimilarity) { 
				maxSimilarity = similarity; 
			}
		}		

		/* compute the match probability */
		for(int i = 0; i < numOtherAttr; i++) {			
			// Scores are scaled so the best match gets 1.0; if none scored above 0, all get 0.
			if(maxSimilarity > 0) {
				matchProbability[i] = (float)matchSimilarity[i]/maxSimilarity;
			}
			else { 
				matchProbability[i] = 0.0f; 
			}
		}
	}

	/* for a given source attribute, get the corresponding int array that gives the
	   the order in which the m attributes are in the attributeList taking them in
	   decreasing order of similarity */
	public int[] getOrderingIndex() {
		// Returns indexes of the other signatures by decreasing probability; matchProbability
		// itself is left unchanged.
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
		for(int m = 0; m< (otherSigs.size() -1); m++) {
			alreadySorted = true;
			for(int n = (order.length - 1); n > m; n--){

				// Strict comparison keeps equal probabilities in their original order.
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
			// A pass with no swap means the rest is already in order.
			if(alreadySorted) {
				break;
			}
		}
		return order;
	}

	public float getProbability(int index) {
		return matchProbability[index];
	}
}
