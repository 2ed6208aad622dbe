package org.quavinix.core;

/**
 * A light source. Lights are defined in light space and placed in the world by lightToWorld.
 */
public abstract class Light {

    /**
     * How many samples the integrators take from this light; at least 1.
     */
    public final int nSamples;

    protected final Transform lightToWorld, worldToLight;

    public Light(Transform l2w, int ns) {
        nSamples = Math.max(1, ns);
        lightToWorld = l2w;
        worldToLight = l2w.inverse();
    }

    /**
     * Samples a direction from p towards the light.
     *
     * @param p the point that is lit
     * @param pEpsilon ray offset at p for the shadow ray
     * @param ls the sample values
     * @param time the time of the shadow ray
     * @param wi filled with the normalized direction from p towards the light
     * @param pdf pdf[0] is filled with the pdf of wi in solid angle
     * @param vis filled with the shadow ray
     * @return the radiance arriving at p from the light
     */
    public abstract Spectrum sampleL(Point p, float pEpsilon, LightSample ls,
            float time, Vector wi, float[] pdf, VisibilityTester vis);

    /**
     * The total power the light emits.
     */
    public abstract Spectrum power(Scene scene);

    /**
     * True for lights described by a delta distribution, which only sampleL can reach.
     */
    public abstract boolean isDeltaLight();

    /**
     * Radiance that the light adds to a ray that leaves the scene; black by default.
     */
    public Spectrum Le(RayDifferential r) {
        return new RGBSpectrum(0.f);
    }

    /**
     * The pdf in solid angle with which sampleL chooses direction wi at p.
     */
    public abstract float pdf(Point p, Vector wi);
}
