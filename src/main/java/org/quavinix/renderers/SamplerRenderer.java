package org.quavinix.renderers;

import org.quavinix.core.AbstractRenderer;
import org.quavinix.core.Camera;
import org.quavinix.core.DefaultRNG;
import org.quavinix.core.Film;
import org.quavinix.core.Intersection;
import org.quavinix.core.ProgressReporter;
import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.RNG;
import org.quavinix.core.RayDifferential;
import org.quavinix.core.Sample;
import org.quavinix.core.Sampler;
import org.quavinix.core.Scene;
import org.quavinix.core.Spectrum;
import org.quavinix.core.SurfaceIntegrator;
import org.quavinix.core.Task;
import org.quavinix.core.VolumeIntegrator;

/**
 * Renders the image by tracing camera rays for the samples of a sampler. Each task renders the
 * sub-window of the image that its sub-sampler covers.
 */
public class SamplerRenderer extends AbstractRenderer {

    private Sampler sampler;
    private Camera camera;
    private SurfaceIntegrator surfaceIntegrator;
    private VolumeIntegrator volumeIntegrator;
    /**
     * Read by the tasks while they run; set from the user interface.
     */
    private volatile boolean updateDisplay;

    public SamplerRenderer(Sampler s, Camera c, SurfaceIntegrator si, VolumeIntegrator vi) {
        sampler = s;
        camera = c;
        surfaceIntegrator = si;
        volumeIntegrator = vi;
    }

    @Override
    protected Task createTask(Scene scene, Camera camera, ProgressReporter reporter, Sampler sampler, Sample sample, int taskNum, int taskCount) {
        return new SamplerRendererTask(scene, this, camera, reporter, sampler, sample, taskNum, taskCount);
    }

    @Override
    public void setUpdateDisplay(boolean update) {
        updateDisplay = update;
    }

    @Override
    public Spectrum Li(Scene scene, RayDifferential r, Sample sample, RNG rng) {
        return Li(scene, r, sample, rng, null, null);
    }

    /**
     * Radiance arriving along the ray: the surface integrator's radiance at the first hit, or the
     * light emitted by the lights for a ray that escapes, attenuated by the volume's transmittance
     * T, plus the radiance the volume adds. isect and T, when not null, receive the hit and the
     * transmittance.
     */
    @Override
    public Spectrum Li(Scene scene, RayDifferential ray, Sample sample, RNG rng, Intersection isect, Spectrum T) {
        // Allocate local variables for isect and T if needed
        if (T == null) {
            T = new RGBSpectrum();
        }
        if (isect == null) {
            isect = new Intersection();
        }
        Spectrum Li = new RGBSpectrum();
        if (scene.intersect(ray, isect)) {
            Li = surfaceIntegrator.Li(scene, this, ray, isect, sample, rng);
        } else {
            // Handle ray that doesn't intersect any geometry
            for (int i = 0; i < scene.lights.size(); ++i) {
                Li.addAssign(scene.lights.get(i).Le(ray));
            }
        }
        Spectrum Lvi = volumeIntegrator.Li(scene, this, ray, sample, rng, T);
        return T.mul(Li).add(Lvi);
    }

    @Override
    public Spectrum transmittance(Scene scene, RayDifferential ray, Sample sample, RNG rng) {
        return volumeIntegrator.transmittance(scene, this, ray, sample, rng);
    }

    @Override
    public Sampler getSampler() {
        return sampler;
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public Film getFilm() {
        return camera.film;
    }

    @Override
    public SurfaceIntegrator getSurfaceIntegrator() {
        return surfaceIntegrator;
    }

    @Override
    public VolumeIntegrator getVolumeIntegrator() {
        return volumeIntegrator;
    }

    /**
     * Lets go of the sampler, camera and integrators.
     */
    @Override
    public void dispose() {
        sampler = null;
        camera = null;
        surfaceIntegrator = null;
        volumeIntegrator = null;
    }

    /**
     * Renders the sub-window given by sampler.getSubSampler(taskNum, taskCount).
     */
    private static class SamplerRendererTask extends Task {

        private final Scene scene;
        private final SamplerRenderer renderer;
        private final Camera camera;
        private final ProgressReporter reporter;
        private final Sampler mainSampler;
        private final Sample origSample;
        private final int taskNum, taskCount;

        SamplerRendererTask(Scene scene, SamplerRenderer renderer, Camera camera, ProgressReporter reporter,
                Sampler sampler, Sample sample, int taskNum, int taskCount) {
            this.scene = scene;
            this.renderer = renderer;
            this.camera = camera;
            this.reporter = reporter;
            this.mainSampler = sampler;
            this.origSample = sample;
            this.taskNum = taskNum;
            this.taskCount = taskCount;
        }

        @Override
        public void run() {
            // Get sub-sampler for this task
            Sampler sampler = mainSampler.getSubSampler(taskNum, taskCount);
            if (sampler == null) {
                reporter.update();
                return;
            }
            RNG rng = new DefaultRNG(taskNum);
            // Allocate space for samples and intersections
            int maxSamples = sampler.getMaximumSampleCount();
            Sample[] samples = origSample.duplicate(maxSamples);
            RayDifferential[] rays = new RayDifferential[maxSamples];
            Spectrum[] Ls = new Spectrum[maxSamples];
            Spectrum[] Ts = new Spectrum[maxSamples];
            Intersection[] isects = new Intersection[maxSamples];
            float differentialScale = 1f / (float) Math.sqrt(sampler.samplesPerPixel);

            // Get samples from the sampler and update image
            int sampleCount;
            while ((sampleCount = sampler.getMoreSamples(samples, rng)) > 0) {
                // Generate camera rays and compute radiance along rays
                for (int i = 0; i < sampleCount; ++i) {
                    // Find camera ray for samples[i]
                    rays[i] = new RayDifferential();
                    isects[i] = new Intersection();
                    Ts[i] = new RGBSpectrum(1f);
                    float rayWeight = camera.generateRayDifferential(samples[i], rays[i]);
                    rays[i].scaleDifferentials(differentialScale);
                    // Evaluate radiance along camera ray
                    if (rayWeight > 0f) {
                        Ls[i] = renderer.Li(scene, rays[i], samples[i], rng, isects[i], Ts[i]).mul(rayWeight);
                    } else {
                        Ls[i] = new RGBSpectrum();
                    }
                    // Issue warning if unexpected radiance value returned
                    if (Ls[i].hasNaNs()) {
                        System.err.println("Not-a-number radiance value returned for image sample. Setting to black.");
                        Ls[i] = new RGBSpectrum();
                    } else if (Ls[i].y() < -1e-5f) {
                        System.err.println("Negative luminance value, " + Ls[i].y() + ", returned for image sample. Setting to black.");
                        Ls[i] = new RGBSpectrum();
                    } else if (Float.isInfinite(Ls[i].y())) {
                        System.err.println("Infinite luminance value returned for image sample. Setting to black.");
                        Ls[i] = new RGBSpectrum();
                    }
                }
                // Report sample results to the sampler, add contributions to image
                if (sampler.reportResults(samples, rays, Ls, isects, sampleCount)) {
                    // Neighbouring tasks add to the same pixels near their borders, and the film
                    // does not lock them itself.
                    synchronized (camera.film) {
                        for (int i = 0; i < sampleCount; ++i) {
                            camera.film.addSample(samples[i], Ls[i]);
                        }
                    }
                }
                // stopRenderer interrupts the threads of the pool
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
            }
            // Show the image region of this task
            if (renderer.updateDisplay) {
                camera.film.updateDisplay(sampler.xPixelStart, sampler.yPixelStart, sampler.xPixelEnd, sampler.yPixelEnd);
            }
            reporter.update();
        }
    }
}
