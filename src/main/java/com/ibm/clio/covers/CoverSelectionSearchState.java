/*
 * Scores sets of queries against a CoverSelectionState snapshot instead of the manager's own
 * tables, so covers stay close to the previous cover after the queries change. The constructor
 * counts the set bits, then computeCost reads each chosen query's correspondence map, update flag
 * and links to the previous cover. successors adds one absent query at a time, and every child
 * shares the same snapshot and manager.
 */
package com.ibm.clio.covers;

import java.util.BitSet;
import java.util.Collection;
import java.util.Vector;

public class CoverSelectionSearchState extends CoverSearchState {

    private static final boolean debug = false;

    /**
     * Snapshot shared by this state and all its successors; it supplies the query count, joins,
     * collections and correspondence maps.
     */
    protected CoverSelectionState engineState;
    protected int queriesInCoverCount;

    public CoverSelectionSearchState(CoverSelectionState engineState, BitSet coverMap, int lastQuery, CoverManager manager) {
        this.coverMap = coverMap;
        this.manager = manager;
        this.lastQueryIndex = lastQuery;
        int numOfQueriesInCover = 0;
        // size() is the bit capacity, not the highest set bit, so the loop checks every possible
        // bit.
        int mapSize = coverMap.size();
        for (int i = 0; i < mapSize; ++i)
            if (coverMap.get(i))
                ++numOfQueriesInCover;
        this.queriesInCoverCount = numOfQueriesInCover;
        this.engineState = engineState;
        computeCost();
    }

    protected void computeCost() {
        Cover prevCover = engineState.currentCover;
        BitSet prevCoverMap = null;
        if (prevCover != null)
            prevCoverMap = prevCover.toBitSet();
        
        int maxClassSize = 0;
        int numOfQueriesUsed = 0;
        int numOfQueriesPrevUsed = 0;

        int numberOfQueries = engineState.queryTermCount;
        
        if (numberOfQueries > GREEDY_THRESHOLD)
            beGreedy = true;
        
        BitSet allVCMap = new BitSet(manager.getNumberOfValueCorrespondences());

        int prevUsedQueriesCount = 0;
        int updatedQueriesCount = 0;

        int queryCount = numberOfQueries;
        for (int i = 0; i < queryCount; ++i) {
            // Here the equivalence-class size is the number of source joins plus target joins of
            // query i.
            int eqClassSize = engineState.sourceJoins[i].size() + engineState.targetJoins[i].size();
            if (eqClassSize > maxClassSize) maxClassSize = eqClassSize;

            if (coverMap.get(i)) {
                ++numOfQueriesUsed;
                BitSet vcMap = engineState.vcMap[i];
                if (allVCMap == null) {
                    System.out.println("allVCMap == null for i = " + i + " on " + this);
                    throw new NullPointerException();
                }
                if (vcMap == null) {
                    System.out.println("vcMap == null for i = " + i + " on " + this);
                    throw new NullPointerException();
                }
                allVCMap.or(vcMap);

                if (engineState.qSkels[i].wasLastUpdated())
                    ++updatedQueriesCount;

                int prevQueryIndex = engineState.qSkels[i].getPrevQueryIndex();

                boolean wasUsedBefore = false;
                // A chosen query counts as reused when its previous index is set in the previous
                // cover's map.
                if (prevQueryIndex >= 0 && prevCover != null && prevCoverMap.size() >= prevQueryIndex) {
                    wasUsedBefore = prevCoverMap.get(prevQueryIndex);
                    if (wasUsedBefore)
                        ++prevUsedQueriesCount;
                }

                // If this query was not used before but its collections
                // subsume those of a query in the previous cover, count it
                // once as previously used.
                if (prevCover != null && engineState.prevEngineState != null &&
                    !wasUsedBefore) {
                    int[] prevIndex = prevCover.getIndex();
                    for (int q = 0; q < prevIndex.length; ++q) {
                        int pqi = prevIndex[q];
                        if (isSubset(engineState.prevEngineState.sourceColls[pqi], engineState.sourceColls[i]) &&
                            isSubset(engineState.prevEngineState.targetColls[pqi], engineState.targetColls[i])) {
                            ++prevUsedQueriesCount;
                            break;
                        }
                    }
                }
                    
            }
        }

        int vcCount = 0;
        int vcTotal = engineState.vcCount;
        for (int i = 0; i < vcTotal; ++i) {
            if (allVCMap.get(i)) ++vcCount;
        }

        // h is the uncovered share of correspondences, without the parent's scaling.
        h = 1.0f - ((float)vcCount / engineState.vcCount);

        // numOfQueriesPrevUsed here is the size of the previous cover, not a count within this
        // set.
        if (prevCover != null) {
            int[] indexes = prevCover.getIndex();
            numOfQueriesPrevUsed = indexes.length;
        }

        // Cost is the set size plus three gaps measured against the previous cover size: reused
        // queries, updated queries and set size. Example: previous cover of 2, this set of 3 with
        // 1 reused and 1 updated gives 3 + 1 + 1 + 1 = 6.
        cost = numOfQueriesUsed + Math.abs(numOfQueriesPrevUsed - prevUsedQueriesCount) +
            Math.abs(numOfQueriesPrevUsed - updatedQueriesCount) + Math.abs(numOfQueriesUsed - numOfQueriesPrevUsed);

        if (beGreedy) {
            cost = 0.0f;
        } else {
            // Subtracting h makes cost plus h equal the raw cost computed above.
            cost -= h;
        }
    }

    public Collection successors() {
        Vector succList = new Vector();
        int queryCount = engineState.queryTermCount;
        for (int i = 0; i < queryCount; ++i) {
            if (!coverMap.get(i)) {
                // Cloning keeps this state's map intact for its sibling successors.
                BitSet nextCoverMap = (BitSet)coverMap.clone();
                nextCoverMap.set(i);
                CoverSelectionSearchState nextState =
                    new CoverSelectionSearchState(engineState, nextCoverMap, i, manager);
                succList.add(nextState);
            }
        }
        return succList;
    }

    /**
     * Same containment test as the manager's: an empty subset always passes.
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
