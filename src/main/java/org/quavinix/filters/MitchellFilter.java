/*
 * A separable two-piece cubic filter shaped by B and C: each axis offset is scaled by the
 * inherited inverse width and evaluated by mitchell1D, and the two axis weights multiply. The
 * defaults are widths of 2 and B = C = 1/3.
 */
package org.quavinix.filters;

import org.quavinix.core.Filter;

//###################################
//####            Mitchell           #
//###################################

// Mitchell Filter method definitions
public class MitchellFilter extends Filter {
    private final float B, C;

    public MitchellFilter() {
        this(2f, 2f, 1f / 3f, 1f / 3f);
    }

    public MitchellFilter(float xw, float yw, float b, float c) {
        super(xw, yw);
        B = b;
        C = c;
    }

    @Override
    public float evaluate(float x, float y) {
        return mitchell1D(x * invXWidth)
                * mitchell1D(y * invYWidth);
    }

    private float mitchell1D(float x) {
        // Doubling puts a scaled offset of 0.5 at x = 1, the seam between the outer cubic (x > 1)
        // and the inner one.
        x = Math.abs(2 * x);
        if (x > 1) {
            return ((-B - 6 * C) * x * x * x + (6 * B + 30 * C) * x * x +
                    (-12 * B - 48 * C) * x + (8 * B + 24 * C)) * (1f / 6f);
        } else {
            return ((12 - 9 * B - 6 * C) * x * x * x +
                    (-18 + 12 * B + 6 * C) * x * x +
                    (6 - 2 * B)) * (1f / 6f);
        }
    }
}
