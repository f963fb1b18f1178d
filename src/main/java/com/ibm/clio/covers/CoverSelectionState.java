/*
 * Snapshot of the engine's queries taken at one refresh. For each query it stores the skeleton,
 * its summary split into source and target collections and joins, and a bit set of the value
 * correspondences it uses, indexed by their position in the engine's collection. It also keeps the
 * cover that was current at snapshot time and the previous snapshot, so scoring can compare old
 * queries with new ones.
 */
package com.ibm.clio.covers;

import com.ibm.clio.nrengine.Engine;
import com.ibm.clio.nrengine.QuerySkeleton;
import com.ibm.clio.nrengine.ValueCorrespondence;

import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class CoverSelectionState {

    protected Cover currentCover;

    protected QuerySkeleton[] qSkels;

    protected Vector[] sourceColls;
    protected Vector[] targetColls;
    protected Vector[] sourceJoins;
    protected Vector[] targetJoins;

    protected int vcCount;
    protected BitSet[] vcMap;
    protected int queryTermCount;

    protected CoverSelectionState prevEngineState;

    public CoverSelectionState(Engine engine, CoverSelectionState prevState, Cover currentCover) {
        queryTermCount = engine.getQueryCount();
        prevEngineState = prevState;
        this.currentCover = currentCover;

        // With zero queries, only the count, previous state and cover are set; the arrays stay
        // null and vcCount stays 0.
        if (queryTermCount == 0) return;

        Collection allVCs = engine.getValueCorrespondences();

        vcCount = allVCs.size();
        qSkels = new QuerySkeleton[queryTermCount];
        sourceColls = new Vector[queryTermCount];
        sourceJoins = new Vector[queryTermCount];
        targetColls = new Vector[queryTermCount];
        targetJoins = new Vector[queryTermCount];
        vcMap = new BitSet[queryTermCount];

        for (int i = 0; i < queryTermCount; ++i) {
            qSkels[i] = engine.getQuerySkeleton(i);
            // The summary is read in this order: source collections, source joins, target
            // collections, target joins.
            Object[] description = qSkels[i].getSummary();
            sourceColls[i] = (Vector)description[0];
            sourceJoins[i] = (Vector)description[1];
            targetColls[i] = (Vector)description[2];
            targetJoins[i] = (Vector)description[3];

            vcMap[i] = new BitSet(allVCs.size());

            Collection usedVCs = qSkels[i].getValueCorrespondences();

            Iterator j = usedVCs.iterator();
            while (j.hasNext()) {
                ValueCorrespondence vc = (ValueCorrespondence) j.next();
                // Correspondences not found in the engine's collection are left out of the map.
                int index = findIndexOf(allVCs, vc);
                if (index >= 0)
                    vcMap[i].set(index);
            }
        }
    }

    /**
     * Linear scan by equals that returns the position of the first equal item, or -1, so each
     * lookup costs time in proportion to the list size.
     */
    protected int findIndexOf(Collection list, Object target) {
        int index = 0;
        Iterator i = list.iterator();
        while (i.hasNext()) {
            Object item = i.next();
            if (item.equals(target)) {
                return index;
            }
            ++index;
       }
       return -1;
   }

}
