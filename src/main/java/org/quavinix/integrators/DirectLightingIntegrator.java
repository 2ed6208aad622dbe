package org.quavinix.integrators;

import org.quavinix.core.BSDF;
import org.quavinix.core.BSDFSampleOffsets;
import org.quavinix.core.Intersection;
import org.quavinix.core.Light;
import org.quavinix.core.LightSampleOffsets;
import org.quavinix.core.Normal;
import org.quavinix.core.Point;
import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.RNG;
import org.quavinix.core.RayDifferential;
import org.quavinix.core.Renderer;
import org.quavinix.core.Sample;
import org.quavinix.core.Sampler;
import org.quavinix.core.Scene;
import org.quavinix.core.Spectrum;
import org.quavinix.core.SurfaceIntegrator;
import org.quavinix.core.Vector;

/**
 * Direct lighting from every light source or from one of them, plus recursive specular reflection
 * and transmission bounded by maxDepth.
 */
public class DirectLightingIntegrator extends SurfaceIntegrator {
    public enum LightStrategy {
        /**
         * Compute direct lighting by sampling all lights once for each sample in the main Sampler.
         */
        SAMPLE_ALL_UNIFORM,
        /**
         * The second method for lighting selects a single light source to sample each time light is computed;
         * the contribution from that light must thus be multiplied by the total number of lights in the scene
         * to account for the relative likelihood of having sampled that one in particular.
         */
        SAMPLE_ONE_UNIFORM
    }
    // DirectLighting Private Data
    private final int maxDepth;
    private final LightStrategy strategy;

    private LightSampleOffsets[] lightSampleOffsets;
    private BSDFSampleOffsets[] bsdfSampleOffsets;
    private int lightNumOffset;

    public DirectLightingIntegrator() {
        this(LightStrategy.SAMPLE_ALL_UNIFORM, 5);
    }


    public DirectLightingIntegrator(LightStrategy ls, int maxDepth) {
        this.strategy = ls;
        this.maxDepth = maxDepth;

        // Both offset arrays stay null until requestSamples runs, and Li reads them, so
        // requestSamples must be called first.
        lightSampleOffsets = null;
        bsdfSampleOffsets = null;
    }

    @Override
    public void requestSamples(Sampler sampler, Sample sample,
                               Scene scene) {
        if (strategy == LightStrategy.SAMPLE_ALL_UNIFORM) {
            // Allocate and request samples for sampling all lights
            int nLights = scene.lights.size();
            // Arrays are indexed like scene.lights, one entry per light.
            lightSampleOffsets = new LightSampleOffsets[nLights];
            bsdfSampleOffsets = new BSDFSampleOffsets[nLights];
            for (int i = 0; i < nLights; ++i) {
                Light light = scene.lights.get(i);
                int nSamples = light.nSamples;
                // The sampler may adjust the count to a size it can supply; without a sampler, the
                // light's own count is used.
                if (sampler != null) nSamples = sampler.roundSize(nSamples);
                lightSampleOffsets[i] = new LightSampleOffsets(nSamples, sample);
                bsdfSampleOffsets[i] = new BSDFSampleOffsets(nSamples, sample);
            }
            // -1 marks that no light-choice sample was requested. Only the one-light strategy
            // reads this offset.
            lightNumOffset = -1;
        } else {
            // Allocate and request samples for sampling one light
            lightSampleOffsets = new LightSampleOffsets[1];
            lightSampleOffsets[0] = new LightSampleOffsets(1, sample);
            // One 1D value per sample is reserved to choose which light gets sampled.
            lightNumOffset = sample.add1D(1);
            bsdfSampleOffsets = new BSDFSampleOffsets[1];
            bsdfSampleOffsets[0] = new BSDFSampleOffsets(1, sample);
        }
    }

    @Override
    public Spectrum Li(Scene scene, Renderer renderer, RayDifferential ray, Intersection isect, Sample sample, RNG rng) {
        Spectrum L = new RGBSpectrum();
        // Evaluate BSDF at hit point
        final BSDF bsdf = isect.getBSDF(ray);
        // wo points back toward the ray origin.
        final Vector wo = ray.d.neg();
        final Point p = bsdf.dgShading.p;
        final Normal n = bsdf.dgShading.nn;
        // Compute emitted light if ray hit an area light source
        L.addAssign(isect.Le(wo));
        // Add contribution of each light source
        if (scene.lights.size() > 0)
            switch (strategy) {
                // Reached only when the scene has lights, so the light-dependent offsets are never
                // used with an empty light list.
                case SAMPLE_ALL_UNIFORM:
                    L.addAssign(UniformSampleAllLights(scene, renderer, p, n,
                            wo, isect.rayEpsilon, ray.time, bsdf, sample, rng, lightSampleOffsets,
                            bsdfSampleOffsets));
                    break;
                case SAMPLE_ONE_UNIFORM:
                    L.addAssign(UniformSampleOneLight(scene, renderer, p, n,
                            wo, isect.rayEpsilon, ray.time, bsdf, sample, rng, lightNumOffset,
                            lightSampleOffsets[0], bsdfSampleOffsets[0]));
                    break;
            }
        // Specular recursion stops once depth + 1 reaches maxDepth. With the default of 5, only
        // rays at depths 0 to 3 spawn new rays.
        if (ray.depth + 1 < maxDepth) {
            Spectrum r;
            // Trace rays for specular reflection and refraction
            r = SpecularReflect(ray, bsdf, rng, isect, renderer, scene, sample);
            L.addAssign(r);
            r = SpecularTransmit(ray, bsdf, rng, isect, renderer, scene, sample);
            L.addAssign(r);
        }
        return L;
    }
}
