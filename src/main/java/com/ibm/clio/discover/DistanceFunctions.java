package com.ibm.clio.discover;

import java.util.Iterator;

public class DistanceFunctions {

/**
 * A negative maxDist turns off the early cutoff.
 */
public static void LCSdistance(String str1, String str2, int maxDist,
  DistanceMeasure dm){
  int m = str1.length();
  int n = str2.length();
  LCSdistance(str1, m, str2, n, maxDist, dm);
}

/* ---------------------------------------------------------------
Longest Common Subsequence (LCS) implements a dynamic programming
algorithm for computing the LCS between the two
strings str1 and str2.
--------------------------------------------------------------- */

//c is the cost matrix; lcslen is the length of the lcs


public static void LCSdistance(
  String str1,int m, String str2, int n,int maxDist,
  DistanceMeasure dm){

// variables used to compute the longest common subsequence
int[][] c, lcsLen;
int i,j;
int minDistance;

int insert;
int delete;
int modify;

int cover1=m;
int cover2=n;
char x,y;

// The length gap alone exceeds maxDist, so the maximum distance m+n is reported without filling
// the matrix.
if((maxDist >= 0)&&(abs(m-n) >  maxDist)){
 dm.setValues(m, n,m+n,0f,
   0f);
 return;
}

// c holds the edit cost and lcsLen the matched characters along the chosen path; row and column 0
// cost one unit per character of the prefix.
c = new int[m+1][n+1];
lcsLen = new int[m+1][n+1];
  for (i = 0; i <= m; i++){
    c[i][0] = i;
    lcsLen[i][0] = 0;
    }
  for (j = 0; j <= n; j++) {
    c[0][j] = j;
    lcsLen[0][j] = 0;
    }
  // billing assumption: 1 unit to insert or delete a character and 
  // two units to modify one

  for (i = 1; i <= m; i++) {
    x = str1.charAt(i-1);
    // Each cell builds on the row above or on its left neighbour, so a row minimum never drops in
    // later rows and the cutoff below is final.
    minDistance=c[i][0];
    for (j = 1; j <= n; j++) {
      y = str2.charAt(j-1);
      if (x == y){
        c[i][j] = c[i-1][j-1];
        lcsLen[i][j] = lcsLen[i-1][j-1] + 1;
      }
      else {
         insert=c[i-1][j] + 1;
         delete=c[i][j-1] + 1;
         // A modify costs as much as one insert plus one delete; ties prefer modify, then insert.
         modify=c[i-1][j-1] + 2;
         if((modify <= insert) && (modify <= delete)){
           c[i][j]=modify;
           lcsLen[i][j] = lcsLen[i-1][j-1];
         }
         else if((insert <= modify) && (insert <= delete)){
           c[i][j]=insert;
           lcsLen[i][j] = lcsLen[i-1][j];
         }
         else {
           c[i][j]=delete;
           lcsLen[i][j] = lcsLen[i][j-1];
         }
      }
      if (c[i][j] < minDistance){
        minDistance = c[i][j];
      }
    }
    // if we are looking for strings within a certain
    // distance we verify that the current minimum is
    // within that distance. If not, we stop the algorithm
    // and return
    if((maxDist >= 0)&& (minDistance > maxDist)){
      dm.setValues(m, n, m+n,0f,
      0f);
      return;
    }
  }
  // Covers are the LCS length over each string length: "abc" against "abd" gives cost 2 and covers
  // 2/3 each.
  dm.setValues(
    m, n, c[m][n],
    ((float)lcsLen[m][n])/ ((float)m), ((float)lcsLen[m][n])/ ((float)n));
}


/* ---------------------------------------------------------------
This method implements the string distance defined as a 
mixture of Levenshtein 
distance and block-move distance.
--------------------------------------------------------------- */
 
 static void BMdistance(String source, String target,
   DistanceMeasure dm){

  int distance, i,j;
  BlockMoveList bmList;
  BlockMove bm;
  Iterator bml;
  boolean [] sourceMap, targetMap;
  int blkMovesUsed, coverSource, coverTarget;

  blkMovesUsed = 0;
  distance =  0;

  bmList = tichy(source,target);

  sourceMap = new boolean[source.length()];
  targetMap = new boolean[target.length()];

  // Blocks come longest first; one is taken only if none of its source or target positions is
  // already used.
  for(bml = bmList.iterator(); bml.hasNext(); ){

    bm = (BlockMove) bml.next();

    // see if block can be used
    for(
      i=bm.p1, j=bm.p2;
      (i < bm.p1 + bm.length) &&
        (!sourceMap[i] && !targetMap[j]);
      i++,j++);

    // if block can be used, copy it into current constructed target (targetMap) 

    if (i == bm.p1 + bm.length) {
      // Marking these positions keeps later, shorter blocks from reusing them.
      for(i = bm.p1, j=bm.p2;
          i < bm.p1 + bm.length;
          i++, j++){
        sourceMap[i] = true;
        targetMap[j] = true;
      }
      blkMovesUsed++;
    }
  }

  coverSource = source.length();
  coverTarget=target.length();

  // covered source and target are the number of characters from the
  // source and the taget that were correctly reused and are equal
  // the number of uncovered characters of the source and of the target.

  for (i=0; i < sourceMap.length;i++){
    // Every unused character on either side adds 1 to the distance and lowers that side's cover.
    if (!sourceMap[i]){
      distance++;
      coverSource --;
    }
  }
  for (j=0; j < targetMap.length;j++){
    if(!targetMap[j]){
      distance++;
      coverTarget--;
    }
  }

  // Source "abcd" and target "cdab" are fully covered by blocks "cd" and "ab", giving distance 0
  // and covers 1.0.
  dm.setValues(sourceMap.length, targetMap.length, distance,
    ((float)coverSource)/ ((float)sourceMap.length),
    ((float )coverTarget)/((float)targetMap.length));
 }

/* ---------------------------------------------------------------
This method finds the set of block moves (BM) to convert source string into
target string.
The BM set is defined as the biggest set of BM from source to target 
that have the overlapping property, i.e., two block moves do not
touch each other in common characters. The maximality is defined
as not being possible to add any other BM to the set without
violating the overlapping property.
This algorithm is from Tichy.
--------------------------------------------------------------- */

static BlockMoveList tichy(String source, String target) {
  // For each target position q, takes the longest source substring matching the target from q, the
  // leftmost on ties, then jumps past it.
  int m = source.length(); int n = target.length(); int p, q, t1, t2, l, lCur;
  BlockMoveList bmList = new BlockMoveList();
  BlockMove bm;

  q = 0;
  while(q < n) {
    p=0; 
    l=0;
    // Stops once the remaining source or target is no longer than the best match, since no longer
    // match can start there.
    for(int pCur=0; pCur + l < m && q + l < n; pCur++) {
      for(lCur=0; (t1 = pCur + lCur) < m && (t2 = q + lCur) < n &&
            source.charAt(t1) == target.charAt(t2); lCur++);
      if(lCur > l) { l = lCur; p =pCur; }
      }
    if(l > 0) { bm = new BlockMove(p,q,l); bmList.add(bm); }
    // Unmatched or single-character positions advance by one.
    q+= (l > 1 ? l : 1);
    }
  return bmList;
 }
 
public static int abs(int x){
  if (x < 0){
    return -x;
  }
  else return x;
 }

 public static void main(String [] args){
   DistanceMeasure dm = new DistanceMeasure();

   // Needs two arguments; -1 runs without a cutoff.
   LCSdistance(args[0],args[1],-1, dm);
   System.out.println(dm);
   
   System.out.println("With threshold = 4");
   LCSdistance(args[0],args[1],4, dm);
   System.out.println(dm);
 }

}
