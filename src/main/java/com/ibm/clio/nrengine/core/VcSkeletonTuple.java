package com.ibm.clio.nrengine.core;

import com.ibm.clio.nrengine.syntax.exp.AtomicConstraint;

/**
 *  A VcSkeletonTuple contains a Skeleton, and Information about the
 *  assignments in the skeleton.
 *
 *  selection is an array of integers which keeps track of which index we are
 *  currently selecting in each path array. limit is an array of integers
 *  which keeps track of the largest index in each path array.
 */

public class VcSkeletonTuple {
      /**
       * Per the class note, each selection entry should stay within 0 and the limit at the same
       * index.
       */
      public Skeleton skeleton;
      public int[] selection;
      public int[] limit;
      public AtomicConstraint constraint;
      public QueryGraph queryGraph;
      public boolean wasUpdated;
      public int prevQueryIndex;
}
