/*
 * Ray-marches the scene's volume region to estimate both the emitted radiance along a ray and the
 * ray's transmittance. requestSamples must run first, because it reserves the two 1D sample slots
 * that Li and transmittance read. Li walks the entry-to-exit span in equal jittered steps and
 * weights each emission by the running transmittance, while transmittance gets the optical depth
 * from a single tau call.
 */
package org.quavinix.integrators;

import org.quavinix.core.Functions;
import org.quavinix.core.Point;
import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.RNG;
import org.quavinix.core.Ray;
import org.quavinix.core.RayDifferential;
import org.quavinix.core.Renderer;
import org.quavinix.core.Sample;
import org.quavinix.core.Sampler;
import org.quavinix.core.Scene;
import org.quavinix.core.Spectrum;
import org.quavinix.core.Vector;
import org.quavinix.core.VolumeIntegrator;
import org.quavinix.core.VolumeRegion;

//###################################
//####       Emission                #
//###################################

public class EmissionIntegrator extends VolumeIntegrator {
    /**
     * distance along ray volume is sampled at regular intervals
     */
    private float stepSize;
    private int tauSampleOffset;
    private int scatterSampleOffset;

    public EmissionIntegrator(float ss) {
        stepSize = ss;
    }

    @Override
    public void requestSamples(Sampler sampler, Sample sample,
                               Scene scene) {
        tauSampleOffset = sample.add1D(1);
        scatterSampleOffset = sample.add1D(1);
    }

    @Override
    public Spectrum Li(Scene scene, Renderer r, RayDifferential ray,
                       Sample sample, RNG rng, Spectrum T
    ) {
        VolumeRegion vr = scene.volumeRegion;
        assert (sample != null);
        float[] t = new float[2];
        // intersectP fills t with the entry and exit parameters. With no region, no hit or a
        // zero-length span, the result is full transmittance and no emission.
        if (null != vr && vr.intersectP(ray, t) && t[1] - t[0] != 0) {
            Spectrum Lv = new RGBSpectrum();
            // Rounding up keeps each step at most stepSize; for example, a span of 2.5 with
            // stepSize 1 gives 3 steps of 0.8333.
            int nSamples = Functions.Ceil2Int((t[1] - t[0]) / stepSize);
            float step = (t[1] - t[0]) / nSamples;
            Spectrum Tr = new RGBSpectrum(1);
            Point p = ray.getPoint(t[0]);
            Vector w = ray.d.neg();
            // Only t is jittered, by a fraction of one step, and p stays at the entry, so the
            // first segment runs from the entry to the jittered point.
            t[0] += sample.oneD.get(scatterSampleOffset)[0] * step;
            for (int i = 0; i < nSamples; ++i) {
                Point pPrev = p;
                p = ray.getPoint(t[0]);
                Ray tauRay = new Ray(pPrev, p.subV(pPrev), 0.f, 1.f,
                        ray.time, ray.depth);
                Spectrum stepTau = vr.tau(tauRay, .5f * stepSize,
                        rng.randomFloat());
                // Multiplies in exp(-tau) for this segment, so Tr holds the transmittance from the
                // entry up to p.
                Tr.mulAssign(stepTau.neg().expAssign());
                // Possibly terminate transmittance computation with Russian roulette
                if (Tr.y() < 1e-3) {
                    float continueProb = .5f;
                    if (rng.randomFloat() > continueProb) {
                        Tr.setTo(0.f);
                        break;
                    }
                    Tr.divAssign(continueProb);
                }
                Lv.addAssign(Tr.mul(vr.Lve(p, w, ray.time)));
                t[0] += step;
            }
            // Compute effect of volume on reflected ray Lv
            T.setTo(Tr);
            // A Riemann sum over jittered points: the accumulated emission times the step length.
            return Lv.mulAssign(step);
        } else {
            T.setTo(1.f);
            return new RGBSpectrum();
        }
    }

    @Override
    public Spectrum transmittance(Scene scene, Renderer r,
                                  RayDifferential ray, Sample sample, RNG rng) {
        if (scene.volumeRegion == null)
            return new RGBSpectrum(1);
        float step, offset;
        if (sample != null) {
            step = stepSize;
            offset = sample.oneD.get(tauSampleOffset)[0];
        } else {
            // With no sample, the optical depth is taken with a step four times coarser and a
            // random offset.
            step = 4 * stepSize;
            offset = rng.randomFloat();
        }
        Spectrum tau = scene.volumeRegion.tau(ray, step, offset);
        return tau.neg().exp();
    }
}
