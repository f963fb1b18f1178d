/*
 * Builds a Signature from strings with signatureOf and checks which value sets count as numeric,
 * how many values are counted, the twentieth quantiles of the sorted numbers, and the bounds of
 * the feature probabilities.
 */
package com.ibm.clio.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.clio.ClioModel;

import org.junit.Test;

/**
 * The value statistics the attribute-matching classifiers compare.
 */
public class SignatureTest {

    private Signature signatureOf(String[] values) {
        Signature sig = new Signature(null, new ClioModel());
        for (int i = 0; i < values.length; i++)
            sig.add(values[i]);
        // finalizeValues runs after every add and before any statistic is read.
        sig.finalizeValues();
        return sig;
    }

    @Test
    public void numbersWithSurroundingSpaceMakeANumericSignature() {
        Signature sig = signatureOf(new String[] {"\n  12 ", "7", " 3.5", "\n   "});
        assertTrue(sig.isNumericSignature());
        // the blank value is not counted
        assertEquals(3, sig.numberOfValues());
    }

    @Test
    public void oneTextValueMakesATextSignature() {
        assertFalse(signatureOf(new String[] {"12", "7", "Smith"}).isNumericSignature());
        // An empty value set is not numeric either.
        assertFalse(signatureOf(new String[0]).isNumericSignature());
    }

    @Test
    public void quantilesAreTheTwentiethsOfTheSortedValues() {
        String[] values = new String[21];
        for (int i = 0; i < values.length; i++)
            values[i] = String.valueOf(100 - 5 * i);
        float[] q = signatureOf(values).getQuantiles();
        assertTrue(q.length >= 19);
        assertEquals(0f, q[0], 0f);
        assertEquals(5f, q[1], 0f);
        assertEquals(50f, q[10], 0f);
        assertEquals(90f, q[18], 0f);
        assertEquals(100f, q[20], 0f);
    }

    @Test
    public void featureProbabilitiesStayStrictlyBetweenZeroAndOne() {
        Signature sig = signatureOf(new String[] {"10", "20", "30"});
        float[] p = sig.getProbabilityVector();
        boolean[][] m = sig.getFeatureMatrix();
        assertEquals(sig.numberOfFeatures(), p.length);
        for (int i = 0; i < p.length; i++) {
            assertTrue(p[i] > 0 && p[i] < 1);
            // Each feature row holds one entry per value.
            assertEquals(3, m[i].length);
        }
    }
}
