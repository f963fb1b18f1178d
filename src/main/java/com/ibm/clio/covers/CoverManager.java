/*
 * Builds and navigates a list of covers, each a set of engine query numbers. updateCovers rebuilds
 * per-query tables (value-correspondence bit maps, source and target equivalence classes, record
 * labels). It then seeds a CoverSearch with an empty state, the previous cover minus one member
 * and one singleton per new query, and either takes the first cover or restores a saved one.
 * Covers are appended lazily when nextCover runs past the end, and _currentCover points at the
 * selected one. setForRedo and fromFile save index arrays that redoCover matches against
 * regenerated covers; moving between covers puts shared queries first.
 */
package com.ibm.clio.covers;

import com.ibm.clio.covers.search.SearchNode;
import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.Mapping;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.nrengine.ValueCorrespondence;
import com.ibm.clio.nrengine.core.QueryGraph;
import com.ibm.clio.nrengine.util.OSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class CoverManager {
  private final static transient boolean debug = false;
  
  Engine _engine;
  /**
   * Covers found so far, in discovery order; null until updateCovers runs and after reset.
   */
  Vector _covers;
  /**
   * Position of the selected cover in _covers; -1 means none, which also makes the next nextCover
   * call generate the first cover.
   */
  int _currentCover;
  /**
   * Query count at the last updateCovers; queries numbered from here upward are new and get
   * singleton seed states.
   */
  int _prevNumOfTerms;
  int _numOfVCs;
  CoverSearch _search;
  Cover _prevCover;	
  /**
   * Per engine query, bit k is set when the k-th value correspondence in the engine's collection
   * belongs to that query.
   */
  BitSet _vcMap[];
  
  /**
   * Queries that contain the value correspondence passed to updateCovers; null between updates, so
   * lastVCUsedInQuery is then false.
   */
  BitSet _hasCurrentVC;
  
  Vector _sourceEQAttrs[],_targetEQAttrs[];
  
  OSet _queryLabels[];
  static final String COVER_INDEX = "COVER INDEX";
  static final String NUM_OF_COVERS = "NUMBER OF COVERS";
  static final String COVER = "COVER";
  /**
   * Saved cover index arrays and selected position, filled by setForRedo or fromFile and consumed
   * by redoCover.
   */
  private Vector _lastCovers;
  private int _lastIndex;
  
  public CoverManager( Engine engine) {
    _engine = engine;
    _currentCover = -1;
    _prevCover = null;
    _hasCurrentVC = null;
    _numOfVCs = 0;
    _prevNumOfTerms = 0;
  }
  
  public void reset() {
    _currentCover = -1;
    _prevCover = null;
    _hasCurrentVC = null;
    _numOfVCs = 0;
    _prevNumOfTerms = 0;
    _covers = null;
  }
  
  /**
   * i is a position within the selected cover, mapped to an engine query number; a fresh skeleton
   * is built on each call and tied to that cover and position.
   */
  public QuerySkeleton getQuerySkeleton(int i) {
    Cover currentCover = getSelectedCover();
    QueryGraph qg = _engine.getInternalEngine().getQueryGraph( currentCover.getIndex()[i]);
    QuerySkeleton qs = new QuerySkeleton( qg, _engine, currentCover, i);
    return qs;
  }
  

  public int updateCovers(int selectedQuery){
  	  return updateCovers(null, selectedQuery, true);
  }
  
  /**
   * Returns -1 when there are no queries or no cover results; otherwise the position, inside the
   * chosen cover's index array, of the first query holding lastAddedVC, else 0.
   */
  protected int updateCovers( ValueCorrespondence lastAddedVC, int selectedQuery, boolean vcDeleted) {
  	// Snapshot the current covers before _covers is replaced below, so redoCover can find the same
  	// selection again.
  	if(vcDeleted){
  			setForRedo();
  	}
    int queryTermCount = _engine.getQueryCount();
    
    if( queryTermCount == 0) {
      _covers = new Vector();
      _numOfVCs = 0;
      _prevCover = null;
      _currentCover = -1;
      _prevNumOfTerms = 0;
      return -1;
    }
    
    // All four tables are indexed by engine query number, not by position within a cover.
    _vcMap = new BitSet[queryTermCount];
    _sourceEQAttrs = new Vector[queryTermCount];
    _targetEQAttrs = new Vector[queryTermCount];
    _queryLabels = new OSet[queryTermCount];
    
    Collection allVCs = _engine.getValueCorrespondences();
    
    _hasCurrentVC = new BitSet(queryTermCount);
    for (int i = 0; i < queryTermCount; i++) {
    	QuerySkeleton qs = _engine.getQuerySkeleton( i);
    	Collection vci = qs.getValueCorrespondences();
    	OSet sourcePaths = new OSet(vci.size());
    	_vcMap[i] = new BitSet( allVCs.size());
    
    	_sourceEQAttrs[i] = (Vector)qs.getSourceEqClasses();
    	_targetEQAttrs[i] = (Vector)qs.getTargetEqClasses();
    	
    	Iterator vi = vci.iterator();
    	
    	while (vi.hasNext()) {
    		ValueCorrespondence vc = (ValueCorrespondence)vi.next();
    		sourcePaths.addAll( vc.getSourcePaths());
    		if( (lastAddedVC != null) && vc.equals( lastAddedVC)) {
    			_hasCurrentVC.set(i);
    		}
    		// Bit positions follow the iteration order of allVCs; a correspondence not found there
    		// (-1) sets no bit.
    		int index = findIndexOf( allVCs, vc);
    		if( index >= 0) _vcMap[i].set( index);
    	}
    	
    	// Adding equivalence-class members means a query's label also names records that only take
    	// part through equalities.
    	for( int k = 0; k < _sourceEQAttrs[i].size(); k++) {
    		Vector eqClass = (Vector)_sourceEQAttrs[i].elementAt( k);
    		sourcePaths.addAll( eqClass);
    	}
    	
    	_queryLabels[i] = extractRecordNames( sourcePaths);
	 }
	 
	 
	 _numOfVCs = _engine.getValueCorrespondences().size();
    CoverSearchState startState = new CoverSearchState( new BitSet( queryTermCount), -1, this);
    _search = new CoverSearch( startState);
    
    // Still reads the old _covers, so the previous selection becomes a seed for the new search.
    _prevCover = getSelectedCover();
    if( _prevCover != null) {
      BitSet prevCoverMap = new BitSet(queryTermCount);
      int coverIndex[] = _prevCover.getIndex();

      for( int c = 0; c < coverIndex.length; c++) {
	// Members at or above the new query count are dropped, which handles queries having been
	// removed.
	if( coverIndex[c] < queryTermCount) prevCoverMap.set( coverIndex[c]);
      }
      
      // Each member yields one seed without it; e.g. a previous cover {0,2,3} seeds {2,3}, {0,3}
      // and {0,2}.
      for( int c = 0; c < queryTermCount; c++) {
	if( prevCoverMap.get(c)) {
	  BitSet copyMap = (BitSet)prevCoverMap.clone();
	  copyMap.clear(c);
	  
	  if( !copyMap.equals( startState)) {
	    CoverSearchState initState = new CoverSearchState(copyMap, -1, this);
	    _search.addInitialState( initState);
	  }
	}
      }
    }	 
    
    // Each new query starts its own singleton seed; e.g. going from 3 to 5 queries adds {3} and
    // {4}, with the query number as the state's second argument.
    if( _prevNumOfTerms < queryTermCount) {
      for( int c = _prevNumOfTerms; c < queryTermCount; c++) {
	BitSet coverMap = new BitSet( queryTermCount);  
	coverMap.set( c);
	CoverSearchState initState = new CoverSearchState(coverMap,c, this);
      	_search.addInitialState( initState);
      }
    }
    
    // Reset to -1 so the nextCover call below sees the end of the empty list and asks
    // findNextCover for the first cover.
    _covers = new Vector();
    _currentCover = -1;
	
	Cover next;
	
	/**
	 *Choose top cover or intersect with last one? 
	 */
	if (!vcDeleted) {
		next = nextCover();
	} else {
		// The public updateCovers(int) path: restore the selection saved by setForRedo at the
		// start.
		redoCover();
		next = getSelectedCover();	
	}
	
    
    int retValue = -1;
    if( next != null) {
      retValue = 0;
      
      // The inner scan returns c, the position in the index array of the first member flagged in
      // _hasCurrentVC.
      for( int i = 0; i < next.getNumberOfQueries(); i++) {
	int coverIndex[] = next.getIndex();
	
	for( int c = 0; c < coverIndex.length; c++) {
	
	  if (_hasCurrentVC.get(coverIndex[c])) {
	    _hasCurrentVC = null;
	    _prevNumOfTerms = queryTermCount;
	    return c;
	  }
	}
	
      }
      
    }
    
    _hasCurrentVC = null;
    _prevNumOfTerms = queryTermCount;
    return retValue;
  }
  
  /**
   * Cover equality compares query sets, so an existing cover with the same members, in any order,
   * is returned instead of a duplicate being appended.
   */
  public Cover createCover( int queryIndexes[]) {
    BitSet coverMap = new BitSet( _engine.getQueryCount());
    for( int i = 0; i < queryIndexes.length; i++) coverMap.set( queryIndexes[i]);
    
    Cover newCover = new Cover( _engine, coverMap);
    int coverIndex = _covers.indexOf( newCover);

    if( coverIndex >= 0) {
    	return (Cover)_covers.elementAt( coverIndex);  
    } else {  
    	_covers.add( newCover);
    	return newCover;
    }  
  }
  
  /**
   * indexOf relies on Cover.equals, so any cover with the same query set selects the stored
   * instance's position.
   */
  public boolean selectCover( Cover cover) {
    int coverIndex = _covers.indexOf( cover);
    if( coverIndex < 0) return false;
    setCurrentCover( coverIndex);
    return true;
  }
  
  public boolean createAndSelectCover( int queryIndexes[]) {
	 Cover cover = createCover( queryIndexes);
	 if (cover == null)
	  return false;
    	selectCover( cover);
    	return true;
  }
  
  protected Cover findNextCover() {
    
    boolean somethingAdded = false;
    Cover cover = null;
    
    // When the system property clio.chocolate is set, the search is bypassed and one cover of all
    // queries is appended on each call.
    if( System.getProperty( "clio.chocolate") != null) {
      // Cover that contains all the query terms.
      int numOfTerms = _engine.getInternalEngine().getNumOfQueries();	
      
      BitSet allTerms = new BitSet( numOfTerms);
      for( int i = 0; i < numOfTerms; i++) allTerms.set( i);
      cover = new Cover( _engine, allTerms);
      _covers.add( cover);
      return cover;
    }
    
    // Pull goal nodes until one gives a cover not already listed; a null goal ends the method with
    // null.
    do {
      SearchNode goal = _search.search();
      if( goal == null) return null;
      
      CoverSearchState css = (CoverSearchState)goal.getState();
      
      cover = new Cover( _engine, css.getCoverMap());
      
      if( !_covers.contains(cover)) somethingAdded = _covers.add( cover);
    } while( !somethingAdded);
    
    return cover;
  }
  
  
  protected Cover getPrevCover(){
  	return _prevCover;
  }
  
  public BitSet getMapAt(int i) {
    return _vcMap[i];
  }
  
  protected int getEqClassSize(int i) {
    return _sourceEQAttrs[i].size() + _targetEQAttrs[i].size();
  }
  
  protected boolean lastVCUsedInQuery(int qi) {
    if( _hasCurrentVC == null) return false;
    return _hasCurrentVC.get( qi);
  }
  
  public int getNumberOfCovers() {
    if( _covers == null) return 0;
    return _covers.size();
  }
  
  /**
   * Only looks at covers already generated; nextCover can still produce more when this is false.
   */
  public boolean hasNextCover() {
    if( _currentCover < _covers.size() - 1) return true;
    return false;
  }
  
  public boolean hasPrevCover() {
    if( _currentCover > 0) return true;
    return false;
  }
  
  public Cover nextCover() {
  	Cover tempCover = _prevCover;
    if( _covers.size() > 0)
      _prevCover = getSelectedCover(); // save previous selection
    
    // At the end of the list, generate one more cover; the increment below then lands on it.
    if( _currentCover + 1 == _covers.size())
      if( findNextCover() == null) {
      	_prevCover = tempCover;	// no new cover found; keep the previous selection
      	return null;
      }
    
    _currentCover++;
    if( _currentCover >= _covers.size()){
    	_prevCover = tempCover;	// no new cover found; keep the previous selection
      return null;
    }
    
    // Put queries shared with the previous selection first so their positions stay stable across
    // navigation.
    if( _prevCover != null) {
    	reorderCover( getSelectedCover(), _prevCover);
    }
    
    return getSelectedCover();
  }
  
  public Cover prevCover() {
    if( !hasPrevCover()) return null;
    
    _prevCover = getSelectedCover(); // save previous selection
    _currentCover--;
    
    if( _prevCover != null) {
      reorderCover( getSelectedCover(), _prevCover);
    }
    
    return getSelectedCover();
  }
  
  public Cover selectFirstCover() {
    if( _covers.size() == 0) return null;
    
    _currentCover = 0;
    return getSelectedCover();
  }
  
  public Cover selectLastCover() {
    if( _covers.size() == 0) return null;
    
    _currentCover = _covers.size() - 1;
    return getSelectedCover();
  }
  
  public void setCurrentCover( int i) {
    _prevCover = getSelectedCover(); // save previous selection
    _currentCover = i;
  }
  
  public Cover getSelectedCover() {
    if( ( _covers == null) ||
      ( _covers.size() == 0) ||
	  (getCurrentCoverIndex() < 0)) return null;
    
    return getCoverAt(getCurrentCoverIndex());
  }
  
  public int getCurrentCoverIndex() {
    return _currentCover;
  }
  
  public int getNumberOfQueries() {
    Cover theCover = getSelectedCover();
    if( theCover == null) return 0;
    return theCover.getNumberOfQueries();
  }
  
  public Mapping getTargetElementValue( String path, int withinCoverIndex) {
    return getTargetElementValue( path, withinCoverIndex, getCurrentCoverIndex());
  }
  
  protected Mapping getTargetElementValue( String path, int withinCoverIndex, int coverIndex) {
    Cover cover = getCoverAt( coverIndex);
    if( cover == null) return null;
    return cover.getTargetElementValue( path, withinCoverIndex);
  }
  
  protected int getNumOfQueries() {
  	return _engine.getInternalEngine().getNumOfQueries();
  }
  
  public int getNumberOfValueCorrespondences() {
    return _numOfVCs;
  }
  
  
  
  /**
   * Returns the source equivalence classes of the i-th query in the selected cover.
   * Each element is a vector of source schema elements.
   */  
  public Vector getEquivalentSourceAttributesFor(int i) {
    Cover cover = getSelectedCover();
    // i is a cover position; the table lookup uses the engine query number it maps to.
    int index = cover.getIndex()[i];
    return _sourceEQAttrs[index];
  }
  
  /**
   * Returns the target equivalence classes of the i-th query in the selected cover.
   * Each element is a vector of target schema elements.
   */
  public Vector getEquivalentTargetAttributesFor(int i) {
    Cover cover = getSelectedCover();
    int index = cover.getIndex()[i];
    return _targetEQAttrs[index];
  }
  
  
  /**
   * Returns a collection of value correspondences for the i-th query in the selected cover.
   */
  public Collection getValueCorrespondencesFor( int i) {
    QuerySkeleton qs = getQuerySkeleton( i);
    return qs.getValueCorrespondences();
  }
  
  public String toString() {
    return new String( new StringBuffer( _covers.toString())
    .append( ": selected = ")
    .append( _currentCover)
    .toString());
  }
  
  Cover getCoverAt( int coverIndex) {
    return (Cover)_covers.elementAt(coverIndex);
  }
  
  /**
   * Example: previous [5,2] and current [1,2,5] give [5,2,1]: shared queries in the previous
   * order, then the rest in current order. Matched entries are set to -1 in the current array only
   * as markers before the new array replaces it.
   */
  void reorderCover( Cover currentCover, Cover prevCover) {
    
    if( currentCover.equals( prevCover)) return;
    
    int []currIndex = currentCover.getIndex();
    int []prevIndex = prevCover.getIndex();
    
    int []newIndex = new int[currIndex.length];
    
    int count = 0;
    
    
    for( int i = 0; i < prevIndex.length; i++)
      for( int j = 0; j < currIndex.length; j++)
	if( prevIndex[i] == currIndex[j]) {
	  newIndex[count++] = currIndex[j];
	  currIndex[j] = -1;// mark used
	  break;
	}
    
    for( int j = 0; j < currIndex.length; j++)
      if( currIndex[j] != -1) newIndex[count++] = currIndex[j];
      
      currentCover.replaceIndex( newIndex);
  }
  
  public void toFile( PrintWriter out) {
    // Writes COVER INDEX and the selected position, NUMBER OF COVERS and the count, then one COVER
    // line per cover with its query numbers, all tab-separated; fromFile reads the same layout.
    out.println( new StringBuffer(COVER_INDEX).append("\t").append(getCurrentCoverIndex()).toString());
    out.println( new StringBuffer(NUM_OF_COVERS).append("\t").append(getNumberOfCovers()).toString());
    
    for (int i = 0 ; i < getNumberOfCovers(); i++) {
      out.print( COVER);
      int index[] = getCoverAt(i).getIndex();
      for( int c = 0; c < index.length; c++) {
      	out.print( new StringBuffer("\t").append(index[c]).toString());
      }
      out.println();
    }
  }
  
  
  /**
   * Stores each cover's index array as returned by getIndex, not a copy, plus the selected
   * position.
   */
  public void setForRedo() {
  	int numOfCovers = getNumberOfCovers();
  	if(numOfCovers == 0)
  	{
  		_lastCovers = null;
  		return;	
  	}
  	_lastCovers = new Vector(numOfCovers);
  	
  	
  	for (int i = 0 ; i < getNumberOfCovers(); i++) {
      int index[] = getCoverAt(i).getIndex();
      _lastCovers.add(index);
    }
    _lastIndex = _currentCover;
  }
  

  /**
   * Loads the layout written by toFile into _lastCovers and _lastIndex rather than _covers, so
   * covers are regenerated and matched later by redoCover; returns lineNo advanced by 2 plus the
   * number of covers.
   */
  public int fromFile( BufferedReader in, int lineNo) throws IOException {
	  String line = in.readLine(); lineNo++;
	  StringTokenizer st = new StringTokenizer(line, "\t");
	  st.nextToken(); // first token is COVER_INDEX
	  String idxStr = st.nextToken();
	  _lastIndex = Integer.decode(idxStr).intValue(); 
	  
	  line = in.readLine(); lineNo++;
	  st = new StringTokenizer(line, "\t");
	  st.nextToken(); // first token is NUM_OF_COVERS
	  String numStr = st.nextToken();
	  int lastNumberOfCovers = Integer.decode(numStr).intValue();
	  _lastCovers = new Vector(lastNumberOfCovers);
	  
	  for (int c = 0; c < lastNumberOfCovers; c++) {
		  line = in.readLine(); lineNo++;
		  st = new StringTokenizer(line, "\t");
		  st.nextToken(); // COVER
		  Vector indexes = new Vector();
		  while( st.hasMoreTokens()) indexes.add( st.nextToken());
		  int index[] = new int[indexes.size()];
		  for( int i = 0; i < indexes.size(); i++) {
		  	index[i] = Integer.decode( (String)indexes.elementAt(i)).intValue();
		  }
		  _lastCovers.add(index);
	  }
	  return lineNo;
  }
  
  
  /**
   * Tries to re-select the previously saved cover (see setForRedo and fromFile)
   * among the current covers.
   */
  public void redoCover() {
  	if ( (_lastCovers == null) || (_lastCovers.size() == 0)) return;
  	int coverToMatch[] = (int[])_lastCovers.elementAt(_lastIndex);
  	
  	/* go through covers; generate up to size of previous cover list; use indexesMatch() to stop */
  	Cover cover;
  	
  	// Checks as many covers as were saved, generating more through nextCover when the list is
  	// shorter; nextCover moves the selection forward, so on a match _currentCover is set
  	// explicitly.
  	for (int t = 0; t < _lastCovers.size(); t++) {
  		if (t < getNumberOfCovers() )
  		{
  			cover = getCoverAt(t);
  		} else {
  			cover = nextCover();
  			if (cover == null) break;
  		}  
  		
  		if (indexesMatch(cover.getIndex(), coverToMatch)) {
  			_currentCover = t;
  			_lastCovers = null;
  			return;
  		}
  	}
  	//couldn't find match; cover has changed too much; reset to previous cover
  	prevCover();
  	_lastCovers = null;
  	return;
  }
  

  /**
   * Order-insensitive comparison: equal lengths and every value of A present in B, so [3,1]
   * matches [1,3].
   */
  private boolean indexesMatch(int[] A, int[] B) {
  	if (A.length != B.length) return false;
  	
  	for (int a = 0; a < A.length; a++) {
  		boolean foundMatch = false;
  		for (int b = 0; b < B.length; b++) {
  			if (A[a] == B[b]) {
  				foundMatch = true;
  				break;
  			}
  		}
  		if (!foundMatch) return false;
  	}
  	return true; 
  }
  
  
  /**
   * Takes the parent step of each path: /db/emp/name drops /name to /db/emp and yields emp;
   * emp/name becomes emp, since no second slash remains.
   */
  private OSet extractRecordNames( Vector paths) {
    OSet recordNames = new OSet( paths.size());
    for( int i = 0; i < paths.size(); i++) {
      String xPath = (String)paths.elementAt(i);
      
      int index = xPath.lastIndexOf( "/");
      xPath = xPath.substring( 0, index);
      
      index = xPath.lastIndexOf( "/");
      
      String name = xPath;
      if( index >= 0) {
        name = xPath.substring( index+1, xPath.length());
      }
      
      recordNames.add( name);
    }
    
    return recordNames;
  }
  
  
  
  
  
  /**
   * Joins names with " x ", e.g. [emp, dept] gives emp x dept.
   */
  private String createColumnLabel( Vector recordNames) {
    StringBuffer sb = new StringBuffer();
    for( int i = 0; i < recordNames.size(); i++) {
      String name = (String)recordNames.elementAt(i);
      if( i > 0) sb.append( " x ");
      sb.append( name);
    }
    return sb.toString();
  }
  
  /**
   * Position by iteration order, compared with item.equals(target); -1 when absent.
   */
  protected int findIndexOf( Collection list, Object target) {
    int index = 0;
    Iterator i = list.iterator();
    while( i.hasNext()) {
      Object item = i.next();
      if( item.equals( target)) return index;
      index++;
    }
    return -1;
  }
}
