package com.ibm.clio.discover;

import com.ibm.clio.ClioModel;

/**
 * One candidate correspondence between a source leaf and a target leaf, holding a score from each
 * of five matchers plus the user's accept and reject flags.
 */
public class SuggestedVC {

	/* Suggested VC's member data */
	String sourcePath;
	String targetPath;
	/**
	 * Rejected and accepted are set independently; nothing here stops both from being true.
	 */
	boolean rejected;
	boolean accepted;
	float nameSimilarity, bayesSimilarity, nGramSimilarity, SFASimilarity, voteSimilarity;
	ClioModel clioModel;
	/**
	 * Constructor of SuggestedVC().
	 * 
	 * @param source - String; a String representing the source "path" as it appears in SchemaViewer
	 * 
	 * @param target - String; a String representing the target "path" as it appears in SchemaViewer
	 * 
	 */
	public SuggestedVC(String source, String target)
	{	
		sourcePath = source;
		targetPath = target;
		rejected 	   = false;
		accepted 	   = false;
		nameSimilarity = 0;
		bayesSimilarity = 0;
		nGramSimilarity = 0;
		SFASimilarity = 0;
		voteSimilarity = 0;
	}
	/**
	 * Setter method for the similarity between source and corresponding target 
	 * attribute values in all different matchers.
	 * 
	 * @param method - an int that specifies the matcher and the corresponding SimilarityMetric
	 * 
	 * @param cSim - Float; a Float object that contains the similarity score
	 * 
	 */
	public void setSim(int method, Float cSim)
	{
		// Method codes are 0 Bayes, 1 n-gram, 2 name, 3 vote and 4 SFA, matching getSim. Any other
		// code is silently ignored. cSim must not be null, since it is unboxed.
		switch (method)
		{
		case AttributeMatcher.BAYES: bayesSimilarity = cSim.floatValue();
			break;
		case AttributeMatcher.NGRAM: nGramSimilarity = cSim.floatValue();
			break;
		case AttributeMatcher.NAME: nameSimilarity = cSim.floatValue();
			break;
		case AttributeMatcher.VOTE: voteSimilarity = cSim.floatValue();
			break;
		case AttributeMatcher.SFA: SFASimilarity = cSim.floatValue();
			break;
		}
	}
	/**
	 * Getter method for the similarity between source and corresponding target 
	 * attribute values in all different matchers.
	 * 
	 * @param method - an int that specifies the matcher and the corresponding SimilarityMetric
	 * 
	 * @return metric - Float; a Float object that contains the similarity score,
	 * or null for an unknown matcher
	 * 
	 */

	public Float getSim(int method)
	{
		
		switch (method)
		{
		// A new Float is built on every call, so compare results with equals, not ==.
		case AttributeMatcher.BAYES: return new Float(bayesSimilarity);
		case AttributeMatcher.NGRAM: return new Float(nGramSimilarity);
		case AttributeMatcher.NAME: return new Float(nameSimilarity);
		case AttributeMatcher.VOTE: return new Float(voteSimilarity);
		case AttributeMatcher.SFA: return new Float(SFASimilarity);
		}
		
		// Codes outside 0 to 4 return null, so callers must check before unboxing.
		return null;
	}
	public float getNGramSimilarity()
	{
		return nGramSimilarity;
	}
	public boolean isRejected() {
		return rejected;
	}

	public float getSFASimilarity() {
		return SFASimilarity;
	}
	public String getSourcePath() {
		return sourcePath;
	}
	public String getTargetPath() {
		return targetPath;
	}
	public void setRejected(boolean rejected) {
		this.rejected = rejected;
	}
	public boolean isAccepted() {
		return accepted;
	}
	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}
	public float getVoteSimilarity() {
		return voteSimilarity;
	}
	public float getBayesSimilarity() {
		return bayesSimilarity; 
	}
	public float getNameSimilarity() {
		return nameSimilarity; 
	}
	
}
