package com.ibm.clio;

/**
 * Holds the tunable settings. Every field gets its value from resetDefaults, which the constructor
 * calls.
 */
public class ClioOptions  {
	/**
	 * Public, so it can be written directly as well as through setDesiredSampleSize.
	 */
	public float desiredSampleSize;
	private boolean automaticMatching;
	private float automaticAcceptanceRate;
	private int maxNumberSuggestions;
	private int minNumberSuggestions;
	private float acceptanceRate;
	
	// bayes weight and distance weight are used to combine
	// distance and probabilistic ranking algorithms...
	private double bayesWeight;
	private double distanceWeight;
	
	// constraints on n-gram matching algorithm...
	private int minGramSize;
	private int maxGramSize;
	private int minGramRank;
	private int maxGramRank;
	
   // whether or not we show the data viewer interface
	private boolean enableDataViewer;
   private boolean enableHelp;
   
   /**
    * Number of propositional elements in examples.
    */
   public final int NUM_POSITIVE_EXAMPLES = 2;
   public final int NUM_NEGATIVE_EXAMPLES = 1;
   public boolean  displayAllJoinTerms;
   
  	/**
  	 * Whether LogicalAssociation page should display other joinable pairs not currently in the query.
  	 */
  	
  	private boolean displayOtherJPs;
  	
  	private int numPositiveExamples;
	
	public ClioOptions() {
	  resetDefaults();
	}
	
	/**
	 * Overwrites every setting, so values changed through the setters are lost when this is
	 * called.
	 */
	public void resetDefaults() {
	   desiredSampleSize = 200f;
     automaticMatching = true;
     // The setters do not check that the minimum stays at or below the maximum.
     maxNumberSuggestions = 10;
     minNumberSuggestions = 1;
     acceptanceRate = 0.5f;
     // The automatic rate (0.95) sits above the plain acceptance rate (0.5). The setters enforce
     // no order between the two.
     automaticAcceptanceRate = 0.95f;
     // The float literals widen exactly to double. The defaults sum to 1.0 (0.75 + 0.25), but each
     // setter changes only its own weight, so the sum is not kept.
     bayesWeight = 0.75f;
     distanceWeight = 0.25f;
     // Default gram sizes run from 1 to 4 and ranks from 1 to 200. The setters do not check that
     // min <= max.
     minGramSize = 1;
     maxGramSize = 4;
     minGramRank = 1;
     maxGramRank = 200;
     
     displayAllJoinTerms = false;

     displayOtherJPs = true;
     enableDataViewer = false;
     enableHelp = true;
     numPositiveExamples = NUM_POSITIVE_EXAMPLES;
   }
   
   
  	
  	
	/**
	 * Set sample size...
	 */
	public void setDesiredSampleSize(float size){
		desiredSampleSize = size;
	}
	
	/**
	 * Gets sample size...
	 */
	public float getDesiredSampleSize() {
    return desiredSampleSize;
	}
	
	/**
	 * Sets whether or not we should do matching automatically
	 */
	public void setAutomaticMatching(boolean value) {
	  automaticMatching = value;
	}

	/**
	 * Gets whether or not we should do matching automatically
	 */
	
	public boolean getAutomaticMatching() {
	  return automaticMatching;
	}
	
	/**
	 * Set automatic acceptance rate...
	 */
	public void setAutomaticAcceptanceRate(float rate){
		automaticAcceptanceRate = rate;
	}
	
	/**
	 * Get automatic acceptance rate...
	 */
	public float getAutomaticAcceptanceRate(){
		return automaticAcceptanceRate;
	}
	
	/**
	 * Set maximum number of suggestions...
	 */
	public void setMaxNumberSuggestions(int value){
		maxNumberSuggestions = value;
	}
	
	/**
	 * Get max number of suggestions...
	 */
	public int getMaxNumberSuggestions(){
		return maxNumberSuggestions;
	}
	
	/**
	 * Set min number of suggestions...
	 */
	public void setMinNumberSuggestions(int value){
		minNumberSuggestions = value;
	}
	
	/**
	 * Get min number of suggestions...
	 */
	public int getMinNumberSuggestions(){
		return minNumberSuggestions;
	}
	
	/**
	 * Set acceptance rate...
	 */
	public void setAcceptanceRate(float value){
		acceptanceRate = value;
	}
	
	/**
	 * Get acceptance rate...
	 */
	public float getAcceptanceRate(){
		return acceptanceRate;
	}
	
	/**
	 * Set bayes weight...
	 */
	public void setBayesWeight(double value){
		bayesWeight = value;
	}
	
	/**
	 * Get bayes weight...
	 */
	public double getBayesWeight(){
		return bayesWeight;
	}
	
	/**
	 * Set distance weight...
	 */
	public void setDistanceWeight(double value){
		distanceWeight = value;
	}
	
	/**
	 * Get distance weight...
	 */
	public double getDistanceWeight(){
		return distanceWeight;
	}
 
  /**
   * Set/Get enable data viewer
   */
  public void setEnableDataViewer(boolean b) {
    enableDataViewer = b;
  }
  public boolean getEnableDataViewer() {
    return enableDataViewer;
  }
  
  /**
   * Set/Get enable help
   */
  public void setEnableHelp(boolean b) {
    enableHelp = b;
  }
  public boolean getEnableHelp() {
    return enableHelp;
  }
  
  public boolean getDisplayOtherJPs(){
  	return displayOtherJPs;
  }
  public void setDisplayOtherJPs(boolean bool){
  	displayOtherJPs = bool;
  }
  public int getNumPositiveExamples(){
  	return numPositiveExamples;
  }
  
  
  /** Set/Get max size of gram used
   */
  public void setMaxGramSize(int value){
  	maxGramSize = value;
  }
  public int getMaxGramSize(){
  	return maxGramSize;
  }
  /** Set/Get min size of gram used
  */
  public void setMinGramSize(int value){
  	minGramSize = value;
  }
  public int getMinGramSize(){
  	return minGramSize;
  }
  /** Set/Get max gram rank used
  */
  public void setMaxGramRank(int value){
  	maxGramRank = value;
  }
  public int getMaxGramRank(){
  	return maxGramRank;
  }
  /** Set/Get min gram rank used
  */
  public void setMinGramRank(int value){
  	minGramRank = value;
  }
  public int getMinGramRank(){
  	return minGramRank;
  }
 
	
}
