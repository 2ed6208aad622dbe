package org.quavinix.core;

/**
 * Computes the radiance that participating media add along a ray and the fraction of light
 * they let through.
 */
public abstract class VolumeIntegrator {

    /**
     * Called once before rendering; does nothing by default.
     */
    public void preprocess(Scene scene, Camera camera, Renderer renderer) {
    }

    /**
     * Reserves the sample values the integrator needs in sample; requests none by default.
     */
    public void requestSamples(Sampler sampler, Sample sample, Scene scene) {
    }

    /**
     * The radiance added along the ray. T is set to the transmittance along the ray.
     */
    public abstract Spectrum Li(Scene scene, Renderer renderer, RayDifferential ray,
            Sample sample, RNG rng, Spectrum T);

    /**
     * The fraction of light that passes along the ray.
     */
    public abstract Spectrum transmittance(Scene scene, Renderer renderer,
            RayDifferential ray, Sample sample, RNG rng);
}
