package com.ibm.clio.discover;

/**
 * Ordered by decreasing length, then by target start, so a TreeSet of these yields the longest
 * blocks first.
 */
public class BlockMove implements Comparable {
  public int p1;
  public int p2;
  public int length;

  public BlockMove(int startSource, int startTarget, int len) {
    p1 = startSource;
    p2 = startTarget;
    length = len; }

  public int compareTo(Object o) {
    BlockMove bm = (BlockMove)o;
    /* first test: are they identical? */
    if (equals(bm)) { return 0; }
    // Longer blocks sort first: lengths 5 and 3 give a negative result for the 5.
    if (length != bm.length) { return bm.length - length; }
    if (p2 != bm.p2) { return p2 - bm.p2; }
    return p1 - bm.p1; }

  /*
  ** Method to establish whether bm is contained in the current
  ** BlockMove in at least one dimension (source or target)
  */
  public boolean includes(BlockMove bm) {
    // Spans are start plus length, end exclusive; source span 2..6 includes 3..5 even if the
    // target spans are apart.
    if ((p1 <= bm.p1 &&
         p1 + length >= bm.p1 + bm.length) ||
        (p2 <= bm.p2 &&
         p2 + length >= bm.p2 + bm.length)) { return true; }
    return false; }

  /* to check for equality */
  public boolean equal(Object o) {
    BlockMove bm = (BlockMove)o;
    if (p1 == bm.p1 &&
        p2 == bm.p2 &&
        length == bm.length) {
      return true; }
    return false; }

  public String toString() {
    return new StringBuffer("BlockMove(").
      		append(p1).append(",").
      		append(p2).append(",").
      		append(length).append(")").toString(); }

}
