package org.quavinix.core;

/**
 * The accumulated samples of one film pixel: the filtered XYZ sum, the sum of the filter weights
 * and the unfiltered splatted XYZ sum.
 */
public class Pixel {

    /**
     * X, Y, Z and, for a film with alpha, the summed alpha weight as a fourth entry.
     */
    public final float[] Lxyz;

    public float weightSum;

    public final float[] splatXYZ = new float[3];

    public Pixel() {
        this(false);
    }

    public Pixel(boolean alpha) {
        Lxyz = new float[alpha ? 4 : 3];
    }
}
