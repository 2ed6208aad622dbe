/*
 * Shades a surface hit in the Whitted style. The result is the emitted radiance, plus one
 * shadow-tested sample from every light weighted by the BSDF, the cosine and the transmittance,
 * plus recursive perfect specular reflection and transmission while depth allows.
 */
package org.quavinix.integrators;

import org.quavinix.core.BSDF;
import org.quavinix.core.Intersection;
import org.quavinix.core.LightSample;
import org.quavinix.core.Normal;
import org.quavinix.core.Point;
import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.RNG;
import org.quavinix.core.RayDifferential;
import org.quavinix.core.Renderer;
import org.quavinix.core.Sample;
import org.quavinix.core.Scene;
import org.quavinix.core.Spectrum;
import org.quavinix.core.SurfaceIntegrator;
import org.quavinix.core.Vector;
import org.quavinix.core.VisibilityTester;

//###################################
//####           Whitted             #
//###################################

// Whitted Integrator Method Definitions
public class WhittedIntegrator extends SurfaceIntegrator {
    // WhittedIntegrator Private Data
    private final int maxDepth;

    // Whitted Method Definitions
    public WhittedIntegrator() {
        this(5);
    }

    public WhittedIntegrator(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    @Override
    public Spectrum Li(Scene scene, Renderer renderer, RayDifferential ray, Intersection isect, Sample sample, RNG rng
    ) {
        Spectrum L = new RGBSpectrum();
        // Evaluate BSDF at hit point
        BSDF bsdf = isect.getBSDF(ray);
        Point p = bsdf.dgShading.p;
        Normal n = bsdf.dgShading.nn;
        Vector wo = ray.d.neg();
        // compute emitted light if ray hit an area light source
        L.addAssign(isect.Le(wo));
        // Compute direct lighting for Whitted integrator
        for (int i = 0; i < scene.lights.size(); ++i) {
            Vector wi = new Vector();
            float[] pdf = new float[1];
            VisibilityTester visibility = new VisibilityTester();
            // sampleL fills wi with the direction toward the light, pdf[0] with its density and
            // visibility with the shadow segment.
            Spectrum Li = scene.lights.get(i).sampleL(p, isect.rayEpsilon,
                    new LightSample(rng), ray.time, wi, pdf, visibility);
            // Skips lights that add nothing or have a zero pdf, which would otherwise divide by
            // zero below.
            if (Li.isBlack() || pdf[0] == 0.f) continue;
            Spectrum f = bsdf.f(wo, wi);
            // The shadow ray is traced only when the BSDF is non-zero, and the contribution is f *
            // Li * |wi·n| * transmittance / pdf.
            if (!f.isBlack() && visibility.unoccluded(scene))
                L.addAssign(f.mul(Li).mul(Vector.AbsDot(wi, n)).
                        mul(visibility.transmittance(scene, renderer, sample, rng)).div(pdf[0])
                );
        }

        // Specular rays are spawned only while depth + 1 < maxDepth; with maxDepth 5, a ray at
        // depth 3 recurses but one at depth 4 does not.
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
