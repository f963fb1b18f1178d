/*
 * Best-first search over cover states: each state is wrapped in a HeuristicSearchNode and queued
 * in a PrioritySet ordered by HeuristicComparator, and search delegates to HeuristicSearch over
 * that queue.
 */
package com.ibm.clio.covers;

import com.ibm.clio.covers.search.HeuristicComparator;
import com.ibm.clio.covers.search.HeuristicSearch;
import com.ibm.clio.covers.search.HeuristicSearchNode;
import com.ibm.clio.covers.search.PrioritySet;
import com.ibm.clio.covers.search.SearchNode;
import com.ibm.clio.covers.search.State;

public class CoverSearch extends HeuristicSearch
{
    public CoverSearch( State startState)
    {
      super( new PrioritySet( new HeuristicComparator()));
      addInitialState( startState);
    }

    public SearchNode search()
    {
      return super.search();
    }
    
    /**
     * Can be called after construction to add more seeds, as CoverManager does.
     */
    public void addInitialState( State state) {
      SearchNode node = new HeuristicSearchNode( state);
      Q.add( node);
    }

}
