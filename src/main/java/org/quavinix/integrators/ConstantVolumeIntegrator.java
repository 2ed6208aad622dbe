/*
 * A volume integrator that ignores the scene, the ray and the samples: it reports a fixed radiance
 * Li and a fixed transmittance t, which default to black and to 1.
 */
package org.quavinix.integrators;

import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.RNG;
import org.quavinix.core.RayDifferential;
import org.quavinix.core.Renderer;
import org.quavinix.core.Sample;
import org.quavinix.core.Scene;
import org.quavinix.core.Spectrum;
import org.quavinix.core.VolumeIntegrator;

//###################################
//####     ConstantVolume            #
//###################################

public class ConstantVolumeIntegrator extends VolumeIntegrator {
    private Spectrum Li;
    private Spectrum t;

    public ConstantVolumeIntegrator() {
        this(new RGBSpectrum(0.0f), new RGBSpectrum(1.0f));
    }

    public ConstantVolumeIntegrator(Spectrum Li, Spectrum t) {
        this.Li = Li;
        this.t = t;
    }

    @Override
    public Spectrum Li(Scene scene, Renderer r, RayDifferential ray,
                       Sample sample, RNG rng, Spectrum trans) {
        // trans is an out-parameter, so its contents are overwritten with t.
        trans.setTo(t);
        return Li;
    }

    @Override
    public Spectrum transmittance(Scene scene, Renderer r,
                                  RayDifferential ray, Sample sample, RNG rng) {
        // The stored object itself is returned, so a caller that mutates it changes later results.
        return t;
    }
}
