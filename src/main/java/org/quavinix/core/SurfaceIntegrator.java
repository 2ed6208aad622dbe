package org.quavinix.core;

/**
 * Computes the radiance leaving a surface point towards the ray origin. The static helpers are
 * the direct lighting estimators and the specular recursion that the integrators share.
 */
public abstract class SurfaceIntegrator {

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
     * The radiance leaving the hit point isect in direction -ray.d.
     */
    public abstract Spectrum Li(Scene scene, Renderer renderer, RayDifferential ray,
            Intersection isect, Sample sample, RNG rng);

    /**
     * Direct lighting from every light, each estimated with its nSamples light and BSDF samples.
     * When the offsets are null, the sample values come from rng, one per light.
     */
    protected static Spectrum UniformSampleAllLights(Scene scene, Renderer renderer,
            Point p, Normal n, Vector wo, float rayEpsilon, float time, BSDF bsdf,
            Sample sample, RNG rng, LightSampleOffsets[] lightSampleOffsets,
            BSDFSampleOffsets[] bsdfSampleOffsets) {
        Spectrum L = new RGBSpectrum();
        for (int i = 0; i < scene.lights.size(); ++i) {
            Light light = scene.lights.get(i);
            int nSamples = lightSampleOffsets != null ? lightSampleOffsets[i].nSamples : 1;
            // Estimate direct lighting from light samples
            Spectrum Ld = new RGBSpectrum();
            for (int j = 0; j < nSamples; ++j) {
                // Find light and BSDF sample values for direct lighting estimate
                LightSample lightSample;
                BSDFSample bsdfSample;
                if (lightSampleOffsets != null && bsdfSampleOffsets != null) {
                    lightSample = new LightSample(sample, lightSampleOffsets[i], j);
                    bsdfSample = new BSDFSample(sample, bsdfSampleOffsets[i], j);
                } else {
                    lightSample = new LightSample(rng);
                    bsdfSample = new BSDFSample(rng);
                }
                Ld.addAssign(EstimateDirect(scene, renderer, light, p, n, wo, rayEpsilon,
                        time, bsdf, rng, lightSample, bsdfSample,
                        BxDF.BSDF_ALL & ~BxDF.BSDF_SPECULAR));
            }
            L.addAssign(Ld.div(nSamples));
        }
        return L;
    }

    /**
     * Direct lighting from one light chosen at random, weighted by the number of lights. The
     * choice uses sample.oneD[lightNumOffset][0], or rng when lightNumOffset is -1.
     */
    protected static Spectrum UniformSampleOneLight(Scene scene, Renderer renderer,
            Point p, Normal n, Vector wo, float rayEpsilon, float time, BSDF bsdf,
            Sample sample, RNG rng, int lightNumOffset,
            LightSampleOffsets lightSampleOffset, BSDFSampleOffsets bsdfSampleOffset) {
        // Randomly choose a single light to sample, light
        int nLights = scene.lights.size();
        if (nLights == 0) {
            return new RGBSpectrum();
        }
        int lightNum;
        if (lightNumOffset != -1) {
            lightNum = (int) Math.floor(sample.oneD.get(lightNumOffset)[0] * nLights);
        } else {
            lightNum = (int) Math.floor(rng.randomFloat() * nLights);
        }
        lightNum = Math.min(lightNum, nLights - 1);
        Light light = scene.lights.get(lightNum);
        // Initialize light and bsdf samples for single light sample
        LightSample lightSample;
        BSDFSample bsdfSample;
        if (lightSampleOffset != null && bsdfSampleOffset != null) {
            lightSample = new LightSample(sample, lightSampleOffset, 0);
            bsdfSample = new BSDFSample(sample, bsdfSampleOffset, 0);
        } else {
            lightSample = new LightSample(rng);
            bsdfSample = new BSDFSample(rng);
        }
        return EstimateDirect(scene, renderer, light, p, n, wo, rayEpsilon, time, bsdf, rng,
                lightSample, bsdfSample, BxDF.BSDF_ALL & ~BxDF.BSDF_SPECULAR).mul(nLights);
    }

    /**
     * One estimate of the light that light sends to p and the BSDF scatters to wo: a light
     * sample and, unless the light is a delta light, a BSDF sample, combined by multiple
     * importance sampling with the power heuristic.
     */
    protected static Spectrum EstimateDirect(Scene scene, Renderer renderer, Light light,
            Point p, Normal n, Vector wo, float rayEpsilon, float time, BSDF bsdf, RNG rng,
            LightSample lightSample, BSDFSample bsdfSample, int flags) {
        Spectrum Ld = new RGBSpectrum();
        // Sample light source with multiple importance sampling
        Vector wi = new Vector();
        float[] lightPdf = new float[1];
        float[] bsdfPdf = new float[1];
        VisibilityTester visibility = new VisibilityTester();
        Spectrum Li = light.sampleL(p, rayEpsilon, lightSample, time, wi, lightPdf, visibility);
        if (lightPdf[0] > 0.f && !Li.isBlack()) {
            Spectrum f = bsdf.f(wo, wi, flags);
            if (!f.isBlack() && visibility.unoccluded(scene)) {
                // Add light's contribution to reflected radiance
                Li = Li.mul(visibility.transmittance(scene, renderer, null, rng));
                if (light.isDeltaLight()) {
                    Ld.addAssign(f.mul(Li).mul(Vector.AbsDot(wi, n) / lightPdf[0]));
                } else {
                    bsdfPdf[0] = bsdf.pdf(wo, wi, flags);
                    float weight = MonteCarlo.PowerHeuristic(1, lightPdf[0], 1, bsdfPdf[0]);
                    Ld.addAssign(f.mul(Li).mul(Vector.AbsDot(wi, n) * weight / lightPdf[0]));
                }
            }
        }
        // Sample BSDF with multiple importance sampling
        if (!light.isDeltaLight()) {
            int[] sampledType = new int[1];
            Spectrum f = bsdf.sample_f(wo, wi, bsdfSample, bsdfPdf, flags, sampledType);
            if (!f.isBlack() && bsdfPdf[0] > 0.f) {
                float weight = 1.f;
                if ((sampledType[0] & BxDF.BSDF_SPECULAR) == 0) {
                    lightPdf[0] = light.pdf(p, wi);
                    if (lightPdf[0] == 0.f) {
                        return Ld;
                    }
                    weight = MonteCarlo.PowerHeuristic(1, bsdfPdf[0], 1, lightPdf[0]);
                }
                // Add light contribution from BSDF sampling
                Intersection lightIsect = new Intersection();
                Li = new RGBSpectrum();
                RayDifferential ray = new RayDifferential(p, wi, rayEpsilon,
                        Float.POSITIVE_INFINITY, time);
                if (scene.intersect(ray, lightIsect)) {
                    if (lightIsect.primitive.getAreaLight() == light) {
                        Li = lightIsect.Le(wi.neg());
                    }
                } else {
                    Li = light.Le(ray);
                }
                if (!Li.isBlack()) {
                    Li = Li.mul(renderer.transmittance(scene, ray, null, rng));
                    Ld.addAssign(f.mul(Li).mul(Vector.AbsDot(wi, n) * weight / bsdfPdf[0]));
                }
            }
        }
        return Ld;
    }

    /**
     * Light arriving by perfect specular reflection, traced with renderer.Li. Black when the BSDF
     * has no specular reflection.
     */
    protected static Spectrum SpecularReflect(RayDifferential ray, BSDF bsdf, RNG rng,
            Intersection isect, Renderer renderer, Scene scene, Sample sample) {
        Vector wo = ray.d.neg(), wi = new Vector();
        float[] pdf = new float[1];
        Point p = bsdf.dgShading.p;
        Normal n = bsdf.dgShading.nn;
        Spectrum f = bsdf.sample_f(wo, wi, new BSDFSample(rng), pdf,
                BxDF.BSDF_REFLECTION | BxDF.BSDF_SPECULAR, null);
        Spectrum L = new RGBSpectrum();
        if (pdf[0] > 0.f && !f.isBlack() && Vector.AbsDot(wi, n) != 0.f) {
            // Compute ray differential rd for specular reflection
            RayDifferential rd = new RayDifferential(p, wi, ray, isect.rayEpsilon);
            if (ray.hasDifferentials) {
                rd.hasDifferentials = true;
                rd.rxOrigin = p.add(isect.dg.dpdx);
                rd.ryOrigin = p.add(isect.dg.dpdy);
                // Compute differential reflected directions
                DifferentialGeometry dgs = bsdf.dgShading;
                Normal dndx = dgs.dndu.mul(dgs.dudx).add(dgs.dndv.mul(dgs.dvdx));
                Normal dndy = dgs.dndu.mul(dgs.dudy).add(dgs.dndv.mul(dgs.dvdy));
                Vector dwodx = ray.rxDirection.neg().sub(wo), dwody = ray.ryDirection.neg().sub(wo);
                float dDNdx = Vector.Dot(dwodx, n) + Vector.Dot(wo, dndx);
                float dDNdy = Vector.Dot(dwody, n) + Vector.Dot(wo, dndy);
                rd.rxDirection = wi.sub(dwodx).add(
                        new Vector(dndx.mul(Vector.Dot(wo, n)).add(n.mul(dDNdx))).mul(2));
                rd.ryDirection = wi.sub(dwody).add(
                        new Vector(dndy.mul(Vector.Dot(wo, n)).add(n.mul(dDNdy))).mul(2));
            }
            Spectrum Li = renderer.Li(scene, rd, sample, rng);
            L = f.mul(Li).mul(Vector.AbsDot(wi, n) / pdf[0]);
        }
        return L;
    }

    /**
     * Light arriving by perfect specular transmission, traced with renderer.Li. Black when the
     * BSDF has no specular transmission.
     */
    protected static Spectrum SpecularTransmit(RayDifferential ray, BSDF bsdf, RNG rng,
            Intersection isect, Renderer renderer, Scene scene, Sample sample) {
        Vector wo = ray.d.neg(), wi = new Vector();
        float[] pdf = new float[1];
        Point p = bsdf.dgShading.p;
        Normal n = bsdf.dgShading.nn;
        Spectrum f = bsdf.sample_f(wo, wi, new BSDFSample(rng), pdf,
                BxDF.BSDF_TRANSMISSION | BxDF.BSDF_SPECULAR, null);
        Spectrum L = new RGBSpectrum();
        if (pdf[0] > 0.f && !f.isBlack() && Vector.AbsDot(wi, n) != 0.f) {
            // Compute ray differential rd for specular transmission
            RayDifferential rd = new RayDifferential(p, wi, ray, isect.rayEpsilon);
            if (ray.hasDifferentials) {
                rd.hasDifferentials = true;
                rd.rxOrigin = p.add(isect.dg.dpdx);
                rd.ryOrigin = p.add(isect.dg.dpdy);
                float eta = bsdf.eta;
                Vector w = wo.neg();
                if (Vector.Dot(wo, n) < 0) {
                    eta = 1.f / eta;
                }
                DifferentialGeometry dgs = bsdf.dgShading;
                Normal dndx = dgs.dndu.mul(dgs.dudx).add(dgs.dndv.mul(dgs.dvdx));
                Normal dndy = dgs.dndu.mul(dgs.dudy).add(dgs.dndv.mul(dgs.dvdy));
                Vector dwodx = ray.rxDirection.neg().sub(wo), dwody = ray.ryDirection.neg().sub(wo);
                float dDNdx = Vector.Dot(dwodx, n) + Vector.Dot(wo, dndx);
                float dDNdy = Vector.Dot(dwody, n) + Vector.Dot(wo, dndy);
                float mu = eta * Vector.Dot(w, n) - Vector.Dot(wi, n);
                float dmudx = (eta - (eta * eta * Vector.Dot(w, n)) / Vector.Dot(wi, n)) * dDNdx;
                float dmudy = (eta - (eta * eta * Vector.Dot(w, n)) / Vector.Dot(wi, n)) * dDNdy;
                rd.rxDirection = wi.add(dwodx.mul(eta)).sub(new Vector(dndx.mul(mu).add(n.mul(dmudx))));
                rd.ryDirection = wi.add(dwody.mul(eta)).sub(new Vector(dndy.mul(mu).add(n.mul(dmudy))));
            }
            Spectrum Li = renderer.Li(scene, rd, sample, rng);
            L = f.mul(Li).mul(Vector.AbsDot(wi, n) / pdf[0]);
        }
        return L;
    }
}
