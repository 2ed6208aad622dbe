package org.quavinix.core;

/**
 * A camera turns a CameraSample into a world-space ray and owns the film the image is recorded on.
 */
public abstract class Camera {

    public final AnimatedTransform cameraToWorld;

    public final float shutterOpen, shutterClose;

    public final Film film;

    public Camera(AnimatedTransform cam2world, float sopen, float sclose, Film film) {
        this.cameraToWorld = cam2world;
        this.shutterOpen = sopen;
        this.shutterClose = sclose;
        this.film = film;
    }

    /**
     * Fills ray with the world-space ray for the sample.
     *
     * @return the weight of the ray's contribution to the image
     */
    public abstract float generateRay(CameraSample sample, Ray ray);

    /**
     * Fills ray with the main ray and with the rays for the samples one pixel further in x and in
     * y, each from an extra call to generateRay.
     *
     * @return the weight of the main ray, or 0 when a shifted ray has weight 0
     */
    public float generateRayDifferential(CameraSample sample, RayDifferential rd) {
        float wt = generateRay(sample, rd);
        // Find ray after shifting one pixel in the x direction
        CameraSample sshift = new CameraSample();
        sshift.imageX = sample.imageX + 1;
        sshift.imageY = sample.imageY;
        sshift.lensU = sample.lensU;
        sshift.lensV = sample.lensV;
        sshift.time = sample.time;
        Ray rx = new Ray();
        float wtx = generateRay(sshift, rx);
        rd.rxOrigin = rx.o;
        rd.rxDirection = rx.d;
        // Find ray after shifting one pixel in the y direction
        sshift.imageX = sample.imageX;
        sshift.imageY = sample.imageY + 1;
        Ray ry = new Ray();
        float wty = generateRay(sshift, ry);
        rd.ryOrigin = ry.o;
        rd.ryDirection = ry.d;
        if (wtx == 0.f || wty == 0.f) {
            return 0.f;
        }
        rd.hasDifferentials = true;
        return wt;
    }
}
