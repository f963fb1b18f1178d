package com.ibm.clio.nrengine.compiled;

import java.util.BitSet;

public class QueryMinimization {

	public QueryMinimization() {
	}
	
	/* Query minimization when there are no EPCD constraints; the bits of
	 * idx mark the variable positions already tried.
	 */
	static int n;
	public static CompiledQuery minimizeWithNoConstraints(CompiledQuery U){
		n = U.getCanDB().varSize();
		return enumerateSubqueriesNoConstraints(new BitSet(), U);
	}

	/**
	 * Bit i of idx marks position i as tried. currentBinding counts only untried positions.
	 * Example: n=3, idx=0b010 gives position 0 binding 0 and position 2 binding 1.
	 */
	private static CompiledQuery enumerateSubqueriesNoConstraints(BitSet idx, CompiledQuery Q){
		int currentBinding = 0;
		for (int i=0;i<n;i++) {
			if (idx.get(i)) {
				// do nothing, this position was already tried;
			}else {
				BitSet newIdx = (BitSet) idx.clone();
				newIdx.set(i);
				CompiledQuery Q1 = null;
				try {
					Q1 = QueryUtil.topDownSubquery(Q, currentBinding);
				}catch (NoSubQueryException e) {
					currentBinding++;
					continue;
				}
				// Greedy: the first contained subquery is kept and minimized further with its bit
				// set.
				if (QueryUtil.trivialContained(Q1, Q))					
					return enumerateSubqueriesNoConstraints(newIdx, Q1);
				currentBinding++;
				// increment for trying the next variable binding
			}
		}
		// if no subquery is found, then the current query is optimal
		return Q;
	}
	
}
