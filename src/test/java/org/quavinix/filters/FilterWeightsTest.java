/*
 * Evaluates each filter at its centre, inside its width and at or beyond its edge, and checks the
 * weights against values worked out from the filter parameters.
 */
package org.quavinix.filters;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The weights the film spreads each sample with.
 */
public class FilterWeightsTest {

    @Test
    public void weightsPeakAtTheCentreAndVanishAtTheWidth() {
        assertEquals(1, new BoxFilter(0.5f, 0.5f).evaluate(0.4f, -0.4f), 0);
        TriangleFilter triangle = new TriangleFilter(2, 2);
        // These values fit (2-|x|)*(2-|y|): 4 at the centre, 1 at (1,1), 0 at x = 2.
        assertEquals(4, triangle.evaluate(0, 0), 1e-6f);
        assertEquals(1, triangle.evaluate(1, 1), 1e-6f);
        assertEquals(0, triangle.evaluate(2, 0), 1e-6f);
        GaussianFilter gaussian = new GaussianFilter(2, 2, 2);
        assertTrue(gaussian.evaluate(0, 0) > gaussian.evaluate(0.5f, 0));
        assertEquals(0, gaussian.evaluate(2, 0), 1e-6f);
        MitchellFilter mitchell = new MitchellFilter(2, 2, 1 / 3f, 1 / 3f);
        // With B = C = 1/3, the one-axis centre value is (6-2B)/6 = 8/9, so the two-axis weight is
        // 8/9 squared.
        assertEquals(8 / 9f * 8 / 9f, mitchell.evaluate(0, 0), 1e-5f);
        assertTrue(mitchell.evaluate(1.5f, 0) < 0, "negative lobe");
        assertEquals(0, mitchell.evaluate(2, 0), 1e-5f);
        LanczosSincFilter sinc = new LanczosSincFilter(4, 4, 3);
        assertEquals(1, sinc.evaluate(0, 0), 1e-6f);
        // Beyond the width of 4 the weight is exactly zero.
        assertEquals(0, sinc.evaluate(5, 0), 0);
    }
}
