/*
 * Rebuilds the list of covers whenever the engine's queries change, and tries to keep the user's
 * selection stable across the rebuild. refreshCovers snapshots the engine into a new
 * CoverSelectionState and starts a CoverSelectionSearch from an empty query set. It then adds a
 * second start state made of new queries that match those of the previous cover. After the first
 * cover is found, it maps the previously selected query to an index in the new query list, first
 * through the skeletons' previous-query index and then by structural containment. The new snapshot
 * then replaces engineState and becomes the previous state for the next refresh.
 */
package com.ibm.clio.covers;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.QuerySkeleton;

import java.util.BitSet;
import java.util.Collection;
import java.util.Vector;

public class CoverSelectionManager extends CoverManager {

    private static final boolean debug = false;

    /**
     * Snapshot from the last refresh, null before the first one; findBestMatch and the containment
     * fallback read it as the old query structure.
     */
    protected CoverSelectionState engineState;


    public CoverSelectionManager(Engine engine) {
        super(engine);
    }

    public int updateCovers(int selectedQuery) {
        return refreshCovers(selectedQuery);
    }

    public int refreshCovers(int selectedQuery) {
        CoverSelectionState newState = new CoverSelectionState(_engine, engineState, getCurrentCover());
        // With no queries, all cover state is reset and -1 is returned without running a search.
        if (newState.queryTermCount == 0) {
            _covers = new Vector();
            _numOfVCs = 0;
            _prevCover = null;
            _currentCover = -1;
            _prevNumOfTerms = 0;
            return -1;
        }

        CoverSelectionSearchState startState = new CoverSelectionSearchState(newState, new BitSet(newState.queryTermCount), -1, this);
        _search = new CoverSelectionSearch(startState);

        // Seed the search with the queries matching the previous cover.
        Cover currentCover = getCurrentCover();
        if (currentCover != null) {
            // For each query of the previous cover, pick a matching new query, first by structure
            // and then by previous index; suggestedIndex holds the picks so far and si their
            // count.
            int[] coverIndex = currentCover.getIndex();
            int[] suggestedIndex = new int[newState.queryTermCount];
            int si = 0;
            for (int i = 0; i < coverIndex.length; ++i) {
                int prevQueryCoverIndex = coverIndex[i];
                // Previous-cover indexes that are not below the new query count are skipped.
                if (prevQueryCoverIndex < newState.queryTermCount) {
                    int bestQ = findBestMatch(prevQueryCoverIndex, engineState, newState, suggestedIndex, si);
                    if (bestQ < 0) {
                        // Fallback: add each new query whose skeleton points back to this previous
                        // query, stopping at the first one already suggested.
                        for (int q = 0; q < newState.queryTermCount; ++q) {
                            int prevQIndex = newState.qSkels[q].getPrevQueryIndex();
                            if (prevQIndex >= 0 && prevQIndex == prevQueryCoverIndex) {
                                int pos = 0;
                                for (pos = 0; pos < si; ++pos)
                                    if (q == suggestedIndex[pos])
                                        break;
                                if (pos < si)
                                    break;
                                suggestedIndex[si] =  q;
                                ++si;
                            }
                        }                    
                    } else {
                        suggestedIndex[si] = bestQ;
                        ++si;
                    }
                }
            }
            // The seeded start state is added beside the empty one only if at least one match was
            // found.
            if (si > 0) {
                BitSet map = new BitSet(newState.queryTermCount);
                for (int i = 0; i < si; ++i)
                    map.set(suggestedIndex[i]);
                CoverSelectionSearchState initState = new CoverSelectionSearchState(newState, map, -1, this);
                _search.addInitialState(initState);
            }
        }
        _covers = new Vector();
        _currentCover = -1;

        // The first cover the search yields decides the returned selection.
        Cover next = nextCover();
        redoCover();

        int retValue = -1;
        if (next != null) {
            // First choice: the new query whose skeleton records selectedQuery as its previous
            // index.
            for (int q = 0; q < newState.queryTermCount; ++q) {
                int prevQIndex = newState.qSkels[q].getPrevQueryIndex();
                if (prevQIndex >= 0 && prevQIndex == selectedQuery) {
                    retValue = q;
                    break;
                }
            }

            
            // This runs only when a previous selection existed and the direct match is missing or
            // absent from the first cover. It scans that cover's queries in order and takes the
            // first whose source and target collections and joins contain all of the old query's.
            if (engineState != null && selectedQuery >= 0 && selectedQuery < engineState.queryTermCount &&                    
                (retValue < 0 || !next.toBitSet().get(retValue))) {
                // If there was a previously selected query and the new
                // query could not be found, look for a query whose
                // structure subsumes that of the previously selected query.
                Vector sourceColls = engineState.sourceColls[selectedQuery];
                Vector targetColls = engineState.targetColls[selectedQuery];
                Vector sourceJoins = engineState.sourceJoins[selectedQuery];
                Vector targetJoins = engineState.targetJoins[selectedQuery];
                
                int bestQ = -1;
                int[] coverIndex = next.getIndex();
                for (int c = 0; c < coverIndex.length; ++c) {
                    int q = coverIndex[c];
                    if (isSubset(sourceColls, newState.sourceColls[q]) &&
                        isSubset(targetColls, newState.targetColls[q]) &&
                        isSubset(sourceJoins, newState.sourceJoins[q]) &&
                        isSubset(targetJoins, newState.targetJoins[q])) {
                        bestQ = q;
                        break;
                    }
                }
            
                // With no containing query, the selection falls back to query 0.
                if (bestQ < 0) {
                    retValue = 0;
                } else {
                    retValue = bestQ;
                }

            }
            // Example: selectedQuery -1 with no direct match leaves retValue at -1, which becomes
            // 0 here; only a null first cover returns -1.
            if (retValue < 0) retValue = 0;
        }

        _hasCurrentVC = null;
        _prevNumOfTerms = newState.queryTermCount;
        // This must come last, because both matching steps above read the old snapshot through
        // engineState.
        engineState = newState;

        return retValue;
    }

    /**
     * Scans only queries flagged as last updated and not yet suggested. Each match becomes the new
     * reference, so a later candidate must contain the previous match's collections and joins, and
     * the last match in that chain wins. Example: if query 2 matches and query 5 contains query
     * 2's structure, 5 is returned.
     */
    protected int findBestMatch(int prevQueryIndex, CoverSelectionState prevState, CoverSelectionState newState, int[] suggestedIndex, int si) {
        Vector sourceColls = prevState.sourceColls[prevQueryIndex];
        Vector targetColls = prevState.targetColls[prevQueryIndex];
        Vector sourceJoins = prevState.sourceJoins[prevQueryIndex];
        Vector targetJoins = prevState.targetJoins[prevQueryIndex];
        int bestQ = -1;
        for (int q = 0; q < newState.queryTermCount; ++q) {
            if (newState.qSkels[q].wasLastUpdated()) {
                int pos = 0;
                for (pos = 0; pos < si; ++pos)
                    if (q == suggestedIndex[pos])
                        break;
                if (pos < si)
                    continue;                
                if (isSubset(sourceColls, newState.sourceColls[q]) &&
                    isSubset(targetColls, newState.targetColls[q]) &&
                    isSubset(sourceJoins, newState.sourceJoins[q]) &&
                    isSubset(targetJoins, newState.targetJoins[q])) {
                    bestQ = q;
                    sourceColls = newState.sourceColls[q];
                    targetColls = newState.targetColls[q];
                    sourceJoins = newState.sourceJoins[q];
                    targetJoins = newState.targetJoins[q];
                }
            }
        }
        return bestQ;
    }

    /**
     * Maps a position within the selected cover to a query index, then returns that query's source
     * joins from the latest snapshot.
     */
    public Vector getEquivalentSourceAttributesFor(int coverIndex) {
        Cover cover = getSelectedCover();
        int index = cover.getIndex()[coverIndex];
        return engineState.sourceJoins[index];
    }

    public Vector getEquivalentTargetAttributesFor(int coverIndex) {
        Cover cover = getSelectedCover();
        int index = cover.getIndex()[coverIndex];
        return engineState.targetJoins[index];
    }

    public Collection getValueCorrespondencesFor(int coverIndex) {
        QuerySkeleton qs = getQuerySkeleton(coverIndex);
        return qs.getValueCorrespondences();
    }

    public Cover getCurrentCover() {
        if (_currentCover < 0) return null;
        return (Cover)_covers.elementAt(_currentCover);
    }

    /**
     * True when every element of subset is in superset by equals; an empty subset always gives
     * true, and order and duplicates are ignored.
     */
    protected boolean isSubset(Vector subset, Vector superset) {
        int subsetSize = subset.size();
        for (int i = 0; i < subsetSize; ++i) {
            if (!superset.contains(subset.elementAt(i)))
                return false;
        }
        return true;
    }

}
