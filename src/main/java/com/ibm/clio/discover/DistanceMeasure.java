package com.ibm.clio.discover;

/**
 * Result holder filled by the distance functions; setValues derives the normalized and overall
 * distances from the raw values.
 */
public class DistanceMeasure {
  // the raw distance between two strings
  int editDistance;
  // the number of positions in the first signature
  int sourceLength;
  // the number of positions in the second signature
  int targetLength;
  // the normalized distance in 0,1
  float normalizedDistance;
  // fraction of source signature covered by other signature
  float sourceCover;
  // fraction of other signature covered by this signature
  float targetCover;

  // the distance is defined as a linear combination of the
  // normalized distance and the smaller of the uncovered
  // fractions of source and target
  float overallDistance;

  /**
   * Tolerance for comparing float covers with 1.0.
   */
  static final float error = 0.000001f;

  public DistanceMeasure() {
    super();
    editDistance = 0;
  }

  public DistanceMeasure
  (int sourceLen, int targetLen,int distance, float coverS, float coverT){
    super();
    setValues(sourceLen,targetLen,distance, coverS, coverT);
  }

  public void setValues(int sourceLen, int targetLen,int distance, float coverS, float coverT){
    sourceLength = sourceLen;
    targetLength = targetLen;
    editDistance = distance;
    // Raw distance over summed lengths: distance 2 between two strings of length 3 gives 0.333.
    normalizedDistance = ((float)distance)/(float)(sourceLen+targetLen);
    sourceCover = coverS;
    targetCover = coverT;
    // With normalized 0.333 and covers 2/3 each, this is 0.4 * 0.333 + 0.6 * 0.333 = 0.333.
    overallDistance =
      (0.4f)*normalizedDistance + 
      (0.6f)*((float) Math.min(1.0 - sourceCover,1.0 - targetCover));
  }

  public int getEditDistance() { return editDistance; }
  public float getSourceCover() { return sourceCover; }
  public float getTargetCover() {return targetCover; }
  public float getNormalizedDistance() { return normalizedDistance; }
  public float getOverallDistance() { return overallDistance; }

  /*
  ** checks whether the entire source and target have
  ** been covered.
  */
  public boolean stringCompletelyCovered(){
     // Covers are floats, so equality with 1.0 is tested within error.
     if ((Math.abs(sourceCover - 1.0) < error) && 
         (Math.abs(targetCover - 1.0) < error)){
       return true;
     }
     return false;
   }

  public String toString(){
   return new StringBuffer("distance = ").
   append(editDistance).append(" (").
   append(normalizedDistance).append("), (").
   append(sourceCover).append(",").
   append(targetCover).append(",").
   append(overallDistance).append(")").toString();
 }

}
