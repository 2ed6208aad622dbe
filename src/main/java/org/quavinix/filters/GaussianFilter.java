package org.quavinix.filters;

import org.quavinix.core.Filter;

//###################################
//####            Gaussian           #
//###################################

// Gaussian filter method declarations
public class GaussianFilter extends Filter {
    /**
     * controls how spread out the gaussian is
     */
    private final float alpha;
    /**
     * pre computed because always exactly the same : store it here
     */
    private final float expX, expY;

    public GaussianFilter() {
        this(2f, 2f, 2f);
    }

    public GaussianFilter(float xw, float yw, float a) {
        super(xw, yw);
        alpha = a;
        // Compute offsets for Gaussian filter
        expX = (float) Math.exp(-alpha * xWidth * xWidth);
        // Subtracting the curve's value at the edge makes the weight fall to zero at xWidth/yWidth
        // rather than cut off abruptly. With the defaults, alpha 2 and width 2, expX = exp(-8) ≈
        // 0.000335.
        expY = (float) Math.exp(-alpha * yWidth * yWidth);
    }

    @Override
    public float evaluate(float x, float y) {
        return gaussian(x, expX) * gaussian(y, expY);
    }

    private float gaussian(float d, float expv) {
        // Clamped so offsets beyond the width never get negative weight.
        return Math.max(0, (float) Math.exp(-alpha * d * d) - expv);
    }
}
