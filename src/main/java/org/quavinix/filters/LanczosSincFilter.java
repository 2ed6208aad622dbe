/*
 * A separable windowed-sinc filter: each axis offset is scaled by the inherited inverse width and
 * passed through sinc1D, and the two results multiply. tau sets the sinc frequency inside the
 * window; the defaults are widths of 4 and tau 3.
 */
package org.quavinix.filters;

import org.quavinix.core.Filter;

//###################################
//####            Lanczos            #
//###################################

// Lanczos Filter method definitions
public class LanczosSincFilter extends Filter {
    private final float tau;

    public LanczosSincFilter() {
        this(4f, 4f, 3f);
    }

    public LanczosSincFilter(float xw, float yw, float tau) {
        super(xw, yw);
        this.tau = tau;
    }

    @Override
    public float evaluate(float x, float y) {
        return sinc1D(x * invXWidth) * sinc1D(y * invYWidth);
    }

    private float sinc1D(float x) {
        x = Math.abs(x);
        // Both sin(u)/u factors tend to 1 at zero, so this avoids dividing by zero.
        if (x < 1e-5) return 1;
        // Scaled offsets past 1 fall outside the window and get no weight.
        if (x > 1.0) return 0;
        x *= Math.PI;
        float sinc = (float) (Math.sin(x * tau) / (x * tau));
        float lanczos = (float) (Math.sin(x) / x);
        return sinc * lanczos;
    }
}
