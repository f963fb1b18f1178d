/*
 * Solves the square assignment problem with a primal-dual method that maximizes the total weight.
 * Row potentials u start at each row's largest weight and column potentials v start at zero, so
 * the slack u+v-w never goes below zero, and only pairs with zero slack are matched. Each phase
 * searches from the unmatched rows along zero-slack pairs. When the search gets stuck, it shifts
 * the potentials by the smallest remaining slack until it reaches a free column, and then augment
 * rematches the path to that column.
 */
package com.ibm.clio.discover;

import java.util.Vector;

public class HungarianMethod {

	/**
	 * Set by solve and read by the column helpers, so they always see the size of the latest
	 * matrix.
	 */
	private static int n;

	private final static boolean debug = false;

	/**
	 * Solves the assignment problem for the square matrix w.
	 * The returned array contains, for each row i, the column
	 * assigned to that row.
	 */
	public static int[] solve(float[][] w) {

		n = w.length;
		int[] sourceMate = new int[n]; 
		int[] targetMate = new int[n];
		int i, j, k;
		// Counts the rows still unmatched; each augmentation lowers it by one, and the main loop
		// stops at zero, so an empty matrix returns an empty array at once.
		int nrex; 
		boolean aug;
		double minimum;
		Vector J;
		Vector K;

		double[] v = new double[n];
		double[] u = new double[n];
		int[] p = new int[n];
		double[] delta = new double[n];
		double dlast;
		boolean[] m = new boolean[n];
		Vector Q;
		Vector X;
		boolean allGreater;
		int remember;

		Q = new Vector(n);
		J = new Vector(n);
		K = new Vector(n);
		X = new Vector(n);
		int element;

		// reduce each row and col
		nrex = n;
		for( i=0 ; i<n; i++ ) {
			sourceMate[ i ] = -1;
			v[ i ] = 0.0;
			targetMate[ i ] = -1;
			u[ i ] = colMax( i, w );
		}
		// main loop
		while (nrex != 0) {

			// initialize and prepare
			aug = false;  
			for(  i=0; i<n; i++ ) {
				m[ i ] = false;
				p[ i ] = 0;
				delta[ i ] = Double.MAX_VALUE;
			}

			// add unmatched rows to queue
			Q.removeAllElements();
			for( i=0; i<n; i++ ) {
				if( sourceMate[ i ] == -1 ) {
					Q.add (new Integer (i));
				}
			}
			do {
				// take the next node from the queue
				i = ((Integer)Q.elementAt(0)).intValue();
				Q.removeElementAt(0);
				m[ i ] = true;
				for( j=0; (aug == false) && (j<n); j++ ) {
					if( sourceMate[ i ] == j ) {
						continue;
					}
					// delta[j] keeps the smallest slack that column j has with any visited row,
					// and p[j] keeps that row; augment later follows p back along the path.
					if( u[ i ] + v[ j ] - w[i][j] < delta[ j ]) {
						delta[ j ] = u[ i ] + v[ j ] - w[i][j];
						p[ j ] = i;
						if( delta[ j ] == 0.0 ) {
							if( targetMate[ j ] == -1 )  {
								augment( sourceMate, p, j, targetMate );
								aug = true;
								--nrex;
							} else {
								// A zero-slack column that is already taken extends the search to
								// the row matched with it.
								Q.add(new Integer(targetMate[ j ]));
							}
						}
					}
				}

				// time for updating
				if(!aug && Q.isEmpty()) {

					// find J and K
					J.removeAllElements();
					K.removeAllElements();
					for( k=0; k<n; k++ ){
						if( m[ k ] ){
							J.add(new Integer(k));
						}
						if( delta[ k ] == 0.0 ){
							K.add(new Integer (k));
						}

					}
					// update
					minimum = Double.MAX_VALUE;
					for( k=0; k<n; k++ ){
						if (delta[ k ] < minimum && !K.contains(new Integer(k))){
							minimum = delta[k]; 
						}
					}

					// dlast is the smallest slack among the columns that are not yet tight.
					// Subtracting it from the visited rows and adding it to the tight columns
					// keeps the matched pairs tight and makes at least one new pair tight.
					dlast = minimum;

					for( k=0; k<J.size(); k++ ) {
						u[ ((Integer)J.elementAt(k)).intValue() ] = u[ ((Integer)J.elementAt(k)).intValue() ] - dlast;
					}
					for( k=0; k<K.size(); k++ ) {
						v[ ((Integer)K.elementAt(k)).intValue() ] = v[ ((Integer)K.elementAt(k)).intValue() ] + dlast;
					}
					for( k=0; k<n; k++ ) {
						if (!K.contains(new Integer (k))){
							delta[ k ] = delta[ k ] - dlast;
						}
					}
					// get X
					X.removeAllElements();
					for( k=0; k<n; k++ ){
						if (!K.contains(new Integer(k)) && (delta[ k ] == 0.0)){
							X.add(new Integer(k));
						}
					}

					// If a newly tight column is free, the path to it is augmented; otherwise the
					// rows matched to those columns join the queue.
					allGreater = true;
					remember = -1;
					k=0;
					while (allGreater && k < X.size()) {
						if( targetMate[ ((Integer)X.elementAt(k)).intValue() ] == -1 ) {
							allGreater = false;
							remember = k;
						}
						k++;
					}
					if(allGreater){
						for( k=0; k<X.size(); k++ ) {
							element = ((Integer)X.elementAt(k)).intValue();
							Q.add(new Integer(targetMate[element]));

						}
					}
					else {
						if( !(targetMate[((Integer)X.elementAt(remember)).intValue()] == -1) ) {
							System.out.println("This should not happen!");
						}
						augment( sourceMate, p, ((Integer)X.elementAt(remember)).intValue(), targetMate );
						aug = true;

						nrex--;
					}
				}
			} while(aug == false);
		}
		return sourceMate;  
	} 

	// forced augmentation
	private static void augment( int[] sMate, int[] p, int j, int[] tMate ) { 
		int k;

		// Walks back from free column j: the column takes row p[j], and that row's former column
		// becomes the next to rematch. Example: p[2]=0, row 0 held column 1, and p[1]=3 is
		// unmatched, so column 2 goes to row 0 and column 1 goes to row 3.
		for( ; ; ) {
			k = p[ j ];
			tMate[ j ] = k;
			int l = sMate[ k ];
			sMate[ k ] = j;
			if( l == -1 ) {
				break;
			}
			j = l;
		}
	}

	// find minimum from column j
	private static double colMin(int j, double[][] w) {

		double minimum = Double.MAX_VALUE;
		for ( int i = 0; i < n; i++ )
			if ( w[ i ][ j ] < minimum)
				minimum = w[ i ][ j ];
		return minimum;

	}
	
	// find maximum from row j: the start value of u[j] must cover every weight of its row
	private static double colMax(int j, float[][] w) {

		// Double.MIN_VALUE is the smallest positive double, so a row with no positive weight
		// starts at that tiny value.
		double maximum = Double.MIN_VALUE;
		for ( int i = 0; i < n; i++ ) {
			if ( w[ j ][ i ] > maximum)
				maximum = w[ j ][ i ];
		}
		return maximum;

	}

}
