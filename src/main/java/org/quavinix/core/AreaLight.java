package org.quavinix.core;

/** AreaLight defines a common interface for all types of
 * area light sources.
 */
public abstract class AreaLight extends Light {

    /** Creates a light source with the given parameters.
     * 
     * @param l2w light-to-world transformation.
     * @param nSamples the number of samples.
     */
    public AreaLight(Transform l2w, int nSamples) {
        // The transform and sample count are passed unchanged to the Light constructor.
        super(l2w, nSamples);
    }

    /** Evaluate at a point on a light source.
     * 
     * @param p Point {@code p_l}.
     * @param n Normal {@code n_l}.
     * @param wo Outgoing direction {@code w_o}.
     * @return Resulting {@code L(p_l, n_l, w_o)}-value.
     */
    public abstract Spectrum L(Point p, Normal n, Vector wo);
}
