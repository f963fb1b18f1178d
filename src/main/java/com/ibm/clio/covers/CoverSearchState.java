/*
 * Represents one node of a search over sets of queries: a bit set marks which queries the node
 * includes, and each node scores itself when it is built. computeCost reads query counts,
 * equivalence-class sizes and per-query value-correspondence maps from the shared CoverManager. It
 * then sets h to the uncovered share of correspondences and cost to a blend of newly added queries
 * and the class size of the last query added. successors expands a node by adding each absent
 * query in turn, so every step along a path grows the set by exactly one query.
 */
package com.ibm.clio.covers;

import com.ibm.clio.covers.search.Heuristic;
import com.ibm.clio.covers.search.State;

import java.util.BitSet;
import java.util.Collection;
import java.util.Vector;

public class CoverSearchState implements State, Heuristic {

    private static final transient boolean debug = false;

    /**
     * Above this many queries the cost is forced to zero, so states are ranked by h alone.
     */
    protected static final int GREEDY_THRESHOLD = 10;
    protected transient boolean beGreedy = false;

    protected CoverManager manager;
    protected BitSet coverMap;

    /**
     * Index of the query added to reach this state, or -1 for a start state; it picks the class
     * size used in the cost.
     */
    int lastQueryIndex;

    protected float cost;
    protected float h;

    public CoverSearchState() {}

    public CoverSearchState(BitSet coverMap, int lastQuery, CoverManager manager) {
        this.coverMap = coverMap;
        this.manager = manager;
        this.lastQueryIndex = lastQuery;
        computeCost();
    }

    public BitSet getCoverMap() {
        return coverMap;
    }

    public boolean isGoal() {
        // h is the fraction of value correspondences not yet covered, scaled by 0.25 in the
        // non-greedy case. The epsilon absorbs float rounding, so a goal means every
        // correspondence is covered. With zero correspondences h is 0, and every state is a
        // goal.
        boolean isGoal = h < 0.000001;
        return isGoal;
    }

    public float getCost() {
        return cost;
    }

    @Override
    public float h() {
        return h;
    }

    /**
     * Cost example: 4 queries and 2 in the map, 1 of them in the previous cover, last query class
     * size 2, largest class 4: ((2-1)/4 + (1-2/4))/2 = 0.375, which becomes 0.28125 after the 0.75
     * scaling when not greedy.
     */
    protected void computeCost() {
        BitSet prevCoverMap = null;
        if(manager.getPrevCover() != null)
            prevCoverMap = manager.getPrevCover().toBitSet();
        
        int maxClassSize = 0;
        int numOfQueriesUsed = 0;
        int numOfQueriesPrevUsed = 0;

        int numberOfQueries = manager.getNumOfQueries();
        
        if (numberOfQueries > GREEDY_THRESHOLD)
            beGreedy = true;
        
        BitSet allVCMap = new BitSet(manager.getNumberOfValueCorrespondences());

        int queryCount = numberOfQueries;
        for (int i = 0; i < queryCount; ++i) {
            int eqClassSize = manager.getEqClassSize(i);
            if (eqClassSize > maxClassSize) maxClassSize = eqClassSize;

            if (coverMap.get(i)) {
                ++numOfQueriesUsed;
                if(prevCoverMap != null && prevCoverMap.get(i))
                    ++numOfQueriesPrevUsed;
                BitSet vcMap = manager.getMapAt(i);
                if (allVCMap == null) {
                    System.out.println("allVCMap == null for i = " + i + " on " + this);
                    throw new NullPointerException();
                }
                if (vcMap == null) {
                    System.out.println("vcMap == null for i = " + i + " on " + this);
                    throw new NullPointerException();
                }
                allVCMap.or(vcMap);
            }
        }

        int vcCount = 0;
        int vcTotal = manager.getNumberOfValueCorrespondences();
        for (int i = 0; i < vcTotal; ++i) {
            if (allVCMap.get(i)) ++vcCount;
        }

        // Example: 3 of 5 correspondences covered gives h = 0.4; with no correspondences h is 0.
        h = vcTotal > 0 ? 1.0f - ((float)vcCount / vcTotal) : 0.0f;


        // A start state with lastQueryIndex -1 uses class size 1, so the class term becomes 1 -
        // 1/maxClassSize.
        int eqClassSize = lastQueryIndex >= 0 ? manager.getEqClassSize(lastQueryIndex) : 1;
        cost = (((float)(numOfQueriesUsed - numOfQueriesPrevUsed))/((float)manager.getNumOfQueries()) +
                    (maxClassSize > 0 ? (1.0f - (float)eqClassSize/(float)maxClassSize) : 1.0f))/2.0f;

        if (beGreedy) {
            cost = 0.0f;
        } else {
            h *= 0.25f;
            cost *= 0.75f;
        }
    }

    public Collection successors() {
        Vector succList = new Vector();
        int queryCount = manager.getNumOfQueries();
        for (int i = 0; i < queryCount; ++i) {
            if (!coverMap.get(i)) {
                // Cloning leaves this state's map unchanged, so each successor owns its own copy.
                BitSet nextCoverMap = (BitSet)coverMap.clone();
                nextCoverMap.set(i);
                CoverSearchState nextState = new CoverSearchState(nextCoverMap, i, manager);
                succList.add(nextState);
            }
        }
        return succList;
    }

    public Object getOperator() {
        return null;
    }

    public String toString() {
        return new String(coverMap.toString() + ", cost=" +
                          cost + ", h=" + h + ", F=" + (cost + h) + "|");
    }

    /**
     * Equality goes by the query set alone, ignoring cost and last query, so two paths reaching
     * the same set count as one state.
     */
    public boolean equals(Object o) {
        CoverSearchState css = (CoverSearchState) o;
        return coverMap.equals(css.getCoverMap());
    }

    private void reorderJoinTerms() {}
}
