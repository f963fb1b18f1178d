package com.ibm.clio.discover;

import java.util.TreeSet;

/*
** This class can be used to store a list of block move
** transformations, e.g. between two strings.
*/
class BlockMoveList extends TreeSet {
  /**
   * Two moves with equal length and equal target start compare as 0, so the set keeps only the
   * first added.
   */
  public BlockMoveList() { super(); }
}
