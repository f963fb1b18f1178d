package com.ibm.clio.discover;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The assignment that inner-node matching scores leaf pairs with: each row gets the column that
 * makes the summed weight largest, column 0 included.
 */
public class HungarianMethodTest {

    @Test
    public void eachRowGetsTheColumnOfTheLargestTotal() {
        // row by row the best columns would be 0, 0 and 2; the largest total takes 1, 0 and 2
        float[][] w = { { 0.9f, 0.8f, 0.1f }, { 0.85f, 0.1f, 0.1f }, { 0.1f, 0.1f, 0.7f } };
        assertArrayEquals(new int[] { 1, 0, 2 }, HungarianMethod.solve(w));
    }

    @Test
    public void aRowWhoseBestColumnIsNotItsColumnsMaximumStillGetsIt() {
        float[][] w = { { 0.1f, 0.9f }, { 0.8f, 0.2f } };
        assertArrayEquals(new int[] { 1, 0 }, HungarianMethod.solve(w));
    }
}
