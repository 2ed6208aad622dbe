/*
 * Ray-marches the scene's volume region and sums, at each step, the emitted radiance and the light
 * from one randomly chosen light that scatters once toward the ray; it also computes
 * transmittance. requestSamples must run before Li or transmittance, since it reserves the two 1D
 * sample slots they read. Li carries the transmittance forward step by step and scales the sum by
 * the step length, while transmittance uses one tau call over the whole ray.
 */
package org.quavinix.integrators;

import org.quavinix.core.CoefficientSpectrum;
import org.quavinix.core.Light;
import org.quavinix.core.LightSample;
import org.quavinix.core.MonteCarlo;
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
import org.quavinix.core.VisibilityTester;
import org.quavinix.core.VolumeIntegrator;
import org.quavinix.core.VolumeRegion;

//###################################
//####    Single Scattering          #
//###################################

public class SingleScatteringIntegrator extends VolumeIntegrator {
    private float stepSize;
    private int tauSampleOffset;
    private int scatterSampleOffset;

    public SingleScatteringIntegrator(float ss) {
        stepSize = ss;
    }

    @Override
    public Spectrum transmittance(Scene scene, Renderer r,
                                  RayDifferential ray, Sample sample, RNG rng) {
        if (scene.volumeRegion == null) {
            return new RGBSpectrum(1);
        }
        float step, offset;
        if (sample != null) {
            step = stepSize;
            offset = sample.oneD.get(tauSampleOffset)[0];
        } else {
            // With no sample, a step four times coarser and a random offset are used.
            step = 4f * stepSize;
            offset = rng.randomFloat();
        }
        Spectrum tau = scene.volumeRegion.tau(ray, step, offset);
        // tau is cast to CoefficientSpectrum so that the static Exp can be applied to the negated
        // optical depth.
        return CoefficientSpectrum.Exp((CoefficientSpectrum) tau.neg());
    }

    @Override
    public void requestSamples(Sampler sampler, Sample sample,
                               Scene scene) {
        tauSampleOffset = sample.add1D(1);
        scatterSampleOffset = sample.add1D(1);
    }

    @Override
    public Spectrum Li(Scene scene, Renderer renderer, RayDifferential ray,
                       Sample sample, RNG rng, Spectrum T
    ) {
        VolumeRegion vr = scene.volumeRegion;
        float[] t = new float[2];
        if (vr != null && vr.intersectP(ray, t) && t[1] - t[0] != 0) {
            Spectrum Lv = new RGBSpectrum();
            // Rounding up keeps each step at most stepSize: a span of 1.2 with stepSize 0.5 gives
            // 3 steps of 0.4.
            int nSamples = (int) Math.ceil((t[1] - t[0]) / stepSize);
            float step = (t[1] - t[0]) / nSamples;
            Spectrum Tr = new RGBSpectrum(1);
            Point p = ray.getPoint(t[0]);
            Vector w = ray.d.neg();
            t[0] += sample.oneD.get(scatterSampleOffset)[0] * step;
            // Compute sample patterns for single scattering samples
            float[] lightNum = new float[nSamples];
            // Each step gets scrambled low-discrepancy values: one to pick the light, one for the
            // light component and an (x, y) pair for position, so step i uses lightPos[2i] and
            // lightPos[2i+1].
            MonteCarlo.LDShuffleScrambled1D(1, nSamples, lightNum, rng);
            float[] lightComp = new float[nSamples];
            MonteCarlo.LDShuffleScrambled1D(1, nSamples, lightComp, rng);
            float[] lightPos = new float[2 * nSamples];
            MonteCarlo.LDShuffleScrambled2D(1, nSamples, lightPos, rng);
            int sampOffset = 0;
            for (int i = 0; i < nSamples; ++i, t[0] += step) {
                // Advance to sample at _t_ and update _T_
                Point pPrev = p;
                p = ray.getPoint(t[0]);
                // With direction p - pPrev and t running from 0 to 1, this ray covers exactly the
                // current segment.
                Ray tauRay = new Ray(pPrev, p.subV(pPrev), 0.f, 1.f,
                        ray.time, ray.depth);
                Spectrum stepTau = vr.tau(tauRay, .5f * stepSize, rng.randomFloat());
                Tr.mulAssign(stepTau.neg().exp());
                // Possibly terminate transmittance computation with Russian roulette
                if (Tr.y() < 1e-3) {
                    float continueProb = .5f;
                    if (rng.randomFloat() > continueProb) {
                        Tr.setTo(0.f);
                        break;
                    }
                    Tr.divAssign(continueProb);
                }
                // Add emission term at current sample along ray
                Lv.addAssign(Tr.mul(vr.Lve(p, w, ray.time)));
                // Add single scattering term at current sample along ray
                Spectrum ss = vr.sigma_s(p, w, ray.time);
                // Scattering is estimated only where the medium scatters and at least one light
                // exists.
                if (!ss.isBlack() && scene.lights.size() > 0) {
                    int nLights = scene.lights.size();
                    // Maps the uniform value to a light index, and min keeps a value of 1 in
                    // range; for example, 0.999 with 3 lights gives floor(2.997) = 2.
                    int ln = Math.min((int) Math.floor(lightNum[sampOffset] *
                            nLights), nLights-1);
                    Light light = scene.lights.get(ln);
                    float[] pdf = new float[1];
                    VisibilityTester vis = new VisibilityTester();
                    Vector wo = new Vector();
                    LightSample ls = new LightSample(lightComp[sampOffset],
                            lightPos[2 * sampOffset], lightPos[2 * sampOffset + 1]);
                    // sampleL fills wo with the direction toward the light, pdf[0] with its
                    // density and vis with the shadow segment.
                    Spectrum L = light.sampleL(p, 0.f, ls, ray.time, wo, pdf, vis);
                    if (!L.isBlack() && pdf[0] > 0.f && vis.unoccluded(scene)) {
                        Spectrum Ld = L.mul(vis.transmittance(scene, renderer, null, rng));
                        // The phase function relates the viewing direction w to the incoming
                        // direction -wo, and multiplying by nLights/pdf accounts for choosing one
                        // light of nLights uniformly.
                        Lv.addAssign(Tr.mul(ss).mul(vr.p(p, w, wo.neg(), ray.time)).mul(Ld).mul(nLights / pdf[0]));
                    }
                }
                // sampOffset advances on every completed step, so each step uses its own sample
                // values even when scattering was skipped.
                ++sampOffset;
            }
            // Compute effect of volume on reflected ray Lv
            T.setTo(Tr);
            // Multiplying by step turns the per-point sum into a Riemann approximation of the
            // integral along the ray.
            return Lv.mul(step);
        } else {
            T.setTo(1f);
            return new RGBSpectrum();
        }
    }
}
