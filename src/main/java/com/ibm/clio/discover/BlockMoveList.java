package com.ibm.clio.discover;

import java.util.TreeSet;

/*
** This class can be used to store a list of block move
** transformations, e.g. between two strings.
*/
class BlockMoveList extends TreeSet {
  public BlockMoveList() { super(); }
}
