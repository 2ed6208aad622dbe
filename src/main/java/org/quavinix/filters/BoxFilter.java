/*
 * A constant filter: evaluate returns 1 for any offset, and the default widths are 0.5 on each
 * axis.
 */
package org.quavinix.filters;

import org.quavinix.core.Filter;

public class BoxFilter extends Filter {

    public BoxFilter() {
        this(0.5f, 0.5f);
    }

    public BoxFilter(float xw, float yw) {
        super(xw, yw);
    }

    @Override
    public float evaluate(float x, float y) {
        return 1.f;
    }
}
