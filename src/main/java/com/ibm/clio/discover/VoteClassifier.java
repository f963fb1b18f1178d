package com.ibm.clio.discover;

import com.ibm.clio.nrengine.util.OSet;

import java.util.Random;

/**
 * Class VoteClassifier provides a few helper methods to assist in
 * 'schema matching' code.  It
 * is based upon a voting scheme, in which each test data values votes 
 * for one or several classes from the (training) data set.
 * The ordering of the votes can give a similar schema matching result to
 * a nearest-neighbor approach, when training quantiles are treated
 * as the input points, and the decile points of the validation set as
 * the class "labels".
 *
 */

public final class VoteClassifier {
	/**
	 * Each instance scores one test signature against a set of training signatures; the scores are
	 * computed once in the constructor.
	 */
	private final Signature targetSig;
	private final OSet otherSigs;
	private static final boolean debug = false;
	private float[] score;
	public static final int MIN_INPUT_VALUES = 100;

	// Dummy constructor without signatures.
	public VoteClassifier() { targetSig = null; otherSigs = null; }

	/**
	 * Creates a Vote classifier instance.
	 *
	 * @param tSig The signature to be tested against
	 * @param oSigs The other (training) signatures
	 */
	public VoteClassifier(Signature tSig, OSet oSigs)
	{
		this.targetSig = tSig;
		this.otherSigs = oSigs;

		// Compute training values
		int numOtherAttr = otherSigs.size();

		float[] testQuant = targetSig.getQuantiles();
		float[][] trainingQuant = new float[numOtherAttr][];
		for (int i=0; i < numOtherAttr; i++)
		{
			trainingQuant[i] = ((Signature)otherSigs.elementAt(i)).getQuantiles();
		}
		score = new float[numOtherAttr];
		// The pseudocorrespondences will receive a nonzero random score
		// if there aren't any real votes at all for them.
		Random rand = new Random();
		for (int j=0; j < numOtherAttr; j++) {
			// A random score below 0.001 ranks every candidate with no votes below any candidate
			// with a vote, and breaks ties among them.
			score[j] = rand.nextFloat() * 0.001f;
		}
		// Quantile indices 1 to 18 each cast one vote, so every quantile array needs at least 19
		// entries and the scores add up to 18 plus the random fractions.
		for (int j = 1; j < 19; j++)
		{		
			float minDiff = Float.MAX_VALUE;
			int minIndex = -1;
			for (int k = 0; k < numOtherAttr; k++)
			{
				float diff = Math.abs(trainingQuant[k][j] - testQuant[j]);
				// A strict comparison means the lowest index wins when differences tie.
				if (diff < minDiff)
				{
					minDiff = diff;
					minIndex = k;
				}
			}
			if (minIndex == -1) {
				throw new IllegalArgumentException("No training quantile is comparable at index " + j);
			}
			score[minIndex]++;
		}
	}

	/**
	 * Get an array of indices to the scores in order of decreasing value.
	 * @return Array of indices to the scores
	 * @param numToReturn The top N to track
	 */
	public int[] getOrderingIndex(int numToReturn)
	{
		int numOtherAttr = otherSigs.size();
		int [] order = new int[numOtherAttr];
		double [] probClone = new double [numOtherAttr];

		for(int m = 0; m < order.length; m++) {
			order[m] = m;
			probClone[m] = score[m];
		}
		// This is a partial bubble sort. Each pass moves the largest remaining score to position
		// m, so only the first numToReturn entries are sorted, and a pass with no swaps ends
		// early. For example, scores {1, 3, 2} with numToReturn 1 give order {1, 0, 2}.
		for(int m = 0; m < numToReturn && m < numOtherAttr - 1; m++){
			boolean alreadySorted = true;
			for (int n = order.length - 1; n > m; n--)
			{
				// Only a strictly greater score swaps, so equal scores keep their original index
				// order.
				if (probClone[n] > probClone[n-1])
				{				
					// Swap probabilities and order
					double temp = probClone[n-1];
					probClone[n-1] = probClone[n];
					probClone[n] = temp;
					int tempNdx = order[n-1];
					order[n-1] = order[n];
					order[n] = tempNdx;
					// Since we had to swap,
					// this is not fully sorted yet.
					alreadySorted = false;
				}
			}
			// We're done if there were no swaps.
			if (alreadySorted) { break; }
		}
		return order;
	}

	/**
	 * Returns an ordering index of all classes, with the
	 * most likely classes coming first.
	 */
	public int[] getOrderingIndex()
	{
		return getOrderingIndex(otherSigs.size());
	}

	/**
	 * Returns a score for obtaining the class with the specified index.
	 * @param classNdx The index of a class or correspondence
	 * @return The vote score for that class index
	 */
	public double getScore(int classNdx)
	{
		return score[classNdx];
	}

	/**
	 * Returns a relative likelihood (as opposed to a mathematical probability).
	 * This works very differently from the other classifiers, and should
	 * really just be used for ordering of correspondences.
	 *
	 * @param whichCorresp Which class we care about.
	 */
	public double getProbability(int whichCorresp)
	{
		// This divides by the 18 votes cast. For example, 9 votes gives about 0.5, off only by the
		// random fraction of under 0.001/18.
		return score[whichCorresp] / 18.0f;
	}
}
