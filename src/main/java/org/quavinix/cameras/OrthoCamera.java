/*
 * Turns film samples into orthographic camera rays with depths fixed at 0 to 1. Each raster point
 * is mapped through rasterToCamera and shot along camera +z. With a positive lens radius, the ray
 * is re-aimed through a sampled lens point toward the focal plane. It is then given a shutter time
 * and moved to world space by cameraToWorld. The differential variant also fills in origins
 * shifted by one pixel, using the two precomputed camera-space steps.
 */
package org.quavinix.cameras;

import org.quavinix.core.AnimatedTransform;
import org.quavinix.core.CameraSample;
import org.quavinix.core.Film;
import org.quavinix.core.Functions;
import org.quavinix.core.MonteCarlo;
import org.quavinix.core.Point;
import org.quavinix.core.ProjectiveCamera;
import org.quavinix.core.Ray;
import org.quavinix.core.RayDifferential;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

/**
 * Orthographic camera built with a near plane of 0 and a far plane of 1. Every ray leaves its
 * raster point along camera +z unless a lens radius is set.
 */
public class OrthoCamera extends ProjectiveCamera {

    /**
     * Field initializers run after the ProjectiveCamera constructor, so rasterToCamera is usable
     * here. Transforming a Vector drops translation, which leaves the camera-space shift of one
     * raster pixel in x (dyCamera does the same in y).
     */
    private Vector dxCamera = rasterToCamera.transform(new Vector(1, 0, 0));
    private Vector dyCamera = rasterToCamera.transform(new Vector(0, 1, 0));

    public OrthoCamera(AnimatedTransform cam2world,
            float[] screenWindow, float sopen, float sclose,
            float lensr, float focald, Film f) {
        super(cam2world,
                Transform.Orthographic(0, 1),
                screenWindow, sopen, sclose, lensr, focald, f);
    }

    @Override
    public float generateRay(CameraSample sample, Ray ray) {
        Point Pras = new Point(sample.imageX, sample.imageY, 0);
        Point Pcamera = new Point();
        rasterToCamera.transform(Pras, Pcamera);
        ray.setTo(Pcamera, new Vector(0, 0, 1), 0.f, Float.POSITIVE_INFINITY);
        if (lensRadius > 0.) {
            float[] lensUV = new float[2];
            // Sample point on lens
            MonteCarlo.ConcentricSampleDisk(sample.lensU, sample.lensV, lensUV);
            lensUV[0] *= lensRadius;
            lensUV[1] *= lensRadius;
            // Compute point on plane of focus
            float ft = focalDistance / ray.d.z;
            Point Pfocus = ray.getPoint(ft);
            // Update ray for effect of lens
            ray.o.setTo(lensUV[0], lensUV[1], 0.f);
            ray.d.setTo(Pfocus.subV(ray.o).normalize());
        }
        ray.time = Functions.Lerp(sample.time, shutterOpen, shutterClose);
        // Time is set first because the animated transform chooses its interpolated matrix from
        // ray.time.
        cameraToWorld.transform(ray, ray);
        return 1.f;
    }

    @Override
    public float generateRayDifferential(CameraSample sample, RayDifferential ray) {
        Point Pras = new Point(sample.imageX, sample.imageY, 0);
        Point Pcamera = new Point();
        rasterToCamera.transform(Pras, Pcamera);
        ray.setTo(Pcamera, new Vector(0, 0, 1), 0.f, Float.POSITIVE_INFINITY);
        if (lensRadius > 0.) {
            float lensUV[] = new float[2];
            // Sample point on lens
            MonteCarlo.ConcentricSampleDisk(sample.lensU, sample.lensV, lensUV);
            lensUV[0] *= lensRadius;
            lensUV[1] *= lensRadius;
            // Compute point on plane of focus
            float ft = focalDistance / ray.d.z;
            Point Pfocus = ray.getPoint(ft);
            // Update ray for effect of lens
            ray.o.setTo(lensUV[0], lensUV[1], 0.f);
            ray.d.setTo(Pfocus.subV(ray.o)).normalizeAssign();
        }

        ray.time = Functions.Lerp(sample.time, shutterOpen, shutterClose);
        ray.rxOrigin = ray.o.add(dxCamera);
        ray.ryOrigin = ray.o.add(dyCamera);
        // Both differential directions and the main direction name the same Vector object, since a
        // neighbouring orthographic ray is parallel to the main one.
        ray.rxDirection = ray.ryDirection = ray.d;
        ray.hasDifferentials = true;
        cameraToWorld.transform(ray, ray);
        return 1.f;
    }
}
