package com.ibm.clio.discover;

import com.ibm.clio.ClioModel;
import com.ibm.clio.gui.ClioGUI;
import com.ibm.clio.nrengine.Correspondence;
import com.ibm.clio.nrengine.util.AssociativeArray;

import java.util.HashMap;
import java.util.Vector;

/**
 * The SuggestionManager holds all the matcher performance metric scores in data 
 * structures for both: 1. graphic interface --> it has to check what needs to be
 * updated, and 2. data-mining --> it has to be able to extract updated metrics 
 * for each different matcher at run-time, or even make a decision about which
 * one (matchers) should be used, so that the maximum added value is provided.
 * 
 */
public class SuggestionManager {

	/* Data structures and multi-purpose storage object */
	Vector sourceLeavesPaths;
	/**
	 * Index positions in these vectors fix the order of the vectors returned by getSuggVCsFor.
	 */
	Vector targetLeavesPaths;
	public int numTargetLeaves;
	public int numSourceLeaves;
	AssociativeArray similarNodes;
	public Correspondence currentVC;
	public Correspondence tempVC;
	protected ClioModel clioModel;
	ClioGUI guiFrame;

	/* data structure that holds all the SuggestedVCs, keyed by source path + target path */
	HashMap allSuggestedVCs;

	/**
	 * Construction leaves the matrix empty; init must run before getVC, setSim or getSuggVCsFor,
	 * or allSuggestedVCs is still null.
	 */
	public SuggestionManager(ClioModel model) {
		clioModel = model;
	}
	
	/**
	 * 
	 * @param method - int; an int that specifies which of the five available
	 * matchers this value suggests corresponded to.
	 * 
	 */
	public void setSim (int method, String source, String target, Float sim) {
		// getVC takes the target first, so the argument order is reversed on purpose.
		SuggestedVC v = getVC(target, source);
		// A path pair outside the leaf matrix is logged and the score dropped.
		if (v == null) { // unknown source/target pair
			System.err.println("SM: Could not find VC " + source + " --> " + target);
			return;
		}
		v.setSim(method, sim);
	}

	 /** Initializes all the data structures needed to make VC suggestions.
	  */
	public void init() 
	{
		// collect the linear (one-dimentional) lists of leaves from the source
		// and the target schema and store them in related arrays for faster access.
		targetLeavesPaths = clioModel.getSchemaViewer().getTargetTree().collectLeafPaths();
		sourceLeavesPaths = clioModel.getSchemaViewer().getSourceTree().collectLeafPaths();
		numTargetLeaves = targetLeavesPaths.size();
		numSourceLeaves = sourceLeavesPaths.size();
		// finally call initMatrix that builds the matrix
		initMatrix();
	}


	/**
	 * The method loops through all the possible leaf pairs of the source and target
	 * trees, and stores their correspondence into the allSuggestedVCs hashMap as a
	 * SuggestedVC object. 
	 * 
	 */
	public void initMatrix() {

		SuggestedVC v;
		String sourcePath, targetPath;
		// initially allocate a large enough hash map for all the correspondences
		allSuggestedVCs = new HashMap((int)(numSourceLeaves*numTargetLeaves*1.5));

		for (int i=0;i < numTargetLeaves; i++) {
			targetPath = (String)targetLeavesPaths.elementAt(i);
			for (int j=0; j < numSourceLeaves; j++)	{
				sourcePath = (String)sourceLeavesPaths.elementAt(j);

				v = createSuggestedVC(sourcePath, targetPath);
				// The key is the source path followed by the target path with no separator; getVC
				// must build it the same way.
				allSuggestedVCs.put(sourcePath + targetPath, v);
			}
		}
	}
	
	protected SuggestedVC createSuggestedVC(String sourcePath,
		String targetPath) {
		return new SuggestedVC(sourcePath, targetPath);
	}

	/**
	 * Gets the suggested VC for the given target and source paths. 
	 * 
	 * @param target - the path of the target leaf. 
	 * @param source - the path of the source leaf.
	 * @return the SuggestedVC found in allSuggestedVCs, or null.
	 */

	public SuggestedVC getVC(String target, String source)
	{
		return (SuggestedVC) allSuggestedVCs.get(source + target);
	}
	
	/**
	 * For a (either source or target) path gets all the VCs (as a vector of 
	 * SuggestedVCs) from the allSuggestedVCs hash map.
	 * 
	 * @param path - the "path" of the (tree) node in which the user clicked on.
	 * @param side - the side (source or target) on which the path belongs to.
	 * @return v - Vector of SuggestedVCs found in allSuggestedVCs.
	 */

	public Vector getSuggVCsFor(String path, int side) {

		Vector v;
		// Side 2 treats path as a target leaf and pairs it with every source leaf; any other value
		// treats it as a source leaf. Entries come back in leaf-vector order and are null where
		// path is not a leaf.
		if (side == 2) {
			v = new Vector(numSourceLeaves);
			for (int i=0; i < numSourceLeaves; i++)
				v.add(getVC(path, (String) sourceLeavesPaths.elementAt(i)));
		} 
		else {
			v = new Vector(numTargetLeaves);
			for (int i=0; i < numTargetLeaves; i++)
				v.add(getVC((String) targetLeavesPaths.elementAt(i), path));
		}
		return v;
	}
}
