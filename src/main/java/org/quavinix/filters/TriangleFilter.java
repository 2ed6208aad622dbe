/*
 * A tent filter: each axis weight is the width minus |offset|, clamped at zero, and the two
 * multiply; for example, widths 2 and offset (1, 0.5) give 1 * 1.5 = 1.5.
 */
package org.quavinix.filters;

import org.quavinix.core.Filter;

//###################################
//####           Triangle            #
//###################################

// Triangle Filter method definitions
public class TriangleFilter extends Filter {

    public TriangleFilter() {
        this(2.f, 2.f);
    }

    public TriangleFilter(float xw, float yw) {
        super(xw, yw);
    }

    @Override
    public float evaluate(float x, float y) {
        return Math.max(0.f, xWidth - Math.abs(x)) *
                Math.max(0.f, yWidth - Math.abs(y));
    }
}
