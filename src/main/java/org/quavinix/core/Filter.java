package org.quavinix.core;

/**
 * A reconstruction filter centred at the origin with half-widths xWidth and yWidth.
 */
public abstract class Filter {

    public final float xWidth, yWidth;

    public final float invXWidth, invYWidth;

    public Filter(float xw, float yw) {
        xWidth = xw;
        yWidth = yw;
        invXWidth = 1.f / xw;
        invYWidth = 1.f / yw;
    }

    /**
     * The filter's value at the offset (x, y) from its centre.
     */
    public abstract float evaluate(float x, float y);
}
