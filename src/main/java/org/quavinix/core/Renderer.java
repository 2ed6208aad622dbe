/*
 * Contract for a rendering driver: render a Scene, report and stop its progress, compute radiance
 * Li and transmittance along ray differentials, and hand out its sampler, camera, film,
 * integrators and progress reporter.
 */
package org.quavinix.core;

public interface Renderer {

    public void setUpdateDisplay(boolean update);

    public boolean render(Scene scene);

    public void stopRenderer();

    public RendererState getRendererState();

    public Spectrum Li(Scene scene, RayDifferential r, Sample sample, RNG rng);

    public Spectrum Li(Scene scene, RayDifferential r, Sample sample, RNG rng, Intersection isect, Spectrum T);

    public Spectrum transmittance(Scene scene, RayDifferential r, Sample sample, RNG rng);

    public Sampler getSampler();

    public Camera getCamera();

    public Film getFilm();

    public SurfaceIntegrator getSurfaceIntegrator();

    public VolumeIntegrator getVolumeIntegrator();

    public ProgressReporter getProgressReporter();

    public void setMultithreaded(boolean multithreaded);

    public void dispose();

    /**
     * States reported by getRendererState.
     */
    public static enum RendererState {

        UNREALIZED, STARTED, DONE, FAILED, ABORTED
    }
}
