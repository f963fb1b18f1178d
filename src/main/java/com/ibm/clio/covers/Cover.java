/*
 * Holds a set of engine query numbers as an int array built from a BitSet, and resolves target
 * mappings through the engine's query skeleton for each member. Equality compares the sets,
 * ignoring order, by rebuilding a BitSet from the array.
 */
package com.ibm.clio.covers;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.Mapping;
import com.ibm.clio.nrengine.QuerySkeleton;

import java.util.BitSet;

public class Cover {
  Engine _engine;
  int []indexes;
  
  /**
   * Two passes over the bits: the first counts set bits to size the array, the second fills it, so
   * the array starts out ascending; e.g. bits {1,4} give [1,4].
   */
  public Cover( Engine engine, BitSet coverMap) {
    _engine = engine;
    int bitCount = 0;
    for( int i = 0; i < coverMap.size(); i++) {
      boolean bit = coverMap.get(i);
      if( bit) bitCount++;
    }
    
    indexes = new int[bitCount];
    
    int c = 0;
    for( int i = 0; i < coverMap.size(); i++) {
      boolean bit = coverMap.get(i);
      if( bit) {
        indexes[c] = i;
        c++;
      }
    }
  }
  
  /**
   * index is a position within this cover, not an engine query number.
   */
  public Mapping getTargetElementValue( String path, int index) {
   	QuerySkeleton qs = _engine.getQuerySkeleton(indexes[index]);
    return qs.getMappingFor(path);
  }
  
  public int getNumberOfQueries() {
    return indexes.length;
  }
  
  
  protected String getLabelAt(int index){
	int queryNo = indexes[index]+1;
	char ch = (char)('A'+(queryNo-1));
	return new String("Query #"+queryNo);  
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer( "{");
    for( int i = 0; i < indexes.length; i++) {
      if( i > 0) sb.append( ",");
      sb.append( indexes[i]);
    }
    sb.append( "}");
    return sb.toString();
  }
   
  public boolean equals( Object o) {
    Cover otherCover = (Cover)o;
    return toBitSet().equals( otherCover.toBitSet());
  }
  
  
  public int[] getIndex() {
    return indexes;
  }
  
  /**
   * CoverManager.reorderCover uses this to change member order; equals and toBitSet ignore order.
   */
  void replaceIndex( int []newIndex) {
    indexes = newIndex;
  }
  
  BitSet toBitSet() {
    BitSet map = new BitSet();
    for( int i = 0; i < indexes.length; i++) map.set( indexes[i]);
    return map;
  }
}
