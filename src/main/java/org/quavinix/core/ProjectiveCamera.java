package org.quavinix.core;

/**
 * A camera whose image plane is mapped to camera space by a projective transformation. Raster
 * space runs from (0,0) at the top left of the film to (xResolution, yResolution).
 */
public abstract class ProjectiveCamera extends Camera {

    protected final Transform cameraToScreen, rasterToCamera;

    protected final Transform screenToRaster, rasterToScreen;

    protected final float lensRadius, focalDistance;

    /**
     * @param screenWindow {xmin, xmax, ymin, ymax} of the image plane in screen space
     */
    public ProjectiveCamera(AnimatedTransform cam2world, Transform proj,
            float[] screenWindow, float sopen, float sclose,
            float lensr, float focald, Film f) {
        super(cam2world, sopen, sclose, f);
        // Initialize depth of field parameters
        lensRadius = lensr;
        focalDistance = focald;
        // Compute projective camera transformations
        cameraToScreen = proj;
        // Compute projective camera screen transformations. The y axis is flipped, because raster
        // y grows downwards.
        screenToRaster = Transform.Scale(film.xResolution, film.yResolution, 1.f)
                .mul(Transform.Scale(1.f / (screenWindow[1] - screenWindow[0]),
                        1.f / (screenWindow[2] - screenWindow[3]), 1.f))
                .mul(Transform.Translate(new Vector(-screenWindow[0], -screenWindow[3], 0.f)));
        rasterToScreen = screenToRaster.inverse();
        rasterToCamera = cameraToScreen.inverse().mul(rasterToScreen);
    }
}
