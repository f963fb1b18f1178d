package com.ibm.clio.discover;

import com.ibm.clio.ClioModel;
import com.ibm.clio.nrengine.syntax.types.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The value statistics of one schema leaf, which the classifiers compare: the values read from the
 * assigned data plus the samples the user typed, and, computed by finalizeValues, a feature matrix
 * with the feature probabilities (naive Bayes), the ranked n-grams (n-gram classifier) and the
 * quantiles of the numeric values (vote classifier). Signatures are kept in sets, so two
 * signatures are equal only when they are the same object.
 */
public class Signature {

	/**
	 * Number of quantiles: the 0%, 5%, ..., 100% points of the sorted numeric values.
	 */
	public static final int NUM_QUANTILES = 21;

	private static final int NUM_FEATURES = 14;

	protected Type type;
	protected ClioModel clioModel;

	protected Vector values = new Vector();
	protected Vector userSamples = new Vector();

	/**
	 * Number of values (data values and user samples) of the last finalizeValues.
	 */
	public int numOfValues;

	protected boolean dirty;
	protected boolean numeric;
	protected boolean[][] featureMatrix;
	protected float[] probabilityVector;
	protected Vector rankedNGrams;
	protected float[] quantiles;

	public Signature(Type type, ClioModel model) {
		this.type = type;
		clioModel = model;
		computeStatistics();
	}

	/**
	 * Adds one value; the white space around it is dropped, and a blank value is not added.
	 */
	public void add(String value) {
		String v = value.trim();
		if (v.length() == 0)
			return;
		values.add(v);
		dirty = true;
	}

	/**
	 * Computes the statistics from the values added so far.
	 */
	public void finalizeValues() {
		computeStatistics();
		dirty = false;
	}

	/**
	 * True when the values changed since the signature was finalized from its data.
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * True when there is at least one value and every value is a number.
	 */
	public boolean isNumericSignature() {
		return numeric;
	}

	public int numberOfValues() {
		return numOfValues;
	}

	public int numberOfFeatures() {
		return NUM_FEATURES;
	}

	/**
	 * For each feature, the share of the values that have it, smoothed so that it stays strictly
	 * between 0 and 1.
	 */
	public float[] getProbabilityVector() {
		return probabilityVector;
	}

	/**
	 * Indexed [feature][value]: whether that value has that feature.
	 */
	public boolean[][] getFeatureMatrix() {
		return featureMatrix;
	}

	/**
	 * The n-grams of the values, most frequent first, at most the options' maximal gram rank.
	 */
	public Vector getRankedNGrams() {
		return rankedNGrams;
	}

	public int numberOfGrams() {
		return rankedNGrams.size();
	}

	public float[] getQuantiles() {
		return quantiles;
	}

	public Vector getDataSamples() {
		return values;
	}

	/**
	 * A copy of the user samples.
	 */
	public Vector getUserSamples() {
		return new Vector(userSamples);
	}

	/**
	 * Replaces the user samples and computes the statistics again.
	 */
	public void setSamples(Vector samples) {
		userSamples = new Vector();
		for (int i = 0; i < samples.size(); i++) {
			String v = ((String) samples.elementAt(i)).trim();
			if (v.length() > 0)
				userSamples.add(v);
		}
		computeStatistics();
		dirty = true;
	}

	protected void computeStatistics() {
		Vector all = new Vector(values);
		all.addAll(userSamples);
		numOfValues = all.size();

		featureMatrix = new boolean[NUM_FEATURES][numOfValues];
		probabilityVector = new float[NUM_FEATURES];
		int numbers = 0;
		for (int n = 0; n < numOfValues; n++) {
			String v = (String) all.elementAt(n);
			boolean[] f = features(v);
			for (int i = 0; i < NUM_FEATURES; i++) {
				featureMatrix[i][n] = f[i];
				if (f[i])
					probabilityVector[i]++;
			}
			if (toNumber(v) != null)
				numbers++;
		}
		for (int i = 0; i < NUM_FEATURES; i++) {
			probabilityVector[i] = (probabilityVector[i] + 1) / (numOfValues + 2);
		}
		numeric = numOfValues > 0 && numbers == numOfValues;

		computeNGrams(all);
		computeQuantiles(all);
	}

	/**
	 * Ranks the n-grams of the options' gram sizes by their count; equal counts go by the gram's
	 * text.
	 */
	protected void computeNGrams(Vector all) {
		int minSize = clioModel.getOptions().getMinGramSize();
		int maxSize = clioModel.getOptions().getMaxGramSize();
		int maxRank = clioModel.getOptions().getMaxGramRank();
		final Hashtable counts = new Hashtable();
		for (int n = 0; n < all.size(); n++) {
			String v = (String) all.elementAt(n);
			for (int size = minSize; size <= maxSize; size++) {
				for (int start = 0; start + size <= v.length(); start++) {
					String gram = v.substring(start, start + size);
					Integer c = (Integer) counts.get(gram);
					counts.put(gram, Integer.valueOf(c == null ? 1 : c.intValue() + 1));
				}
			}
		}
		Vector grams = new Vector();
		for (Enumeration e = counts.keys(); e.hasMoreElements();) {
			grams.add(e.nextElement());
		}
		Collections.sort(grams, new Comparator() {
			public int compare(Object a, Object b) {
				int diff = ((Integer) counts.get(b)).intValue() - ((Integer) counts.get(a)).intValue();
				return diff != 0 ? diff : ((String) a).compareTo((String) b);
			}
		});
		if (grams.size() > maxRank)
			grams.setSize(maxRank);
		rankedNGrams = grams;
	}

	/**
	 * Quantile j is the sorted numeric value at rank j * (n - 1) / 20, rounded; all 0 without
	 * numeric values.
	 */
	protected void computeQuantiles(Vector all) {
		quantiles = new float[NUM_QUANTILES];
		Vector nums = new Vector();
		for (int n = 0; n < all.size(); n++) {
			Double d = toNumber((String) all.elementAt(n));
			if (d != null)
				nums.add(d);
		}
		if (nums.size() == 0)
			return;
		double[] sorted = new double[nums.size()];
		for (int n = 0; n < sorted.length; n++) {
			sorted[n] = ((Double) nums.elementAt(n)).doubleValue();
		}
		Arrays.sort(sorted);
		for (int j = 0; j < NUM_QUANTILES; j++) {
			int rank = Math.round((float) j * (sorted.length - 1) / (NUM_QUANTILES - 1));
			quantiles[j] = (float) sorted[rank];
		}
	}

	protected static Double toNumber(String v) {
		try {
			double d = Double.parseDouble(v);
			return Double.isNaN(d) || Double.isInfinite(d) ? null : Double.valueOf(d);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The features of one value: character classes, a few separators, its length and whether it
	 * is a number.
	 */
	protected static boolean[] features(String v) {
		boolean digit = false, letter = false, upper = false, lower = false, space = false,
			punct = false;
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (Character.isDigit(c)) digit = true;
			else if (Character.isLetter(c)) {
				letter = true;
				if (Character.isUpperCase(c)) upper = true;
				else lower = true;
			} else if (Character.isWhitespace(c)) space = true;
			else punct = true;
		}
		int len = v.length();
		Double number = toNumber(v);
		return new boolean[] {
			digit,
			letter,
			upper,
			lower,
			space,
			punct,
			digit && !letter && !space && !punct,
			len > 0 && Character.isUpperCase(v.charAt(0)),
			v.indexOf('@') >= 0,
			v.indexOf('-') >= 0 || v.indexOf('/') >= 0,
			len <= 3,
			len > 3 && len <= 10,
			number != null,
			number != null && v.indexOf('.') >= 0 };
	}
}
